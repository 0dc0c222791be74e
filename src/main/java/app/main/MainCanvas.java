/*
 * Sets up the device and the game's audio and menus. configureDevice picks the screen size, lines
 * per page and key codes from a model string, then builds the shared text renderer and font
 * images, so it must run before anything reads screenWidth or screenHeight. Menus are string
 * arrays; where slot 2 exists it holds a sound label that follows soundState, where 1 means sound
 * on and 2 means off. Music and effects are MIDI byte arrays read from resources. Each effect play
 * builds a fresh Player from those bytes, while the background Player is made once per load and
 * then started, paused or closed as the sound state and menus change.
 */
package app.main;

import game.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainCanvas {
    public int fireKey, fireKeyAlt, upKey, upKeyAlt, downKey, downKeyAlt, leftKey, leftKeyAlt, rightKey, rightKeyAlt, leftSoftKey, leftSoftKeyAlt, rightSoftKey, rightSoftKeyAlt;
    public int num1Key, num2Key, num3Key, num7Key, num8Key, num9Key;
    public static int screenWidth, screenHeight;
    public static String deviceModel, gameName;
    public static final Random random = new Random();
    public static int textAnchor = 20;
    public static TextRenderer textRenderer;
    public static Image menuFont, whiteFont;
    public int soundState;
    private Player bgPlayer, pickupPlayer, fallPlayer;
    private byte[] bgMidi, pickupMidi, fallMidi;
    public int textY, textX;
    public String[] menuItems;
    public int softKeyOffset;
    public int linesPerPage;

    private static Image loadedImage;

    // Sets screen size, lines per page and key codes for the given device build.
    public final void configureDevice(String deviceModel) {
        // Eleven is the default kept by the 240x320 group and by any model not named below.
        this.linesPerPage = 11;
        if(deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4")) {
            screenWidth = 176;
            screenHeight = 208;
            this.linesPerPage = 7;
        } else if(deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3")) {
            screenWidth = 240;
            screenHeight = 320;
        } else if(deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("S2") || deviceModel.equals("SE1")) {
            screenWidth = 128;
            screenHeight = 128;
            this.linesPerPage = 6;
        } else if(deviceModel.equals("N40_128_160")) {
            screenWidth = 128;
            screenHeight = 160;
            this.linesPerPage = 6;
        } else if(deviceModel.equals("BB_320_240") || deviceModel.equals("N320_240") || deviceModel.equals("M320_240") || deviceModel.equals("S320_240")) {
            screenWidth = 320;
            screenHeight = 240;
            this.linesPerPage = 8;
        } else if(deviceModel.equals("BB_240_260")) {
            screenWidth = 240;
            screenHeight = 260;
            this.linesPerPage = 8;
        }

        MainCanvas.deviceModel = deviceModel;
        // Models outside this list get key codes only if they are M2, M3 or M320_240. Any other
        // unknown model leaves every key field as it was, which is 0 on a fresh instance.
        if(!deviceModel.equals("N60") && !deviceModel.equals("N40") && !deviceModel.equals("S1") && !deviceModel.equals("S2") && !deviceModel.equals("S3") && !deviceModel.equals("S4") && !deviceModel.equals("SE1") && !deviceModel.equals("N240_320") && !deviceModel.equals("N40_128_160") && !deviceModel.equals("BB_320_240") && !deviceModel.equals("BB_240_260") && !deviceModel.equals("N320_240") && !deviceModel.equals("S320_240")) {
            if(deviceModel.equals("M2") || deviceModel.equals("M3") || deviceModel.equals("M320_240")) {
                this.fireKey = Canvas.KEY_NUM5;
                this.fireKeyAlt = -20;
                this.upKey = Canvas.KEY_NUM2;
                this.upKeyAlt = -1;
                this.downKey = Canvas.KEY_NUM8;
                this.downKeyAlt = -6;
                this.leftKey = Canvas.KEY_NUM4;
                this.leftKeyAlt = -2;
                this.rightKey = Canvas.KEY_NUM6;
                this.rightKeyAlt = -5;
                this.leftSoftKey = Canvas.KEY_STAR;
                this.leftSoftKeyAlt = -21;
                this.rightSoftKey = Canvas.KEY_POUND;
                this.rightSoftKeyAlt = -22;
            }
        } else {
            this.fireKey = Canvas.KEY_NUM5;
            this.fireKeyAlt = -5;
            this.upKey = Canvas.KEY_NUM2;
            this.upKeyAlt = -1;
            this.downKey = Canvas.KEY_NUM8;
            this.downKeyAlt = -2;
            this.leftKey = Canvas.KEY_NUM4;
            this.leftKeyAlt = -3;
            this.rightKey = Canvas.KEY_NUM6;
            this.rightKeyAlt = -4;
            this.leftSoftKey = Canvas.KEY_STAR;
            this.leftSoftKeyAlt = -6;
            this.rightSoftKey = Canvas.KEY_POUND;
            this.rightSoftKeyAlt = -7;
        }

        this.num1Key = Canvas.KEY_NUM1;
        this.num2Key = Canvas.KEY_NUM2;
        this.num3Key = Canvas.KEY_NUM3;

        this.num7Key = Canvas.KEY_NUM7;
        this.num8Key = Canvas.KEY_NUM8;
        this.num9Key = Canvas.KEY_NUM9;
        // The BB_ builds replace the soft keys and use the Canvas game-action constants as their
        // main direction codes, which match what normalizeKey returns for direction actions. Their
        // alternative direction codes lie in 97..122, so normalizeKey passes them through
        // unchanged.
        if(deviceModel.equals("BB_320_240") || deviceModel.equals("BB_240_260")) {
            this.leftSoftKey = Canvas.KEY_STAR;
            this.leftSoftKeyAlt = -21;
            this.rightSoftKey = Canvas.KEY_POUND;
            this.rightSoftKeyAlt = -22;
            this.upKeyAlt = 116;
            this.downKeyAlt = 118;
            this.leftKeyAlt = 97;
            this.rightKeyAlt = 108;
            this.upKey = Canvas.UP;
            this.downKey = Canvas.DOWN;
            this.leftKey = Canvas.LEFT;
            this.rightKey = Canvas.RIGHT;
        }

        // Built after the screen size is fixed, so the renderer gets this device's dimensions;
        // loadImage adds the .png suffix to both font paths.
        textRenderer = new TextRenderer(screenWidth, screenHeight);
        menuFont = loadImage("/t/bNT");
        whiteFont = loadImage("/t/wNT");
    }

    /**
     * Command 0 builds the opening menu. The larger-screen models close the background player,
     * load the MIDI data and show the seven-item menu with a sound row. The 128x128 group gets the
     * six-item menu without one, and any other model gets no menu. Command 99 shows the pause
     * menu, and any other command leaves menuItems null.
     */
    public final void loadMenu(int command) {
        if(this.menuItems != null) this.menuItems = null;

        switch(command) {
            case 0:
                if(!deviceModel.equals("N60") && !deviceModel.equals("M2") && !deviceModel.equals("S4") && !deviceModel.equals("N240_320") && !deviceModel.equals("M3") && !deviceModel.equals("S3") && !deviceModel.equals("N40_128_160") && !deviceModel.equals("BB_320_240") && !deviceModel.equals("BB_240_260") && !deviceModel.equals("N320_240") && !deviceModel.equals("M320_240") && !deviceModel.equals("S320_240")) {
                    if(deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("S2") || deviceModel.equals("SE1")) {
                        this.setMenu(2);
                    }
                } else {
                    this.stopBackground();
                    System.out.println("11111");
                    this.loadMidis();
                    this.setMenu(1);
                }
                break;
            case 99:
                this.setMenu(3);
        }

    }

    /**
     * Flips soundState between 1 and 2 and relabels menu slot 2, so a menu with at least three
     * items must be loaded. Turning sound off closes all three players and drops the music bytes.
     * Turning it on reloads the MIDI data and starts the new background player.
     */
    public final void toggleSound() {
        switch(this.soundState) {
            case 1:
                this.stopBackground();
                this.soundState = 2;
                this.pauseBackground();
                this.clearMidi();
                break;
            case 2:
                this.loadMidis();
                this.soundState = 1;
                this.resumeBackground();
        }

        this.updateMenuLabel(2);
        System.out.println("siound=" + this.soundState);
    }

    /**
     * Same switch as toggleSound, except that turning sound on only prepares the background player
     * through loadMidis and does not start it. It starts later through resumeBackground, for
     * example from setMenu(1).
     */
    public final void toggleMusic() {
        switch(this.soundState) {
            case 1:
                this.soundState = 2;
                this.pauseBackground();
                this.clearMidi();
                break;
            case 2:
                this.loadMidis();
                this.soundState = 1;
        }

        this.updateMenuLabel(2);
    }

    /**
     * Only the first and third arguments are stored.
     */
    public final void setLayout(int top, int unused, int x) {
        this.textY = top;
        this.textX = x;
    }

    /**
     * Any failure is printed and gives null, which startPlayer and stopPlayer tolerate.
     */
    private static Player createPlayer(byte[] data) {
        Player player = null;

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            player = Manager.createPlayer(stream, "audio/midi");
        } catch (Exception e) {
            System.out.println(e);
        }

        return player;
    }

    /**
     * Copies the whole resource into memory one byte at a time. Any exception, such as a missing
     * resource, leaves the result null.
     */
    private byte[] loadResource(String path) {
        byte[] data = null;

        try {
            DataInputStream input = new DataInputStream(this.getClass().getResourceAsStream(path));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int read = 0;

            while((read = input.read()) > -1) {
                output.write(read);
            }

            data = output.toByteArray();
            input.close();
            output.close();
        } catch (Exception e) {
            ;
        }

        return data;
    }

    /**
     * The background bytes are read first and playBackground prepares their player at once,
     * without starting it. The effect bytes are only stored, because playPickup and playFall build
     * their players when needed.
     */
    public final void loadMidis() {
        this.bgMidi = this.loadResource("/s/bg.mid");
        this.playBackground();
        this.fallMidi = this.loadResource("/s/fall.mid");
        this.pickupMidi = this.loadResource("/s/pickup.mid");
    }

    /**
     * The effect bytes are kept; only the background bytes and all three players are dropped.
     */
    private void clearMidi() {
        stopPlayer(this.fallPlayer);
        stopPlayer(this.pickupPlayer);
        stopPlayer(this.bgPlayer);
        this.bgMidi = null;
        this.fallPlayer = null;
        this.pickupPlayer = null;
        this.bgPlayer = null;
    }

    public final void playBackground() {
        try {
            this.bgPlayer = null;
            this.bgPlayer = createPlayer(this.bgMidi);
            this.bgPlayer.prefetch();
            this.bgPlayer.realize();
            // A loop count of -1 makes the background music repeat without end once it is started.
            this.bgPlayer.setLoopCount(-1);
        } catch (MediaException e) {
            ;
        }
    }

    /**
     * Null players and start failures are ignored, so a missing sound does not stop the game.
     */
    private static void startPlayer(Player player) {
        try {
            if(player != null) {
                player.start();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * The player is closed after stopping, so it cannot be restarted; callers replace it with a
     * new one or null it.
     */
    private static void stopPlayer(Player player) {
        try {
            if(player != null) {
                player.stop();
                player.realize();
                player.close();
            }
        } catch (Exception e) {
            ;
        }

    }

    public final void resumeBackground() {
        try {
            if(this.bgPlayer != null) {
                this.bgPlayer.start();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Only stops playback and keeps the player open, so resumeBackground can start it again.
     */
    private void pauseBackground() {
        try {
            if(this.bgPlayer != null) {
                this.bgPlayer.stop();
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Unlike pauseBackground, this closes and drops the background player, so playing again needs
     * playBackground or loadMidis to build a new one.
     */
    public final void stopBackground() {
        try {
            if(this.bgPlayer != null) {
                this.bgPlayer.stop();
                this.bgPlayer.close();
                this.bgPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Runs only when soundState is 1. Both effect players are closed first, so only one effect
     * sounds at a time, and then a fresh player is built from the pickup bytes.
     */
    public final void playPickup() {
        if(this.soundState == 1) {
            stopPlayer(this.pickupPlayer);
            stopPlayer(this.fallPlayer);
            this.pickupPlayer = createPlayer(this.pickupMidi);
            startPlayer(this.pickupPlayer);
            System.out.println("play jump...");
        }
    }

    public final void playFall() {
        if(this.soundState == 1) {
            stopPlayer(this.pickupPlayer);
            stopPlayer(this.fallPlayer);
            this.fallPlayer = createPlayer(this.fallMidi);
            startPlayer(this.fallPlayer);
            System.out.println("fall...");
        }
    }

    /**
     * Menu 1 also applies the sound state: state 1 resumes the background player, and state 2
     * pauses it and releases all players. Menu 3 gets its slot-2 label from updateMenuLabel. Any
     * id other than 1, 2 or 3 leaves menuItems null.
     */
    public final void setMenu(int menuId) {
        this.menuItems = null;
        switch(menuId) {
            case 1:
                this.menuItems = new String[]{"START GAME", "INSTRUCTIONS", "", "SCORECARD", "GLOBAL SCORECARD", "ABOUT PIXELWORKS", "EXIT"};
                switch(this.soundState) {
                    case 1:
                        this.menuItems[2] = "SOUND OFF";
                        this.resumeBackground();
                        System.gc();
                        return;
                    case 2:
                        this.menuItems[2] = "SOUND ON";
                        this.pauseBackground();
                        this.clearMidi();
                        System.gc();
                        return;
                    default:
                        System.gc();
                        return;
                }
            case 2:
                this.menuItems = new String[]{"START GAME", "INSTRUCTIONS", "TOP SCORE", "GLOBAL SCORECARD", "ABOUT PIXELWORKS", "EXIT"};
                break;
            case 3:
                this.menuItems = new String[]{"CONTINUE", "NEW GAME", "", "MAIN MENU", "EXIT"};
                this.updateMenuLabel(2);
        }

        System.gc();
    }

    /**
     * Writes menuItems[2] whatever index is passed, so the current menu needs at least three
     * items. A soundState other than 1 or 2 leaves the label unchanged.
     */
    private void updateMenuLabel(int index) {
        switch(this.soundState) {
            case 1:
                this.menuItems[2] = "SOUND OFF";
                return;
            case 2:
                this.menuItems[2] = "SOUND ON";
            default:
        }
    }

    // Letter key codes pass through; otherwise one of the listed game actions takes precedence.
    public static int normalizeKey(int action, int keyCode) {
        // Example: keyCode 50 with action Canvas.UP returns Canvas.UP. keyCode 116 returns 116
        // even when the action is Canvas.UP, because 97..122 are the lowercase ASCII letters.
        if(keyCode < 97 || keyCode > 122) {
            if(action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT || action == Canvas.FIRE) {
                keyCode = action;
            }
        }

        return keyCode;
    }

    /**
     * On failure the static loadedImage is returned as it stands: null until some load succeeds,
     * and the last image loaded after that.
     */
    public static Image loadImage(String path) {
        try {
            loadedImage = Image.createImage(path + ".png");
        } catch (Exception e) {
            ;
        }

        return loadedImage;
    }

    public final void setGameName(String name) {
        gameName = name;
    }
}
