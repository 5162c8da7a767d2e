/*
 * Models an emote and builds an https URL for one of its size keys.
 */
package api.types.collection.ffz

case class FfzEmote (
                      height: Int,
                      id: Int,
                      name: String,
                      urls: Map[String, String]
                    ) {
  private val sizes: List[String] =  List("1", "2" , "4")
  def url(size: String = sizes.head): String = {
    // Unknown sizes fall back to "1"; a missing key yields bare "https:".
    val sizeWithDefault = if (sizes.contains(size)) size else sizes.head
    "https:" + urls.getOrElse(sizeWithDefault, "")
  }
}
