package errors

/**
  * Error raised when no streamlink executable is set in the user configuration
  */
class StreamLinkMissingError extends Exception
