/*
 * Plays real games in the emulator through Phone. Each test begins with a new game and waits until
 * gameState is 2 and subState is 1. Phone.play steers the delivery man by holding UP or DOWN to
 * keep his y in a band. Phone.stock sets the flags on the coming desks, so pickups and deliveries
 * do not depend on chance. The tests read controller and canvas fields directly to check scores,
 * counts, levels and screens.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import app.gameplay.GameController;

public class GameTest {
  private GameController game;

  @Before
  public void startGame() {
    Phone.toMainMenu();
    Phone.choose(0);
    Phone.press(Phone.FIRE);
    game = Phone.canvas.controller;
    Phone.waitFor("the delivery man to run in", () -> GameController.gameState == 2 && GameController.subState == 1);
  }

  // Pickups, five at the door, five deliveries: the level-up screen
  private void playToTheLevelUpScreen() {
    // With every coming desk on track 0 stocked, keeping y between 127 and 136 picks a package up.
    // The first one must give 10 points and a bonus of 10.
    Phone.play("a package", 127, 136, () -> Phone.stock(0) && game.packageCount > 0, 60000);
    assertEquals(10, game.score);
    assertEquals(10, game.bonus);
    // subState 13 or more is taken as reaching the door, and at least five packages must be held
    // by then.
    Phone.play("the door", 127, 136, () -> Phone.stock(0) && GameController.subState >= 13, 60000);
    assertTrue(game.packageCount >= 5);
    Phone.waitFor("the delivery phase", () -> GameController.gameState == 222 && GameController.subState == 1, 30000);
    int picked = game.packageCount;
    // Deliveries happen on track 1 in the y band 203 to 210. Each delivery takes one package off
    // the count that was picked up.
    Phone.play("five deliveries", 203, 210, () -> Phone.stock(1) && game.deliveries > 4, 90000);
    assertEquals(picked - game.deliveries, game.packageCount);
    Phone.waitFor("the level-up screen", () -> GameController.gameState == 12, 90000);
    assertEquals(picked, game.pendingPackages);
  }

  @Test
  public void packagesPickedUpAndFiveAtTheDoorLeadToDeliveriesAndTheNextLevel() {
    playToTheLevelUpScreen();
    Phone.waitFor("the next level", () -> GameController.gameState == 2, 20000);
    assertEquals(2, GameController.level);
    assertEquals(0, game.packageCount);
  }

  @Test
  public void fireLateOnTheLevelUpScreenLoadsANewGame() {
    playToTheLevelUpScreen();
    // Once gameCount passes 25 on the level-up screen, FIRE must start a new game at level 1 with
    // a score of 0.
    Phone.waitFor("the level-up screen's second half", () -> game.gameCount > 25, 20000);
    Phone.press(Phone.FIRE);
    Phone.waitFor("a new game", () -> GameController.gameState == 2 && GameController.level == 1 && game.score == 0, 20000);
  }

  @Test
  public void fewerThanFivePackagesAtTheDoorEndTheGameAndPlayAgainStartsAnother() {
    // Clearing flag 4 on every slot of track 0 empties the desks, so the door is reached with no
    // packages.
    for (int[] desk : game.deskTracks[0].slots) {
      desk[4] = 0;
    }
    Phone.play("the door", 148, 160, () -> GameController.subState >= 13, 60000);
    Phone.waitFor("the game over picture", () -> GameController.gameState == 100, 10000);
    Phone.waitFor("the scorecard screen", () -> Phone.canvas.state == 11, 10000);
    assertEquals(0, game.score);
    // STAR on the scorecard screen plays again: state 3 comes at once, then a new game with five
    // lives.
    Phone.press(Phone.STAR);
    assertEquals(3, Phone.canvas.state);
    Phone.waitFor("a new game", () -> GameController.gameState == 2 && game.lives == 5);
  }

  @Test
  public void deskCollisionsCostLivesUntilTheGameIsOverAndMenuReturns() {
    // The player is not steered here, so desks knock him down (state -10). Each knock takes one of
    // five lives.
    Phone.waitFor("a desk to knock him down", () -> game.player.state == -10, 30000);
    assertEquals(4, game.lives);
    Phone.waitFor("the last life to go", () -> game.lives == 0, 120000);
    Phone.waitFor("the scorecard screen", () -> Phone.canvas.state == 11, 20000);
    Phone.press(Phone.POUND);
    assertEquals(1, Phone.canvas.state);
    assertEquals(0, Phone.canvas.currentScene.mode);
  }

  @Test
  public void pauseMenuEntriesDoWhatTheySay() {
    // POUND pauses to gameState -3 and resumes to 2. STAR opens the pause menu (-2) with the
    // cursor on CONTINUE.
    Phone.press(Phone.POUND);
    assertEquals(-3, GameController.gameState);
    Phone.press(Phone.POUND);
    assertEquals(2, GameController.gameState);
    Phone.press(Phone.STAR);
    assertEquals(-2, GameController.gameState);
    assertArrayEquals(new String[] {"CONTINUE", "NEW GAME", "SOUND ON", "MAIN MENU", "EXIT"}, Phone.canvas.gameData.menuItems);
    Phone.press(Phone.FIRE);
    assertEquals(2, GameController.gameState);
    Phone.press(Phone.STAR);
    // Two DOWNs reach the sound entry, and FIRE turns sound off and relabels the entry. The menu
    // stays open on that entry, so one UP then reaches NEW GAME.
    Phone.press(Phone.DOWN);
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.canvas.gameData.soundState);
    assertEquals("SOUND OFF", Phone.canvas.gameData.menuItems[2]);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    Phone.waitFor("a new game", () -> GameController.gameState == 2 && GameController.subState == -1);
    Phone.press(Phone.STAR);
    // Two UPs from the top wrap past EXIT to MAIN MENU.
    Phone.press(Phone.UP);
    Phone.press(Phone.UP);
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.canvas.state);
    assertEquals(0, Phone.canvas.currentScene.mode);
  }
}
