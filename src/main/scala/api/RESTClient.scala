package api

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import api.types.Pagination
import errors.{APIConfigError, APIError}
import util.config.{APIConfig, UserConfig}

import scala.annotation.tailrec
import scala.collection.mutable.ListBuffer

/**
  * This object is responsible for composing requests that are to be sent to Twitch API and oauth endpoints.
  * In order to form a valid request most of the methods require paramaters, such as game, channel or user id
  * depending on the specific endpoint.
  * Requests are sent using the stored oauth token. If no such one exists, an empty string
  * is used in its place and set to be the oauth token.
  * */
object RESTClient {

  /**
   * With no saved token this starts as an empty string, and requests are still sent with it.
   */
  private var oauthToken: String = UserConfig.getToken.getOrElse("")
  private val oauthValidateURL = APIConfig.getOauthValidateURL
  private val oauthRevokeURL = APIConfig.getOauthRevokeURL

  private val clientID = APIConfig.getClientID

  private val StreamsEndPoint = APIConfig.getStreamsEndPoint
  private val TopGamesEndPoint = APIConfig.getTopGamesEndPoint
  private val GamesEndPoint = APIConfig.getGamesEndPoint
  private val UserDetailsEndpoint = APIConfig.getUserDetailsEndpoint
  private val UserSubscriptionsEndPoint = APIConfig.getUserSubscriptionsEndpoint
  private val AddFollowEndPoint = APIConfig.getAddFollowEndpoint
  private val searchGamesEndPoint = APIConfig.getSearchGamesEndPoint
  private val searchStreamsEndPoint = APIConfig.getSearchStreamsEndPoint
  private val userEmotesEndpoint = APIConfig.getUserEmotesEndpoint
  private val ffzRoomEndPoint = APIConfig.getFfzRoomEndPoint
  private val ffzGlobalEndpoint = APIConfig.getFfzGlobalEndpoint
  private val bttvGeneralEndpoint = APIConfig.getBttvGeneralEndpoint
  private val bttvRoomEndpoint = APIConfig.getBttvRoomEndpoint
  private val chatBadgeEndpoint = APIConfig.getChatBadgeEndpoint
  private val generalBadgeEndpoint = APIConfig.getGeneralBadgeEndpoint
  private val defaultMaxItemCount = APIConfig.getDefaultMaxItemCount

  /**
    * Sets the oauth token that will be used in requests sent to Twitch API
    *
    * @param token new oauth token
    * */
  def setToken(token: String): Unit = {
    // Updates the in-memory token and the persisted config together, so both stay in step.
    oauthToken = token
    UserConfig.setToken(token)
  }

  /**
    * Forms a map of required headers when making request to Twitch API
    * @param auth type of authorization required. Only values are OAuth and Bearer
    * */
  private def defaultHeader(auth: String): Map[String, String] = {
    // The token is read when the header is built, so a token passed to setToken applies to the
    // next request. An empty token still yields the auth word followed by a space.
    Map("Client-ID" -> clientID, "Authorization" -> (auth + " " + oauthToken))
  }

  /**
    * Generic method for sending HTTP request. This method is private and intended to be used only internally.
    * Tail recursive method that retries sending the request for the specified amount of times.
    * Each retry is separated from the previous one by 200ms.
    *
    * @throws APIConfigError if the method is invalid
    * @throws APIError if a successful response was not received
    * @return status code and response body
    *
    * @param url request url
    * @param method HTTP method. Only GET, POST, PUT and DELETE are supported.
    * @param header header of the request
    * @param params request parameters
    * @param retry number of times to retry request
    * */
  @tailrec
  private def sendRequest(url: String, method: String, header: Map[String, String] = Map.empty, params: List[(String,String)] = List.empty, retry: Int = 5): (Int, String) = {

    // The method is resolved before the try block, so an unsupported method throws APIConfigError
    // at once and is never retried.
    val requestMethod = method match {
      case "GET" => requests.get
      case "PUT" => requests.put
      case "POST" => requests.post
      case "DELETE" => requests.delete
      case _ => throw APIConfigError("Invalid method: %s".format(method))
    }

    try {
      val r = requestMethod.apply(url, params = params, headers = header, check = false)
      // A non-2xx status becomes an APIError so it goes through the same retry path as a network
      // failure.
      if (r.statusCode < 200 || r.statusCode >= 300) throw APIError(r.statusCode, r.text())
      (r.statusCode, r.text())
    } catch {
      // Every failure is retried here, including non-2xx responses and client errors. With the
      // default retry of 5 a request is tried up to 6 times with 200ms between tries, so at least
      // 1s passes before the last error is rethrown to the caller.
      case e: Throwable =>
        if (retry > 0) {
          Thread.sleep(200)
          sendRequest(url, method, header, params, retry-1)
        }
        else throw e
    }
  }

