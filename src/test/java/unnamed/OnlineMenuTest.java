package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import standin.LobbyServer;

/** A signed-in user at the main menu opens the online menu (screen 49) and one of its rows. */
public class OnlineMenuTest {
   private static GameDriver game;

   @BeforeClass
   public static void signIn() throws Exception {
      LobbyServer server = new LobbyServer(0);
      server.addScore("BOB", "", 1500);
      server.addScore("ZED", "", 500);
      server.addScore("player1", "", 1000);
      game = GameDriver.startOnline(server.port());
      GraphicalFont.registerUser("ANNA", null, new StringBuffer());
      game.passLanguageAndSound();
      // the account check finds the name: the welcome page
      game.waitForScreen(37, 10000);
      game.press(GameDriver.LEFT_SOFT);
      game.titleToMainMenu();
   }

   private static void openOnlineRow(int row) throws InterruptedException {
      game.select(49);
      game.press(GameDriver.FIRE);
      game.waitForScreen(49, 2000);
      game.select(row);
      game.press(GameDriver.FIRE);
   }

   @Test
   public void onlineTableRanksThisUserAmongTheOthers() throws Exception {
      openOnlineRow(0);
      game.waitForScreen(48, 10000);
      MenuPanel table = game.screen.scoreTable;
      assertArrayEquals(new String[]{"BOB", "ANNA", "ZED"}, table.entryNames);
      assertArrayEquals(new int[]{1500, 1000, 500}, table.entryScores);
      assertEquals(2, table.position);
      // the footer names the position on one line of the content width
      assertEquals(1, game.screen.footerLines.length);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(49, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
   }

   @Test
   public void rankingSendsTheChosenRatingAndNamesItsTopic() throws Exception {
      openOnlineRow(1);
      game.waitForScreen(44, 2000);
      game.select(3);
      game.press(GameDriver.FIRE);
      // row 3 sends rating 7; the answer page names the topic of row 3 (text 33)
      game.waitForScreen(45, 10000);
      assertEquals("27 33", new String(game.screen.currentPage.getCharBlocks()[0][0]));
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(49, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
   }
}
