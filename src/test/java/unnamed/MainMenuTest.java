/*
 * Exercises the main menu's rows (options, sound, language, reset, awards, help, about and local
 * scores) in one offline game started once for the whole class. Each test reaches pages by item id
 * through GameDriver.choose and reads the current page's rows or string table. Each test must end
 * back on the main menu, which the After method checks. Progress is shared between tests, so the
 * awards test reads whichever mark is currently held instead of assuming one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's rows in one started game; each test starts and ends on the main menu. */
public class MainMenuTest {
   /**
    * Shared by every test; set once before any test runs and never restarted.
    */
   private static GameDriver game;

   @BeforeClass
   public static void startToTheMainMenu() throws Exception {
      game = GameDriver.startOfflineAtMainMenu();
   }

   @After
   public void backOnTheMainMenu() {
      // Screen and state must both be 6, or the next test would start choosing rows from the wrong
      // page.
      assertEquals(6, game.screen.screenId);
      assertEquals(6, game.state());
   }

   private static char[] row(int index) {
      return game.screen.currentPage.getCharBlocks()[index][0];
   }

   @Test
   public void soundRowFlipsWithTheSetting() throws Exception {
      game.choose(2);
      game.waitForScreen(7, 2000);
      // Read first so the check holds for either setting: choosing row 1 must flip it and relabel
      // the selected row, with text 17 if it was on and 16 if it was off.
      boolean on = game.screen.hasFeature(1);
      game.choose(1);
      assertEquals(!on, game.screen.hasFeature(1));
      assertArrayEquals(GraphicalFont.lookupChars(on ? 17 : 16), row(game.screen.currentPage.getCurrentIndex()));
      game.press(GameDriver.RIGHT_SOFT);
   }

   @Test
   public void languageListSwitchesAndReloadsOrGoesBackUnchanged() throws Exception {
      game.choose(2);
      game.waitForScreen(7, 2000);
      game.choose(0);
      game.waitForScreen(23, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(7, 2000);
      // Backing out of the list with RIGHT_SOFT left the language at variant 0.
      assertEquals(0, GraphicalFont.getVariantIndex());
      game.choose(0);
      game.waitForScreen(23, 2000);
      game.choose(1);
      // the texts are loaded again in state 14, which ends on the options
      game.waitForState(14, 2000);
      game.waitForState(6, 10000);
      game.waitForScreen(7, 2000);
      assertEquals(1, GraphicalFont.getVariantIndex());
      game.press(GameDriver.RIGHT_SOFT);
   }

   @Test
   public void resetProgressClearsOnlyOnYes() throws Exception {
      // Gives the reset progress to clear: all stages open and awards set; with progress the first
      // row is item 0, the continue row.
      game.type("#6736#3939");
      assertEquals(30, game.screen.highestOpenLevel);
      assertEquals(0, game.screen.currentPage.getItemId());
      game.choose(2);
      game.waitForScreen(7, 2000);
      game.choose(2);
      game.waitForScreen(11, 2000);
      // RIGHT_SOFT declines, so the progress stays.
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(7, 2000);
      assertEquals(30, game.screen.highestOpenLevel);
      game.choose(2);
      game.waitForScreen(11, 2000);
      // LEFT_SOFT confirms and returns straight to the main menu.
      game.press(GameDriver.LEFT_SOFT);
      game.waitForScreen(6, 2000);
      assertEquals(0, game.screen.highestOpenLevel);
      assertFalse(game.screen.hasAchievement(0, 1));
      // no continue row any more
      assertEquals(1, game.screen.currentPage.getItemId());
   }

   @Test
   public void awardsShowTheirMarkAndOpenTheChosenDetail() throws Exception {
      game.choose(3);
      game.waitForScreen(8, 2000);
      assertEquals(13, game.screen.currentPage.getCharBlocks().length);
      // Row 12's first char is symbol 0 when award 12,1 is held and symbol 1 otherwise, so this
      // holds whatever earlier tests typed.
      assertEquals(GraphicalFont.getSymbol(game.screen.hasAchievement(12, 1) ? 0 : 1)[0], row(12)[0]);
      game.type("#3939");
      // the code is applied at the next frame, which saves the progress before it builds the page
      for (int i = 0; i < 100 && row(12)[0] != GraphicalFont.getSymbol(0)[0]; i++) {
         Thread.sleep(20);
      }
      assertEquals(GraphicalFont.getSymbol(0)[0], row(12)[0]);
      game.choose(2);
      game.waitForScreen(9, 2000);
      assertArrayEquals(GraphicalFont.lookupChars(82), game.screen.currentPage.getStringTable()[0]);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(8, 2000);
      game.press(GameDriver.RIGHT_SOFT);
   }

   @Test
   public void helpOpensItsPagesAndAboutShowsTheJadValues() throws Exception {
      // Title texts of help topics 0 to 3 in row order; topic n opens screen 16 + n.
      int[] titles = {61, 60, 62, 63};
      game.choose(6);
      game.waitForScreen(15, 2000);
      for (int topic = 0; topic < 4; topic++) {
         game.choose(topic);
         game.waitForScreen(16 + topic, 2000);
         assertArrayEquals(GraphicalFont.lookupChars(titles[topic]), game.screen.currentPage.getStringTable()[0]);
         game.press(GameDriver.RIGHT_SOFT);
         game.waitForScreen(15, 2000);
      }
      game.choose(4);
      game.waitForScreen(20, 2000);
      assertEquals("65686 Game 1.0.0 Unnamed", new String(row(0)));
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(15, 2000);
      game.press(GameDriver.RIGHT_SOFT);
   }

   @Test
   public void localScoresPageDownToTheTenthRow() throws Exception {
      game.choose(7);
      game.waitForScreen(13, 2000);
      // A key line is present while there is more of the table to show.
      assertNotNull(game.screen.currentPage.getKeyChars());
      game.press(GameDriver.LEFT_SOFT);
      // read to the end: the key is gone, and a further press does nothing
      assertNull(game.screen.currentPage.getKeyChars());
      game.press(GameDriver.LEFT_SOFT);
      assertEquals(13, game.screen.screenId);
      // the last line drawn is "10. ...", a digit wider than the line "5. ..." at the top
      int[] widths = textWidths(game.paint());
      assertTrue(widths[1] >= widths[0] + 4);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
   }

   /** Widths of the first and of the last line of text in the list area, in pixels. */
   private static int[] textWidths(Image image) {
      // Scans each pixel row from contentTop to stoneBottomY; a run of rows with dark pixels is
      // one line of text, closed by the first row without any. The first line's width fills slot 0
      // and each later line overwrites slot 1, so slot 1 ends as the last line. Example: dark
      // pixels from x 12 to x 70 give a width of 58.
      int[] widths = new int[2];
      int left = Integer.MAX_VALUE;
      int right = -1;
      for (int y = game.screen.contentTop; y < game.screen.stoneBottomY; y++) {
         boolean dark = false;
         for (int x = 0; x < image.getWidth(); x++) {
            int rgb = GameDriver.pixel(image, x, y);
            // Dark means red, green and blue summing under 200; pixel() has masked off alpha, so
            // rgb >> 16 is the red value.
            if ((rgb >> 16) + (rgb >> 8 & 255) + (rgb & 255) < 200) {
               left = Math.min(left, x);
               right = Math.max(right, x);
               dark = true;
            }
         }
         if (!dark && right >= 0) {
            widths[widths[0] == 0 ? 0 : 1] = right - left;
            left = Integer.MAX_VALUE;
            right = -1;
         }
      }
      return widths;
   }
}
