package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import org.junit.Test;

public class RestartTest {
   @Test
   public void settingsAndProgressSurviveARestart() throws Exception {
      File home = File.createTempFile("rms", "", new File("target"));
      home.delete();
      // no record stores yet: the first start keeps the defaults
      GameDriver game = GameDriver.startWithRecords(home.getPath());
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      assertEquals(0, game.screen.screenId);
      game.press(GameDriver.DOWN);
      game.press(GameDriver.FIRE);
      game.waitForScreen(1, 10000);
      assertEquals(1, game.screen.currentPage.getCurrentIndex());
      game.press(GameDriver.UP);
      game.press(GameDriver.FIRE);
      game.afterSoundPromptToMainMenu();
      // progress by a typed code; the local table and the stored score with its level (as a
      // finished level and the lobby leave them) go into the same record
      game.screen.insertScore("ZED".toCharArray(), 4321);
      game.screen.setStoredScore(1234, 21);
      game.type("#6736");
      // options: sound off, then the language list, where the first language replaces the second
      game.chooseTarget(7);
      game.waitForScreen(7, 2000);
      game.press(GameDriver.DOWN);
      game.press(GameDriver.FIRE);
      game.press(GameDriver.UP);
      game.press(GameDriver.FIRE);
      game.waitForScreen(23, 2000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(7, 10000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(21, 2000);
      game.press(GameDriver.LEFT_SOFT);
      assertFalse(game.screen.running);
      Thread.sleep(1000);

      game = GameDriver.startWithRecords(home.getPath());
      // no language list: the sound prompt comes first and offers the stored "off"
      game.waitForState(6, 20000);
      game.waitForScreen(1, 2000);
      assertEquals(0, GraphicalFont.getVariantIndex());
      assertFalse(game.screen.hasFeature(1));
      assertEquals(1, game.screen.currentPage.getCurrentIndex());
      assertEquals(30, game.screen.highestOpenLevel);
      assertEquals(1234, game.screen.storedScore);
      assertEquals(21, game.screen.storedScoreLevel);
      assertEquals(4321, game.screen.highScoreValues[0]);
      assertEquals("ZED", new String(game.screen.highScoreNames[0]));
   }
}
