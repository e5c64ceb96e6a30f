package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageMapTest {
   @Test
   public void stepsWrapsRefusesLockedStagesAndGoesBack() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.newGameToStageMap();
      assertEquals("65702 1", new String(game.screen.captionLines[0]));
      // the map paints its own backdrop, not over the last page
      assertEquals(0xf6cb6d, GameDriver.pixel(game.paint(), 2, 100));
      game.press(GameDriver.RIGHT);
      assertEquals("65702 2", new String(game.screen.captionLines[0]));
      // stage 2 is not unlocked yet
      game.press(GameDriver.FIRE);
      assertEquals(7, game.state());
      game.press(GameDriver.LEFT);
      game.press('4');
      assertEquals("65702 30", new String(game.screen.captionLines[0]));
      game.press('6');
      assertEquals("65702 1", new String(game.screen.captionLines[0]));
      // back to the menus, where the name just typed is offered again
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(25, 5000);
      assertEquals(6, game.state());
   }
}
