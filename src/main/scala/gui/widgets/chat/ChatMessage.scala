package gui.widgets.chat

import api.types.collection.badges.{Badge, BadgeImage, Badges}
import api.types.collection.bttv.BttvEmote
import api.types.collection.ffz.FfzEmote
import com.gikk.twirk.enums.EMOTE_SIZE
import com.gikk.twirk.types.cheer.{Cheer, CheerSize, CheerTheme, CheerType}
import com.gikk.twirk.types.emote.Emote
import com.gikk.twirk.types.users.TwitchUser
import gui.widgets.img.{EmoteImg, TwitchBadge}
import util.Browser

import java.net.URL
import javafx.scene.input.MouseEvent
import scala.jdk.CollectionConverters.ListHasAsScala
import scalafx.geometry.Pos
import scalafx.scene.CacheHint
import scalafx.scene.control.{Hyperlink, Label, Tooltip}
import scalafx.scene.layout.{FlowPane, HBox, StackPane}
import scalafx.util.Duration

/** A message inside of the twitch chat
  *
  * @param sender user sender of this message
  * @param msgText message content
  * @param msgEmotes message [[Emote]] as list
  * @param cheers message [[Cheer]] as map
  * @param ffzEmotes frankerFaceZ channel [[FfzEmote]]
  * @param ffzGlobalEmotes frankerFaceZ global [[FfzEmote]]
  * @param bttvEmotes betterTwitchTv channel [[BttvEmote]]
  * @param bttvGlobalEmotes betterTwitchTv global [[BttvEmote]]
  * @param chatBadges channel [[Badges]]
  * @param generalBadges global [[Badges]]
  */
