package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelStartTest {
   @Test
   public void stageOneLoadsShowsItsIntroAndPlayBegins() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.newGameToStageMap();
      game.press(GameDriver.FIRE);
      game.waitForState(18, 10000);
      // level 1 from the level list: 30 moves, intro text 135 with the level's number
      assertEquals(0, game.screen.gameData.index);
      assertEquals(30, game.screen.movesLeft);
      assertEquals("135 1", new String(game.screen.levelText[0]));
      // the intro waits for confirm
      Thread.sleep(500);
      assertEquals(18, game.state());
      game.press(GameDriver.FIRE);
      game.waitForState(10, 5000);
      assertEquals(2, game.screen.playSubState);
   }
}
