/*
 * Collects the player's name and email before a score is sent, and also reads the saved table into
 * the static data string. setup must run before show, because show displays the form only when
 * submit was true, prefilling both fields from the name and email the midlet remembers. Back
 * returns to the menu and keeps nothing. Any other command first copies both fields into the
 * midlet. OK then submits with no image, and Photo opens the camera screen instead.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

// Where the player types name and email before a score goes to ScoreSubmitForm; also loads the saved table
public final class ScoreScreen extends Form implements CommandListener {
  static String data;
  private final GameMIDlet midlet;
  int score;
  private boolean submitting;
  private final TextField nameField;
  private final TextField emailField;
  private final Command okCommand;
  private final Command photoCommand;
  private final Command backCommand;

  public ScoreScreen(GameMIDlet appMidlet) {
    super("Your Details");
    this.midlet = appMidlet;
    this.nameField = new TextField("Your name:", "", 15, TextField.ANY);
    this.emailField = new TextField("Email:", "", 30, TextField.EMAILADDR);
    this.okCommand = new Command("OK", Command.OK, 1);
    this.photoCommand = new Command("Photo", Command.SCREEN, 2);
    this.backCommand = new Command("Back", Command.BACK, 1);
    this.append(this.nameField);
    this.append(this.emailField);
    this.addCommand(this.okCommand);
    this.addCommand(this.photoCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
  }

  // Reads the saved table from record 1 of "Acela", making the store with an empty record 1 when it is new
  static final void load() {
    data = "";
    try {
      RecordStore store = RecordStore.openRecordStore("Acela", true);
      if (store.getNumRecords() == 0) {
        // A new store has no records, and RMS gives the first added record id 1, so this empty
        // record makes the getRecord(1) below succeed.
        store.addRecord(null, 0, 0);
      }
      byte[] record = store.getRecord(1);
      store.closeRecordStore();
      // An empty record can come back as null or as zero bytes; either way data stays the empty
      // string.
      if (record != null && record.length > 0) {
        data = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
      }
    } catch (Exception e) {
      // Any failure, including a bad UTF read, leaves data as the empty string set above.
      System.out.println(e);
    }
  }

  final void setup(boolean submit, int playerScore) {
    this.submitting = submit;
    this.score = playerScore;
  }

  final void show() {
    if (this.submitting) {
      // Prefill only once a name has been stored by an earlier commandAction, so the first visit
      // shows empty fields.
      if (this.midlet.playerName != null) {
        this.nameField.setString(this.midlet.playerName);
        this.emailField.setString(this.midlet.playerEmail);
      }
      this.midlet.display.setCurrent(this);
    }
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == this.backCommand) {
      this.midlet.gameCanvas.returnToMenu();
      return;
    }
    // Stored before branching so the Photo path also carries the typed details to a later capture.
    this.midlet.playerName = this.nameField.getString();
    this.midlet.playerEmail = this.emailField.getString();
    if (cmd == this.okCommand) {
      this.midlet.submit(null);
    } else {
      this.midlet.display.setCurrent(new SubmitConfig(this.midlet));
    }
  }
}
