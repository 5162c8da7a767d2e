/*
 * Stacks a label with a translucent dark background and white text over the node's bottom-left
 * corner, its width capped at the overlay's width.
 */
package gui.widgets.jfx2sfx

import scalafx.geometry.Pos
import scalafx.scene.Node
import scalafx.scene.control.Label
import scalafx.scene.layout.StackPane

/**
  * The node with the text over its foot
  */
class Overlay(node: Node, text: String) extends StackPane {
  alignment = Pos.BottomLeft
  children = List(node, new Label(text) {
    maxWidth <== Overlay.this.width
    style = "-fx-background-color: rgba(0, 0, 0, 0.6); -fx-text-fill: white; -fx-padding: 5"
  })
}
