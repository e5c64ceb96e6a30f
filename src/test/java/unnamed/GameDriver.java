package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game the way MicroEmulator's headless start does, with the shipped JAD and the
 * record stores in memory, and drives it through the canvas's own key callbacks.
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
      return start("src/main/jad/game.jad");
   }

   /** Starts with another JAD, e.g. one without the lobby's entry point for an offline game. */
   static GameDriver start(String jad) throws InterruptedException {
      Headless.main(new String[]{"--appclassloader", "system", "--propertiesjad", jad, "unnamed.App"});
      for (int i = 0; i < 100; i++) {
         Object current = App.getInstance() == null ? null : Display.getDisplay(App.getInstance()).getCurrent();
         if (current instanceof GameScreen) {
            return new GameDriver((GameScreen) current);
         }
         Thread.sleep(50);
      }
      throw new AssertionError("the MIDlet did not show its GameScreen");
   }

   /**
    * Starts without the lobby (the shipped JAD less its entry point) and takes the first start's
    * way to the main menu: language, sound prompt, title page, score table.
    */
   static GameDriver startOfflineAtMainMenu() throws InterruptedException {
      GameDriver game = start("src/test/resources/offline.jad");
      game.waitForState(6, 20000);
      game.waitForScreen(0, 2000);
      game.press(FIRE);
      game.waitForScreen(1, 10000);
      game.press(FIRE);
      game.waitForScreen(5, 10000);
      game.press(FIRE);
      game.waitForScreen(14, 10000);
      while (game.screen.currentScreen == 14) {
         game.press(LEFT_SOFT);
      }
      game.waitForScreen(6, 5000);
      return game;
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

   /**
    * From the main menu's first row (a new game; a name asked for is "2") to the stage map, then
    * the selected stage's intro and its play.
    */
   void newGameToPlay() throws InterruptedException {
      press(FIRE);
      for (int i = 0; i < 50 && state() != 7; i++) {
         if (screen.currentScreen == 25) {
            type("2");
            press(LEFT_SOFT);
         }
         Thread.sleep(100);
      }
      playSelectedStage();
   }

   /** On the stage map: starts the selected stage and waits until its play begins. */
   void playSelectedStage() throws InterruptedException {
      waitForState(7, 5000);
      press(FIRE);
      waitForState(18, 10000);
      press(FIRE);
      waitForState(10, 5000);
   }

   /** Waits until play has loaded its next shot onto the launcher. */
   void waitForShot(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      while (screen.entities.selectedId == -1 && screen.gameState2 == 2 && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
   }

   /** The first line of a row of the page shown. */
   String row(int row) {
      return new String(screen.currentPage.getCharBlocks()[row][0]);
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
