/*
 * Builds a Twitch emote's image URL by filling the configured template's id and size.
 */
package api.types.collection.emotes

import util.config.APIConfig

case class TwitchEmote(code: String, id: Int) {
  def url: String = APIConfig.getTwitchEmoteUrl.replace("<id>", id.toString).replace("<size>", "1.0")
}
