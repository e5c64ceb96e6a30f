package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeUpTest {
   @Test
   public void aTimedStageEndsWithItsClockAndShowsItsResults() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.playStageWithEveryStageOpen(GameDriver.RIGHT, 5);
      GameScreen s = game.screen;
      assertEquals(90000, s.timeLimit);
      // the code cuts the clock to its last ten seconds
      game.type("#3993");
      assertEquals(10000, s.timeLimit);
      Thread.sleep(8000);
      assertEquals(2, s.playSubState);
      for (int i = 0; i < 200 && s.playSubState == 2; i++) {
         Thread.sleep(20);
      }
      assertTrue(MenuPanel.getTimer(3) >= 10000);
      assertTrue(s.playSubState == 6 || s.playSubState == 5);
      game.waitForScreen(27, 10000);
      assertEquals("131244 5", new String(s.currentPage.getStringTable()[0]));
      // an already finished stage: no game score row; no time left, no time bonus
      assertEquals("131246 0", game.row(1));
      assertEquals("131247 0", game.row(2));
      assertEquals(30, s.highestOpenLevel);
   }
}
