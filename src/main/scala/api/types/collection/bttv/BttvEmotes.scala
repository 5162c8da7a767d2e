package api.types.collection.bttv

import api.RESTClient
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
  * BTTV emotes, as the BTTV API sends them
  */
object BttvEmotes {
  private case class Emotes(emotes: List[BttvEmote])

  private implicit val readsEmote: Reads[BttvEmote] = Json.reads[BttvEmote]
  private implicit val readsEmotes: Reads[Emotes] = Json.reads[Emotes]

  /** Maps each emote in the JSON from its code */
  private def byCode(json: String): Map[String, BttvEmote] =
    Json.parse(json).as[Emotes].emotes.map(e => e.code -> e).toMap

  /**
    * Gets the BTTV emotes of a channel
    *
    * @param login login of the channel
    */
  def getEmotes(login: String): Future[Map[String, BttvEmote]] = Future {
    byCode(RESTClient.getBttvRoom(login)._2)
  }

  /**
    * Gets the global BTTV emotes
    */
  def getGlobalEmotes: Future[Map[String, BttvEmote]] = Future {
    byCode(RESTClient.getBttvGlobal._2)
  }
}
