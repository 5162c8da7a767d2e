// Stand-in written for this project in place of the Twirk chat library, which no registry here serves.
package com.gikk.twirk.types.cheer

sealed abstract class CheerTheme(private[cheer] val value: String)

object CheerTheme {
  case object LIGHT extends CheerTheme("light")
}

sealed abstract class CheerType(private[cheer] val value: String, private[cheer] val extension: String)

object CheerType {
  case object STATIC extends CheerType("static", "png")
}

sealed abstract class CheerSize(private[cheer] val value: String)

object CheerSize {
  case object TINY extends CheerSize("1")
}

/**
 * One cheer word of a message, e.g. "Cheer100": message is the word as typed, bits the number.
 */
class Cheer private[twirk] (message: String, prefix: String, bits: Int) {
  def getMessage: String = message

  def getBits: Int = bits

  /**
   * The image url without its scheme, e.g.
   * "d3aqoihi2n8ty8.cloudfront.net/actions/cheer/light/static/100/1.png". The tier is the largest
   * of 1, 100, 1000, 5000 and 10000 not above the bits.
   */
  def getImageURL(theme: CheerTheme, cheerType: CheerType, size: CheerSize): String = {
    val tier = List(10000, 5000, 1000, 100).find(bits >= _).getOrElse(1)
    s"d3aqoihi2n8ty8.cloudfront.net/actions/${prefix.toLowerCase}/${theme.value}/${cheerType.value}/$tier/${size.value}.${cheerType.extension}"
  }
}

private[twirk] object Cheer {
  private val CheerWord = "([A-Za-z]+)([0-9]+)".r

  /**
   * The words of text (split on spaces) made of letters followed by digits.
   */
  def parse(text: String): List[Cheer] =
    text.split(" ").toList.flatMap {
      case word @ CheerWord(prefix, bits) => bits.toIntOption.map(new Cheer(word, prefix, _))
      case _ => None
    }
}
