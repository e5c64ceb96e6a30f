package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class PlayTest {
   static final int STONE = 0xC8A060;

   @Test
   public void stageOneFiresAShotThatBreaksTheStoneItMeetsAndScoresIt() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      game.newGameToPlay();
      GameScreen s = game.screen;
      assertEquals(2, s.playSubState);
      // 30 moves, one of them loaded on the launcher; 5 rows of 8 stones under the bar
      assertEquals(29, s.movesLeft);
      assertEquals(0, s.getCounter(false));
      assertEquals(40, Sprite.stonesLeft);
      Image before = game.paint();
      assertTrue(GameDriver.pixel(before, 2, 2) != 0);
      game.press(GameDriver.FIRE);
      for (int i = 0; i < 100 && s.getCounter(false) == 0; i++) {
         Thread.sleep(20);
      }
      Thread.sleep(250);
      Image after = game.paint();
      // straight up from the centre the shot meets a stone of the lowest row: that one is gone
      // where it was drawn, and its points rise there as a label
      assertEquals(10, s.getCounter(false));
      assertEquals(39, Sprite.stonesLeft);
      int row = s.playArea.top + 8 + 4 * 11 + 5;
      int centre = s.getLeftEdge() + 88;
      boolean left = GameDriver.pixel(after, centre - 11, row) != STONE;
      boolean right = GameDriver.pixel(after, centre + 11, row) != STONE;
      assertTrue(left != right);
      assertEquals(STONE, GameDriver.pixel(before, centre + (left ? -11 : 11), row));
      int x = centre + (left ? -11 : 11);
      int white = 0;
      for (int y = row - 25; y < row + 5; y++) {
         for (int dx = -12; dx <= 12; dx++) {
            white += GameDriver.pixel(after, x + dx, y) == 0xFFFFFF ? 1 : 0;
         }
      }
      assertTrue(white > 10);
      // the bar above the field draws the new score
      boolean redrawn = false;
      for (int y = 0; y < s.playArea.top; y++) {
         for (int dx = 0; dx < s.getWidth(); dx++) {
            redrawn |= GameDriver.pixel(before, dx, y) != GameDriver.pixel(after, dx, y);
         }
      }
      assertTrue(redrawn);
      // the shot falls out through the open bottom and the next one costs a move
      game.waitForShot(10000);
      assertEquals(28, s.movesLeft);
   }
}
