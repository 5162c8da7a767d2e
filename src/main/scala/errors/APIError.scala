package errors

/**
  * Represents an error returned by an API call
  * @param statusCode HTTP status code
  * @param message error message
  */
case class APIError(statusCode: Int, message: String = "")
  extends Exception("[Error Code : " + statusCode + "] " + message)
