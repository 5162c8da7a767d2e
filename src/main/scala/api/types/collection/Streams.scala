package api.types.collection

import api.RESTClient
import api.types.{Pagination, Stream}
import play.api.libs.json.{JsError, Json, Reads}

class Streams(_streams: List[Stream], _cursor: String) extends APICollection[Stream] {
  override def objects: List[Stream] = _streams
  def cursor: String = _cursor

  def withUser(): Streams = {
    // Stream objects are looked up by user id to fill in the login.
    val userIDs = this.objects.map(_.user_id)
    val users = Users.getUsers(userIDs)

    //Conversion to map of IDs to usernames
    val mapping = users.objects.iterator.map(user => user.id -> user.login).toMap

    //Copy needed because case class

    new Streams(this.objects.map(o => o.copy(user_login = mapping.get(o.user_id))), this.cursor)
  }

  override def toString: String = {
    // Every title gets a " - " prefix. For example, titles A and B render as " - A\n - B".
    _streams.map(stream => stream.title).mkString(" - ", "\n - ", "")
  }
}

object Streams extends APICollectionObject[Stream] {
  case class V5Stream(channel: Streams.Channel)
  case class Wrapper(streams: Option[List[V5Stream]])
  case class Channel(_id: Long)

  protected val readsObject: Reads[Stream] = Json.reads[Stream]
  implicit val readsv5Channel: Reads[Channel] = Json.reads[Channel]
  implicit val readsv5Stream: Reads[V5Stream] = Json.reads[V5Stream]
  implicit val readsWrapper: Reads[Wrapper] = Json.reads[Wrapper]

  def topStreams(page: Option[Pagination] = None, gameID: Option[String] = None, users: Option[List[String]] = None): Streams = {
    val result = RESTClient.getTopStreams(gameID, page, users)
    val extracted = this.extractFromJson(result._1, result._2)

    new Streams(extracted._1, extracted._2)
  }

  def getStream(id: String): Option[Stream] = {
    // The id is passed as a user filter, and only the first matching stream is returned.
    this.topStreams(users = Some(List(id))).objects.headOption
  }

  /**
    * Searches streams for the query, then loads the found streams by their channel IDs.
    * Pagination does not apply to this method
    * @param query search query
    * @return the streams of the found channels
    */
  def search(query: String): Streams = {
    val result: (Int, String) = RESTClient.searchStreams(query)
    val userIDs = Json.fromJson[Wrapper](Json.parse(result._2)) map {
      // A response without "streams" becomes an empty id list rather than a parse error.
      response => response.streams.getOrElse(List()).map(s => s.channel._id.toString)
    }
    userIDs.fold(
      invalid => {
        // Unreadable search JSON raises a 422 APIError instead of returning an empty collection.
        throw new errors.APIError(422, JsError(invalid).toString)
      },
      (ids: List[String]) => {
        this.topStreams(users = Some(ids))
      }
    )
  }

}
