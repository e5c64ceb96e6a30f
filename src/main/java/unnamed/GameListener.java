package unnamed;

/**
 * The lobby callbacks. GraphicalFont's call-queue role implements it to record each call on the
 * network thread, and GraphicalFont.dispatch replays the records into GameScreen on the game
 * thread.
 */
public interface GameListener {
   void queueSetStart(int id);

   void queueSetEnd(int id);

   void queueSetHeight(int id);

   void queueSetWidth(int id);

   void queueSetPosition(int id, int value);

   void queueSetOrigin(int id, int value);

   void queueSetLines(int id, String[] lines);

   void queueSetText(int id, String text);

   void queueSetTextAt(int id, int value, String text);

   void queueSetTextMode(int id, int value, String text);

   void queueSetTwoTexts(int id, String first, String second);

   void queueSetTextAndNumber(int id, String text, int value);

   void queueSetItem(int id, MenuPanel page, String text, int value);

   void queueSetName(String name);
}
