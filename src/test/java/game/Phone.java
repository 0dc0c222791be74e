package game;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import app.gameplay.GameController;
import app.main.MainCanvas;
import app.runner.PlayerController;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs GameMIDlet in MicroEmulator's headless runtime, once a test JVM, and presses its keys
final class Phone {
  /**
   * MIDP key codes of the number, star and pound keys are their characters' codes, so FIRE is 53.
   */
  static final int FIRE = '5', UP = '2', DOWN = '8', RIGHT = '6', STAR = '*', POUND = '#';
  static GameMIDlet midlet;
  static GameCanvas canvas;

  interface Condition {
    boolean holds();
  }

  // Starts the MIDlet, again after it has ended
  static void start() {
    if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
      return;
    }
    // File RMS keeps record stores across a restart; the system class loader gives the tests the
    // game's own classes, so the cast works and static fields read here are the game's.
    Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "game.GameMIDlet"});
    waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
    canvas = midlet.gameCanvas;
    waitFor("the sound prompt", () -> canvas.state == -11);
  }

  // From the sound prompt: NO(#) and FIRE past the intro
  static void toMainMenu() {
    start();
    if (canvas.state == -11) {
      press(POUND);
      waitFor("the intro", () -> canvas.state == 0);
      press(FIRE);
    } else {
      // When the game already runs, returnToMenu goes on the event thread as a key would.
      run(() -> canvas.returnToMenu());
    }
    waitFor("the main menu", () -> canvas.state == 1 && canvas.currentScene != null && canvas.currentScene.mode == 0);
  }

  static boolean ended() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  // The score server stand-in from stubs/, with the emulator's HTTP sent to it through the proxy setting
  static Process startServer() throws Exception {
    int port = freePort();
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", String.valueOf(port)).redirectErrorStream(true).start();
    // Reading the first line waits until the server listens; the path is relative, so tests run
    // from the folder holding stubs.
    new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    useProxy(port);
    return server;
  }

  static void useProxy(int port) {
    // java.net reads these properties for each connection in this JVM, so the tests' own URL calls
    // use them too.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
  }

  static int freePort() throws Exception {
    // The socket closes on return, leaving the port free with nothing listening on it.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  // What the stand-in answers for the global score list
  static String scoreList() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = new URL("http://www.acmegames.example/backend/scorelist.asp").openStream()) {
      for (int b; (b = in.read()) != -1; ) {
        out.write(b);
      }
    }
    return out.toString("UTF-8");
  }

  // Runs game code on the emulator's event thread, where keys and painting run
  static void run(Runnable code) {
    // Returns only after the code has run, as settle waits for the event thread.
    display().getDisplay().callSerially(code);
    settle();
  }

  static void press(int key) {
    DisplayAccess access = display();
    access.keyPressed(key);
    access.keyReleased(key);
    settle(access);
  }

  static void hold(int key) {
    display().keyPressed(key);
    settle();
  }

  static void release(int key) {
    display().keyReleased(key);
    settle();
  }

  // Keeps the delivery man in the lane between low and high (his y) until the condition holds
  static void play(String what, int low, int high, Condition until, long millis) {
    long end = System.currentTimeMillis() + millis;
    int held = 0;
    while (!until.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("played in vain for " + what);
      }
      PlayerController player = canvas.controller.player;
      // y grows downward: below low steers DOWN, above high UP; no steering without a player or
      // while his state is -10 or -24.
      int key = player == null || player.state == -10 || player.state == -24 ? 0 : player.y < low ? DOWN : player.y > high ? UP : 0;
      // Keys change only when the direction does, so a held key is not pressed again every 20 ms.
      if (key != held) {
        if (held != 0) {
          release(held);
        }
        if (key != 0) {
          hold(key);
        }
        held = key;
      }
      sleep(20);
    }
    // Released at the end so no key stays held into the next step.
    if (held != 0) {
      release(held);
    }
  }

  // Marks the circles of the desks still to come on one desk track: every one with a package
  // in the pickup phase (flag 1), every one waiting for a delivery in the delivery phase (flag 0)
  static boolean stock(int track) {
    int[][] slots = canvas.controller.deskTracks[track].slots;
    for (int s = 0; s < slots.length; ++s) {
      if (GameController.gameState == 2 && slots[s][1] > MainCanvas.screenWidth / 2) {
        slots[s][4] = 1;
      } else if (GameController.gameState == 222 && slots[s][1] < -20) {
        slots[s][4] = 0;
        slots[s][5] = 0;
      }
    }
    // Always true, so it can lead an until condition and mark the slots again at each poll.
    return true;
  }

  // The main menu entry at that index, moving DOWN from the top entry, then FIRE
  static void choose(int index) {
    // Assumes the cursor is on the top entry.
    for (int i = 0; i < index; ++i) {
      press(DOWN);
    }
    press(FIRE);
  }

  // Chooses the screen's command that is kept in the named field, as the soft key would
  static void command(String field) {
    Displayable screen = current();
    try {
      Field kept = screen.getClass().getDeclaredField(field);
      kept.setAccessible(true);
      Command command = (Command) kept.get(screen);
      run(() -> display().commandAction(command, screen));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Displayable current() {
    return display().getCurrent();
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static void settle() {
    settle(display());
  }

  // Waits until the emulator's event thread has handled all that was posted before, and what that posted
  // in turn (setCurrent), while it still runs
  static void settle(DisplayAccess access) {
    for (int round = 0; round < 2; ++round) {
      CountDownLatch handled = new CountDownLatch(1);
      access.getDisplay().callSerially(handled::countDown);
      try {
        // A round not handled within 5 seconds is given up without failing.
        handled.await(5, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static void waitFor(String what, Condition condition) {
    waitFor(what, condition, 20000);
  }

  static void waitFor(String what, Condition condition, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("waited in vain for " + what);
      }
      // Polls every 20 ms; the two-argument form waits up to 20 seconds.
      sleep(20);
    }
  }
}
