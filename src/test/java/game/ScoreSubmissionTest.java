/*
 * Runs score submission against a score server that is started once for the class. Each test sets
 * a score 120 above the best stored one and shows the scorecard from the menu. The tests then pass
 * through the country picker, the details form and the confirmation form, choosing commands
 * through the screens' named command fields as the soft keys would. The main test checks the line
 * the server lists, the top score back on the menu, and the name, email and country after the
 * MIDlet is restarted.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreSubmissionTest {
  private static Process server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = Phone.startServer();
  }

  @AfterClass
  public static void stopServer() {
    server.destroy();
  }

  // A game over with that score
  @Before
  public void scorecard() {
    Phone.toMainMenu();
    Phone.canvas.controller.score = Phone.midlet.topScores[0] + 120;
    Phone.run(() -> Phone.canvas.showScorecard());
  }

  @Test
  public void submittedScoreReachesTheServerAndTheTopFiveAndComesBackAfterARestart() throws Exception {
    int score = Phone.canvas.controller.score;
    Phone.press(Phone.STAR);
    assertEquals(10, Phone.canvas.state);
    // Eight RIGHTs from A reach I, and one DOWN picks INDIA, the second name under I.
    for (int i = 0; i < 8; ++i) {
      Phone.press(Phone.RIGHT);
    }
    Phone.press(Phone.DOWN);
    Phone.press(Phone.FIRE);
    ScoreScreen details = (ScoreScreen) Phone.current();
    ((TextField) details.get(0)).setString("Ann Lee");
    ((TextField) details.get(1)).setString("ann@example.com");
    Phone.command("okCommand");
    String shown = ((StringItem) ((ScoreSubmitForm) Phone.current()).get(0)).getText();
    // The confirmation text is compared character for character, line breaks included.
    assertEquals("Name:Ann Lee\nEmail: ann@example.com\nContrystr: INDIA\nScore: " + score + "\n", shown);
    Phone.command("submitCommand");
    // The space in the submitted name comes back from the server as an underscore.
    assertTrue(Phone.scoreList().contains("Ann_Lee\t" + score + "\tINDIA\n"));
    assertEquals(Phone.canvas, Phone.current());
    assertEquals(0, Phone.canvas.currentScene.mode);
    assertEquals(score, Phone.midlet.topScores[0]);
    // Menu entry 6 ends the MIDlet and start runs it again, so these values must come back from
    // the record store.
    Phone.choose(6);
    Phone.start();
    assertEquals(score, Phone.midlet.topScores[0]);
    assertArrayEquals(new String[] {"Ann Lee", "ann@example.com", "INDIA"}, new String[] {Phone.midlet.topNames[0], Phone.midlet.playerEmail, Phone.midlet.playerCountry});
  }

  @Test
  public void menuOnTheScorecardReturnsWithoutSubmitting() throws Exception {
    String before = Phone.scoreList();
    int best = Phone.midlet.topScores[0];
    // POUND on the scorecard goes back to the menu, and neither the server's list nor the top
    // score may change.
    Phone.press(Phone.POUND);
    assertEquals(Phone.canvas, Phone.current());
    assertEquals(0, Phone.canvas.currentScene.mode);
    assertEquals(before, Phone.scoreList());
    assertEquals(best, Phone.midlet.topScores[0]);
  }

  @Test
  public void photoOpensTheCameraScreenAndBackReturnsToTheDetails() {
    Phone.press(Phone.STAR);
    Phone.press(Phone.FIRE);
    ScoreScreen details = (ScoreScreen) Phone.current();
    Phone.command("photoCommand");
    assertTrue(Phone.current() instanceof SubmitConfig);
    // Capture keeps the camera screen current, and back returns to the same details form object.
    Phone.command("captureCommand");
    assertTrue(Phone.current() instanceof SubmitConfig);
    Phone.command("backCommand");
    assertEquals(details, Phone.current());
  }
}
