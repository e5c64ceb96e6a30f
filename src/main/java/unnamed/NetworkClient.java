package unnamed;

import java.io.DataInputStream;

/**
 * The online client. Each request runs on its own thread through one of the static
 * GraphicalFont server calls, and answers through the listener it was given (the call queue that
 * GameScreen drains on the game thread). The client itself only remembers whether it was closed:
 * after close, replies of requests still running are dropped.
 */
public class NetworkClient implements Runnable {

   // request kinds; each one is named after the screen that waits for its reply
   private static final int CHECK_ACCOUNT = 37;
   private static final int LOGIN = 39;
   private static final int RATE = 44;
   private static final int TABLE = 48;
   private static final int STATUS = 51;
   private static final int SUBMIT = 57;

   // getHighScore board numbers: the score table, and the list of names shown by screen 51
   private static final int SCORE_BOARD = 0;
   private static final int NAME_BOARD = 1;

   private volatile boolean closed;

   // set only on the per-request instances
   private NetworkClient client;
   private int request;
   private GameListener listener;
   private String text;
   private String text2;
   private int value;

   public NetworkClient() {
   }

   private NetworkClient(NetworkClient client, int request, GameListener listener, String text, String text2, int value) {
      this.client = client;
      this.request = request;
      this.listener = listener;
      this.text = text;
      this.text2 = text2;
      this.value = value;
   }

   private void start(int request, GameListener listener, String text, String text2, int value) {
      new Thread(new NetworkClient(this, request, listener, text, text2, value)).start();
   }

   /**
    * Replies of requests still running are dropped from now on. GameScreen replaces a closed
    * client with a new one.
    */
   public void close() {
      this.closed = true;
   }

   /**
    * Asks the server for the account name of this user. A name gives onAccountName (screen 37);
    * a failure gives onAccountCheckFailed with the status, where -40 means no account yet (screen 38).
    */
   public void checkAccount(GameListener listener) {
      this.start(CHECK_ACCOUNT, listener, null, null, 0);
   }

   public void setListener(GameListener listener) {
      this.checkAccount(listener);
   }

   /**
    * Registers the typed name, with the code only when the game asks for one. Success gives
    * onLoggedIn (screen 43), failure onLoginFailed with the server message and status (screen 41).
    */
   public void login(String name, String password, GameListener listener) {
      this.start(LOGIN, listener, name, password, 0);
   }

   /**
    * Sends the rating chosen on screen 44. Success gives onRated (screen 45), failure
    * onRateFailed (46).
    */
   public void submitRating(int rating, String text, GameListener listener) {
      this.start(RATE, listener, text, null, rating);
   }

   /**
    * Asks for the list of names shown by screen 51 (screen 50 when it is empty). Failure gives
    * onStatusFailed (52).
    */
   public void requestStatus(GameListener listener) {
      this.start(STATUS, listener, null, null, 0);
   }

   /**
    * Asks for the score table of mode ("" or "ADVANCED") from the given position. Success gives
    * onTableReceived with the table page, failure onTableFailed (47).
    */
   public void requestTable(String mode, int position, GameListener listener) {
      this.start(TABLE, listener, mode, null, position);
   }

   /**
    * Sends a score to the table of mode. Success gives onScoreAccepted, which clears the stored
    * score, then onSubmitted, screen 59 with the server's message; failure gives
    * onSubmitFailed (58).
    */
   public void submitScore(int score, String mode, String details, GameListener listener) {
      this.start(SUBMIT, listener, mode, details, score);
   }

   public void run() {
      StringBuffer message = new StringBuffer();
      int status;
      switch(this.request) {
      case CHECK_ACCOUNT:
         status = GraphicalFont.lookupUserProp("name", message);
         if(this.client.closed) {
            return;
         }

         if(status > 0) {
            this.listener.onAccountName(CHECK_ACCOUNT, message.toString());
         } else {
            this.listener.onAccountCheckFailed(CHECK_ACCOUNT, status);
         }
         break;
      case LOGIN:
         status = GraphicalFont.registerUser(this.text, this.text2, message);
         if(this.client.closed) {
            return;
         }

         // 0 is also what a failed connection gives
         if(status > 0) {
            this.listener.onLoggedIn(LOGIN, this.text, message.toString());
         } else {
            this.listener.onLoginFailed(LOGIN, message.toString(), status);
         }
         break;
      case RATE:
         status = GraphicalFont.rateGame(this.value, this.text);
         if(this.client.closed) {
            return;
         }

         if(status > 0) {
            this.listener.onRated(RATE, status);
         } else {
            this.listener.onRateFailed(RATE);
         }
         break;
      case TABLE:
         MenuPanel table = null;
         DataInputStream input = GraphicalFont.getHighScore(SCORE_BOARD, this.value, this.text);
         if(input != null) {
            try {
               // int count; count x (UTF name, int score); int position of this user (0: none)
               table = new MenuPanel();
               int count = input.readInt();
               table.entryCount = count;
               table.entryNames = new String[count];
               table.entryScores = new int[count];
               for(int i = 0; i < count; ++i) {
                  table.entryNames[i] = input.readUTF();
                  table.entryScores[i] = input.readInt();
               }

               table.position = input.readInt();
            } catch (Exception e) {
               table = null;
            }

            try {
               input.close();
            } catch (Exception e) {
               ;
            }
         }

         if(this.client.closed) {
            return;
         }

         if(table != null) {
            this.listener.onTableReceived(TABLE, table, this.text, this.value);
         } else {
            this.listener.onTableFailed(TABLE);
         }
         break;
      case STATUS:
         String[] names = null;
         DataInputStream list = GraphicalFont.getHighScore(NAME_BOARD, 0, "");
         if(list != null) {
            try {
               // int count; count x UTF name
               names = new String[list.readInt()];
               for(int i = 0; i < names.length; ++i) {
                  names[i] = list.readUTF();
               }
            } catch (Exception e) {
               names = null;
            }

            try {
               list.close();
            } catch (Exception e) {
               ;
            }
         }

         if(this.client.closed) {
            return;
         }

         if(names != null) {
            this.listener.onStatusList(STATUS, names);
         } else {
            this.listener.onStatusFailed(STATUS);
         }
         break;
      case SUBMIT:
         status = GraphicalFont.addHighScore(this.value, this.text, this.text2, message);
         if(this.client.closed) {
            return;
         }

         if(status >= 0) {
            this.listener.onScoreAccepted(SUBMIT, status, message.toString());
            this.listener.onSubmitted(SUBMIT, status, message.toString());
         } else {
            this.listener.onSubmitFailed(SUBMIT);
         }
         break;
      default:
         break;
      }

   }
}
