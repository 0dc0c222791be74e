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
        this.startY = MainCanvas.screenHeight - 85;
        this.runX = MainCanvas.screenWidth / 3 + 10;
        this.yStep = 4;
        this.xStep = 4;
        
        this.idleCycle = new int[][]{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}};
        this.cycleFrames = new int[][]{{0, -1, -1, 2, 2}, {1, 3, 0, 1, 1}, {2, 6, 0, 2, 0}, {3, 0, -6, 2, 1}, {4, 3, 0, 1, 0}, {5, 7, 0, 2, 0}};
        this.shortCycle = new int[][]{{0, 0, 0}, {1, 0, 0}};
        int[][] unusedRows = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}};
        int[][] unusedRows2 = {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}, {3, 0, 0}, {4, 0, 0}, {5, 0, 0}};
    }
    
    public final void reset() {
        this.frameDelay = 100;
        this.x = 0;
        this.y = this.startY;
        this.frameIndex = 0;
        this.state = 1;
    }
    
    private void advanceFrame(int[][] frames) {
        this.frameIndex = (this.frameIndex + 1) % frames.length;
    }
    
    // Moves the player by one step and scrolls the camera while staying inside the bounds.
    public final void handleKey(int key) {
        if(key == GameController.actionUp) {
            if(this.y - GameController.cameraY < MainCanvas.screenHeight / 2 && GameController.cameraY - this.yStep >= 0) {
                GameController.cameraY -= this.yStep;
            }
            if(this.y - this.yStep > 100) this.y -= this.yStep;
        } else if(key == GameController.actionDown) {
            if(GameController.cameraY + this.yStep <= 320 - MainCanvas.screenHeight && this.y - GameController.cameraY > MainCanvas.screenHeight / 2) {
                GameController.cameraY += this.yStep;
            }
            if(this.y + this.yStep < 305) this.y += this.yStep;
        } else if(key == GameController.actionLeft) {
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
            int y = this.x = this.runX;
            this.x = y;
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
            this.frameIndex = 0;
            this.x = MainCanvas.screenWidth / 2;
            this.y = GameController.cameraY + MainCanvas.screenHeight / 2;
        } else if(this.state == GameController.actionUp || this.state == GameController.actionDown || this.state == GameController.actionLeft || this.state == GameController.actionRight) {
            this.frameIndex = 0;
        }
        
        int idle = this.idleCount;
        this.idleCount = 0;
        this.frameIndex = 0;
    }
    
    // Advances the animation of the current state once the frame delay has passed.
    public final void update() {
        if(System.currentTimeMillis() - lastTick >= frameDelay) {
            PlayerController self = this;
            switch(state) {
                case -222:
                    self.advanceFrame(self.idleCycle);
                    break;
                case -24:
                case -10:
                    if(self.frameIndex <= self.shortCycle.length - 2) {
                        self.advanceFrame(self.shortCycle);
                    } else if(self.idleCount++ > 10) {
                        if(GameController.gameState == 2) {
                            self.setState(-1);
                        } else if(GameController.gameState == 222) {
                            self.setState(-22);
                        }
                    }
                    break;
                case -22:
                    self.advanceFrame(self.idleCycle);
                    if(self.idleCount++ > 30) self.setState(222);
                    break;
                case -1:
                    self.advanceFrame(self.idleCycle);
                    if(self.idleCount++ > 30) self.setState(1);
                    break;
                case 1:
                case 222:
                    self.handleKey(GameController.keyAction);
                    self.advanceFrame(self.cycleFrames);
                    break;
                default:
                    if(self.state == GameController.actionLeft || self.state == GameController.actionRight) {
                        self.handleKey(GameController.keyAction);
                        self.advanceFrame(self.cycleFrames);
                    } else if(self.state == GameController.actionUp) {
                        self.handleKey(GameController.keyAction);
                    } else if(self.state == GameController.actionDown) {
                        self.handleKey(GameController.keyAction);
                    }
                    break;
            }
            
            lastTick = System.currentTimeMillis();
        }
    }
}
