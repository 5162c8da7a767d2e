package gui.panels

import api.types.{Pagination, Stream}
import api.types.collection.Streams
import gui.stages.MainWindow
import gui.widgets.cards.StreamCard
import scalafx.application.Platform
import scalafx.scene.Node

/** The Streams panel
  *
  * @param title The title of the panel
  * @param gameID The ID of the Game related to the streams, None if it's not related to a specific game
  * @param previous The optional panel node we were browsing before coming to this one
  */
class StreamsPanel(title: String, gameID: Option[String] = None, previous: Option[Node] = None) extends SearchableListPanel[Stream](title, usePagination = true, previous) {
  override def initialize(): Unit = {
    super.initialize()

    // The top streams are fetched off the FX thread, and only the display step goes back onto it
    // through runLater.
    new Thread(() => {
      // With gameID None the top streams are not limited to any game.
      val streams = Streams.topStreams(gameID = gameID).withUser()
      // hideLoadMore is left at its default here, unlike search results, so further pages are
      // fetched through getNextObjects.
      Platform.runLater(displayObjects(streams))
    }).start()
  }

  /** The message to be set as the headerText of the search dialog */
  def searchDialogMsg: String = "Search a specifc stream.\nLimited to the first 21 results."

  /** Create an object view representing the [[scalafx.scene.layout.Region]] that will be nested in the GridPane
    *
    * @param obj The object of type A to display
    * @return A region representing the object than can be nested in the GridPane
    */
  def createElement(obj: Stream): StreamCard = new StreamCard(obj, MainWindow, followed = false)

  /** Retrieve a collection of [[api.types.Stream]] based on the query
    *
    * @param query The search query that matches with the results [[api.types.Stream]]
    *
    * @note This method is used in another thread. All variables should be passed by value for immutability. Unexpected behavior may occur otherwise.
    */
  override def getSearchResult(query: String): Streams = Streams.search(query).withUser()

  /** Retrieve a collection of [[api.types.Stream]] located after the given page cursor
    *
    * @param pageCursor The page cursor from where we want to retrieve the next objects
    *
    * @note This method is used in another thread. All variables should be passed by value for immutability. Unexpected behavior may occur otherwise.
    */
  override def getNextObjects(pageCursor: String): Streams = {
    // This is the same query as the first load, plus an "after" cursor, and it keeps gameID so
    // later pages stay limited to the same game.
    Streams.topStreams(Some(new Pagination("after", pageCursor)), gameID = gameID).withUser()
  }
}
