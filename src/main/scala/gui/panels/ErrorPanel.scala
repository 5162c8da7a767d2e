/*
 * Panel that shows one failure message as a centered title.
 */
package gui.panels

import gui.widgets.control.Title

import scalafx.geometry.Pos
import scalafx.scene.layout.VBox

class ErrorPanel extends VBox {

  private val text = new Title("Something went wrong ...")

  // Pos.Center centers the title both vertically and horizontally.
  alignment = Pos.Center
  children = text
}
