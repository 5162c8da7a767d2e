package api.types.collection

/**
  * A page of objects returned by the API, with the cursor of the next page (empty on the last one)
  */
trait APICollection[A] {
  def objects: List[A]
  def cursor: String
}
