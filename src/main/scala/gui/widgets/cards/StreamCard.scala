package gui.widgets.cards

import api.types.Stream
import errors.StreamLinkMissingError
import gui.stages.{MainWindow, NotificationStage}
import gui.widgets.alert.ErrorAlert
import gui.widgets.jfx2sfx.Overlay
import gui.widgets.jfx2sfx.FAGlyphIcon
import gui.widgets.popover.StreamPopover
import gui.widgets.transitions.FadeIn
import javafx.scene.input.MouseButton
import org.controlsfx.glyphfont.FontAwesome.Glyph._
import scalafx.geometry.Pos
import scalafx.scene.CacheHint
import scalafx.scene.control.{Label, ProgressIndicator}
import scalafx.scene.image.{Image, ImageView}
import scalafx.scene.layout.{HBox, Priority, Region, VBox}
import scalafx.stage.Screen
import util.{DateUtil, StreamLink}

/** The StreamCard representing a specific [[api.types.Stream]]
  *
  * A StreamCard is the visual representation of a specific Stream.
  * It includes the title of the stream, the streamer's name, the stream's viewer count and uptime.
  *
  * @param stream The [[api.types.Stream]] to be represented
  */
class StreamCard(stream: Stream, notificationWindow: NotificationStage, followed: Boolean) extends VBox {
  // WIDTH = MaxWIDTH / 10
  private val computedPrefWidth = Math.max(Screen.primary.bounds.maxX / 10, 250)
  // The width is a tenth of the primary screen, but at least 250: 1920 gives 192, raised to 250,
  // while 3840 gives 384.
  prefWidth = computedPrefWidth
  hgrow = Priority.Always
  alignment = Pos.Center
  cache = true
  cacheHint = CacheHint.Speed

  /**
   * The thumbnail is requested at 480x270 and loaded in the background, so the progress listener
   * below fires later.
   */
  private val image = new Image(stream.getThumbnail(480, 270), true)
  private val thumbnail = new ImageView(image) {
    // The width follows the card's, and keeping the ratio makes the height follow too. It follows
    // the preferred width: before the first layout the card's width is 0, and a picture loaded by
    // then would show at its natural width and hold the card at that width.
    fitWidth <== StreamCard.this.prefWidth
    preserveRatio = true
    styleClass += "card-img"
  }
  val overlay = new Overlay(thumbnail, stream.title)

  // Show a progressBar while loading the image
  private val imgProgress = new ProgressIndicator() {
    // The placeholder reserves the expected thumbnail height, for example 250 * 0.5625 = 140.625.
    minHeight = computedPrefWidth * StreamCard.PREVIEW_RATIO
  }

  // Stream user name
  private val userName = new Label(stream.user_name)

  private val userIcon = FAGlyphIcon(USERS.getChar, 14)

  // Stream uptime
  private val uptimeLabel = new Label(DateUtil.uptimeAsString(stream.started_at))

  private val uptimeIcon = FAGlyphIcon(CLOCK_ALT.getChar, 14)

  // Spacer
  private val hSpace = new Region() {
    hgrow = Priority.Always
  }

  // Viewer count
  private val viewerCount = Label(stream.viewer_count + " ")

  // HBox containing the streamer, the spacer, the viewer count and the uptime
  private val topText = new HBox {
    spacing = 3
    styleClass += "purple-text-container"
  }
  topText.children = List(userName, hSpace, userIcon, viewerCount, uptimeIcon, uptimeLabel)

  children = List(topText, imgProgress, overlay)

  private val transition = new FadeIn(600, this)
  transition.play()

  // Once loading completes, the placeholder is removed so the overlay moves up into its place.
  image.progress.onChange { (progress, _, _) => {
    if (progress() == 1.0) {
      children.remove(imgProgress.delegate)
      cache = true
    }
  }}

  private def launchStream(): Unit = {
    MainWindow.displayNotification("Now playing: " + stream.user_name, new ImageView(image) {
      fitWidth = 50
      preserveRatio = true
    })

    try {
      val message = "It looks like streamlink failed to load your stream."
      // The second ErrorAlert argument is left open, to be supplied by StreamLink when it reports
      // a failure.
      StreamLink.launch(stream.user_login.get, new ErrorAlert(message, _))
    }
    catch {
      // Only a missing binary is handled here; failures while playing go through the callback
      // above.
      case _: StreamLinkMissingError =>
        new ErrorAlert(
          "StreamLink is missing, please check your configuration.",
          "StreamLink binary is missing from the configuration file."
        )
    }
  }

  /**
   * Lazy, so the popover is built only on the first right-click.
   */
  private lazy val contextMenu = new StreamPopover(stream, followed, image, notificationWindow)

  overlay.onMouseClicked = e => {
    // Primary launches the stream and secondary opens the popover; other buttons do nothing.
    if (e.getButton == MouseButton.PRIMARY)
      this.launchStream()
    else if (e.getButton == MouseButton.SECONDARY)
      contextMenu.show(this.overlay)
  }
}

object StreamCard {
  /**
   * 270 / 480, matching the requested thumbnail size.
   */
  private val PREVIEW_RATIO = 0.5625F // HEIGHT / WIDTH
}
