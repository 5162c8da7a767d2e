package gui.widgets

import javafx.event.ActionEvent
import javafx.scene.paint.ImagePattern
import scalafx.application.Platform
import scalafx.scene.control.{ContextMenu, MenuItem, Tooltip}
import scalafx.scene.image.Image
import scalafx.scene.shape.Circle
import util.LoginManager

/**
  * The logged-in user's picture in a circle, the name as its tooltip; a click offers Log out
  */
class UserAvatar extends Circle {
  private val nameTooltip = new Tooltip()
  Tooltip.install(this, nameTooltip)

  private val menu = new ContextMenu(new MenuItem("Log out") {
    onAction = (_: ActionEvent) => LoginManager.logoff()
  })
  onMouseClicked = e => menu.show(this, e.getScreenX, e.getScreenY)

  /**
    * Loads the picture, so it is called off the FX thread
    */
  def update(url: String, name: String): Unit = {
    val image = new Image(url)
    Platform.runLater {
      fill.value = new ImagePattern(image)
      nameTooltip.text = name
    }
  }
}
