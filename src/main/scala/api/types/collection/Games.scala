/*
 * Wraps a list of Game with a paging cursor and builds it from two REST calls. topGames passes the
 * raw response to extractFromJson, while search decodes a separate payload through the case
 * classes and readers below.
 */
package api.types.collection

import api.types.{Game, Pagination}
import api.RESTClient
import play.api.libs.json.{JsError, Json, Reads}
import errors._

class Games(_games: List[Game], _cursor: String) extends APICollection[Game] {
  def objects = _games
  def cursor = _cursor
  /**
   * Each name goes on its own line after " - "; an empty list still yields " - ".
   */
  override def toString(): String = _games.map(g => g.name).mkString(" - ", "\n - ", "")
}

object Games extends APICollectionObject[Game] {

  protected val readsObject: Reads[Game] = Json.reads[Game]

  // Fetches top games and returns a Games object
  def topGames(page: Option[Pagination] = None): Games = {
    val result = RESTClient.getTopGames(page)
    val (games, cursor) = extractFromJson(result._1, result._2)
    new Games(games, cursor)
  }

  /** Helpers to parse the v5 game search JSON */

  case class Box(
    template:String
  )

  case class V5Game(
    _id:Int,
    name:String,
    box:Box
  )

  case class Wrapper(
    games:Option[List[V5Game]]
  )

  implicit val readsBox = Json.reads[Box]
  implicit val readsv5Game = Json.reads[V5Game]
  /**
   * Declared after readsBox and readsv5Game, which the generated readers need for the nested
   * fields.
   */
  implicit val readsWrapper = Json.reads[Wrapper]

  // Searches games by query, keeping at most 20 results
  def search(query:String): Games = {
    val result = RESTClient.searchGames(query)
    // Only the response's second part is parsed; a missing games field gives an empty collection
    // with an empty cursor, and a decode failure raises a 422 APIError.
    Json.fromJson[Wrapper](Json.parse(result._2)).fold (
      valid = { r =>
        new Games(
          r.games.getOrElse(List()).take(20)
          .map(g => new Game(
            g._id.toString,
            g.name,
            g.box.template
          )),
          ""
        )
      },
      invalid = { e => throw new APIError(422, JsError(e).toString) }
    )
  }
}
