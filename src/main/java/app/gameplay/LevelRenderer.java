/*
 * Paints the game's screens onto a MIDP Graphics, choosing what to draw from the static
 * GameController.gameState and reading positions, counters and desk tracks from the owning
 * controller instance. paint is the entry point. For most states it clears to black, then its
 * matching case calls helpers for floor and walls, scenery, actors, the HUD and numbers. The load
 * methods fill the image fields for a state and releaseImages drops them, so a state's images must
 * be loaded before paint reaches it. In state 222 the track drawing also writes walker positions
 * into the controller and calls its hazard check, so painting advances that part of the game.
 * drawNumber leaves its digit count in a field that drawHud reads to place the next icon.
 */
package app.gameplay;

import game.TextRenderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.main.MainCanvas;

public final class LevelRenderer {
    /**
     * Controller given at construction and never replaced; every drawing step reads its fields, so
     * it must be non-null before paint runs.
     */
    private GameController game;

    /**
     * Within this class this array is only cleared, by releaseImages.
     */
    public String[] labels;

    /**
     * Digits drawn by the most recent drawNumber call (1 for zero, 0 for a negative value);
     * drawHud reads it straight after drawing the level to place the score icon.
     */
    private int digitCount = 0;
    /**
     * Loading-dots phase, cycled 0, 1, 2 once per paint in state 1; it is advanced before drawing,
     * so the first loading frame shows two dots.
     */
    private int dotPhase;

    // Background and HUD images
    public Image levelBackground, overlay;
    /**
     * Ten digit images from /panel/0 to /panel/9, used by drawHud for the level number; the height
     * of entry 0 also sets the gap between HUD rows.
     */
    private Image[] panelIcons;
    /**
     * Ten digit images from /scorecard/, indexed by digit value inside drawNumber, so all ten
     * entries must be present.
     */
    public Image[] scoreDigits;
    /**
     * Four transition frames filled by loadChangeImages; states 20 and -20 show entry frameTick /
     * 2.
     */
    public Image[] changeImages;
    public Image buttonFrame, buttonGlow;

    // HUD icons, scenery and tiles
    private Image levelIcon, totalIcon, scoreIcon, lifeIcon;
    /**
     * Drawn once per slot of floorLayer and wallLayer by drawFloorAndWalls; no loader in this
     * class assigns them, so they must be set before states 2 or 222 are painted.
     */
    public Image floorImage, wallImage;
    /**
     * Scenery images loaded for state 1 and drawn by drawScenery, each at a scenery slot shifted
     * by its own sceneryOffsets entry.
     */
    private Image room1Bg, room2Bg, wgBg, ysBg, zhBg, dyBg, bhBg, zwBg, ggBg, swBg;
    /**
     * Counter tiles indexed by slot column 3; state 222 also reads tiles[tile + 3] and tiles[tile
     * - 3] for the mirrored copy and tiles[6] for the track-1 decoration, so at least seven
     * entries are needed there.
     */
    public Image[] tiles;
    /**
     * Icons indexed by the tile number (0 to 2 after remapping in state 222) through drawIcon.
     */
    public Image[] icons;
    /**
     * Shadow drawn under the player and under each walker.
     */
    private Image shadow;
    /**
     * Base drawn under every desk slot; its height also sets how far below a slot the box and
     * cursors sit.
     */
    public Image bottomBg;
    /**
     * cursor2 marks a slot holding a box in state 1; cursor3 marks a slot in state 0, 10 or -2.
     */
    private Image cursor2, cursor3;

    // Scene doors
    public Image doorBg, door1, door2;
    /**
     * Sprite versions of the door images, used only in state 222, where each paint sets them to
     * mirrored before drawing; the loaders here do not create them.
     */
    public Sprite doorSprite, door1Sprite, door2Sprite;

    // Character frames
    public Image[] roundImages;
    /**
     * Six idle frames, seven carry frames (entry 6, from /man/rx/rs, is drawn over the body) and
     * two fall frames.
     */
    private Image[] manImages, rxImages, fallImages;
    /**
     * Six box images, cycled when boxes scatter, and four speech-bubble images chosen by
     * drawBubbleHint.
     */
    private Image[] boxImages, bubbleImages;
    /**
     * starImages is refilled by two loaders: ten level digits from loadLevelImages or two star
     * frames from loadPopImages.
     */
    private Image[] starImages, starAnims;

    // Sprite caches
    private Sprite[] rxSprites, rnSprites, fallSprites;
    /**
     * Mirrored box sprites indexed 0 to 2 by drawSpriteAt; not created by this class's loaders.
     */
    public Sprite[] boxSprites;

    /**
     * Stores the controller only; nothing is loaded here, so a load method must run before the
     * first paint.
     */
    public LevelRenderer(GameController owner) {
        this.game = owner;
    }

