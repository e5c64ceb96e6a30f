package unnamed;

/**
 * The lobby callbacks. GraphicalFont's call-queue role implements it to record each call on the
 * network thread, and GraphicalFont.dispatch replays the records into GameScreen on the game
 * thread.
 */
public interface GameListener {
   void onRateFailed(int id);

   void onTableFailed(int id);

   void onSubmitFailed(int id);

   void onStatusFailed(int id);

   void onRated(int id, int value);

   void onAccountCheckFailed(int id, int value);

   void onStatusList(int id, String[] lines);

   void onAccountName(int id, String text);

   void onScoreAccepted(int id, int value, String text);

   void onSubmitted(int id, int value, String text);

   void onLoggedIn(int id, String first, String second);

   void onLoginFailed(int id, String text, int value);

   void onTableReceived(int id, MenuPanel page, String text, int value);

   void onPlayerName(String name);
}
