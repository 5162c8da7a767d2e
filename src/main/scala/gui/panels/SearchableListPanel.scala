package gui.panels

import api.types.collection.APICollection
import gui.stages.MainWindow
import gui.widgets.jfx2sfx.FAGlyphIcon
import org.controlsfx.glyphfont.FontAwesome.Glyph.SEARCH
import scalafx.application.Platform
import scalafx.scene.Node
import scalafx.scene.control.{Button, ProgressIndicator, TextInputDialog}
import scalafx.scene.image.ImageView

/** Abstract class representing a list panel that can be searchable
  *
  * @param title The title of the panel
  * @param usePagination Whether pagination is used or not for the panel
  * @param previous The optional panel node we were browsing before coming to this one
  * @tparam A The Type of the [[api.types.APIType]] contained in the [[api.types.collection.APICollection]]
  */
abstract class SearchableListPanel[A](title: String, usePagination: Boolean, previous: Option[Node] = None) extends ListPanel[A](title, usePagination, previous) {
  /** The message to be set as the headerText of the search dialog */
  def searchDialogMsg: String

  /** The search button */
  val searchButton: Button = new Button("Search") {
    graphic = FAGlyphIcon(SEARCH.getChar, 14)
    styleClass += "grey"

    // Created once with the button and reused on every click, not rebuilt per search.
    private val dialog: TextInputDialog = new TextInputDialog() {
      graphic = new ImageView("images/search.png")
      // Owned by MainWindow so the dialog is tied to the main window rather than floating on its
      // own.
      initOwner(MainWindow)
      title = "Search"
      headerText = searchDialogMsg
      contentText = "Your search query: "
    }

    onMouseClicked = _ => {
      // Blocks until the dialog closes; cancelling gives None, which falls through to the no-op
      // case.
      val result = dialog.showAndWait()
      result match {
        // An empty query is ignored, but a whitespace-only one is still searched.
        case Some(query) => if (query != "") getAndDisplaySearchResult(query)
        case _ =>
      }
    }
  }

  /** Retrieve a collection of [[api.types.APIType]] based on the query and display it to the screen
    *
    * @param query The query we are looking for
    */
  private def getAndDisplaySearchResult(query: String): Unit = {
    // The progress indicator replaces the list until the results arrive.
    center = new ProgressIndicator()
    // The fetch runs off the FX thread so the window stays responsive, and the results are handed
    // back through runLater because scene nodes may only be changed on the FX thread.
    new Thread(() => {
      val objects = getSearchResult(query)
      // Search results are shown without the load-more control.
      Platform.runLater(displayObjects(objects, hideLoadMore = true))
    }).start()
  }

  /** Retrieve a collection of [[api.types.APIType]] based on the query
    *
    * @param query The search query that matches with the results [[api.types.APIType]]
    *
    * @note This method is used in another thread. All variables should be passed by value for immutability. Unexpected behavior may occur otherwise.
    */
  def getSearchResult(query: String): APICollection[A]

  override def initTopMenu(): Unit = {
    super.initTopMenu()
    topMenu.add(searchButton, 3, 0)
  }
}
