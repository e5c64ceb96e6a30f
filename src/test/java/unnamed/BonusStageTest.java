/*
 * Plays the stage reached by eight RIGHT presses on the fully opened map and checks that it is a
 * bonus stage. It then fires each loaded shot until timer 3 reaches 9000, expects the counter to
 * have grown, and checks the title of the results page, screen 27.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BonusStageTest {
   @Test
   public void aBonusStageScoresItsShotsUntilItsClockEnds() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.playStageWithEveryStageOpen(GameDriver.RIGHT, 8);
      GameScreen s = game.screen;
      assertTrue(s.gameData.session.isBonusLevel());
      // the code cuts the clock to its last ten seconds
      game.type("#3993");
      int start = s.getCounter(false);
      while (MenuPanel.getTimer(3) < 9000) {
         assertEquals(2, s.playSubState);
         game.waitForShot(3000);
         game.press(GameDriver.FIRE);
      }
      assertTrue(s.getCounter(false) > start);
      game.waitForScreen(27, 10000);
      assertEquals("131244 8", new String(s.currentPage.getStringTable()[0]));
   }
}
