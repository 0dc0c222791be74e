package app.main;

import game.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainCanvas {
    public int keyCodeA, keyCodeB, keyCodeC, keyCodeD, keyCodeE, keyCodeF, keyCodeG, keyCodeH, keyCodeI, keyCodeJ, keyCodeK, keyCodeL, keyCodeM, keyCodeN;
    public int keyCodeO, keyCodeP, keyCodeQ, keyCodeR, keyCodeS, keyCodeT;
    public static int screenWidth, screenHeight;
    public static String deviceModel, lastMessage;
    public static final Random random = new Random();
    public static int waitTicks = 20;
    public static TextRenderer canvas;
    public static Image backgroundImage, waterImage;
    public int soundState;
    private Player bgPlayer, pickupPlayer, fallPlayer;
    private byte[] bgMidi, pickupMidi, fallMidi;
    public int pointerX, pointerY;
    public String[] menuItems;
    public int scoreCounter;
    public int gridSize;

    private static Image loadedImage;

    // Sets screen size, grid size and key codes for the given device build.
    public final void configureDevice(String deviceModel) {
        this.gridSize = 11;
        if(deviceModel.equals("N60") || deviceModel.equals("M2") || deviceModel.equals("S4")) {
            screenWidth = 176;
            screenHeight = 208;
            this.gridSize = 7;
        } else if(deviceModel.equals("N240_320") || deviceModel.equals("M3") || deviceModel.equals("S3")) {
            screenWidth = 240;
            screenHeight = 320;
        } else if(deviceModel.equals("N40") || deviceModel.equals("S1") || deviceModel.equals("S2") || deviceModel.equals("SE1")) {
            screenWidth = 128;
            screenHeight = 128;
            this.gridSize = 6;
        } else if(deviceModel.equals("N40_128_160")) {
            screenWidth = 128;
            screenHeight = 160;
            this.gridSize = 6;
        } else if(deviceModel.equals("BB_320_240") || deviceModel.equals("N320_240") || deviceModel.equals("M320_240") || deviceModel.equals("S320_240")) {
            screenWidth = 320;
            screenHeight = 240;
            this.gridSize = 8;
        } else if(deviceModel.equals("BB_240_260")) {
            screenWidth = 240;
            screenHeight = 260;
            this.gridSize = 8;
        }

        MainCanvas.deviceModel = deviceModel;
        String deviceName = deviceModel;
        if(!deviceName.equals("N60") && !deviceName.equals("N40") && !deviceName.equals("S1") && !deviceName.equals("S2") && !deviceName.equals("S3") && !deviceName.equals("S4") && !deviceName.equals("SE1") && !deviceName.equals("N240_320") && !deviceName.equals("N40_128_160") && !deviceName.equals("BB_320_240") && !deviceName.equals("BB_240_260") && !deviceName.equals("N320_240") && !deviceName.equals("S320_240")) {
            if(deviceName.equals("M2") || deviceName.equals("M3") || deviceName.equals("M320_240")) {
                this.keyCodeA = 53;
                this.keyCodeB = -20;
                this.keyCodeC = 50;
                this.keyCodeD = -1;
                this.keyCodeE = 56;
                this.keyCodeF = -6;
                this.keyCodeG = 52;
                this.keyCodeH = -2;
                this.keyCodeI = 54;
                this.keyCodeJ = -5;
                this.keyCodeK = 42;
                this.keyCodeL = -21;
                this.keyCodeM = 35;
                this.keyCodeN = -22;
            }
        } else {
            this.keyCodeA = 53;
            this.keyCodeB = -5;
            this.keyCodeC = 50;
            this.keyCodeD = -1;
            this.keyCodeE = 56;
            this.keyCodeF = -2;
            this.keyCodeG = 52;
            this.keyCodeH = -3;
            this.keyCodeI = 54;
            this.keyCodeJ = -4;
            this.keyCodeK = 42;
            this.keyCodeL = -6;
            this.keyCodeM = 35;
            this.keyCodeN = -7;
        }

        this.keyCodeO = 49;
        this.keyCodeP = 50;
        this.keyCodeQ = 51;

        this.keyCodeR = 55;
        this.keyCodeS = 56;
        this.keyCodeT = 57;
        if(deviceName.equals("BB_320_240") || deviceName.equals("BB_240_260")) {
            this.keyCodeK = 42;
            this.keyCodeL = -21;
            this.keyCodeM = 35;
            this.keyCodeN = -22;
            this.keyCodeD = 116;
            this.keyCodeF = 118;
            this.keyCodeH = 97;
            this.keyCodeJ = 108;
            this.keyCodeC = 1;
            this.keyCodeE = 6;
            this.keyCodeG = 2;
            this.keyCodeI = 5;
        }

        canvas = new TextRenderer(screenWidth, screenHeight);
        backgroundImage = loadImage("/t/bNT");
        waterImage = loadImage("/t/wNT");
    }

    public final void handleCommand(int command) {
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

    public final void setPointer(int x, int unused, int y) {
        this.pointerX = x;
        this.pointerY = y;
    }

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

    public final void loadMidis() {
        this.bgMidi = this.loadResource("/s/bg.mid");
        this.playBackground();
        this.fallMidi = this.loadResource("/s/fall.mid");
        this.pickupMidi = this.loadResource("/s/pickup.mid");
    }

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
            this.bgPlayer.setLoopCount(-1);
        } catch (MediaException e) {
            ;
        }
    }

    private static void startPlayer(Player player) {
        try {
            if(player != null) {
                player.start();
            }
        } catch (Exception e) {
            ;
        }

    }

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

    private void pauseBackground() {
        try {
            if(this.bgPlayer != null) {
                this.bgPlayer.stop();
            }
        } catch (Exception e) {
            ;
        }

    }

    public final void stopBackground() {
        try {
            if(this.bgPlayer != null) {
                this.bgPlayer.stop();
                this.bgPlayer.close();
                this.bgPlayer = null;
            }
        } catch (Exception caught) {
            Exception e = caught;
            e.printStackTrace();
        }

        System.gc();
    }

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
        if(keyCode < 97 || keyCode > 122) {
            if(action == 1 || action == 6 || action == 2 || action == 5 || action == 8) {
                keyCode = action;
            }
        }

        return keyCode;
    }

    public static Image loadImage(String path) {
        try {
            loadedImage = Image.createImage(path + ".png");
        } catch (Exception e) {
            ;
        }

        return loadedImage;
    }

    public final void setLastMessage(String message) {
        lastMessage = message;
    }
}
