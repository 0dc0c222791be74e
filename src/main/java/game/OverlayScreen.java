/*
 * Holds the parsed score rows and a scroll offset. setRows fills the rows from the server's text.
 * paint draws up to six rows from the offset, or only the message when one is set. keyPressed
 * moves the offset one row at a time, within bounds. WaitThread sets ready once the screen is
 * filled or has failed.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.main.MainCanvas;

// The global scorecard: rank, name, score and country of each row, scrolled with UP/DOWN
final class OverlayScreen {
  private static final int ROWS_SHOWN = 6;
  boolean ready;
  String message;
  String[][] rows = new String[0][];
  private int top;

  // One line a score, best first: name, score and country separated by tabs
  final void setRows(String answer) {
    Vector lines = new Vector();
    int start = 0;
    while (start < answer.length()) {
      int end = answer.indexOf('\n', start);
      if (end == -1) {
        end = answer.length();
      }
      String line = answer.substring(start, end);
      // Each line needs two tabs, or a substring call throws. For "AL\t300\tPERU", scoreAt is 3
      // and countryAt is 7, which gives AL, 300 and PERU.
      int scoreAt = line.indexOf('\t') + 1;
      int countryAt = line.indexOf('\t', scoreAt) + 1;
      lines.addElement(new String[]{line.substring(0, scoreAt - 1), line.substring(scoreAt, countryAt - 1), line.substring(countryAt)});
      // A trailing newline makes start equal the length, so no empty row is added. An empty answer
      // gives zero rows.
      start = end + 1;
    }
    this.rows = new String[lines.size()][];
    lines.copyInto(this.rows);
  }

  final void paint(Graphics g) {
    TextRenderer.drawText(g, "GLOBAL SCORECARD", MainCanvas.screenWidth / 2, 20, MainCanvas.whiteFont);
    if (this.message != null) {
      TextRenderer.drawText(g, this.message, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, MainCanvas.whiteFont);
      return;
    }
    for (int i = this.top; i < this.rows.length && i < this.top + ROWS_SHOWN; ++i) {
      // Rows are 24 pixels apart from y 40. Each country is drawn 10 pixels below its name, and
      // the rank is 1-based.
      int y = 40 + (i - this.top) * 24;
      TextRenderer.drawText(g, (i + 1) + "", 12, y, MainCanvas.whiteFont);
      TextRenderer.drawText(g, this.rows[i][0], MainCanvas.screenWidth / 2, y, MainCanvas.whiteFont);
      TextRenderer.drawTextOffsetLeft(g, this.rows[i][1], MainCanvas.screenWidth - 4, y, MainCanvas.whiteFont);
      TextRenderer.drawText(g, this.rows[i][2], MainCanvas.screenWidth / 2, y + 10, MainCanvas.whiteFont);
    }
  }

  final void keyPressed(int key) {
    if (key == Canvas.UP && this.top > 0) {
      --this.top;
    } else if (key == Canvas.DOWN && this.top + ROWS_SHOWN < this.rows.length) {
      ++this.top;
    }
  }
}
