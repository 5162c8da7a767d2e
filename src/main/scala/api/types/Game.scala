/*
 * Models a game, fills in its box-art URL template and fetches one game by ID.
 */
package api.types

import api.RESTClient
import api.types.collection.Games

case class Game(id : String, name : String, box_art_url : String) {
    /**
     * For example, "{width}x{height}.jpg" with 52 and 72 becomes "52x72.jpg".
     */
    def getThumbnail(width : Int, height : Int) : String =
        box_art_url
            .replace("{width}", width.toString)
            .replace("{height}", height.toString)
}

object Game {
    def getByID(id : String) : Game = {
        val (status, json) = RESTClient.getGames(ids = List(id), pagination = None)
        // Calling head throws when no game is returned.
        Games.extractFromJson(status, json)._1.head
    }
}
