package api.types.collection.ffz

import api.RESTClient
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
  * FFZ emote sets, as the FFZ API sends them
  */
object FfzEmotes {
  private case class EmoteSet(emoticons: List[FfzEmote])
  private case class Sets(sets: Map[String, EmoteSet])

  private implicit val readsEmote: Reads[FfzEmote] = Json.reads[FfzEmote]
  private implicit val readsSet: Reads[EmoteSet] = Json.reads[EmoteSet]
  private implicit val readsSets: Reads[Sets] = Json.reads[Sets]

  /** Maps each emote of every set in the JSON from its name */
  private def byName(json: String): Map[String, FfzEmote] =
    Json.parse(json).as[Sets].sets.values.flatMap(_.emoticons).map(e => e.name -> e).toMap

  /**
    * Gets the FFZ emotes of a channel
    *
    * @param channelID ID of the channel
    */
  def getEmotes(channelID: String): Future[Map[String, FfzEmote]] = Future {
    byName(RESTClient.getFfzRoom(channelID)._2)
  }

  /**
    * Gets the global FFZ emotes
    */
  def getGlobalEmotes: Future[Map[String, FfzEmote]] = Future {
    byName(RESTClient.getFfzGlobal._2)
  }
}
