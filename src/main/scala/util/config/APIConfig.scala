package util
package config

import errors.APIConfigError
import pureconfig.ConfigSource
import pureconfig.generic.auto._

/**
 * Scala object containing API's configuration settings.
 *
 * This object is a wrapper for API's configuration file. This object contains methods to get
 * all configuration settings required for API's services.
 */
object APIConfig {

	/**
	 * Every field is required and has no default, so a missing key or a count that is not an
	 * integer fails the whole load. Renaming a field also renames the key it is read from.
	 */
	private case class APIParams(clientID: String,
		oauthScopes: List[String],
		oauthBaseURL: String,
		oauthRedirectURL: String,
		oauthResponseType: String,
		oauthValidateURL: String,
		oauthRevokeURL: String,
		streamsEndpoint: String,
		topGamesEndpoint: String,
		gamesEndpoint: String,
		userSubscriptionsEndpoint: String,
		userDetailsEndpoint: String,
		addFollowEndpoint: String,
		searchGamesEndpoint: String,
		searchStreamsEndpoint: String,
		userEmotesEndpoint: String,
		ffzRoomEndpoint: String,
		ffzGlobalEndpoint: String,
		chatBadgeEndpoint: String,
		generalBadgeEndpoint: String,
		bttvGeneralEndpoint: String,
		bttvRoomEndpoint: String,
		bttvEmoteUrl: String,
		bttvEmoteUrlStatic: String,
		twitchEmoteUrl: String,
		defaultItemCount: Int,
		maxIDCount: Int)

	/**
	 * The wrapper means all settings must sit under a top-level `api` block. With pureconfig's
	 * default mapping, camelCase field names are read from kebab-case keys, e.g.
	 * `defaultItemCount` from `default-item-count`.
	 */
	private case class Config(api: APIParams)

	/**
	 * Load configuration settings from the configuration file.
	 *
	 * If the loading fails then, we cannot access the external API endpoints.
	 * Hence, an [[APIConfigError]] is thrown.
	 */
	private val conf : Config = {
		// The default source reads the standard Typesafe Config files and system properties, so a
		// system property can override the file.
		val source = ConfigSource.default
		source.load[Config] match {
			case Right(config) => config
			// The failure text is kept so the error names the keys that were missing or had the
			// wrong type.
			case Left(error) => throw APIConfigError(error.toString())
		}
	}

	/**
	 * Get Twitch API's base URL for validating Oauth2 token.
	 * @return Twitch API's base URL for validating Oauth2 token.
	**/
	def getOauthValidateURL: String = {
		conf.api.oauthValidateURL
	}

	/**
	 * Get Twitch API's base URL for revoking Oauth2 token.
	 * @return Twitch API's base URL for revoking Oauth2 token.
	 */
	def getOauthRevokeURL: String = {
		conf.api.oauthRevokeURL
	}

	/**
	 * Get Twitch API's URL for Oauth2 authorization.
	 * @return Twitch API's URL for Oauth2 authorization.
	 */
	def getOauthURL: String = {
		conf.api.oauthBaseURL
	}

	/**
	 * Get response type string that is added when making a request to Oauth2 authorization URL of Twitch API.
	 * @return Response type string.
	 */
	def getOauthResponseType: String = {
		conf.api.oauthResponseType
	}
	/**
	 * Get redirect URL string that is added when making a request to Oauth2 authorization URL of Twitch API.
	 * @return Redirect URL string.
	 */
	def getOauthRedirectURL: String = {
		conf.api.oauthRedirectURL
	}

	/**
	 * Get Oauth scopes that are added when making a request to Oauth2 authorization URL of Twitch API.
	 * @return Oauth scopes.
	 */
	def getOauthScopes: List[String] = {
		conf.api.oauthScopes
	}

	/**
	 * Get client ID string that is added when making a request to Oauth2 authorization URL of Twitch API.
	 * @return Client ID string.
	 */
	def getClientID: String = {
		conf.api.clientID
	}

	/**
	 * Get streams endpoint URL of Twitch API.
	 * @return Twitch's stream endpoint URL.
	 */
	def getStreamsEndPoint: String = {
		conf.api.streamsEndpoint
	}

	/**
	 * Get top games endpoint URL of Twitch API.
	 * @return Twitch's top games endpoint URL.
	 */
	def getTopGamesEndPoint: String = {
		conf.api.topGamesEndpoint
	}

