package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import standin.LobbyServer;

public class OnlineSignInTest {
   @Test
   public void newUserSignsInWithATypedName() throws Exception {
      LobbyServer server = new LobbyServer(0);
      GameDriver game = GameDriver.startOnline(server.port());
      game.passLanguageAndSound();
      // the server knows no account for this user: log in or play offline
      game.waitForScreen(38, 10000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(39, 2000);
      game.type("23");
      game.press(GameDriver.LEFT_SOFT);
      // the server's answer to the registration, and the account name kept by the game
      game.waitForScreen(43, 10000);
      assertEquals("Welcome, AD!", new String(game.screen.statusMessage));
      assertEquals("AD", new String(game.screen.playerName));
      while (game.screen.screenId == 43) {
         game.press(GameDriver.LEFT_SOFT);
      }
      game.titleToMainMenu();
      game.select(49);
      assertEquals(49, game.screen.currentPage.getItemId());
   }
}
