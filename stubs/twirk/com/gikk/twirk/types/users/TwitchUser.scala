// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.users

import com.gikk.twirk.types.twitchMessage.TwitchMessage

/**
 * The sender of a message: display name, color as 0xRRGGBB and badges as "name/version".
 */
class TwitchUser private[twirk] (displayName: String, color: Int, badges: Array[String]) {
  def getDisplayName: String = displayName

  def getColor: Int = color

  def getBadges: Array[String] = badges
}

private[twirk] object TwitchUser {
  /**
   * The color of users who have not chosen one.
   */
  val DefaultColor: Int = 0x808080

  private val Color = "#([0-9A-Fa-f]{6})".r

  /**
   * From the display-name tag, else the login tag, else the nick of the prefix; the color and
   * badges tags.
   */
  def apply(message: TwitchMessage): TwitchUser = {
    val tags = message.getTagMap
    val name = List(tags.getAsString("display-name"), tags.getAsString("login"), message.prefix.takeWhile(_ != '!'))
      .find(_.nonEmpty).getOrElse("")
    val color = tags.getAsString("color") match {
      case Color(hex) => Integer.parseInt(hex, 16)
      case _ => DefaultColor
    }
    val badges = tags.getAsString("badges").split(',').filter(_.nonEmpty)
    new TwitchUser(name, color, badges)
  }
}
