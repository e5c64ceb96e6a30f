package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NameEntryTest {
   @Test
   public void multiTapNameIsTypedClearedAndKept() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.press(GameDriver.FIRE);
      game.waitForScreen(25, 5000);
      // an empty name offers no confirm key, and the key does nothing
      assertNull(game.screen.primaryKeyLabel);
      game.press(GameDriver.LEFT_SOFT);
      assertEquals(25, game.screen.screenId);
      // 2 twice cycles A to B, * switches to lower case, 3 opens the next letter
      game.typeText("22*3");
      assertEquals("bd", new String(game.screen.nameInput));
      game.press(GameDriver.RIGHT_SOFT);
      assertEquals("b", new String(game.screen.nameInput));
      game.press(GameDriver.LEFT_SOFT);
      game.waitForState(7, 5000);
      assertEquals("b", new String(game.screen.currentInitials));
   }
}
