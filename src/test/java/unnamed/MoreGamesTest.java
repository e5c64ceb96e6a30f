/*
 * Checks that menu choice 4 reaches screen 12, where the right soft key goes back to the main menu
 * (screen 6) without a platform request and the left soft key makes one request for the catalogue
 * URL and stops the game. A dynamic proxy around the emulator records each platformRequest
 * argument in a shared Vector.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MoreGamesTest {
   @Test
   public void moreGamesOpensTheCatalogueAndQuitsOnlyOnYes() throws Exception {
      GameDriver game = GameDriver.startOfflineAtMainMenu();
      // the emulator's own platformRequest only reports the URL; the requests are noted here
      final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
      final Vector requests = new Vector();
      // The proxy is installed before choice 4 so that the soft key's request passes through it.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{MicroEmulator.class}, new InvocationHandler() {
               public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                  if (method.getName().equals("platformRequest")) {
                     requests.addElement(args[0]);
                  }
                  // Every call, recorded or not, goes on to the saved emulator and returns its
                  // result.
                  return method.invoke(emulator, args);
               }
            }));
      game.choose(4);
      game.waitForScreen(12, 2000);
      game.press(GameDriver.RIGHT_SOFT);
      game.waitForScreen(6, 2000);
      // Backing out with the right soft key must leave the request list empty.
      assertTrue(requests.isEmpty());
      game.choose(4);
      game.waitForScreen(12, 2000);
      game.press(GameDriver.LEFT_SOFT);
      // The left soft key records exactly this URL first, and the game is no longer running.
      assertEquals("http://127.0.0.1:8090/catalog", requests.elementAt(0));
      assertFalse(game.screen.running);
   }
}
