/*
 * Drives the whole application through one sequence fixed by @Order: a first start with no saved
 * user, and a login through the browser and the local token server. Then a panel fails on a
 * revoked token, and the user logs out from the avatar and logs in again. Each test leaves the
 * state the next one relies on, so they depend on running in this order.
 */
package jobs

import java.net.{ConnectException, Socket}
import java.nio.file.Files

import api.RESTClient
import api.types.User
import api.webserver.WebServer
import com.typesafe.config.ConfigFactory
import gui.panels.SideMenu
import gui.stages.MainWindow
import javafx.scene.control.ContextMenu
import javafx.scene.shape.Circle
import javafx.stage.Window
import jobs.TestSupport._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{MethodOrderer, Order, Test, TestMethodOrder}
import util.config.{APIConfig, UserConfig}

import scala.jdk.CollectionConverters._

/** Start, log in, a failing panel, log out and in again */
@Order(1)
@TestMethodOrder(classOf[MethodOrderer.OrderAnnotation])
class AppTest {
  /**
   * Parses user.conf again on each call, so the assertions see what UserConfig last wrote to disk.
   */
  private def userConf = ConfigFactory.parseFile(dir.resolve("user.conf").toFile)

  /**
   * The avatar is the Circle in the side menu; it is absent while nobody is logged in.
   */
  private def avatar: Option[Circle] = fx(SideMenu.children.collectFirst { case c: Circle => c })

  @Test @Order(1)
  def startShowsTheMenuAndTheLoginPanelAtTheSavedSize(): Unit = {
    // A new user: nobody logged in, a window size saved before
    Files.deleteIfExists(dir.resolve("user.conf"))
    UserConfig.setWidth(900)
    UserConfig.setHeight(600)
    launch()
    eventually(assertTrue(panelTexts.contains("Please login first :")))
    assertEquals(Seq("Games", "Streams", "Live", "Followed", "Settings"), fx(texts(SideMenu)))
    assertEquals("Back end", fx(MainWindow.title.value))
    // Without a window manager here, the window's decorations are taken off the saved size
    assertEquals(900.0, fx(MainWindow.width.value), 40)
    assertEquals(600.0, fx(MainWindow.height.value), 40)

    fx(MainWindow.width = 1000)
    // The window is not maximized, so a new width is written straight to the configuration.
    assertEquals(1000.0, userConf.getDouble("width"))
  }

  @Test @Order(2)
  def loginGoesThroughTheBrowserAndOpensTheLivePanel(): Unit = logIn()

  private def logIn(): Unit = {
    fx(button(panel, "Login").fire())
    val url = eventually(Files.readAllLines(browserLog).asScala.last)
    // The last line of browserLog is the URL the login opened; it must start with the OAuth URL
    // and the client ID.
    assertTrue(url.startsWith(APIConfig.getOauthURL + "?client_id=" + APIConfig.getClientID))
    val token = signIn(url)

    // What the sign-in page's script does in the browser
    assertTrue(eventually(requests.get("http://localhost:33245/")).text().contains("access_token"))
    // Handing the token to the server on port 33245 completes the login, which opens the Live
    // panel and stores the token.
    requests.get("http://localhost:33245/token/" + token)

    eventually(assertTrue(panelTexts.contains("Live")))
    assertEquals(token, userConf.getString("token"))
    eventually(assertTrue(avatar.isDefined))
  }

  @Test @Order(3)
  def aPanelWhoseLoadFailsShowsTheErrorPanel(): Unit = {
    val token = UserConfig.getToken.get
    // Only the client's token changes; finally restores the saved one so the later tests stay
    // logged in.
    RESTClient.setToken("revoked-elsewhere")
    try {
      fx(button(SideMenu, "Games").fire())
      eventually(assertEquals(Seq("Something went wrong ..."), panelTexts))
    } finally RESTClient.setToken(token)
  }

  @Test @Order(4)
  def logoutFromTheAvatarRevokesTheToken(): Unit = {
    val token = UserConfig.getToken.get
    fx(click(avatar.get))
    val menu = eventually(fx(Window.getWindows.asScala.collectFirst { case m: ContextMenu if m.isShowing => m }.get))
    fx(menu.getItems.get(0).fire())

    eventually(assertTrue(panelTexts.contains("Please login first :")))
    eventually(assertTrue(avatar.isEmpty))
    // The OAuth validation endpoint must now reject the old token, and authenticatedUser must fail
    // instead of returning a cached user.
    val validation = requests.get(APIConfig.getOauthValidateURL, headers = Map("Authorization" -> ("OAuth " + token)), check = false)
    assertEquals(401, validation.statusCode)
    assertThrows(classOf[errors.NotLoggedInError], () => User.authenticatedUser())

    // A second login goes through the same token server, which stops with the program
    logIn()
    WebServer.stop()
    // Once stopped, the server refuses connections on port 33245.
    eventually(assertThrows(classOf[ConnectException], () => new Socket("localhost", 33245)))
  }
}
