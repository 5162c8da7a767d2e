package api.types.collection

import api.RESTClient
import api.types.User
import play.api.libs.json.{Json, Reads}
import util.config.APIConfig

class Users(_users: List[User], _cursor: String) extends APICollection[User] {
  def objects: List[User] = _users
  def cursor: String = _cursor
}

object Users extends APICollectionObject[User] {
  protected val readsObject: Reads[User] = Json.reads[User]

  /**
    * Gets the users of the given IDs, asking for at most APIConfig.getMaxIDCount IDs per request
    */
  def getUsers(ids: List[String]): Users = {
    val users = ids.grouped(APIConfig.getMaxIDCount).flatMap { batch =>
      val (status, json) = RESTClient.getUsersDetails(Some(batch), batch.length)
      extractFromJson(status, json)._1
    }
    new Users(users.toList, "")
  }
}
