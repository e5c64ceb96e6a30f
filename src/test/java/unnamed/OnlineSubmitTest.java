package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import standin.LobbyServer;

public class OnlineSubmitTest {
   /** The level end as play reaches it: the finished level's total, then state 17. */
   static void finishLevel(GameDriver game, int total) {
      synchronized (game.screen) {
         game.screen.setScoreCounter(total, true);
         game.screen.changeState(17);
      }
   }

   @Test
   public void scoreSubmittedAfterALevelIsRankedByTheServer() throws Exception {
      LobbyServer server = new LobbyServer(0);
      server.addScore("BOB", "", 1500);
      server.addScore("ZED", "", 500);
      GameDriver game = GameDriver.startOnline(server.port());
      GraphicalFont.registerUser("ANNA", null, new StringBuffer());
      game.passLanguageAndSound();
      game.waitForScreen(37, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.titleToMainMenu();
      finishLevel(game, 1000);
      game.waitForScreen(57, 5000);
      game.press(GameDriver.LEFT_SOFT);
      // the server's answer, and no score left waiting for a later submission
      game.waitForScreen(59, 10000);
      assertEquals(17, game.state());
      assertEquals("ANNA: 1000, rank 2 of 3", new String(game.screen.statusMessage));
      assertEquals(-1, game.screen.storedScore);
   }
}
