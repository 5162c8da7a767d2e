package tress

import api.webserver.WebServer
import gui.panels.{ErrorPanel, MainPanel}
import gui.stages.MainWindow
import scalafx.application.{JFXApp3, Platform}

/**
  * The program's start: opens the main window, showing the Live panel
  */
object Tress extends JFXApp3 {
  override def start(): Unit = {
    // Every panel loads on its own thread: a loading thread that fails shows the error panel
    Thread.setDefaultUncaughtExceptionHandler((_, e) => {
      e.printStackTrace()
      if (!Platform.isFxApplicationThread) Platform.runLater(MainPanel.displayNode(new ErrorPanel))
    })
    stage = MainWindow
    MainPanel.displayFollowsPanel()
  }

  override def stopApp(): Unit = WebServer.stop()
}
