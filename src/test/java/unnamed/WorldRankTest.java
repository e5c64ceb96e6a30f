package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorldRankTest {
   @Test
   public void aStageOfAWorldWhoseUpgradeIsHeldShowsItsRankAfterTheResults() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      GameScreen s = game.screen;
      // upgrade 1 raised to rank 3 by its code, then all stages opened
      game.type("#993479");
      game.waitForScreen(31, 2000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(6, 2000);
      game.type("#6736");
      game.waitForScreen(6, 2000);
      game.chooseTarget(-1);
      game.waitForState(7, 5000);
      Thread.sleep(1200);
      // stage 6 (index 5) lies in world 1; its replay still shows the world's rank after the results
      for (int i = 0; i < 24; i++) {
         game.press(GameDriver.LEFT);
      }
      game.playSelectedStage();
      assertEquals(5, s.gameData.index);
      game.type("#3993");
      game.waitForScreen(27, 10000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(28, 5000);
      assertEquals("133 125 3", game.row(0));
   }
}
