package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void firstStartGoesThroughLanguageAndSoundToTheMainMenu() throws Exception {
      GameDriver game = GameDriver.start();
      assertTrue(game.screen.running);
      // the first logo state paints white around the logo
      assertEquals(19, game.state());
      assertEquals(0xffffff, GameDriver.pixel(game.paint(), 2, 2));
      // the canvas thread leaves the logos, loads, and asks for the language
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      game.press(GameDriver.FIRE);
      // the language reload (state 15) ends on the sound prompt
      game.waitForScreen(1, 10000);
      game.press(GameDriver.FIRE);
      // no lobby server answers: the error page, then the title page, then the score table
      game.waitForScreen(42, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(5, 5000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(14, 10000);
      while (game.screen.screenId == 14) {
         game.press(GameDriver.LEFT_SOFT);
      }
      game.waitForScreen(6, 5000);
      int row = game.screen.currentPage.getCurrentIndex();
      game.press(GameDriver.DOWN);
      assertEquals(row + 1, game.screen.currentPage.getCurrentIndex());
      // the right soft key asks whether to exit
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(21, 2000);
   }
}
