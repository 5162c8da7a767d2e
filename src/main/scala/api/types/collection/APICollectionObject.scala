package api.types.collection

import errors.APIError
import play.api.libs.json.{JsResult, JsValue, Json, Reads}

trait APICollectionObject [A] {

  protected val readsObject: Reads[A]

  case class Page(cursor: Option[String])
  case class ResultWrapper(pagination: Option[Page], data: List[A])

  /**
   * Convert a JSON String response to a list of objects
   *
   * @param statusCode The HTTP status code
   * @param jsonString The response body as a string
   * @return The list of objects of type A and the pagination cursor
   */
  def extractFromJson(statusCode: Int, jsonString: String): (List[A], String) = {
    // These implicits must be in scope before Json.reads builds ResultWrapper, since its List[A]
    // needs Reads[A] and its pagination needs Reads[Page].
    implicit val readsA: Reads[A] = readsObject
    implicit val readsPage: Reads[Page] = Json.reads[Page]
    implicit val readsResult: Reads[ResultWrapper] = Json.reads[ResultWrapper]

    // Decode JSON
    val json: JsValue = Json.parse(jsonString)
    val result: JsResult[ResultWrapper] = Json.fromJson[ResultWrapper](json)

    if(result.isSuccess) {
      val r = result.get
      // A missing pagination object and a missing cursor both give an empty cursor string.
      val cursor = r.pagination
        .getOrElse(Page(Some("")))
        .cursor
        .getOrElse("")
      (r.data, cursor)
    }
    else
      throw APIError(422, result.toString)
  }
}