    public final void paint(Graphics graphics) {
        // For pause (-3), menu (-2) and -1 the black clear is skipped, so those cases draw on top
        // of what the buffer already holds.
        if (GameController.gameState != -3 && GameController.gameState != -2 && GameController.gameState != -1) {
            graphics.setColor(0);
            // Clears a fixed 320 by 320 square regardless of MainCanvas.screenWidth and
            // screenHeight.
            graphics.fillRect(0, 0, 320, 320);
        }
        // Resets the clip to the full screen so a clip left by earlier drawing does not cut off
        // this frame.
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        switch(GameController.gameState) {
            case -100:
            case -1:
            case 100:
                // The backdrop only appears once gameCount passes 6; doorBg is tiled 5 by 5 from
                // the top-left, since anchor 20 is TOP|LEFT.
                if(game.gameCount > 6) {
                    for(int i = 0; i < 5; i++) {
                        for(int j = 0; j < 5; j++) {
                            graphics.drawImage(doorBg, i * doorBg.getWidth(), j * doorBg.getHeight(), 20);
                        }
                    }

                    // Anchor 33 is BOTTOM|HCENTER, so the background's bottom edge sits on the
                    // screen centre, while the overlay, at anchor 17 (TOP|HCENTER), hangs from
                    // that same point.
                    graphics.drawImage(levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 33);
                    graphics.drawImage(overlay, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 17);
                }
                break;
            case -20:
            case 20:
                // Logs frameTick and the state on every frame of the transition.
                System.out.println(new StringBuffer().append("gc.count=").append(game.frameTick).append(",gc.gameControl=").append(GameController.gameState).toString());
                // Each of the four frames shows for two ticks: frameTick 0 to 7 maps to frames 0
                // to 3, and from frameTick 8 (index 4) nothing is drawn.
                if(game.frameTick / 2 <= 3) {
                    graphics.drawImage(changeImages[game.frameTick / 2], 0, 0, 20);
                }
                break;
            case -3:
                graphics.setColor(0);
                // The pause bar runs from screenHeight/2 - 18 down to screenHeight/2 + 2, and the
                // text is placed 11 px above the centre inside it.
                graphics.fillRect(0, MainCanvas.screenHeight / 2 - 20 + 2, MainCanvas.screenWidth, 20);
                TextRenderer.drawText(graphics, "PAUSE", MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 11,  MainCanvas.whiteFont);
                break;
            case -2:
                // The top row is found by reserving 16 px per item (the shift by 4) plus a 5 px
                // margin, but rows are laid out 18 px apart; e.g. 4 items on a 320 px screen give
                // top 251 and rows at 251, 269, 287 and 305.
                int top = MainCanvas.screenHeight - 5 - (game.loader.menuItems.length << 4);
                for(int k = 0; k < game.loader.menuItems.length; k++) {
                    // gameCount serves as the selected menu index here; that row gets a red 100 px
                    // bar and the menu font, the others a black bar and white text.
                    if(k == game.gameCount) {
                        graphics.setColor(0xff0000);
                        graphics.fillRect(0, top + k * 18 - 4, 100, 18);
                        TextRenderer.drawTextOffsetRight(graphics, game.loader.menuItems[k], 5, top + k * 18,  MainCanvas.menuFont);
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, top + k * 18 - 4, 100, 18);
                        TextRenderer.drawTextOffsetRight(graphics, game.loader.menuItems[k], 5, top + k * 18,  MainCanvas.whiteFont);
                    }
                }
                break;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                graphics.setColor(0xffffff);
                // The phase is advanced before it is drawn, wrapping 2 back to 0, so successive
                // frames show two, three, one, two dots and so on.
                if(dotPhase >= 2) {
                    dotPhase = 0;
                } else {
                    dotPhase++;
                }
                switch(dotPhase) {
                case 0:
                    // Anchor 36 is BOTTOM|LEFT, so the dots sit on the bottom edge, 15 px from the
                    // right.
                    graphics.drawString(".", MainCanvas.screenWidth - 15, MainCanvas.screenHeight, 36);
                    break;
                case 1:
                    graphics.drawString("..", MainCanvas.screenWidth - 15, MainCanvas.screenHeight, 36);
                    break;
                case 2:
                    graphics.drawString("...", MainCanvas.screenWidth - 15, MainCanvas.screenHeight, 36);
                    break;
                }
                TextRenderer.drawText(graphics, "LOADING", MainCanvas.screenWidth - 38, MainCanvas.screenHeight - 10,  MainCanvas.whiteFont);
                break;

            case 2:
                // Scrolls the world up by cameraY; the HUD is later drawn with cameraY as its y
                // offset, which cancels this shift and keeps it fixed on screen.
                translateView(graphics);
                drawFloorAndWalls(graphics, 0, 0);
                drawScenery(graphics, 0, 0);
                // From subState 11 on, the door is shown; subState 14 selects the door2 image, any
                // other value door1, placed a third of doorBg's width in from doorX.
                if(GameController.subState >= 11) {
                    graphics.drawImage(doorBg, GameController.doorX, -30, 20);
                    if(GameController.subState == 14) {
                        graphics.drawImage(door2, GameController.doorX + doorBg.getWidth() / 3, 65, 20);
                    } else {
                        graphics.drawImage(door1, GameController.doorX + doorBg.getWidth() / 3, 65, 20);
                    }
                }
                // Actors are drawn after the door so they appear in front of it.
                drawActors(graphics, 0, 0);
                drawHud(graphics, 0, GameController.cameraY);
                // During subState -1 the level popup shows from frameTick 3 to 39 with the level
                // number in starImages digits, then from 40 on the background alone; anchor 3
                // centres the image on the point given.
                if(GameController.subState == -1) {
                    if(game.frameTick >= 3 && game.frameTick < 40) {
                        graphics.drawImage(levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                        drawNumber(graphics, starImages, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 25, GameController.level, 22, 0, false);
                    } else if(game.frameTick >= 40) {
                        graphics.drawImage(levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2, 3);
                    }
                }
                break;
            // State 11 shows only the black clear.
            case 11:
                break;
            case 12:
                // Tiles roundImages[0] over a 5 by 5 grid from the top-left, then stacks the
                // header, two label images and two counts.
                for(int i = 0; i < 5; i++) {
                    for(int j = 0; j < 5; j++) {
                        graphics.drawImage(roundImages[0], i * roundImages[0].getWidth(), j * roundImages[0].getHeight(), 20);
                    }
                }

                graphics.drawImage(roundImages[1], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 3, 33);
                // A running y places each item below the last; e.g. with a 320 px screen and a 30
                // px header, y = 106 + 30 = 136, the first count goes at 146, and y then moves
                // down by roundImages[3]'s height plus 20.
                int y = MainCanvas.screenHeight / 3 + roundImages[1].getHeight();
                graphics.drawImage(roundImages[2], MainCanvas.screenWidth / 2, y, 33);
                y += 10;
                // Anchor 0 with offset 6 centres the count horizontally on screenWidth / 2.
                drawNumber(graphics, scoreDigits, MainCanvas.screenWidth / 2, y, game.pendingPackages, 6, 0, false);
                y += roundImages[3].getHeight() + 20;
                graphics.drawImage(roundImages[3], MainCanvas.screenWidth / 2, y, 33);
                y += 10;
                drawNumber(graphics, scoreDigits, MainCanvas.screenWidth / 2, y, game.deliveries, 6, 0, false);
                break;
            // State 22 fills the screen white.
            case 22:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                break;
            case 222:
                // Mirrored variant of state 2: the same layers, but doors are drawn as mirrored
                // sprites, and drawActors adds a second, mirrored copy of each desk track.
                translateView(graphics);
                drawFloorAndWalls(graphics, 0, 0);
                drawScenery(graphics, 0, 0);
                drawActors(graphics, 0, 0);
                // During subState -1 in sceneMode 2, an unmirrored door is drawn after the actors,
                // so it appears in front of them.
                if(GameController.subState == -1 && GameController.sceneMode == 2) {
                    graphics.drawImage(doorBg, GameController.doorX, -30, 20);
                    graphics.drawImage(door2, GameController.doorX + doorBg.getWidth() / 3, 65, 20);
                }
                if(GameController.subState >= 11) {
                    // Transform and position are set on every paint, since the sprites are reused.
                    doorSprite.setTransform(Sprite.TRANS_MIRROR);
                    doorSprite.setPosition(GameController.doorX, -30);
                    doorSprite.paint(graphics);
                    if(GameController.subState == 14) {
                        door2Sprite.setTransform(Sprite.TRANS_MIRROR);
                        door2Sprite.setPosition(GameController.doorX + doorBg.getWidth() / 3, 65);
                        door2Sprite.paint(graphics);
                    } else {
                        door1Sprite.setTransform(Sprite.TRANS_MIRROR);
                        door1Sprite.setPosition(GameController.doorX + doorBg.getWidth() / 3, 65);
                        door1Sprite.paint(graphics);
                    }
                }
                if(GameController.subState == -1) {
                    if(game.frameTick >= 3 && game.frameTick < 40) {
                        // Adding cameraY cancels the earlier translate, so the popup is centred on
                        // the screen rather than in the world.
                        graphics.drawImage(levelBackground, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + GameController.cameraY, 3);
                    }
                } else
                if((GameController.subState == 1 || GameController.subState == -2) && GameController.sceneMode == 2 && GameController.doorX <= MainCanvas.screenWidth) {
                    graphics.drawImage(doorBg, GameController.doorX, -30, 20);
                    graphics.drawImage(door2, GameController.doorX + doorBg.getWidth() / 3, 65, 20);
                }
                // The HUD is drawn last so it sits above everything else.
                drawHud(graphics, 0, GameController.cameraY);
                break;
        }
    }

