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
      while (s.playSubState == 2) {
         game.waitForShot(10000);
         if (s.entityWorld.selectedId != -1) {
            game.press(GameDriver.FIRE);
         }
      }
      // out of moves: the last shot winds down, then a second's pause before the results
      assertEquals(3, s.playSubState);
      while (s.playSubState == 3) {
         Thread.sleep(20);
      }
      assertEquals(5, s.playSubState);
      Thread.sleep(700);
      assertEquals(10, game.state());
      game.waitForScreen(27, 10000);
      int score = s.getCounter(false);
      // no moves, time or extra bonus: the level's points are its total and the game's score
      assertEquals("131244 1", new String(s.currentPage.getStringTable()[0]));
      assertEquals("131251 " + score, game.row(0));
      assertEquals("131252 " + score, game.row(1));
      int total = s.finishedLevelsScore;
      assertEquals(s.getValue(0), total);
      assertEquals(1, s.highestOpenLevel);
      // the game's score stands first in the local table, under the typed name
      assertEquals(score, s.highScoreValues[0]);
      assertEquals(new String(s.currentInitials), new String(s.highScoreNames[0]));
      // next: the awards earned, then the stage map with stage 2 open
      game.press(GameDriver.FIRE);
      game.waitForScreen(28, 5000);
      assertEquals("132", game.row(0));
      assertTrue(game.row(1).endsWith(" :"));
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForState(7, 10000);
      assertEquals(1, s.chosenLevel);
      // a replay of stage 1, ended by its code, scores but unlocks and awards nothing
      game.press(GameDriver.LEFT);
      game.playSelectedStage();
      game.type("#3993");
      game.waitForScreen(27, 10000);
      assertEquals("131251 " + s.getValue(7), game.row(0));
      assertEquals("131246 0", game.row(1));
      assertEquals(1, s.highestOpenLevel);
      assertEquals(total, s.finishedLevelsScore);
      game.press(GameDriver.FIRE);
      game.waitForState(7, 10000);
   }
}
