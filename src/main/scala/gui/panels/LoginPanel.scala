/*
 * Shows a prompt label and a Login button. Clicking it starts OAuth through LoginManager, which is
 * handed updateSideMenu to run once login completes.
 */
package gui.panels

import gui.widgets.control.ClickableButton
import scalafx.geometry.Pos
import scalafx.scene.control.Label
import scalafx.scene.layout.VBox
import util.LoginManager

/**
  * Displays a Login button and loads the main menu upon login
  */
class LoginPanel(callback: () => Unit) extends VBox{
  spacing = 10
  alignment = Pos.Center
  alignmentInParent = Pos.Center

  private val button = new ClickableButton("Login", () => LoginManager.startOAuth(updateSideMenu))

  children = List(
    new Label("Please login first :"){
      id = "login-label"
    },
    button
  )

  /**
   * Refreshes the side-menu avatar first, then runs the callback supplied by whoever created this
   * panel.
   */
  def updateSideMenu(): Unit = {
    SideMenu.updateAvatar()
    callback()
  }
}
