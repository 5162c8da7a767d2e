/*
 * Provides a popover for a Twitch channel whose content box subclasses fill each time it opens. It
 * holds a button that opens the channel page in the browser and a follow button whose label and
 * action switch between follow and unfollow. Follow status comes from the caller, or from an
 * asynchronous subscription lookup when the caller did not pass it as followed. Follow and
 * unfollow requests also run asynchronously and report their outcome through the notification
 * window, shown with the channel image.
 */
package gui.widgets.popover

import api.types.{Follow, User}
import gui.stages.NotificationStage
import javafx.event.ActionEvent
import javafx.stage.WindowEvent
import org.controlsfx.control.PopOver
import util.Browser

import scala.concurrent.ExecutionContext.Implicits.global
import scala.util.{Failure, Success}
import scalafx.application.Platform
import scalafx.geometry.{Insets, Pos}
import scalafx.scene.Node
import scalafx.scene.control.Button
import scalafx.scene.image.{Image, ImageView}
import scalafx.scene.layout.{Priority, VBox}

abstract class ChannelPopover(followed: Boolean, image: Image, userLogin: String,
                              userID: String, userName: String,
                              notificationWindow: NotificationStage) extends PopOver {
  val childrenList: List[Node]

  def display(): Unit

  protected val content = new VBox(){
    minWidth = 150
    margin = Insets(10)
    spacing = 7
    vgrow = Priority.Always
    alignment = Pos.Center
  }

  setArrowLocation(PopOver.ArrowLocation.TOP_CENTER)
  setContentNode(content.delegate)
  setDetachable(false)

  protected val channelBtn = new Button() {
    text = "Channel Page"
    prefWidth <== content.width
    onAction = (_: ActionEvent) => {
      val url = "https://www.twitch.tv/%s".format(userLogin)
      Browser.openURL(url)
    }
  }

  protected val followBtn: Button = new Button() {
    text = "Checking follow status ..."
    prefWidth <== content.width

    // When the caller marks the channel as followed, no request is made; otherwise the label keeps
    // its checking text until the lookup of the authenticated user's follow of userID completes.
    if (!followed) {
      // Check if already following
      Follow.getSubscription(User.authenticatedUser.id, userID).onComplete {
        case Success(Some(_)) =>
          Platform.runLater { text = "Unfollow" }
          onAction = (_: ActionEvent) => unfollowChannel()
        case Success(None) =>
          Platform.runLater { text = "Follow" }
          onAction = (_: ActionEvent) => followChannel()
        // A failed lookup still offers Follow, with the label noting that the check failed.
        case Failure(_) =>
          Platform.runLater { text = "Follow (check failed)" }
          onAction = (_: ActionEvent) => followChannel()
      }
    } else {
      text = "Unfollow"
      onAction = (_: ActionEvent) => unfollowChannel()
    }
  }

  // The content box is rebuilt from childrenList on every showing, and display runs after that so
  // subclasses can refresh their nodes.
  setOnShowing { _: WindowEvent =>
    content.children = childrenList
    display()
  }

  def displayNotification(msg: String): Unit = notificationWindow.displayNotification(
    msg,
    new ImageView(image) {
      fitWidth = 50
      preserveRatio = true
    }
  )

  /**
   * Follow the channel for the current page.
   * Called by the button's onAction.
   */
  protected def followChannel(): Unit = {
    // On success the button switches to the opposite action on the FX thread; a failure only shows
    // a notification and leaves the button unchanged.
    User.authenticatedUser.follow(userID).onComplete {
      case Success(_) =>
        Platform.runLater{
          followBtn.text = "Unfollow"
          followBtn.onAction = (_: ActionEvent) => unfollowChannel()
          displayNotification("You are now following %s.".format(userName))
        }
      case Failure(_) => Platform.runLater(displayNotification("Failed to follow %s !".format(userName)))
    }
  }

  /**
   * Unfollow the channel for the current page.
   * Called by the button's onAction.
   */
  protected def unfollowChannel(): Unit = {
    User.authenticatedUser.unfollow(userID).onComplete {
      case Success(_) =>
        Platform.runLater {
          followBtn.text = "Follow"
          followBtn.onAction = (_: ActionEvent) => followChannel()
          displayNotification("You are not following %s anymore.".format(userName))
        }
      case Failure(_) => Platform.runLater(displayNotification("Failed to unfollow %s !".format(userName)))
    }
  }

}
