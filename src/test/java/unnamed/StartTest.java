package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void theMidletStartsTheCanvasThreadAndPaintsTheLoadingState() throws Exception {
      GameDriver game = GameDriver.start();
      assertTrue(game.screen.running);
      // the thread leaves the logo states on its own and reaches the loading state
      game.waitForState(1, 10000);
      assertEquals(0xffffff, GameDriver.pixel(game.paint(), 2, 2));
   }
}
