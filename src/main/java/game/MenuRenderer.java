/*
 * Draws and drives the non-gameplay screens of GameCanvas, each named by an integer mode. setMode
 * switches screens: it puts the canvas in state 1, loads the images, text and layout that mode
 * needs, and resets the selection. paint draws the current mode each frame, and handleKey turns
 * key codes into selection moves, page turns, mode changes, or calls that start the game or quit.
 * GameCanvas.levelScore is shared static state that these screens reuse as a page number, an arrow
 * choice or a level value. The selected button in modes 0 and 99 pulses because paint rewrites the
 * alpha of a cached pixel copy on every frame.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.main.MainCanvas;

final class MenuRenderer
{

  private final GameCanvas game;
  /**
   * Current screen id. handleKey sets it directly in one place (-200) without going through
   * setMode.
   */
  int mode;
  private Image buttonImage;
  /**
   * ARGB copy of buttonGlow, filled only in mode 0 and rewritten in place by paint. Mode 99 draws
   * from it too, so mode 0 must have been set before mode 99.
   */
  private int[] buttonPixels;
  // 1 = fading out, 2 = fading in, 3 = fade finished
  private int fadeState;
  /**
   * Glow alpha applied by paint. Starting at 255 it drops by 20 each frame to 15, then rises by 20
   * to 235 and stays there until a menu move restarts the fade.
   */
  private int alpha;
  /**
   * Index into gameData.menuItems for modes 0 and 99; setMode resets it to 0.
   */
  private int selectedIndex;

  MenuRenderer(GameCanvas game, int initialMode)
  {
    this.game = game;
    // Start at the initial menu/mode immediately.
    setMode(initialMode);
  }

  final void setMode(int newMode)
  {
    // Entering the menus from another canvas state drops the button frame, so the reference is
    // gone before images are loaded again.
    if (this.game.state != 1)
    {
      this.game.resources.buttonFrame = null;
      if (this.mode == 0)
      {
        System.out.println("create menu_bnt");
        System.gc();
      }
    }
    // Every mode change puts the canvas in state 1. Callers that need another state must set it
    // after setMode, as handleKey does for mode 6.
    this.game.state = 1;
    this.mode = newMode;
    // paint reads labels for modes 4, 5, 10 and 21, so each of those cases must leave it refilled.
    this.game.resources.labels = null;
    switch (this.mode)
    {
      case 0:
      {
        // Returning to the main menu drops the score screen and the dialog; mode 7 recreates them
        // when it needs them.
        if (this.game.scoreScreen != null)
        {
          this.game.scoreScreen = null;
        }
        if (this.game.countrySelect != null)
        {
          this.game.countrySelect = null;
        }

        this.game.gameData.loadMenu(this.mode);
        this.game.gameData.setLayout(60, 35, MainCanvas.screenWidth / 2);
        // Each image reference is cleared before its reload, so the old image can be collected
        // before the new one is allocated.
        this.game.resources.buttonFrame = null;
        this.game.resources.buttonFrame = MainCanvas.loadImage("/btn1");
        this.game.resources.buttonGlow = null;
        this.game.resources.buttonGlow = MainCanvas.loadImage("/btn0");
        this.buttonImage = null;
        this.buttonImage = MainCanvas.loadImage("/btn2");
        Image mask = this.game.resources.buttonGlow;

        // The pixel buffer takes its size from buttonGlow, and paint rebuilds the glow image with
        // that same width and height, so the two must stay in step.
        int imgWidth = mask.getWidth();
        int imgHeight = mask.getHeight();
        this.buttonPixels = new int[imgWidth * imgHeight];
        mask.getRGB(this.buttonPixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        // Restart the fade fully opaque, in the dimming phase.
        this.alpha = 255;
        this.fadeState = 1;
        System.gc();

        break;
      }
      case 1:
        this.game.setTextForScreen(this.mode, 0);
        this.game.gameData.setLayout(90, 50, 12);
        break;
      case 2:
        this.game.setTextForScreen(this.mode, 0);
        this.game.gameData.setLayout(90, 50, 12);
        break;

      case 4:
        this.game.setTextForScreen(this.mode, 0);
        this.game.gameData.setLayout(60, 22, 15);
        // paint uses softKeyOffset to place the mode 7 soft-key labels above the bottom edge.
        this.game.gameData.softKeyOffset = 15;
        // Paged screens always open on page 1.
        GameCanvas.levelScore = 1;
        break;
      case 5:
        this.game.gameData.setLayout(60, 25, 13);
        this.game.setTextForScreen(this.mode, 0);

        GameCanvas.levelScore = 1;
        break;

      case 7:
        this.game.setTextForScreen(this.mode, 0);
        this.game.gameData.setLayout(60, 22, 12);
        this.game.gameData.softKeyOffset = 15;
        break;

      case 10:
        this.game.gameData.setLayout(60, 25, 12);
        this.game.setTextForScreen(this.mode, 0);

        GameCanvas.levelScore = 1;
        break;

      case 21:
        this.game.gameData.setLayout(60, 25, 13);
        this.game.setTextForScreen(this.mode, 0);

        GameCanvas.levelScore = 1;
        break;


      case 30:

        // Mode 30 keeps a two-way choice in levelScore, starting at 1; up sets it to 1 and down
        // sets it to 2.
        GameCanvas.levelScore = 1;
        break;

      case 99:

        // Mode 99 shares the list drawing of mode 0 but reuses the button pixels loaded by mode 0.
        this.game.gameData.loadMenu(this.mode);
        this.game.gameData.setLayout(60, 25, 8);
        break;

      case 211:
        this.game.gameData.setLayout(114, 25, 13);
        this.game.setTextForScreen(this.mode, 0);

        break;
      case 212:
        this.game.gameData.setLayout(114, 25, 13);

        this.game.setTextForScreen(this.mode, 0);
        break;
      default:
        break;
    }


    this.selectedIndex = 0;

    // The background and the button frame load only when background is null.
    if (this.game.background == null)
    {
      this.game.background = MainCanvas.loadImage("/mbg");
      this.game.resources.buttonFrame = null;
      this.game.resources.buttonFrame = MainCanvas.loadImage("/btn1");


    }
    System.gc();


  }

  final void paint(Graphics g)
  {
    // Clearing to black first covers any part of the screen that the background does not draw.
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    this.game.drawBackground(g);

    switch (this.mode)
    {
      case 0:
      case 99:
      {
        String[] items = this.game.gameData.menuItems;
        int top = this.game.gameData.textY;
        int left = this.game.gameData.textX;

        // Rows are 21 pixels apart and each button sits 5 pixels above its text. With textY 100,
        // item 2 draws its text at 142 and its button at 137. Anchor 17 is Graphics.HCENTER |
        // Graphics.TOP, so buttons are centred across the screen.
        for (int index = 0; index < items.length; index++)
        {
          int y = top + index * 21 - 5;
          if (index == this.selectedIndex)
          {
            int centerX = MainCanvas.screenWidth / 2;
            int[] pixels = this.buttonPixels;
            // Every nonzero pixel takes the current alpha and keeps its RGB; pixels that are fully
            // zero stay transparent. Because the buffer is overwritten in place, each frame's
            // alpha replaces the one before.
            for (int i = 0; i < pixels.length; i++)
            {
              int red = pixels[i] >> 16 & 0xFF;
              int green = pixels[i] >> 8 & 0xFF;
              int blue = pixels[i] & 0xFF;
              if (pixels[i] != 0)
              {
                pixels[i] = this.alpha << 24 | red << 16 | green << 8 | blue;
              }
            }

            // Trace from 255: 255, 235, ..., 15. Then 15 - 20 is not above zero, so the phase
            // turns to rising: 15, 35, ..., 235. Then 235 + 20 is not below 255, so the fade stops
            // at 235.
            switch (this.fadeState)
            {
              case 1:
                if (this.alpha - 20 > 0)
                {
                  this.alpha -= 20;
                  break;
                }
                this.fadeState = 2;
                break;
              case 2:
                if (this.alpha + 20 < 255)
                {
                  this.alpha += 20;
                  break;
                }
                this.fadeState = 3;
                break;
              default:
                break;
            }

            // A new RGB image with alpha processing is built every frame, since the buffer's alpha
            // changes each frame.
            Image image = Image.createRGBImage(pixels, this.game.resources.buttonGlow.getWidth(), this.game.resources.buttonGlow.getHeight(), true);
            g.drawImage(image, centerX, y, 17);
            System.gc();
            //draw btn1
            g.drawImage(this.game.resources.buttonFrame, MainCanvas.screenWidth / 2, y - 1, 17);

            TextRenderer.drawText(g, items[index], left, top + index * 21, MainCanvas.menuFont);
          }
          else
          {
            // Unselected items use the plain button image, with no fade.
            g.drawImage(this.buttonImage, MainCanvas.screenWidth / 2, y, 17);

            TextRenderer.drawText(g, items[index], left, top + index * 21, MainCanvas.menuFont);
          }
        }
        return;
      }

      // These modes draw only overlays on the background; modes 6 and 30 draw nothing more.
      case 1:
      case 2:
      case 6:
      case 7:
      case 30:
      case 211:
      case 212:
        switch (this.mode)
        {
          case 1:
          case 2:
          {
            // levelScore picks the arrow: 0 draws a down arrow, 1 an up arrow, and any other value
            // none.
            drawArrow(g, GameCanvas.levelScore, MainCanvas.screenWidth / 2, 190);
            return;
          }
          case 5:
          {
            return;
          }
          case 7:
          {
            g.setColor(0);
            // A black strip 15 pixels high at the bottom carries the soft-key labels, placed
            // softKeyOffset pixels above the bottom edge.
            g.fillRect(0, MainCanvas.screenHeight - 15, MainCanvas.screenWidth, 15);
            TextRenderer.drawTextOffsetLeft(g, "NO(#)", MainCanvas.screenWidth - 2, MainCanvas.screenHeight - this.game.gameData.softKeyOffset, MainCanvas.menuFont);
            TextRenderer.drawTextOffsetRight(g, "YES(*)", 2, MainCanvas.screenHeight - this.game.gameData.softKeyOffset, MainCanvas.menuFont);
            return;
          }
          default:
          {
            // titles for the time and build mode screens
            if (this.mode == 211)
            {
              TextRenderer.drawText(g, "Time Mode", MainCanvas.screenWidth / 2, this.game.gameData.textY - 20, MainCanvas.menuFont);
            }
            else if (this.mode == 212)
            {
              TextRenderer.drawText(g, "Build Mode", MainCanvas.screenWidth / 2, this.game.gameData.textY - 20, MainCanvas.menuFont);
            }

            return;
          }
        }
      case 3:
      {
        int top = 0;
        // The table's top edge depends on the device profile. N60, M2 and S4 give 77; N240_320, M3
        // and S3 give 122; N40_128_160 gives 45; BB_320_240, N320_240, M320_240 and S320_240 give
        // 95. N40, S1, S2, SE1 and any other profile keep 0.
        if (!MainCanvas.deviceModel.equals("N60") && !MainCanvas.deviceModel.equals("M2") && !MainCanvas.deviceModel.equals("S4"))
        {
          if (!MainCanvas.deviceModel.equals("N240_320") && !MainCanvas.deviceModel.equals("M3") && !MainCanvas.deviceModel.equals("S3"))
          {
            if (!MainCanvas.deviceModel.equals("N40") && !MainCanvas.deviceModel.equals("S1") && !MainCanvas.deviceModel.equals("S2") && !MainCanvas.deviceModel.equals("SE1"))
            {
              if (MainCanvas.deviceModel.equals("N40_128_160"))
              {
                top = 45;
              }
              else if (!MainCanvas.deviceModel.equals("BB_320_240") && !MainCanvas.deviceModel.equals("N320_240") && !MainCanvas.deviceModel.equals("M320_240") && !MainCanvas.deviceModel.equals("S320_240"))
              {
                MainCanvas.deviceModel.equals("BB_240_260");
              }
              else
              {
                top = 95;
              }
            }
          }
          else
          {
            top = 122;
          }
        }
        else
        {
          top = 77;
        }
        // Three equal columns span the screen width minus 40 pixels. On a 240-wide screen each
        // column is 66, the table is 198 wide and it starts at x 21.
        int columnWidth = (MainCanvas.screenWidth - 40) / 3;
        // Six bands: a black header, then alternating greys. Each band is 20 tall but they are 17
        // apart, so neighbours overlap by 3 pixels.
        for (int row = 0; row <= 5; row++)
        {
          if (row == 0)
          {
            g.setColor(0);
          }
          else if (row % 2 == 1)
          {
            g.setColor(62, 62, 62);
          }
          else
          {
            g.setColor(42, 42, 42);
          }
          g.fillRect((MainCanvas.screenWidth - columnWidth * 3) / 2, row * 17 + top, columnWidth * 3, 20);
        }
        g.setColor(16777215);
        // The divider is 102 pixels tall, six bands at 17 each. It splits the one-column rank area
        // from the two-column score area.
        g.fillRect((MainCanvas.screenWidth - columnWidth * 3) / 2 + columnWidth, top, 1, 102);
        TextRenderer.drawText(g, "TOP SCORE", MainCanvas.screenWidth / 2, top - 9, MainCanvas.menuFont);
        TextRenderer.drawText(g, "RANK", (MainCanvas.screenWidth - columnWidth * 3) / 2 + columnWidth / 2, top + 5, MainCanvas.menuFont);
        TextRenderer.drawText(g, "SCORE", (MainCanvas.screenWidth - columnWidth * 3) / 2 + columnWidth * 2, top + 5, MainCanvas.menuFont);
        g.setColor(16777215);
        // Only topScores are drawn. The rank is the index plus one, and the score is centred in
        // the wider right area.
        for (int rank = 0; rank < 5; rank++)
        {
          TextRenderer.drawText(g, (rank + 1) + "", (MainCanvas.screenWidth - columnWidth * 3) / 2 + columnWidth / 2, rank * 17 + top + 20, MainCanvas.menuFont);
          TextRenderer.drawText(g, this.game.midlet.topScores[rank] + "", (MainCanvas.screenWidth - columnWidth * 3) / 2 + columnWidth * 2, rank * 17 + top + 20, MainCanvas.menuFont);
        }
        this.game.drawSoftKeys("", "BACK(#)", g);
        return;
      }
      case 4:
      case 5:
      case 10:
      case 21:
      {
        int offset = 0;

        // levelScore is a 1-based page number here: with 10 lines per page, page 2 starts at label
        // 10.
        int from = (GameCanvas.levelScore - 1) * this.game.gameData.linesPerPage;
        int row = 0;

        // Stops at the page size or at the end of labels, so a short last page is drawn in part.
        // When the loop ends, row holds the number of lines drawn.
        for (; row < this.game.gameData.linesPerPage && from < this.game.resources.labels.length; from++, row++)
        {
          if (row == 0)
          {
            offset = 10;
          }
          else
          {
            offset = 20;
          }
          offset -= 15;
          TextRenderer.drawText(g, this.game.resources.labels[from], MainCanvas.screenWidth / 2, row * 14 + this.game.gameData.textY + offset, MainCanvas.menuFont);
        }

        // Arrows go below the last line drawn. The first page shows only a down arrow, and page
        // labels.length / linesPerPage shows only an up arrow. Pages in between show the up arrow
        // with the down arrow 10 pixels under it. With 30 labels and 10 per page, page 3 gets only
        // the up arrow.
        if (this.game.resources.labels.length != this.game.gameData.linesPerPage)
        {
          if (GameCanvas.levelScore - 1 == 0)
          {
            drawArrow(g, 0, MainCanvas.screenWidth / 2, row * 14 + this.game.gameData.textY + offset);
          }
          else if (GameCanvas.levelScore - 1 == this.game.resources.labels.length / this.game.gameData.linesPerPage - 1)
          {
            drawArrow(g, 1, MainCanvas.screenWidth / 2, row * 14 + this.game.gameData.textY + offset);
          }
          else
          {
            drawArrow(g, 1, MainCanvas.screenWidth / 2, row * 14 + this.game.gameData.textY + offset);
            drawArrow(g, 0, MainCanvas.screenWidth / 2, row * 14 + this.game.gameData.textY + offset + 10);
          }
        }

        // Soft-key labels match handleKey: in mode 10, star goes back and pound starts the game.
        if (this.mode == 4)
        {
          this.game.drawSoftKeys("CONTINUE(*)", "BACK(#)", g);
          return;
        }
        if (this.mode == 7)
        {
          this.game.drawSoftKeys("YES(*)", "NO(#)", g);
          return;
        }
        if (this.mode == 21)
        {
          this.game.drawSoftKeys("", "BACK(#)", g);
          return;
        }
        if (this.mode == 10)
        {
          this.game.drawSoftKeys("BACK(*)", "START(#)", g);
          return;
        }
        if (this.mode == 5)
        {
          this.game.drawSoftKeys("", "BACK(#)", g);
          return;
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Draws a 9-line triangle centred on x. Each line spans x - i/2 to x + i/2, and every two lines
   * move down one pixel. Type 0 narrows from 9 pixels wide to a point, so it points down; type 1
   * widens from a point, so it points up. Other types draw nothing.
   */
  private static void drawArrow(Graphics g, int type, int x, int y)
  {
    g.setColor(16777215);
    switch (type)
    {
      case 0: /*下*/
        for (int i = 8, j = 0; i >= 0; i--, j++)
        {
          g.drawLine(x - i / 2, y + j / 2, x + i / 2, y + j / 2);
        }
        break;

      case 1: /*上*/
        for (int i = 0, j = 0; i < 9; i++, j++)
        {
          g.drawLine(x - i / 2, y + j / 2, x + i / 2, y + j / 2);
        }
        break;
      default:
        break;
    }
  }


  // ----------------------------------------------------------------
  // INPUT HANDLERS
  // ----------------------------------------------------------------
  final void handleKey(int keyCode)
  {
    // Modes with their own key rules are handled first. Every other mode falls to the default
    // branch, which checks fire, down, up and pound in that order and then checks star. Each key
    // is accepted as either the Canvas constant or one of the two codes held in gameData.
    switch (this.mode)
    {
      case -200:
        if (keyCode != Canvas.FIRE && keyCode != this.game.gameData.fireKey && keyCode != this.game.gameData.fireKeyAlt)
        {
          break;
        }
        // Mode -200 is left only by fire, which returns to the -20 screen.
        setMode(-20);
        return;

      case 1:
        // Up acts only while levelScore is 1 and down only while it is 0, matching the arrow paint
        // draws for this mode. Fire opens mode 10.
        if (keyCode != Canvas.FIRE && keyCode != this.game.gameData.fireKey && keyCode != this.game.gameData.fireKeyAlt)
        {
          if (keyCode != Canvas.DOWN && keyCode != this.game.gameData.downKey && keyCode != this.game.gameData.downKeyAlt)
          {
            if (keyCode != Canvas.UP && keyCode != this.game.gameData.upKey && keyCode != this.game.gameData.upKeyAlt || GameCanvas.levelScore != 1)
            {
              break;
            }
            this.game.setTextForScreen(this.mode, 0);
            return;
          }
          if (GameCanvas.levelScore == 0)
          {
            this.game.setTextForScreen(this.mode, 1);
            return;
          }
          break;
        }
        setMode(10);
        return;

      case 2:
        if (keyCode != Canvas.FIRE && keyCode != this.game.gameData.fireKey && keyCode != this.game.gameData.fireKeyAlt)
        {
          if (keyCode != Canvas.DOWN && keyCode != this.game.gameData.downKey && keyCode != this.game.gameData.downKeyAlt)
          {
            if (keyCode != Canvas.UP && keyCode != this.game.gameData.upKey && keyCode != this.game.gameData.upKeyAlt || GameCanvas.levelScore != 1)
            {
              break;
            }
            this.game.setTextForScreen(this.mode, 0);
            return;
          }
          if (GameCanvas.levelScore == 0)
          {
            this.game.setTextForScreen(this.mode, 1);
            return;
          }
          break;
        }
        // Mode 2 returns to the main menu on fire and otherwise behaves like mode 1.
        setMode(0);
        return;

      case 3:
        if (keyCode != Canvas.KEY_POUND && keyCode != this.game.gameData.rightSoftKey && keyCode != this.game.gameData.rightSoftKeyAlt)
        {
          if (keyCode != Canvas.FIRE && keyCode != this.game.gameData.fireKey && keyCode != this.game.gameData.fireKeyAlt)
          {
            break;
          }
          setMode(0);
          return;
        }
        setMode(0);
        return;

      case 4:
        if (keyCode != Canvas.KEY_POUND && keyCode != this.game.gameData.rightSoftKey && keyCode != this.game.gameData.rightSoftKeyAlt)
        {
          if (keyCode != Canvas.KEY_STAR && keyCode != this.game.gameData.leftSoftKey && keyCode != this.game.gameData.leftSoftKeyAlt)
          {
            break;
          }
          // Continue leaves the menus by setting the canvas state to 12, without changing mode.
          this.game.state = 12;
          return;
        }
        setMode(0);
        return;

      case 6:
        // Any key leaves mode 6. The state is set after setMode because setMode forces state 1.
        setMode(66);
        this.game.state = 6;
        return;

      case 7:
        if (keyCode != Canvas.KEY_STAR && keyCode != this.game.gameData.leftSoftKey && keyCode != this.game.gameData.leftSoftKeyAlt)
        {
          if (keyCode != Canvas.KEY_POUND && keyCode != this.game.gameData.rightSoftKey && keyCode != this.game.gameData.rightSoftKeyAlt)
          {
            break;
          }
          // Both answers first overwrite levelScore with the controller's level. Pound calls setup
          // with false, shows the score screen and returns to the main menu.
          if (this.game.scoreScreen == null)
          {
            this.game.scoreScreen = new ScoreScreen(this.game.midlet);
          }
          GameCanvas.levelScore = this.game.controller.level;
          this.game.scoreScreen.setup(false, GameCanvas.levelScore);
          this.game.scoreScreen.show();
          setMode(0);
          this.game.state = 1;
          return;
        }
        // Star calls setup with true and moves the canvas to state 10 while staying in mode 7.
        if (this.game.countrySelect == null)
        {
          this.game.countrySelect = new ConfirmDialog(this.game);
        }
        if (this.game.scoreScreen == null)
        {
          this.game.scoreScreen = new ScoreScreen(this.game.midlet);
        }
        GameCanvas.levelScore = this.game.controller.level;
        this.game.scoreScreen.setup(true, GameCanvas.levelScore);
        this.game.state = 10;
        return;

      default:
      {
        if (keyCode != Canvas.FIRE && keyCode != this.game.gameData.fireKey && keyCode != this.game.gameData.fireKeyAlt)
        {
          if (keyCode != Canvas.DOWN && keyCode != this.game.gameData.downKey && keyCode != this.game.gameData.downKeyAlt)
          {
            if (keyCode != Canvas.UP && keyCode != this.game.gameData.upKey && keyCode != this.game.gameData.upKeyAlt)
            {
              // Pound returns modes 5 and 21 to the main menu and starts the game from mode 10
              // without the stopBackground call that fire makes. In other modes it does nothing.
              if (keyCode == Canvas.KEY_POUND || keyCode == this.game.gameData.rightSoftKey || keyCode == this.game.gameData.rightSoftKeyAlt)
              {
                if (this.mode != 5 && this.mode != 21 && this.mode != 3)
                {
                  if (this.mode == 10)
                  {
                    GameCanvas.levelScore = 0;
                    this.game.resources.releaseImages();
                    this.game.startGame();
                    this.game.gameData.menuItems = null;
                    System.out.println("game start...");
                  }
                }
                else
                {
                  setMode(0);
                }
              }
            }
            else
            {
              switch (this.mode)
              {
                case 0:
                case 99:
                  this.fadeState = 1;
                  // Moving up wraps: from item 0 of a 7-item menu the index becomes 6. Any move
                  // restarts the glow fade.
                  if (--this.selectedIndex < 0)
                  {
                    this.selectedIndex += this.game.gameData.menuItems.length;
                  }
                  break;
                case 5:
                case 10:
                case 21:
                  // Page numbers do not go below 1.
                  if (GameCanvas.levelScore > 1)
                  {
                    GameCanvas.levelScore--;
                  }
                  System.out.println("5555");
                  break;
                case 30:
                  GameCanvas.levelScore = 1;
                  break;
                default:
                  break;
              }
            }
          }
          else
          {
            switch (this.mode)
            {
              case 0:
              case 99:
                this.fadeState = 1;
                // Moving down wraps to item 0 after the last item.
                this.selectedIndex = (this.selectedIndex + 1) % this.game.gameData.menuItems.length;
                break;
              case 5:
              case 10:
              case 21:
                // The page limit is labels.length / linesPerPage with integer division: with 30
                // labels and 10 per page, the page stops at 3.
                if (GameCanvas.levelScore <= this.game.resources.labels.length / this.game.gameData.linesPerPage - 1)
                {
                  GameCanvas.levelScore++;
                }
                System.out.println("55----55");
                break;
              case 30:
                GameCanvas.levelScore = 2;
                break;
              default:
                break;
            }
          }
        }
        else
        {
          switch (this.mode)
          {
            case -20:
              // In mode -20, item 0 returns to the main menu. Any other item sets mode -200
              // directly, skipping setMode, so the canvas state, labels and selection stay as they
              // are.
              switch (this.selectedIndex)
              {
                case 0:
                  setMode(0);
                  break;
                default:
                {
                  this.game.frameCounter = 0;
                  GameCanvas.levelScore = 1;
                  this.mode = -200;
                  break;
                }
              }
              break;
            case 0:
              // Main menu items by position: 0 opens mode 10, 1 mode 21, 2 calls toggleSound, 3
              // the top-score table, 4 mode 4 and 5 mode 5. Item 6 calls stopBackground and then
              // showAdAtEnd.
              switch (this.selectedIndex)
              {
                case 0:
                  setMode(10);
                  break;
                case 1:
                  setMode(21);
                  break;
                case 2:
                  this.game.gameData.toggleSound();
                  break;
                case 3:
                  setMode(3);
                  break;
                case 4:
                  setMode(4);
                  break;
                case 5:
                  setMode(5);
                  break;
                case 6:
                  this.game.gameData.stopBackground();
                  this.game.midlet.showAdAtEnd();
                  break;
                default:
                  break;
              }
              break;
            case 5:
            case 21:
              setMode(0);
              break;
            case 10:
              // Starting the game resets levelScore to 0, releases the menu images and drops the
              // menu list, so any later list menu needs a setMode that loads its list again.
              GameCanvas.levelScore = 0;
              this.game.gameData.stopBackground();
              this.game.resources.releaseImages();
              this.game.startGame();
              this.game.gameData.menuItems = null;
              System.out.println("game start...");
              break;
            case 30:
              this.game.state = 3;
              GameCanvas.levelScore = 0;
              break;
            case 99:
              // Mode 99 items: 0 sets state 3 and clears paused, and 1 calls startGame. Item 2
              // releases game and menu resources and switches the current scene to mode 0. Item 3
              // calls showAdAtEnd.
              switch (this.selectedIndex)
              {
                case 0:
                  this.game.state = 3;
                  this.game.paused = false;
                  break;
                case 1:
                  this.game.startGame();
                  break;
                case 2:
                  this.game.releaseResources();
                  this.game.resources.releaseImages();
                  this.game.currentScene.setMode(0);
                  this.game.state = 1;
                  break;
                case 3:
                  this.game.midlet.showAdAtEnd();
                  break;
                default:
                  break;
              }
              break;
            case 211:
            case 212:
              setMode(21);
              break;
            default:
              break;
          }
        }
        // Star or the left soft key returns every default-branch mode to the main menu, after any
        // action above; in mode 10 this is the BACK key.
        if (keyCode != Canvas.KEY_STAR && keyCode != this.game.gameData.leftSoftKey && keyCode != this.game.gameData.leftSoftKeyAlt)
        {
          break;
        }
        setMode(0);
        break;
      }
    }
  }

}
