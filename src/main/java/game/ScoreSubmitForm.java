/*
 * Form for sending a score: the name and email fields start from the MIDlet's stored player
 * details, and Submit copies them back before anything is sent. When the SubmitConfig carries a
 * payload, Submit POSTs those bytes to the scoring backend with the game, player, score, device
 * and country in the query string, then runs loadScores and puts the game canvas back. loadScores
 * repeats the request as a GET, merges the score into the MIDlet's local top-five table and saves
 * the table with the player details to a record store. Back behaves differently for the snapshot
 * and text-only constructors.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.main.MainCanvas;

public final class ScoreSubmitForm extends Form implements CommandListener {
  private GameMIDlet midlet;
  private HttpConnection connection;
  /**
   * Opened and closed inside loadScores, and null otherwise.
   */
  private static RecordStore recordStore;
  /**
   * Last table string written by loadScores.
   */
  private static String savedScores;
  private TextField nameField;
  private TextField emailField;
  private Command backCommand;
  private Command submitCommand;
  /**
   * Supplies the upload payload and, through its midlet field, the player details used in the POST
   * query.
   */
  private SubmitConfig scoreRecord;
  private int score;
  private Image image;
  /**
   * True only when the snapshot constructor gets a non-null image; chooses what Back does.
   */
  private boolean hasImage;

  /**
   * Snapshot variant: shows the image with Submit and Back commands.
   */
  public ScoreSubmitForm(GameMIDlet appMidlet, int playerScore, SubmitConfig config, Image snapshot) {
    super("Submit Your Score");
    this.midlet = appMidlet;
    this.score = playerScore;
    this.scoreRecord = config;
    this.image = null;
    if (snapshot != null) {
      this.image = snapshot;
      this.hasImage = true;
    }
    this.submitCommand = new Command("Submit", Command.SCREEN, 1);
    this.backCommand = new Command("Back", Command.CANCEL, 1);
    this.nameField = new TextField("Your name:", "", 15, TextField.ANY);
    this.emailField = new TextField("Email:", "", 30, TextField.ANY);
    this.nameField.setString(appMidlet.playerName);
    this.emailField.setString(appMidlet.playerEmail);
    this.addCommand(this.submitCommand);
    this.addCommand(this.backCommand);
    this.append(this.image);
    this.setCommandListener(this);
  }

  /**
   * Text-only variant: shows a summary of the stored name, email, country and score, with Submit
   * and Cancel.
   */
  public ScoreSubmitForm(GameMIDlet appMidlet, int playerScore, SubmitConfig config) {
    super("Submit Your Score");
    this.midlet = appMidlet;
    this.score = playerScore;
    this.scoreRecord = config;
    this.hasImage = false;
    this.submitCommand = new Command("Submit", Command.SCREEN, 1);
    this.backCommand = new Command("Cancel", Command.CANCEL, 1);
    this.nameField = new TextField("Your name:", "", 15, TextField.ANY);
    this.emailField = new TextField("Email:", "", 30, TextField.ANY);
    this.nameField.setString(appMidlet.playerName);
    this.emailField.setString(appMidlet.playerEmail);
    this.addCommand(this.submitCommand);
    this.addCommand(this.backCommand);
    this.append("Name:" + appMidlet.playerName + "\nEmail: " + appMidlet.playerEmail + "\nContrystr: " + appMidlet.playerCountry + "\nScore: " + playerScore + "\n");
    this.setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == this.submitCommand) {
      this.midlet.playerName = this.nameField.getString();
      this.midlet.playerEmail = this.emailField.getString();
      try {
        // The upload happens only when a payload exists; otherwise the flow goes straight to
        // loadScores.
        if (this.scoreRecord != null && this.scoreRecord.payload != null) {
          byte[] data = this.scoreRecord.payload;
          OutputStream dos = null;
          String encoding = null;
          // Pick an upload format the device's snapshot encoder supports
          if (System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("PNG") != -1) {
            encoding = "png";
          } else if (System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("JPEG") != -1) {
            encoding = "jpg";
          } else if (System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("JPG") != -1) {
            encoding = "jpg";
          } else if (System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("GIF") != -1) {
            encoding = "gif";
          }
          // Spaces in the name become underscores before percent-encoding, and the score sent is
          // the static GameCanvas.levelScore, not this.score. If no snapshot encoding matched,
          // encoding stays null and the query ends in encoding=null.
          String urlData = "http://www.acmegames.example/backend/scoresubmission.asp?" + "game=" + MainCanvas.gameName + "&name=" + encodeParam(this.scoreRecord.midlet.playerName.replace(' ', '_')) + "&score=" + GameCanvas.levelScore + "&series=" + MainCanvas.deviceModel + "+&email=" + encodeParam(this.scoreRecord.midlet.playerEmail) + "&country=" + encodeParam(this.scoreRecord.midlet.playerCountry);
          String url = urlData + "&encoding=" + encoding;
          HttpConnection httpConn = (HttpConnection) Connector.open(url);
          try {
            httpConn.setRequestProperty("User-Agent", System.getProperty("microedition.profiles"));
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestMethod("POST");
            dos = httpConn.openOutputStream();
            if (this.scoreRecord.payload != null) {
              dos.write(data, 0, data.length);
              System.out.println("msg length is" + data.length);
            } else {
              System.out.println("msg is null");
            }
            dos.flush();
            int responseCode = httpConn.getResponseCode();
            // A non-200 reply becomes an IOException that the outer catch prints; the finally
            // block still runs.
            if (responseCode != HttpConnection.HTTP_OK) {
              throw new IOException("HTTP response code: " + responseCode);
            }
            System.out.println("success!");
          } catch (ClassCastException e) {
            throw new IllegalArgumentException("Not an HTTP URL");
          } finally {
            // Whatever the outcome, the stream and connection are closed and the canvas is
            // restored.
            if (dos != null) {
              dos.close();
            }
            httpConn.close();
            this.scoreRecord.midlet.gameCanvas.returnToMenu();
          }
        }
      } catch (Exception e) {
        System.out.print(e);
      }
      // Runs after the upload attempt even when it failed, since the catch above only prints the
      // exception.
      this.loadScores();
      this.midlet.gameCanvas.returnToMenu();
      System.gc();
    } else if (cmd == this.backCommand) {
      // With a snapshot, Back discards the current config and shows a new SubmitConfig; otherwise
      // it returns to the canvas.
      if (this.hasImage) {
        if (this.scoreRecord != null) {
          this.scoreRecord.clear();
        }
        this.scoreRecord = null;
        this.scoreRecord = new SubmitConfig(this.midlet);
        this.midlet.display.setCurrent(this.scoreRecord);
      } else {
        this.midlet.gameCanvas.returnToMenu();
      }
    }
  }

  /**
   * Percent-encodes a query value: null becomes the text null, bytes come from UTF-8 (platform
   * default if unsupported), letters, digits and - _ . * pass through, and every other byte
   * becomes %XX in upper-case hex, e.g. x+y gives x%2By and é gives %C3%A9.
   */
  private static String encodeParam(String value) {
    String text = String.valueOf(value);
    byte[] bytes;
    try {
      bytes = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      bytes = text.getBytes();
    }
    String hex = "0123456789ABCDEF";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; ++i) {
      // Masking turns the signed byte into 0..255, so c >> 4 and c & 0xF each index 0..15 in hex.
      int c = bytes[i] & 0xFF;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*') {
        sb.append((char) c);
      } else {
        sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
      }
    }
    return sb.toString();
  }

  /**
   * Shows a waiting message, sends the same query as a GET with this.score and reads only the
   * response code. On success the form is emptied and Submit removed; on any failure it is emptied
   * and shows Connection Failed. The local table is updated either way.
   */
  private void loadScores() {
    int scoreVal = this.score;
    String nameValue = this.midlet.playerName;
    this.append("Please wait while retrieving online scores...");
    try {
      String urlstring = "http://www.acmegames.example/backend/scoresubmission.asp?" + "game=" + MainCanvas.gameName + "&name=" + encodeParam(this.midlet.playerName.replace(' ', '_')) + "&score=" + this.score + "&series=" + MainCanvas.deviceModel + "+&email=" + encodeParam(this.midlet.playerEmail) + "&country=" + encodeParam(this.midlet.playerCountry);
      this.connection = (HttpConnection) Connector.open(urlstring);
      this.connection.getResponseCode();
      this.connection.close();
      while (this.size() > 0) {
        this.delete(this.size() - 1);
      }
      this.removeCommand(this.submitCommand);
    } catch (Exception e) {
      e.printStackTrace();
      while (this.size() >= 1) {
        this.delete(this.size() - 1);
      }
      this.append("Connection Failed\n");
    }
    // Insert the new score into the local top-five table
    for (int j = 0; j < 5; ++j) {
      // Insertion by carrying: once the new score beats a slot it takes that slot and the
      // displaced entry moves on down. With 900, 700, 500, 300, 100 and a new 600, slot 2 gets 600
      // and carries 500, slot 3 gets 500 and carries 300, slot 4 gets 300, and 100 falls off. The
      // strict comparison puts a tie after the existing equal score.
      if (this.midlet.topScores[j] < scoreVal) {
        int tempScore = this.midlet.topScores[j];
        this.midlet.topScores[j] = scoreVal;
        scoreVal = tempScore;
        String tempName = this.midlet.topNames[j];
        this.midlet.topNames[j] = nameValue;
        nameValue = tempName;
      }
    }
    // Serialize the table and player details with separator characters
    savedScores = "" + this.midlet.topNames[0] + "@" + this.midlet.topScores[0] + "/" + this.midlet.topNames[1] + "*" + this.midlet.topScores[1] + "~" + this.midlet.topNames[2] + "^" + this.midlet.topScores[2] + "(" + this.midlet.topNames[3] + ")" + this.midlet.topScores[3] + "!" + this.midlet.topNames[4] + "#" + this.midlet.topScores[4] + "%" + this.midlet.playerName + "&" + this.midlet.playerEmail + "$" + this.midlet.playerCountry + "+";
    try {
      byte[] record = null;
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream bdos = new DataOutputStream(baos);
        // writeUTF prefixes a two-byte length and fails above 65535 encoded bytes; that
        // IOException is rethrown as RecordStoreException.
        bdos.writeUTF(savedScores);
        record = baos.toByteArray();
        bdos.close();
      } catch (IOException e) {
        throw new RecordStoreException();
      }
      // Opens the store, creating it if absent, and overwrites record ID 1; if that record does
      // not exist, setRecord throws InvalidRecordIDException, a RecordStoreException caught below.
      recordStore = RecordStore.openRecordStore("Acela", true);
      try {
        recordStore.setRecord(1, record, 0, record.length);
      } finally {
        // Closes the store even when writing failed, ignoring close errors, and clears the static
        // reference.
        if (recordStore != null) {
          try {
            recordStore.closeRecordStore();
          } catch (RecordStoreException recordStoreException) {
          }
          recordStore = null;
        }
      }
    } catch (RecordStoreException e) {
      System.out.println("xxxxxxxxx");
    }
  }
}
