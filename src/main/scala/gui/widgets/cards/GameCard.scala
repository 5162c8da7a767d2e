package gui.widgets.cards

import api.types.Game
import gui.panels.{GamesPanel, MainPanel, StreamsPanel}
import scalafx.geometry.Pos
import scalafx.scene.control.Label
import scalafx.scene.image.{Image, ImageView}
import scalafx.scene.layout.VBox

/** The GameCard representing a specific [[api.types.Game]]: its box art and name.
  * A click shows the streams of the game, with the games panel to go back to.
  */
class GameCard(game: Game, panel: GamesPanel) extends VBox {
  alignment = Pos.Center
  spacing = 5

  children = List(
    new ImageView(new Image(game.getThumbnail(GameCard.WIDTH, GameCard.HEIGHT), true)),
    new Label(game.name) {
      maxWidth = GameCard.WIDTH
    }
  )

  onMouseClicked = _ => MainPanel.displayNode(new StreamsPanel(game.name, Some(game.id), Some(panel)))
}

object GameCard {
  private val WIDTH = 188
  private val HEIGHT = 250
}
