package util.config

object APIConfig {

  /**
   * Private to APIConfig, so only this object's members can reach these settings; endpoints and
   * URL patterns are plain Strings with no format check here.
   */
  private case class APIParams
  (//constants
   clientID             : String,
   oauthScopes          : List[String],
   //endpoints
   oauthBaseURL         : String,
   oauthRedirectURL     : String,
   oauthResponseType    : String,
   oauthValidateURL     : String,
   oauthRevokeURL       : String,
   streamsEndpoint      : String,
   topGamesEndpoint     : String,
   gamesEndpoint        : String,
   userSubscriptionsEndpoint    : String,
   userDetailsEndpoint  : String,
   addFollowEndpoint    : String,
   searchGamesEndpoint  : String,
   searchStreamsEndpoint: String,
   userEmotesEndpoint   : String,
   ffzRoomEndpoint      : String,
   ffzGlobalEndpoint    : String,
   chatBadgeEndpoint    : String,
   generalBadgeEndpoint : String,
   bttvGeneralEndpoint  : String,
   bttvRoomEndpoint     : String,
   //patterns
   bttvEmoteUrl         : String,
   bttvEmoteUrlStatic   : String,
   twitchEmoteUrl       : String,
   //miscellaneous
   defaultItemCount     : Int,
   maxIDCount           : Int
  )
  /**
   * Nests every parameter under a single api field.
   */
  private case class Config(api: APIParams)
}
