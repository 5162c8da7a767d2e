// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.roomstate

import com.gikk.twirk.types.twitchMessage.TwitchMessage

/**
 * The settings of a room, from a ROOMSTATE. A mode is -1 when the line does not carry it.
 */
trait Roomstate {
  def getBroadcasterLanguage(): String

  def get9kMode(): Int

  def getSubMode(): Int

  def getSlowModeTimer(): Int

  def getRaw(): String
}

/**
 * Turns each ROOMSTATE line into the Roomstate given to the listeners. This default one reads the
 * broadcaster-lang, r9k, subs-only and slow tags.
 */
class RoomstateBuilder {
  def build(message: TwitchMessage): Roomstate = {
    val tags = message.getTagMap
    val language = tags.getAsString("broadcaster-lang")
    val r9kMode = tags.getAsInt("r9k")
    val subMode = tags.getAsInt("subs-only")
    val slowModeTimer = tags.getAsInt("slow")
    val raw = message.getRaw
    new Roomstate {
      override def getBroadcasterLanguage(): String = language

      override def get9kMode(): Int = r9kMode

      override def getSubMode(): Int = subMode

      override def getSlowModeTimer(): Int = slowModeTimer

      override def getRaw(): String = raw
    }
  }
}