class ChatMessage(sender: TwitchUser,
                  msgText: String,
                  msgEmotes: List[Emote],
                  cheers: Map[String, Cheer],
                  ffzEmotes: Option[Map[String, FfzEmote]],
                  ffzGlobalEmotes: Option[Map[String, FfzEmote]],
                  bttvEmotes: Option[Map[String, BttvEmote]],
                  bttvGlobalEmotes: Option[Map[String, BttvEmote]],
                  chatBadges: Option[Badges],
                  generalBadges: Option[Badges]) extends FlowPane {
  styleClass.add("chat-msg")
  cache = true
  cacheHint = CacheHint.Speed

  private val color = Integer.toHexString(sender.getColor)
  // left-pads the hex color to six digits
  private val zeroPadding = "0" * (6 - color.length)
  private val userNameLabel = new Label() {
    styleClass.add("chat-username")
    style = f"-fx-text-fill: derive(#$zeroPadding$color,-20%%)"
    text = s"${sender.getDisplayName}: "
  }

  private val userBadges = new HBox() {
    alignment = Pos.Center

    private val chatBadgesMap = chatBadges.getOrElse(Badges(Map())).badge_sets
    private val generalBadgesMap = generalBadges.getOrElse(Badges(Map())).badge_sets
    private val badges = {generalBadgesMap ++ chatBadgesMap}

    private def badgeAsSet(badge: String): (String, String) = {
      val badgeSplit = badge.split("/")
      if (badgeSplit.length == 2) {
        (badgeSplit(0), badgeSplit(1))
      } else ("", "")
    }

    sender.getBadges.map(badgeAsSet).foreach(badge => {
      val badgeImg = badges.getOrElse(badge._1, Badge.empty).versions.getOrElse(badge._2, BadgeImage.empty)
      if (!badgeImg.isEmpty.getOrElse(false)) {
        children.add(buildBadge(badgeImg))
      }
    })
  }

  private val emoteAsList = msgEmotes
      .flatMap(emote => emote.getIndices.asScala
          .map(indices => SimpleEmote(s"https://static-cdn.jtvnw.net/emoticons/v2/${emote.getEmoteIDString}/static/light${EMOTE_SIZE.SMALL.value}",
            indices.beingIndex,
            indices.endIndex,
            emote.getPattern)))
      .sortBy(_.start)

  private val message: String = if (msgText.startsWith("\u0001ACTION")) {
    style = f"-fx-text-fill: derive(#$zeroPadding$color,-20%%)"
    msgText.drop(7).trim
  } else {
      msgText.trim
    }

  children.add(userBadges)
  children.add(userNameLabel)
  buildMessage(message,emoteAsList).foreach(children.add(_))

  /** Build a [[StackPane]] that contain an emote
    *
    * @param emote emote to build
    */
  def buildEmote(emote: SimpleEmote): StackPane = {
    val twitchEmote = new EmoteImg(emote.url, emote.name)
    new StackPane() {
      styleClass.add("twitch-emote-container")
      children = twitchEmote
    }
  }

  /** Build a [[StackPane]] that contain a badge
    *
    * @param badge badge to build
    */
  def buildBadge(badge: BadgeImage): StackPane = {
    val twitchBadge = new TwitchBadge(badge)
    new StackPane() {
      styleClass.add("twitch-emote-container")
      children = twitchBadge
    }
  }

  /** build nodes for the words of a text: emotes, mentions, links, cheers and plain labels
    *
    * @param text the text to convert into labels
    * @return one node per word
    */
  def buildLabels(text: String): List[scalafx.scene.Node] = text match {
    case text if text.nonEmpty =>
      val parts = text.split(" ").map(text => {
        val ffzEmote = (ffzEmotes.getOrElse(Map()) ++ ffzGlobalEmotes.getOrElse(Map()))
            .find(text == _._1)
        if (ffzEmote.isDefined) {
          val emote = ffzEmote.get._2
          buildEmote(SimpleEmote(emote.url(), 0, 0, text))
        } else {
          val bttvEmote = (bttvEmotes.getOrElse(Map()) ++ bttvGlobalEmotes.getOrElse(Map())).find(text == _._1)
          if (bttvEmote.isDefined) {
            val emote = bttvEmote.get._2
            buildEmote(SimpleEmote(emote.url(), 0, 0, text))
          } else if (text.nonEmpty && text.charAt(0).equals('@')) {
            new Label(s"$text ") {
              styleClass.addAll("bold","inherit-text-color")
              wrapText = true
            }
          } else if (Browser.isUrl(text)) {
            val url = new URL(text)
            val link = new Hyperlink(url.getHost) {
              onMouseClicked = (_: MouseEvent) => {
                Browser.openURL(url.toString)
              }
            }
            val linkTooltip = new Tooltip(text) {
                showDelay = Duration(0)
                hideDelay = Duration(100)
              }
            Tooltip.install(link, linkTooltip)
            link
          } else if (cheers.nonEmpty && cheers.contains(text)) {
            val cheer = cheers(text)

            val cheerType: CheerType = CheerType.STATIC
            val cheerTheme: CheerTheme = CheerTheme.LIGHT
            val cheerSize: CheerSize = CheerSize.TINY
            val cheerImgBaseUrl = cheer.getImageURL(cheerTheme, cheerType, cheerSize)
            val cheerImgUrl = s"https://$cheerImgBaseUrl"
                .replace("/<theme>/<type>/<color>/<size>","") // removes the placeholder path left in the image url
            val icon = buildEmote(SimpleEmote(cheerImgUrl, 0, 0, cheer.getMessage))
            val labelText = s"${cheer.getBits} "
            new Label(labelText, icon)
          } else {
            val subText = text.length match {
              case i if i > 28 => s"${text.substring(0,25)}..."
              case _ =>  text
            }
            new Label(s"$subText ") {
              styleClass.add("inherit-text-color")
            }
          }
        }
      })
      parts.toList
    case _ => List()
  }

  /** recursively build the message from [[SimpleEmote]] and words that isn't emotes
    *
    * @param text message to build
    * @param emotes list of emotes to place among words
    * @param offset position in the text where building continues
    * @param nodes list of [[scalafx.scene.Node]] to return as a List
    */
  def buildMessage(text: String, emotes: List[SimpleEmote], offset: Int = 0, nodes: List[scalafx.scene.Node] = List()): List[scalafx.scene.Node] = emotes match {
    case List() =>
      // If no emotes we remove already seen labels by slicing to offset
      val labelList = buildLabels(text.drop(offset))
      nodes ::: labelList
    case h :: t =>
      val labels = buildLabels(text.slice(offset, h.start).strip())
      val imgView = buildEmote(h)
      buildMessage(text, t, h.end, nodes ::: labels ::: imgView :: List())
  }

  /** Temporary case class to store emote info
    *
    * @param url image url of the emote
    * @param start word start position
    * @param end word end position
    * @param name word as string
    */
  private case class SimpleEmote(
                         url: String,
                         start: Int,
                         end: Int,
                         name: String
                       )

}
