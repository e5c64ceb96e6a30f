package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
   @Test
   public void continueReplaysAFinishedTimedStage() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      // the typed code unlocks every stage and preselects the last
      game.type("#6736");
      game.press(GameDriver.FIRE);
      game.waitForState(7, 5000);
      assertEquals("65702 30", new String(game.screen.captionLines[0]));
      game.press(GameDriver.FIRE);
      game.waitForState(18, 10000);
      // stage 30 is below the unlocked count, so it is a replay; it is timed (150 s)
      assertTrue(game.screen.replayingStage);
      assertEquals(29, game.screen.gameData.index);
      assertEquals(150000, game.screen.timeLimit);
      assertEquals(65536, game.screen.movesLeft);
   }
}
