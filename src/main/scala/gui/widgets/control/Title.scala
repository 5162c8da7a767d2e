package gui.widgets.control

import scalafx.scene.control.Label

/**
  * The title of a panel
  */
class Title(text: String) extends Label(text) {
  styleClass.add("title")
  style = "-fx-font-size: 20px; -fx-font-weight: bold"
}
