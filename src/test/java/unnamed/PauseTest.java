package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class PauseTest {
   @Test
   public void pauseMenuResumesTogglesSoundShowsHelpRestartsAndQuits() throws Exception {
      GameDriver game = GameDriver.start();
      game.toMainMenu();
      int depth = depth(game);
      game.startLevel();
      // the left soft key pushes pause over the level; resume pops back, and pausing works again
      game.holdUntil(GameDriver.LEFT_SOFT, 9);
      assertEquals(depth + 1, depth(game));
      game.waitForScreen(53, 2000);
      game.holdUntil(GameDriver.FIRE, 10);
      game.holdUntil(GameDriver.LEFT_SOFT, 9);
      game.waitForScreen(53, 2000);
      // the level's timers stood still during the pause: it is still being played after resume
      game.holdUntil(GameDriver.RIGHT_SOFT, 10);
      Thread.sleep(300);
      assertEquals(10, game.state());
      game.holdUntil(GameDriver.LEFT_SOFT, 9);
      game.waitForScreen(53, 2000);
      boolean sound = game.screen.hasFeature(1);
      choose(game, 2);
      assertEquals(!sound, game.screen.hasFeature(1));
      assertEquals(53, game.screen.screenId);
      choose(game, 3);
      game.waitForScreen(56, 2000);
      choose(game, 0);
      game.waitForScreen(16, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(56, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(53, 2000);
      // restart: confirmed, the level loads again from its intro, and no pause entry is left
      choose(game, 1);
      game.waitForScreen(54, 2000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForState(18, 10000);
      assertEquals(depth, depth(game));
      game.holdUntil(GameDriver.FIRE, 10);
      // quit: confirmed, the main menu comes back, and a new level can be paused again
      game.holdUntil(GameDriver.LEFT_SOFT, 9);
      game.waitForScreen(53, 2000);
      choose(game, 4);
      game.waitForScreen(55, 2000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForState(6, 10000);
      game.waitForScreen(6, 5000);
      assertEquals(depth, depth(game));
      game.startLevel();
      game.holdUntil(GameDriver.LEFT_SOFT, 9);
      game.waitForScreen(53, 2000);
   }

   private static void choose(GameDriver game, int row) throws InterruptedException {
      while (game.screen.currentPage.getCurrentIndex() != row) {
         game.press(GameDriver.DOWN);
      }
      game.press(GameDriver.FIRE);
   }

   /** Entries on the 10-entry state stack below its top. */
   private static int depth(GameDriver game) throws Exception {
      Field top = GameScreen.class.getDeclaredField("historyTop");
      top.setAccessible(true);
      return top.getInt(game.screen);
   }
}
