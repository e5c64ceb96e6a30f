package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelEndTest {
   @Test
   public void stageOneEndsWhenItsMovesRunOutAndOpensStageTwoOnce() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.newGameToPlay();
      GameScreen s = game.screen;
      while (s.gameState2 == 2) {
         game.waitForShot(10000);
         if (s.inputHandler.selectedId != -1) {
            game.press(GameDriver.FIRE);
         }
      }
      // out of moves: the last shot winds down, then a second's pause before the results
      assertEquals(3, s.gameState2);
      while (s.gameState2 == 3) {
         Thread.sleep(20);
      }
      assertEquals(5, s.gameState2);
      Thread.sleep(700);
      assertEquals(10, game.state());
      game.waitForScreen(27, 10000);
      int score = s.getCounter(false);
      // no moves, time or extra bonus: the level's points are its total and the game's score
      assertEquals("131244 1", new String(s.backgroundImage.getStringTable()[0]));
      assertEquals("131251 " + score, game.row(0));
      assertEquals("131252 " + score, game.row(1));
      int total = s.coinCount2;
      assertEquals(s.getValue(0), total);
      assertEquals(1, s.fadeLevel);
      // the game's score stands first in the local table, under the typed name
      assertEquals(score, s.itemCounts[0]);
      assertEquals(new String(s.currentInitials), new String(s.highScoreNames[0]));
      // next: the awards earned, then the stage map with stage 2 open
      game.press(GameDriver.FIRE);
      game.waitForScreen(28, 5000);
      assertEquals("132", game.row(0));
      assertTrue(game.row(1).endsWith(" :"));
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForState(7, 10000);
      assertEquals(1, s.lastLevel);
      // a replay of stage 1, ended by its code, scores but unlocks and awards nothing
      game.press(GameDriver.LEFT);
      game.playSelectedStage();
      game.type("#3993");
      game.waitForScreen(27, 10000);
      assertEquals("131251 " + s.getValue(7), game.row(0));
      assertEquals("131246 0", game.row(1));
      assertEquals(1, s.fadeLevel);
      assertEquals(total, s.coinCount2);
      game.press(GameDriver.FIRE);
      game.waitForState(7, 10000);
   }
}
