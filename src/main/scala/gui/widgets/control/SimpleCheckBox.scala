package gui.widgets.control

import scalafx.scene.control.CheckBox

/**
  * A check box whose changes are handed to onChange
  */
class SimpleCheckBox(checked: Boolean, onChange: Boolean => Unit) extends CheckBox {
  selected = checked
  selected.onChange { (_, _, isChecked) => onChange(isChecked) }
}
