/*
 * Runs a two-scene side-scrolling round as a per-frame state machine. update() loads images in
 * stages, scrolls the floor, wall, scenery and three desk tracks, and tests the player against
 * desk boxes and package spots; onKey() turns device keys into the shared keyAction and drives the
 * pause and menu states. In the first scene (gameState 2) the layers scroll with factor 1 and
 * touching a spot holding a package picks it up. Gamestate 20 then rebuilds everything for the
 * second scene (gameState 222), which scrolls with factor -1 and where packages are delivered to
 * empty spots. The second scene ends in level advance (12) or an end screen (-100), and end
 * screens count up to -1000 and the scorecard. Much of the state is static (gameState, subState,
 * keyAction, camera, doorX, sceneMode), and setView and setCanvas must run before update or onKey
 * reach the view or canvas.
 */
package app.gameplay;

import app.main.MainCanvas;
import app.runner.ObstacleTrack;
import app.runner.PlayerController;
import game.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameController
{
    /**
     * Main canvas that supplies the configurable key codes, pickup and fall sounds and the pause
     * menu item list.
     */
    public MainCanvas loader;
    public int score;
    public int phase;
    /**
     * Countdown reset to 120 per round; onTimerTick lowers it by one per tick in states 2 and 22
     * only.
     */
    public int timer;
    /**
     * Shared counter whose meaning depends on gameState: loading milestone in state 1, frame count
     * on end and level-up screens, selected menu entry in pause state -2, and grace frames after
     * the last life is lost.
     */
    public int gameCount;
    /**
     * State to return to when the pause (-2) or the '#' screen (-3) is left.
     */
    private int savedState;
    public int bonus;
    /**
     * Packages carried; picked up in the first scene, spent on deliveries in the second, never
     * allowed below zero.
     */
    public int packageCount;
    public int lives;
    /**
     * Deliveries made in the second scene; more than 4 leads to the level-up state 12 instead of
     * an end screen.
     */
    public int deliveries;
    /**
     * Snapshot of packageCount taken when the second scene is laid out.
     */
    public int pendingPackages;
    public PlayerController player;
    public static int gameState;
    public static int subState;
    /**
     * Current direction request, one of actionUp, actionDown, actionLeft, actionRight, or noAction
     * (-1) after resetKeyAction.
     */
    public static byte keyAction;
    public static int level;
    /**
     * X of the exit door; set to the right screen edge near the end of the first scene and far
     * past the left edge near the end of the second.
     */
    public static int doorX;
    public static int cameraX;
    public static int cameraY;
    public static byte actionUp = 50;
    public static byte actionDown = 56;
    public static byte actionLeft = 57;
    public static byte actionRight = 58;
    private static byte noAction = -1;
    /**
     * Scene phase flag: 1 or 2 while running, 3 once the second scene's door is placed, and 4 ends
     * the second scene's run-out.
     */
    public static int sceneMode = 1;
    private static int spawnCounter;
    /**
     * Random 0 to 59 values redrawn whenever a desk slot in the second scene gets its column 6
     * flag set to 1.
     */
    public static int walkerOffset1;
    public static int walkerOffset0;
    public static int walkerOffset2;
    public static int walkerX1;
    public int walkerTick1;
    public int walkerShift1;
    public int walkerY1;
    public static int walkerX0;
    public int walkerTick0;
    public int walkerShift0;
    public int walkerY0;
    public static int walkerX2;
    public int walkerTick2;
    public int walkerShift2;
    public int walkerY2;
    /**
     * Point where the player was last hit, taken from the player's first cycle frame offsets.
     */
    public int hitX;
    public int hitY;
    public ObstacleTrack floorLayer;
    public ObstacleTrack wallLayer;
    public ObstacleTrack sceneryLayer;
    /**
     * Three desk rows, each with four slots; slot column 1 is used as x and column 0 as y in the
     * collision tests, and columns 4 and 5 hold the state of the two package spots per desk.
     */
    public ObstacleTrack[] deskTracks;
    /**
     * Four rows of {id, kind}: ids 0 to 2 are desk tracks with kind 1 and id 4 is the player with
     * kind 2, ordered by updateDrawOrder.
     */
    public int[][] drawOrder;
    /**
     * Ten fixed x positions inside one 690-pixel scenery span.
     */
    int[] sceneryOffsets;
    /**
     * 1 while the layers are halted after a hit, 0 while they scroll; keeps the stop and resume
     * calls from repeating every frame.
     */
    private int stopFlag;
    /**
     * Count of middle-track desk passes; reaching 2 ends a scene's running phase.
     */
    private int deskCount;
    /**
     * Latch for the second scene: 1 waits for the middle track's slot to reach x 0, 2 waits for it
     * to leave past the right edge, so each pass counts once.
     */
    private int deskPassFlag;
    /**
     * Scroll step per frame, starting at 3 and raised by one per level up to 7.
     */
    private int scrollSpeed;
    /**
     * Five {x, y} random offsets, x in 15 to 34 and y in 0 to 29.
     */
    public int[][] boxOffsets;
    int frameTick;
    private LevelRenderer view;
    /**
     * Read only by state 22, which stays active while it is between 1 and 8 and the timer is
     * running.
     */
    public int timerTicks;
    private GameCanvas canvas;

    /**
     * Prepares a new game and leaves gameState at 1, so the following update calls step through
     * handleCountMilestone until it loads the first scene.
     */
    public final void initialize()
    {
        gameCount = 0;
        phase = 1;
        gameState = 11;
        level = 1;
        keyAction = 0;
        // gameState 11 set above is overwritten below before any other code can see it.
        System.gc();
        gameState = 1;
        scrollSpeed = 3;
        score = 0;
        boxOffsets = new int[5][2];
        for(int i = 0; i < boxOffsets.length; i++)
        {
            boxOffsets[i][0] = 15 + randomInt(20);
            boxOffsets[i][1] = randomInt(30);
        }

    }

    /**
     * Drops the player and all layers so the garbage collector can reclaim them before a rebuild
     * or image reload.
     */
    private void releaseResources()
    {
        player = null;
        floorLayer = null;
        wallLayer = null;
        sceneryLayer = null;
        deskTracks = null;
        System.gc();
    }

    /**
     * Called once per frame in state 1, so each count marks a frame: at 2 images and layers are
     * released, at 10 the view reloads its images, at 25 the round is reset and the first scene is
     * built. With five lives and 120 timer seconds it then runs in state 2. Every other count
     * returns without action.
     */
    private void handleCountMilestone()
    {
        gameCount++;
        System.out.println((new StringBuffer("gameCount=")).append(gameCount).toString());
        switch(gameCount)
        {
        case 2:
            view.releaseImages();
            releaseResources();
            return;

        case 5:
        default:
            return;

        case 25:
            gameCount = 0;
            timer = 120;
            score = 0;
            bonus = 0;
            packageCount = 0;
            level = 1;
            subState = -1;
            deskCount = 0;
            cameraY = 0;
            cameraX = 0;
            // loadAssets runs positionLayers, which sets the counters again; gameState must change
            // only after the layers exist, since state 2 reads them.
            loadAssets();
            gameState = 2;
            lives = 5;
            System.out.println("init over...");
            System.gc();
            break;

        case 15:
            return;

        case 20:
            return;

        case 10:
            view.loadImages();
            break;
        }
    }

    /**
     * Adds delta unless the total would drop below zero, e.g. 2 plus -1 gives 1 but 0 plus -1
     * stays 0. Any -1 call counts a delivery whether or not it applied; the only -1 caller first
     * checks packageCount is at least 1.
     */
    private void adjustPackageCount(int delta)
    {
        if(packageCount + delta >= 0)
        {
            packageCount += delta;
        }
        if(delta == -1)
        {
            deliveries++;
        }
    }

    /**
     * Raises the bonus by a fixed 10 per call.
     */
    private void addBonus(int amount)
    {
        bonus += 10;
    }

    /**
     * Raises the score by a fixed 10 per call and plays the pickup sound.
     */
    private void addScore(int amount)
    {
        score += 10;
        loader.playPickup();
    }

    /**
     * Builds the first scene. createLayers must run first because it also releases the old layers,
     * and positionLayers must follow the image loads because it reads the floor and wall image
     * sizes. updateDrawOrder needs both player and desk tracks to exist.
     */
    private void loadAssets()
    {
        createLayers();
        view.roundImages = null;
        view.floorImage = null;
        view.floorImage = MainCanvas.loadImage("/bg/floor");
        view.wallImage = null;
        view.wallImage = MainCanvas.loadImage("/bg/wall");
        view.tiles = null;
        view.tiles = new Image[3];
        view.tiles[0] = MainCanvas.loadImage("/desk/d3");
        view.tiles[1] = MainCanvas.loadImage("/desk/d4");
        view.tiles[2] = MainCanvas.loadImage("/desk/d5");
        view.icons = null;
        view.icons = new Image[3];
        int i = 0;
        // Loads /desk/1 through /desk/3 into the three icon slots.
        do
        {
            if(i >= view.icons.length)
            {
                break;
            }
            view.icons[i] = MainCanvas.loadImage((new StringBuffer("/desk/")).append(i + 1).toString());
            i++;
        } while(true);
        view.loadDoorImages(1);
        System.gc();
        positionLayers();
        updateDrawOrder();
        System.gc();
    }

    /**
     * Creates fresh, unpositioned layers; slot coordinates are filled later by positionLayers or
     * resetGameLayout.
     */
    private void createLayers()
    {
        releaseResources();
        player = new PlayerController();
        floorLayer = new ObstacleTrack();
        floorLayer.init(1, 3);
        wallLayer = new ObstacleTrack();
        wallLayer.init(1, 3);
        sceneryLayer = new ObstacleTrack();
        sceneryLayer.init(3, 2);
        deskTracks = new ObstacleTrack[3];
        for(int i = 0; i < deskTracks.length; i++)
        {
            deskTracks[i] = new ObstacleTrack();
        }

        // Three desk tracks plus the player give four draw entries.
        drawOrder = new int[4][2];
    }

    /**
     * Puts the player into the draw list before the first desk track whose first slot's y plus 40
     * is greater than the player's y minus 10. If none qualifies, the player goes last. Only slot
     * 0 of each track is tested.
     */
    private void updateDrawOrder()
    {
        for(int i = 0; i < deskTracks.length; i++)
        {
            drawOrder[i][0] = i;
            drawOrder[i][1] = 1;
        }

        // Example: if track 1 is the first match, insertAt is 1, rows 3 and 2 take ids 2 and 1,
        // and row 1 becomes the player, giving {0,1},{4,2},{1,1},{2,1}.
        int insertAt = drawOrder.length - 1;
        for(int d = 0; d < deskTracks.length; d++)
        {
            if(deskTracks[d].slots[0][0] + 40 > player.y - 10)
            {
                insertAt = d;
                break;
            }
        }

        int pos;
        for(pos = drawOrder.length - 1; pos > insertAt; pos--)
        {
            drawOrder[pos][0] = drawOrder[pos - 1][0];
            drawOrder[pos][1] = 1;
        }

        drawOrder[pos][0] = 4;
        drawOrder[pos][1] = 2;
    }

    /**
     * Sets all layers to the same step, scrollSpeed times the direction factor: 1 in the first
     * scene and -1 in the second.
     */
    private void scrollLayers(int startIndex)
    {
        floorLayer.setScroll(scrollSpeed * startIndex, 80);
        wallLayer.setScroll(scrollSpeed * startIndex, 80);
        sceneryLayer.setScroll(scrollSpeed * startIndex, 80);
        for(int i = 0; i < deskTracks.length; i++)
        {
            deskTracks[i].setScroll(scrollSpeed * startIndex, 80);
        }

    }

    /**
     * Sets every layer's step to 0, halting the scene after a hit until scrollLayers is called
     * again.
     */
    private void resetLayerScroll()
    {
        floorLayer.setScroll(0, 100);
        wallLayer.setScroll(0, 100);
        sceneryLayer.setScroll(0, 100);
        for(int i = 0; i < deskTracks.length; i++)
        {
            deskTracks[i].setScroll(0, 100);
        }

    }

    /**
     * Lays out the first scene and resets the round counters. Floor and wall tiles are placed edge
     * to edge, scenery repeats every 690 pixels below the wall, and each desk track gets four
     * slots spaced by trackSpacing, rows starting at y 70 and 75 apart.
     */
    private void positionLayers()
    {
        for(int i = 0; i < floorLayer.slots.length; i++)
        {
            floorLayer.configure(i, i * view.floorImage.getWidth(), 320, view.floorImage.getWidth(), 0);
        }

        floorLayer.spacing = view.floorImage.getWidth();
        for(int i = 0; i < wallLayer.slots.length; i++)
        {
            wallLayer.configure(i, i * view.wallImage.getWidth(), 0, view.wallImage.getWidth(), 0);
        }

        wallLayer.spacing = view.wallImage.getWidth();
        for(int i = 0; i < sceneryLayer.slots.length; i++)
        {
            sceneryLayer.configure(i, i * 690, view.wallImage.getHeight() + 20, 690, randomInt(6));
        }

        sceneryOffsets = null;
        sceneryOffsets = new int[10];
        initSceneryOffsets(0);
        int tileIndex = 0;
        // On a 240-wide screen this is 120 + 80 = 200, so slots sit 200 apart.
        int trackSpacing = MainCanvas.screenWidth / 2 + 10 + 50 + 20;
        for(int t = 0; t < deskTracks.length; t++)
        {
            int startX;
            // The middle track starts half a spacing further on, staggering it against the outer
            // rows: 250 instead of 150 for a 240-wide screen.
            if(t == 1)
            {
                startX = MainCanvas.screenWidth / 2 + 30 + trackSpacing / 2;
            } else
            {
                startX = MainCanvas.screenWidth / 2 + 30;
            }
            deskTracks[t].slots = null;
            deskTracks[t].init(4, 4);
            for(int s = 0; s < deskTracks[t].slots.length; s++)
            {
                int flag;
                // Values 4 to 9 out of 0 to 9 give a package on about 60% of desks.
                if(randomInt(10) >= 4)
                {
                    flag = 1;
                } else
                {
                    flag = 0;
                }
                deskTracks[t].place(s, s * trackSpacing + startX, 70 + t * 75, 80, tileIndex, flag);
                // Cycles 0, 1, 2 to match the three desk tiles loaded in loadAssets.
                tileIndex = (tileIndex + 1) % 3;
            }

            deskTracks[t].spacing = trackSpacing;
        }

        player.reset();
        scrollLayers(1);
        gameCount = 0;
        timer = 120;
        bonus = 0;
        packageCount = 0;
        pendingPackages = 0;
        subState = -1;
        deskCount = 0;
        sceneMode = 1;
        frameTick = 0;
        spawnCounter = 0;
        // Runs the item check once per track so spots start in a state consistent with the
        // player's position.
        for(int t2 = 0; t2 < deskTracks.length; t2++)
        {
            updateDeskItems(t2);
        }

        cameraY = 0;
        cameraX = 0;
        stopFlag = 0;
    }

    /**
     * Lays out the second scene as a mirror of the first: every layer's slots extend leftward from
     * x 240 and scroll with factor -1. Desks are 360 apart and each desk's two delivery spots
     * (columns 4 and 5) start as 0, awaiting a package, with 70% chance, otherwise -1.
     */
    private void resetGameLayout()
    {
        player.reset();
        int i = 0;
        int step = 1;
        while(i < floorLayer.slots.length)
        {
            // Step starts at 1, so tile i lands at 240 minus (i + 1) tile widths.
            floorLayer.configure(i, 240 - step * view.floorImage.getWidth(), 320, view.floorImage.getWidth(), 0);
            i++;
            step++;
        }
        floorLayer.spacing = view.floorImage.getWidth();
        int j = 0;
        int jStep = 1;
        while(j < wallLayer.slots.length)
        {
            wallLayer.configure(j, 240 - jStep * view.wallImage.getWidth(), 0, view.wallImage.getWidth(), 0);
            j++;
            jStep++;
        }
        wallLayer.spacing = view.wallImage.getWidth();
        int k = 0;
        int kStep = 1;
        while(k < sceneryLayer.slots.length)
        {
            sceneryLayer.configure(k, 240 - kStep * 690, view.wallImage.getHeight() + 20, 690, randomInt(6));
            k++;
            kStep++;
        }
        sceneryOffsets = null;
        sceneryOffsets = new int[10];
        initSceneryOffsets(0);
        int tileIndex = 0;
        for(int t = 0; t < deskTracks.length; t++)
        {
            int offsetX;
            if(t == 1)
            {
                offsetX = -210;
            } else
            {
                offsetX = -380;
            }
            deskTracks[t].slots = null;
            deskTracks[t].init(4, 4);
            int s = 0;
            int sStep = 1;
            while(s < deskTracks[t].slots.length)
            {
                int flag;
                if(randomInt(10) >= 3)
                {
                    flag = 0;
                } else
                {
                    flag = -1;
                }
                // For the middle track the four slots land at -90, -450, -810 and -1170; the outer
                // tracks start at -260.
                deskTracks[t].place(s, 480 - sStep * 360 + offsetX, 70 + t * 75, 80, tileIndex, flag);
                randomInt(2);
                if(randomInt(10) >= 3)
                {
                    deskTracks[t].slots[s][5] = 0;
                } else
                {
                    deskTracks[t].slots[s][5] = -1;
                }
                // Values 6 to 9 give 0; values 0 to 5, about 60%, set the column 6 flag to 1.
                if(randomInt(10) >= 6)
                {
                    deskTracks[t].slots[s][6] = 0;
                } else
                {
                    deskTracks[t].slots[s][6] = 1;
                    walkerOffset1 = randomInt(60);
                    walkerOffset0 = randomInt(60);
                    walkerOffset2 = randomInt(60);
                }
                // Cycles through the first six of the seven tiles loaded for this scene; the
                // seventh is the pillar image.
                tileIndex = (tileIndex + 1) % 6;
                s++;
                sStep++;
            }
            deskTracks[t].spacing = 360;
        }
        deskCount = 0;
        pendingPackages = packageCount;
        deliveries = 0;
        scrollLayers(-1);
        sceneMode = 2;
        doorX = MainCanvas.screenWidth - view.doorBg.getWidth();
        subState = -1;
        frameTick = 0;
        deskPassFlag = 1;
        spawnCounter = 0;
        stopFlag = 0;
        cameraX = 0;
        // Aligns the bottom of the view with the floor row at y 320.
        cameraY = 320 - MainCanvas.screenHeight;
        player.setState(-222);
    }

    /**
     * Always writes the same ten offsets and the 690 span, whatever index is passed.
     */
    private void initSceneryOffsets(int index)
    {
        sceneryLayer.spacing = 690;
        sceneryOffsets[0] = 90;
        sceneryOffsets[1] = 116;
        sceneryOffsets[2] = 230;
        sceneryOffsets[3] = 260;
        sceneryOffsets[4] = 313;
        sceneryOffsets[5] = 401;
        sceneryOffsets[6] = 437;
        sceneryOffsets[7] = 458;
        sceneryOffsets[8] = 505;
        sceneryOffsets[9] = 610;
    }

    /**
     * Key input is not forwarded while the player is in hit state -10 or -24.
     */
    private void applyKeyAction()
    {
        if(player.state != -10 && player.state != -24)
        {
            player.handleKey(keyAction);
        }
    }
    /**
     * Advances one frame of whatever gameState is active; each case may switch state, and the new
     * state runs from the next call.
     */
    public final void update()
    {
        switch(gameState)
        {

        case -100: 
        case -1:
        case 100: 
            // End screens: at frame 5 the background, the state-specific overlay and the mask are
            // loaded; at frame 50 control passes to -1000.
            gameCount++;
            if(gameCount == 5)
            {
                switch(gameState)
                {
                case -100:
                    view.levelBackground = null;
                    view.levelBackground = MainCanvas.loadImage("/go");
                    view.overlay = null;
                    view.overlay = MainCanvas.loadImage("/go2");
                    break;

                case -1:
                    view.levelBackground = null;
                    view.levelBackground = MainCanvas.loadImage("/go");
                    view.overlay = null;
                    view.overlay = MainCanvas.loadImage("/go3");
                    break;

                case 100:
                    view.levelBackground = null;
                    view.levelBackground = MainCanvas.loadImage("/go");
                    view.overlay = null;
                    view.overlay = MainCanvas.loadImage("/go1");
                    break;
                }
                view.doorBg = null;
                view.doorBg = MainCanvas.loadImage("/mask");
                System.gc();
            }
            if(gameCount >= 50)
            {
                gameState = -1000;
                gameCount = 0;
            }
            System.out.println((new StringBuffer("gameCountgame over...")).append(gameCount).toString());
            return;

        // Hands over to the canvas's scorecard each frame while this state holds.
        case -1000:
            gameCount = 0;
            canvas.showScorecard();
            return;

        // Waits 7 frames after the second scene's images are released, then chooses level-up (more
        // than 4 deliveries) or the end screen -100.
        case -20:
            frameTick++;
            if(frameTick >= 7)
            {
                frameTick = 0;
                deskCount = 0;
                if(deliveries > 4)
                {
                    gameState = 12;
                    gameCount = 0;
                    view.roundImages = null;
                    view.roundImages = new Image[4];
                    view.roundImages[0] = MainCanvas.loadImage("/mask");
                    view.roundImages[1] = MainCanvas.loadImage("/l-up");
                    view.roundImages[2] = MainCanvas.loadImage("/l-pick");
                    view.roundImages[3] = MainCanvas.loadImage("/l-del");
                    System.gc();
                } else
                {
                    gameState = -100;
                    gameCount = 0;
                }
            }
            return;

        case -3:
            return;

        case -2:
            return;

        case 1:
            handleCountMilestone();
            return;

        case 2:
            // Intro: level images load at frame 2 and pop images at frame 40, and after frame 80
            // the player walks in.
            if(subState == -1)
            {
                if(frameTick == 2)
                {
                    view.loadLevelImages();
                } else
                if(frameTick == 40)
                {
                    view.loadPopImages(1);
                }
                if(frameTick > 80)
                {
                    subState = -2;
                    frameTick = 0;
                }
                frameTick++;
            } else
            if(subState == -2)
            {
                // Desk items are already checked during the walk-in, so a package touched here is
                // picked up.
                for(int i = 0; i < deskTracks.length; i++)
                {
                    updateDeskItems(i);
                }

                player.update();
                // The player moves 3 pixels per frame and is snapped to runX on the last step so
                // it never overshoots.
                if(player.x + 3 < player.runX)
                {
                    player.x += 3;
                } else
                {
                    subState = 1;
                    player.x = player.runX;
                    player.setState(1);
                }
            } else
            if(subState == 1 || subState == 11)
            {
                updateDrawOrder();
                player.update();
                floorLayer.update();
                wallLayer.update();
                sceneryLayer.update();
                for(int i = 0; i < deskTracks.length; i++)
                {
                    // Counted before the track updates, on each frame the middle track's second
                    // slot sits a full spacing or more left of zero.
                    if(i == 1 && deskTracks[i].slots[1][1] <= -deskTracks[i].spacing)
                    {
                        deskCount++;
                        System.out.println((new StringBuffer("deskCount=")).append(deskCount).toString());
                    }
                    deskTracks[i].update();
                    updateDeskItems(i);
                }

                // The first frame of hit state -10 halts all layers; scrolling resumes once the
                // player reports state -1.
                if(stopFlag == 0 && player.state == -10)
                {
                    resetLayerScroll();
                    stopFlag = 1;
                    System.out.println("stop...");
                } else
                if(stopFlag == 1 && player.state == -1)
                {
                    scrollLayers(1);
                    stopFlag = 0;
                }
                // After two middle-track passes the door is put at the right screen edge;
                // sceneMode turns to 2 when that track's second slot reaches the screen centre.
                if(subState == 1 && deskCount >= 2)
                {
                    subState = 11;
                    doorX = MainCanvas.screenWidth;
                    System.out.println((new StringBuffer("deskCount=++++")).append(deskCount).toString());
                } else
                if(subState == 11 && sceneMode == 1 && deskTracks[1].slots[1][1] + 5 <= MainCanvas.screenWidth / 2)
                {
                    sceneMode = 2;
                }
            } else
            if(subState == 13)
            {
                updateDrawOrder();
                // Run-out: the player walks right 5 pixels per frame until 45 pixels from the
                // edge.
                if(player.x < MainCanvas.screenWidth - 45)
                {
                    player.x += 5;
                    player.update();
                } else
                {
                    frameTick = 0;
                    subState = 14;
                    switch(gameState)
                    {
                    case 2:
                        // Finishing with 4 or fewer packages goes to end screen 100; otherwise
                        // subState 14 leads to the second scene.
                        if(packageCount <= 4)
                        {
                            gameState = 100;
                            gameCount = 0;
                        }
                        break;

                    case 222:
                        if(deliveries > 4)
                        {
                            break;
                        }
                        gameState = -100;
                        gameCount = 0;
                        break;
                    }
                }
            } else
            if(subState == 14)
            {
                updateDrawOrder();
                // Post-increment makes this true on the tenth frame (frameTick 9), after which the
                // scene's images are dropped and the change images loaded.
                if(frameTick++ > 8)
                {
                    gameState = 20;
                    frameTick = 0;
                    view.roundImages = null;
                    view.floorImage = null;
                    view.wallImage = null;
                    view.tiles = null;
                    view.icons = null;
                    System.gc();
                    view.loadChangeImages();
                }
            }
            // Input is not applied during loading (-1) or the closing fade (14).
            if(subState != 14 && subState != -1)
            {
                applyKeyAction();
            }
            // loseLife zeroes gameCount at the last life, so the switch to end state -1 comes on
            // the 22nd frame after it.
            if(lives <= 0 && gameCount++ > 20)
            {
                gameState = -1;
                gameCount = 0;
            }
            return;

        // Level-up screen: on frame 51 the level and speed rise (speed stops at 7) and the first
        // scene is rebuilt; loadAssets also resets timer and counters.
        case 12:
            gameCount++;
            if(gameCount > 50)
            {
                gameCount = 0;
                level++;
                deskCount = 0;
                bonus = 0;
                packageCount = 0;
                if(scrollSpeed <= 6)
                {
                    scrollSpeed++;
                }
                loadAssets();
                gameState = 2;
            }
            return;

        // After 7 frames, builds the second scene. New layers come first, then the scene images,
        // box sprites, man images and door sprites. resetGameLayout runs after them because it
        // reads floor, wall and door image widths.
        case 20:
            frameTick++;
            if(frameTick >= 7)
            {
                frameTick = 0;
                deskCount = 0;
                createLayers();
                view.floorImage = null;
                view.floorImage = MainCanvas.loadImage("/bg/floor2");
                view.wallImage = null;
                view.wallImage = MainCanvas.loadImage("/bg/wall2");
                view.tiles = null;
                view.tiles = new Image[7];
                view.tiles[0] = MainCanvas.loadImage("/desk/d0");
                view.tiles[1] = MainCanvas.loadImage("/desk/d1");
                view.tiles[2] = MainCanvas.loadImage("/desk/d2");
                view.tiles[3] = MainCanvas.loadImage("/desk/d6");
                view.tiles[4] = MainCanvas.loadImage("/desk/d7");
                view.tiles[5] = MainCanvas.loadImage("/desk/d8");
                view.tiles[6] = MainCanvas.loadImage("/bg/pillar");
                view.icons = null;
                view.boxSprites = null;
                view.boxSprites = new Sprite[3];
                view.icons = new Image[3];
                for(int i = 0; i < view.boxSprites.length; i++)
                {
                    view.icons[i] = MainCanvas.loadImage((new StringBuffer("/desk/")).append(i + 1).toString());
                    view.boxSprites[i] = new Sprite(view.icons[i]);
                }

                view.roundImages = null;
                view.roundImages = new Image[2];
                for(int i = 0; i < view.roundImages.length; i++)
                {
                    view.roundImages[i] = MainCanvas.loadImage((new StringBuffer("/man")).append(i + 1).toString());
                }

                view.loadDoorImages(2);
                view.doorSprite = new Sprite(view.doorBg);
                view.door1Sprite = new Sprite(view.door1);
                view.door2Sprite = new Sprite(view.door2);
                view.changeImages = null;
                System.gc();
                resetGameLayout();
                updateDrawOrder();
                System.gc();
                gameState = 222;
                System.out.println((new StringBuffer("gameState=")).append(gameState).toString());
            }
            return;

        case 22:
            // Stays in state 22 only while the timer is running and timerTicks is 1 to 8;
            // otherwise returns to the running state 2.
            if(timer > 0 && timerTicks >= 1 && timerTicks <= 8)
            {
                gameState = 22;
            } else
            {
                gameState = 2;
            }
            return;

        case 222:
            // Intro for the second scene: pop images load at frame 2 and the walk-in starts after
            // frame 40.
            if(subState == -1)
            {
                if(frameTick == 2)
                {
                    view.loadPopImages(2);
                }
                if(frameTick > 40)
                {
                    subState = -2;
                    frameTick = 0;
                }
                frameTick++;
            } else
            if(subState == -2)
            {
                player.update();
                // The player enters from the right, moving left 3 pixels per frame to runX.
                if(player.x - 3 > player.runX)
                {
                    player.x -= 3;
                } else
                {
                    subState = 1;
                    player.setState(222);
                }
            } else
            if(subState == 1)
            {
                updateDrawOrder();
                player.update();
                // Once the door has been scrolled to or past the right edge, the scene phase
                // returns to 1.
                if(sceneMode == 2 && doorX >= MainCanvas.screenWidth)
                {
                    sceneMode = 1;
                }
                floorLayer.update();
                wallLayer.update();
                sceneryLayer.update();
                for(int i = 0; i < deskTracks.length; i++)
                {
                    if(i == 1)
                    {
                        if(deskPassFlag == 1)
                        {
                            // Counted once when the middle track's second slot reaches x 0, then
                            // re-armed only after it passes the right edge.
                            if(deskTracks[i].slots[1][1] >= 0)
                            {
                                deskCount++;
                                deskPassFlag = 2;
                                System.out.println((new StringBuffer("deskCount=")).append(deskCount).toString());
                            }
                        } else
                        if(deskPassFlag == 2 && deskTracks[i].slots[1][1] >= MainCanvas.screenWidth)
                        {
                            deskPassFlag = 1;
                        }
                    }
                    deskTracks[i].update();
                    checkDeskPickups(i);
                }

                // Same halt and resume as in the first scene, keyed to hit state -24 and recovery
                // state -22, resuming with factor -1.
                if(stopFlag == 0 && player.state == -24)
                {
                    resetLayerScroll();
                    stopFlag = 1;
                } else
                if(stopFlag == 1 && player.state == -22)
                {
                    scrollLayers(-1);
                    stopFlag = 0;
                }
                if(deskCount == 2)
                {
                	// Places the door to the left of the screen, beyond one door width, one desk
                	// tile and 140 more pixels, so it scrolls in behind the last desks.
                	doorX =  -this.view.doorBg.getWidth() - this.view.tiles[0].getWidth() - 140;
                    sceneMode = 3;
                    subState = 11;
                }
            } else
            if(subState == 11)
            {
                updateDrawOrder();
                player.update();
                floorLayer.update();
                wallLayer.update();
                sceneryLayer.update();
                for(int i = 0; i < deskTracks.length; i++)
                {
                    if(i == 1)
                    {
                        deskTracks[i].update();
                    } else
                    {
                        deskTracks[i].update();
                        for(int s = 0; s < deskTracks[i].slots.length; s++)
                        {
                            // Outer-track desks within 20 pixels of the door are moved to x -300
                            // so none are drawn over the door.
                            if(deskTracks[i].slots[s][1] - 20 <= doorX)
                            {
                                deskTracks[i].slots[s][1] = -300;
                            }
                        }

                    }
                    checkDeskPickups(i);
                }

                // Once sceneMode becomes 4 the run-out begins.
                if(sceneMode == 4)
                {
                    subState = 13;
                }
                if(stopFlag == 0 && player.state == -24)
                {
                    resetLayerScroll();
                    stopFlag = 1;
                } else
                if(stopFlag == 1 && player.state == -22)
                {
                    scrollLayers(-1);
                    stopFlag = 0;
                }
            } else
            if(subState == 13)
            {
                updateDrawOrder();
                player.update();
                for(int i = 0; i < deskTracks.length; i++)
                {
                    checkDeskPickups(i);
                }

                if(sceneMode == 4)
                {
                    subState = 13;
                }
                if(stopFlag == 0 && player.state == -24)
                {
                    resetLayerScroll();
                    stopFlag = 1;
                } else
                if(stopFlag == 1 && player.state == -22)
                {
                    scrollLayers(-1);
                    stopFlag = 0;
                }
                // While not knocked down, the player walks left 3 pixels per frame until x 35 or
                // less, then the fade starts.
                if(player.state != -24)
                {
                    if(player.x > 35)
                    {
                        player.x -= 3;
                    } else
                    {
                        frameTick = 0;
                        subState = 14;
                    }
                }
            } else
            if(subState == 14)
            {
                updateDrawOrder();
                // True on the tenth frame; releases every second-scene image and sprite before
                // loading the change images and entering -20.
                if(frameTick++ > 8)
                {
                    gameState = -20;
                    frameTick = 0;
                    view.roundImages = null;
                    view.floorImage = null;
                    view.wallImage = null;
                    view.tiles = null;
                    view.icons = null;
                    view.floorImage = null;
                    view.boxSprites = null;
                    view.doorBg = null;
                    view.door2 = null;
                    view.door1 = null;
                    view.door2Sprite = null;
                    view.door1Sprite = null;
                    view.doorSprite = null;
                    view.changeImages = null;
                    System.gc();
                    view.loadChangeImages();
                }
            }
            if(subState != 14 && subState != -1)
            {
                applyKeyAction();
            }
            // Same last-life grace as in the first scene.
            if(lives <= 0 && gameCount++ > 20)
            {
                gameState = -1;
                gameCount = 0;
            }
            return;
        }
    }
    
    /**
     * At zero lives gameCount is cleared so the grace count in update starts from zero.
     */
    private void loseLife()
    {
        lives--;
        if(lives <= 0)
        {
        	gameCount = 0;
        }
        loader.playFall();
    }

    /**
     * Checks both delivery spots of each desk: column 4 at the desk's x and column 5 shifted right
     * by one desk tile width. Nothing is checked while the player is in hit state -10 or -24.
     */
    private void checkDeskPickups(int i)
    {
        if(player.state != -10 && player.state != -24)
        {
            for(int s = 0; s < deskTracks[i].slots.length; s++)
            {
                checkItemCollision(i, s, 4, 0);
                checkItemCollision(i, s, 5, view.tiles[0].getWidth());
            }

        }
    }

    /**
     * Tests a 40 by 20 box ending at hazardY against the player's box. A hit records the point,
     * knocks the player into state -24, costs a life and halts the layers. It has no effect while
     * the player is in state -22 or -24.
     */
    final void checkHazardHit(int hazardX, int hazardY)
    {
        if(player.state == -22 || player.state == -24)
        {
            return;
        }
        if(rectsOverlap(hazardX, hazardY - 20, 40, 20, player.x + player.cycleFrames[0][1] - 5, player.y + player.cycleFrames[0][2] - 15, 20, 10))
        {
            hitX = player.x + player.cycleFrames[0][1] - 5;
            hitY = player.y + player.cycleFrames[0][2] - 15;
            player.setState(-24);
            loseLife();
            resetLayerScroll();
        }
    }

    /**
     * Three outcomes, in order. Touching the desk's 30 by 20 body box (skipped in state -22)
     * knocks the player down. Touching the 15 by 5 spot at the desk's base delivers one carried
     * package to a spot in state 0, marking it 1. With no contact, the spot moves from -2 to -1
     * and from 1 to -10.
     */
    private void checkItemCollision(int trackIndex, int slotIndex, int column, int offset)
    {
        if(player.state != -22 && rectsOverlap(deskTracks[trackIndex].slots[slotIndex][1] + 5 + offset, deskTracks[trackIndex].slots[slotIndex][0] + 35, 30, 20, player.x + player.cycleFrames[0][1] - 5, player.y + player.cycleFrames[0][2], 20, 10))
        {
            hitX = player.x + player.cycleFrames[0][1] - 5;
            hitY = player.y + player.cycleFrames[0][2] - 15;
            player.setState(-24);
            loseLife();
            return;
        }
        if(rectsOverlap(deskTracks[trackIndex].slots[slotIndex][1] + 2 + offset, deskTracks[trackIndex].slots[slotIndex][0] + view.bottomBg.getHeight(), 15, 5, player.x + player.cycleFrames[0][1] - 5, player.y + player.cycleFrames[0][2] - 15, 20, 10))
        {
            if(deskTracks[trackIndex].slots[slotIndex][column] == 0 && packageCount >= 1)
            {
                addBonus(10);
                addScore(10);
                adjustPackageCount(-1);
                System.out.println("get package...");
                deskTracks[trackIndex].slots[slotIndex][column] = 1;
            }
            return;
        }
        if(deskTracks[trackIndex].slots[slotIndex][column] == -2)
        {
            deskTracks[trackIndex].slots[slotIndex][column] = -1;
        } else
        if(deskTracks[trackIndex].slots[slotIndex][column] == 1)
        {
            deskTracks[trackIndex].slots[slotIndex][column] = -10;
        }
    }

    /**
     * First-scene item check: touching the desk body knocks the player into -10 and costs a life,
     * except in state -1. Touching a spot holding a package (1) picks it up and marks it 10. Away
     * from the spot, a spot at 0 or 10 becomes -1.
     */
    private void updateDeskItems(int i)
    {
        if(player.state == -10)
        {
            return;
        }
        for(int s = 0; s < deskTracks[i].slots.length; s++)
        {
            if(player.state != -1 && rectsOverlap(deskTracks[i].slots[s][1] + 5, deskTracks[i].slots[s][0] + 35, 30, 20, player.x + player.cycleFrames[0][1] - 5, player.y + player.cycleFrames[0][2], 20, 10))
            {
                player.setState(-10);
                loseLife();
            } else
            if(rectsOverlap(deskTracks[i].slots[s][1] + 2, deskTracks[i].slots[s][0] + view.bottomBg.getHeight(), 15, 5, player.x + player.cycleFrames[0][1] - 5, player.y + player.cycleFrames[0][2] - 15, 20, 10))
            {
                if(deskTracks[i].slots[s][4] == 1)
                {
                    addBonus(10);
                    adjustPackageCount(1);
                    addScore(10);
                    System.out.println("get package...");
                    deskTracks[i].slots[s][4] = 10;
                }
            } else
            if(deskTracks[i].slots[s][4] == 0 && deskTracks[i].slots[s][4] != -1 || deskTracks[i].slots[s][4] == 10)
            {
                deskTracks[i].slots[s][4] = -1;
            }
        }

    }

    // The player box is fixed at 20 by 10; pw and ph are not read.
    private static boolean rectsOverlap(int x, int y, int w, int h, int px, int py, int pw, int ph)
    {
        // Edges are compared with >= and <=, so boxes that only touch count as overlapping.
        if(py + 10 >= y && py <= y + h && px + 20 >= x && px <= x + w)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Maps a key press to the action for the current gameState; device arrow and fire codes are
     * accepted along with the loader's configurable primary and alternate codes.
     */
    public final void onKey(int key)
    {
        switch(gameState)
        {
        default:
            break;

        case 2:
        case 222:
            // Up and down exclude each other, and so do left and right, but one press can set a
            // vertical and then a horizontal action; the later one wins.
            if((key == Canvas.UP) || (key == loader.upKey) ||(key == loader.upKeyAlt))
            {
                keyAction = actionUp;
            } else
            if(key == Canvas.DOWN || (key == loader.downKey) ||(key == loader.downKeyAlt))
            {
                keyAction = actionDown;
            }
            if(key == Canvas.LEFT || (key == loader.leftKey) ||(key == loader.leftKeyAlt))
            {
                keyAction = actionLeft;
                System.out.println((new StringBuffer("pr=")).append(keyAction).toString());
            } else
            if(key == Canvas.RIGHT || (key == loader.rightKey)  ||(key == loader.rightKeyAlt))
            {
                keyAction = actionRight;
                System.out.println((new StringBuffer("pr=")).append(keyAction).toString());
            } else
            if(key == '*' || (key == loader.leftSoftKey)  ||(key == loader.leftSoftKeyAlt))
            {
                savedState = gameState;
                gameState = -2;
                gameCount = 0;
                view.applyOption(0);
            } else
            if(key == '#'|| (key == loader.rightSoftKey) ||(key == loader.rightSoftKeyAlt))
            {
                savedState = gameState;
                gameState = -3;
            } else
            if(key != loader.num1Key && key != loader.num2Key && key != loader.num3Key
            		&& key != loader.num7Key && key != loader.num8Key && key == loader.num9Key)
            {
                return;
            }
            break;

        case 12:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                gameState = 1;
                gameCount = 0;
            }
            break;

        // Level select: up and down keep the level within 1 to 3.
        case 11:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                gameState = 1;
                score = 0;
            } else
            if(key == Canvas.UP || (key == loader.upKey) ||(key == loader.upKeyAlt))
            {
                if(level - 1 > 0)
                {
                    level--;
                }
            } else
            if(key == Canvas.DOWN || (key == loader.downKey) ||(key == loader.downKeyAlt))
            {
                if(level - 1 < 2)
                {
                    level++;
                }
            }
            break;

        case -1:
            return;

        case 3:
        case 4:
        case 5:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                break;
            }
            if(key == '*'|| (key == loader.leftSoftKey) ||(key == loader.leftSoftKeyAlt))
            {
                savedState = gameState;
                gameState = -2;
                gameCount = 0;
                view.applyOption(0);
                break;
            }
            if(key == '#'|| (key == loader.rightSoftKey) ||(key == loader.rightSoftKeyAlt))
            {
                savedState = gameState;
                gameState = -3;
            }
            break;

        case 6:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                canvas.showLevelResult();
            }
            break;

        // The fire key acts on the selected entry: 1 restarts the game, 0 resumes, 3 returns to
        // the menu, 2 toggles music, 4 hands over to the midlet.
        case -2:
            // Pause menu; gameCount holds the selected entry.
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                switch(gameCount)
                {
                case 1:
                    canvas.startGame();
                    gameCount = 0;
                    gameState = 1;
                    System.gc();
                    handleCountMilestone();
                    break;

                case 0:
                    gameState = savedState;
                    view.applyOption(1);
                    break;

                case 3:
                    canvas.releaseResources();
                    view.releaseImages();
                    canvas.returnToMenu();
                    break;

                case 2:
                    canvas.gameData.toggleMusic();
                    break;

                case 4:
                    canvas.midlet.showAdAtEnd();
                    break;
                }
                // After any action except the music toggle, the selection goes back to the first
                // entry.
                if(gameCount != 2)
                {
                    gameCount = 0;
                    return;
                }
            } else
            if((key == Canvas.UP) || (key == loader.upKey) ||(key == loader.upKeyAlt))
            {
                // Up wraps: with five items, moving up from entry 0 selects entry 4.
                if(--gameCount < 0)
                {
                    gameCount += loader.menuItems.length;
                }
            } else
            if((key == Canvas.DOWN) || (key == loader.downKey) ||(key == loader.downKeyAlt))
            {
                gameCount = (gameCount+1) % loader.menuItems.length;
            }
            break;

        case -3:
            if(key == '#' || (key == loader.rightSoftKey) ||(key == loader.rightSoftKeyAlt))
            {
                gameState = savedState;
            }
            break;

        case -15:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                gameState = -5;
            }
            break;

        case -5:
            if(key == '*' || (key == loader.leftSoftKey) ||(key == loader.leftSoftKeyAlt))
            {
                canvas.showLevelResult();
                break;
            }
            if(key == '#' || (key == loader.rightSoftKey) ||(key == loader.rightSoftKeyAlt))
            {
                canvas.releaseResources();
                view.releaseImages();
                canvas.returnToMenu();
            }
            break;

        case 13:
            if(key == Canvas.FIRE || (key == loader.fireKey) ||(key == loader.fireKeyAlt))
            {
                gameState = 2;
                System.gc();
            }
            break;
        }
    }

    /**
     * Clears only the four direction actions, leaving any other value in keyAction as it is.
     */
    public static void resetKeyAction()
    {
        if(keyAction == actionLeft || keyAction == actionRight || keyAction == actionUp || keyAction == actionDown)
        {
            keyAction = noAction;
        }
    }

    /**
     * Masking the sign bit makes the value non-negative, so the result is 0 to number - 1. For
     * example, nextInt -5 masks to 2147483643 and % 10 gives 3. number must be positive; 0 throws
     * ArithmeticException.
     */
    public static int randomInt(int number)
    {
        return (MainCanvas.random.nextInt() & 0x7fffffff) % number;
    }

    /**
     * Decrements only on a true tick in state 2 or 22 and stops at 0.
     */
    public final void onTimerTick(boolean tick)
    {
        if(timer - 1 >= 0 && tick && (gameState == 2 || gameState == 22))
        {
            timer--;
        }
    }

    /**
     * Must be set before update, onKey or any layout method runs, as they all read images and
     * sizes through it.
     */
    public final void setView(LevelRenderer renderer)
    {
        view = renderer;
    }

    /**
     * Needed before the scorecard, pause menu, level result or menu return is reached.
     */
    public final void setCanvas(GameCanvas gameCanvas)
    {
        canvas = gameCanvas;
    }

}
