package api.types.collection.badges

/**
  * Badge struct
  * @param versions Variants (versions) version -> image
  */
case class Badge(versions: Map[String, BadgeImage])

/**
 * Empty has no versions, so every version lookup on it finds nothing.
 */
object Badge {
  /**
    * Empty badge
    */
  def empty: Badge = Badge(Map.empty)
}