  /**
    * Forms the header of the request and adds mandatory parameters before sending it to Twitch API.
    *
    * @param endPoint request URL
    * @param method request method
    * @param params request parameters
    * @param pagination optional pagination used in X per X requests
    * @param auth type of authorization required. Either OAuth or Bearer
    * @param maxLength max number of items in a return
    * */
  private def sendTwitchReq(endPoint: String, method: String, params: ListBuffer[(String, String)], pagination: Option[Pagination], auth: String = "Bearer", maxLength: Int = defaultMaxItemCount): (Int, String) = {
    // This appends to the caller's buffer, so each caller builds a fresh ListBuffer per call; a
    // reused buffer would collect duplicate pagination and "first" entries.
    pagination match {
      // The pagination page field is used as the parameter name and cursor as its value, for
      // example page "after" with cursor "abc" sends after=abc.
      case Some(Pagination(page, cursor)) => params += page -> cursor
      case _ =>
    }
    // "first" is appended to every request sent through this method, including the oauth validate
    // and revoke calls.
    params += "first" -> maxLength.toString

    val paramsList = params.toList
    val header = defaultHeader(auth)

    sendRequest(endPoint, method, header, paramsList)
  }

  /**
    * Gets all active streams, optionally filtered by game ID and user IDs.
    *
    * @param gameID optional game ID
    * @param pagination optional pagination used in X per X requests
    * @param users optional list of user IDs
    * */
  def getTopStreams(gameID: Option[String], pagination: Option[Pagination], users: Option[List[String]]): (Int, String) = {
    val params: ListBuffer[(String, String)] = ListBuffer()

    if (gameID.isDefined) params +=  "game_id" -> gameID.get
    // One user_id parameter is added per ID; Some of an empty list adds none, which is the same as
    // None.
    if (users.isDefined) users.get.foreach(u => params += "user_id" -> u)

    sendTwitchReq(StreamsEndPoint, "GET", params, pagination)
  }

