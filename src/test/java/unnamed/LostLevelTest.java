package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LostLevelTest {
   @Test
   public void stonesReachingTheDangerLineLoseTheLevelWithoutUnlocking() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.newGameToPlay();
      GameScreen s = game.screen;
      // late in the level: the field has come down to 15 px above the launcher, 5 px above the
      // danger line, so the descent after every fifth shot takes it over
      RowScroller[] stones = s.entityWorld.getBodies();
      int low = 0;
      for (int i = 0; i < s.entityWorld.count; i++) {
         low = Math.max(low, s.entityWorld.isStone(stones[i]) ? stones[i].curY + stones[i].posY : 0);
      }
      int shift = s.launcher.top() - (15 << 16) - low;
      for (int i = 0; i < s.entityWorld.count; i++) {
         if (s.entityWorld.isStone(stones[i])) {
            stones[i].curY += shift;
            stones[i].prevY += shift;
         }
      }
      for (int shot = 0; shot < 5; shot++) {
         game.waitForShot(10000);
         game.press(GameDriver.FIRE);
      }
      for (int i = 0; i < 200 && s.playSubState == 2; i++) {
         Thread.sleep(20);
      }
      assertEquals(7, s.playSubState);
      assertTrue(s.hasLostLevel);
      // the field crumbles; then confirm leaves for the lost level's results
      Thread.sleep(500);
      assertTrue(s.effects.count > 4);
      game.press(GameDriver.FIRE);
      game.waitForScreen(27, 10000);
      assertEquals("131245 1", new String(s.currentPage.getStringTable()[0]));
      assertEquals(0, s.highestOpenLevel);
      assertEquals(0, s.finishedLevelsScore);
      // no award: ok goes straight back to the map, where stage 2 is still refused
      game.press(GameDriver.FIRE);
      game.waitForState(7, 10000);
      game.press(GameDriver.RIGHT);
      game.press(GameDriver.FIRE);
      Thread.sleep(500);
      assertEquals(7, game.state());
   }
}
