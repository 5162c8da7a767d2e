// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.twitchMessage

import com.gikk.twirk.types.cheer.Cheer
import com.gikk.twirk.types.emote.Emote

import scala.jdk.CollectionConverters._

/**
 * The IRCv3 tags of a line, already unescaped.
 */
class TagMap private[twirk] (tags: Map[String, String]) {
  /**
   * The value, or "" when the tag is missing.
   */
  def getAsString(key: String): String = tags.getOrElse(key, "")

  /**
   * The value as a number, or -1 when the tag is missing or not a number.
   */
  def getAsInt(key: String): Int = tags.get(key).flatMap(_.toIntOption).getOrElse(-1)
}

/**
 * One line from the chat server, "@k=v;k2=v2 :prefix COMMAND params :trailing". The content is
 * the trailing text ("" when there is none); an action ("/me") keeps its "\u0001ACTION " wrapping.
 */
class TwitchMessage private[twirk] (raw: String,
                                     tags: TagMap,
                                     private[twirk] val prefix: String,
                                     private[twirk] val command: String,
                                     private[twirk] val params: List[String],
                                     content: String) {
  def getRaw: String = raw

  def getTagMap: TagMap = tags

  def getContent: String = content

  /**
   * The text Twitch counts emote positions in: the content, without the action wrapping.
   */
  private def text: String =
    if (content.startsWith("\u0001ACTION ")) content.drop(8).stripSuffix("\u0001") else content

  /**
   * From the emotes tag. Positions are in the text without the action wrapping, end exclusive.
   */
  lazy val getEmotes: java.util.List[Emote] = Emote.parse(tags.getAsString("emotes"), text)

  /**
   * The cheer words of the text, only when the line has a bits tag.
   */
  lazy val getCheers: java.util.List[Cheer] =
    (if (tags.getAsString("bits").isEmpty) Nil else Cheer.parse(text)).asJava
}

private[twirk] object TwitchMessage {
  /**
   * Splits off the first space-separated word.
   */
  private def word(s: String): (String, String) = {
    val space = s.indexOf(' ')
    if (space < 0) (s, "") else (s.substring(0, space), s.substring(space + 1).dropWhile(_ == ' '))
  }

  def parse(line: String): TwitchMessage = {
    val (tagPart, afterTags) = if (line.startsWith("@")) word(line.drop(1)) else ("", line)
    val (prefix, afterPrefix) = if (afterTags.startsWith(":")) word(afterTags.drop(1)) else ("", afterTags)
    val (command, paramPart) = word(afterPrefix)
    val trailingAt = if (paramPart.startsWith(":")) 0 else paramPart.indexOf(" :")
    val (middle, trailing) =
      if (trailingAt < 0) (paramPart, None)
      else (paramPart.substring(0, trailingAt), Some(paramPart.substring(paramPart.indexOf(':', trailingAt) + 1)))
    val params = middle.split(' ').toList.filter(_.nonEmpty) ++ trailing
    new TwitchMessage(line, new TagMap(parseTags(tagPart)), prefix, command, params, trailing.getOrElse(""))
  }

  private def parseTags(tagPart: String): Map[String, String] =
    tagPart.split(';').toList.filter(_.nonEmpty).map { tag =>
      val equals = tag.indexOf('=')
      if (equals < 0) tag -> "" else tag.substring(0, equals) -> unescape(tag.substring(equals + 1))
    }.toMap

  /**
   * \s is a space, \: a semicolon, \\ a backslash, \r and \n line breaks; any other escaped
   * character stands for itself and a lone trailing backslash is dropped.
   */
  private def unescape(value: String): String = {
    val out = new StringBuilder
    var i = 0
    while (i < value.length) {
      if (value.charAt(i) != '\\') {
        out.append(value.charAt(i))
      } else if (i + 1 < value.length) {
        i += 1
        out.append(value.charAt(i) match {
          case 's' => ' '
          case ':' => ';'
          case 'r' => '\r'
          case 'n' => '\n'
          case other => other
        })
      }
      i += 1
    }
    out.toString
  }
}