	/**
	 * Get games endpoint URL of Twitch API.
	 * @return Twitch's games endpoint URL.
	 */
	def getGamesEndPoint: String = {
		conf.api.gamesEndpoint
	}

	/**
	 * Get user details endpoint URL of Twitch API.
	 * @return User details endpoint URL.
	 */
	def getUserDetailsEndpoint: String = {
		conf.api.userDetailsEndpoint
	}

	/**
	 * Get user's subscription endpoint URL of Twitch API.
	 * @return User's subscriptions endpoint URL.
	 */
	def getUserSubscriptionsEndpoint: String = {
		conf.api.userSubscriptionsEndpoint
	}

	/**
	 * Get add follower endpoint URL of Twitch API.
	 * @return Add follower endpoint URL.
	 */
	def getAddFollowEndpoint: String = {
		conf.api.addFollowEndpoint
	}

	/**
	 * Get search games endpoint URL of Twitch API.
	 * @return Search games endpoint URL.
	 */
	def getSearchGamesEndPoint: String = {
		conf.api.searchGamesEndpoint
	}

	/**
	 * Get search streams endpoint URL of Twitch API.
	 * @return Search streams endpoint URL.
	 */
	def getSearchStreamsEndPoint: String = {
		conf.api.searchStreamsEndpoint
	}

	/**
	 * Get chat badges endpoint URL of Twitch API.
	 * @return Chat badges endpoint URL.
	 */
	def getChatBadgeEndpoint: String = {
		conf.api.chatBadgeEndpoint
	}

	/**
	 * Get general badges endpoint URL of Twitch API.
	 * @return General badges endpoint URL.
	 */
	def getGeneralBadgeEndpoint: String = {
		conf.api.generalBadgeEndpoint
	}

	/**
	 * Get FFZ Rooms endpoint URL of FFZ API.
	 *
	 * @return FFZ Rooms endpoint URL.
	 */
	def getFfzRoomEndPoint: String = {
		conf.api.ffzRoomEndpoint
	}

	/**
	 * Get FFZ global emotes endpoint URL of FFZ API.
	 *
	 * @return FFZ global emotes endpoint URL.
	 */
	def getFfzGlobalEndpoint: String = {
		conf.api.ffzGlobalEndpoint
	}

	/**
	 * Get user emotes endpoint URL.
	 *
	 * @return User emotes endpoint URL.
	 */
	def getUserEmotesEndpoint: String = {
		conf.api.userEmotesEndpoint
	}

	/**
	 * Get BTTV global emotes endpoint URL of BTTV API.
	 *
	 * @return Global emotes endpoint URL.
	 */
	def getBttvGeneralEndpoint: String = {
		conf.api.bttvGeneralEndpoint
	}

	/**
	 * Get BTTV room emotes endpoint URL of BTTV API.
	 *
	 * @return Room emotes endpoint URL.
	 */
	def getBttvRoomEndpoint: String = {
		conf.api.bttvRoomEndpoint
	}

	/**
	 * Get BTTV emote URL by emote ID.
	 * @return BTTV emote URL.
	 */
	def getBttvEmoteUrl: String = {
		conf.api.bttvEmoteUrl
	}

	/**
	 * Get static BTTV emote URL by emote ID.
	 * @return Static BTTV emote URL.
	 */
	def getBttvEmoteUrlStatic: String = {
		conf.api.bttvEmoteUrlStatic
	}

	/**
	 * Get Twitch API's emote URL by emote ID.
	 * @return Twitch API's emote URL.
	 */
	def getTwitchEmoteUrl: String = {
		conf.api.twitchEmoteUrl
	}

	/**
	 * Maximum number of items Twitch sends when quering `topGames` and `games` endpoints.
	 *
	 * @return Default maximum item count for endpoints.
	 */
	def getDefaultMaxItemCount : Int = {
		// The value is returned unchecked. Zero or a negative number from the config passes
		// straight through to callers.
		conf.api.defaultItemCount
	}

	/**
	 * Maximum number of IDs supported by endpoint where we can specify comma separated list of IDs.
	 *
	 * @return Maximum number of IDs allowed.
	 */
	def getMaxIDCount : Int = {
		// Like the item count, this is not range-checked, so callers splitting ID lists into
		// batches of this size would never advance on a value of zero.
		conf.api.maxIDCount
	}
}
