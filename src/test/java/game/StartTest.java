package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void loadingLeadsToTheSoundPromptThenTheIntroAndTheMainMenu() {
    Phone.start();
    assertEquals(Phone.canvas, Phone.current());
    Phone.press(Phone.STAR);
    assertEquals(0, Phone.canvas.state);
    assertEquals(1, Phone.canvas.gameData.soundState);
    Phone.press(Phone.FIRE);
    assertEquals(1, Phone.canvas.state);
    assertArrayEquals(new String[] {"START GAME", "INSTRUCTIONS", "SOUND OFF", "SCORECARD", "GLOBAL SCORECARD", "ABOUT PIXELWORKS", "EXIT"}, Phone.canvas.gameData.menuItems);
  }
}
