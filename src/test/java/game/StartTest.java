/*
 * Starts the MIDlet in the emulator and checks the first screens: the sound prompt, where STAR
 * gives soundState 1, then the intro and the main menu's entries. The second test overwrites the
 * stored record and puts another Form in front. It then calls the MIDlet's second start method
 * directly, as the ad SDK does from showAtStart. The canvas must still become current, and the
 * first top score must read 90.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
  @Test
  public void loadingLeadsToTheSoundPromptThenTheIntroAndTheMainMenu() {
    Phone.start();
    assertEquals(Phone.canvas, Phone.current());
    Phone.press(Phone.STAR);
    assertEquals(0, Phone.canvas.state);
    assertEquals(1, Phone.canvas.gameData.soundState);
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.canvas.state);
    assertArrayEquals(new String[] {"START GAME", "INSTRUCTIONS", "SOUND OFF", "SCORECARD", "GLOBAL SCORECARD", "ABOUT PIXELWORKS", "EXIT"}, Phone.canvas.gameData.menuItems);
  }

  // The ad SDK starts the game while its ad is current; a stored email with a '+' does not parse
  @Test
  public void aStoredTableThatDoesNotParseStillLeavesTheAdForTheGame() throws Exception {
    Phone.start();
    Phone.run(() -> {
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF puts a two-byte length before the modified UTF-8 bytes, the form that readUTF
        // reads back.
        new DataOutputStream(bytes).writeUTF("Ann@90/B*0~C^0(D)0!E#0%Ann&ann+dx@example.com$INDIA+");
        // setRecord throws InvalidRecordIDException unless record 1 already exists, so this relies
        // on the store as the earlier start left it.
        RecordStore store = RecordStore.openRecordStore("Acela", true);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      Phone.midlet.display.setCurrent(new Form("ad"));
    });
    // Called on the event thread, as the keys and painting are.
    Phone.run(() -> Phone.midlet.VSERV_BCI_orgApp_Start_001());
    assertEquals(Phone.canvas, Phone.current());
    assertEquals(90, Phone.midlet.topScores[0]);
  }
}
