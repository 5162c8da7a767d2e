// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.enums

/**
 * The kind of a NOTICE, from its msg-id tag. Ids without a kind of their own are OTHER.
 */
sealed abstract class NOTICE_EVENT

object NOTICE_EVENT {
  case object SLOW_ON extends NOTICE_EVENT
  case object SLOW_OFF extends NOTICE_EVENT
  case object SUBSCRIBER_MODE_ON extends NOTICE_EVENT
  case object SUBSCRIBER_MODE_OFF extends NOTICE_EVENT
  case object R9K_ON extends NOTICE_EVENT
  case object R9K_OFF extends NOTICE_EVENT
  case object EMOTE_ONLY_ON extends NOTICE_EVENT
  case object EMOTE_ONLY_OFF extends NOTICE_EVENT
  case object OTHER extends NOTICE_EVENT
}

/**
 * value is the scale part of an emote image url, appended after the theme, e.g. ".../static/light/1.0".
 */
sealed abstract class EMOTE_SIZE(val value: String)

object EMOTE_SIZE {
  case object SMALL extends EMOTE_SIZE("/1.0")
}
