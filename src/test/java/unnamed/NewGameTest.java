package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {
   @Test
   public void newGameStartsAtNameEntryAndOverProgressAsksFirst() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      // nothing unlocked: no continue row, the first row starts a new game (item id 1)
      assertEquals(1, game.screen.currentPage.getItemId());
      game.press(GameDriver.FIRE);
      game.waitForScreen(25, 5000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 5000);
      // the typed code unlocks every stage: continue (item id 0) comes first
      game.type("#6736");
      assertEquals(30, game.screen.highestOpenLevel);
      assertEquals(0, game.screen.currentPage.getItemId());
      game.press(GameDriver.DOWN);
      game.press(GameDriver.FIRE);
      game.waitForScreen(24, 5000);
      // yes: the progress is reset and, with no initials yet, the name is asked for
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(25, 5000);
      assertEquals(0, game.screen.highestOpenLevel);
   }
}
