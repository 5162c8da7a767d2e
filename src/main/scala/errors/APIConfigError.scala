package errors

/**
  * Error raised when a configuration cannot be loaded or a request cannot be formed from it
  * @param message error message
  */
case class APIConfigError(message: String) extends Exception(message)
