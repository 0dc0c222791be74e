/*
 * Keeps a ring of slots that scroll by a fixed speed on a timer, and recycles each slot to the far
 * end when it leaves the screen. Each slot is an int[7] row holding y, x, width and an extra
 * value, followed by three flags that rollSlot sets at random when the slot is reused. init must
 * run before place or configure, because it allocates the rows and fixes the kind, and the kind
 * decides how y is chosen. The track also reads and writes shared GameController state, and for
 * kind 3 it moves doorX and changes the scene mode and sub-state.
 */
package app.runner;

import app.gameplay.GameController;
import app.main.MainCanvas;

public final class ObstacleTrack {
    private long lastTick;
    private int delay;
    private int cursor;
    /**
     * update acts only while mode is 1, which init sets.
     */
    private int mode;
    private int pendingSpeed;
    private int scrollSpeed;
    public int spacing;
    public int[][] slots;
    private int kind;
    private int baseY = 77;

    
    public final void init(int kind, int count) {
        this.mode = 1;
        this.pendingSpeed = 0;
        this.cursor = 0;
        this.slots = new int[count][7];
        this.kind = kind;
    }
    
    public final void place(int slot, int x, int y, int ignored, int extra, int flag) {
        // Width is always 80 here.
        configure(slot, x, y, 80, extra);
        this.slots[slot][4] = flag;
    }
    
    public final void configure(int slot, int x, int y, int width, int extra) {
        this.slots[slot][1] = x;
        this.slots[slot][2] = width;
        
        if(this.kind == 1 || this.kind == 3 || this.kind == 4) {
            this.slots[slot][0] = y;
            this.slots[slot][3] = extra;
        } else if(this.kind == 2) {
            if(slot == 1 || slot == 2) {
                this.slots[slot][0] = this.baseY;
            } else {
                this.slots[slot][0] = this.baseY + 20;
            }
        } else if(this.kind == 3) {
            this.slots[slot][0] = y;
            this.slots[slot][3] = extra;
        }
    }
    
    /**
     * speed is subtracted from every x on each tick; delay is the least number of milliseconds
     * between ticks.
     */
    public final void setScroll(int speed, int delay) {
        this.scrollSpeed = speed;
        this.delay = delay;
    }
    
    // Re-rolls the random attributes of a slot that has just been recycled.
    private void rollSlot(int slot) {
        if(this.kind == 4) {
            // In state 222, column 4 becomes -1 when randomInt(10) is below 2 and 0 otherwise. In
            // other states it becomes 0 below 3 and 1 otherwise.
            if(GameController.gameState == 222) {
                if(GameController.randomInt(10) < 2) this.slots[slot][4] = -1; else this.slots[slot][4] = 0;
            } else if(GameController.randomInt(10) < 3) {
                this.slots[slot][4] = 0;
            } else {
                this.slots[slot][4] = 1;
            }

            if(GameController.randomInt(10) < 2) this.slots[slot][5] = -1; else this.slots[slot][5] = 0;
            // When column 6 is set to 1, each walker whose x is negative also gets a new offset
            // from randomInt(60).
            if(GameController.randomInt(10) >= 6) this.slots[slot][6] = 0;
            else {
                this.slots[slot][6] = 1;
                if(GameController.walkerX1 < 0) GameController.walkerOffset1 = GameController.randomInt(60);
                if(GameController.walkerX0 < 0) GameController.walkerOffset0 = GameController.randomInt(60);
                if(GameController.walkerX2 < 0) GameController.walkerOffset2 = GameController.randomInt(60);
            }
            
            // A y of -300 puts the slot out of view. Kind 4 does this from scene mode 3 or
            // sub-state 11 on, and kind 3 only at sub-state 11.
            if(GameController.sceneMode >= 3 || GameController.subState >= 11) this.slots[slot][0] = -300;
        } else if(this.kind == 3 && GameController.subState == 11) {
            this.slots[slot][0] = -300;
        }
    }
    
    // Scrolls all slots and moves the slot that left the screen to the far end.
    public final void update() {
        if(System.currentTimeMillis() - lastTick >= delay) {
            switch(mode) {
                case 1:
                    if(GameController.gameState == 222) {
                        // State 222 recycles at the right edge. Once the cursor slot's x reaches
                        // screenWidth, it is placed spacing to the left of the slot before it in
                        // the ring, and the cursor moves on.
                        if(this.slots[this.cursor][1] >= MainCanvas.screenWidth) {
                            int slot = this.cursor;
                            this.slots[slot][1] = this.slots[(this.cursor - 1 + this.slots.length) % this.slots.length][1] - this.spacing;
                            this.cursor = (this.cursor + 1) % this.slots.length;
                            this.rollSlot(slot);
                        }
                    } else if(this.slots[this.cursor][1] <= -this.spacing) {
                        int slot = this.cursor;
                        this.cursor = (this.cursor + 1) % this.slots.length;
                        this.slots[slot][1] = this.slots[this.cursor][1] + (this.slots.length - 1) * this.spacing;
                        this.rollSlot(slot);
                    }

                    int i;
                    for(i = 0; i < this.slots.length; ++i) {
                        this.slots[i][1] -= this.scrollSpeed;
                    }
                    // For kind 3, doorX scrolls with the track and its next position, doorX -
                    // scrollSpeed, triggers scene changes. In state 2, falling below screenWidth -
                    // 50 sets sub-state 13 and scene mode 1. In state 222, scene mode 2 ends once
                    // the door is beyond screenWidth, and scene mode 3 becomes 4 once it is right
                    // of 0.
                    if(this.kind == 3) {
                        if(GameController.gameState == 2 && GameController.sceneMode == 2) {
                        	GameController.doorX -= this.scrollSpeed;
                            if(GameController.doorX - this.scrollSpeed < MainCanvas.screenWidth - 50) {
                                GameController.subState = 13;
                                GameController.sceneMode = 1;
                            }
                        } else if(GameController.gameState == 222) {
                            if(GameController.sceneMode == 2) {
                                GameController.doorX -= this.scrollSpeed;
                                if(GameController.doorX - this.scrollSpeed > MainCanvas.screenWidth) GameController.sceneMode = 1;
                            } else if(GameController.sceneMode == 3) {
                                GameController.doorX -= this.scrollSpeed;
                                if(GameController.doorX - this.scrollSpeed > 0) GameController.sceneMode = 4;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            
            // The time is taken after the work, so delay counts from the end of the previous tick.
            lastTick = System.currentTimeMillis();
        }
    }
}
