package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game the way MicroEmulator's headless start does, with the shipped JAD and the
 * record stores in memory (or in files, see start(String)), and drives it through the canvas's
 * own key callbacks.
 */
final class GameDriver {
   static final int FIRE = -5;
   static final int UP = -1;
   static final int DOWN = -2;
   static final int LEFT = -3;
   static final int RIGHT = -4;
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;

   final GameScreen screen;

   private GameDriver(GameScreen screen) {
      this.screen = screen;
   }

   static GameDriver start() throws InterruptedException {
      return start(null);
   }

   /**
    * With a home directory, the record stores are files under it, kept from one start to the
    * next in the same JVM; the MIDlet of an earlier start is not taken for the new one.
    */
   static GameDriver start(String home) throws InterruptedException {
      Object before = App.getInstance();
      if (home != null) {
         System.setProperty("user.home", home);
      }
      Headless.main(home == null
            ? new String[]{"--appclassloader", "system", "--propertiesjad", "src/main/jad/game.jad", "unnamed.App"}
            : new String[]{"--rms", "file", "--appclassloader", "system", "--propertiesjad", "src/main/jad/game.jad", "unnamed.App"});
      for (int i = 0; i < 100; i++) {
         Object current = App.getInstance() == null || App.getInstance() == before ? null : Display.getDisplay(App.getInstance()).getCurrent();
         if (current instanceof GameScreen) {
            return new GameDriver((GameScreen) current);
         }
         Thread.sleep(50);
      }
      throw new AssertionError("the MIDlet did not show its GameScreen");
   }

   int state() {
      return screen.getCurrentState();
   }

   /** Waits until the state machine reaches the state, or fails after the time given. */
   void waitForState(int state, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (state() != state) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("state " + state() + " instead of " + state);
         }
         Thread.sleep(20);
      }
   }

   /**
    * Waits until the page is shown, then for the loader, which can hold the game's thread for
    * up to a second after a state change.
    */
   void waitForScreen(int screen, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (this.screen.currentScreen != screen) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + this.screen.currentScreen + " instead of " + screen);
         }
         Thread.sleep(20);
      }
      Thread.sleep(1200);
   }

   /** From the answer to the sound prompt on: past the lobby, title and score pages to the main menu. */
   void toMainMenu() throws InterruptedException {
      long end = System.currentTimeMillis() + 30000;
      while (screen.currentScreen != 6) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + screen.currentScreen + " instead of 6");
         }
         if (screen.currentScreen == 1) {
            Thread.sleep(100);
         } else {
            press(screen.currentScreen == 5 ? FIRE : LEFT_SOFT);
         }
      }
      Thread.sleep(1200);
   }

   /** Moves down the current page to the row that leads to the target, and selects it. */
   void choose(int target) throws InterruptedException {
      for (int i = 0; screen.currentPage.getCharMap()[screen.currentPage.getCurrentIndex()] != target; i++) {
         if (i == 20) {
            throw new AssertionError("no row leads to " + target);
         }
         press(DOWN);
      }
      press(FIRE);
   }

   /** One key press and release, each held for two frames so the game's loop sees it. */
   void press(int keyCode) throws InterruptedException {
      screen.keyPressed(keyCode);
      Thread.sleep(200);
      screen.keyReleased(keyCode);
      Thread.sleep(200);
   }

   void type(String keys) throws InterruptedException {
      for (int i = 0; i < keys.length(); i++) {
         press(keys.charAt(i));
      }
   }

   /** Paints the current state into an image of the screen's size. */
   Image paint() {
      Image image = Image.createImage(screen.getWidth(), screen.getHeight());
      Graphics g = image.getGraphics();
      screen.paint(g);
      return image;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
