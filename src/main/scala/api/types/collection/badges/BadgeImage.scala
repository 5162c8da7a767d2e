package api.types.collection.badges

/**
  * BadgeImage struct
  * @param image_url_1x small image url
  * @param image_url_2x medium image url
  * @param image_url_4x large image url
  * @param description Badge type description
  * @param title Badge type title
  * @param click_action Action when clicked
  * @param click_url URL to visit when clicked
  * @param isEmpty Is this an empty object
  */
case class BadgeImage (
                              image_url_1x: String,
                              image_url_2x: String,
                              image_url_4x: String,
                              description: String,
                              title: String,
                              click_action: String,
                              click_url: String,
                              isEmpty: Option[Boolean]
                            )

/**
 * Only this value sets isEmpty. A decoded image without that field gets None, because Json.reads
 * treats Option fields as optional.
 */
object BadgeImage {
  /**
    * Empty badge image
    */
  def empty: BadgeImage = BadgeImage("", "", "","","","","", Some(true))
}
