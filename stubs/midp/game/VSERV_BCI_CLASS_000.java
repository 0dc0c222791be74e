// Stand-in for the Vserv ad SDK class that the ad network injects into the build.
// It shows no ad: at the start it runs the app's own start, at the end it closes the MIDlet.
package game;

import java.util.Hashtable;

public final class VSERV_BCI_CLASS_000 {
  private final GameMIDlet midlet;

  public VSERV_BCI_CLASS_000(GameMIDlet appMidlet, Hashtable config) {
    this.midlet = appMidlet;
  }

  public final void showAtStart() {
    this.midlet.VSERV_BCI_orgApp_Start_000();
    this.midlet.VSERV_BCI_orgApp_Start_001();
  }

  public final void showAtEnd() {
    this.midlet.notifyDestroyed();
  }
}
