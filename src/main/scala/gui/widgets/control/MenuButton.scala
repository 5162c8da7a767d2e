package gui.widgets.control

import scalafx.beans.property.ReadOnlyDoubleProperty

/**
  * A side menu button, as wide as the menu
  */
class MenuButton(text: String, menuWidth: ReadOnlyDoubleProperty, action: () => Unit) extends ClickableButton(text, action) {
  prefWidth <== menuWidth
}
