package gui.widgets.control

import javafx.event.ActionEvent
import scalafx.scene.control.Button
import scalafx.stage.FileChooser

/**
  * Shows the current path, or the title when there is none; a click opens a file chooser
  * and the path chosen is shown and handed to onSelect
  */
class FileDialogButton(title: String, current: Option[String], onSelect: String => Unit) extends Button(current.getOrElse(title)) {
  private val chooser = new FileChooser()
  chooser.title = title

  onAction = (_: ActionEvent) => {
    val file = chooser.showOpenDialog(scene.value.getWindow)
    if (file != null) {
      text = file.getAbsolutePath
      onSelect(file.getAbsolutePath)
    }
  }
}
