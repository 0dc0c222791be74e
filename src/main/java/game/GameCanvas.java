/*
 * Runs the game's screens as one state machine: the int state picks what paint draws and how
 * keyPressed reacts, and most transitions assign a new state and swap the images held in
 * background or resources.levelBackground. The constructor wires a GameController to a
 * LevelRenderer and starts a Timer whose GameTickTask repaints every 60 ms, so each paint also
 * advances frameCounter. Startup runs loading (-1), sound prompt (-11), intro image (0) and then
 * the MenuRenderer scene (1). startGame enters state 3, and the score card (11) leads to country
 * selection (10) or back to state 1. ScoreSubmitForm reads the static levelScore when posting.
 */
package game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.gameplay.GameController;
import app.gameplay.LevelRenderer;
import app.main.MainCanvas;

public final class GameCanvas
extends Canvas {
  public GameMIDlet midlet;
  /**
   * Current screen: -1 loading, -11 sound prompt, 0 intro image, 1 menu scene, 3 IntroScreen, 10
   * country selection, 11 score card, 12 wait, -4 overlay, -3 and 8 plain screens; -10 is handled
   * only in keyPressed.
   */
  public int state;
  /**
   * Per-paint counter reused by states -1, -3 and 12; startGame and leaving state 12 reset it to
   * 0, while other transitions keep whatever value was left.
   */
  int frameCounter;
  /**
   * Static so ScoreSubmitForm can read it; copied from controller.score when the score card is
   * left and by showLevelResult, set by setTextForScreen, and zeroed by startGame and
   * returnToMenu.
   */
  public static int levelScore;
  MenuRenderer currentScene;
  Image background;
  ScoreScreen scoreScreen;
  OverlayScreen overlay;
  /**
   * Holds the letter strip, per-letter country lists and selection indexes that paint draws in
   * state 10; created on first use from the score card.
   */
  ConfirmDialog countrySelect;
  public MainCanvas gameData;
  private IntroScreen introScreen;
  GameController controller;
  LevelRenderer resources;
  boolean paused;
  /**
   * Guards state 12 so only one WaitThread starts per wait; cleared when fire closes the overlay
   * in state -4.
   */
  private boolean waitStarted;
  private GameTickTask tickTask;

  /**
   * The controller is wired to loader, view and canvas before the timer starts, since each tick
   * calls repaint and the controller's onTimerTick; the first tick comes after 1 ms, then one
   * every 60 ms.
   */
  public GameCanvas(GameMIDlet appMidlet, MainCanvas loader) {
    this.midlet = appMidlet;
    this.gameData = loader;
    this.controller = new GameController();
    this.controller.loader = loader;
    this.resources = new LevelRenderer(this.controller);
    this.controller.setView(this.resources);
    this.controller.setCanvas(this);
    this.state = -1;
    this.resources.levelBackground = MainCanvas.loadImage("/loading");
    this.tickTask = new GameTickTask(this, this);
    Timer timer = new Timer();
    timer.schedule(this.tickTask, 1, 60L);
  }

  /**
   * Resets counter, pause flag and score, enters state 3 and reuses an existing IntroScreen
   * through reset(); dropping the menu background and text labels lets them be collected during
   * play.
   */
  public final void startGame() {
    this.frameCounter = 0;
    this.state = 3;
    this.paused = false;
    levelScore = 0;
    if (this.introScreen == null) {
      this.introScreen = new IntroScreen(this);
    } else {
      this.introScreen.reset();
    }
    this.background = null;
    this.resources.labels = null;
  }

  /**
   * Drops the score and country screens so System.gc can reclaim them; state 11 recreates them on
   * first use.
   */
  public final void releaseResources() {
    this.scoreScreen = null;
    this.countrySelect = null;
    System.gc();
  }

  public final void paint(Graphics g) {
    // Every state but 3 starts from a black 320 by 320 fill; state 3 leaves all painting to
    // IntroScreen.
    if (this.state != 3) {
      g.setColor(0);
      g.fillRect(0, 0, 320, 320);
    }
    switch (this.state) {
      // State -4 draws the overlay, entered from the wait screen, over the menu background.
      case -4: {
        this.drawBackground(g);
        this.overlay.paint(g);
        break;
      }
      case -3: {
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Counts up to 20 and stays there: reaching 21 steps straight back to 20.
        ++this.frameCounter;
        switch (this.frameCounter) {
          case 21: {
            --this.frameCounter;
          }
        }
        break;
      }
      case 1: {
        this.currentScene.paint(g);
        break;
      }
      case 3: {
        this.introScreen.paint(g);
        this.introScreen.update();
        break;
      }
      case -1: {
        // Loading screen with a progress bar driven by the frame counter
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        g.drawImage(this.resources.levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
        ++this.frameCounter;
        // The bar is drawn for counters 5 to 105 with width frameCounter - 5, so 0 to 100 px
        // inside the 100 px outline. Each paint adds 1, adds 1 more while the value is in 11..90
        // and takes 1 back while it is in 16..60, so the bar moves 2 per frame early and late and
        // 1 in the middle: from 20 it goes 21, 22, back to 21. Past 90 it moves by 1, so 106 is
        // always reached.
        if (this.frameCounter <= 105 && this.frameCounter >= 5) {
          if (this.frameCounter > 10 && this.frameCounter <= 90) {
            ++this.frameCounter;
          }
          if (this.frameCounter > 15 && this.frameCounter <= 60) {
            --this.frameCounter;
          }
          g.setColor(0xFF0000);
          g.fillRect((MainCanvas.screenWidth - 100) / 2, MainCanvas.screenHeight - 20, this.frameCounter - 5, 6);
          g.setColor(0);
          g.drawRect((MainCanvas.screenWidth - 100) / 2, MainCanvas.screenHeight - 20, 100, 6);
        }
        switch (this.frameCounter) {
          // Counter 106 ends loading: the splash is replaced by the sound prompt image and state
          // -11 waits for a yes or no key.
          case 106: {
            this.resources.levelBackground = null;
            this.resources.levelBackground = MainCanvas.loadImage("/sound");
            this.state = -11;
          }
        }
        break;
      }
      case -11: {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        // Anchor 33 is HCENTER|BOTTOM, so the prompt image sits just above the screen's vertical
        // middle.
        g.drawImage(this.resources.levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 33);
        this.drawSoftKeys("YES(*)", "NO(#)", g);
        break;
      }
      case 10: {
        this.drawBackground(g);
        TextRenderer.drawText(g, "SELECT YOUR COUNTRY", MainCanvas.screenWidth / 2, 57, MainCanvas.whiteFont);
        // Letter strip of 15 slots 10 px apart, starting 75 px left of centre. Up to index 14 it
        // shows letters 0..14 and lifts the selected one 2 px in highlightFont; beyond that it
        // scrolls so slot i shows letters[i + letterIndex - 14] and the selection stays in the
        // last slot, e.g. letterIndex 17 shows letters 3..17.
        for (int i = 0; i < 15; ++i) {
          if (this.countrySelect.letterIndex < 15) {
            if (i == this.countrySelect.letterIndex) {
              TextRenderer.drawText(g, this.countrySelect.letters[i], MainCanvas.screenWidth / 2 - 75 + i * 10, 70, this.countrySelect.highlightFont);
              continue;
            }
            TextRenderer.drawText(g, this.countrySelect.letters[i], MainCanvas.screenWidth / 2 - 75 + i * 10, 72, MainCanvas.whiteFont);
            continue;
          }
          if (i == 14) {
            TextRenderer.drawText(g, this.countrySelect.letters[i + (this.countrySelect.letterIndex - 14)], MainCanvas.screenWidth / 2 - 75 + i * 10, 72, this.countrySelect.highlightFont);
            continue;
          }
          TextRenderer.drawText(g, this.countrySelect.letters[i + (this.countrySelect.letterIndex - 14)], MainCanvas.screenWidth / 2 - 75 + i * 10, 72, MainCanvas.whiteFont);
        }
        // Countries under the selected letter, one per 10 px from y 89; the entry at countryIndex
        // is drawn 2 px higher in highlightFont.
        for (int i = 0; i < this.countrySelect.countries[this.countrySelect.letterIndex].length; ++i) {
          if (i == this.countrySelect.countryIndex) {
            TextRenderer.drawText(g, this.countrySelect.countries[this.countrySelect.letterIndex][i], MainCanvas.screenWidth / 2, 22 + i * 10 + 50 + 5 + 12 - 2, this.countrySelect.highlightFont);
            continue;
          }
          TextRenderer.drawText(g, this.countrySelect.countries[this.countrySelect.letterIndex][i], MainCanvas.screenWidth / 2, 22 + i * 10 + 50 + 5 + 12, MainCanvas.whiteFont);
        }
        break;
      }
      case 0: {
        // Anchor 20 is TOP|LEFT; this image stays until fire opens the menu.
        g.drawImage(this.resources.levelBackground, 0, 0, 20);
        break;
      }
      case 8: {
        // State 8 draws only the background, and keyPressed ignores every key here.
        this.drawBackground(g);
        break;
      }
      case 12: {
        this.drawBackground(g);
        TextRenderer.drawText(g, "PLEASE WAIT", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, MainCanvas.whiteFont);
        // The counter cycles 1..20 and then wraps to 0, giving frameCounter / 4, so 0 to 5
        // animated dots.
        ++this.frameCounter;
        if (this.frameCounter > 20) {
          this.frameCounter = 0;
        }
        for (int i = 0; i < this.frameCounter / 4; ++i) {
          TextRenderer.drawText(g, ".", MainCanvas.screenWidth / 2 - 10 + i * 5, MainCanvas.screenHeight / 2 + 10, MainCanvas.whiteFont);
        }
        // The worker thread starts on the first frame at 1, and waitStarted keeps later cycles
        // from starting another.
        if (this.frameCounter == 1 && !this.waitStarted) {
          new WaitThread(this).start();
          this.waitStarted = true;
        }
        // Stays here until overlay exists and reports ready, then shows it in state -4 with the
        // counter reset.
        if (this.overlay == null || !this.overlay.ready) break;
        this.state = -4;
        this.frameCounter = 0;
        break;
      }
      case 11: {
        // Score card: the scorecard image above centre and the controller score drawn by
        // drawNumber from the digit images; a zero score offers replay instead of submission.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        this.drawBackground(g);
        g.drawImage(this.resources.levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 20, 33);
        this.resources.drawNumber(g, this.resources.scoreDigits, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, this.controller.score, 6, 0, false);
        if (this.controller.score == 0) {
          this.drawSoftKeys("PLAY AGAIN(*)", "MENU(#)", g);
        } else {
          this.drawSoftKeys("SUBMIT(*)", "MENU(#)", g);
        }
      }
    }
  }

  public final void keyPressed(int keyCode) {
    // Each branch compares this normalized code with the Canvas constants and with the
    // device-specific fire and soft key codes held in gameData.
    int normKeyCode = MainCanvas.normalizeKey(this.getGameAction(keyCode), keyCode);
    switch (this.state) {
      case -10: {
        // State -10: fire opens the menu scene and drops the splash image.
        if (normKeyCode != Canvas.FIRE && normKeyCode != this.gameData.fireKey && normKeyCode != this.gameData.fireKeyAlt) break;
        this.state = 1;
        this.resources.levelBackground = null;
        break;
      }
      case -4: {
        // Non-fire keys go to the overlay; fire closes it, resets the scene to mode 0 and clears
        // waitStarted so the next wait screen starts a new WaitThread.
        if (normKeyCode != Canvas.FIRE && normKeyCode != this.gameData.fireKey && normKeyCode != this.gameData.fireKeyAlt) {
          this.overlay.keyPressed(normKeyCode);
          break;
        }
        this.state = 1;
        this.currentScene.setMode(0);
        this.overlay = null;
        this.waitStarted = false;
        break;
      }
      case -3: {
        if (normKeyCode != Canvas.FIRE && normKeyCode != this.gameData.fireKey && normKeyCode != this.gameData.fireKeyAlt) break;
        // Fire in state -3 either resets a scene in mode -99 to mode 0 without changing state, or
        // restarts play.
        if (this.currentScene.mode == -99) {
          this.currentScene.setMode(0);
          break;
        }
        this.startGame();
        break;
      }
      case 0: {
        // Fire leaves the intro: both images are released before a mode-0 MenuRenderer is created.
        if (normKeyCode != Canvas.FIRE && normKeyCode != this.gameData.fireKey && normKeyCode != this.gameData.fireKeyAlt) break;
        this.resources.levelBackground = null;
        this.background = null;
        this.currentScene = new MenuRenderer(this, 0);
        this.state = 1;
        System.gc();
        break;
      }
      case 1: {
        this.currentScene.handleKey(normKeyCode);
        break;
      }
      case 3: {
        this.introScreen.handleKey(normKeyCode);
        break;
      }
      case -11: {
        // Star or left soft key turns sound on (soundState 1), loads the MIDI data and starts the
        // music; pound or right soft key sets soundState 2 and stops it. Either way the intro
        // image replaces the prompt and state 0 follows, while other keys do nothing.
        if (normKeyCode == Canvas.KEY_STAR || normKeyCode == this.gameData.leftSoftKey || normKeyCode == this.gameData.leftSoftKeyAlt) {
          this.resources.levelBackground = null;
          this.resources.levelBackground = MainCanvas.loadImage("/intro");
          this.state = 0;
          this.gameData.soundState = 1;
          this.gameData.loadMidis();
          this.gameData.playBackground();
          this.gameData.resumeBackground();
          break;
        }
        if (normKeyCode != Canvas.KEY_POUND && normKeyCode != this.gameData.rightSoftKey && normKeyCode != this.gameData.rightSoftKeyAlt) break;
        this.gameData.soundState = 2;
        this.gameData.stopBackground();
        this.resources.levelBackground = null;
        this.resources.levelBackground = MainCanvas.loadImage("/intro");
        this.state = 0;
        break;
      }
      case 10: {
        this.countrySelect.handleKey(normKeyCode);
        break;
      }
      case 8: {
        break;
      }
      case 11: {
        if (normKeyCode == Canvas.KEY_STAR || normKeyCode == this.gameData.leftSoftKey || normKeyCode == this.gameData.leftSoftKeyAlt) {
          // Left soft key: a score of 0 or less restarts play; otherwise the country and score
          // screens are created on first use, the score is copied into levelScore and country
          // selection begins.
          if (this.controller.score <= 0) {
            this.startGame();
            break;
          }
          if (this.countrySelect == null) {
            this.countrySelect = new ConfirmDialog(this);
          }
          if (this.scoreScreen == null) {
            this.scoreScreen = new ScoreScreen(this.midlet);
          }
          levelScore = this.controller.score;
          this.scoreScreen.setup(true, levelScore);
          this.state = 10;
          break;
        }
        // Right soft key: sets up the score screen without submission, shows it and returns to
        // menu mode 0, reloading either background image only if it is null.
        if (normKeyCode != Canvas.KEY_POUND && normKeyCode != this.gameData.rightSoftKey && normKeyCode != this.gameData.rightSoftKeyAlt) break;
        if (this.scoreScreen == null) {
          this.scoreScreen = new ScoreScreen(this.midlet);
        }
        levelScore = this.controller.score;
        this.scoreScreen.setup(false, levelScore);
        this.scoreScreen.show();
        this.currentScene.setMode(0);
        if (this.background == null) {
          this.background = MainCanvas.loadImage("/mbg");
        }
        if (this.resources.levelBackground == null) {
          this.resources.levelBackground = MainCanvas.loadImage("/panel/nitro");
        }
        this.state = 1;
      }
    }
  }

  public final void keyReleased(int keyCode) {
    // Only in state 3 does releasing a key clear the controller's key action; other states ignore
    // releases.
    switch (this.state) {
      case 3: {
        GameController.resetKeyAction();
      }
    }
  }

  public final void drawBackground(Graphics g) {
    g.drawImage(this.background, 0, 0, 20);
  }

  /**
   * Only while state is 1 do types 4, 21, 5 and 10 replace resources.labels; other types or states
   * keep the old labels, and levelScore is set from score in every case. Each array is laid out in
   * blocks of seven lines with its heading or a blank at the start of each block.
   */
  final void setTextForScreen(int type, int score) {
    switch (this.state) {
      case 1: {
        switch (type) {
          case 4: {
            this.resources.labels = null;
            this.resources.labels = new String[]{"GLOBAL SCORECARD", "RETRIEVAL OF GLOBAL", "SCORECARD DEPENDS ON", "CARRIER NETWORK AND", "HANDSET COMPATIBILITY", "", ""};
            break;
          }
          case 21: {
            this.resources.labels = null;
            this.resources.labels = new String[]{"INSTRUCTIONS", "USE YOUR MOBILE ", "KEYPAD (2,4,6,8) TO ", "GUIDE THE DELIVERY ", "MAN THROUGH THE ", "OFFICE WHILE  ", "AVOIDING OBSTACLES.", "INSTRUCTIONS", "COLLECT AND DELIVER ", "PACKAGES BY RUNNING ", "OVER THE MARKED ", "CIRCLES NEAR THE ", "DESKS. YOU MUST ", "PICK UP AND ", "INSTRUCTIONS", "DELIVER AT LEAST ", "5 PACKAGES ", "RESPECTIVELY IN ", "EACH LEVEL TO  ", "PROGRESS TO THE ", "NEXT LEVEL."};
            System.out.println("instricoution...");
            break;
          }
          case 5: {
            this.resources.labels = null;
            this.resources.labels = new String[]{"ABOUT ACMEGAMES", "DID YOU KNOW THAT  ", "FUGU IS A FATAL ", "DELICACY? NOW ", "EXPERIENCE THE SAME", "HEART POUNDING BUT", "YET DELICIOUSLY ", "ABOUT ACMEGAMES", "PREPARED MENU OF ", "GAMES", "@WWW.ACMEGAMES.EXAMPLE.", "WHAT R U WAITING ", "FOR? GET HOOKED!", ""};
            break;
          }
          case 10: {
            this.resources.labels = null;
            this.resources.labels = new String[]{"", "IT'S THE FIRST DAY", "AT YOUR NEW JOB AS", "A DELIVERY MAN AND", "IF YOU WANT TO ", "KEEP IT, YOU NEED ", "TO STAY ON YOUR ", "", "TOES AND STEER ", "YOUR WAY THROUGH ", "BUSY OFFICES ", "PICKING UP AND ", "MAKING PACKAGE ", "DELIVERIES. ", "", "REMEMBER, SPEED ", "AND EFFICIENCY IS  ", "THE NAME OF THE", "GAME, SO GET  ", "MOVING AND DON'T", "TRIP UP."};
          }
        }
        break;
      }
    }
    levelScore = score;
  }

  /**
   * Frees the level's images, copies the controller score into levelScore and switches the scene
   * to mode 7, creating the scene if needed; state is left unchanged.
   */
  public final void showLevelResult() {
    this.resources.levelBackground = null;
    this.resources.overlay = null;
    this.resources.releaseImages();
    levelScore = this.controller.score;
    if (this.currentScene == null) {
      this.currentScene = new MenuRenderer(this, 7);
    } else {
      this.currentScene.setMode(7);
    }
    System.out.println("GameCanvas levelScore = " + levelScore);
  }

  /**
   * Clears levelScore, sets state 10 and scene mode 0, puts this canvas back on the display and
   * drops every submission object; submitConfig is cleared first only when a score screen existed.
   */
  public final void returnToMenu() {
    levelScore = 0;
    this.state = 10;
    if (this.currentScene == null) {
      this.currentScene = new MenuRenderer(this, 0);
    } else {
      this.currentScene.setMode(0);
    }
    this.midlet.display.setCurrent(this.midlet.gameCanvas);
    if (this.scoreScreen != null && this.midlet.submitConfig != null) {
      this.midlet.submitConfig.clear();
    }
    this.midlet.submitConfig = null;
    this.scoreScreen = null;
    this.countrySelect = null;
    this.midlet.submitScreen = null;
    System.gc();
  }

  /**
   * After releasing the level images, loads the card image and ten digit images, index i from
   * /scorecard/i, then reloads the menu background and enters state 11.
   */
  public final void showScorecard() {
    this.resources.releaseImages();
    this.resources.levelBackground = MainCanvas.loadImage("/scorecard/sc");
    this.resources.scoreDigits = new Image[10];
    for (int i = 0; i < this.resources.scoreDigits.length; ++i) {
      this.resources.scoreDigits[i] = MainCanvas.loadImage("/scorecard/" + i);
    }
    this.background = null;
    this.background = MainCanvas.loadImage("/mbg");
    this.state = 11;
    System.gc();
  }

  /**
   * Black 15 px bar along the bottom with one label 2 px in from each edge; the offset helpers
   * shift each label inward by half its measured width.
   */
  final void drawSoftKeys(String firstSoftKey, String secondSoftKey, Graphics g) {
    g.setColor(0);
    g.fillRect(0, MainCanvas.screenHeight - 15, MainCanvas.screenWidth, 15);
    TextRenderer.drawTextOffsetRight(g, firstSoftKey, 2, MainCanvas.screenHeight - 11, MainCanvas.whiteFont);
    TextRenderer.drawTextOffsetLeft(g, secondSoftKey, MainCanvas.screenWidth - 2, MainCanvas.screenHeight - 11, MainCanvas.whiteFont);
  }
}
