package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

// The camera screen: a viewfinder on capture://video; Capture keeps the snapshot for ScoreSubmitForm
public final class SubmitConfig extends Canvas implements CommandListener {
  GameMIDlet midlet;
  byte[] payload;
  private Player player;
  private VideoControl videoControl;
  private final Command captureCommand;
  private final Command backCommand;

  public SubmitConfig(GameMIDlet appMidlet) {
    this.midlet = appMidlet;
    this.captureCommand = new Command("Capture", Command.SCREEN, 1);
    this.backCommand = new Command("Back", Command.BACK, 1);
    this.addCommand(this.captureCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
    try {
      this.player = Manager.createPlayer("capture://video");
      // Controls are obtained only after realization, so this must come before getControl.
      this.player.realize();
      this.videoControl = (VideoControl) this.player.getControl("VideoControl");
      // Direct video mode takes the Canvas to draw on, here this screen.
      this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
      this.videoControl.setVisible(true);
      this.player.start();
    } catch (Exception e) {
      System.out.println("camera: " + e);
    }
  }

  protected final void paint(Graphics g) {
    // Fills black behind the video overlay.
    g.setColor(0);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
  }

  // Releases the camera and the snapshot
  final void clear() {
    if (this.player != null) {
      this.player.close();
    }
    this.player = null;
    this.videoControl = null;
    this.payload = null;
  }

  public final void commandAction(Command cmd, Displayable d) {
    if (cmd == this.captureCommand) {
      try {
        // A null type asks for the default snapshot encoding. If the camera failed to open,
        // videoControl is null and the exception is caught below.
        this.payload = this.videoControl.getSnapshot(null);
        this.midlet.submitConfig = this;
        this.midlet.submit(Image.createImage(this.payload, 0, this.payload.length));
      } catch (Exception e) {
        System.out.println("capture: " + e);
      }
    } else if (cmd == this.backCommand) {
      // Closes the player before leaving so the camera is not kept open.
      this.clear();
      this.midlet.showMenu();
    }
  }
}
