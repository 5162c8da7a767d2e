/*
 * Checks one chat window of the running program, opened once by the companion object and shared by
 * every test, as IRC messages arrive from a second connection and the user types into its field.
 * The tests run in their Order and share the room's state, so modes are turned back off before a
 * test ends and the ban comes last. describe turns each part of a chat-msg FlowPane into a short
 * string, and send presses Enter in the field.
 */
package jobs

import java.io.PrintWriter
import java.net.Socket

import com.typesafe.config.ConfigFactory
import javafx.event.Event
import javafx.scene.control.{Hyperlink, Labeled, TabPane, TextField}
import javafx.scene.image.ImageView
import javafx.scene.input.{KeyCode, KeyEvent}
import javafx.scene.layout.{FlowPane, HBox, StackPane}
import javafx.scene.{Node, Parent}
import javafx.stage.{Stage, Window}
import jobs.TestSupport._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{MethodOrderer, Order, Test, TestMethodOrder}

import scala.jdk.CollectionConverters._

/** A stream's chat: messages, modes, notices, sending and the emote selector */
@Order(4)
@TestMethodOrder(classOf[MethodOrderer.OrderAnnotation])
class ChatTest {
  import ChatTest.say

  /**
   * Every test instance reads the same lazy window, so only the first access opens it.
   */
  private val chat: Parent = ChatTest.chat

  private def chatTexts: Seq[String] = fx(texts(chat))

  /** Each message shown, as what each of its parts shows */
  private def messages: Seq[Seq[String]] = fx(nodes(chat).collect {
    case msg: FlowPane if msg.getStyleClass.contains("chat-msg") => msg.getChildren.asScala.toSeq.map(describe)
  })

  /**
   * Hyperlink must be tried before Labeled, which it extends, and a graphic is what tells a cheer
   * from plain text; any other node fails with a MatchError, which eventually then retries.
   */
  private def describe(part: Node): String = part match {
    case link: Hyperlink => "link " + link.getText
    case label: Labeled if label.getGraphic != null => "cheer " + label.getText
    case label: Labeled => label.getText
    case _: StackPane => "emote"
    case badges: HBox => "badges " + badges.getChildren.size
  }

  /**
   * Reads the scene graph without fx, so callers wrap it in fx; the get fails when the newest
   * message has no label with exactly this text.
   */
  private def lastMessageLabel(text: String): Labeled = nodes(chat).collect {
    case msg: FlowPane if msg.getStyleClass.contains("chat-msg") => msg
  }.last.getChildren.asScala.collectFirst { case label: Labeled if label.getText == text => label }.get

  private def input: TextField = nodes(chat).collectFirst { case field: TextField => field }.get

