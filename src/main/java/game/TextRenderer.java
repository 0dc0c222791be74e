/*
 * Static helpers that draw text through BitmapFont at MainCanvas.textAnchor with a caller-chosen
 * font image. The OffsetRight and OffsetLeft variants move x right or left by half of
 * BitmapFont.measure(text), so a label can be placed from the left or right edge. Constructing one
 * stores a size, replaces the shared static font and runs BitmapFont.initialize.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.main.MainCanvas;

public final class TextRenderer {
  private int fontSize;
  private static BitmapFont font;

  public TextRenderer(int size, int style) {
    this.fontSize = size;
    font = new BitmapFont();
    BitmapFont.initialize();
  }

  public static void drawText(Graphics g, String text, int x, int y, Image image) {
    BitmapFont.draw(g, text, x, y, MainCanvas.textAnchor, image);
  }

  public static void drawTextOffsetRight(Graphics g, String text, int x, int y, Image image) {
    BitmapFont.draw(g, text, x + BitmapFont.measure(text) / 2, y, MainCanvas.textAnchor, image);
  }

  public static void drawTextOffsetLeft(Graphics g, String text, int x, int y, Image image) {
    BitmapFont.draw(g, text, x - BitmapFont.measure(text) / 2, y, MainCanvas.textAnchor, image);
  }
}
