/*
 * Runs one game canvas that handles menus, score labels, save data, text entry and audio state.
 * Screens sit in the history array with shakeFrames as the top index: pushStack, replaceTop and
 * popStack move that index and report each change to updateState, while callbacks such as
 * handleResult, showMessage and onSceneChange pick a screen id for showScreen. saveProgress writes
 * fields into the record named "a" and loadProgress reads them back in exactly the same order, so
 * the two must change together. Score labels use the parallel slot arrays countdowns, cellGrid and
 * itemText, where a negative countdown marks a free slot. Players share index positions with
 * pendingFlags and intBuffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas
    implements Runnable, PlayerListener, GameHandler {
  public static Graphics graphics;
  /**
   * While set, keyReleased ignores every key except KEY_NUM5, and showNotify does not wake the
   * thread.
   */
  public static boolean hidden = false;
  private boolean active;
  private int menuState;
  private byte[] saveData;
  private short[] spriteData;
  private Player[] players;
  private long startTime;
  private TextFont titleFont;
  private int[] intBuffer;
  private byte[] flags;
  private boolean dataLoaded;
  /**
   * Label slot position: index 0 is the clamped centre x and index 1 the y, both set by
   * layoutLabel.
   */
  private int[][] cellGrid;
  private char[][][] itemText;
  /**
   * One entry per label slot; a negative value means the slot is free, and layoutLabel claims a
   * slot by setting it to 0.
   */
  private int[] countdowns;
  /**
   * Categories 0 to 7 collect raw points only, without the bonus, multiplier or chain.
   */
  private int[] bonusCounters;
  private boolean[][] flagGrid;
  private boolean paused;
  private int[] heights;
  /**
   * Indexed by key number; setPressed resets a key's entry to 0 on each press.
   */
  private int[] cooldowns;
  private boolean confirmed;
  /**
   * Parallel to players: true means applyPendingFlags should start that player with the matching
   * intBuffer value.
   */
  private boolean[] pendingFlags;
  private char[][] menuLabels;
  private boolean demoMode;
  private int frameCount;
  private boolean inputLocked;
  private StringBuffer textBuffer;
  private boolean loaded;
  private boolean capsLock;
  private int heartbeat;
  private int cycle;
  private int cellCount;
  private int lives;
  private int scrollX;
  private int scrollY;
  private int lastX;
  private int totalTicks;
  private int elapsed;
  /**
   * One bit per key number, set by setPressed; zero means no key is pressed.
   */
  private int pressedMask;
  private int cursorY;
  private boolean pressPending;
  private int[] savedValues;
  private int animStep;
  private int animFrame;
  private int animDelay;
  private int gameSpeed;
  private GameScreen owner;
  /**
   * Screen stack; shakeFrames indexes its top entry, and its length limits how deep pushStack can
   * go.
   */
  private int[] history;
  private int pendingActions;
  private int primaryCounter;
  private int bonusTimer;
  private int chargeProgress;
  private int selectedChar;
  private int shakeFrames;
  private int activeItem2;
  private TextFont currentFont;
  private int cursor;
  public int offsetX;
  public TextFont font;
  public int baseX;
  public int baseY;
  public int panelTop;
  public int panelBottom;
  public int queuedScreen;
  public char[] emptyText;
  public char[][] bodyLines;
  public char[][] headerLines;
  public Achievements gameState;
  public MenuPage bodyMenu;
  public RowScroller hudView;
  public EffectLayer effects;
  public int lastLevel;
  public int fadeLevel;
  public boolean gameOver;
  public int lastHp;
  public int coinCount;
  public int coinCount2;
  public boolean autoPlay;
  public boolean extraOption;
  public MenuPage nextMenu;
  public Image bgImage;
  public boolean redrawNeeded;
  public char[] inputText;
  public int textAreaHeight;
  public int areaWidth;
  public int areaHeight;
  public int[] itemCounts;
  public char[][] highScoreNames;
  public int costTotal;
  public int difficultyLevel;
  public int gameOrder;
  public BitFlags entities;
  public MenuPage gameData;
  public char[] inputText2;
  public char[] codeInput;
  public int featureFlags;
  public int screenWidth;
  public boolean busy;
  public NetworkClient commandPanel;
  public char[] levelName;
  public String[] helpText;
  public int commandBase;
  public int playerLevel;
  public TextFont backgroundImage;
  public int bubbleCount;
  public int bannerX;
  public int bottomMargin;
  public int gameMode;
  public int originX;
  public int fontSize;
  public int charHeight;

  /**
   * Scores an event and can show a floating label. The total is (points + bonus) * multiplier,
   * multiplied again by 3 * chain when chain is positive: points 100, bonus 20, multiplier 2 and
   * chain 2 give 240 * 6 = 1440. elapsed is capped at 9999999.
   */
  public final void layoutLabel(int points, int multiplier, int bonus, int chain, int posX, int posY, boolean showLabel, int category) {
    int total = (points + bonus) * multiplier;
    if (chain > 0) {
      total *= 3 * chain;
    }

    if (category < 8) {
      bonusCounters[category] += points;
    }

    addValue(7, total);
    if (0 == 0) {
      this.elapsed = Math.min(this.elapsed + total, 9999999);
    } else {
      this.primaryCounter += total;
    }

    if (showLabel) {
      // Positions arrive as 16.16 fixed point, so the shift drops the fraction: 0x00500000 becomes
      // 80.
      int x = posX >> 16;
      int y = posY >> 16;

      int slot;
      // Finds the first free slot. The loop has no upper limit, so at least one slot must be free
      // before this runs.
      for (slot = 0; this.countdowns[slot] >= 0; slot++) {
      }

      TextFont labelFont = this.currentFont;
      char[][] args;
      char[] text;
      // With a multiplier the text is a template filled with the formatted total and the
      // multiplier; otherwise the formatted total is the whole text.
      if (multiplier > 1) {
        args = new char[2][];
        args[0] = formatNumber(total, TextFont.lookupChars(123), "", TextFont.plusSign, TextFont.hyphenChars, ',', '.').toCharArray();
        args[1] = new StringBuffer().append("").append(multiplier).toString().toCharArray();
        text = TextFont.lookupChars(131243);
      } else {
        args = null;
        text = formatNumber(total, TextFont.lookupChars(123), "", TextFont.plusSign, TextFont.hyphenChars, ',', '.').toCharArray();
      }
      this.itemText[slot] = wrapText(labelFont, text, getPanelHeight(), args);

      // Each line takes baseline + 2 pixels, minus the gap after the last one: baseline 10 with
      // two lines gives 22.
      int height = (labelFont.getBaseline() + 2) * this.itemText[slot].length - 2;
      int width = 0;

      for (int line = 0; line < this.itemText[slot].length; ++line) {
        width = Math.max(labelFont.measureChars(this.itemText[slot][line], 0, this.itemText[slot][line].length), width);
      }

      int halfWidth = width >> 1;
      // Clamps the centre so the widest line stays inside 0 to getPanelHeight(), the same width
      // used for wrapping: width 40 gives halfWidth 20, so x = 5 becomes 20.
      this.cellGrid[slot][0] = Math.min(Math.max(x, halfWidth), getPanelHeight() - halfWidth);
      // Keeps the label's top half at or below bodyMenu.topY.
      this.cellGrid[slot][1] = Math.max(y, this.bodyMenu.topY + (height >> 1));
      this.countdowns[slot] = 0;
    }

  }

  /**
   * Slots above 4 are refused. Lower values, including -1, pass, and the slot takes no other part.
   * Saving waits until loadProgress has set dataLoaded, so fields that were never loaded cannot
   * replace the stored record.
   */
  public final boolean saveProgress(int slot) {
    if (slot <= 4 && this.dataLoaded) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      boolean saved = false;

      try {
        try {
          // Field order here must match loadProgress read for read, or every later field is
          // misread.
          out.writeUTF(new String(this.emptyText));
          int count;
          // A null itemCounts stores a count of 0. highScoreNames is read at the same indexes, so
          // it must be at least as long as itemCounts.
          if (this.itemCounts != null) {
            count = this.itemCounts.length;
          } else {
            count = 0;
          }

          int index = 0;
          out.writeInt(count);

          for (; index < (this.itemCounts != null ? this.itemCounts.length : 0); ++index) {
            out.writeUTF(new String(this.highScoreNames[index]));
            out.writeInt(this.itemCounts[index]);
          }

          out.writeInt(this.costTotal);
          out.writeByte(this.difficultyLevel);
          // loadProgress reads this string back into inputText.
          out.writeUTF(new String(this.getTruncatedName(false)));
          out.writeInt(this.originX);
          out.writeInt(this.bottomMargin);
          out.writeInt(this.getCounter(true));
          out.writeInt(this.lastHp);
          out.writeInt(this.fadeLevel);

          // Both gameState loops rely on the values and unlocked arrays having the same lengths at
          // load time as at save time.
          for (index = 0; index < this.gameState.values.length; ++index) {
            out.writeInt(this.gameState.getValue(index));
          }

          for (index = 0; index < this.gameState.unlocked.length; ++index) {
            out.writeBoolean(this.gameState.isUnlocked(index));
          }

          out.writeBoolean(this.extraOption);
          out.writeBoolean(this.autoPlay);
          out.writeInt(this.coinCount2);

          // Two groups of 13 flags follow, column 1 and then column 2, matching the two setFlag
          // loops on load.
          for (index = 0; index < 13; ++index) {
            out.writeBoolean(this.isFlagSet(index, 1));
          }

          for (index = 0; index < 13; ++index) {
            out.writeBoolean(this.isFlagSet(index, 2));
          }

          if (1 != 0) {
            out.flush();
            saved = writeRecord(byteStream.toByteArray(), "a");
          } else {
            saved = false;
          }
        } finally {
          out.close();
        }
      } catch (Exception e) {
        // a failed write reports what was stored before the failure
      }

      return saved;
    } else {
      return false;
    }
  }

  /**
   * A missing record leaves the fields untouched. In every case dataLoaded is set at the end,
   * which allows saveProgress to write afterwards.
   */
  public final void loadProgress() {
    byte[] data = readRecord("a");
    if (data != null) {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);
      try {
        try {
          this.emptyText = in.readUTF().toCharArray();
          int count = in.readInt();
          this.highScoreNames = new char[count][];
          // The loop below fills itemCounts, so it depends on setScores installing the new array
          // of length count.
          setScores(new int[count]);

          for (int index = 0; index < count; ++index) {
            this.highScoreNames[index] = in.readUTF().toCharArray();
            this.itemCounts[index] = in.readInt();
          }

          this.costTotal = in.readInt();
          this.difficultyLevel = in.readByte();
          this.inputText = in.readUTF().toCharArray();
          // Java evaluates arguments left to right, so originX and then bottomMargin reach
          // setOrigin in the order saveProgress wrote them.
          setOrigin(in.readInt(), in.readInt());
          int counter = in.readInt();
          int hp = in.readInt();
          this.primaryCounter = counter;
          this.lastHp = hp;
          this.fadeLevel = in.readInt();
          // lastLevel is capped at 29 while fadeLevel keeps the stored value: 35 gives lastLevel
          // 29.
          this.lastLevel = Math.min(this.fadeLevel, 29);

          for (int index = 0; index < this.gameState.values.length; ++index) {
            this.gameState.setValue(index, in.readInt());
          }

          for (int index = 0; index < this.gameState.unlocked.length; ++index) {
            this.gameState.setUnlocked(index, in.readBoolean());
          }

          this.extraOption = in.readBoolean();
          this.autoPlay = in.readBoolean();
          this.coinCount2 = in.readInt();

          for (int index = 0; index < 13; ++index) {
            this.setFlag(index, 1, in.readBoolean());
          }

          for (int index = 0; index < 13; ++index) {
            this.setFlag(index, 2, in.readBoolean());
          }
        } finally {
          in.close();
        }
      } catch (Exception e) {
        // a damaged record keeps whatever was read so far
      }
    }

    this.dataLoaded = true;
  }

  /**
   * Resets all 13 stages, then pushes screen 9 onto the history.
   */
  public final void resetStages() {
    for (int stage = 0; stage < 13; ++stage) {
      MenuPage.resetStage(stage);
    }

    this.pushStack(9);
  }

  public final void resetItems() {
    for (int index = 0; index < 5; ++index) {
      this.resetCounter(index);
    }

  }

  public final void setMenuItems(int id, String[] items) {
    if (items.length != 0) {
      this.helpText = items;
      this.showScreen(51);
    } else {
      this.showScreen(50);
    }

  }

  /**
   * Code -40 leads to screen 38; any other code shows screen 42 and sets busy.
   */
  public final void handleResult(int id, int code) {
    switch (code) {
      case -40:
        this.showScreen(38);
        break;
      default:
        this.showScreen(42);
        this.busy = true;
        break;
    }

  }

  /**
   * Reloads the record but keeps the autoPlay choice in memory. If the stored value differs, the
   * record is rewritten with slot -1, which passes the slot check in saveProgress. lastLevel is
   * restored only when gameOver is set.
   */
  public final void reloadSettings() {
    int savedLevel = this.lastLevel;
    boolean savedAutoPlay = this.autoPlay;
    this.loadProgress();
    if (this.autoPlay != savedAutoPlay) {
      this.autoPlay = savedAutoPlay;
      saveProgress(-1);
    }

    if (this.gameOver) {
      this.lastLevel = savedLevel;
    }
  }

  /**
   * Setting the primary counter also copies gameData.count into lastHp when gameData exists, so
   * the pair is saved together.
   */
  public final void setCounter(int value, boolean primary) {
    if (primary) {
      this.primaryCounter = value;
      if (this.gameData != null) {
        this.lastHp = this.gameData.count;
      }
    } else {
      this.elapsed = value;
    }

  }

  /**
   * Returns true only when neither effects.activeType nor any entity in the list has the given
   * type.
   */
  public final boolean hasEntity(int type) {
    if (this.effects.activeType != type) {
      for (int index = 0; index < this.entities.size; ++index) {
        if (((EventEntry) this.entities.items[index]).type == type) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  public final boolean anyKeyHeld(int[] keys) {
    for (int index = 0; index < keys.length; ++index) {
      if (this.hasFlag(keys[index])) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the first index whose non-null player equals the argument, or -1.
   */
  private int indexOfPlayer(Player player) {
    int found = -1;

    for (int index = 0; index < this.players.length && found == -1; ++index) {
      if (this.players[index] != null && this.players[index].equals(player)) {
        found = index;
      }
    }

    return found;
  }

  /**
   * Centres the block vertically in textAreaHeight: the shift binds after the subtraction, so a
   * height of 100 and a block of 40 add 30 to y. Lines use this.font, step by charHeight and are
   * anchored at the horizontal centre and top (17 is HCENTER | TOP). The return value is y after
   * the last line.
   */
  private int drawLines(Graphics g, TextFont font, int y) {
    char[][] lines = font.getStringTable();
    if (lines == null) return y;
    int totalHeight = TextFont.getLineHeight() * lines.length - 3;
    y += this.textAreaHeight - totalHeight >> 1;

    for (int i = 0; i < lines.length; y += this.charHeight) {
      this.font.drawCharsAligned(g, lines[i], 0, lines[i].length, this.screenWidth >> 1, y, 17);
      ++i;
    }

    return y;
  }

  /**
   * inputText2 must be non-empty, since the last slot is overwritten and the array never grows.
   * The character is upper-cased unless capsLock is set.
   */
  private void appendChar(char c) {
    char[] text = this.inputText2;
    int last = this.inputText2.length - 1;
    if (!this.capsLock) {
      c = Character.toUpperCase(c);
    }

    // Replace the trailing placeholder with the actual character
    text[last] = c;
    this.refreshInputText();
  }

  /**
   * A null message becomes empty text before screen 41 is shown.
   */
  public final void showMessage(int id, String message, int level) {
    this.playerLevel = level;
    if (message == null) {
      message = "";
    }
    this.levelName = message.toCharArray();
    this.showScreen(41);
  }

  public final void showDialog(int id, String title, String message) {
    // inputText now refers to the same array as inputText2. Both records are saved before screen
    // 43 is shown.
    this.inputText = this.inputText2;
    this.saveGameState(-1);
    this.saveProgress(-1);
    this.levelName = message.toCharArray();
    this.showScreen(43);
    this.busy = false;
  }

  public final void showTitle(int id, String name) {
    this.inputText = name.toCharArray();
    this.saveGameState(-1);
    this.saveProgress(-1);
    this.showScreen(37);
  }

  /**
   * Swaps the top screen without changing the depth.
   */
  public final void replaceTop(int screen) {
    int previous = this.history[this.shakeFrames];
    this.history[this.shakeFrames] = screen;
    this.updateState(previous, screen);
  }

  /**
   * The index moves up before the store, so the previous top stays one entry below.
   */
  public final void pushStack(int screen) {
    int previous = this.history[this.shakeFrames];
    ++this.shakeFrames;
    this.history[this.shakeFrames] = screen;
    this.updateState(previous, screen);
  }

  /**
   * With notify false the index moves down without calling updateState. The new top is always
   * returned.
   */
  public final int popStack(boolean notify) {
    --this.shakeFrames;
    if (notify) {
      this.updateState(this.history[this.shakeFrames + 1], this.history[this.shakeFrames]);
    }

    return this.history[this.shakeFrames];
  }

  public final int getCounter(boolean primary) {
    return primary ? this.primaryCounter : this.elapsed;
  }

  /**
   * The first press after the mask was empty clears pressPending and sends event 11. Key 3 sets
   * bit value 8.
   */
  public final void setPressed(int key) {
    if (!this.hasPressedKeys()) {
      this.pressPending = false;
      MenuPage.notifyEvent(11);
    }

    this.pressedMask |= 1 << key;
    this.cooldowns[key] = 0;
  }

  /**
   * Screen 36 replaces commandPanel with a new NetworkClient, then calls the callback that matches
   * commandBase with -1 arguments, as if that request had completed.
   */
  public final void onSceneChange(int screen) {
    switch (screen) {
      case 36:
        this.commandPanel.close();
        commandPanel = new NetworkClient();
        switch (this.commandBase) {
          case 37:
            handleResult(-1, -1);
            return;
          case 39:
          case 40:
            showMessage(-1, (String) null, -1);
            return;
          case 44:
            sendCode46(-1);
            return;
          case 48:
            sendCode47(-1);
            return;
          case 51:
            closeMenuList(-1);
            return;
          case 57:
            sendCode58(-1);
            return;
          default:
            return;
        }
      default:
        break;
    }

  }

  public final void keyReleased(int keyCode) {
    if (hidden) {
      if (keyCode == KEY_NUM5) {
        hidden = false;
        showNotify();
        return;
      }
    } else {
      this.onKeyEvent(keyCode, 2);
    }
  }

  /**
   * Bit 0 of featureFlags holds the setting. Both constant tests are true, so refreshPending
   * always mutes every player and vibrate(0) always runs.
   */
  public final void setVibrate(boolean enabled) {
    int newFlags;
    if (enabled) {
      newFlags = this.featureFlags | 1;
      this.featureFlags = newFlags;
    } else {
      newFlags = this.featureFlags & ~1;
    }
    this.featureFlags = newFlags;

    if ((1 & 1) > 0) {
      this.refreshPending();
    }

    if ((1 & 2) > 0) {
      Display.getDisplay(AppHolder.getMidlet()).vibrate(0);
    }

  }

  /**
   * With coins left, key 0 is pressed when the game is idle and coinCount equals current.count -
   * 1. The count then drops, never below 0, and a new entry is created, selected and released.
   * With no coins, fallback switches to game state 3.
   */
  public final void handleSelect(boolean fallback) {
    if (this.coinCount > 0) {
      if (this.isIdle() && this.coinCount == this.gameData.current.count - 1) {
        this.setPressed(0);
      }

      this.coinCount = Math.max(this.coinCount - 1, 0);
      EventEntry entry = this.entities.create(this.gameData.current.entryId, 0, 1);
      this.entities.selectedId = entry.id;
      entry.release();
    } else if (fallback) {
      this.setGameState(3);
      return;
    }

  }

  /**
   * Holds key 3 once when the game is idle, and only if it is not already held.
   */
  public final void checkBattleEnd() {
    if (isIdle() && !isHeld(3)) {
      holdKey(3);
    }
  }

  private boolean isIdle() {
    if (!gameOver && gameData.count == 0) {
      return true;
    }
    return false;
  }

  public final boolean isUpgraded() {
    return this.demoMode && !BitFlags.isSet("bce_isUpgraded");
  }

  private boolean hasPendingAction() {
    return pendingActions != 0;
  }

  private boolean hasPressedKeys() {
    return pressedMask != 0;
  }

  /**
   * fontSize serves as the maximum length of inputText2.
   */
  public final boolean canAddChar() {
    return !this.inputLocked && this.inputText2.length < this.fontSize;
  }

  public final boolean hasNextEntry() {
    if (gameData.current.hasNext()) {
      int index = gameData.current.index;
      if (!gameState.isUnlocked(index) && !gameState.isUnlocked(0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Drops the last character and resets selectedChar, cursor (-1) and inputLocked so entry can
   * start again.
   */
  public final boolean deleteChar() {
    if (this.inputText2.length != 0) {
      char[] shorter = new char[this.inputText2.length - 1];
      System.arraycopy(this.inputText2, 0, shorter, 0, this.inputText2.length - 1);
      this.inputText2 = shorter;
      this.refreshInputText();
      this.selectedChar = 0;
      this.cursor = -1;
      this.inputLocked = false;
      return true;
    } else {
      return false;
    }
  }

  public final boolean deleteConfirmChar() {
    if (this.codeInput.length != 0) {
      char[] shorter = new char[this.codeInput.length - 1];
      System.arraycopy(this.codeInput, 0, shorter, 0, this.codeInput.length - 1);
      this.codeInput = shorter;
      this.refreshInputText();
      return true;
    } else {
      return false;
    }
  }

  /**
   * spriteData keeps 7 shorts per item: offset 0 is the position, 1 the visible rows and 4 the
   * total rows. With total 20 and visible 8, position 12 returns true. No active item (-1) always
   * returns true.
   */
  public final boolean canScrollUp() {
    return this.activeItem2 == -1 || this.spriteData[this.activeItem2 * 7 + 0] >= this.spriteData[this.activeItem2 * 7 + 4] - this.spriteData[this.activeItem2 * 7 + 1];
  }

  public final boolean canScrollDown() {
    return this.activeItem2 == -1 || this.spriteData[this.activeItem2 * 7 + 0] == 0;
  }

  public void playerUpdate(Player player, String event, Object data) {
    if (event == PlayerListener.END_OF_MEDIA) {
      this.indexOfPlayer(player);
      this.indexOfPlayer(player);
    }

  }

  public final void showNotify() {
    if (!hidden) {
      this.wakeThread();
    }

  }

  /**
   * When the content overflows, each step is visible - 2, so two rows stay in view; the position
   * never passes total - visible. With total 20, visible 8 and position 0 the step is 6; position
   * 12 stays unchanged.
   */
  public final void clampItem() {
    int base = this.activeItem2 * 7;
    short position = this.spriteData[base + 0];
    short total = this.spriteData[base + 4];
    short visible = this.spriteData[base + 1];
    short step;
    if (total > visible) {
      step = (short) (visible - 2);
    } else {
      step = visible;
    }

    if (position < total - visible) {
      short next = (short) Math.min(position + step, total - visible);
      this.spriteData[base + 0] = next;
    }

  }

  /**
   * In state 1 the label has no arguments. Every other state writes the gameData value at
   * gameSpeed into bodyLines[0], so bodyLines needs at least one entry. The result is wrapped to
   * screenWidth.
   */
  private void buildMessage() {
    headerLines = (char[][]) null;
    char[] label;
    char[][] args;

    switch (menuState) {
      case 1:
        label = TextFont.lookupChars(65704);
        args = (char[][]) null;
        break;
      default:
        bodyLines[0] = new StringBuffer().append("").append(owner.gameData.getValue(gameSpeed)).toString().toCharArray();
        label = TextFont.lookupChars(65702);
        args = bodyLines;
        break;
    }

    headerLines = TextFont.substitutePlaceholders(label, screenWidth, args);
  }

  /**
   * True only when all 40 label slots are free, gameState is ready and hudView is not busy.
   */
  private boolean canSpawn() {
    boolean allFree = true;

    for (int slot = 0; slot < 40; slot++) {
      if (countdowns[slot] >= 0) { allFree = false; break; }
    }

    return allFree
        && gameState.isReady()
        && !hudView.isBusy();
  }

  public final boolean anyUnlocked() {
    for (int i = 0; i < 13; i++) {
      if (flagGrid[0][i]) return true;
    }
    return false;
  }

  /**
   * Adds bit 1 to each non-zero entry among the first 23; zero entries stay zero.
   */
  public final void markFlags() {
    for (int i = 0; i < 23; i++) {
      if (flags[i] != 0) {
        flags[i] |= 2;
      }
    }
  }

  /**
   * Counterpart of refreshPending. With stopAll false, each pending player starts with its
   * intBuffer value and its flag is cleared; with stopAll true, every player is unmuted.
   */
  private final void applyPendingFlags(boolean stopAll) {
    if (!stopAll) {
      if (players != null) {
        for (int index = 0; index < players.length; ++index) {
          if (pendingFlags[index]) {
            startPlayer(index, intBuffer[index]);
            pendingFlags[index] = false;
          }
        }
      }

    } else {
      if (players != null) {
        for (int index = 0; index < players.length; ++index) {
          setPlayerMuted(index, false);
        }
      }
    }
  }

  public final void refreshPending() {
    if (players != null) {
      for (int index = 0; index < players.length; ++index) {
        pendingFlags[index] = false;
        setPlayerMuted(index, true);
      }
    }
  }

  private void handleMenu() {
    int id = this.backgroundImage.getCharMap()[this.backgroundImage.getCurrentIndex()];
    // -3 does nothing, -1 runs the item's own command, anything else is a screen id
    if (id != -3) {
      if (id == -1) {
        this.handleCommand(this.backgroundImage, bannerX);
        return;
      }
      this.showScreen(id);
    }
  }

  /**
   * In mode 2, banner 39 leads to screen 40 and banner 40 to screen 39; any other banner does
   * nothing.
   */
  private final void handleCombo() {
    if (gameMode == 2) {
      int dest;
      if (bannerX != 39) {
        if (bannerX != 40) {
          return;
        }
        dest = 39;
      } else {
        dest = 40;
      }
      this.showScreen(dest);
    }
  }

}
