// Stands in for Twitch's chat server (IRC with Twitch's tags): sign-in with a token, JOIN, room
// modes, messages relayed between the connections of a channel, and the chat commands.
package stubs

import java.io.{BufferedReader, InputStreamReader, OutputStreamWriter}
import java.net.{InetAddress, ServerSocket, Socket}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.UUID

import stubs.Data._

import scala.collection.mutable
import scala.util.Try

object IrcStandIn {
  private class Conn(socket: Socket) {
    private val out = new OutputStreamWriter(socket.getOutputStream, UTF_8)
    var user: Option[User] = None
    def send(line: String): Unit = synchronized(Try { out.write(line + "\r\n"); out.flush() })
    def close(): Unit = socket.close()
  }

  // All chat state, guarded by this object's lock
  private val members = mutable.Map[String, Set[Conn]]().withDefaultValue(Set())
  private val rooms = mutable.Map[String, mutable.Map[String, String]]()
  private val bans = mutable.Set[(String, String)]()
  // The connection that last sent a message to each channel, which reconnect asks to reconnect
  private val lastSenders = mutable.Map[String, Conn]()

  // Twitch's colours for users who never chose one
  private val colors = List("#FF0000", "#0000FF", "#008000", "#B22222", "#FF7F50", "#9ACD32", "#FF4500",
    "#2E8B57", "#DAA520", "#D2691E", "#5F9EA0", "#1E90FF", "#FF69B4", "#8A2BE2", "#00FF7F")

  def start(host: String, port: Int): Unit = {
    val server = new ServerSocket(port, 50, InetAddress.getByName(host))
    daemon {
      while (true) {
        val socket = server.accept()
        daemon(serve(new Conn(socket), new BufferedReader(new InputStreamReader(socket.getInputStream, UTF_8))))
      }
    }
  }

  /** Asks the connection that last sent a message to the channel to reconnect, as Twitch does before it restarts its server */
  def reconnect(ch: String): Unit = synchronized(lastSenders.get(ch).foreach(_.send(":tmi.twitch.tv RECONNECT")))

  private def daemon(body: => Unit): Unit = {
    val t = new Thread(() => body)
    t.setDaemon(true)
    t.start()
  }

  private def serve(c: Conn, in: BufferedReader): Unit = {
    var token: Option[String] = None
    try {
      Iterator.continually(in.readLine()).takeWhile(_ != null).filter(_.nonEmpty).foreach { line =>
        // Drops the client's own tags and prefix, then splits off the trailing parameter
        val plain = line.split(" ").dropWhile(w => w.startsWith("@") || w.startsWith(":")).mkString(" ")
        val (head, trailing) = plain.indexOf(" :") match {
          case -1 => (plain, Nil)
          case i => (plain.take(i), List(plain.drop(i + 2)))
        }
        val words = head.split(" ").toList
        (words.head.toUpperCase, words.tail ++ trailing, c.user) match {
          case ("PASS", pass :: _, _) => token = Some(pass.stripPrefix("oauth:"))
          case ("NICK", _, None) => token.flatMap(tokens.get).flatMap(t => Data.user(t.userId)) match {
            case Some(u) =>
              c.user = Some(u)
              List("001" -> "Welcome, GLHF!", "002" -> "Your host is tmi.twitch.tv", "003" -> "This server is rather new",
                "004" -> "-", "375" -> "-", "372" -> "You are in a maze of twisty passages, all alike.", "376" -> ">")
                .foreach { case (code, text) => c.send(s":tmi.twitch.tv $code ${u.login} :$text") }
            case None =>
              c.send(":tmi.twitch.tv NOTICE * :Login authentication failed")
              c.close()
          }
          case ("CAP", "REQ" :: caps, _) => c.send(s":tmi.twitch.tv CAP * ACK :${caps.mkString(" ")}")
          case ("PING", args, _) => c.send(s":tmi.twitch.tv PONG ${args.lastOption.fold("")(":" + _)}")
          case ("JOIN", channels :: _, Some(u)) => channels.toLowerCase.split(",").foreach(ch => join(c, u, ch))
          case ("PART", channels :: _, Some(u)) => channels.toLowerCase.split(",").foreach { ch =>
            IrcStandIn.synchronized(members(ch) -= c)
            c.send(s"${prefix(u)} PART $ch")
          }
          case ("PRIVMSG", ch :: text :: _, Some(u)) => IrcStandIn.synchronized(privmsg(c, u, ch.toLowerCase, text))
          case ("QUIT", _, _) => c.close()
          case _ =>
        }
      }
    } catch {
      case _: java.io.IOException =>
    } finally {
      IrcStandIn.synchronized(members.mapValuesInPlace((_, cs) => cs - c))
      c.close()
    }
  }

  private def prefix(u: User): String = s":${u.login}!${u.login}@${u.login}.tmi.twitch.tv"

  private def roomId(ch: String): String = userByLogin(ch.drop(1)).fold("")(_.id)

  private def tags(pairs: (String, Any)*): String = pairs.sortBy(_._1).map { case (k, v) =>
    k + "=" + v.toString.flatMap {
      case '\\' => "\\\\"
      case ';' => "\\:"
      case ' ' => "\\s"
      case '\r' => "\\r"
      case '\n' => "\\n"
      case ch => ch.toString
    }
  }.mkString("@", ";", "")

