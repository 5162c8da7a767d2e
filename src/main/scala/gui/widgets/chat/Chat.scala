/*
 * Shows one stream's IRC chat and sends messages to it through two Twirk clients for the same
 * channel. The read client delivers chat messages, user notices and room state; the write client
 * sends the user's messages and receives server notices. Emote and badge lookups start as futures
 * when the widget is built, and each message uses whatever of them has finished by the time it
 * arrives. IRC events come in on background threads and are turned into nodes that are added to
 * the message column with Platform.runLater. Connecting runs in a Future that can rebuild either
 * client, and reload and shutdown reuse that path.
 */
package gui.widgets.chat

import api.types.collection.badges.Badges
import api.types.collection.bttv.{BttvEmote, BttvEmotes}
import api.types.collection.emotes.TwitchEmotes
import api.types.collection.ffz.{FfzEmote, FfzEmotes}
import api.types.{Stream, User}
import com.gikk.twirk.enums.NOTICE_EVENT
import com.gikk.twirk.events.TwirkListener
import com.gikk.twirk.types.cheer.Cheer
import com.gikk.twirk.types.notice.Notice
import com.gikk.twirk.types.roomstate.Roomstate
import com.gikk.twirk.types.twitchMessage.TwitchMessage
import com.gikk.twirk.types.users.TwitchUser
import com.gikk.twirk.{Twirk, TwirkBuilder}
import com.typesafe.scalalogging.LazyLogging
import gui.widgets.chat.types.{ChatRoomState, ChatRoomstateBuilder}
import gui.widgets.control.ClickableButton
import gui.widgets.img.EmoteImg
import gui.widgets.jfx2sfx.FAGlyphIcon
import org.controlsfx.glyphfont.FontAwesome
import scalafx.Includes._
import scalafx.application.Platform
import scalafx.geometry.{HPos, Pos}
import scalafx.scene.control._
import scalafx.scene.input.KeyEvent
import scalafx.scene.layout._
import util.config.UserConfig

import scala.concurrent.Future
import scala.jdk.CollectionConverters._

/**
 * Building the widget starts the emote and badge fetches and the first connection at once. It
 * needs stream.user_login and a stored token to be present, because both are read with .get and
 * throw NoSuchElementException when empty.
 */
class Chat(stream: Stream) extends VBox with LazyLogging {

  import scala.concurrent.ExecutionContext.Implicits.global

  /**
   * The IRC channel name is the login lowercased with a leading '#', e.g. login "Foo" becomes
   * "#foo".
   */
  private val channel: String = "#" + stream.user_login.get.toLowerCase
  private val nick: String = User.authenticatedUser.display_name
  private val oauth: String = f"oauth:${UserConfig.getToken.get}"

  /**
   * MAX_MSG is the number of messages kept while following the chat; MAX_SCROLL_MSG is the larger
   * limit allowed while the user has scrolled up.
   */
  private val MAX_MSG = 150
  private val MAX_SCROLL_MSG = 500

  /**
   * Both clients are built here but connected only in makeConnection. They are vars because
   * makeConnection replaces whichever client it closes with a fresh one.
   */
  private var ircChat: Twirk = createIrcChat
  private var ircChatWrite: Twirk = createIrcChatWrite

  /**
   * All of these fetches start during construction on the global execution context and are never
   * restarted by reconnects.
   */
  private val ffzEmotesFuture: Future[Map[String, FfzEmote]] = FfzEmotes.getEmotes(stream.user_id)
  private val ffzEmotesGlobalFuture: Future[Map[String, FfzEmote]] = FfzEmotes.getGlobalEmotes
  private val bttvEmotesFuture: Future[Map[String, BttvEmote]] = BttvEmotes.getEmotes(stream.user_login.getOrElse(""))
  private val bttvEmotesGlobalFuture: Future[Map[String, BttvEmote]] = BttvEmotes.getGlobalEmotes
  private val twitchEmotesFuture: Future[TwitchEmotes] = TwitchEmotes.getEmotes(User.authenticatedUser.id)
  private val chatBadgesFuture: Future[Badges] = Badges.getBadges(stream.user_id)
  private val generalBadgesFuture: Future[Badges] = Badges.getGeneralBadges

