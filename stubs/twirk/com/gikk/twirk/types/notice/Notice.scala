// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.notice

import com.gikk.twirk.enums.NOTICE_EVENT
import com.gikk.twirk.types.twitchMessage.TwitchMessage

/**
 * A NOTICE: the msg-id tag, its kind, and the notice text.
 */
class Notice private[twirk] (event: NOTICE_EVENT, rawNoticeID: String, message: String) {
  def getEvent: NOTICE_EVENT = event

  def getRawNoticeID: String = rawNoticeID

  def getMessage: String = message
}

private[twirk] object Notice {
  private val events: Map[String, NOTICE_EVENT] = Map(
    "slow_on" -> NOTICE_EVENT.SLOW_ON,
    "slow_off" -> NOTICE_EVENT.SLOW_OFF,
    "subs_on" -> NOTICE_EVENT.SUBSCRIBER_MODE_ON,
    "subs_off" -> NOTICE_EVENT.SUBSCRIBER_MODE_OFF,
    "r9k_on" -> NOTICE_EVENT.R9K_ON,
    "r9k_off" -> NOTICE_EVENT.R9K_OFF,
    "emote_only_on" -> NOTICE_EVENT.EMOTE_ONLY_ON,
    "emote_only_off" -> NOTICE_EVENT.EMOTE_ONLY_OFF
  )

  def apply(message: TwitchMessage): Notice = {
    val id = message.getTagMap.getAsString("msg-id")
    new Notice(events.getOrElse(id, NOTICE_EVENT.OTHER), id, message.getContent)
  }
}
