package gui.widgets.transitions

import scalafx.animation.FadeTransition
import scalafx.scene.Node
import scalafx.util.Duration

/**
  * Fades the node in over the given time
  */
class FadeIn(millis: Double, node: Node) extends FadeTransition(Duration(millis), node) {
  fromValue = 0
  toValue = 1
}
