// Stand-in for the JSR-135 VideoControl interface, for compiling only: MicroEmulator's
// media API has no video, and no registry serves the JSR-135 API. Only what SubmitConfig calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
  int USE_DIRECT_VIDEO = 1;

  Object initDisplayMode(int mode, Object arg);

  void setVisible(boolean visible);

  byte[] getSnapshot(String imageType) throws MediaException;
}