  styleClass.add("chat-container")
  vgrow = Priority.Always

  /**
   * Returns Some only once the future has completed successfully. While it is pending, or if it
   * failed, the result is None, so messages that arrive early are built without these emotes. The
   * other emote and badge accessors below work the same way on their own futures.
   */
  def ffzEmotes: Option[Map[String, FfzEmote]] = {
    if (ffzEmotesFuture.isCompleted && ffzEmotesFuture.value.isDefined) {
      ffzEmotesFuture.value.get.toOption
    } else None
  }

  def ffzGlobalEmotes: Option[Map[String, FfzEmote]] = {
    if (ffzEmotesGlobalFuture.isCompleted && ffzEmotesGlobalFuture.value.isDefined) {
      ffzEmotesGlobalFuture.value.get.toOption
    } else None
  }

  def bttvEmotes: Option[Map[String, BttvEmote]] = {
    if (bttvEmotesFuture.isCompleted && bttvEmotesFuture.value.isDefined) {
      bttvEmotesFuture.value.get.toOption
    } else None
  }

  def bttvGlobalEmotes: Option[Map[String, BttvEmote]] = {
    if (bttvEmotesGlobalFuture.isCompleted && bttvEmotesGlobalFuture.value.isDefined) {
      bttvEmotesGlobalFuture.value.get.toOption
    } else None
  }

  def chatBadges: Option[Badges] = {
    if (chatBadgesFuture.isCompleted && chatBadgesFuture.value.isDefined) {
      chatBadgesFuture.value.get.toOption
    } else None
  }

  def generalBadges: Option[Badges] = {
    if (generalBadgesFuture.isCompleted && generalBadgesFuture.value.isDefined) {
      generalBadgesFuture.value.get.toOption
    } else None
  }

  /**
   * Set by handleMessage for each incoming message, depending on whether the view was at the
   * bottom. It is read by the height listener and by the trimming rule.
   */
  private var autoScrollDisabled = false
  private val chatMessages: VBox = new VBox() {
    styleClass.addAll("chat", "padding-1em")
    alignment = Pos.Center
    vgrow = Priority.Always
  }

  private val scrollContainer: ScrollPane = new ScrollPane() {
    fitToWidth = true
    fitToHeight = true
    vgrow = Priority.Always
    vbarPolicy = ScrollPane.ScrollBarPolicy.Always
    hbarPolicy = ScrollPane.ScrollBarPolicy.Never
    content = chatMessages
  }

  private val notificationPanel: ChatNotificationPanel = new ChatNotificationPanel()

  private val chatInput: TextField = new TextField() {
    hgrow = Priority.Always
    promptText = "Enter a message"
    onKeyPressed = (event: KeyEvent) => {
      val sent: Boolean = event.code match {
        case scalafx.scene.input.KeyCode.Enter => sendMsg(this.text.value)
        case _ => false
      }
      if (sent) {
        this.text = ""
      }
    }
  }

  private val emotesBtn: Button = new ClickableButton("", () => displayEmoteSelector()) {
    graphic = FAGlyphIcon(FontAwesome.Glyph.SMILE_ALT.getChar, 14)
    prefHeight <== chatInput.height
    prefWidth <== chatInput.height
  }

  private val chatInputContainer: HBox = new HBox() {
    styleClass.add("padding-1em-no-top")
    spacing = 5
    children = List(chatInput, emotesBtn)
  }

  // Whenever the message column changes height, the view jumps back to the bottom, unless the last
  // message arrived while the user was scrolled up.
  chatMessages.height.onChange {
    if (!autoScrollDisabled)
      scrollDown()
  }

