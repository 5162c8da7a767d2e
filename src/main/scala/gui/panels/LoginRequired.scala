package gui.panels

import api.types.User
import errors.NotLoggedInError
import scalafx.application.Platform
import scalafx.scene.layout.Pane

trait LoginRequired extends Pane{

  // The login check runs off the FX thread when each mixing panel is constructed. Both outcomes
  // are passed back to the FX thread.
  new Thread(){
    override def run(): Unit =
      try {
        User.authenticatedUser() // Check if we are logged in
        Platform.runLater(initialize())
      }catch{
        // If not logged in, the login panel is shown, and after login the follows panel.
        case e:NotLoggedInError =>
          // Display the LoginPanel
          // When the login is done, the callback is evoked, displaying the follows panel
        Platform.runLater(MainPanel.displayLoginPanel(MainPanel.displayFollowsPanel))
      }
  }.start()

  def initialize(): Unit
}
