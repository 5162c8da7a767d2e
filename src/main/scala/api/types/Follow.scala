/*
 * Checks, inside a background future, whether one user follows another, and returns the first
 * matching follow record if there is one.
 */
package api.types

import api.RESTClient
import api.types.collection.Follows
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

case class Follow(from_id : String, from_name : String, to_id : String, to_name : String, followed_at : String)

object Follow {
    def getSubscription(from_id : String, to_id : String) : Future[Option[Follow]] = Future {
        val (status, json) = RESTClient.getSubscription(from_id = from_id, to_id = to_id)
        val (followsList, _) = Follows.extractFromJson(status, json)
        // An empty result list yields None rather than an error.
        followsList.headOption
    }
}
