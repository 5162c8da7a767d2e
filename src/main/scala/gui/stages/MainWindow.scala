package gui.stages

import gui.panels.{MainPanel, SideMenu}
import scalafx.application.JFXApp3
import scalafx.scene.Scene
import scalafx.scene.layout.BorderPane
import util.config.UserConfig

/**
  * The main window: the side menu on the left and the main panel in the centre.
  * Its size and maximized state are saved in the user configuration.
  */
object MainWindow extends JFXApp3.PrimaryStage with NotificationStage {
  title = "Back end"
  width = UserConfig.getWidth.getOrElse(1280.0)
  height = UserConfig.getHeight.getOrElse(720.0)
  maximized = UserConfig.getIsMaximized.getOrElse(false)

  scene = new Scene {
    stylesheets = List("css/style.css")
    root = new BorderPane {
      left = SideMenu
      center = MainPanel
    }
  }

  // A maximized window keeps the size it had before, so only its state is saved
  width.onChange { if (!maximized.value) UserConfig.setWidth(width.value) }
  height.onChange { if (!maximized.value) UserConfig.setHeight(height.value) }
  maximized.onChange { UserConfig.setMaximized(maximized.value) }
}
