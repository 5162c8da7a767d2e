/*
 * Lays out a settings grid in which each row pairs a label in column 0 with a control in column 1
 * that reads its starting value from UserConfig and writes changes back through a callback.
 * initialize clears the grid and builds the title, executable and quality rows; the constructor
 * calls it, then sets spacing and adds the two checkbox rows.
 */
package gui.panels

import gui.widgets.control.{ChoiceSelector, FileDialogButton, SimpleCheckBox, Title}
import scalafx.collections.ObservableBuffer
import scalafx.geometry.Insets
import scalafx.scene.control.Label
import scalafx.scene.layout.GridPane
import util.StreamLink
import util.config.UserConfig

class SettingsPanel extends GridPane{
  /**
   * Clearing first lets repeated calls rebuild rows 0 to 3 without adding duplicates.
   */
  def initialize(): Unit = {
    children.clear()

    add(new Title("Settings"), 0, 0)

    add(new Label("Streamlink :"), 0, 1)
    add(
      new FileDialogButton(
        "Select the streamlink executable",
        UserConfig.getStreamLink,
        (link: String) => UserConfig.setStreamLink(link)
      ),
      1,
      1
    )

    add(new Label("Player :"), 0, 2)
    add(
      new FileDialogButton(
        "Select a video player executable",
        UserConfig.getPlayer,
        (link: String) => UserConfig.setPlayer(link)
      ),
      1,
      2
    )

    add(new Label("Stream quality :"), 0, 3)
    // The choices come from StreamLink.getStreamQualities, and the stored quality is preselected.
    add(
      new ChoiceSelector(
        ObservableBuffer[String](
          StreamLink.getStreamQualities: _*
        ),
        default = UserConfig.getQuality,
        (quality: String) => UserConfig.setQuality(quality)
      ),
      1,
      3
    )
  }

  this.initialize()

  padding = Insets(15, 15, 15, 15)
  hgap = 10
  vgap = 5

  add(new Label("Auto refresh followed streams :"), 0, 4)
  add(
    new SimpleCheckBox(
      UserConfig.getRefreshFollows,
      (refresh: Boolean) => UserConfig.setRefreshFollows(refresh)
    ),
    1,
    4
  )

  add(new Label("Disable GIF emotes :"), 0, 5)
  add(
    new SimpleCheckBox(
      UserConfig.getDisableGifEmotes,
      (disable: Boolean) => UserConfig.setDisableGifEmotes(disable)
    ),
    1,
    5
  )
}