  // Drop the oldest messages past the limit, keeping more while the user has scrolled up
  chatMessages.children.onChange {
    // With auto-scroll on and 160 messages, overflow is 10 and the first 10 are removed, leaving
    // 150. While scrolled up, nothing is removed until there are more than 500; at 501 the
    // overflow of 351 is removed, which also cuts back to 150. The removal itself fires this
    // listener again, which then finds no overflow.
    val overflow: Int = chatMessages.children.length - MAX_MSG
    if (overflow > 0 && (!autoScrollDisabled || chatMessages.children.length > MAX_SCROLL_MSG)) {
      chatMessages.children.removeRange(0, overflow)
    }
  }

  // Neither client is closed because both were just built. addListeners therefore receives read
  // and write both true.
  connect(false, false)

  // Keep this order: displayEmoteSelector inserts the selector at index 1, between the messages
  // and the notification panel.
  this.children = List(
    scrollContainer,
    notificationPanel,
    chatInputContainer
  )

  /**
   * 0 is the top and 1 the bottom of the ScrollPane's default vvalue range.
   */
  def scrollUp(): Unit = scrollContainer.vvalue = 0

  def scrollDown(): Unit = scrollContainer.vvalue = 1

  /**
   * Lazy, so it is first built when the selector is opened. The onComplete registered then runs
   * straight away if the fetch has already finished. Each emote set becomes its own FlowPane. Only
   * codes made entirely of word characters are kept (":)" is dropped), and a set left with no
   * emotes adds no pane.
   */
  private lazy val twitchEmotesList: VBox = new VBox() {
    styleClass.add("padding-1em")
    spacing = 20
    twitchEmotesFuture.onComplete {
      case scala.util.Success(e) => e.emoticon_sets.foreach(set => {
        // onComplete runs on an executor thread, so the nodes are built and attached on the JavaFX
        // thread.
        Platform.runLater {
          val flowPane = new FlowPane() {
            columnHalignment = HPos.Center
            hgap = 5
            vgap = 5
          }
          set._2.foreach(e => {
            if (e.code.matches("\\w+"))
              flowPane.children.add(new EmoteImg(e.url, e.code, () => appendToInput(e.code)))
          })
          if (flowPane.children.length != 0) {
            this.children.add(flowPane)
          }
        }
      })
      case scala.util.Failure(_) => Platform.runLater {
        this.children.add(new Label("Failed to retrieve Twitch emote list"))
      }
    }
  }

  /**
   * The channel and global panes are added before either fetch finishes, so channel emotes always
   * appear above global ones, whichever future completes first. A failure puts a label only into
   * its own pane.
   */
  private lazy val ffzEmotesList: VBox = new VBox() {
    styleClass.add("padding-1em")
    spacing = 20
    val ffzChannelList: FlowPane = new FlowPane() {
      columnHalignment = HPos.Center
      hgap = 5
      vgap = 5
    }
    val ffzGlobalList: FlowPane = new FlowPane() {
      columnHalignment = HPos.Center
      hgap = 5
      vgap = 5
    }
    this.children.addAll(ffzChannelList, ffzGlobalList)

    ffzEmotesFuture.onComplete {
      case scala.util.Success(emotes) => Platform.runLater {
        emotes.foreach(e => ffzChannelList.children
          .add(new EmoteImg(e._2.url("1"), e._2.name, () => appendToInput(e._2.name))))
      }
      case scala.util.Failure(_) => Platform.runLater {
        ffzChannelList.children.add(new Label("Failed to retrieve emote list for this channel"))
      }
    }
    ffzEmotesGlobalFuture.onComplete {
      case scala.util.Success(emotes) => Platform.runLater {
        emotes.foreach(e => ffzGlobalList.children
          .add(new EmoteImg(e._2.url("1"), e._2.name, () => appendToInput(e._2.name))))
      }
      case scala.util.Failure(_) => Platform.runLater {
        ffzGlobalList.children.add(new Label("Failed to retrieve global list for this channel"))
      }
    }
  }

