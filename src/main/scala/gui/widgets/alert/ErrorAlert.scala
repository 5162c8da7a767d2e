package gui.widgets.alert

import scalafx.scene.control.Alert
import scalafx.scene.control.Alert.AlertType

/**
  * An error dialog, shown as it is created
  */
class ErrorAlert(header: String, details: String) extends Alert(AlertType.Error) {
  title = "Error"
  headerText = header
  contentText = details
  delegate.show()
}