  /**
    * Gets stream that user is broadcasting.
    *
    * @param id user ID
    * */
  def getStream(id: String): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("user_id", id))

    sendTwitchReq(StreamsEndPoint, "GET", params, None)
  }

  /**
    * Gets streams that match the query
    *
    * @param query search query
    * */
  def searchStreams(query: String): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    // The query is inserted into the URL string rather than passed as a parameter, so it must be
    // encoded here; "foo bar" becomes "foo+bar".
    val encodedQuery: String = URLEncoder.encode(query, StandardCharsets.UTF_8.toString)
    // replace changes every occurrence of the placeholder; if the configured URL lacks it, the URL
    // is used unchanged.
    val url = searchStreamsEndPoint.replace("<query>", encodedQuery)

    sendTwitchReq(url, "GET", params, None)
  }

  /**
    * Gets top games on Twitch.
    *
    * @param pagination optional pagination used in X per X requests
    * */
  def getTopGames(pagination: Option[Pagination]): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer()

    sendTwitchReq(TopGamesEndPoint, "GET", params, pagination)
  }

  /**
    * Gets game information by game ID.
    *
    * @param ids list of game IDs
    * @param pagination optional pagination used in X per X requests
    * */
  def getGames(ids: List[String], pagination: Option[Pagination]): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer()
    // One id parameter is added per game ID; an empty list sends the request with only "first".
    ids.foreach(u => params += "id" -> u)

    sendTwitchReq(GamesEndPoint, "GET", params, pagination)
  }

  /**
    * Gets games that match the query
    *
    * @param query search query
    * */
  def searchGames(query: String): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    val encodedQuery: String = URLEncoder.encode(query, StandardCharsets.UTF_8.toString)
    val url = searchGamesEndPoint.replace("<query>", encodedQuery)

    sendTwitchReq(url, "GET", params, None)
  }

  /**
    * Gets a list of users that the specified user is subscribed to.
    *
    * @param id user ID
    * @param pagination optional pagination used in X per X requests
    * */
  def getSubscriptions(id: String, pagination: Option[Pagination]): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("from_id", id))

    sendTwitchReq(UserSubscriptionsEndPoint, "GET", params, pagination)
  }

  /**
    * Check if a user is subscribed to a specified channel.
    *
    * @param from_id user ID
    * @param to_id channel ID
    * */
  def getSubscription(from_id: String, to_id: String): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("from_id", from_id), ("to_id", to_id))

    sendTwitchReq(UserSubscriptionsEndPoint, "GET", params, None)
  }

  /**
    * Gets user information by user ID.
    *
    * @param ids list of user IDs
    * @param limit maximum number of items to return
    * */
  def getUsersDetails(ids: Option[List[String]], limit: Int = defaultMaxItemCount): (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer()

    if (ids.isDefined) ids.get.foreach(u => params += "id" -> u)

    // limit replaces the default item count in the "first" parameter.
    sendTwitchReq(UserDetailsEndpoint, "GET", params, None, maxLength = limit)
  }

  /**
    * Adds or removes a specified channel into users followed channel list.
    *
    * @param userID ID of the user
    * @param channelID ID of the channel
    * @param delete true if channel should be deleted from the list, false if added
    * */
  def editFollow(userID: String, channelID: String, delete: Boolean): Unit = {
    val url = AddFollowEndPoint
      .replace("<user ID>", userID)
      .replace("<channel ID>", channelID)

    val method = if (delete) "DELETE" else "PUT"
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    // The response is discarded; a failed request still throws after its retries.
    sendTwitchReq(url, method, params, None, "OAuth")
  }

  /**
    * Validates given oauth token.
    * */
  def validateUser: (Int, String) = {
    sendTwitchReq(oauthValidateURL, "GET", ListBuffer(), None, "OAuth")
  }

  /**
    * Revokes access for given oauth token.
    * */
  def revokeToken: (Int, String) = {
    // The token is sent both as a parameter and in the Authorization header.
    val params: ListBuffer[(String, String)] = ListBuffer(("client_id", clientID), ("token", oauthToken))

    sendTwitchReq(oauthRevokeURL, "POST", params, None, "OAuth")
  }

  /**
    * Gets all emotes user can use.
    *
    * @param id ID of the user
    * */
  def getUserEmotes(id: String): (Int, String) = {
    val url = userEmotesEndpoint.replace("<user ID>", id)
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    sendTwitchReq(url, "GET", params, None, "OAuth")
  }

  /**
    * Gets all FFZ emotes for specified channel.
    *
    * @param id ID of the channel
    * */
  def getFfzRoom(id: String): (Int, String) = {
    // The FFZ and BTTV calls bypass sendTwitchReq, so they carry no Client-ID, Authorization or
    // "first" parameter.
    val url = ffzRoomEndPoint.replace("<id>", id)
    sendRequest(url, "GET")
  }

  /**
    * Gets all FFZ global emotes.
    * */
  def getFfzGlobal: (Int, String) = {
    sendRequest(ffzGlobalEndpoint, "GET")
  }

  /**
    * Gets all BTTV global emotes.
    * */
  def getBttvGlobal: (Int, String) = {
    sendRequest(bttvGeneralEndpoint, "GET")
  }

  /**
    * Gets all BTTV emotes for specified channel.
    *
    * @param id ID of the channel
    * */
  def getBttvRoom(id: String): (Int, String) = {
    val url = bttvRoomEndpoint.replace("<id>", id)
    sendRequest(url, "GET")
  }

  /**
    * Gets all chat badges in specified channel.
    *
    * @param id ID of the channel
    * */
  def getChatBadges(id: String): (Int, String) = {
    val url = chatBadgeEndpoint.replace("<channel ID>", id)
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    sendTwitchReq(url, "GET", params, None, "OAuth")
  }

  /**
    * Get a list of all available global badges.
    * */
  def getBadges: (Int, String) = {
    val params: ListBuffer[(String, String)]  = ListBuffer(("api_version", "5"))
    sendTwitchReq(generalBadgeEndpoint, "GET", params, None, "OAuth")
  }
}