  /**
   * Same layout as the FFZ list, with images requested with forceGif = true. Clicking an emote
   * inserts its code, not its name.
   */
  private lazy val bttvEmotesList: VBox = new VBox() {
    styleClass.add("padding-1em")
    spacing = 20
    val bttvChannelList: FlowPane = new FlowPane() {
      columnHalignment = HPos.Center
      hgap = 5
      vgap = 5
    }
    val bttvGlobalList: FlowPane = new FlowPane() {
      columnHalignment = HPos.Center
      hgap = 5
      vgap = 5
    }
    this.children.addAll(bttvChannelList, bttvGlobalList)
    bttvEmotesFuture.onComplete {
      case scala.util.Success(emotes) => Platform.runLater {
        emotes.foreach(e => bttvChannelList.children
          .add(new EmoteImg(e._2.url(forceGif = true), e._2.code, () => appendToInput(e._2.code))))
      }
      case scala.util.Failure(_) => Platform.runLater {
        bttvChannelList.children.add(new Label("Failed to retrieve emote list for this channel"))
      }
    }
    bttvEmotesGlobalFuture.onComplete {
      case scala.util.Success(emotes) => Platform.runLater {
        emotes.foreach(e => bttvGlobalList.children
          .add(new EmoteImg(e._2.url(forceGif = true), e._2.code, () => appendToInput(e._2.code))))
      }
      case scala.util.Failure(_) => Platform.runLater {
        bttvGlobalList.children.add(new Label("Failed to retrieve global emote list"))
      }
    }
  }

  /**
   * Each tab's list sits in its own scroll pane, with a vertical bar only. The content is still
   * built lazily, the first time the tab pane is created.
   */
  private lazy val twitchEmotesScroll: ScrollPane = new ScrollPane() {
    styleClass.add("grey-scrollbar")
    fitToWidth = true
    fitToHeight = true
    vbarPolicy = ScrollPane.ScrollBarPolicy.Always
    hbarPolicy = ScrollPane.ScrollBarPolicy.Never
    content = twitchEmotesList
  }

  private lazy val ffzEmotesScroll: ScrollPane = new ScrollPane() {
    styleClass.add("grey-scrollbar")
    fitToWidth = true
    fitToHeight = true
    vbarPolicy = ScrollPane.ScrollBarPolicy.Always
    hbarPolicy = ScrollPane.ScrollBarPolicy.Never
    content = ffzEmotesList
  }

  private lazy val bttvEmotesScroll: ScrollPane = new ScrollPane() {
    styleClass.add("grey-scrollbar")
    fitToWidth = true
    fitToHeight = true
    vbarPolicy = ScrollPane.ScrollBarPolicy.Always
    hbarPolicy = ScrollPane.ScrollBarPolicy.Never
    content = bttvEmotesList
  }

  private lazy val emotesSelectorTwitchTab: Tab = new Tab() {
    text = "Twitch"
    closable = false
    content = twitchEmotesScroll
  }

  private lazy val emotesSelectorFfzTab: Tab = new Tab() {
    text = "FFZ"
    closable = false
    content = ffzEmotesScroll
  }

  private lazy val emotesSelectorBttVTab: Tab = new Tab() {
    text = "BTTV"
    closable = false
    content = bttvEmotesScroll
  }

  /**
   * The height is bound to five times the input field's height, so the selector grows and shrinks
   * with it.
   */
  private lazy val emotesSelectorTabPane = new TabPane() {
    styleClass.add("padding-1em")
    minHeight <== chatInput.height * 5
    prefHeight <== minHeight
    tabs.addAll(emotesSelectorTwitchTab, emotesSelectorFfzTab, emotesSelectorBttVTab)
  }

