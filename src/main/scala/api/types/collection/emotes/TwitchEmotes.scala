/*
 * Fetches a user's emote sets over REST on the global execution context and decodes them into
 * emote lists keyed by set.
 */
package api.types.collection.emotes

import api.RESTClient
import api.types.APIObject
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

case class TwitchEmotes(emoticon_sets: Map[String, List[TwitchEmote]])

object TwitchEmotes extends APIObject[TwitchEmotes] {
  /**
   * Must be implicit so the derived TwitchEmotes decoder can read each list element.
   */
  implicit val readsTwitchEmote: Reads[TwitchEmote] = Json.reads[TwitchEmote]

  override protected val decoder: Reads[TwitchEmotes] = Json.reads[TwitchEmotes]

  def getEmotes(id: String): Future[TwitchEmotes] = Future {
    val json = RESTClient.getUserEmotes(id)._2
    extractFromJson(json)
  }
}
