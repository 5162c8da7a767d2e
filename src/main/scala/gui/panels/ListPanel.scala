package gui.panels

import _root_.gui.widgets.control.Title
import _root_.gui.widgets.jfx2sfx.FAGlyphIcon
import _root_.gui.widgets.transitions.FadeIn
import api.types.collection.APICollection
import javafx.event.ActionEvent
import org.controlsfx.glyphfont.FontAwesome

import scala.concurrent.Future
import scalafx.application.Platform
import scalafx.geometry.{HPos, Insets, Pos}
import scalafx.scene.control.{Button, Label, ProgressIndicator, ScrollPane}
import scalafx.scene.layout._
import scala.concurrent.ExecutionContext.Implicits.global

/**
  * Grid panel that displays all objects contained in the specified collection
  *
  * @param usePagination whether or not pagination should be used for this list (should be true if the collection is paginated on the backend)
  * @tparam A The type of object the collection will be composed of
  */
abstract class ListPanel[A](title: String, usePagination: Boolean, previous: Option[scalafx.scene.Node] = None) extends BorderPane with LoginRequired {
  minWidth = 100
  private val TOP_MENU_COLS = 7

  center = new ProgressIndicator()

  private val grid = new FlowPane() {
    styleClass.add("white-bg")
    padding = Insets(15, 15, 15, 15)
    alignment = Pos.TopCenter
    hgap = 10
    vgap = 20
  }

  protected val topMenu = new GridPane {
    hgrow = Priority.Always
    padding = Insets(15, 0, 15, 0)
    alignment = Pos.TopCenter
    hgap = 10
    vgap = 20
  }

  protected val loadMoreProgress = new ProgressIndicator {
    styleClass.add("grey-accent")
    prefHeight = 15
    new FadeIn(300, this).play
  }

  protected val loadMoreBtn = new Button() {
    styleClass.add("grey")
    // Spans the grid's full inner width (width minus 15 + 15 padding), so the button always sits
    // alone on the last FlowPane row.
    minWidth <== (grid.width - (grid.padding.value.getLeft + grid.padding.value.getRight))
    maxWidth <== minWidth
  }

  private val gridContainer = new ScrollPane {
    id = "list-grid"
    fitToWidth = true
    fitToHeight = true
    vbarPolicy = ScrollPane.ScrollBarPolicy.Always
    content = grid
    // Check when we reach bottom of list; past the last page no Load more button is shown
    vvalue.onChange(
      if (vvalue.value == 1 && grid.children.contains(loadMoreBtn.delegate))
        loadMoreBtn.fire()
    )
  }

  private val constraint = new ColumnConstraints()
  // Integer division: 100 / 7 gives 14, so the seven columns take 98% of the width in total.
  constraint.percentWidth = 100 / TOP_MENU_COLS
  constraint.halignment = HPos.Center

  def getNextObjects(pageCursor: String): APICollection[A]
  def createElement(obj: A): scalafx.scene.Node

  def refresh() : Unit = {
    initialize()
  }

  override def initialize(): Unit = {
    children.clear()
    center = new ProgressIndicator()
  }

  /**
   * Requires a non-empty list, since head fails on empty. Callers check isDefinedAt(0) first.
   */
  protected def addObjects(objects: List[A]) {
    val e = createElement(objects.head)
    grid.children.add(e)
    if(objects.isDefinedAt(1)) addObjects(objects.tail)
  }

  protected def initGrids(): Unit = {
    top = topMenu
    center = gridContainer

    grid.children.clear()
  }

  protected def initTopMenu(): Unit = {
    topMenu.children.clear()
    topMenu.columnConstraints = List.fill(TOP_MENU_COLS)(constraint)

    // Display the back button only if there is a previous node
      if(previous.isDefined) {
        val goBackBtn = new Button("Back") {
          graphic = FAGlyphIcon(FontAwesome.Glyph.ARROW_CIRCLE_LEFT.getChar, 14)
          styleClass.add("grey")
          onMouseClicked = e => MainPanel.displayNode(previous.get)
        }
        topMenu.add(goBackBtn, 2, 0)
      }

      val refreshBtn = new Button("Refresh") {
        graphic = FAGlyphIcon(FontAwesome.Glyph.REFRESH.getChar, 14)
        styleClass.add("grey")
        onMouseClicked = e => refresh()
      }

      val toTopBtn = new Button("Top") {
        graphic = FAGlyphIcon(FontAwesome.Glyph.ARROW_CIRCLE_O_UP.getChar, 14)
        styleClass.add("grey")
        onMouseClicked = e => gridContainer.setVvalue(0)
      }
      val toBottomBtn = new Button("Bottom") {
        graphic = FAGlyphIcon(FontAwesome.Glyph.ARROW_CIRCLE_O_DOWN.getChar, 14)
        styleClass.add("grey")
        onMouseClicked = e => gridContainer.setVvalue(1)
      }

      topMenu.add(toTopBtn, 4, 0)
      topMenu.add(toBottomBtn, 5, 0)
      topMenu.add(refreshBtn, 6, 0)

    // The title spans columns 0–1, Back uses 2, column 3 stays empty, and 4–6 hold Top, Bottom and
    // Refresh.
    topMenu.add(new Title(title), 0, 0, 2, 1)
  }

  /**
   * With isUpdate the page is appended to the existing grid. The last page (empty cursor) and an
   * empty page add no button, so loading stops.
   */
  protected def displayObjects(objects: APICollection[A], isUpdate: Boolean = false, hideLoadMore: Boolean = false): Unit = {
    if (!isUpdate) {
      initGrids()
      initTopMenu()
    }

    if (objects.objects.isDefinedAt(0)) {
      addObjects(objects.objects)

      // Pagination
      if (usePagination && !hideLoadMore && objects.cursor.nonEmpty) {
        displayLoadMoreBtn(objects.cursor)
      }

    } else if (!isUpdate) {
      grid.children.add(Label("Sorry, we found nothing to display here ..."))
    }
  }

  protected def displayLoadMoreBtn(currentCursor: String) : Unit = {
    grid.children.add(loadMoreBtn)
    // The button instance is reused across pages, so the progress graphic from the last load is
    // cleared here.
    loadMoreBtn.graphic = null
    loadMoreBtn.text = "Load more"
    loadMoreBtn.onAction = (e: ActionEvent) => {
      loadMoreBtn.setGraphic(loadMoreProgress)
      loadMoreBtn.text = "Loading"
      displayNextObjects(currentCursor)
    }
  }

  def displayNextObjects(cursor: String): Unit = {
    // Load the next page in a separate thread
    Future {
      val nextObjects = try {
        getNextObjects(cursor)
      } catch {
        // UI changes from the Future thread must go through the FX thread.
        case e: Throwable => Platform.runLater {
          // Display the error
          loadMoreBtn.text = s"Error, try again (${e.getMessage})"
          loadMoreBtn.graphic = null
        }
          // Rethrowing fails the Future, so the failed page is never displayed. The button keeps
          // its onAction for the same cursor, so clicking it retries.
          throw e
      }
      Platform.runLater {
        // Removes "load more" button
        grid.children.remove(grid.children.get(grid.children.size - 1))
        displayObjects(nextObjects, isUpdate = true)
      }
    }
  }

}
