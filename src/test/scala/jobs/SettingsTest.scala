/*
 * Opens the Settings panel, changes its three controls and checks that user.conf holds the new
 * values at once, and that turning the GIF option on and off switches a BTTV emote's url between
 * its static and animated form.
 */
package jobs

import api.types.collection.bttv.BttvEmote
import com.typesafe.config.ConfigFactory
import gui.panels.SideMenu
import javafx.scene.control.{CheckBox, ChoiceBox}
import jobs.TestSupport._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{Order, Test}
import util.config.UserConfig

/** Settings are saved in user.conf and used by the program */
@Order(3)
class SettingsTest {
  loggedIn()

  @Test
  def settingsAreSavedAndDisablingGifsMakesBttvEmotesStatic(): Unit = {
    fx(button(SideMenu, "Settings").fire())
    val controls = eventually(fx(nodes(panel).collect { case c: ChoiceBox[_] => c; case c: CheckBox => c }))
    // The controls are taken by position in the scene: the ChoiceBox first, then the two
    // CheckBoxes.
    val (quality, refresh, gifs) = (controls(0).asInstanceOf[ChoiceBox[String]], controls(1).asInstanceOf[CheckBox], controls(2).asInstanceOf[CheckBox])
    assertEquals(UserConfig.getRefreshFollows, fx(refresh.isSelected))

    fx {
      quality.setValue("low")
      refresh.setSelected(false)
      gifs.setSelected(true)
    }
    // Read straight after the change, with no wait.
    val saved = ConfigFactory.parseFile(dir.resolve("user.conf").toFile)
    assertEquals("low", saved.getString("quality"))
    assertFalse(saved.getBoolean("refresh-follows"))
    assertTrue(saved.getBoolean("disable-gif-emotes"))

    val gif = BttvEmote("1234", "NodNod", "gif")
    assertTrue(gif.url().endsWith("/1234/static/1x"))
    fx(gifs.setSelected(false))
    assertTrue(gif.url().endsWith("/1234/1x"))
  }
}
