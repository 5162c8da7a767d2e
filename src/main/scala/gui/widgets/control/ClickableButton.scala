package gui.widgets.control

import javafx.event.ActionEvent
import scalafx.scene.control.Button

/**
  * A button that runs action when clicked
  */
class ClickableButton(text: String, action: () => Unit) extends Button(text) {
  onAction = (_: ActionEvent) => action()
}
