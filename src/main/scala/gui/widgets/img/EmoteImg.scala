package gui.widgets.img

import gui.widgets.img.EmoteImg._
import javafx.scene.input.MouseButton
import javafx.stage.PopupWindow
import scalafx.Includes._
import scalafx.scene.CacheHint
import scalafx.scene.control.Tooltip
import scalafx.scene.image.{Image, ImageView}
import scalafx.scene.input.{Clipboard, ClipboardContent, MouseEvent}
import scalafx.util.Duration

object EmoteImg {

  /**
   * Shared by every EmoteImg, so each url is loaded only once. Access goes through the
   * synchronized getFromCache.
   */
  private val emoteCache = collection.mutable.Map[String, Image]()

  /**
    * Retrieve emote image from the cache or create it if needed.
    *
    * @param url The url of the emote
    * @return The emote image
    */
  def getFromCache(url: String): Image = synchronized {
    if(emoteCache.contains(url)) {
      emoteCache(url)
    } else {
      // The second argument turns on background loading, so progress may still be below 1.0 when
      // this returns.
      val img = new Image(url, true)
      // Put image into cache
      emoteCache.put(url, img)
      img
    }
  }

}

class EmoteImg(url: String, name: String, onClick: () => Unit = () => {}) extends ImageView {
  preserveRatio = true
  pickOnBounds = true
  cache = true
  cacheHint = CacheHint.Speed

  styleClass.add("twitch-emote")

  // Load and set image
  private val img = getFromCache(url)

  // A cached image may already be fully loaded. Otherwise a placeholder is shown and the real
  // image is swapped in once progress reaches 1.0.
  if (img.progress.value == 1.0) {
    image = img
  } else {
    image = new Image("images/emote_placeholder.png")
    img.progress.onChange { (progress, _, _) =>
      if (progress.value == 1.0) image = img
    }
  }

  // Caps the displayed height at 30 while keeping the ratio. Smaller emotes keep their own height.
  fitHeight <== min(img.height, 30)

  // Display emote name on hover
  private val emoteTooltip = new Tooltip(name) {
    showDelay = Duration(0)
    hideDelay = Duration(100)
    anchorLocation = PopupWindow.AnchorLocation.WINDOW_BOTTOM_LEFT
  }
  Tooltip.install(this, emoteTooltip)

  // Copy emote name on click
  private val content = new ClipboardContent()
  onMouseClicked = { event: MouseEvent =>
    // Only the primary button copies the name and runs onClick.
    if(event.delegate.getButton == MouseButton.PRIMARY) {
      content.putString(name)
      Clipboard.systemClipboard.content = content
      onClick()
    }
  }

}
