/*
 * Ends the MIDlet twice: once with main menu entry 6, then from a running game, where STAR opens
 * the pause menu and one UP wraps to its last entry, EXIT.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.gameplay.GameController;

public class ExitTest {
  @Test
  public void exitFromTheMainMenuAndFromThePauseMenuEndsTheMidlet() {
    Phone.toMainMenu();
    Phone.choose(6);
    assertTrue(Phone.ended());
    Phone.toMainMenu();
    Phone.choose(0);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the game", () -> GameController.gameState == 2);
    Phone.press(Phone.STAR);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertTrue(Phone.ended());
  }
}
