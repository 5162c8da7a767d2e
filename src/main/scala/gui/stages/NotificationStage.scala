/*
 * Lets a stage show a ControlsFX notification with a message and a picture at its bottom-right
 * corner, owned by the stage's JavaFX window and hidden after four seconds.
 */
package gui.stages

import javafx.util.Duration
import org.controlsfx.control.Notifications
import scalafx.geometry.Pos
import scalafx.scene.image.ImageView
import scalafx.stage.Stage

/**
  * A stage that shows short notifications over itself
  */
trait NotificationStage extends Stage {
  def displayNotification(message: String, image: ImageView): Unit =
    Notifications.create()
      .owner(delegate)
      .text(message)
      .graphic(image.delegate)
      .position(Pos.BottomRight)
      .hideAfter(Duration.seconds(4))
      .show()
}
