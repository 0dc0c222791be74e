/*
 * Keeps only the canvas and has no state of its own: painting goes to the canvas's resources,
 * while reset, update and keys go to its controller. Because the constructor resets, the
 * controller is initialized whenever this screen is built.
 */
package game;

import javax.microedition.lcdui.Graphics;

// The running game: joins GameCanvas (state 3) to GameController and LevelRenderer
final class IntroScreen {
  private final GameCanvas canvas;

  IntroScreen(GameCanvas gameCanvas) {
    this.canvas = gameCanvas;
    this.reset();
  }

  final void reset() {
    this.canvas.controller.initialize();
  }

  final void paint(Graphics g) {
    this.canvas.resources.paint(g);
  }

  final void update() {
    this.canvas.controller.update();
  }

  final void handleKey(int key) {
    this.canvas.controller.onKey(key);
  }
}
