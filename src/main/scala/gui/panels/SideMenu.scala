/*
 * Builds the app's single vertical side menu: a logo, five navigation buttons that each call a
 * MainPanel display method, a growing spacer, and a user avatar. The avatar is loaded on a
 * background daemon thread, and every change to the scene goes back through Platform.runLater.
 * updateActive highlights at most one button.
 */
package gui.panels

import api.types.User
import errors.NotLoggedInError
import gui.widgets.control.MenuButton
import gui.widgets.UserAvatar
import scalafx.application.Platform
import scalafx.geometry.{Insets, Pos}
import scalafx.scene.image.ImageView
import scalafx.scene.layout.{AnchorPane, Priority, Region, VBox}

object SideMenu extends VBox {

  id = "side-menu"
  padding = Insets(20, 0, 20, 0)
  spacing = 5
  minWidth = 100

  private val userImg = new UserAvatar {
    // The radius follows the menu width, so a 120px wide menu gives an avatar radius of 20.
    radius <== SideMenu.width / 6
  }

  private val logo = new AnchorPane {
    id = "twitch-logo"

    minWidth = 100
    maxWidth = 150

    // AnchorPane has no alignment, so this sets the side menu's alignment
    alignment = Pos.Center

    children = new ImageView("images/logo.png") {
      preserveRatio = true
      fitWidth <== width
    }
  }

  /**
   * These keys are the names updateActive accepts.
   */
  val btnMap = Map(
    "games"    -> new MenuButton("Games", width, MainPanel.displayGames),
    "streams"  -> new MenuButton("Streams", width, MainPanel.displayStreams),
    "live"     -> new MenuButton("Live", width, MainPanel.displayFollowsPanel),
    "followed" -> new MenuButton("Followed", width, MainPanel.displayFollowedPanel),
    "settings" -> new MenuButton("Settings", width, MainPanel.displaySettings)
  )

  // The spacer with vgrow Always takes up the spare height, so the avatar, added after it, sits at
  // the bottom.
  children = List(
    logo,
    btnMap("games"),
    btnMap("streams"),
    btnMap("live"),
    btnMap("followed"),
    btnMap("settings"),
    new Region {vgrow = Priority.Always}
  )

  Platform.runLater(updateAvatar())

  def updateAvatar(): Unit = {
    val thread = new Thread {
      override def run(): Unit = {
        try {
          val user = User.authenticatedUser()
          userImg.update(user.profile_image_url, user.display_name)
          Platform.runLater(children.add(userImg))
        } catch {
          case e: NotLoggedInError =>
            Platform.runLater(children.remove(userImg))
          case e : Throwable =>
            // retry after a pause; every retry starts a new thread
            Thread.sleep(3000)
            updateAvatar()
        }
      }
    }

    // As a daemon, a pending retry does not keep the JVM running at exit.
    thread.setDaemon(true)
    thread.start()
  }

  def updateActive(btnKey: String): Unit = {
    // All buttons are cleared first, so an unknown key leaves no button highlighted.
    btnMap.values.foreach { btn =>
      btn.styleClass.remove("active")
    }
    btnMap.get(btnKey) match {
      case Some(btn) => btn.styleClass.add("active")
      case None =>
    }
  }
}