  /**
   * Toggles the selector. children holds raw JavaFX nodes, so the check and the removal use the
   * delegate. The first call forces every lazy emote list to build, which subscribes to the emote
   * futures.
   */
  def displayEmoteSelector(): Unit = {
    if (children.contains(emotesSelectorTabPane.delegate)) {
      children.remove(emotesSelectorTabPane.delegate)
    } else {
      children.add(1, emotesSelectorTabPane)
    }
  }

  /**
   * Inserts a stripped emote code followed by a space, adding a space before it when needed. "hi"
   * becomes "hi Kappa ", while "" and "hi " become "Kappa " and "hi Kappa ". The caret then moves
   * to the end so typing can continue.
   */
  def appendToInput(text: String): Unit = {
    val chatText = chatInput.text.value
    if (!chatText.endsWith(" ") && !chatText.isEmpty) {
      chatInput.text = chatText + s" ${text.strip} "
    } else {
      chatInput.text = chatText + s"${text.strip} "
    }
    chatInput.requestFocus()
    chatInput.positionCaret(chatInput.text.value.length)
  }

  /**
   * Returns false without sending when the write client is not connected or the message is blank.
   * The input field is cleared only on true, so a failed send keeps the user's text. The message
   * is sent unstripped.
   */
  def sendMsg(msg: String): Boolean = {
    if (ircChatWrite.isConnected && msg.strip() != "") {
      ircChatWrite.channelMessage(msg)
      true
    } else false
  }

  /**
   * Runs on the read client's thread. It records whether the view was exactly at the bottom before
   * this message was added, which turns auto-scroll on or off. The emote and badge maps are taken
   * as they are at this moment. Cheers are keyed by their message text.
   */
  private def handleMessage(sender: TwitchUser, message: TwitchMessage): Unit = {
    if (scrollContainer.vvalue.value != 1) {
      autoScrollDisabled = true
    } else {
      autoScrollDisabled = false
    }
    val chatMessage: ChatMessage = new ChatMessage(
      sender,
      message.getContent,
      message.getEmotes.asScala.toList,
      message.getCheers.asScala.map(c => c.getMessage -> c).toMap,
      ffzEmotes,
      ffzGlobalEmotes,
      bttvEmotes,
      bttvGlobalEmotes,
      chatBadges,
      generalBadges
    )
    Platform.runLater {
      chatMessages.children.add(chatMessage)
    }
  }

  /**
   * The *_ON events do nothing here because handleRoomState shows those modes; only the *_OFF
   * events hide them. For other events, the raw notice ID is checked: follower-mode notices are
   * ignored, a ban shows the banned indicator, and anything else is shown as text.
   */
  private def handleNotification(notice: Notice): Unit = {
    notice.getEvent match {
      case NOTICE_EVENT.SLOW_ON =>
      case NOTICE_EVENT.SLOW_OFF => Platform.runLater {
        notificationPanel.hideSlowMode()
      }
      case NOTICE_EVENT.SUBSCRIBER_MODE_ON =>
      case NOTICE_EVENT.SUBSCRIBER_MODE_OFF => Platform.runLater {
        notificationPanel.hideSubMode()
      }
      case NOTICE_EVENT.R9K_ON =>
      case NOTICE_EVENT.R9K_OFF => Platform.runLater {
        notificationPanel.hideR9K()
      }
      case NOTICE_EVENT.EMOTE_ONLY_ON =>
      case NOTICE_EVENT.EMOTE_ONLY_OFF => Platform.runLater {
        notificationPanel.hideEmotesOnly()
      }
      case _ => {
        notice.getRawNoticeID match {
          case "followers_on_zero" =>
          case "followers_on" =>
          case "msg_banned" => Platform.runLater {
            notificationPanel.displayBanned()
          }
          case "followers_off" =>
          case _ => Platform.runLater {
            notificationPanel.displayOtherNotification(notice.getMessage)
          }
        }
      }
    }
  }

