/*
 * Timer task that GameCanvas schedules every 60 ms: each run repaints the canvas and counts down
 * controller.timerTicks, calling onTimerTick(true) at zero and reloading 17 while controller.timer
 * is positive. With a positive timer, updates come every 18 ticks, about 1080 ms.
 */
package game;

import java.util.TimerTask;

final class GameTickTask extends TimerTask {
  private GameCanvas canvas;
  private final GameCanvas parentCanvas;

  public GameTickTask(GameCanvas parent, GameCanvas canvas) {
    this.parentCanvas = parent;
    this.canvas = canvas;
  }

  // Repaints every tick and runs a game update whenever the countdown expires
  @Override
  public final void run() {
    this.canvas.repaint();
    if (this.canvas.controller.timerTicks <= 0) {
      this.canvas.controller.onTimerTick(true);
      if (this.parentCanvas.controller.timer > 0) {
        this.canvas.controller.timerTicks = 17;
      } else {
        this.canvas.controller.timerTicks = 0;
      }
    } else {
      --this.canvas.controller.timerTicks;
    }
  }
}
