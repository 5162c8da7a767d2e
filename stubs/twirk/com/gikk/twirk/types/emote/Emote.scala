// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.emote

import scala.jdk.CollectionConverters._

/**
 * Where one occurrence of an emote sits in the text, as String positions: beingIndex is the first
 * character and endIndex is one past the last (exclusive), so text.substring(beingIndex, endIndex)
 * is the emote code.
 */
class EmoteIndices private[twirk] (val beingIndex: Int, val endIndex: Int)

class Emote private[twirk] (id: String, pattern: String, indices: java.util.List[EmoteIndices]) {
  def getEmoteIDString: String = id

  /**
   * The emote code, as it appears in the text at its first occurrence.
   */
  def getPattern: String = pattern

  def getIndices: java.util.List[EmoteIndices] = indices
}

private[twirk] object Emote {
  /**
   * Reads an emotes tag, "id:start-end,start-end/id2:start-end", against the text it refers to.
   * Twitch counts code points with an inclusive end; these are turned into String positions with an
   * exclusive end. Ranges that do not fit the text are left out.
   */
  def parse(tag: String, text: String): java.util.List[Emote] = {
    val codePoints = text.codePointCount(0, text.length)
    def position(codePoint: Int): Int = text.offsetByCodePoints(0, codePoint)

    tag.split('/').toList.flatMap { entry =>
      val colon = entry.indexOf(':')
      val indices = if (colon < 0) Nil else entry.substring(colon + 1).split(',').toList.flatMap { range =>
        range.split('-') match {
          case Array(start, end) => (start.toIntOption, end.toIntOption) match {
            case (Some(s), Some(e)) if 0 <= s && s <= e && e < codePoints =>
              Some(new EmoteIndices(position(s), position(e + 1)))
            case _ => None
          }
          case _ => None
        }
      }
      indices.headOption.map(first =>
        new Emote(entry.substring(0, colon), text.substring(first.beingIndex, first.endIndex), indices.asJava))
    }.asJava
  }
}
