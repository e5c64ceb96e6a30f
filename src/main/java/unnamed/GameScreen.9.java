/*
 * A game canvas that also runs the menus, key input, sound playback and the high-score table. Key
 * events are turned into slot indices in byte tables of bit flags, which isKeyDown reads and marks
 * as consumed. Menus are built in three steps: beginMenu sets pendingMenu, each addMenuItem adds
 * entries to pendingItems, and finishMenu turns the queued entries into real items. Sound goes
 * through an array of MMAPI Players, always under soundLock, and the current screen is the top of
 * screenStack. High scores sit in two parallel arrays sorted in descending order, and submitScore
 * moves the player's own entry rather than adding a copy.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameScreen
   extends GameCanvas
   implements Runnable, PlayerListener, GameListener {

   public static int[] sharedTable;
   private boolean active;
   private byte[] rawData;
   private Object keyLock;
   /**
    * Seven slots per entry: entryKey reads slot 0 and entryValue reads slot 1 of the entry at
    * entryIndex.
    */
   private short[] entryTable;
   private Player[] players;
   private long savedTime;
   private Menu pendingMenu;
   /**
    * One byte per key slot. Bit 1 means pressed, bit 2 is set by isKeyDown when it consumes the
    * key, and bit 4 blocks the key from reading as down.
    */
   private byte[] keyStates;
   private boolean[][] flagMatrix;
   private boolean stateFlag;
   private int[][] gridValues;
   private boolean ready;
   private char[][] textRows;
   /**
    * The table isKeyDown reads when the query has no consume bit.
    */
   private byte[] actionStates;
   /**
    * Indexed by playerSlot, not by sound index. It is set true when stopSound stops a player
    * without rewinding it.
    */
   private boolean[] soundSuspended;
   private char[][] textLines;
   private Vector pendingItems;
   /**
    * The last loop count passed to soundControl op 8, returned by op 7.
    */
   private int[] loopCounts;
   private Object soundLock;
   private StringBuffer textBuffer;
   private int tickCount;
   private int timerValue;
   private int stepIndex;
   private int phase;
   private int levelValue;
   private int lastScore;
   private int shownCount;
   private boolean flagged;
   private SpriteSet cursorSprite;
   private int animStep;
   private int animFrame;
   private boolean showingDetails;
   private int unlockThreshold;
   private int elapsedTime;
   private int totalTime;
   /**
    * Only the entry at screenIndex is read here, as the current screen.
    */
   private int[] screenStack;
   private int screenIndex;
   private int entryIndex;
   private int returnScreen;
   public char[] unlockedText;
   public int itemTotal;
   public int pendingCommand;
   public char[] backLabel;
   public char[] menuTitle;
   public char[] helpText;
   public char[] screenTitle;
   public char[][] savedLines;
   public char[] detailText;
   public SpriteSet iconSprites;
   public SpriteSet frameSprite;
   public int goal;
   public int progress;
   public int mode;
   public boolean confirmed;
   public int[] values;
   public char[] playerName;
   public int layoutX;
   public int layoutY;
   /**
    * Sorted in descending order, with the name for each score at the same index in highScoreNames.
    * Both arrays must have the same length, because the shifts use one length for both.
    */
   public int[] highScores;
   public char[][] highScoreNames;
   public int currentRank;
   public int submittedScore;
   /**
    * The rank of the last score accepted from submitScore, or -1 when that score did not make the
    * table.
    */
   public int submittedRank;
   public SpriteSet groupSet;
   public Board board;
   public char[] statusText;
   public Menu activeMenu;
   public int selection;
   public int subSelection;

   // Inserts the score into the sorted table; returns its 1-based rank or -1
   public final int insertScore(char[] name, int score) {
      // Equal scores pass the check, so a new score goes below any entries it ties with. With
      // {500,300,100} and 300, pos stops at 2, the old 100 falls off the end, and the result is 3.
      // A score no higher than any entry returns -1 and leaves both arrays as they were.
      int pos = 0;
      while (pos < highScores.length) {
         if (score <= highScores[pos]) {
            pos++;
            continue;
         }
         System.arraycopy(highScoreNames, pos, highScoreNames, pos + 1, highScoreNames.length - pos - 1);
         System.arraycopy(highScores, pos, highScores, pos + 1, highScores.length - pos - 1);
         highScoreNames[pos] = name;
         highScores[pos] = score;
         return pos + 1;
      }
      return -1;
   }

   public final void submitScore(char[] name, int score) {
      // While scores are locked, the score is only stored in lastScore and the table is left
      // alone.
      if (!isScoreLocked()) {
         if (name == null || name.length == 0) {
            name = "DEFAULT".toCharArray();
         }
         int best = this.submittedScore;
         // A score below the player's previous submitted score is ignored completely. An equal
         // score keeps the old rank.
         if (best <= score) {
            int rank = this.submittedRank;
            if (best != score) {
               if (rank != -1) {
                  // The new rank is the first slot whose score is strictly lower.
                  int newRank = -1;
                  for (int k = 0; k < highScores.length; k++) {
                     if (score > highScores[k]) {
                        newRank = k + 1;
                        break;
                     }
                  }
                  if (rank != newRank) {
                     if (rank > newRank) {
                        int last = rank - 1;
                        int first = newRank - 1;
                        // The shift starts at the new slot and stops at the player's old slot, so
                        // the old entry is overwritten instead of copied. For {900,700,500,300}
                        // with the player 4th, a score of 800 gives newRank 2. That shifts indices
                        // 1..2 down to {900,700,700,500}, and then slot 1 becomes 800.
                        System.arraycopy(highScoreNames, first, highScoreNames, first + 1, last - first);
                        System.arraycopy(highScores, first, highScores, first + 1, last - first);
                        highScoreNames[first] = name;
                        highScores[first] = score;
                        rank = newRank;
                        currentRank = rank;
                     }
                  } else {
                     currentRank = rank;
                     highScores[rank - 1] = score;
                  }
               } else {
                  // The player had no entry yet, so the score is inserted like any other.
                  rank = insertScore(name, score);
                  currentRank = rank;
               }
            } else {
               currentRank = rank;
            }
            this.lastScore = score;
            // The submission is recorded and the view refreshed only when the score earned a
            // place.
            if (currentRank != -1) {
               this.submittedScore = score;
               this.submittedRank = currentRank;
               refresh(-1);
            }
         }
         return;
      }
      this.lastScore = score;
   }

   public final void onMenuCommand(Menu menu, int command) {
      int screen = currentScreen();
      // Commands are queued only for the screens listed. Screen 9 accepts a smaller set (16–19),
      // and every other pair of screen and command is dropped.
      if (screen != 1 && screen != 15 && screen != 14 && screen != 2 && screen != 3 && screen != 4 && screen != 5 && screen != 6
            && screen != 8 && screen != 17 && screen != 13 && screen != 18) {
         if (screen == 9 && (command == 17 || command == 16 || command == 18 || command == 19)) {
            queueCommand(command);
         }
      } else {
         if (command == 17 || command == 16 || command == 18 || command == 19 || command == 20 || command == 13 || command == 14) {
            queueCommand(command);
            return;
         }
         if (command == 41 || command == 42 || command == 43 || command == 48 || command == 58 || command == 59) {
            queueCommand(command);
            return;
         }
      }
   }

   // Bit 0x8000000 in the key selects the key state table and marks the key as consumed
   public final boolean isKeyDown(int key) {
      int consume;
      if ((key & 0x8000000) == 0) {
         consume = 0;
      } else {
         consume = 1;
      }
      // Clears exactly the consume bit, leaving the plain slot index.
      int code = key & 0xf7ffffff;
      byte[] states;
      if (consume != 0) {
         states = this.keyStates;
      } else {
         states = actionStates;
      }
      // In consume mode, an action that is down in actionStates (checked by the recursive call
      // without the bit) counts as pressed. It is returned before keyStates is marked.
      if (consume != 0 && isKeyDown(code)) {
         return true;
      }
      boolean down;
      // Down means pressed and not blocked.
      if ((states[code] & 1) != 0 && (states[code] & 4) == 0) {
         down = true;
      } else {
         down = false;
      }
      if (consume != 0 && down) {
         this.keyStates[code] |= 2;
      }
      return down;
   }

   public final byte[] openGroups() {
      // Each group is marked -1 at most once, so remaining goes down once per excluded group.
      byte[] excluded = new byte[groupSet.groupCount()];
      int remaining = excluded.length;
      // A group is excluded when any type-3 piece of it on the board is not open.
      for (int k = 0; k < board.itemCount; k++) {
         int id = ((Piece) board.items[k]).id;
         if (board.itemTypes[id] == 3 && !groupSet.isOpen(id)) {
            int group = groupSet.groupOf(id);
            if (excluded[group] == 0) {
               excluded[group] = -1;
               remaining--;
            }
         }
      }
      // Groups that are already finished are excluded as well.
      for (byte group = 0; group < excluded.length; group++) {
         if (excluded[group] == 0 && groupSet.groups[group].isFinished()) {
            excluded[group] = -1;
            remaining--;
         }
      }
      // Returns the remaining group indices in ascending order, in an array sized exactly to fit,
      // or null when every group is excluded.
      if (remaining > 0) {
         byte group = 0;
         int count = 0;
         byte[] result = new byte[remaining];
         while (true) {
            int next = count;
            if (group >= excluded.length) {
               return result;
            }
            if (excluded[group] == 0) {
               count = next + 1;
               result[next] = group;
            } else {
               count = next;
            }
            group++;
         }
      }
      return null;
   }

   public final void playSound(int index, int priority) {
      // Does nothing unless option 1 is on.
      if (isOptionOn(1)) {
         synchronized (soundLock) {
            Player player = null;
            if (isValidSound(index)) {
               // State 400 is Player.STARTED, so a player that is already playing is not
               // restarted.
               if (players[index].getState() != 400) {
                  player = players[index];
               }
               if (player != null) {
                  try {
                     // Bit 2 realizes the player before start. Any failure is silently ignored and
                     // the sound is simply not heard.
                     controlPlayer(player, 2);
                     player.start();
                  } catch (Exception e) {
                  }
               }
            }
         }
         return;
      }
   }

   private void stopSound(int index, boolean rewind) {
      if (isValidSound(index)) {
         synchronized (soundLock) {
            Player player = getPlayer(index);
            if (player != null) {
               int slot = playerSlot(player);
               // Only a started player is stopped.
               if (player.getState() == 400) {
                  controlPlayer(player, 16);
                  boolean suspended;
                  // Rewinding sets the media time back to 0 through soundControl op 6 and clears
                  // the suspended flag. Without a rewind, the slot is marked suspended and the
                  // position is kept.
                  if (rewind) {
                     suspended = false;
                     soundControl(6, index, 0L);
                  } else {
                     suspended = true;
                  }
                  soundSuspended[slot] = suspended;
               }
            }
            return;
         }
      }
   }

   public final void onSecondaryAction() {
      int screen = currentScreen();
      // Screens 10–12 go back. Screens 2–4 switch the active menu between its normal lines and
      // detail text 4. On screen 6, selection 5 or 1 opens screen 16 and remembers the selection
      // in returnScreen.
      if (screen != 10 && screen != 11 && screen != 12) {
         if (screen != 2 && screen != 3 && screen != 4) {
            if (screen == 6) {
               int choice = this.selection;
               if (choice == 5 || choice == 1) {
                  returnScreen = this.selection;
                  openScreen(16);
                  return;
               }
            }
         } else {
            Menu menu = this.activeMenu;
            if (!showingDetails) {
               showingDetails = true;
               // Stores the menu's current lines before the detail text replaces them.
               savedLines = menu.getLines();
               detailText = Menu.getText(4);
               char[][] lines;
               if (detailText == null) {
                  lines = (char[][]) null;
               } else {
                  lines = format(detailText, (char[][]) null);
               }
               menu.setLines(lines);
               return;
            }
            char[][] lines;
            if (savedLines == null) {
               lines = (char[][]) null;
            } else {
               lines = format(detailText, (char[][]) null);
            }
            menu.setLines(lines);
            showingDetails = false;
         }
         return;
      }
      goBack();
   }

   public final Menu buildInfoMenu(int id, int flags, int titleId, int textId, char[][] args, int current) {
      // Builds a new one-item text page only when a different menu is showing. Otherwise it just
      // updates the title of the open menu: hidden in compact layout (mode -3), screenTitle
      // otherwise (mode -2).
      if (current != id) {
         beginMenu(id, flags, Menu.getText(titleId), screenTitle, -2, backLabel, current);
         addMenuItem(id, 0, Menu.getText(textId), args, -1);
         return finishMenu();
      }
      Menu menu = this.activeMenu;
      if (isCompact()) {
         menu.setTitle((char[]) null, -3);
         return menu;
      }
      menu.setTitle(screenTitle, -2);
      return menu;
   }

   public final Menu createMenu(int id, int current) {
      int textId;
      int titleId;
      switch (id) {
         // Menus 15 and 56 share four option entries, and only 15 gets the fifth. The last
         // argument values 16–20 are the same numbers onMenuCommand queues as commands.
         case 15:
         case 56:
            {
               char[][] args = (char[][]) null;
               beginMenu(id, 1, Menu.getText(14), menuTitle, -2, backLabel, current);
               addMenuItem(id, 0, Menu.getText(61), args, 16);
               addMenuItem(id, 1, Menu.getText(60), args, 17);
               addMenuItem(id, 2, Menu.getText(62), args, 18);
               addMenuItem(id, 3, Menu.getText(63), args, 19);
               if (id == 15) {
                  addMenuItem(id, 4, Menu.getText(65687), args, 20);
               }
               return finishMenu();
            }
         case 16:
            textId = 64;
            titleId = 61;
            break;
         case 17:
            // The help page is the only one that passes an argument (helpText) to be formatted
            // into its text.
            return buildInfoMenu(id, 256, 60, 66, new char[][]{helpText}, current);
         case 18:
            titleId = 62;
            textId = 67;
            break;
         case 19:
            textId = 68;
            titleId = 63;
            break;
         // Unknown ids produce no menu, and the caller receives null.
         default:
            return null;
      }
      return buildInfoMenu(id, 256, titleId, textId, (char[][]) null, current);
   }

   private void updateKeyState(int keyCode, int bits) {
      int index;
      // The ASCII digit codes '0'–'9' map to slots 0–9, '*' (42) to 10 and '#' (35) to 11. The
      // negative codes map to slots 14–22, and any other code is ignored.
      if (keyCode >= 48 && keyCode <= 57) {
         index = keyCode - 48;
      } else {
         switch (keyCode) {
            case -11:
               index = 20;
               break;
            case -8:
               index = 19;
               break;
            case -7:
               index = 22;
               break;
            case -6:
               index = 21;
               break;
            case -5:
               index = 14;
               break;
            case -4:
               index = 18;
               break;
            case -3:
               index = 17;
               break;
            case -2:
               index = 16;
               break;
            case -1:
               index = 15;
               break;
            case 35:
               index = 11;
               break;
            case 42:
               index = 10;
               break;
            default:
               index = -1;
               break;
         }
      }
      synchronized (keyLock) {
         if (index != -1) {
            byte[] states;
            // A value of 1 (press) replaces the whole byte, which clears any old consume bits.
            // Other bits are ORed in only for a slot that already has state, so an event for a key
            // never seen pressed leaves its slot at 0.
            if (bits != 1) {
               if (this.keyStates[index] == 0) {
                  return;
               }
               states = this.keyStates;
               bits = states[index] | bits;
            } else {
               states = this.keyStates;
            }
            states[index] = (byte) bits;
         }
         return;
      }
   }

   public final long soundControl(int op, int index, long value) {
      // Returns -1 for an invalid index, for an unknown op, for ops that return nothing, or when
      // the player throws.
      if (isValidSound(index)) {
         try {
            switch (op) {
               case 1:
                  return ((VolumeControl) players[index].getControl("VolumeControl")).getLevel();
               case 2:
                  {
                     ((VolumeControl) players[index].getControl("VolumeControl")).setLevel((int) value);
                     return -1;
                  }
               case 5:
                  return players[index].getMediaTime();
               case 6:
                  return players[index].setMediaTime(value);
               case 7:
                  return loopCounts[index];
               case 8:
                  // Player.setLoopCount rejects 0, so 0 is stored and passed on as 1.
                  if (value == 0L) {
                     value = 1L;
                  }
                  players[index].setLoopCount((int) value);
                  loopCounts[index] = (int) value;
                  return 1L;
               case 101:
                  {
                     Player player = getPlayer(index);
                     // Returns 1 only while the player is started.
                     if (player != null && player.getState() != 400) {
                        player = null;
                     }
                     if (player == null) {
                        return 0L;
                     }
                     return 1L;
                  }
               case 1001:
                  {
                     Controllable controllable = getPlayer(index);
                     if (controllable != null) {
                        MIDIControl control = (MIDIControl) controllable.getControl("javax.microedition.media.control.MIDIControl");
                        if (control != null) {
                           // The value packs the channel in bits 8–15 and the volume in bits 0–7.
                           // For example, 0x0350 sets channel 3 to volume 80.
                           control.setChannelVolume((int) ((value & 0xff00L) >> 8), (int) (value & 255));
                        }
                     }
                     break;
                  }
               case 1002:
                  {
                     Controllable controllable = getPlayer(index);
                     if (controllable != null) {
                        MIDIControl control = (MIDIControl) controllable.getControl("javax.microedition.media.control.MIDIControl");
                        if (control != null) {
                           return control.getChannelVolume((int) ((value & 0xff00L) >> 8));
                        }
                     }
                     break;
                  }
               case 1003:
                  {
                     Controllable controllable = getPlayer(index);
                     if (controllable != null) {
                        MIDIControl control = (MIDIControl) controllable.getControl("javax.microedition.media.control.MIDIControl");
                        if (control != null) {
                           int volume = (int) (value & 255);
                           // Applies the low byte as the volume for all 16 MIDI channels.
                           for (int channel = 0; channel < 16; channel++) {
                              control.setChannelVolume(channel, volume);
                           }
                        }
                     }
                     break;
                  }
               default:
                  break;
            }
            return -1;
         } catch (Exception e) {
         }
      }
      return -1;
   }

   private static char[] twoDigits(int value) {
      // Pads single digits with a zero, so 7 becomes "07".
      if (value >= 10) {
         return ("" + value).toCharArray();
      }
      return ("0" + value).toCharArray();
   }

   private char[] withNumber(char[] label, int value) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(label);
      buffer.append(" ");
      // The number is formatted with ',' and '.' as separators and Menu's number prefix and
      // suffix. It is added after the label and a space.
      buffer.append(formatNumber(value, Menu.getText(123), "", Menu.numberPrefix, Menu.numberSuffix, ',', '.'));
      return buffer.toString().toCharArray();
   }

   private final char[][] countMessage() {
      char[][] args = new char[1][];
      args[0] = Integer.toString(shownCount).toCharArray();
      int textId;
      // Option 1 selects which of the two texts the count is inserted into.
      if (isOptionOn(1)) {
         textId = 65678;
      } else {
         textId = 65677;
      }
      return format(Menu.getText(textId), args);
   }

   // Items are stored as pairs: the text rows, then an int[] of {value, flags}
   public final Menu finishMenu() {
      // Clearing pendingMenu means beginMenu must be called again before the next menu is built.
      Menu menu = this.pendingMenu;
      this.pendingMenu = null;
      if (pendingItems != null) {
         int k = 0;
         menu.setItemCount(pendingItems.size() / 2);
         for (; k < pendingItems.size(); k += 2) {
            int[] attrs = (int[]) pendingItems.elementAt(k + 1);
            // Entries come in pairs, so pair k/2 becomes item k/2, with attrs[0] as its value and
            // attrs[1] as its flags.
            menu.setItem(k / 2, (char[][]) pendingItems.elementAt(k), attrs[0]);
            menu.setItemFlags(k / 2, attrs[1]);
         }
         pendingItems = null;
      }
      return menu;
   }

   public final char[] getPlayerName(boolean shorten) {
      if (this.playerName == null) {
         // An empty name is created on first use, so callers never receive null.
         this.playerName = new char[0];
      }
      char[] name = this.playerName;
      // Long names are cut to 12 characters, with the last three replaced by "...". For example,
      // "ABCDEFGHIJKLMN" becomes "ABCDEFGHI...". Otherwise the stored array itself is returned.
      if (shorten && name.length > 12) {
         name = new char[12];
         System.arraycopy(this.playerName, 0, name, 0, 12);
         System.arraycopy("...".toCharArray(), 0, name, 9, 3);
      }
      return name;
   }

   private void updateStatusText() {
      char[] text;
      // The unlocked text shows once progress reaches the threshold, and no text shows before
      // that.
      if (progress >= unlockThreshold) {
         text = this.unlockedText;
      } else {
         text = null;
      }
      statusText = text;
   }

   public final void setPlayerName(String name) {
      // A null name, or one equal to the current name, causes no change and no refresh.
      if (name != null && !new String(getPlayerName(false)).equals(name)) {
         playerName = name.toCharArray();
         refresh(-1);
      }
   }

   public static void openEntry(int entry) {
      // The entry is selected even when it is -1. A label, when present, is passed to Menu.open as
      // a String.
      Menu.select(entry);
      if (entry != -1) {
         char[] label = Menu.entryLabel(entry);
         if (label != null) {
            Menu.open(App.midlet(), new String(label));
            return;
         }
         Menu.open(App.midlet());
         return;
      }
      Menu.open(App.midlet());
   }

   public final void openUrl(String url) {
      // The application quits only after platformRequest returns normally. If it throws, the error
      // is ignored and the game keeps running.
      try {
         ((MIDlet) App.midlet()).platformRequest(url);
         quit(false);
         return;
      } catch (Exception e) {
         return;
      }
   }

   // Bits: 1 prefetch, 2 realize, 16 stop, 4 deallocate, 8 close
   private static void controlPlayer(Player player, int actions) {
      // The steps run in a fixed order whatever the bit order: prefetch, realize, stop,
      // deallocate, close. The first exception skips all the steps after it, without any report.
      try {
         if ((actions & 1) > 0) {
            player.prefetch();
         }
         if ((actions & 2) > 0) {
            player.realize();
         }
         if ((actions & 0x10) > 0) {
            player.stop();
         }
         if ((actions & 4) > 0) {
            player.deallocate();
         }
         if ((actions & 8) > 0) {
            player.close();
         }
         return;
      } catch (Exception e) {
         return;
      }
   }

   // Draws a left cap, a middle piece and a right cap; -1 skips a cap
   public final void drawThreePart(Graphics g, SpriteSet sprites, int leftFrame, int middleFrame, int rightFrame, int x, int y, int width, int flags) {
      int leftWidth = sprites.frameWidth(leftFrame);
      // The caps sit outside the span: the left cap ends at x and the right cap starts at x +
      // width.
      if (leftFrame != -1) {
         drawFrame(g, sprites, leftFrame, x - leftWidth, y, leftWidth, flags);
      }
      drawFrame(g, sprites, middleFrame, x, y, width, flags);
      if (rightFrame != -1) {
         drawFrame(g, sprites, rightFrame, x + width, y, sprites.frameWidth(rightFrame), flags);
      }
   }

   // Binary search over a sorted range
   public static int searchSorted(int[] sorted, int key, int low, int high) {
      // The range runs from low up to high-1. Each step compares the element just left of the
      // midpoint and returns the index of the last element not above key, or low-1 if all are
      // greater. For {10,20,30,40}, range 0..4: key 30 gives 2, key 25 gives 1 (the 20), and key 5
      // gives -1.
      while (true) {
         int start = low;
         low = start + high >> 1;
         if (start >= low) {
            return low - 1;
         }
         if (sorted[low - 1] >= key) {
            if (sorted[low - 1] > key) {
               high = low;
               low = start;
               continue;
            }
            high = low;
         }
      }
   }

   private void mergeFlags(int from, int into) {
      // ORs all 13 flags of row from into row into, and leaves row from unchanged.
      for (int k = 0; k < 13; k++) {
         flagMatrix[into][k] |= flagMatrix[from][k];
      }
   }

   public final Menu buildScoreMenu(int id, char[] title, int titleMode, char[] softLabel, int current) {
      int count = 0;
      beginMenu(id, 128, Menu.getText(51), title, titleMode, softLabel, current);
      // Counts the filled entries, up to 10, stopping at the first null name.
      for (; count < 10 && highScoreNames[count] != null; count++) {
      }
      for (int k = 0; k < count; k++) {
         // Items are numbered from 1 to match the ranks.
         addMenuItem(id, k + 1, scoreLine(k + 1, highScoreNames[k], highScores[k]), (char[][]) null, -1);
      }
      return finishMenu();
   }

   // Remaining share of the time in 16.16 fixed point, -1.0 when no time is set
   private int remainingFraction() {
      if (totalTime != 0) {
         // Gives (total - elapsed) / total in 16.16 form. With total 60 and elapsed 15, the result
         // is 0.75, which is 49152. The << 16 shift stays exact only while both times are below
         // 32768.
         int fraction = Board.fixedDiv(totalTime - elapsedTime << 16, totalTime << 16);
         if (0 != 0) {
            if (0 == 0) {
               return 0 + Board.fixedMul(65536 - 0, fraction);
            }
            return 0;
         }
         return fraction;
      }
      // -65536 is -1.0 in 16.16 form, returned when no total time is set.
      return -65536;
   }

   public final int frameTop() {
      return frameSprite.top - frameSprite.anchorY + 0;
   }

   public final int frameCenterX() {
      return frameSprite.left + (cursorWidth() >> 1);
   }

   public final int entryValue() {
      return entryTable[entryIndex * 7 + 1];
   }

   public final int entryKey() {
      int index = entryIndex * 7 + 0;
      return entryTable[index];
   }

   public final int frameLeft() {
      return frameSprite.left - frameSprite.anchorX;
   }

   public final int cursorWidth() {
      return cursorSprite.frameWidth(cursorSprite.frame);
   }

   private int currentScreen() {
      // Reads the top of the screen stack without removing it.
      return screenStack[screenIndex];
   }

   private int shortDelay() {
      // Scales setting 5 by 750, so a setting of 2 gives 1500.
      return getSetting(5) * 750;
   }

   private int longDelay() {
      // Scales setting 6 by 1000, so a setting of 3 gives 3000.
      return getSetting(6) * 1000;
   }
}
