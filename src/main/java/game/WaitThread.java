/*
 * Does the request on its own thread and fills a new OverlayScreen from the body. Only after that
 * does it mark the screen ready and put it in the canvas's overlay field, so the canvas never gets
 * a half-filled screen from this thread. Any failure sets the message instead, including a code
 * other than 200 or text that setRows cannot split.
 */
package game;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.main.MainCanvas;

// Fetches the global score list from the game's backend and hands GameCanvas a ready OverlayScreen
final class WaitThread extends Thread {
  private final GameCanvas canvas;

  WaitThread(GameCanvas gameCanvas) {
    this.canvas = gameCanvas;
  }

  public final void run() {
    OverlayScreen screen = new OverlayScreen();
    HttpConnection connection = null;
    try {
      connection = (HttpConnection) Connector.open("http://www.acmegames.example/backend/scorelist.asp?game=" + MainCanvas.gameName + "&series=" + MainCanvas.deviceModel);
      if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
        throw new Exception("HTTP response code: " + connection.getResponseCode());
      }
      InputStream in = connection.openInputStream();
      StringBuffer answer = new StringBuffer();
      int c;
      while ((c = in.read()) != -1) {
        // Each byte read becomes one char, so the text is taken as single-byte characters.
        answer.append((char) c);
      }
      in.close();
      screen.setRows(answer.toString());
    } catch (Exception e) {
      System.out.println(e);
      screen.message = "CONNECTION FAILED";
    }
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
    }
    screen.ready = true;
    this.canvas.overlay = screen;
  }
}
