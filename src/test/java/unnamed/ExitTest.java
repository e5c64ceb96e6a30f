/*
 * Checks the exit question, screen 21, from the main menu. RIGHT_SOFT on it goes back to the menu
 * with the game still running, while LEFT_SOFT on the question reached through row 8 stops the
 * game and lets the emulator drop the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
   @Test
   public void exitAsksAndEndsTheMidletOnlyOnYes() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(21, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      assertTrue(game.screen.running);
      game.choose(8);
      game.waitForScreen(21, 2000);
      game.press(GameDriver.LEFT_SOFT);
      assertFalse(game.screen.running);
      // run() leaves its loop and notifies the emulator, which shows its launcher again
      for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet() == App.getInstance(); i++) {
         Thread.sleep(100);
      }
      assertTrue(MIDletBridge.getCurrentMIDlet() != App.getInstance());
   }
}
