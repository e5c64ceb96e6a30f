package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds itself for the code that reads application properties, opens URLs or
 * quits, creates the GameScreen, makes it current and starts its thread.
 */
public class App extends MIDlet {
   private static App instance;
   private GameScreen screen;

   public App() {
      instance = this;
   }

   public static MIDlet getInstance() {
      return instance;
   }

   protected void startApp() {
      if (screen == null) {
         GraphicalFont.initMidlet(this);
         GraphicalFont.loadLanguages();
         screen = new GameScreen();
         Display.getDisplay(this).setCurrent(screen);
         new Thread(screen).start();
      } else {
         Display.getDisplay(this).setCurrent(screen);
      }
   }

   /**
    * A pause need not take the canvas off the display (MicroEmulator pauses on iconify and starts
    * again on restore), so the screen is hidden here as the platform would: it shows its
    * "press 5" page until key 5.
    */
   protected void pauseApp() {
      screen.hideNotify();
   }

   protected void destroyApp(boolean unconditional) {
      instance = null;
      screen.stop(true);
   }
}
