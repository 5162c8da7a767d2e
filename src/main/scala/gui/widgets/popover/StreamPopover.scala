package gui.widgets.popover

import api.types.Stream
import gui.stages.{ChatWindow, NotificationStage}
import javafx.event.ActionEvent
import scalafx.application.Platform
import scalafx.scene.Node
import scalafx.scene.control.{Button, Label}
import scalafx.scene.image.Image

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
  * The popover of a stream card: the stream's game, its channel page, follow and chat
  */
class StreamPopover(stream: Stream, followed: Boolean, image: Image, notificationStage: NotificationStage)
  extends ChannelPopover(followed, image, stream.user_login.getOrElse(""), stream.user_id, stream.user_name, notificationStage) {

  private val gameLabel = new Label()

  private val chatBtn = new Button("Chat") {
    prefWidth <== content.width
    onAction = (_: ActionEvent) => new ChatWindow(stream).show()
  }

  val childrenList: List[Node] = List(gameLabel, channelBtn, followBtn, chatBtn)

  /**
    * Fills the game's name, asked off the FX thread
    */
  def display(): Unit = Future(stream.getGameName).foreach(name => Platform.runLater(gameLabel.text = name))
}