  /**
   * Pressing Enter on the field, not a button, is what makes the program send the text.
   */
  private def send(text: String): Unit = fx {
    input.setText(text)
    Event.fireEvent(input, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false))
  }

  @Test @Order(1)
  def messagesOfOthersShowWithBadgesEmotesCheersLinksAndMentions(): Unit = {
    say("PRIVMSG #moonlit :hi HappyFace there cheer100 https://example.com/page @viewer MoonWave NodNod abcdefghijklmnopqrstuvwxyzABCD")
    // The word of 30 letters is cut to its first 25 followed by an ellipsis, and the link shows
    // only its host.
    eventually(assertEquals(Seq("badges 1", "Viewer: ", "hi ", "emote", " ", "there ", "cheer 100 ", "link example.com",
      "@viewer ", "emote", "emote", "abcdefghijklmnopqrstuvwxy... "), messages.last))
    assertEquals("Bold", fx(lastMessageLabel("@viewer ").getFont.getStyle))
  }

  @Test @Order(2)
  def aMessageSentFromTheInputShowsInTheChat(): Unit = {
    send("HappyFace hello HappyFace")
    eventually(assertEquals(Seq("badges 1", "Viewer: ", "emote", "hello ", "emote"), messages.last))
    assertEquals("", fx(input.getText))

    // An action shows in the sender's colour
    send("/me waves")
    eventually(assertEquals(Seq("badges 1", "Viewer: ", "waves "), messages.last))
    // The /me is dropped from what is shown, and the action's text takes the same fill as the name
    // label.
    assertEquals(fx(lastMessageLabel("Viewer: ").getTextFill), fx(lastMessageLabel("waves ").getTextFill))
  }

  @Test @Order(3)
  def theEmoteSelectorListsEachKindAndPutsAnEmoteIntoTheInput(): Unit = {
    // The emote selector's toggle is the button with empty text; firing it again below closes the
    // selector, leaving no TabPane.
    fx(button(chat, "").fire())
    val tabs = eventually(fx(nodes(chat).collectFirst { case t: TabPane => t }.get))
    def emotes(tab: Int): Seq[ImageView] = fx(nodes(tabs.getTabs.get(tab).getContent.asInstanceOf[javafx.scene.control.ScrollPane].getContent)
      .collect { case emote: ImageView => emote })
    assertEquals(Seq("Twitch", "FFZ", "BTTV"), fx(tabs.getTabs.asScala.map(_.getText).toSeq))
    eventually(assertEquals((9, 5, 4), (emotes(0).size, emotes(1).size, emotes(2).size)))
    // FFZ's pictures come over https
    eventually(assertTrue(emotes(1).forall { emote =>
      val image = fx(emote.getImage)
      image.getUrl.startsWith("https:") && !image.isError && image.getWidth > 0
    }))

    fx(click(emotes(2).head))
    // Clicking a BTTV emote writes its code and a space into the field.
    assertTrue(fx(input.getText).matches("\\w+ "))
    fx(button(chat, "").fire())
    assertTrue(fx(nodes(chat).collectFirst { case t: TabPane => t }).isEmpty)
  }

  @Test @Order(4)
  def roomModesShowTheirIndicatorsUntilTurnedOff(): Unit = {
    for ((on, off, indicator) <- Seq(
      ("/slow 30", "/slowoff", "Slow mode (30s)"),
      ("/followers 10", "/followersoff", "Follower Only (10min)"),
      ("/subscribers", "/subscribersoff", "Subscribers only"),
      ("/emoteonly", "/emoteonlyoff", "Emotes only"),
      ("/r9kbeta", "/r9kbetaoff", "R9K"))) {
      send(on)
      // The command is the failure message, so a mode that breaks is named.
      eventually(assertTrue(chatTexts.contains(indicator), on))
      send(off)
      eventually(assertFalse(chatTexts.contains(indicator), off))
    }
    // A change of another mode leaves followers-only mode as it is
    send("/followers 10")
    send("/slow 30")
    eventually(assertTrue(chatTexts.contains("Slow mode (30s)")))
    assertTrue(chatTexts.contains("Follower Only (10min)"))
    send("/followersoff")
    send("/slowoff")
  }

  @Test @Order(5)
  def noticesAnnouncementsClearAndReload(): Unit = {
    send("/unknowncommand")
    eventually(assertTrue(chatTexts.contains("Unrecognized command: /unknowncommand")))
    send("/announce Big news")
    eventually(assertTrue(chatTexts.contains("Viewer made an announcement")))
    assertEquals(Seq("badges 1", "Viewer: ", "Big ", "news "), messages.last)

    fx(button(fx(chat.getScene.getRoot), "Clear").fire())
    eventually(assertTrue(messages.isEmpty))
    // Reload reconnects, so the connection notice shows again while the notice cleared before
    // stays gone.
    fx(button(fx(chat.getScene.getRoot), "Reload").fire())
    eventually(assertTrue(chatTexts.contains("Connected !")))
    assertFalse(chatTexts.contains("Unrecognized command: /unknowncommand"))
  }

  @Test @Order(6)
  def aReconnectOfTheSendingClientLeavesEachMessageShownOnce(): Unit = {
    send("/unknowncommand")
    eventually(assertTrue(chatTexts.contains("Unrecognized command: /unknowncommand")))
    fx(button(fx(chat.getScene.getRoot), "Clear").fire())
    stubs.IrcStandIn.reconnect("#moonlit")
    eventually(assertTrue(chatTexts.contains("Connected !")))
    say("PRIVMSG #moonlit :once")
    // last is said after once on the same connection, so once it shows, once has been handled too.
    say("PRIVMSG #moonlit :last")
    eventually(assertEquals(Seq("badges 1", "Viewer: ", "last "), messages.last))
    assertEquals(1, messages.count(_.contains("once ")))
  }

  @Test @Order(7)
  def aBannedUserIsToldSo(): Unit = {
    // The user is viewer, the nick of both connections, so this bans the user itself; nothing here
    // lifts the ban, hence the last Order.
    send("/ban viewer")
    send("hello")
    eventually(assertTrue(chatTexts.contains("You are banned from this chat")))
  }
}

object ChatTest {
  /** Moonlit's chat, opened from its stream card's popover */
  private lazy val chat: Parent = {
    loggedIn()
    show("Streams", "Top streams")
    val pop = popover("Moonlit")
    fx(button(pop.getContentNode, "Chat").fire())
    val window = eventually(fx(Window.getWindows.asScala.collectFirst { case s: Stage if s.getTitle == "Moonlit - Chat" => s }.get))
    fx(pop.hide())
    val root = fx(window.getScene.getRoot)
    eventually(assertTrue(fx(texts(root)).contains("Connected !")))
    // Returns the first child of the window's root whose texts include the connection notice,
    // which leaves the root's other children out of chat.
    fx(root.getChildrenUnmodifiable.asScala.collectFirst { case p: Parent if texts(p).contains("Connected !") => p }.get)
  }

  /** A second connection of the user to Moonlit's chat */
  private lazy val other: PrintWriter = {
    val Array(host, port) = ConfigFactory.load().getString("chat.server").split(":")
    val out = new PrintWriter(new Socket(host, port.toInt).getOutputStream)
    // The PrintWriter does not flush by itself, so these lines leave only with the first say's
    // flush; being lazy, the socket opens on the first say.
    Seq("PASS oauth:" + signIn(signInURL), "NICK viewer", "JOIN #moonlit").foreach(line => out.print(line + "\r\n"))
    out
  }

  def say(line: String): Unit = {
    // IRC lines end in CRLF, and each line is flushed at once so the program gets it before the
    // test starts waiting.
    other.print(line + "\r\n")
    other.flush()
  }
}
