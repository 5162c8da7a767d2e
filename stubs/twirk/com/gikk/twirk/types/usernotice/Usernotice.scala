// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.usernotice

import com.gikk.twirk.types.emote.Emote
import com.gikk.twirk.types.twitchMessage.TwitchMessage

/**
 * A USERNOTICE (subscription, raid...): the system-msg tag, the user's own text ("" when none)
 * and the emotes of that text.
 */
class Usernotice private[twirk] (systemMessage: String, message: String, emotes: java.util.List[Emote]) {
  def getSystemMessage: String = systemMessage

  def getMessage: String = message

  def getEmotes: java.util.List[Emote] = emotes
}

private[twirk] object Usernotice {
  def apply(message: TwitchMessage): Usernotice =
    new Usernotice(message.getTagMap.getAsString("system-msg"), message.getContent, message.getEmotes)
}