  /**
   * Shows the system message as a grey line with an info icon. If the user added their own
   * non-blank text, it is rendered under that line as a grey ChatMessage with emotes but no
   * cheers. The whole block is added as a single entry, so it counts as one message for trimming.
   */
  private def handleNotice(user: TwitchUser, notice: com.gikk.twirk.types.usernotice.Usernotice): Unit = {
    val sysMsg: String = notice.getSystemMessage
    val msg: String = notice.getMessage
    val msgLabel: Label = new Label(sysMsg) {
      styleClass.add("grey")
      hgrow = Priority.Always
      wrapText = true
      minHeight = Region.USE_PREF_SIZE
      graphicTextGap = 10
      graphic = FAGlyphIcon(FontAwesome.Glyph.INFO_CIRCLE.getChar, 16)
    }
    val msgContainer: VBox = new VBox() {
      styleClass.add("padding-0.5em-no-side")
      children = msgLabel
      hgrow = Priority.Always
      spacing = 5
    }
    if (!msg.isBlank) {
      val chatMessage: ChatMessage = new ChatMessage(
        user,
        msg,
        notice.getEmotes.asScala.toList,
        Map[String, Cheer](),
        ffzEmotes,
        ffzGlobalEmotes,
        bttvEmotes,
        bttvGlobalEmotes,
        chatBadges,
        generalBadges
      )
      chatMessage.styleClass.addAll("grey", "padding-0.5em")
      msgContainer.children.add(chatMessage)
    }
    Platform.runLater {
      chatMessages.children.add(msgContainer)
    }
  }

  /**
   * Each mode is shown when on and hidden when 0 (follower mode: -1, as Twitch sends it). Any other
   * value leaves that indicator unchanged. Slow mode is in seconds and follower mode in minutes,
   * e.g. 30 shows "Slow mode (30s)".
   */
  private def handleRoomState(state: ChatRoomState): Unit = {
    // The values are read on the IRC thread and captured by the runLater block below.
    val r9kMode: Int = state.get9kMode
    val subMode: Int = state.getSubMode
    val slowTimer: Int = state.getSlowModeTimer
    val emoteMode: Int = state.getEmoteMode
    val followerMode: Int = state.getFollowerMode
    Platform.runLater {
      if (r9kMode == 1) {
        notificationPanel.displayR9K()
      } else if (r9kMode == 0) {
        notificationPanel.hideR9K()
      }
      if (subMode == 1) {
        notificationPanel.displaySubMode()
      } else if (subMode == 0) {
        notificationPanel.hideSubMode()
      }
      if (slowTimer > 0) {
        notificationPanel.displaySlowMode("Slow mode (" + slowTimer + "s)")
      } else if (slowTimer == 0) {
        notificationPanel.hideSlowMode()
      }
      if (followerMode > 0) {
        notificationPanel.displayFollowerMode("Follower Only (" + followerMode + "min)")
      } else if (followerMode == -1) {
        notificationPanel.hideFollowerMode()
      }
      if (emoteMode == 1) {
        notificationPanel.displayEmotesOnly()
      } else if (emoteMode == 0) {
        notificationPanel.hideEmotesOnly()
      }

    }
  }

  /**
   * The read client forwards messages, user notices and room state; the write client forwards
   * notices. Each one's onReconnect rebuilds only that client, by calling connect with the other
   * one's close flag set to false.
   */
  private def addListeners(read: Boolean, write: Boolean): Unit = {
    if (read) ircChat.addIrcListener(new TwirkListener() {
      override def onPrivMsg(sender: TwitchUser, message: TwitchMessage): Unit = handleMessage(sender, message)

      override def onUsernotice(user: TwitchUser, usernotice: com.gikk.twirk.types.usernotice.Usernotice): Unit =
        handleNotice(user, usernotice)

      // This cast only holds because createIrcChat installs ChatRoomstateBuilder. The write client
      // uses the default builder and has no room-state listener.
      override def onRoomstate(roomstate: Roomstate): Unit = handleRoomState(roomstate.asInstanceOf[ChatRoomState])

      override def onReconnect(): Unit = connect(closeWrite = false)
    })

    if (write) ircChatWrite.addIrcListener(new TwirkListener() {
      override def onNotice(notice: Notice): Unit = handleNotification(notice)

      override def onReconnect(): Unit = connect(closeRead = false)
    })
  }

