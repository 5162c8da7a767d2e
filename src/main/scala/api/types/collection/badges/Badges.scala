package api.types.collection.badges
import api.types.APIObject
import play.api.libs.json.{Json, Reads}
import api.RESTClient

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

case class Badges(badge_sets: Map[String, Badge])

object Badges extends APIObject[Badges] {
  /**
   * Keep these above decoder, since object vals initialize in order and decoder needs them set.
   */
  implicit val badgeImageRead: Reads[BadgeImage] = Json.reads[BadgeImage]

  implicit val badgesRead: Reads[Badge] = Json.reads[Badge]

  override val decoder: Reads[Badges] = Json.reads[Badges]

  /**
    * Request a list of badges for a specific channel
    * @param id ID of the channel
    * @return Queried data
    */
  def getBadges(id: String): Future[Badges] = Future {
    // An exception from the request or from decoding fails the returned Future.
    val json =  RESTClient.getChatBadges(id)._2
    extractFromJson(json)
  }

  /**
    * Request a list of global badges
    * @return Queried data
    */
  def getGeneralBadges: Future[Badges] = Future {
    val json = RESTClient.getBadges._2
    extractFromJson(json)
  }
}
