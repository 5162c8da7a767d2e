/*
 * Builds a ChatRoomState from a Twitch ROOMSTATE message by reading its tag map, keeping the raw
 * line alongside the broadcaster language and each chat-mode value.
 */
package gui.widgets.chat.types

import com.gikk.twirk.types.roomstate.RoomstateBuilder
import com.gikk.twirk.types.twitchMessage.TwitchMessage

class ChatRoomstateBuilder extends RoomstateBuilder {
  override def build(message: TwitchMessage): ChatRoomState = {
    val rawLine = message.getRaw
    val tags = message.getTagMap

    val language = tags.getAsString("broadcaster-lang")
    val r9kMode = tags.getAsInt("r9k")
    val slowModeTimer = tags.getAsInt("slow")
    val subMode = tags.getAsInt("subs-only")
    val emoteMode = tags.getAsInt("emote-only")
    // Twitch sends -1 when followers-only mode goes off; a line without the tag gives -2, "unchanged"
    val followerMode = if (tags.getAsString("followers-only").isEmpty) -2 else tags.getAsInt("followers-only")

    // Arguments follow the constructor order, which puts subscriber mode before the slow-mode
    // timer.
    new ChatRoomState(language, r9kMode, subMode, slowModeTimer, emoteMode, followerMode, rawLine)
  }
}
