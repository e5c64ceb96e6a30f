package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodesTest {
   @Test
   public void typedCodesApplyOnTheMenusAndOpenAllStages() throws Exception {
      GameDriver game = GameDriver.start();
      GameScreen s = game.screen;
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(1, 10000);
      game.press(GameDriver.FIRE);
      game.afterSoundPromptToMainMenu();
      // nothing was pending at start: no readout; #7377 shows the frame rate, #2006 the memory
      int line = s.debugReadoutFont.getHeight() + 1;
      assertTrue(GameDriver.pixel(game.paint(), 0, 0) != 0xff00ff);
      game.type("#7377");
      assertEquals(0xff00ff, GameDriver.pixel(game.paint(), 0, 0));
      game.type("#2006");
      assertEquals(0xff00ff, GameDriver.pixel(game.paint(), 0, 2 * line));
      // extra codes on the main menu, with their feedback screens
      game.type("#993479");
      game.waitForScreen(31, 2000);
      assertEquals(2, s.gameState.getLevel(1));
      game.press(GameDriver.LEFT_SOFT);
      game.type("#749761");
      game.waitForScreen(33, 2000);
      assertEquals(3, s.gameState.getLevel(6));
      game.press(GameDriver.LEFT_SOFT);
      game.type("#749761");
      game.waitForScreen(32, 2000);
      game.press(GameDriver.LEFT_SOFT);
      // #1177rc on the exit question sets award r to c - 1
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(21, 2000);
      game.type("#117721");
      assertEquals(0, s.gameState.getLevel(2));
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      game.type("#3939");
      assertTrue(s.hasAchievement(12, 1) && s.hasAchievement(12, 2));
      char[] name = s.getTruncatedName(false);
      game.type("#3000");
      assertNotSame(name, s.getTruncatedName(false));
      // #6736 opens all 30 stages; the menu gains its continue row, which leads to the stage map
      game.type("#6736");
      assertEquals(30, s.highestOpenLevel);
      assertEquals(29, s.chosenLevel);
      game.waitForScreen(6, 2000);
      game.chooseTarget(-1);
      game.waitForState(7, 5000);
   }
}
