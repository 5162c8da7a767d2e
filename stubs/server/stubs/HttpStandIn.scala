// Stands in for Twitch's web servers (Helix, v5 "kraken", the id.twitch.tv sign-in, the chat badges),
// for the FrankerFaceZ and BetterTTV emote APIs and for the picture servers, all on one local port,
// and over HTTPS on a second one, for the FFZ pictures that the program asks for with https:.
package stubs

import java.io.ByteArrayOutputStream
import java.net.{InetSocketAddress, URLDecoder, URLEncoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64
import java.util.concurrent.Executors
import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

import java.security.KeyStore
import javax.net.ssl.{KeyManagerFactory, SSLContext}

import com.sun.net.httpserver.{HttpExchange, HttpServer, HttpsConfigurator, HttpsServer}
import play.api.libs.json._
import stubs.Data._

object HttpStandIn {
  private case class Answer(status: Int, body: Array[Byte] = Array(), kind: String = "application/json")

  private var base: String = ""
  private var ffzBase: String = ""

  /** The key and certificate (for 127.0.0.1) of the HTTPS port, which StandIns has the program trust */
  val keyStore: java.net.URL = getClass.getResource("/standin.p12")
  val keyStorePassword = "stand-in"

  def start(host: String, port: Int, httpsPort: Int): Unit = {
    base = s"http://$host:$port"
    ffzBase = s"//$host:$httpsPort"
    val keys = KeyStore.getInstance("PKCS12")
    keys.load(keyStore.openStream(), keyStorePassword.toCharArray)
    val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm)
    keyManagers.init(keys, keyStorePassword.toCharArray)
    val tls = SSLContext.getInstance("TLS")
    tls.init(keyManagers.getKeyManagers, null, null)
    val secure = HttpsServer.create(new InetSocketAddress(host, httpsPort), 0)
    secure.setHttpsConfigurator(new HttpsConfigurator(tls))
    for (server <- List(HttpServer.create(new InetSocketAddress(host, port), 0), secure)) {
      server.setExecutor(Executors.newCachedThreadPool { r =>
        val t = new Thread(r)
        t.setDaemon(true)
        t
      })
      server.createContext("/", (ex: HttpExchange) => handle(ex))
      server.start()
    }
  }

  private def handle(ex: HttpExchange): Unit = {
    val answer = try route(ex) catch { case e: Exception => error(400, "Bad Request", e.toString) }
    ex.getResponseHeaders.set("Content-Type", answer.kind)
    if (answer.body.isEmpty) ex.sendResponseHeaders(answer.status, -1)
    else {
      ex.sendResponseHeaders(answer.status, answer.body.length)
      ex.getResponseBody.write(answer.body)
    }
    ex.close()
  }

  private def json(v: JsValue, status: Int = 200): Answer = Answer(status, Json.stringify(v).getBytes(UTF_8))

  private def error(status: Int, error: String, message: String): Answer =
    json(Json.obj("error" -> error, "status" -> status, "message" -> message), status)

  private val notFound = error(404, "Not Found", "Not Found")

  private def route(ex: HttpExchange): Answer = {
    val query = Option(ex.getRequestURI.getRawQuery).toList :+ new String(ex.getRequestBody.readAllBytes(), UTF_8)
    val params = query.flatMap(_.split("&")).filter(_.nonEmpty).map { p =>
      val (k, v) = p.span(_ != '=')
      URLDecoder.decode(k, UTF_8) -> URLDecoder.decode(v.drop(1), UTF_8)
    }
    def all(name: String): List[String] = params.collect { case (`name`, v) => v }
    def one(name: String): Option[String] = all(name).headOption
    // "Bearer <token>" or "OAuth <token>": the program sends either, as Twitch takes them
    def token: Option[Token] = Option(ex.getRequestHeaders.getFirst("Authorization"))
      .flatMap(h => tokens.get(h.split(" ").last))
    val unauthorized = error(401, "Unauthorized", "Invalid OAuth token")

    (ex.getRequestMethod, ex.getRequestURI.getPath.split("/").toList.filter(_.nonEmpty)) match {
      case ("GET", "img" :: _) => picture(ex.getRequestURI.getPath)

      // Redirects at once with a new token, with no login or consent page and no check of
      // client_id, redirect_uri or response_type, all of which Twitch's sign-in handles.
      case ("GET", List("oauth2", "authorize")) =>
        val scope = one("scope").getOrElse("")
        val issued = issue(one("client_id").getOrElse(""), scope.split("[ +]").filter(_.nonEmpty).toList)
        ex.getResponseHeaders.set("Location", one("redirect_uri").get + "#access_token=" + issued +
          "&scope=" + URLEncoder.encode(scope, UTF_8) + "&token_type=bearer")
        Answer(302)
      case ("GET", List("oauth2", "validate")) => token match {
        case Some(t) =>
          val expiresIn = 5184000 - (System.currentTimeMillis() - t.issued) / 1000
          json(Json.obj("client_id" -> t.clientId, "login" -> user(t.userId).get.login, "scopes" -> t.scopes,
            "user_id" -> t.userId, "expires_in" -> expiresIn))
        case None => json(Json.obj("status" -> 401, "message" -> "invalid access token"), 401)
      }
      case ("POST", List("oauth2", "revoke")) =>
        // Only the token is read; Twitch's revoke also requires the client_id.
        if (one("token").exists(tokens.remove(_).isDefined)) Answer(200)
        else json(Json.obj("status" -> 400, "message" -> "Invalid token"), 400)

      case ("GET", List("badges", "v1", "badges", "global", "display")) => json(badges(globalBadges))
      case ("GET", List("badges", "v1", "badges", "channels", id, "display")) =>
        json(badges(channelBadges.getOrElse(id, Map())))

      case ("GET", List("ffz", "v1", "set", "global")) =>
        json(Json.obj("default_sets" -> ffzGlobal.map(_.toInt), "sets" -> JsObject(ffzGlobal.map(ffzSet))))
      case ("GET", List("ffz", "v1", "room", "id", id)) => (ffzRooms.get(id), user(id)) match {
        case (Some(set), Some(u)) => json(Json.obj(
          "room" -> Json.obj("twitch_id" -> id.toLong, "id" -> u.login, "display_name" -> u.name, "set" -> set.toInt),
          "sets" -> JsObject(List(ffzSet(set)))))
        case _ => error(404, "Not Found", "No such room")
      }

      case ("GET", List("bttv", "2", "emotes")) => json(Json.obj("status" -> 200, "emotes" -> bttvGlobal.map(bttv(None))))
      case ("GET", List("bttv", "2", "channels", login)) => bttvChannels.get(login) match {
        case Some(es) => json(Json.obj("status" -> 200, "emotes" -> es.map(bttv(Some(login)))))
        case None => json(Json.obj("status" -> 404, "message" -> "channel not found"), 404)
      }

      // Any issued token passes, whatever its scopes, and no Client-Id header is required, which
      // Twitch's Helix demands with every request.
      case (method, "helix" :: path) => token.fold(unauthorized)(t => (method, path) match {
        case ("GET", List("streams")) =>
          val ids = all("user_id")
          page(streams.filter(s => one("game_id").forall(_ == s.gameId) && (ids.isEmpty || ids.contains(s.userId)))
            .map(stream), one("first"), one("after"))
        case ("GET", List("games", "top")) => page(topGames.map(game), one("first"), one("after"))
        case ("GET", List("games")) => json(Json.obj("data" -> games.filter(g => all("id").contains(g.id)).map(game)))
        case ("GET", List("users")) =>
          val ids = all("id")
          // Only id is read: a request by login gets back the token's own user, where Helix would
          // look up those logins.
          val found = if (ids.isEmpty) user(t.userId).toList else users.filter(u => ids.contains(u.id))
          json(Json.obj("data" -> found.map(u => Json.obj("id" -> u.id, "login" -> u.login, "display_name" -> u.name,
            "profile_image_url" -> s"$base/img/profile/${u.login}-300x300.png"))))
        case ("GET", List("users", "follows")) =>
          val found = allFollows.filter(f => one("from_id").forall(_ == f.from) && one("to_id").forall(_ == f.to))
          page(found.map(f => Json.obj("from_id" -> f.from, "from_name" -> user(f.from).fold("")(_.name),
            "to_id" -> f.to, "to_name" -> user(f.to).fold("")(_.name), "followed_at" -> f.at)),
            one("first"), one("after"), Json.obj("total" -> found.size))
        case _ => notFound
      })

      case (method, "kraken" :: path) => token.fold(unauthorized)(_ => (method, path) match {
        case ("GET", List("search", "games")) =>
          val q = one("query").getOrElse("").toLowerCase
          json(Json.obj("games" -> games.filter(_.name.toLowerCase.startsWith(q)).map(g =>
            Json.obj("_id" -> g.id.toInt, "name" -> g.name, "box" -> Json.obj("template" -> boxArt(g))))))
        case ("GET", List("search", "streams")) =>
          val q = one("query").getOrElse("").toLowerCase
          val found = streams.filter { s =>
            val u = user(s.userId).get
            List(u.login, u.name, s.title).exists(_.toLowerCase.contains(q))
          }
          json(Json.obj("_total" -> found.size, "streams" -> found.map { s =>
            val u = user(s.userId).get
            Json.obj("_id" -> s.id.toLong, "viewers" -> s.viewers,
              "channel" -> Json.obj("_id" -> u.id.toLong, "name" -> u.login, "display_name" -> u.name, "status" -> s.title))
          }))
        // Neither the token's owner nor its scopes are checked against from, unlike Twitch, which
        // lets a user change only their own follows, and only with a scope granting it.
        case (m @ ("PUT" | "DELETE"), List("users", from, "follows", "channels", to)) => (user(from), user(to)) match {
          case (Some(_), Some(c)) if m == "PUT" =>
            json(Json.obj("created_at" -> follow(from, to).at, "notifications" -> false,
              "channel" -> Json.obj("_id" -> c.id.toLong, "name" -> c.login, "display_name" -> c.name)))
          case (Some(_), Some(_)) =>
            unfollow(from, to)
            Answer(204)
          case _ => error(404, "Not Found", "No such user")
        }
        case ("GET", List("users", _, "emotes")) =>
          json(Json.obj("emoticon_sets" -> JsObject(emoteSets.map { case (set, es) =>
            set -> Json.toJson(es.map { case (code, id) => Json.obj("code" -> code, "id" -> id) })
          })))
        case _ => notFound
      })

      case _ => notFound
    }
  }

  // Helix paging: the cursor is the offset of the next item; no cursor on the last page.
  private def page(items: List[JsValue], first: Option[String], after: Option[String], extra: JsObject = Json.obj()): Answer = {
    // first is taken as given, with no cap, while Helix refuses a first over 100; a cursor or
    // first that is not a number throws, and handle turns that into a 400.
    val from = after.filter(_.nonEmpty).fold(0)(c => new String(Base64.getUrlDecoder.decode(c), UTF_8).toInt)
    val count = first.fold(20)(_.toInt)
    val cursor = if (items.size > from + count)
      Json.obj("cursor" -> Base64.getUrlEncoder.withoutPadding.encodeToString((from + count).toString.getBytes(UTF_8)))
    else Json.obj()
    json(Json.obj("data" -> items.slice(from, from + count), "pagination" -> cursor) ++ extra)
  }

  private def boxArt(g: Game): String = s"$base/img/boxart/${g.id}-{width}x{height}.png"

  private def game(g: Game): JsValue = Json.obj("id" -> g.id, "name" -> g.name, "box_art_url" -> boxArt(g))

  private def stream(s: Live): JsValue = Json.obj("id" -> s.id, "user_id" -> s.userId, "user_name" -> user(s.userId).get.name,
    "game_id" -> s.gameId, "type" -> "live", "title" -> s.title, "viewer_count" -> s.viewers, "started_at" -> s.startedAt,
    "language" -> s.language,
    "thumbnail_url" -> s"$base/img/previews/live_user_${user(s.userId).get.login}-{width}x{height}.png")

  private def badges(sets: Map[String, Map[String, String]]): JsValue = Json.obj("badge_sets" -> JsObject(sets.map {
    case (name, versions) => name -> Json.obj("versions" -> JsObject(versions.map { case (version, title) =>
      def url(scale: Int) = s"$base/img/badges/$name/$version/${18 * scale}x${18 * scale}.png"
      version -> Json.obj("image_url_1x" -> url(1), "image_url_2x" -> url(2), "image_url_4x" -> url(4),
        "description" -> title, "title" -> title, "click_action" -> "none", "click_url" -> "")
    }))
  }))

  // FFZ urls are protocol-relative, as FFZ's are, on the HTTPS port: the program asks for them with https:
  private def ffzSet(set: String): (String, JsValue) = set -> Json.obj("id" -> set.toInt, "emoticons" -> ffzSets(set).map { e =>
    Json.obj("height" -> e.height, "width" -> e.width, "id" -> e.id, "name" -> e.name, "urls" -> JsObject(List(1, 2, 4).map(
      scale => scale.toString -> JsString(s"$ffzBase/img/ffz/${e.id}/${e.width * scale}x${e.height * scale}.png"))))
  })

  private def bttv(channel: Option[String])(e: BttvEmote): JsValue =
    Json.obj("id" -> e.id, "channel" -> channel, "code" -> e.code, "imageType" -> e.imageType)

  // A flat placeholder PNG, sized from a WxH in the path (28x28 without one), its colour from the path
  private def picture(path: String): Answer = {
    val (w, h) = """(\d+)x(\d+)""".r.findFirstMatchIn(path).fold((28, 28))(m => (m.group(1).toInt, m.group(2).toInt))
    val image = new BufferedImage(w max 1, h max 1, BufferedImage.TYPE_INT_RGB)
    val rgb = Color.HSBtoRGB((path.hashCode & 0xff) / 256f, 0.4f, 0.8f)
    image.setRGB(0, 0, image.getWidth, image.getHeight, Array.fill(image.getWidth * image.getHeight)(rgb), 0, image.getWidth)
    val out = new ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    Answer(200, out.toByteArray, "image/png")
  }
}
