/*
 * Keeps two indices into a fixed table of country names grouped under their first letters, and
 * moves them as keys arrive. A letter change wraps around the row and always resets the country to
 * the first of that letter's group. A country move stops at either end of its group. FIRE writes
 * the chosen name onto the game's MIDlet and calls show on the canvas's scoreScreen. Each
 * direction accepts Canvas's game action and two codes read from the MainCanvas held as gameData.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import app.main.MainCanvas;

// The country picker that GameCanvas paints in state 10: a row of letters, a column of countries
final class ConfirmDialog {
  private final GameCanvas game;
  /**
   * letters[i] labels countries[i], and letterIndex indexes both arrays. Both hold 24 entries,
   * with no W or X, so both arrays must keep the same length and order.
   */
  String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "Y", "Z"};
  String[][] countries = {
    {"ALGERIA", "ARGENTINA", "AUSTRALIA", "AUSTRIA"},
    {"BANGLADESH", "BELGIUM", "BRAZIL", "BULGARIA"},
    {"CANADA", "CHILE", "CHINA", "COLOMBIA", "CROATIA", "CZECH REPUBLIC"},
    {"DENMARK"},
    {"EGYPT", "ESTONIA"},
    {"FINLAND", "FRANCE"},
    {"GERMANY", "GHANA", "GREECE"},
    {"HONG KONG", "HUNGARY"},
    {"ICELAND", "INDIA", "INDONESIA", "IRAN", "IRELAND", "ISRAEL", "ITALY"},
    {"JAMAICA", "JAPAN", "JORDAN"},
    {"KENYA", "KOREA", "KUWAIT"},
    {"LATVIA", "LEBANON", "LITHUANIA", "LUXEMBOURG"},
    {"MALAYSIA", "MEXICO", "MOROCCO"},
    {"NEPAL", "NETHERLANDS", "NEW ZEALAND", "NIGERIA", "NORWAY"},
    {"OMAN"},
    {"PAKISTAN", "PERU", "PHILIPPINES", "POLAND", "PORTUGAL"},
    {"QATAR"},
    {"ROMANIA", "RUSSIA"},
    {"SAUDI ARABIA", "SERBIA", "SINGAPORE", "SLOVAKIA", "SOUTH AFRICA", "SPAIN", "SRI LANKA", "SWEDEN", "SWITZERLAND"},
    {"TAIWAN", "THAILAND", "TURKEY"},
    {"UKRAINE", "UNITED ARAB EMIRATES", "UNITED KINGDOM", "UNITED STATES", "URUGUAY"},
    {"VENEZUELA", "VIETNAM"},
    {"YEMEN"},
    {"ZAMBIA", "ZIMBABWE"}};
  int letterIndex;
  int countryIndex;
  /**
   * Takes whatever MainCanvas.menuFont holds when the dialog is constructed.
   */
  Image highlightFont = MainCanvas.menuFont;

  ConfirmDialog(GameCanvas gameCanvas) {
    this.game = gameCanvas;
  }

  // LEFT/RIGHT pick the letter, UP/DOWN the country, FIRE keeps it and goes on to the details form
  final void handleKey(int key) {
    MainCanvas keys = this.game.gameData;
    if (key == Canvas.LEFT || key == keys.leftKey || key == keys.leftKeyAlt) {
      // Adding letters.length - 1 instead of subtracting 1 keeps the sum non-negative before the
      // modulo. From A (0) this gives (0 + 24 - 1) % 24 = 23, which is Z.
      this.letterIndex = (this.letterIndex + this.letters.length - 1) % this.letters.length;
      // The old index may be past the end of the new group, for example 8 under S then T with 3
      // names, so it restarts at the first name.
      this.countryIndex = 0;
    } else if (key == Canvas.RIGHT || key == keys.rightKey || key == keys.rightKeyAlt) {
      this.letterIndex = (this.letterIndex + 1) % this.letters.length;
      this.countryIndex = 0;
    } else if (key == Canvas.UP || key == keys.upKey || key == keys.upKeyAlt) {
      if (this.countryIndex > 0) {
        --this.countryIndex;
      }
    } else if (key == Canvas.DOWN || key == keys.downKey || key == keys.downKeyAlt) {
      // Stops at the last name of the group, so for one-name groups such as D, DOWN does nothing.
      if (this.countryIndex < this.countries[this.letterIndex].length - 1) {
        ++this.countryIndex;
      }
    } else if (key == Canvas.FIRE || key == keys.fireKey || key == keys.fireKeyAlt) {
      this.game.midlet.playerCountry = this.countries[this.letterIndex][this.countryIndex];
      this.game.scoreScreen.show();
    }
  }
}
