package gui.stages

import api.types.Stream
import gui.widgets.chat.Chat
import gui.widgets.control.ClickableButton
import scalafx.scene.Scene
import scalafx.scene.control.ToolBar
import scalafx.scene.layout.BorderPane
import scalafx.stage.Stage

/**
  * The chat of a stream in its own window, under a bar offering Reload and Clear
  */
class ChatWindow(stream: Stream) extends Stage {
  private val chat = new Chat(stream)

  title = stream.user_name + " - Chat"
  width = 400
  height = 700
  scene = new Scene {
    stylesheets = List("css/style.css")
    root = new BorderPane {
      top = new ToolBar {
        items = List(
          new ClickableButton("Reload", () => chat.reload()),
          new ClickableButton("Clear", () => chat.clear())
        )
      }
      center = chat
    }
  }
  onCloseRequest = _ => chat.shutdown()
}
