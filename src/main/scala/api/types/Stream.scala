package api.types

case class Stream(id: String,
                  user_id: String,
                  user_name: String,
                  game_id: String,
                  title: String,
                  `type`: String,
                  viewer_count: Int,
                  started_at: String,
                  language: String,
                  thumbnail_url: String,
                  user_login: Option[String]){

  /**
   * URL to open the stream chat
   */
  def chatURL: String = "https://www.twitch.tv/popout/%s/chat".format(user_login.getOrElse(""))

  /**
   * Change the @{width} and @{height} parameters in the thumbnail url
   * to get a thumbnail of the correct size
   *
   * @param width The targeted width
   * @param height The targeted height
   * @return The thumbnail URL for this specific size
   */
  def getThumbnail(width: Int, height: Int): String = {
    // For example, "{width}x{height}" with 320 and 180 becomes "320x180". A URL without these
    // placeholders is returned unchanged.
    thumbnail_url
      .replace("{width}", width.toString)
      .replace("{height}", height.toString)
  }

  /**
   * Return the game name matching the game id. Cache the <gameID -> gameName>
   * in a map when found to later reduce number of API calls.
   *
   * @return The game name of the stream
   */
  def getGameName: String = {
    val cachedValue = Stream.idsCache.get(game_id)
    // Check if game ID is already in the cached map
    if(cachedValue.isDefined)
      cachedValue.get
    else{
      // If not, call the API to get the name
      val game = api.types.Game.getByID(game_id)
      // The cache lives in the companion object, so every Stream shares it. Entries are only ever
      // added, so each game id calls the API at most once per lookup miss.
      Stream.idsCache(game_id) = game.name
      game.name
    }
  }
}

/**
 * Companion object to the Stream class
 */
object Stream{
  // Cache the <gameID -> gameName> in a map when found to later reduce number of API calls.
  private val idsCache = scala.collection.mutable.Map[String, String]()
}
