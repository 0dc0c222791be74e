/*
 * Opens the global scorecard from main menu entry 4 in two setups. One uses the server from
 * Phone.startServer, and the other points the proxy at a port where nothing listens. The test's
 * own URL requests use the same http.proxyHost and http.proxyPort properties as the emulator, so
 * its submissions reach the same server.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;

public class GlobalScorecardTest {
  @Before
  public void mainMenu() {
    Phone.toMainMenu();
  }

  // GLOBAL SCORECARD, its notice, CONTINUE(*) and PLEASE WAIT until the list is there
  private static OverlayScreen globalScorecard() {
    Phone.choose(4);
    assertEquals(4, Phone.canvas.currentScene.mode);
    // STAR passes the notice screen (mode 4). Canvas state -4 is taken as the list having arrived,
    // and the overlay is then read.
    Phone.press(Phone.STAR);
    Phone.waitFor("the global scorecard", () -> Phone.canvas.state == -4);
    return Phone.canvas.overlay;
  }

  private static void fireReturns() {
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.canvas.state);
    assertEquals(0, Phone.canvas.currentScene.mode);
  }

  @Test
  public void listsTheSubmittedScoresBestFirst() throws Exception {
    Process server = Phone.startServer();
    try {
      new URL("http://www.acmegames.example/backend/scoresubmission.asp?game=DeliverXpress&name=BOB&score=50&series=M2&country=INDIA").openStream().close();
      new URL("http://www.acmegames.example/backend/scoresubmission.asp?game=DeliverXpress&name=AL&score=300&series=M2&country=PERU").openStream().close();
      OverlayScreen overlay = globalScorecard();
      // The higher score comes first, whatever order the scores were submitted in.
      assertArrayEquals(new String[][] {{"AL", "300", "PERU"}, {"BOB", "50", "INDIA"}}, overlay.rows);
      fireReturns();
    } finally {
      server.destroy();
    }
  }

  @Test
  public void withoutTheServerItSaysConnectionFailed() throws Exception {
    // freePort closes its socket before returning, so the connection to that port fails.
    Phone.useProxy(Phone.freePort());
    assertEquals("CONNECTION FAILED", globalScorecard().message);
    fireReturns();
  }
}
