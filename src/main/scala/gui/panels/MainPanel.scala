package gui.panels

import scalafx.scene.Node
import scalafx.scene.layout.BorderPane

/**
  * The centre of the main window, showing one panel at a time
  */
object MainPanel extends BorderPane {
  def displayNode(node: Node): Unit = center = node

  /** Shows a new panel and marks its side menu button */
  private def displayPanel(btnKey: String, panel: Node): Unit = {
    SideMenu.updateActive(btnKey)
    displayNode(panel)
  }

  def displayGames(): Unit = displayPanel("games", new GamesPanel("Top games"))

  def displayStreams(): Unit = displayPanel("streams", new StreamsPanel("Top streams"))

  def displayFollowsPanel(): Unit = displayPanel("live", new FollowsPanel("Live"))

  def displayFollowedPanel(): Unit = displayPanel("followed", new FollowedPanel("Followed channels"))

  def displaySettings(): Unit = displayPanel("settings", new SettingsPanel)

  def displayLoginPanel(callback: () => Unit): Unit = displayPanel("", new LoginPanel(callback))
}
