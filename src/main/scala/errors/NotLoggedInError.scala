package errors

/**
  * Error raised when an action requires a logged in user
  */
class NotLoggedInError extends Exception
