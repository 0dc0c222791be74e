package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Text from a font strip: one cell of CHAR_WIDTH pixels for each character of CHARACTERS, in that order
final class BitmapFont {
  static final String CHARACTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:'!?-()*#@&/";
  static final int CHAR_WIDTH = 6;
  private static int[] glyphs;

  // Maps each character code to its cell; lower case shares the capitals' cells, anything else is blank
  static final void initialize() {
    glyphs = new int[128];
    for (int i = 0; i < CHARACTERS.length(); ++i) {
      char c = CHARACTERS.charAt(i);
      glyphs[c] = i;
      glyphs[Character.toLowerCase(c)] = i;
    }
  }

  // Draws the text centred on x, each glyph clipped out of the strip
  static final void draw(Graphics g, String text, int x, int y, int anchor, Image font) {
    int left = x - measure(text) / 2;
    for (int i = 0; i < text.length(); ++i) {
      char c = text.charAt(i);
      int cell = c < glyphs.length ? glyphs[c] : 0;
      g.drawRegion(font, cell * CHAR_WIDTH, 0, CHAR_WIDTH, font.getHeight(), Sprite.TRANS_NONE, left + i * CHAR_WIDTH, y, anchor);
    }
  }

  static final int measure(String text) {
    return text.length() * CHAR_WIDTH;
  }
}
