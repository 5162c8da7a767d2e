package api.types

/**
  * Pagination of a request: page is the parameter name ("after"), cursor its value
  */
case class Pagination(page: String, cursor: String)
