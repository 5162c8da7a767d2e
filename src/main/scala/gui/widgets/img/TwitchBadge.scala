package gui.widgets.img

import api.types.collection.badges.BadgeImage
import scalafx.scene.control.Tooltip
import scalafx.scene.image.ImageView

/**
  * A chat badge's picture, its title as tooltip
  */
class TwitchBadge(badge: BadgeImage) extends ImageView(EmoteImg.getFromCache(badge.image_url_1x)) {
  Tooltip.install(this, new Tooltip(badge.title))
}
