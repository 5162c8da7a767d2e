// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk

import com.gikk.twirk.events.TwirkListener
import com.gikk.twirk.types.notice.Notice
import com.gikk.twirk.types.roomstate.RoomstateBuilder
import com.gikk.twirk.types.twitchMessage.TwitchMessage
import com.gikk.twirk.types.usernotice.Usernotice
import com.gikk.twirk.types.users.TwitchUser
import com.typesafe.config.ConfigFactory

import java.io.{BufferedReader, BufferedWriter, IOException, InputStreamReader, OutputStreamWriter}
import java.net.{InetSocketAddress, Socket}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.CopyOnWriteArrayList
import scala.annotation.tailrec
import scala.jdk.CollectionConverters._
import scala.util.control.NonFatal

/**
 * Builds a Twirk for one channel ("#name"). Without setRoomstateBuilder, ROOMSTATE lines go
 * through a plain RoomstateBuilder.
 */
class TwirkBuilder(channel: String, nick: String, oauth: String) {
  private var roomstateBuilder: RoomstateBuilder = new RoomstateBuilder()

  def setRoomstateBuilder(builder: RoomstateBuilder): TwirkBuilder = {
    roomstateBuilder = builder
    this
  }

  def build(): Twirk = new Twirk(channel, nick, oauth, roomstateBuilder)
}

/**
 * A chat connection over plain TCP to the server of the chat.server setting ("host:port").
 */
class Twirk private[twirk] (channel: String, nick: String, oauth: String, roomstateBuilder: RoomstateBuilder) {
  private val LoginTimeoutMillis = 30000

  private val listeners = new CopyOnWriteArrayList[TwirkListener]()
  private val writeLock = new Object
  @volatile private var socket: Option[Socket] = None
  @volatile private var writer: BufferedWriter = _
  @volatile private var connected = false

  def isConnected: Boolean = connected

  def addIrcListener(listener: TwirkListener): Unit = listeners.add(listener)

  /**
   * Logs in and joins the channel, returning once the server has accepted the login (numeric
   * 001). Throws when the server cannot be reached, refuses the login (its NOTICE text is the
   * message), closes the connection or does not answer within 30 seconds. The lines that follow are
   * then read on a daemon thread and passed to the listeners.
   */
  def connect(): Unit = {
    val server = ConfigFactory.load().getString("chat.server")
    val colon = server.lastIndexOf(':')
    val s = new Socket()
    socket = Some(s)
    try {
      s.connect(new InetSocketAddress(server.substring(0, colon), server.substring(colon + 1).toInt))
      s.setSoTimeout(LoginTimeoutMillis)
      val reader = new BufferedReader(new InputStreamReader(s.getInputStream, UTF_8))
      writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream, UTF_8))
      send(s"PASS $oauth")
      send(s"NICK ${nick.toLowerCase}")
      send("CAP REQ :twitch.tv/tags twitch.tv/commands twitch.tv/membership")
      send(s"JOIN $channel")
      awaitLogin(reader)
      s.setSoTimeout(0)
      connected = true
      val thread = new Thread(() => read(s, reader), s"twirk-reader-$channel")
      thread.setDaemon(true)
      thread.start()
    } catch {
      case e: Throwable =>
        s.close()
        throw e
    }
  }

  def channelMessage(text: String): Unit = send(s"PRIVMSG $channel :$text")

  /**
   * Closes the connection; the reader thread then ends.
   */
  def disconnect(): Unit = {
    connected = false
    socket.foreach(_.close())
  }

  def close(): Unit = disconnect()

  private def send(line: String): Unit = writeLock.synchronized {
    writer.write(line + "\r\n")
    writer.flush()
  }

  @tailrec
  private def awaitLogin(reader: BufferedReader): Unit = {
    val line = reader.readLine()
    if (line == null) throw new IOException("The chat server closed the connection before login")
    val message = TwitchMessage.parse(line)
    message.command match {
      case "001" =>
      case "NOTICE" => throw new IOException(message.getContent)
      case command =>
        if (command == "PING") pong(message)
        awaitLogin(reader)
    }
  }

  private def pong(ping: TwitchMessage): Unit = send("PONG :" + ping.params.lastOption.getOrElse(""))

  private def read(s: Socket, reader: BufferedReader): Unit = {
    try {
      Iterator.continually(reader.readLine()).takeWhile(_ != null).foreach { line =>
        // A line that cannot be handled, or a listener that throws, does not stop the reading.
        try dispatch(TwitchMessage.parse(line)) catch {
          case NonFatal(e) => e.printStackTrace()
        }
      }
    } catch {
      case _: IOException => // closed by disconnect, or the connection was lost
    } finally {
      connected = false
      s.close()
    }
  }

  private def dispatch(message: TwitchMessage): Unit = {
    def each(call: TwirkListener => Unit): Unit = listeners.asScala.foreach(call)

    message.command match {
      case "PING" => pong(message)
      case "PRIVMSG" =>
        val sender = TwitchUser(message)
        each(_.onPrivMsg(sender, message))
      case "USERNOTICE" =>
        val user = TwitchUser(message)
        val usernotice = Usernotice(message)
        each(_.onUsernotice(user, usernotice))
      case "ROOMSTATE" =>
        val roomstate = roomstateBuilder.build(message)
        each(_.onRoomstate(roomstate))
      case "NOTICE" =>
        val notice = Notice(message)
        each(_.onNotice(notice))
      case "RECONNECT" => each(_.onReconnect())
      case _ =>
    }
  }
}
