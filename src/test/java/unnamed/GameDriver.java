package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the game the way MicroEmulator's headless start does, with the shipped JAD and the
 * record stores in memory (or in files, see startWithRecords), and drives it through the canvas's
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
      return start("src/main/jad/game.jad");
   }

   /** Starts the game with a copy of the shipped JAD whose entry point is this port on loopback. */
   static GameDriver startOnline(int port) throws Exception {
      String jad = new String(Files.readAllBytes(Paths.get("src/main/jad/game.jad")), "UTF-8");
      Path file = Paths.get("target", "online" + port + ".jad");
      Files.write(file, jad.replace("127.0.0.1:8090", "127.0.0.1:" + port).getBytes("UTF-8"));
      return start(file.toString());
   }

   /** Starts with another JAD, e.g. one without the lobby's entry point for an offline game. */
   static GameDriver start(String jad) throws InterruptedException {
      return start(new String[]{"--appclassloader", "system", "--propertiesjad", jad, "unnamed.App"});
   }

   /**
    * With a home directory, the record stores are files under it, kept from one start to the
    * next in the same JVM; the MIDlet of an earlier start is not taken for the new one.
    */
   static GameDriver startWithRecords(String home) throws InterruptedException {
      System.setProperty("user.home", home);
      return start(new String[]{"--rms", "file", "--appclassloader", "system", "--propertiesjad", "src/main/jad/game.jad", "unnamed.App"});
   }

   private static GameDriver start(String[] arguments) throws InterruptedException {
      Object before = App.getInstance();
      Headless.main(arguments);
      for (int i = 0; i < 100; i++) {
         Object current = App.getInstance() == null || App.getInstance() == before ? null : Display.getDisplay(App.getInstance()).getCurrent();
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
      while (game.screen.screenId == 14) {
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
      while (this.screen.screenId != screen) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + this.screen.screenId + " instead of " + screen);
         }
         Thread.sleep(20);
      }
      Thread.sleep(1200);
   }

   /** From the answer to the sound prompt on: past the lobby, title and score pages to the main menu. */
   void afterSoundPromptToMainMenu() throws InterruptedException {
      long end = System.currentTimeMillis() + 30000;
      while (screen.screenId != 6) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("screen " + screen.screenId + " instead of 6");
         }
         if (screen.screenId == 1) {
            Thread.sleep(100);
         } else {
            press(screen.screenId == 5 ? FIRE : LEFT_SOFT);
         }
      }
      Thread.sleep(1200);
   }

   /** Moves down the current page to the row that leads to the target, and selects it. */
   void chooseTarget(int target) throws InterruptedException {
      for (int i = 0; screen.currentPage.getCharMap()[screen.currentPage.getCurrentIndex()] != target; i++) {
         if (i == 20) {
            throw new AssertionError("no row leads to " + target);
         }
         press(DOWN);
      }
      press(FIRE);
   }

   /** Moves the selection down to the row with the item id and presses FIRE on it. */
   void choose(int itemId) throws InterruptedException {
      select(itemId);
      if (screen.currentPage.getItemId() != itemId) {
         throw new AssertionError("no row " + itemId + " on screen " + screen.screenId);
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

   /** First start: picks the language and answers the sound prompt, which starts the lobby. */
   void passLanguageAndSound() throws InterruptedException {
      waitForState(6, 20000);
      waitForScreen(0, 2000);
      press(FIRE);
      waitForScreen(1, 10000);
      press(FIRE);
   }

   /** From the title page (screen 5) through the local score table to the main menu. */
   void titleToMainMenu() throws InterruptedException {
      waitForScreen(5, 10000);
      press(FIRE);
      waitForScreen(14, 10000);
      while (screen.screenId == 14) {
         press(LEFT_SOFT);
      }
      waitForScreen(6, 5000);
   }

   /** Moves down the current list until the row with this item id is selected. */
   void select(int item) throws InterruptedException {
      for (int i = 0; i < 20 && screen.currentPage.getItemId() != item; i++) {
         press(DOWN);
      }
   }

   /**
    * Types on a text entry page. The page is built again at each cursor blink and the tick after
    * that ignores keys, so the typing starts just after a blink.
    */
   void typeText(String keys) throws InterruptedException {
      boolean cursor = screen.cursorVisible;
      for (int i = 0; i < 100 && screen.cursorVisible == cursor; i++) {
         Thread.sleep(10);
      }
      Thread.sleep(150);
      type(keys);
   }

   /**
    * From the main menu's first row (a new game; a name asked for is "2") to the stage map, then
    * the selected stage's intro and its play.
    */
   void newGameToPlay() throws InterruptedException {
      newGameToStageMap();
      playSelectedStage();
   }

   /** From the main menu's first row (a new game; a name asked for is "2") to the stage map. */
   void newGameToStageMap() throws InterruptedException {
      press(FIRE);
      for (int i = 0; i < 50 && state() != 7; i++) {
         if (screen.screenId == 25) {
            typeText("2");
            press(LEFT_SOFT);
         }
         Thread.sleep(100);
      }
      waitForState(7, 5000);
   }

   /**
    * From the main menu: the code that opens every stage, then the map moved by this key this many
    * times from the last stage played, and that stage's play.
    */
   void playStageWithEveryStageOpen(int key, int presses) throws InterruptedException {
      type("#6736");
      press(FIRE);
      waitForState(7, 5000);
      for (int i = 0; i < presses; i++) {
         press(key);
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
      while (screen.entityWorld.selectedId == -1 && screen.playSubState == 2 && System.currentTimeMillis() < end) {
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

   /** Holds the key down until the state machine reaches the state, then releases it. */
   void holdUntil(int keyCode, int state) throws InterruptedException {
      screen.keyPressed(keyCode);
      waitForState(state, 5000);
      screen.keyReleased(keyCode);
   }

   /**
    * From the first start, or a page on the way, to the main menu: language, sound prompt, the
    * lobby's error or welcome page, the title page and the score table.
    */
   void toMainMenu() throws InterruptedException {
      waitForState(6, 20000);
      for (int i = 0; i < 60 && (state() != 6 || screen.screenId != 6); i++) {
         int shown = screen.screenId;
         if (shown == 0 || shown == 1 || shown == 5 || shown == 14 || shown == 37 || shown == 42) {
            Thread.sleep(1200);
            press(shown == 14 || shown > 30 ? LEFT_SOFT : FIRE);
         } else {
            Thread.sleep(200);
         }
      }
      waitForScreen(6, 1000);
   }

   /** From the main menu's first row through the stage map and the intro of stage 1 into play. */
   void startLevel() throws InterruptedException {
      press(FIRE);
      waitForState(7, 5000);
      Thread.sleep(1200);
      press(FIRE);
      waitForState(18, 10000);
      holdUntil(FIRE, 10);
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }
}