    /**
     * Moves the origin up by cameraY; paint does not undo it, so all later drawing in that frame
     * uses world coordinates.
     */
    private void translateView(Graphics graphics) 
     { graphics.translate(0, -GameController.cameraY); }
    /**
     * Walks drawOrder in sequence, so later rows paint over earlier ones; each row holds an index
     * in column 0 and a kind in column 1, where kind 2 draws the player and kind 1 draws desk
     * track number column 0.
     */
    private void drawActors(Graphics c, int xo, int yo)  {
        for(int k = 0; k < game.drawOrder.length; k++) {
            switch(game.drawOrder[k][1]) {
            case 2:
                // The shadow is skipped in subState 14 and in player state -24; it always uses the
                // offsets of cycleFrames row 0, whatever the current frame.
                if(GameController.subState != 14 && game.player.state != -24) {
                    c.drawImage(shadow, game.player.x + game.player.cycleFrames[0][1] + xo, game.player.y + game.player.cycleFrames[0][2] + yo, 20);
                }
                // player.state picks the pose; a state with no case here draws only the shadow.
                switch(game.player.state) {
                case 1:
                    if(GameController.subState != 14) {
                        // The carrying pose is used while any packages are held, the idle pose
                        // otherwise.
                        if(game.packageCount > 0) {
                            drawCharacter(c, xo, yo);
                        } else {
                            drawCharacterStill(c, xo, yo);
                        }
                    }
                    break;

                case -1:
                    // In subState -1 the player is always drawn; otherwise only on even idleCount,
                    // so the figure blinks as idleCount changes.
                    if(GameController.subState == -1) {
                        if(game.packageCount > 0) {
                            drawCharacter(c, xo, yo);
                        } else {
                            drawCharacterStill(c, xo, yo);
                        }
                    } else if(game.player.idleCount % 2 == 0) {
                        if(game.packageCount > 0) {
                            drawCharacter(c, xo, yo);
                        } else {
                            drawCharacterStill(c, xo, yo);
                        }
                    }
                    break;
                // Mirrored pose; the carried boxes are drawn 25 px left of and 22 px above the
                // hand point from cycleFrames columns 3 and 4.
                case -22: 
                    if(GameController.subState == -1) {
                        drawCharacterVertical(c, xo, yo);
                        drawDrops(c, game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo - 25, game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo - 22);
                    } else if(game.player.idleCount % 2 == 0) {
                        drawCharacterVertical(c, xo, yo);
                        drawDrops(c, game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo - 25, game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo - 22);
                    }
                    break;

                // Falling: the star alternates between starImages 0 and 1 and rises 5 px for each
                // idleCount step, while the fall frame is bottom-left anchored at the same point.
                case -10:
                    c.drawImage(starImages[game.player.idleCount % 2], game.player.x + game.player.shortCycle[0][1] + xo, game.player.y + game.player.shortCycle[0][2] + yo - 5 * game.player.idleCount, 33);
                    c.drawImage(fallImages[game.player.shortCycle[game.player.frameIndex][0]], game.player.x + game.player.shortCycle[0][1] + xo, game.player.y + game.player.shortCycle[0][2] + yo, 36);
                    // Frame 0 stacks the held boxes with random jitter, each one 4 px right and 5
                    // px higher than the previous; e.g. box 3 sits 12 px right and 15 px up.
                    if(game.player.frameIndex == 0) {
                        for(int n = 0; n < game.packageCount; n++) {
                            int sx = GameController.randomInt(2) == 1 ? -1 : 1;
                            int sy = GameController.randomInt(2) == 1 ? 1 : -1;
                            c.drawImage(boxImages[0], game.player.x + game.player.shortCycle[0][1] + xo + 20 + sx * GameController.randomInt(2) + n * 4, game.player.y + game.player.shortCycle[0][2] + yo - n * 5 - sy * GameController.randomInt(2), 36);
                        }
                    } else if(game.player.frameIndex == 1) {
                        // Frame 1 spreads the boxes using boxOffsets, reused cyclically by n %
                        // length, and cycles the box image the same way.
                        for(int n = 0; n < game.packageCount; n++) {
                            int offset = n % game.boxOffsets.length;
                            c.drawImage(boxImages[n % boxImages.length], game.player.x + game.player.shortCycle[0][1] + xo + 20 + game.boxOffsets[offset][0] + n * 2, game.player.y + game.player.shortCycle[0][2] + yo - game.boxOffsets[offset][1] - n * 2, 36);
                        }
                    }
                    break;

                // Mirrored carry in state 222: the sprite pose plus boxes when carrying, otherwise
                // the mirrored idle pose; nothing is drawn during subState 14.
                case 222: 
                    if(GameController.subState != 14) {
                        if(game.packageCount > 0) {
                            drawCharacterSprite(c, xo, yo);
                            drawDrops(c, game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo - 25, game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo - 22);
                        } else {
                            drawCharacterVertical(c, xo, yo);
                        }
                    }
                    break;

                // Carrying always draws; otherwise the idle pose shows in subState -1, 1 or 11 and
                // up, and blinks on even idleCount in any other subState.
                case -222:
                    if(game.packageCount > 0) {
                        drawCharacterSprite(c, xo, yo);
                        drawDrops(c, game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo - 25, game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo - 22);
                    } else if(GameController.subState == -1) {
                        drawCharacterVertical(c, xo, yo);
                    } else if(GameController.subState == 1 || GameController.subState >= 11) {
                        drawCharacterVertical(c, xo, yo);
                    } else if(game.player.idleCount % 2 == 0) {
                        drawCharacterVertical(c, xo, yo);
                    }
                    break;

                // Mirrored fall at the hit point hitX, hitY; the boxes move left (minus n * 5, or
                // minus the boxOffsets x) where state -10 moves them right.
                case -24: 
                    c.drawImage(starImages[game.player.idleCount % 2], game.hitX + xo, game.hitY + yo - 5 * game.player.idleCount, 33);
                    // fallSprites is indexed by frameIndex, so only frames 0 and 1 exist for this
                    // state.
                    fallSprites[game.player.frameIndex].setTransform(Sprite.TRANS_MIRROR);
                    fallSprites[game.player.frameIndex].setPosition(game.hitX + xo, game.hitY + yo);
                    fallSprites[game.player.frameIndex].paint(c);
                    if(game.player.frameIndex == 0) {
                        for(int n = 0; n < game.packageCount; n++) {
                            int sx = GameController.randomInt(2) == 1 ? -1 : 1;
                            int sy = GameController.randomInt(2) == 1 ? 1 : -1;
                            c.drawImage(boxImages[0], game.hitX + game.player.shortCycle[0][1] + xo + 20 + sx * GameController.randomInt(2) - n * 5, game.hitY + game.player.shortCycle[0][2] + yo - n * 5 - sy * GameController.randomInt(2), 36);
                        }
                    } else if(game.player.frameIndex == 1) {
                        for(int n = 0; n < game.packageCount; n++) {
                            int offset = n % game.boxOffsets.length;
                            c.drawImage(boxImages[n % boxImages.length], game.hitX + game.player.shortCycle[0][1] + xo + 20 - game.boxOffsets[offset][0] - n * 2, game.hitY + game.player.shortCycle[0][2] + yo - game.boxOffsets[offset][1] - n * 2, 36);
                        }
                    }
                    break;
                }
                break;
            case 1:
                // Index of the desk track to draw.
                int j = game.drawOrder[k][0];
                // The code reads each slot row as column 0 = y, 1 = x, 3 = tile, 4 = box state of
                // the normal copy, 5 = box state of the mirrored copy, 6 = walker flag.
                for(int s = 0; s < game.deskTracks[j].slots.length; s++) {
                    // The base sits 20 px left of and 15 px below the tile's top-left corner.
                    c.drawImage(bottomBg, game.deskTracks[j].slots[s][1] + xo - 20, game.deskTracks[j].slots[s][0] + yo + 15, 20);
                    c.drawImage(tiles[game.deskTracks[j].slots[s][3]], game.deskTracks[j].slots[s][1] + xo, game.deskTracks[j].slots[s][0] + yo, 20);
                    int boxX = game.deskTracks[j].slots[s][1] + xo;
                    int boxY = game.deskTracks[j].slots[s][0] + yo;
                    // States 1 and -10 show a box on the counter at y + 5 + base height - 35;
                    // state 1 also draws cursor2 35 px lower, on the same row as cursor3.
                    if(game.deskTracks[j].slots[s][4] == 1 || game.deskTracks[j].slots[s][4] == -10) {
                        boxX += 18;
                        boxY += 5 + bottomBg.getHeight() - 35;
                        if(game.deskTracks[j].slots[s][4] == 1) {
                            c.drawImage(cursor2, boxX - 18, boxY + 35, 20);
                        }
                        c.drawImage(boxImages[0], boxX, boxY, 20);
                        drawBubbleHint(c, 1, game.player.x, boxX + 20, boxY - 40);
                    } else if(game.deskTracks[j].slots[s][4] == 0 || game.deskTracks[j].slots[s][4] == 10) {
                        boxY += 5 + bottomBg.getHeight();
                        c.drawImage(cursor3, boxX, boxY, 20);
                        drawBubbleHint(c, 0, game.player.x, boxX + 35, boxY - 75);
                    }
                    // State -2 draws a cursor only in the mirrored game state.
                    if(GameController.gameState == 222 && game.deskTracks[j].slots[s][4] == -2) {
                        boxY += 5 + bottomBg.getHeight();
                        c.drawImage(cursor3, boxX, boxY, 20);
                    }
                    // State 2 draws the slot's own tile as the icon, reading column 4 for jitter.
                    switch(GameController.gameState) {
                    case 2:
                        drawIcon(c, j, s, xo, yo, 4, game.deskTracks[j].slots[s][3]);
                        break;
                    case 222:
                        // For tiles 0 to 2 the icon is drawn with x shifts 1, 2 and 1, and the
                        // break leaves the switch; tiles 3 to 5 are drawn as mirrored box sprites
                        // 2, 1 and 0 with shifts 6, 5 and 6, 17 px below the slot.
                        int shift = 0;
                        int tile = game.deskTracks[j].slots[s][3];
                        if(tile >= 0 && tile <= 2) {
                            switch(tile) {
                            case 0:
                                tile = 0;
                                shift = 1;
                                break;
                            case 1:
                                tile = 1;
                                shift = 2;
                                break;
                            case 2:
                                tile = 2;
                                shift = 1;
                                break;
                            }
                            drawIcon(c, j, s, xo + shift, yo, 4, tile);
                            break;
                        }
                        if(tile >= 3 && tile <= 5) {
                            switch(tile) {
                            case 3:
                                tile = 2;
                                shift = 6;
                                break;
                            case 4:
                                tile = 1;
                                shift = 5;
                                break;
                            case 5:
                                tile = 0;
                                shift = 6;
                                break;
                            }
                            drawSpriteAt(c, j, s, 4, game.deskTracks[j].slots[s][1] + xo + shift, game.deskTracks[j].slots[s][0] + yo + 17, tile);
                        }
                        break;
                    }
                }

                // Second, mirrored copy of the same track, placed one tile width (tiles[0]) to the
                // right.
                if(GameController.gameState == 222) {
                    j = game.drawOrder[k][0];
                    int dx = tiles[0].getWidth();
                    // yo is set to 0 here and stays 0 for any later rows in this call.
                    yo = 0;
                    for(int s = 0; s < game.deskTracks[j].slots.length; s++) {
                        c.drawImage(bottomBg, game.deskTracks[j].slots[s][1] + dx - 20, game.deskTracks[j].slots[s][0] + yo + 15, 20);
                        int tile = game.deskTracks[j].slots[s][3];
                        // Tiles swap halves in the mirror: 0 to 2 use tiles 3 to 5 and 3 to 5 use
                        // tiles 0 to 2, so tile must lie in 0..5; e.g. tile 1 draws tiles[4].
                        if(tile >= 0 && tile <= 2) {
                            c.drawImage(tiles[tile + 3], game.deskTracks[j].slots[s][1] + dx, game.deskTracks[j].slots[s][0] + yo, 20);
                        } else {
                            c.drawImage(tiles[tile - 3], game.deskTracks[j].slots[s][1] + dx, game.deskTracks[j].slots[s][0] + yo, 20);
                        }
                        int shift = 0;
                        // The icon choice mirrors the first copy: tiles 3 to 5 become icons 0 to 2
                        // (shifts 1, 2, 1, column 5), and tiles 0 to 2 become sprites 2, 1, 0
                        // (shifts 6, 5, 6).
                        if(tile >= 3 && tile <= 5) {
                            switch(tile) {
                            case 3:
                                tile = 0;
                                shift = 1;
                                break;
                            case 4:
                                tile = 1;
                                shift = 2;
                                break;
                            case 5:
                                tile = 2;
                                shift = 1;
                                break;
                            }
                            drawIcon(c, j, s, dx + shift, yo, 5, tile);
                        } else if(tile >= 0 && tile <= 2) {
                            switch(tile) {
                            case 0:
                                tile = 2;
                                shift = 6;
                                break;
                            case 1:
                                tile = 1;
                                shift = 5;
                                break;
                            case 2:
                                tile = 0;
                                shift = 6;
                                break;
                            }
                            drawSpriteAt(c, j, s, 5, game.deskTracks[j].slots[s][1] + dx + shift, game.deskTracks[j].slots[s][0] + yo + 17, tile);
                        }
                        // Only tracks 0, 1 and 2 have a walker, and it appears only on a slot
                        // whose column 6 is 1; the counters advance once per such slot on each
                        // paint.
                        if(j == 1) {
                            if(game.deskTracks[j].slots[s][6] == 1) {
                                // walkerTick1 runs 1 to 99 and wraps to 0; walkerShift1 rises for
                                // ticks 0 to 49 and falls for 50 to 99, 50 steps each way, so over
                                // one cycle it goes up by 50 and returns.
                                game.walkerTick1++;
                                if(game.walkerTick1 >= 100) {
                                    game.walkerTick1 = 0;
                                }
                                if(game.walkerTick1 < 50) game.walkerShift1++;
                                else game.walkerShift1--;
                                // Dividing the shift by 5 turns the 50-step swing into 10 px of
                                // horizontal sway.
                                int walkerDx = dx - game.walkerShift1 / 5;
                                // Tick / 50 selects phase 0 or 1; phase 1 places the walker 6 px
                                // further right (-6 instead of -12).
                                switch(game.walkerTick1 / 50) {
                                case 0:
                                    GameController.walkerX1 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 12 + 50 + 50);
                                    // y comes from track 1's slot s; tracks 0 and 2 also read
                                    // track 1 and sit 80 px above or below it, so track 1 needs at
                                    // least as many slots.
                                    game.walkerY1 = game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight();
                                    break;

                                case 1:
                                    GameController.walkerX1 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 6 + 50 + 50);
                                    game.walkerY1 = game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight();
                                    break;
                                }
                                // The walker frame is roundImages[tick / 50], so at least two
                                // entries are needed; walkerOffset1 and the 30 px shift move it
                                // left of the computed x.
                                c.drawImage(roundImages[game.walkerTick1 / 50], GameController.walkerX1 + GameController.walkerOffset1 - 30, game.walkerY1, 36);
                                c.drawImage(shadow, GameController.walkerX1 + GameController.walkerOffset1 - 30, game.walkerY1, 36);
                                // Drawing also triggers the controller's hazard check at a point
                                // 20 px above the walker's foot.
                                game.checkHazardHit(GameController.walkerX1 + GameController.walkerOffset1 - 30, game.walkerY1 - 20);
                            }
                            // Track 1 draws tiles[6] with a zwBg on each side and runs a hazard
                            // check there on every slot, whether or not a walker is present.
                            c.drawImage(tiles[6], game.deskTracks[j].slots[s][1] + dx + tiles[1].getWidth() + tiles[6].getWidth() / 2 - 12, game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight(), 36);
                            c.drawImage(zwBg, game.deskTracks[j].slots[s][1] + dx + tiles[1].getWidth() + tiles[6].getWidth() / 2 - 15 + tiles[6].getWidth() / 2, game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight() + 5, 36);
                            c.drawImage(zwBg, game.deskTracks[j].slots[s][1] + dx + tiles[1].getWidth() + tiles[6].getWidth() / 2 - 15 - tiles[6].getWidth() / 2, game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight() + 5, 36);
                            game.checkHazardHit(game.deskTracks[j].slots[s][1] + dx + tiles[1].getWidth() + tiles[6].getWidth() / 2 - 12, game.deskTracks[1].slots[s][0] + yo + tiles[1].getHeight() - 20);
                        } else if(j == 0) {
                            if(game.deskTracks[j].slots[s][6] == 1) {
                                game.walkerTick0++;
                                if(game.walkerTick0 >= 100) {
                                    game.walkerTick0 = 0;
                                }
                                if(game.walkerTick0 < 50) game.walkerShift0++;
                                else if(game.walkerTick0 < 100) game.walkerShift0--;
                                // Track 0's walker starts 50 px further left than track 1's and
                                // does not subtract 30 when drawn.
                                int walkerDx = dx - 50 - game.walkerShift0 / 5;
                                switch(game.walkerTick0 / 50) {
                                case 0:
                                    GameController.walkerX0 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 12 + 50 + 50);
                                    game.walkerY0 = game.deskTracks[1].slots[s][0] + yo - 80 + tiles[1].getHeight();
                                    break;

                                case 1:
                                    GameController.walkerX0 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 6 + 50 + 50);
                                    game.walkerY0 = game.deskTracks[1].slots[s][0] + yo - 80 + tiles[1].getHeight();
                                    break;
                                }
                                c.drawImage(roundImages[game.walkerTick0 / 50], GameController.walkerX0 + GameController.walkerOffset0, game.walkerY0, 36);
                                c.drawImage(shadow, GameController.walkerX0 + GameController.walkerOffset0, game.walkerY0, 36);
                                game.checkHazardHit(GameController.walkerX0 + GameController.walkerOffset0, game.walkerY0 - 20);
                            }
                        } else if(j == 2 && game.deskTracks[j].slots[s][6] == 1) {
                            game.walkerTick2++;
                            if(game.walkerTick2 >= 100) {
                                game.walkerTick2 = 0;
                            }
                            if(game.walkerTick2 < 50) game.walkerShift2++;
                            else if(game.walkerTick2 < 100) game.walkerShift2--;
                            int walkerDx = dx - 50 - game.walkerShift2 / 5;
                            switch(game.walkerTick2 / 50) {
                            case 0:
                                GameController.walkerX2 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 12 + 50 + 50);
                                game.walkerY2 = game.deskTracks[1].slots[s][0] + yo + 80 + tiles[1].getHeight();
                                break;
                            case 1:
                                GameController.walkerX2 = game.deskTracks[j].slots[s][1] + walkerDx + (tiles[1].getWidth() + tiles[6].getWidth() / 2 - 6 + 50 + 50);
                                game.walkerY2 = game.deskTracks[1].slots[s][0] + yo + 80 + tiles[1].getHeight();
                                break;
                            }
                            c.drawImage(roundImages[game.walkerTick2 / 50], GameController.walkerX2 + GameController.walkerOffset2, game.walkerY2, 36);
                            c.drawImage(shadow, GameController.walkerX2 + GameController.walkerOffset2, game.walkerY2, 36);
                            game.checkHazardHit(GameController.walkerX2 + GameController.walkerOffset2, game.walkerY2 - 20);
                        }
                        // The mirrored box state in column 5: 1, 10 and -10 show a box, and 1 also
                        // draws cursor2; unlike column 4, value 10 here shows a box rather than an
                        // empty cursor.
                        if(game.deskTracks[j].slots[s][5] == 1 || game.deskTracks[j].slots[s][5] == 10 || game.deskTracks[j].slots[s][5] == -10) {
                            int boxX = game.deskTracks[j].slots[s][1] + dx + 18;
                            int boxY = game.deskTracks[j].slots[s][0] + 5 + yo + bottomBg.getHeight() - 35;
                            if(game.deskTracks[j].slots[s][5] == 1) {
                                c.drawImage(cursor2, boxX - 18, boxY + 35, 20);
                            }
                            c.drawImage(boxImages[0], boxX, boxY, 20);
                        } else if(game.deskTracks[j].slots[s][5] == 0) {
                            c.drawImage(cursor3, game.deskTracks[j].slots[s][1] + dx, game.deskTracks[j].slots[s][0] + 5 + yo + bottomBg.getHeight(), 20);
                            drawBubbleHint(c, 0, game.player.x, game.deskTracks[j].slots[s][1] + dx + 35, game.deskTracks[j].slots[s][0] + 5 + yo + bottomBg.getHeight() - 75);
                        } else if(game.deskTracks[j].slots[s][5] == -2) {
                            c.drawImage(cursor3, game.deskTracks[j].slots[s][1] + dx, game.deskTracks[j].slots[s][0] + 5 + yo + bottomBg.getHeight(), 20);
                        }
                    }

                }
                break;
            }
        }

    }

    /**
     * Draws icon number icon 32 px right and 17 px below the slot, offset by x and y; column
     * selects which slot state decides the jitter.
     */
    private void drawIcon(Graphics c, int track, int slot, int x, int y, int column, int icon) {
        // Slot states 1, 0 and 10 shake the icon by a random randomInt(2) amount on each axis
        // every frame; other states hold it still.
        if(game.deskTracks[track].slots[slot][column] == 1 || game.deskTracks[track].slots[slot][column] == 0 || game.deskTracks[track].slots[slot][column] == 10) {
            c.drawImage(icons[icon], game.deskTracks[track].slots[slot][1] + x + 32 + GameController.randomInt(2), game.deskTracks[track].slots[slot][0] + y + 17 + GameController.randomInt(2), 20);
        } else {
            c.drawImage(icons[icon], game.deskTracks[track].slots[slot][1] + x + 32, game.deskTracks[track].slots[slot][0] + y + 17, 20);
        }
    }

    /**
     * Draws mirrored box sprite icon at x, y; it shakes only when the slot's column value is 0.
     */
    private void drawSpriteAt(Graphics c, int track, int slot, int column, int x, int y, int icon) {
        if(game.deskTracks[track].slots[slot][column] != 0) {
            boxSprites[icon].setTransform(Sprite.TRANS_MIRROR);
            boxSprites[icon].setPosition(x, y);
            boxSprites[icon].paint(c);
        } else {
            boxSprites[icon].setTransform(Sprite.TRANS_MIRROR);
            boxSprites[icon].setPosition(x + GameController.randomInt(2), y + GameController.randomInt(2));
            boxSprites[icon].paint(c);
        }
    }

    /**
     * Picks a speech bubble from the player's x relative to the bubble's x, by game state and kind
     * (1 = box on counter, 0 = empty slot); other states draw nothing.
     */
    private void drawBubbleHint(Graphics c, int kind, int playerX, int x, int y) {
        if(GameController.gameState == 2) {
            if(kind == 1) {
                // In state 2 kind 1 shows bubble 1 when playerX - x is 10 or less and bubble 3
                // otherwise; e.g. x 100 and player 105 gives bubble 1, player 125 gives bubble 3.
                if(playerX - x <= 10 || playerX - x > 20) {
                    if(playerX - x > 20) {
                        c.drawImage(bubbleImages[3], x, y, 20);
                    } else {
                        c.drawImage(bubbleImages[1], x, y, 20);
                    }
                } else {
                    c.drawImage(bubbleImages[3], x, y, 20);
                }
            } else if(kind == 0 && playerX <= x + 10) {
                c.drawImage(bubbleImages[0], x, y, 20);
            }
        } else if(GameController.gameState == 222) {
            if(kind == 1) {
                // In the mirrored state the sides swap: kind 1 shows bubble 0 while the bubble is
                // less than 30 px right of the player.
                if(x - playerX < 30) {
                    c.drawImage(bubbleImages[0], x, y, 20);
                }
            } else if(kind == 0) {
                // Kind 0 shows bubble 3 when the bubble is more than 10 px right of the player and
                // bubble 1 otherwise.
                if(x - playerX > 20) {
                    c.drawImage(bubbleImages[3], x, y, 20);
                } else if(x - playerX > 10) {
                    c.drawImage(bubbleImages[3], x, y, 20);
                } else {
                    c.drawImage(bubbleImages[1], x, y, 20);
                }
            }
        }
    }

    /**
     * Floors first, then walls, so walls overlap floors; the xo and yo arguments are not applied.
     */
    private void drawFloorAndWalls(Graphics c, int xo, int yo) 
    {
        int i;
        for(i = 0; i < game.floorLayer.slots.length; i++) {
            // Floor tiles use anchor 36 (BOTTOM|LEFT), so the slot's y is their bottom edge, while
            // walls use anchor 20 and y is their top.
            c.drawImage(floorImage, game.floorLayer.slots[i][1], game.floorLayer.slots[i][0], 36);
        }

        for(i = 0; i < game.wallLayer.slots.length; i++) {
            c.drawImage(wallImage, game.wallLayer.slots[i][1], game.wallLayer.slots[i][0], 20);
        }
    }

    /**
     * Draws the held boxes as a jittering stack at x + 20, each 5 px above the last; a count of
     * zero or less draws nothing.
     */
    private void drawDrops(Graphics c, int x, int y) {
        if(game.packageCount > 0) {
            for(int i = 0; i < game.packageCount; i++) {
                int boxY = y - i * 5;
                int sx = GameController.randomInt(2) != 1 ? 1 : -1;
                int sy = GameController.randomInt(2) != 1 ? -1 : 1;
                int dx = 2;
                // From the eleventh box up the jitter range grows from randomInt(2) to
                // randomInt(3), so the tall top of the stack shakes more.
                if(i >= 10) {
                    dx = 3;
                }
                c.drawImage(boxImages[0], x + 20 + sx * GameController.randomInt(dx), boxY - sy * GameController.randomInt(dx), 36);
            }

        }
    }

    /**
     * Unmirrored carry pose: body frame cycleFrames[frame][0] at offsets 1 and 2, then the overlay
     * rxImages[6] and the box stack from the hand point in offsets 3 and 4.
     */
    private void drawCharacter(Graphics c, int xo, int yo) {
        c.drawImage(rxImages[game.player.cycleFrames[game.player.frameIndex][0]], game.player.x + game.player.cycleFrames[game.player.frameIndex][1] + xo, game.player.y + game.player.cycleFrames[game.player.frameIndex][2] + yo, 36);
        // The overlay sits 20 px above the hand point and the box stack 28 px above, so the boxes
        // rest over the overlay.
        c.drawImage(rxImages[6], game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo, (game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo) - 20, 36);
        drawDrops(c, game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo, (game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo) - 28);
    }

    /**
     * Idle pose from idleCycle; only frame 4 is lifted 4 px.
     */
    private void drawCharacterStill(Graphics c, int xo, int yo) {
        int j = 0;
        if(game.player.frameIndex == 4) {
            j = -4;
        }
        c.drawImage(manImages[game.player.idleCycle[game.player.frameIndex][0]], game.player.x + game.player.idleCycle[game.player.frameIndex][1] + xo, game.player.y + game.player.idleCycle[game.player.frameIndex][2] + yo + j, 36);
    }

    /**
     * Mirrored idle pose; when carrying it hands off to drawCharacterSprite instead.
     */
    private void drawCharacterVertical(Graphics c, int xo, int yo) 
    {
        int offsetY = 0;
        int offsetX = 0;
        if(game.packageCount > 0) {
            drawCharacterSprite(c, xo, yo);
            return;
        }
        // Sprites are positioned by their top-left corner, so the height is subtracted to match
        // the bottom anchor used for the unmirrored images.
        rnSprites[game.player.frameIndex].setTransform(Sprite.TRANS_MIRROR);
        if(game.player.frameIndex == 4) {
            offsetY = -3;
            offsetX = -3;
        } else if(game.player.frameIndex == 1) {
            offsetX = -3;
        }
        // Frame 4 moves 3 px left and up, and frame 1 moves 3 px left.
        rnSprites[game.player.frameIndex].setPosition(game.player.x + game.player.idleCycle[game.player.frameIndex][1] + xo + offsetX, (game.player.y + game.player.idleCycle[game.player.frameIndex][2] + yo) - rnSprites[game.player.frameIndex].getHeight() + offsetY);
        rnSprites[game.player.frameIndex].paint(c);
    }

    /**
     * Mirrored carry pose from cycleFrames, sprite-based like drawCharacterVertical; frame 4 moves
     * 3 px right.
     */
    private void drawCharacterSprite(Graphics c, int xo, int yo) {
        int flip = 0;
        rxSprites[game.player.frameIndex].setTransform(Sprite.TRANS_MIRROR);
        if(game.player.frameIndex == 4) {
            flip = 3;
        }
        rxSprites[game.player.frameIndex].setPosition(game.player.x + game.player.cycleFrames[game.player.frameIndex][1] + xo + flip, (game.player.y + game.player.cycleFrames[game.player.frameIndex][2] + yo) - rxSprites[game.player.frameIndex].getHeight());
        rxSprites[game.player.frameIndex].paint(c);
        rxSprites[6].setTransform(Sprite.TRANS_MIRROR);
        // The mirrored overlay sits 5 px left of the hand point and its bottom 20 px above it.
        rxSprites[6].setPosition(game.player.x + game.player.cycleFrames[game.player.frameIndex][3] + xo - 5, ((game.player.y + game.player.cycleFrames[game.player.frameIndex][4] + yo) - 20) - rxSprites[6].getHeight());
        rxSprites[6].paint(c);
    }

    /**
     * Each scenery slot can draw ten groups, each shifted by its own sceneryOffsets entry, so that
     * array needs at least ten entries.
     */
    private void drawScenery(Graphics c, int xo, int yo) {
        for(int i = 0; i < game.sceneryLayer.slots.length; i++) {
            // Anchor 40 is BOTTOM|RIGHT, so the x value is the right edge; a group is drawn while
            // x is at least -90 and x minus the image width is within screenWidth, a coarse test
            // with a 90 px left margin.
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[0] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[0] - room1Bg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(room1Bg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[0], game.sceneryLayer.slots[i][0] - 20, 40);
            }
            // This group is tested with zwBg's width but draws three images, gg, sw and zw, at
            // their own small offsets.
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[1] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[1] - zwBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(ggBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[1] - 2, game.sceneryLayer.slots[i][0] - 70, 40);
                c.drawImage(swBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[1] - 8, game.sceneryLayer.slots[i][0] - 62, 40);
                c.drawImage(zwBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[1], game.sceneryLayer.slots[i][0] - 10, 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[2] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[2] - room2Bg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(room2Bg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[2], game.sceneryLayer.slots[i][0] - 20, 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[3] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[3] - zwBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(zwBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[3], game.sceneryLayer.slots[i][0] - 10, 40);
            }
            // Two wgBg images are placed side by side, so the test uses twice the width.
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[4] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[4] - wgBg.getWidth() * 2 <= MainCanvas.screenWidth) {
                c.drawImage(wgBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[4] - wgBg.getWidth(), game.sceneryLayer.slots[i][0], 40);
                c.drawImage(wgBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[4] - 2, game.sceneryLayer.slots[i][0], 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[5] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[5] - zhBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(zhBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[5], game.sceneryLayer.slots[i][0], 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[6] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[6] - zwBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(zwBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[6], game.sceneryLayer.slots[i][0] - 10, 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[7] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[7] - ysBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(ysBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[7], game.sceneryLayer.slots[i][0], 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[8] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[8] - bhBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(bhBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[8], game.sceneryLayer.slots[i][0] - 50, 40);
            }
            if(game.sceneryLayer.slots[i][1] + game.sceneryOffsets[9] >= -90 && game.sceneryLayer.slots[i][1] + game.sceneryOffsets[9] - dyBg.getWidth() <= MainCanvas.screenWidth) {
                c.drawImage(dyBg, game.sceneryLayer.slots[i][1] + game.sceneryOffsets[9], game.sceneryLayer.slots[i][0], 40);
            }
        }
    }

    /**
     * Draws the level and bonus at the top left, the total and score at the top right, and one
     * life icon per life at the bottom left; yo is cameraY, which cancels the world translate.
     */
    private void drawHud(Graphics c, int xo, int yo)  {
        // Anchor 24 is TOP|RIGHT at 2 + width, so the icon's left edge is 2 px from the screen
        // edge.
        c.drawImage(levelIcon, 2 + levelIcon.getWidth() + xo, yo + 2, 24);
        drawNumber(c, panelIcons, 2 + levelIcon.getWidth() + 2 + xo, yo + 2, GameController.level, 4, 1, false);
        // The score icon follows the level digits at 8 px per digit (digitCount << 3), matching
        // drawNumber's 2 * offset spacing with offset 4; e.g. level 12 puts it 16 px past the
        // digits' start.
        c.drawImage(scoreIcon, 2 + levelIcon.getWidth() + 4 + (digitCount << 3) + xo, yo + 2, 20);
        // The bonus goes on the second row, below the panel digit height plus 4 px.
        drawNumber(c, scoreDigits, 2 + levelIcon.getWidth() + 5 + xo, 2 + panelIcons[0].getHeight() + 2 + yo, game.bonus, 6, 0, false);
        c.drawImage(totalIcon, MainCanvas.screenWidth - (2 + scoreIcon.getWidth() + 5) + xo, yo + 2, 24);
        c.drawImage(scoreIcon, MainCanvas.screenWidth - 2 + xo, yo + 2, 24);
        drawNumber(c, scoreDigits, MainCanvas.screenWidth - (2 + scoreIcon.getWidth() + 5) + xo, 2 + panelIcons[0].getHeight() + 2 + yo, game.score, 6, 0, false);
        // Life icons are bottom-left anchored at the screen bottom, spaced by their own width.
        for(int i = 0; i < game.lives; i++) {
            c.drawImage(lifeIcon, 2 + lifeIcon.getWidth() * i + xo, MainCanvas.screenHeight - 2 + yo, 36);
        }

    }

    /**
     * Draws non-negative num with one image per digit spaced 2 * offset apart; anchor 0 centres on
     * x, 1 starts at x, and -1 shifts the rightmost digit 2 * offset left of x.
     */
    public final void drawNumber(Graphics c, Image img[], int x, int y, int num, int offset, int anchor, boolean showZero) {
        // The count is reset first, so a caller always sees this call's value.
        digitCount = 0;

        int n;
        // Counts decimal digits of positive values only; zero is handled next, and a negative num
        // leaves 0, so nothing is drawn.
        for (n = num; n != 0 && n > 0; n /= 10) 
            digitCount++;

        // Zero is drawn as the single image img[0], moved offset left for anchor 0 or right for
        // anchor -1.
        if (num == 0) {
            digitCount = 1;

            // Anchor 1 and other values leave x as given.
            if (anchor == 0) {
                x -= offset;
            } else if (anchor == -1) {
                x += offset;
            }

            c.drawImage(img[0], x, y, 20);

        } else {

            n = num;

            int place = digitCount;

            if (anchor == 0) {
                // For anchor 0 this reduces to x += (digitCount - 2) * offset; e.g. 305 with
                // offset 6 draws 5 at x + 6, 0 at x - 6 and 3 at x - 18, so 12 px digits span x -
                // 18 to x + 18.
                x += ((digitCount - 1) << 1) * offset - digitCount * offset;
            } else if (anchor == -1) {
                // Reduces to x -= 2 * offset for any digit count, so the units digit starts 2 *
                // offset left of x.
                x += ((digitCount - 1) << 1) * offset - (digitCount << 1) * offset;
            } else if (anchor == 1) {
                // Puts the units digit (digitCount - 1) * 2 * offset to the right, so the first
                // digit lands at the original x.
                x += ((digitCount - 1) << 1) * offset;
            }

            for (; place >= 1; place--) {
                int digit;
                // Both branches yield the lowest digit, always 0 to 9, so img needs ten entries.
                if (n < 10) {
                    digit = n;
                } else {
                    digit = n % 10;
                }

                // Digits are drawn from the units digit leftward, each 2 * offset further left
                // than the previous.
                c.drawImage(img[digit], x - ((digitCount - place) << 1) * offset, y, 20);

                n /= 10;

            }

        }
    }
   /**
    * Always releases every image first, then loads the state-1 set; in any other state it leaves
    * the fields null.
    */
   public final void loadImages()
     {
        System.out.println("Image init...");
        // Clearing first frees memory before the new images are decoded.
        releaseImages();
        switch(GameController.gameState) {
        case 1:
            manImages = new Image[6];
            rnSprites = new Sprite[6];
            for(int i = 0; i < manImages.length; i++) {
                // Six idle frames rn0 to rn5, each also wrapped in a Sprite for mirrored drawing.
                manImages[i] = MainCanvas.loadImage(new StringBuffer().append("/man/rks/rn").append(i).toString());
                rnSprites[i] = new Sprite(manImages[i]);
            }

            rxImages = new Image[7];
            rxSprites = new Sprite[7];
            int j;
            for(j = 0; j < rxImages.length - 1; j++) {
                // Carry frames 0 to 5 come from files 2 to 7; the loop stops one short, leaving j
                // at 6 for the overlay loaded next.
                rxImages[j] = MainCanvas.loadImage(new StringBuffer().append("/man/rx/").append(j + 2).toString());
                rxSprites[j] = new Sprite(rxImages[j]);
            }

            // Entry 6 is the overlay that drawCharacter and drawCharacterSprite draw over the
            // body.
            rxImages[j] = MainCanvas.loadImage("/man/rx/rs");
            rxSprites[j] = new Sprite(rxImages[j]);
            fallImages = new Image[2];
            fallSprites = new Sprite[2];
            for(int k = 0; k < fallImages.length; k++) {
                fallImages[k] = MainCanvas.loadImage(new StringBuffer().append("/man/fall/").append(k).toString());
                fallSprites[k] = new Sprite(fallImages[k]);
            }

            shadow = MainCanvas.loadImage("/man/shadow");
            bottomBg = MainCanvas.loadImage("/bg/bs");
            panelIcons = new Image[10];
            for(int l = 0; l < panelIcons.length; l++) {
                panelIcons[l] = MainCanvas.loadImage(new StringBuffer().append("/panel/").append(l).toString());
            }

            scoreDigits = new Image[10];
            for(int i1 = 0; i1 < scoreDigits.length; i1++) {
                scoreDigits[i1] = MainCanvas.loadImage(new StringBuffer().append("/scorecard/").append(i1).toString());
            }

            boxImages = new Image[6];
            for(int i1 = 0; i1 < boxImages.length; i1++) {
                boxImages[i1] = MainCanvas.loadImage(new StringBuffer().append("/man/box/box").append(i1).toString());
            }

            bubbleImages = new Image[4];
            for(int i1 = 0; i1 < bubbleImages.length; i1++) {
                // Bubble files are numbered 1 to 4 and stored at indices 0 to 3.
                bubbleImages[i1] = MainCanvas.loadImage(new StringBuffer().append("/bubble/").append(i1 + 1).toString());
            }

            starAnims = new Image[2];
            for(int i1 = 0; i1 < starAnims.length; i1++) {
                starAnims[i1] = MainCanvas.loadImage(new StringBuffer().append("/star").append(i1).toString());
            }

            room1Bg = MainCanvas.loadImage("/bg/room1");
            room2Bg = MainCanvas.loadImage("/bg/room2");
            wgBg = MainCanvas.loadImage("/bg/wg");
            zhBg = MainCanvas.loadImage("/bg/zh");
            dyBg = MainCanvas.loadImage("/bg/dy");
            bhBg = MainCanvas.loadImage("/bg/bh");
            zwBg = MainCanvas.loadImage("/bg/zw");
            ggBg = MainCanvas.loadImage("/bg/gg");
            swBg = MainCanvas.loadImage("/bg/sw");
            ysBg = MainCanvas.loadImage("/bg/ys");
            levelIcon = MainCanvas.loadImage("/panel/level");
            totalIcon = MainCanvas.loadImage("/panel/total");
            scoreIcon = MainCanvas.loadImage("/panel/score");
            lifeIcon = MainCanvas.loadImage("/panel/life");
            MainCanvas.loadImage("/bg/cursor1");
            cursor2 = MainCanvas.loadImage("/bg/cursor2");
            cursor3 = MainCanvas.loadImage("/bg/cursor3");
            break;
        }
        System.gc();
    }

    /**
     * Loads the ten level digits into starImages and the level popup background, replacing
     * whatever loadPopImages left, since both share these fields.
     */
    final void loadLevelImages() {
        starImages = null;
        // Ten entries are needed because the level popup draws levels through drawNumber with
        // starImages.
        starImages = new Image[10];
        for(int i = 0; i < starImages.length; i++) {
            starImages[i] = MainCanvas.loadImage(new StringBuffer().append("/level/").append(i).toString());
        }

        levelBackground = null;
        levelBackground = MainCanvas.loadImage("/level/bg");
        System.gc();
    }

    /**
     * Loads a popup background (1 = pickup, 2 = deliver, anything else leaves it null) and two
     * star frames into starImages.
     */
    final void loadPopImages(int k) {
        levelBackground = null;
        switch(k) {
        default:
            break;

        case 1:
            levelBackground = MainCanvas.loadImage("/pop_pickup");
            break;

        case 2:
            levelBackground = MainCanvas.loadImage("/pop_deliver");
            break;
        }
        starImages = null;
        // Two entries cover drawActors, which indexes starImages by idleCount % 2.
        starImages = new Image[2];
        for(int i = 0; i < starImages.length; i++) {
            starImages[i] = MainCanvas.loadImage(new StringBuffer().append("/star").append(i).toString());
        }

        System.gc();
    }

    /**
     * Chooses the door background by k (1 or 2; any other value leaves it null), while both door
     * images are always loaded.
     */
    final void loadDoorImages(int k) {
        doorBg = null;
        door2 = null;
        door1 = null;
        switch(k) {
        default:
            break;

        case 1:
            doorBg = MainCanvas.loadImage("/bg/doorbg1");
            break;
        case 2:
            doorBg = MainCanvas.loadImage("/bg/doorbg2");
            break;
        }
        // The door images are loaded outside the switch, so they are present for every k.
        door1 = MainCanvas.loadImage("/bg/door1");
        door2 = MainCanvas.loadImage("/bg/door2");
        System.gc();
    }

    /**
     * Loads the four transition frames /change0 to /change3 shown in states 20 and -20.
     */
    public final void loadChangeImages() {
        changeImages = null;
        changeImages = new Image[4];
        for(int i = 0; i < changeImages.length; i++) {
            changeImages[i] = MainCanvas.loadImage(new StringBuffer().append("/change").append(i).toString());
        }

        System.gc();
    }

    /**
     * Option 0 switches the loader to menu 3; option 1 clears the menu items, which the menu state
     * reads by length, so they must be set again before that state is painted.
     */
    final void applyOption(int k) {
        if(k == 0) {
            game.loader.setMenu(3);
        } else if(k == 1) {
            game.loader.menuItems = null;
        }
        System.gc();
    }

    /**
     * Drops references to most images and sprites so the garbage collector can reclaim them;
     * changeImages, door1, door2 and fallImages are kept.
     */
    public final void releaseImages() 
    {
        overlay = null;
        levelBackground = null;
        scoreDigits = null;
        panelIcons = null;
        floorImage = wallImage = null;
        shadow = null;
        bottomBg = null;
        icons = null;
        tiles = null;
        scoreDigits = null;
        panelIcons = null;
        zwBg = ysBg = room2Bg = zwBg = swBg = ggBg = room1Bg = zhBg = bhBg = dyBg = wgBg = null;
        scoreIcon = totalIcon = levelIcon = lifeIcon = null;
        cursor3 = cursor2 = null;
        rxImages = manImages = null;
        roundImages = starAnims = starImages = null;
        bubbleImages = boxImages = null;
        roundImages = null;
        doorBg = null;
        doorSprite = door1Sprite = door2Sprite = null;
        boxSprites = null;
        fallSprites = rxSprites = rnSprites = null;
        // Collection is requested twice before labels is cleared and once after.
        System.gc();
        System.gc();
        labels = null;
        System.gc();
        System.out.println("image realse...");
    }
}