  /**
   * The read client parses room state into ChatRoomState objects; the write client is built with
   * defaults.
   */
  private def createIrcChat: Twirk =
    new TwirkBuilder(channel, nick, oauth)
      .setRoomstateBuilder(new ChatRoomstateBuilder())
      .build()

  private def createIrcChatWrite: Twirk =
    new TwirkBuilder(channel, nick, oauth)
      .build()

  /**
   * Synchronized on this widget, so overlapping reconnects from both clients run one after the
   * other. A spinner replaces the messages. The selected clients are closed and rebuilt, and any
   * client not yet connected is connected; connect() blocks, and any exception reaches connect's
   * Failure branch. Finally a "Connected !" label replaces the spinner.
   */
  private def makeConnection(closeRead: Boolean = true, closeWrite: Boolean = true): Unit = synchronized {
    Platform.runLater {
      chatMessages.children.clear()
      chatMessages.alignment = Pos.Center
      chatMessages.children = new ProgressIndicator()
    }
    if (closeWrite) {
      ircChatWrite.close()
      ircChatWrite = createIrcChatWrite
    }
    if (closeRead) {
      ircChat.close()
      ircChat = createIrcChat
    }
    if (!ircChatWrite.isConnected) {
      logger.info(s"Connecting to $channel (write only)")
      ircChatWrite.connect()
      logger.info(s"Connected to $channel (write only)")
    }
    if (!ircChat.isConnected) {
      logger.info(s"Connecting to $channel")
      ircChat.connect()
      logger.info(s"Connected to $channel")
    }
    Platform.runLater {
      val connectedLabel: Label = new Label("Connected !") {
        graphic = FAGlyphIcon(FontAwesome.Glyph.CHECK_CIRCLE_ALT.getChar, 16)
      }
      chatMessages.children.clear()
      chatMessages.alignment = Pos.TopLeft
      chatMessages.children.add(connectedLabel)
    }
    // Listeners are added after connecting, to the clients built for this connection: both at the
    // start (neither closed) and on a reload, only the rebuilt one on a reconnect.
    addListeners(read = closeRead || !closeWrite, write = closeWrite || !closeRead)
  }

  /**
   * makeConnection runs off the calling thread. The callback runs on an executor thread after both
   * success and failure. On failure, the message area is replaced by an error label that includes
   * the exception's message.
   */
  def connect(closeRead: Boolean = true, closeWrite: Boolean = true, callback: () => Unit = () => ()): Unit = {

    Future {
      makeConnection(closeRead, closeWrite)
    }.onComplete {
      case scala.util.Success(_) =>
        callback()
      case scala.util.Failure(e) =>
        callback()
        Platform.runLater {
          chatMessages.children.clear()
          chatMessages.children.add(new Label(s"Connection Failed, please try again\n(${e.getMessage})"))
        }
    }
  }

  /**
   * Clears the notification indicators, then closes and rebuilds both clients. The new
   * connection's room state then fills the indicators in again.
   */
  def reload(callback: () => Unit = () => ()): Unit = {
    notificationPanel.clear()
    connect(callback = callback)
  }

  /**
   * Removes every entry, including the "Connected !" label.
   */
  def clear(): Unit = chatMessages.children.clear()

  /**
   * Both disconnects run on a new thread, so shutdown returns without waiting for them.
   */
  def shutdown(): Unit = {
    new Thread() {
      override def run(): Unit = {
        ircChat.disconnect()
        ircChatWrite.disconnect()
      }
    }.start()
  }
}
