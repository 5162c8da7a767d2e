/*
 * Holds Follow records with a paging cursor and turns the followed ids into stream or user
 * lookups, while the companion gathers the authenticated user's subscriptions by fetching page
 * after page and appending each one.
 */
package api.types.collection

import api.RESTClient
import api.types.{Follow, Pagination, User}

import play.api.libs.json._

class Follows(_follows: List[Follow], _cursor: String) extends APICollection[Follow] {
  def objects: List[Follow] = _follows
  def cursor: String = _cursor

  override def toString(): String = _follows.map(follow => follow.to_name).mkString(" - ", "\n - ", "")

  // Streams are requested for at most 100 followed channels at a time
  def getStreams(
    page: Option[Pagination] = None,
    objects: List[Follow] = objects
  ): Streams = {
    // Takes 100 followed ids per request, so 250 follows give calls for 100, 100 and 50, joined
    // with an empty cursor. The page argument reaches only the first call.
    val (objects_head, objects_tail) = objects.splitAt(100)
    val streams = objects_head match {
      case List() => new Streams(List(), "")
      case _ => Streams.topStreams(
        page = page,
        users = Some(objects_head.map(f => f.to_id))
      )
    }
    objects_tail match {
      case List() => streams
      case _ => new Streams(streams.objects ::: getStreams(objects = objects_tail).objects, "")
    }
  }

  def getUsers(
    page: Option[Pagination] = None,
    users: List[User] = List(),
    follows:List[Follow] = _follows
  ): Users = Users.getUsers(follows.map(f => f.to_id))
}

object Follows extends APICollectionObject[Follow] {
  protected val readsObject: Reads[Follow] = Json.reads[Follow]

  @scala.annotation.tailrec
  def getSubscriptions(follows: List[Follow] = List(), page: Option[Pagination] = None): Follows = {
    val user = User.authenticatedUser
    val result = RESTClient.getSubscriptions(user.id, page)
    val parsedResult = extractFromJson(result._1, result._2)
    parsedResult match {
      // An empty page stops the loop and keeps the returned cursor, and a non-empty page with an
      // empty cursor is appended as the last page.
      case (List(), cursor) => new Follows(follows, cursor)
      case (_follows, "") => new Follows(follows ::: _follows, "")
      case (_follows, cursor) => getSubscriptions(
        follows = follows ::: _follows,
        page = Some(new Pagination("after", cursor))
      )
    }
  }
}
