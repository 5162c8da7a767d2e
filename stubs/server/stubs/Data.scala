// Stands in for what Twitch, FFZ and BTTV keep on their side: the users, games, live streams,
// follows, emotes and badges of /standin.json, plus the tokens and the follows changed at run time.
package stubs

import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit

import play.api.libs.json.{JsArray, JsValue, Json}

import scala.collection.concurrent.TrieMap

object Data {
  case class User(id: String, login: String, name: String)
  case class Game(id: String, name: String)
  case class Live(id: String, userId: String, gameId: String, viewers: Int, startedAt: String, language: String, title: String)
  case class Follow(from: String, to: String, at: String)
  case class Token(userId: String, clientId: String, scopes: List[String], issued: Long)
  case class FfzEmote(id: Int, name: String, width: Int, height: Int)
  case class BttvEmote(id: String, code: String, imageType: String)

  private val json: JsValue = Json.parse(getClass.getResourceAsStream("/standin.json"))
  private val now: Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)

  private def rows(name: String): List[JsArray] = (json \ name).as[List[JsArray]]

  val signedIn: String = (json \ "signed_in").as[String]
  val users: List[User] = rows("users").map(r => User(r(0).as[String], r(1).as[String], r(2).as[String]))
  val games: List[Game] = rows("games").map(r => Game(r(0).as[String], r(1).as[String]))
  // Live streams, most watched first; "minutes live" becomes a start time before this run.
  val streams: List[Live] = rows("streams").map { r =>
    val started = now.minusSeconds(r(4).as[Int] * 60L).toString
    Live(r(0).as[String], r(1).as[String], r(2).as[String], r(3).as[Int], started, r(5).as[String], r(6).as[String])
  }.sortBy(-_.viewers)
  // Top games: by the viewers of their live streams, then the games nobody streams.
  val topGames: List[Game] = games.sortBy(g => -streams.filter(_.gameId == g.id).map(_.viewers).sum)

  val emoteSets: List[(String, List[(String, Int)])] =
    (json \ "emotes").as[Map[String, List[(String, Int)]]].toList.sortBy(_._1)
  val emoteIds: Map[String, Int] = emoteSets.flatMap(_._2).toMap

  val globalBadges: Map[String, Map[String, String]] = (json \ "badges" \ "global").as[Map[String, Map[String, String]]]
  val channelBadges: Map[String, Map[String, Map[String, String]]] =
    (json \ "badges" \ "channels").as[Map[String, Map[String, Map[String, String]]]]

  val ffzGlobal: List[String] = (json \ "ffz" \ "global").as[List[String]]
  val ffzRooms: Map[String, String] = (json \ "ffz" \ "rooms").as[Map[String, String]]
  val ffzSets: Map[String, List[FfzEmote]] = (json \ "ffz" \ "sets").as[Map[String, List[JsArray]]].map {
    case (set, es) => set -> es.map(r => FfzEmote(r(0).as[Int], r(1).as[String], r(2).as[Int], r(3).as[Int]))
  }

  private def bttv(rows: List[JsArray]) = rows.map(r => BttvEmote(r(0).as[String], r(1).as[String], r(2).as[String]))
  val bttvGlobal: List[BttvEmote] = bttv((json \ "bttv" \ "global").as[List[JsArray]])
  val bttvChannels: Map[String, List[BttvEmote]] = (json \ "bttv" \ "channels").as[Map[String, List[JsArray]]].map {
    case (login, es) => login -> bttv(es)
  }

  def user(id: String): Option[User] = users.find(_.id == id)
  def userByLogin(login: String): Option[User] = users.find(_.login == login)
  def liveStream(userId: String): Option[Live] = streams.find(_.userId == userId)

  // Follows, newest first, changed in memory only.
  private var follows: List[Follow] = (json \ "follows").as[Map[String, List[(String, String)]]].toList.flatMap {
    case (from, tos) => tos.map { case (to, at) => Follow(from, to, at) }
  }.sortBy(_.at).reverse

  def allFollows: List[Follow] = synchronized(follows)

  def follow(from: String, to: String): Follow = synchronized {
    follows.find(f => f.from == from && f.to == to).getOrElse {
      val f = Follow(from, to, Instant.now().truncatedTo(ChronoUnit.SECONDS).toString)
      follows = f :: follows
      f
    }
  }

  def unfollow(from: String, to: String): Unit = synchronized {
    follows = follows.filterNot(f => f.from == from && f.to == to)
  }

  // Tokens issued by the sign-in stand-in; a revoked token is removed.
  val tokens: TrieMap[String, Token] = TrieMap()
  private val random = new SecureRandom()

  /**
   * Each token is issued to the signed_in user of standin.json with no sign-in step, whereas
   * Twitch gives a token for whoever signs in.
   */
  def issue(clientId: String, scopes: List[String]): String = {
    val token = List.fill(30)("abcdefghijklmnopqrstuvwxyz0123456789"(random.nextInt(36))).mkString
    tokens(token) = Token(signedIn, clientId, scopes, System.currentTimeMillis())
    token
  }
}
