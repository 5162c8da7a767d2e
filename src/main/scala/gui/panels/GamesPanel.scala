package gui.panels

import api.types.{Pagination, Game}
import api.types.collection.Games
import gui.widgets.cards.GameCard
import scalafx.application.Platform

class GamesPanel(title: String) extends SearchableListPanel[Game](title, true) {

  def searchDialogMsg =
    "Search a specifc game.\nSearch results match with the beginning of the game's name."

  def getSearchResult(query: String): Games =
    Games.search(query)

  def getNextObjects(pageCursor: String): Games = {
    // Requests the page of top games that follows the given cursor.
    Games.topGames(Some(Pagination("after", pageCursor)))
  }

  def createElement(obj: Game): GameCard =
    new GameCard(obj, this)

  override def initialize(): Unit = {
    super.initialize()
    // Load the top games outside of the UI thread
    new Thread(() => {
      // Fetched with no cursor, so this shows the first page of top games.
      val games = Games.topGames()
      // Call to Platform.runLater to allow writting from another thread than the main thread
      Platform.runLater {
        displayObjects(games)
      }
    }).start()
  }
}
