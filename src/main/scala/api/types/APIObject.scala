/*
 * Gives implementing objects a helper that parses JSON text with the decoder each one supplies.
 */
package api.types

import play.api.libs.json.{JsError, JsSuccess, Json, Reads}
import errors.APIError

trait APIObject[A] {
    protected val decoder: Reads[A]

    def extractFromJson(jsonString : String) : A = {
        implicit val readsA: Reads[A] = decoder
        val json = Json.parse(jsonString)
        Json.fromJson[A](json) match {
            case JsSuccess(value, _) => value
            case e : JsError =>
                // Validation failures become a 422 APIError whose message holds the error list
                // rendered as JSON.
                throw APIError(422, "Errors: %s".format(JsError.toJson(e)))
        }
    }
}
