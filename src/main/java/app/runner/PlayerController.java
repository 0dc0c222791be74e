/*
 * Moves and animates a key-controlled figure through a small state machine that runs on timed
 * update calls. setState switches among entry, waiting and running states and places the figure.
 * update advances the frame index for the current state and, after a count of idle ticks, moves
 * one state on to the next. While running, each tick passes GameController.keyAction to handleKey,
 * which moves the figure and scrolls the shared GameController.cameraY. The constructor reads the
 * MainCanvas screen size, so the device must be configured first.
 */
package app.runner;

import app.gameplay.GameController;
import app.main.MainCanvas;

public final class PlayerController {
    private long lastTick;
    private int frameDelay;
    public int frameIndex;
    public int state;
    public int x;
    public int y;
    public int idleCount;
    public int[][] cycleFrames;
    public int[][] shortCycle;
    public int[][] idleCycle;
    private int startY;
    public int runX;
    private int yStep;
    private int xStep;

    
    public PlayerController() {
        // Example for a 176x208 screen: startY is 123 and runX is 68.
        this.startY = MainCanvas.screenHeight - 85;
        this.runX = MainCanvas.screenWidth / 3 + 10;
        this.yStep = 4;
        this.xStep = 4;
        
        // Within this class only the row counts of these tables matter. advanceFrame wraps
        // frameIndex by that count, so the six-row tables loop over 0..5 and shortCycle over 0..1.
        this.idleCycle = new int[][]{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}};
        this.cycleFrames = new int[][]{{0, -1, -1, 2, 2}, {1, 3, 0, 1, 1}, {2, 6, 0, 2, 0}, {3, 0, -6, 2, 1}, {4, 3, 0, 1, 0}, {5, 7, 0, 2, 0}};
        this.shortCycle = new int[][]{{0, 0, 0}, {1, 0, 0}};
    }
    
    public final void reset() {
        this.frameDelay = 100;
        this.x = 0;
        this.y = this.startY;
        this.frameIndex = 0;
        // reset always leaves state 1, so setState writes the requested state back right after
        // calling it.
        this.state = 1;
    }
    
    private void advanceFrame(int[][] frames) {
        this.frameIndex = (this.frameIndex + 1) % frames.length;
    }
    
    // Moves the player by one step and scrolls the camera while staying inside the bounds.
    public final void handleKey(int key) {
        if(key == GameController.actionUp) {
            // The camera scrolls up only while the figure is in the upper half of the view and the
            // camera would stay at 0 or more. The figure's own y is kept above 100.
            if(this.y - GameController.cameraY < MainCanvas.screenHeight / 2 && GameController.cameraY - this.yStep >= 0) {
                GameController.cameraY -= this.yStep;
            }
            if(this.y - this.yStep > 100) this.y -= this.yStep;
        } else if(key == GameController.actionDown) {
            // The camera ranges from 0 to 320 - screenHeight, which is 112 on a 208-high screen.
            // It scrolls down only while the figure is in the lower half of the view, and y stays
            // below 305.
            if(GameController.cameraY + this.yStep <= 320 - MainCanvas.screenHeight && this.y - GameController.cameraY > MainCanvas.screenHeight / 2) {
                GameController.cameraY += this.yStep;
            }
            if(this.y + this.yStep < 305) this.y += this.yStep;
        } else if(key == GameController.actionLeft) {
            // Horizontal moves clamp x to the range 20..screenWidth-40, which is 20..136 on a
            // 176-wide screen.
            if(this.x - this.xStep > 20) this.x -= this.xStep; else this.x = 20;
        } else if(key == GameController.actionRight) {
            if(this.x + this.xStep < MainCanvas.screenWidth - 40) this.x += this.xStep; else this.x = MainCanvas.screenWidth - 40;
        }
    }
    
    public final void setState(int state) {
        this.state = state;
        if(this.state == -10) {
            this.frameDelay = 150;
            this.frameIndex = 0;
        } else if(this.state == -1) {
            this.reset();
            this.state = -1;
            this.x = this.runX;
            this.y += GameController.cameraY;
        } else if(this.state == -24) {
            this.reset();
            this.state = -24;
            this.x = this.runX - 30;
        } else if(this.state == 1) {
            this.frameIndex = 0;
            this.frameDelay = 100;
            this.runX = MainCanvas.screenWidth / 3 + 10;
        } else if(this.state == 222) {
            this.frameIndex = 0;
            this.frameDelay = 100;
        } else if(this.state == -222 || this.state == -22) {
            // Both of these states center the figure in the current view.
            this.frameIndex = 0;
            this.x = MainCanvas.screenWidth / 2;
            this.y = GameController.cameraY + MainCanvas.screenHeight / 2;
        } else if(this.state == GameController.actionUp || this.state == GameController.actionDown || this.state == GameController.actionLeft || this.state == GameController.actionRight) {
            this.frameIndex = 0;
        }
        
        // Every state change restarts the idle counter and the animation, whichever branch ran.
        this.idleCount = 0;
        this.frameIndex = 0;
    }
    
    // Advances the animation of the current state once the frame delay has passed.
    public final void update() {
        if(System.currentTimeMillis() - lastTick >= frameDelay) {
            switch(state) {
                case -222:
                    this.advanceFrame(this.idleCycle);
                    break;
                case -24:
                case -10:
                    // With the two-row shortCycle, one tick moves to frame 1. From then on each
                    // tick counts idleCount, and on the twelfth count the state moves to -1 in
                    // game state 2 or to -22 in state 222.
                    if(this.frameIndex <= this.shortCycle.length - 2) {
                        this.advanceFrame(this.shortCycle);
                    } else if(this.idleCount++ > 10) {
                        if(GameController.gameState == 2) {
                            this.setState(-1);
                        } else if(GameController.gameState == 222) {
                            this.setState(-22);
                        }
                    }
                    break;
                case -22:
                    this.advanceFrame(this.idleCycle);
                    // idleCount exceeds 30 on the thirty-second tick; -22 then moves to 222 and -1
                    // to 1.
                    if(this.idleCount++ > 30) this.setState(222);
                    break;
                case -1:
                    this.advanceFrame(this.idleCycle);
                    if(this.idleCount++ > 30) this.setState(1);
                    break;
                case 1:
                case 222:
                    // Running states apply the current key on every tick and loop through
                    // cycleFrames.
                    this.handleKey(GameController.keyAction);
                    this.advanceFrame(this.cycleFrames);
                    break;
                default:
                    // Direction states are matched here because their codes come from
                    // GameController fields rather than constants. Left and right also animate,
                    // while up and down only move.
                    if(this.state == GameController.actionLeft || this.state == GameController.actionRight) {
                        this.handleKey(GameController.keyAction);
                        this.advanceFrame(this.cycleFrames);
                    } else if(this.state == GameController.actionUp) {
                        this.handleKey(GameController.keyAction);
                    } else if(this.state == GameController.actionDown) {
                        this.handleKey(GameController.keyAction);
                    }
                    break;
            }
            
            // Timed from the end of the tick, as in ObstacleTrack.
            lastTick = System.currentTimeMillis();
        }
    }
}
