/*
 * Models a user and looks up the logged-in one. authenticatedUser validates the token through
 * RESTClient and reads the user ID from that reply. It then fetches that user's details and keeps
 * them in a cache, guarded by the object's lock, until clearCache empties it. follow and unfollow
 * run the follow edit on the global execution context, so their failures surface in the returned
 * Future.
 */
package api.types

import api.RESTClient
import api.types.collection.Users
import errors.{APIError, NotLoggedInError}
import play.api.libs.json.{Json, Reads}

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

case class User(id: String, login: String, display_name: String, profile_image_url: String) {
  def follow(channelID: String): Future[Unit] = Future {
    RESTClient.editFollow(id, channelID, delete = false)
  }

  def unfollow(channelID: String): Future[Unit] = Future {
    RESTClient.editFollow(id, channelID, delete = true)
  }
}

object User {
  private case class Validation(user_id: String)
  private val readsValidation: Reads[Validation] = Json.reads[Validation]

  private var cachedUser: Option[User] = None

  /**
    * The logged-in user, asked once and kept until clearCache()
    *
    * @throws NotLoggedInError when the token is missing, invalid or revoked
    */
  def authenticatedUser(): User = synchronized {
    cachedUser.getOrElse {
      val userID = try {
        Json.parse(RESTClient.validateUser._2).as[Validation](readsValidation).user_id
      } catch {
        // Only a 401 becomes NotLoggedInError; any other API error propagates unchanged.
        case APIError(401, _) => throw new NotLoggedInError
      }
      val (status, json) = RESTClient.getUsersDetails(Some(List(userID)))
      val user = Users.extractFromJson(status, json)._1.head
      cachedUser = Some(user)
      user
    }
  }

  def clearCache(): Unit = synchronized {
    cachedUser = None
  }
}
