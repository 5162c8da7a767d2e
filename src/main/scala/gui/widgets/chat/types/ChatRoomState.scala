/*
 * Holds one chat room's settings as fixed constructor values and returns them through the Twirk
 * Roomstate getters.
 */
package gui.widgets.chat.types

import com.gikk.twirk.types.roomstate.Roomstate

/**
 * Every mode defaults to 0, but rawLine has no default, so callers that skip any mode must pass
 * rawLine by name.
 */
class ChatRoomState(broadcasterLanguage: String, r9kMode: Int = 0, subMode: Int = 0, slowModeTimer: Int = 0, emoteMode: Int = 0, followerMode: Int = 0, rawLine: String) extends Roomstate {
  override def getBroadcasterLanguage() = broadcasterLanguage

  override def get9kMode(): Int = r9kMode

  override def getSubMode(): Int = subMode

  override def getSlowModeTimer(): Int = slowModeTimer

  override def getRaw(): String = rawLine

  def getEmoteMode: Int = emoteMode

  def getFollowerMode: Int = followerMode
}
