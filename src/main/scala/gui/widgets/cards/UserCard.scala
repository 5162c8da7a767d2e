/*
 * Shows a followed user as a 100-pixel-wide picture above the display name; a click opens a
 * channel popover, built on the first click, holding only the channel and follow buttons.
 */
package gui.widgets.cards

import api.types.User
import gui.stages.NotificationStage
import gui.widgets.popover.ChannelPopover
import scalafx.geometry.Pos
import scalafx.scene.Node
import scalafx.scene.control.Label
import scalafx.scene.image.{Image, ImageView}
import scalafx.scene.layout.VBox

/** The UserCard representing a followed [[api.types.User]]: its picture and name.
  * A click opens the channel's popover.
  */
class UserCard(user: User, notificationStage: NotificationStage) extends VBox {
  alignment = Pos.Center
  spacing = 5

  /**
   * Loaded in the background (second argument true), and the same Image instance serves both the
   * card's picture and the popover.
   */
  private val image = new Image(user.profile_image_url, true)

  private lazy val popover = new ChannelPopover(true, image, user.login, user.id, user.display_name, notificationStage) {
    val childrenList: List[Node] = List(channelBtn, followBtn)

    def display(): Unit = {}
  }

  children = List(
    new ImageView(image) {
      fitWidth = 100
      preserveRatio = true
    },
    new Label(user.display_name)
  )

  onMouseClicked = _ => popover.show(this)
}
