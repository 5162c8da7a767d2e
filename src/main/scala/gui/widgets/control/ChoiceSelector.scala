package gui.widgets.control

import scalafx.collections.ObservableBuffer
import scalafx.scene.control.ChoiceBox

/**
  * A choice box with default selected; each change is handed to onChange
  */
class ChoiceSelector(items: ObservableBuffer[String], default: Option[String], onChange: String => Unit) extends ChoiceBox[String](items) {
  default.foreach(choice => value = choice)
  value.onChange { (_, _, choice) => onChange(choice) }
}
