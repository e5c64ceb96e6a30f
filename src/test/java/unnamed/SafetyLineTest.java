package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class SafetyLineTest {
   @Test
   public void aTimedStageCountsShotsAndTheSafetyLineSendsTheShotBackWhereItIsDrawn() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      // every stage open; stage 15 (from 30, fifteen back) is timed and allows the safety line
      game.playStageWithEveryStageOpen(GameDriver.LEFT, 15);
      GameScreen s = game.screen;
      assertEquals(14, s.gameData.index);
      assertEquals(110000, s.timeLimit);
      assertEquals(65535, s.movesLeft);
      assertTrue(MenuPanel.getTimer(3) < 3000);
      game.press(GameDriver.FIRE);
      game.type("#1111");
      while (!s.hudView.isDone()) {
         Thread.sleep(20);
      }
      // while the line is up the shot bounces between it and the stones: nothing white below
      // the line, no shot is lost and the hits go on
      int score = s.getCounter(false);
      for (int i = 0; i < 20 && s.hudView.isDone(); i++) {
         Image image = game.paint();
         int line = s.playArea.top;
         while (GameDriver.pixel(image, 2, line) != 0x008000 && line < s.getHeight()) {
            line++;
         }
         assertTrue(line < s.playArea.top + s.playArea.param);
         for (int y = line + 1; y < s.playArea.top + s.playArea.param; y++) {
            for (int x = 0; x < s.getWidth(); x++) {
               assertTrue(GameDriver.pixel(image, x, y) != 0xFFFFFF);
            }
         }
         Thread.sleep(100);
      }
      assertEquals(65535, s.movesLeft);
      assertTrue(s.getCounter(false) > score);
      // the line goes down again, the shot leaves through the bottom and the next one is loaded
      game.waitForShot(20000);
      assertEquals(65534, s.movesLeft);
      assertTrue(!s.hudView.isBusy());
   }
}
