/*
 * Wraps ControlsFX glyphs as ScalaFX nodes; the companion loads the Font Awesome 5 solid font once
 * from resources and creates each glyph from it, sized 12 unless a size is given.
 */
package gui.widgets.jfx2sfx

import java.io.InputStream

import org.controlsfx.glyphfont.{FontAwesome, Glyph}
import scalafx.scene.Node

object FAGlyphIcon {
  private val file: InputStream = getClass.getResourceAsStream("/font/fa5-solid.otf")
  private val fontAwesome = new FontAwesome(file)

  def apply(symbol: Char) = new FAGlyphIcon(symbol)
  def apply(symbol: Char, size: Int) = new FAGlyphIcon(symbol, size)
}

class FAGlyphIcon(override val delegate: Glyph = new Glyph()) extends Node(delegate) {
  def this(symbol: Char, size: Int) = this(FAGlyphIcon.fontAwesome.create(symbol).size(size))
  def this(symbol: Char) = this(symbol, 12)
}