  private def join(c: Conn, u: User, ch: String): Unit = IrcStandIn.synchronized {
    members(ch) += c
    val room = rooms.getOrElseUpdate(ch, mutable.Map(
      "broadcaster-lang" -> userByLogin(ch.drop(1)).flatMap(o => liveStream(o.id)).fold("")(_.language),
      "emote-only" -> "0", "followers-only" -> "-1", "r9k" -> "0", "slow" -> "0", "subs-only" -> "0"))
    c.send(s"${prefix(u)} JOIN $ch")
    c.send(s"${tags((room.toList :+ ("room-id" -> roomId(ch))): _*)} :tmi.twitch.tv ROOMSTATE $ch")
  }

  private def notice(c: Conn, ch: String, msgId: String, text: String): Unit =
    c.send(s"${tags("msg-id" -> msgId)} :tmi.twitch.tv NOTICE $ch :$text")

  // The tags Twitch puts on what a user says: who, how it looks, and where the emotes are
  private def userTags(u: User, ch: String, text: String): List[(String, Any)] = {
    val words = mutable.ListBuffer[(String, Int, Int)]()
    val points = text.codePoints().toArray
    var start = 0
    for (i <- 0 to points.length) if (i == points.length || points(i) == ' ') {
      if (i > start) words += ((new String(points, start, i - start), start, i - 1))
      start = i + 1
    }
    val emotes = words.filter(w => emoteIds.contains(w._1)).groupBy(w => emoteIds(w._1)).toList.sortBy(_._1)
      .map { case (id, ws) => id.toString + ":" + ws.map(w => s"${w._2}-${w._3}").mkString(",") }.mkString("/")
    val bits = words.flatMap(w => """(?i)cheer(\d+)""".r.unapplySeq(w._1)).map(_.head.toInt).sum
    val badge = if (roomId(ch) == u.id) "broadcaster/1" else "subscriber/0"
    List("badges" -> badge, "color" -> colors(Math.floorMod(u.login.hashCode, colors.size)), "display-name" -> u.name,
      "emotes" -> emotes, "id" -> UUID.randomUUID(), "room-id" -> roomId(ch), "tmi-sent-ts" -> System.currentTimeMillis(),
      "user-id" -> u.id) ++ (if (bits > 0) List("bits" -> bits) else Nil)
  }

  private def privmsg(c: Conn, u: User, ch: String, text: String): Unit = {
    def change(key: String, value: String, msgId: String, message: String): Unit = {
      rooms.get(ch).foreach(_(key) = value)
      notice(c, ch, msgId, message)
      members(ch).foreach(_.send(s"${tags("room-id" -> roomId(ch), key -> value)} :tmi.twitch.tv ROOMSTATE $ch"))
    }
    // Relays what the user says to the channel's other connections; the emote tags count in words
    def say(words: String, content: String): Unit = {
      val line = s"${tags(userTags(u, ch, words): _*)} ${prefix(u)} PRIVMSG $ch :$content"
      members(ch).filter(_ != c).foreach(_.send(line))
    }
    lastSenders(ch) = c
    val command = text.takeWhile(_ != ' ').toLowerCase
    val arg = text.dropWhile(_ != ' ').trim
    if (bans((ch, u.login))) notice(c, ch, "msg_banned", s"You are permanently banned from talking in ${ch.drop(1)}.")
    else command match {
      case "/slow" =>
        val seconds = arg.toIntOption.getOrElse(30)
        change("slow", seconds.toString, "slow_on", s"This room is now in slow mode. You may send messages every $seconds seconds.")
      case "/slowoff" => change("slow", "0", "slow_off", "This room is no longer in slow mode.")
      case "/followers" =>
        val minutes = arg.toIntOption.getOrElse(0)
        if (minutes == 0) change("followers-only", "0", "followers_on_zero", "This room is now in followers-only mode.")
        else change("followers-only", minutes.toString, "followers_on", s"This room is now in $minutes minutes followers-only mode.")
      case "/followersoff" => change("followers-only", "-1", "followers_off", "This room is no longer in followers-only mode.")
      case "/subscribers" => change("subs-only", "1", "subs_on", "This room is now in subscribers-only mode.")
      case "/subscribersoff" => change("subs-only", "0", "subs_off", "This room is no longer in subscribers-only mode.")
      case "/r9kbeta" => change("r9k", "1", "r9k_on", "This room is now in unique-chat mode.")
      case "/r9kbetaoff" => change("r9k", "0", "r9k_off", "This room is no longer in unique-chat mode.")
      case "/emoteonly" => change("emote-only", "1", "emote_only_on", "This room is now in emote-only mode.")
      case "/emoteonlyoff" => change("emote-only", "0", "emote_only_off", "This room is no longer in emote-only mode.")
      case "/ban" if arg.nonEmpty =>
        val login = arg.split(" ")(0).toLowerCase
        bans += ((ch, login))
        notice(c, ch, "ban_success", s"$login is now banned from this channel.")
      case "/ban" => notice(c, ch, "usage_ban", "Usage: \"/ban <username> [reason]\"")
      case "/announce" =>
        val all = userTags(u, ch, arg) ++ List("login" -> u.login, "msg-id" -> "announcement",
          "system-msg" -> s"${u.name} made an announcement")
        members(ch).foreach(_.send(s"${tags(all: _*)} :tmi.twitch.tv USERNOTICE $ch :$arg"))
      // An action, as Twitch relays it
      case "/me" => say(arg, s"\u0001ACTION $arg\u0001")
      case cmd if cmd.startsWith("/") => notice(c, ch, "unrecognized_cmd", s"Unrecognized command: $cmd")
      case _ => say(text, text)
    }
  }
}
