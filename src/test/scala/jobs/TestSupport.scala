package jobs

import java.nio.file.{Files, Path, Paths}
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS

import api.RESTClient
import api.types.User
import gui.panels.{MainPanel, SideMenu}
import javafx.application.Platform
import javafx.event.Event
import javafx.scene.control.{ButtonBase, Labeled}
import javafx.scene.input.{MouseButton, MouseEvent}
import javafx.scene.layout.{FlowPane, VBox}
import javafx.scene.{Node, Parent}
import javafx.stage.Window
import org.controlsfx.control.PopOver
import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import stubs.StandIns
import tress.Tress
import util.config.APIConfig

import scala.jdk.CollectionConverters._

/**
  * Runs the program as a user does, against the stand-ins, and reads what its windows show.
  * The user's browser and streamlink are scripts in bin/, which the build puts first on the PATH.
  */
object TestSupport {
  val dir: Path = Paths.get("").toAbsolutePath
  val browserLog: Path = dir.resolve("browser.log")

  /** Writes an executable script into bin/ */
  def program(name: String, body: String): Path = {
    val path = dir.resolve("bin").resolve(name)
    Files.createDirectories(path.getParent)
    Files.writeString(path, "#!/bin/sh\n" + body + "\n")
    path.toFile.setExecutable(true)
    path
  }

  private lazy val launched: Unit = {
    StandIns.start()
    Files.deleteIfExists(browserLog)
    program("xdg-open", s"""echo "$$1" >> "$browserLog"""")
    new Thread(() => Tress.main(Array())).start()
    eventually(assert(fx(Window.getWindows.asScala.exists(_.isShowing))))
  }

  /** Starts the program once for all the tests */
  def launch(): Unit = launched

  /** Runs f on the FX thread and waits for its result */
  def fx[T](f: => T): T = if (Platform.isFxApplicationThread) f else {
    val result = new CompletableFuture[T]
    Platform.runLater(() => try result.complete(f) catch { case e: Throwable => result.completeExceptionally(e) })
    result.get(20, SECONDS)
  }

  /** Tries f until it succeeds, for at most the given seconds */
  def eventually[T](f: => T, seconds: Int = 20): T = {
    val deadline = System.currentTimeMillis + seconds * 1000
    def attempt(): T = try f catch {
      case _: Throwable if System.currentTimeMillis < deadline =>
        Thread.sleep(200)
        attempt()
    }
    attempt()
  }

  def nodes(root: Node): Seq[Node] = root +: (root match {
    case parent: Parent => parent.getChildrenUnmodifiable.asScala.toSeq.flatMap(nodes)
    case _ => Nil
  })

  def texts(root: Node): Seq[String] = nodes(root).collect { case l: Labeled if l.getText != null => l.getText }

  def button(root: Node, text: String): ButtonBase =
    nodes(root).collectFirst { case b: ButtonBase if b.getText == text => b }.getOrElse(throw new AssertionError(text))

  /** The panel shown in the main window */
  def panel: Node = MainPanel.center.value

  def panelTexts: Seq[String] = fx(texts(panel))

  def windowRoots: Seq[Node] = fx(Window.getWindows.asScala.toSeq.filter(_.isShowing).map(_.getScene.getRoot))

  def click(node: Node, mouseButton: MouseButton = MouseButton.PRIMARY): Unit = Event.fireEvent(node, new MouseEvent(
    MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, mouseButton, 1, false, false, false, false,
    mouseButton == MouseButton.PRIMARY, false, mouseButton == MouseButton.SECONDARY, false, false, true, null))

  /** Plays the browser on the sign-in page it was handed: returns the token the page redirects with */
  def signIn(url: String): String = {
    val location = requests.get(url, maxRedirects = 0, check = false).headers("location").head
    "access_token=([^&]+)".r.findFirstMatchIn(location).get.group(1)
  }

  def signInURL: String = APIConfig.getOauthURL + "?client_id=" + APIConfig.getClientID +
    "&redirect_uri=" + APIConfig.getOauthRedirectURL + "&response_type=token"

  /** Logs in without the login panel, for the tests that start behind it */
  def loggedIn(): Unit = {
    launch()
    try User.authenticatedUser() catch {
      case _: Throwable =>
        RESTClient.setToken(signIn(signInURL))
        User.clearCache()
        SideMenu.updateAvatar()
    }
  }

  def show(menuButton: String, title: String): Unit = {
    fx(button(SideMenu, menuButton).fire())
    eventually(assertTrue(panelTexts.contains(title)))
  }

  /** The cards of the panel shown, each with its texts */
  def cards: Seq[(Node, Seq[String])] = fx(nodes(panel).collectFirst {
    case grid: FlowPane if grid.getStyleClass.contains("white-bg") => grid.getChildren.asScala.toSeq.collect {
      case card: VBox => (card, texts(card))
    }
  }.getOrElse(Nil))

  def cardCount(count: Int): Unit = eventually(assertEquals(count, cards.size))

  def card(text: String): Node = eventually(cards.collectFirst { case (card, t) if t.contains(text) => card }.get)

  def windowTexts: Seq[String] = windowRoots.flatMap(root => fx(texts(root)))

  /** Right-clicks a stream card, showing its popover */
  def popover(streamer: String): PopOver = {
    val streamCard = card(streamer)
    fx(click(streamCard.asInstanceOf[VBox].getChildren.asScala.last, MouseButton.SECONDARY))
    eventually(fx(Window.getWindows.asScala.collectFirst { case p: PopOver if p.isShowing => p }.get))
  }
}
