/*
 * Checks main menu navigation. Each test starts on the main menu, where Phone.choose presses DOWN
 * from the top entry that many times and then FIRE. Screens are told apart by the canvas state and
 * the current scene's mode. Paged screens are also told apart by GameCanvas.levelScore, which
 * these tests read as the page number.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
  @Before
  public void mainMenu() {
    Phone.toMainMenu();
  }

  private static void assertScreen(int mode, int page) {
    assertEquals(1, Phone.canvas.state);
    assertEquals(mode, Phone.canvas.currentScene.mode);
    assertEquals(page, GameCanvas.levelScore);
  }

  @Test
  public void instructionsAndAboutPageDownAndUpAndBackOrFireReturns() {
    Phone.choose(1);
    assertScreen(21, 1);
    // Three DOWNs from page 1 stop at page 3, so the instructions end there.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    assertScreen(21, 3);
    Phone.press(Phone.UP);
    assertScreen(21, 2);
    Phone.press(Phone.POUND);
    assertEquals(0, Phone.canvas.currentScene.mode);
    // Entry 5 opens a single page, where FIRE goes back to the menu.
    Phone.choose(5);
    assertScreen(5, 1);
    Phone.press(Phone.FIRE);
    assertEquals(0, Phone.canvas.currentScene.mode);
  }

  @Test
  public void startGameShowsTheStoryThatBackLeavesAndStartBegins() {
    Phone.choose(0);
    assertScreen(10, 1);
    assertEquals("IT'S THE FIRST DAY", Phone.canvas.resources.labels[1]);
    Phone.press(Phone.DOWN);
    assertScreen(10, 2);
    // On the story screen, STAR goes back to the menu and POUND starts the game (state 3).
    Phone.press(Phone.STAR);
    assertEquals(0, Phone.canvas.currentScene.mode);
    Phone.choose(0);
    Phone.press(Phone.POUND);
    assertEquals(3, Phone.canvas.state);
  }

  @Test
  public void soundEntryTogglesItsLabelAndTheMusic() {
    // The entry's label and soundState change together on each FIRE: 1 with SOUND OFF, then 2 with
    // SOUND ON.
    Phone.choose(2);
    assertEquals("SOUND OFF", Phone.canvas.gameData.menuItems[2]);
    assertEquals(1, Phone.canvas.gameData.soundState);
    Phone.press(Phone.FIRE);
    assertEquals("SOUND ON", Phone.canvas.gameData.menuItems[2]);
    assertEquals(2, Phone.canvas.gameData.soundState);
  }

  @Test
  public void upFromTheTopWrapsToTheLastEntryAndScorecardBackReturns() {
    // Four UPs from START GAME wrap to entry 3, SCORECARD, which is mode 3: 0, 6, 5, 4, 3.
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(3, Phone.canvas.currentScene.mode);
    Phone.press(Phone.POUND);
    assertEquals(0, Phone.canvas.currentScene.mode);
  }
}
