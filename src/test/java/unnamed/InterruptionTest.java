package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class InterruptionTest {
   @Test
   public void hiddenGameShowsPress5PageAndKey5GoesOnByState() throws Exception {
      GameDriver game = GameDriver.start();
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      game.press(GameDriver.FIRE);
      game.waitForScreen(1, 10000);
      // hidden on the sound prompt: the black "press 5" page; key 5 parks the prompt behind the
      // paused page of state 16, whose row brings the prompt back
      hide(game);
      game.screen.keyReleased('5');
      game.waitForScreen(2, 2000);
      assertEquals(16, game.state());
      game.press(GameDriver.FIRE);
      game.waitForScreen(1, 2000);
      assertEquals(6, game.state());
      // hidden in the main menu: the menu comes back as it was and answers keys
      game.toMainMenu();
      hide(game);
      game.screen.keyReleased('5');
      Thread.sleep(300);
      assertEquals(6, game.state());
      game.press(GameDriver.DOWN);
      assertEquals(1, game.screen.currentPage.getCurrentIndex());
      game.press(GameDriver.UP);
      // the emulator pauses and starts the MIDlet again on iconify and restore: in play other keys
      // do nothing, key 5 goes on into the pause menu
      game.startLevel();
      MIDletAccess platform = MIDletBridge.getMIDletAccess(App.getInstance());
      platform.pauseApp();
      assertTrue(GameScreen.hidden);
      platform.startApp();
      game.press(GameDriver.FIRE);
      assertTrue(GameScreen.hidden);
      assertEquals(10, game.state());
      game.screen.keyReleased('5');
      game.waitForState(9, 2000);
      game.waitForScreen(53, 2000);
      // hidden while the quit loads the main menu (state 2): one resume puts text 4 in the loading
      // page's title, the next one brings its own title back
      game.choose(4);
      game.waitForScreen(55, 2000);
      // the game's thread is parked first, so the quit's loading cannot end before the resumes
      game.screen.hideNotify();
      Field keyState = GameScreen.class.getDeclaredField("keyState");
      keyState.setAccessible(true);
      for (int i = 0; i < 100 && keyState.getInt(game.screen) != 2; i++) {
         Thread.sleep(20);
      }
      game.screen.handleCommand(game.screen.currentPage, 55);
      assertEquals(2, game.state());
      GraphicalFont page = game.screen.currentPage;
      char[][] title = page.getStringTable();
      game.screen.pauseGame();
      assertEquals("4", new String(page.getStringTable()[0]));
      game.screen.keyReleased('5');
      game.waitForState(6, 5000);
      assertSame(title, page.getStringTable());
   }

   private static void hide(GameDriver game) throws InterruptedException {
      game.screen.hideNotify();
      Thread.sleep(300);
      assertEquals(0, GameDriver.pixel(game.paint(), 2, 2));
   }
}
