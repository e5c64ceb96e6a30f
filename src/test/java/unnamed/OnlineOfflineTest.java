package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import org.junit.Test;

public class OnlineOfflineTest {
   @Test
   public void withTheServerStoppedEachFlowEndsOnItsFailurePage() throws Exception {
      int port;
      try (ServerSocket closed = new ServerSocket(0)) {
         port = closed.getLocalPort();
      }
      GameDriver game = GameDriver.startOnline(port);
      game.passLanguageAndSound();
      // the account check fails: the lobby error page, then the title page
      game.waitForScreen(42, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.titleToMainMenu();
      game.select(49);
      game.press(GameDriver.FIRE);
      game.waitForScreen(49, 2000);
      // the table fails (47), then the ranking (46); each goes back to the online menu
      game.press(GameDriver.FIRE);
      game.waitForScreen(47, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(49, 2000);
      game.select(1);
      game.press(GameDriver.FIRE);
      game.waitForScreen(44, 2000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(46, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(49, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      // a submission after a level fails (58) and keeps the score for the next one
      OnlineSubmitTest.finishLevel(game, 1000);
      game.waitForScreen(57, 5000);
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(58, 10000);
      assertEquals(1000, game.screen.storedScore);
   }
}
