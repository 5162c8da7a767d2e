// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.events

import com.gikk.twirk.types.notice.Notice
import com.gikk.twirk.types.roomstate.Roomstate
import com.gikk.twirk.types.twitchMessage.TwitchMessage
import com.gikk.twirk.types.usernotice.Usernotice
import com.gikk.twirk.types.users.TwitchUser

/**
 * Receives the chat events of a Twirk, on its reader thread. Every method does nothing unless
 * overridden.
 */
trait TwirkListener {
  def onPrivMsg(sender: TwitchUser, message: TwitchMessage): Unit = ()

  def onUsernotice(user: TwitchUser, usernotice: Usernotice): Unit = ()

  def onRoomstate(roomstate: Roomstate): Unit = ()

  def onNotice(notice: Notice): Unit = ()

  def onReconnect(): Unit = ()
}
