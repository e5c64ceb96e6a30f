/*
 * Declares a full-screen game canvas that, through its interfaces, can serve as a thread body,
 * receive media player events and act as a game handler. It gathers the state such a screen works
 * with: key code pairs, fonts, menu pages, sound players, layout offsets, counters and text
 * buffers. A static initializer builds two parallel direction tables that every instance shares,
 * and the one method here hands out the main font.
 */


/**
 * Declared final, so no subclass can change its behaviour; GameCanvas provides the off-screen
 * buffer and key polling that a game loop draws into and reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/*
 * Builds the page for a requested screen number and lays it out on the canvas. showScreen looks up
 * a group for the new screen and picks a branch from it. Most cases follow one pattern: showDialog
 * opens a page with a title, two soft-key labels and their actions, addMessage adds its rows, and
 * takeMenu returns the finished page. Some screens are handled differently. When a screen is shown
 * again on itself, it only relabels the page it already has. Screens 3, 4, 10 and 22 keep the
 * current page. After any branch, shared code works out the content area from the header and
 * footer heights. If the page changed, it pushes a scroll block into scrollBlocks. It then stores
 * the page as currentPage and copies its soft-key labels. The text ids and style numbers passed
 * around are used only as keys here.
 */

/**
 * Canvas that owns the menu and screen state. Many fields are public, so other classes can set the
 * inputs that showScreen reads, such as the name text, the game mode and the result code, and can
 * read the layout it computes.
 */

/*
 * Draws the whole game canvas in one synchronized paint call, picking what to draw from the state
 * returned by getCurrentState(). Splash-like states fill the screen white and centre bannerImage.
 * Several states delegate to paintMenuPage and then add title text, a progress bar or footer lines. State
 * 7 draws a menu with a row of five level numbers, and state 10 builds the playfield from back to
 * front, then the HUD, timer and score. A hint overlay from debugReadouts is drawn last in every state,
 * and when the static hidden flag is set a plain prompt screen replaces everything.
 */

/*
 * Draws and drives one game screen on a MIDP GameCanvas, whose layout and behaviour come from the
 * screen description held in currentPage. paintMenuPage clears the canvas and picks a layout from the
 * description's type: a scrolling list of text blocks with a framed selection, a scrolling single
 * text, a splash image with blinking text, or plain lines, with the title and soft labels drawn
 * last. tick adds elapsed time, moves the active slider from held keys, runs multi-tap name entry
 * and digit code entry through hasFlag, and dispatches confirm and soft-label presses. It also
 * fires timed actions once elapsedTime passes the screen's timeout or repeatTimer passes its
 * interval. Both methods read the same layout fields and the slider state in scrollBlocks and
 * scrollBlockIndex.
 */

/*
 * Drives a mobile game canvas through two loops that share one synchronized update step. The first
 * is a time-sliced loader that works through a ring of queued event ids, where each event builds
 * one group of sounds, fonts, graphics, layout or level state. The second is a screen state
 * machine that moves through the splash screens, transitions, the stage menu and the play loop.
 * Loading stops while awaitingConfirm is set, and each call spends about 100 ms at most on queued
 * work before it handles the current state. Queue order matters because events read fields that
 * other events fill. At the end of a level, progress, achievements and settings are written to
 * stored records.
 */


/**
 * The canvas is also its own Runnable, media PlayerListener and GameListener, so one object owns
 * the loop thread, the sound players and the command callbacks. Because update is synchronized on
 * this instance, it never overlaps another synchronized call on the same canvas.
 */

/*
 * Drives the game canvas's menus and screen states: handleCommand takes a menu choice, handleEvent
 * takes a softkey press, and both dispatch on getCurrentState(). In states 6, 7, 8 and 17 both
 * treat the command as a menu id. States 11 and 12 forward to handleMenuItem, and state 9 is the
 * pause menu. Moving between states goes through changeState, and enterState then prepares
 * resources, sets the screen mode and softkey labels, and picks the menu to show for each
 * (previous, new) pair. Lobby work is asynchronous: each lobby request passes lobbyListener and
 * records an id through setPendingRequest so the reply can be matched to its menu.
 */


/**
 * Acts as its own LobbyListener as well as the canvas. The softkey label arrays are public because
 * handleEvent finds out which key was pressed by comparing the source object to them by reference.
 */

/*
 * Runs a game's main loop on a canvas. run() repeats one frame: apply any queued menu command, age
 * the shared key flags, call processEvents, repaint, serve the keyState handshake, then sleep so
 * the frame lasts about 80 ms. update advances per-frame timers, then moves every game object
 * through fixed-point sub-steps of the frame, stopping at each earliest collision and passing it
 * to the colliding actors' handlers. After movement it checks the timed-session limit and places
 * the indicators for keys 4 and 5. setGameState switches among numbered states and resets
 * components for each one. The flags array is shared under keySlotLock, and keyState is coordinated
 * through the suspendMonitor monitor.
 */

/*
 * Runs one game canvas that handles menus, score labels, save data, text entry and audio state.
 * Screens sit in the history array with historyTop as the top index: pushStack, replaceTop and
 * popStack move that index and report each change to updateState, while callbacks such as
 * onAccountCheckFailed, onLoginFailed and onSceneChange pick a screen id for showScreen. saveProgress writes
 * fields into the record named "a" and loadProgress reads them back in exactly the same order, so
 * the two must change together. Score labels use the parallel slot arrays labelAges, scoreLabelPos and
 * scoreLabelLines, where a negative countdown marks a free slot. Players share index positions with
 * pendingFlags and resumePriorities.
 */

/*
 * A game canvas that also runs the menus, key input, sound playback and the high-score table. Key
 * events are turned into slot indices in byte tables of bit flags, which isKeyDown reads and marks
 * as consumed. Menus are built in three steps: beginMenu sets pendingMenu, each addMenuItem adds
 * entries to pendingItems, and finishMenu turns the queued entries into real items. Sound goes
 * through an array of MMAPI Players, always under audioLock, and the current screen is the top of
 * screenStack. High scores sit in two parallel arrays sorted in descending order, and submitScore
 * moves the player's own entry rather than adding a copy.
 */

/*
 * A full-screen game canvas that holds shared game state for the rest of the program: key bit
 * masks, counters and bonus values by index, a sprite record table, flag and toggle grids, and
 * text pages wrapped through GraphicalFont. Most public methods are small setters and getters over
 * those arrays, or pass a fixed number on to showScreen, playerControl or setPlayerMuted.
 * Construction runs through a long chain of overloaded constructors whose bodies execute innermost
 * first. So the canvas is in full-screen mode before its size is read, and the message queue
 * exists before any code is added to it. The accessors index their arrays directly, so an
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameListener {
    /**
     * run() acts on value 1 by setting it to 2 and waiting on suspendMonitor until notified, and on
     * value 3 by doing the same work without waiting and resetting it to 0; volatile so values
     * written by other threads reach the loop.
     */
    private volatile int keyState;
    /**
     * The frame loop in run() continues while this is true; once it is cleared, run() leaves the
     * loop and destroys the MIDlet.
     */
    
    /**
     * Cleared by stop and set true near the end of construction; because it is volatile, a write
     * on one thread is seen by a loop reading it on another.
     */
    public volatile boolean running;
   /**
    * Each key table pairs two codes for one action. The arrays are static and final, so every
    * instance shares the same reference, but their elements can still be written.
    */
   
    /**
     * Read through anyKeyHeld in tick: confirmKeys opens handleMenu and steps a step-on-fire
     * slider; nextKeys and previousKeys move a horizontal slider or advance and retreat the
     * screen, and the alt arrays move a vertical slider.
     */
    
    /**
     * Key set tested with isKeyPressed to accept a choice, dismiss a waiting transition screen, or
     * pick a stage in the stage menu.
     */
   public static final int[] confirmKeys = new int[]{14, 5};
   
    /**
     * In the stage menu, a press from this set moves selectedStage back by one, wrapping from 0 to
     * 29.
     */
   public static final int[] leftKeys = new int[]{17, 4};
   
    /**
     * In the stage menu, a press from this set moves selectedStage forward by one, wrapping from
     * 29 to 0.
     */
   public static final int[] altUpKeys = new int[]{18, 6};
   public static final int[] previousKeys = new int[]{15, 2};
   public static final int[] nextKeys = new int[]{16, 8};
	/**
	 * Reassigned to the Graphics of every visible paint; it is static, so all instances share the
	 * last one.
	 */
    public static Graphics graphics;
   /**
    * Read together with dirY through one index from 0 to 3; both are filled once in the static
    * block before any instance exists.
    */
   
    /**
     * The length of this array fixes the size of wallX, which event 5 allocates; dirY sets the
     * size of wallY in the same way.
     */
    public static int[] dirX;
    public static int[] dirY;
   public static int firstVisibleRow;
	/**
	 * While true, paint skips all state drawing and shows only the black prompt screen.
	 */
	
  /**
   * While set, keyReleased ignores every key except KEY_NUM5, and showNotify does not wake the
   * thread.
   */
  
    /**
     * Set true by hideNotify when the platform takes the canvas off screen; it is static, so every
     * instance sees the same value.
     */
    public static boolean hidden = false;
    private boolean awaitingSound;
    private int startIndex;
    private byte[] suspendMonitor;
    private Object audioLock;
   
    /**
     * Scroll state kept as blocks of seven shorts, one block per nested list level. showScreen
     * writes indices scrollDepth*7 through scrollDepth*7+6, and scrollDepth is capped at 4, so the
     * array needs at least 35 entries.
     */
    
    // Seven entries per slider: value, step, maximum, row height, limit, vertical flag, step-on-fire flag
    
   /**
    * Seven slots per entry: entryKey reads slot 0 and entryValue reads slot 1 of the entry at
    * entryIndex.
    */
   
    /**
     * Flat table with seven shorts per item; setSpriteBounds writes slots 1, 2 and 4 of the record
     * that starts at scrollBlockIndex * 7.
     */
    private short[] scrollBlocks;
    private Player[] players;
    private long lastFrameTime;
   
   /**
    * The last loop count passed to soundControl op 8, returned by op 7.
    */
    private int[] loopCounts;
    private Thread gameThread;
    public MenuPanel playArea;
   
    /**
     * Reset to zero together with repeatTimer on every showScreen call, including when a screen is
     * shown again on itself.
     */
    
    /**
     * Grows by each tick's delta; input is ignored on any tick that starts with this at zero or
     * below, and it is compared against the screen's getTimeout timeout.
     */
    private long elapsedTime;
    private GraphicalFont auxFont;
   private int topBorderHeight;
   
    /**
     * Ring of loader event ids. It is read at eventPosition and set to null once pendingEvents
     * reaches zero.
     */
    private int[] eventIds;
   private byte[] mapData;
	public MenuPanel tipView;
   
    /**
     * Cleared when leaving the pause menu through command 55, before the stage is reloaded.
     */
    private boolean loadingDone;
   private int layoutBase;
   
    /**
     * Used by addCode as the length of the longest queued code; after the three five-character
     * codes added during construction it ends at 5.
     */
    private int longestCodeLength;
   private char[][] labels;
   
	/**
	 * Lines of text for each of the 40 cells, drawn one under another from the cell's y.
	 */
    private char[][][] scoreLabelLines;
   private int[] script;
   private int[] eventScores;
    private boolean[][] flagGrid;
    private boolean[] awardConditions;
  private boolean inputLocked;
   private String[] sounds;
    private int[] holdTimes;
    private int[][] buttonPos;
  private boolean confirmed;
   private char[][] textCells;
   
    /**
     * Reduced by the interval each time it passes it, so the remainder carries into the next
     * period instead of being lost.
     */
    private long repeatTimer;
   
    /**
     * Twenty-three per-key state bytes that run() ages once per frame under keySlotLock; baseFlags
     * receives the values from before that aging.
     */
    
   /**
    * One byte per key slot. Bit 1 means pressed, bit 2 is set by isKeyDown when it consumes the
    * key, and bit 4 blocks the key from reading as down.
    */
    private byte[] keySlotStates;
   private int styleIndex;
   private MenuPanel currentPanel;
   
	/**
	 * Up to three hint lines drawn top-left; a null entry leaves an empty row but keeps its
	 * height.
	 */
	
    /**
     * Three optional text readouts, hidden while null: run() writes the frame count per second
     * into entry 0, free memory into entry 1 and total memory into entry 2.
     */
    private char[][] debugReadouts;
    private int bubbleCount;
    /**
     * Strings added by addCode, in call order; longestCodeLength tracks the length of the longest one.
     */
    private Vector registeredCodes;
   private int[] keyQueue;
   
    /**
     * Holds the level chosen in menu 29. Entering state 13 loads currentLevelInfo from this index.
     */
    public int chosenLevel;
	private boolean buttonBlinkOff;
   
    // Guards the key flag arrays.
    private Object keySlotLock;
    private StringBuffer typedKeys;
   private boolean loadingActive;
   private int itemSpacing;
   private Vector messages;
    private boolean demoMode;
   private int paneY;
   private int extraItemCount;
    public int pendingRequestScreen;
   private int lastState;
    private int commandId;
    private int eventPosition;
   private int borderTop;
   private int sceneID;
   private int statusY;
    private int hintTimer;
   private int speed;
   private int topRowY;
   private int activeCount;
	private int highScore;
   private int lowScore;
   private int maxX;
   private int menuY;
   private int currentStage;
    private boolean active;
   private int[] timerValues;
   
	/**
	 * Per-slot x and y for the 40 text cells drawn in state 10, indexed [slot][0] for x and
	 * [slot][1] for y.
	 */
	
  /**
   * Label slot position: index 0 is the clamped centre x and index 1 the y, both set by
   * layoutLabel.
   */
    private int[][] scoreLabelPos;
   private int cooldown;
   private int menuFrames;
   private MenuPanel messageBox;
   private GraphicalFont cursorFont;
   private boolean showText;
   private int itemWidth;
   private MenuPanel[] pages;
   private int exitTimer;
   private int stickyState;
  private int animStep;
    private int currentState;
	private int timerCount;
   private int barOffset;
    private int labelLeft;
   private int paneRight;
   private int introDelay;
   private int counterOffset;
   private int paneTop;
    private int contentHeight;
   private int lastButton;
   private int cellHeight;
	private boolean blinkPhase;
   private int maxY;
   private int[] rowHeights;
   private int lastMouse;
	private boolean showCoinTotal;
   private int userY;
   
    /**
     * Always refers to this canvas once event 4 has run; the stage menu reads progress and key
     * state through it.
     */
	private GameScreen owner;
   private int labelRight;
   private int[] tileCodes;
   private int frameCounter;
    private int bannerTimer;
   private int rowY;
   private int stageIndex;
   private int userCount;
   private int userX;
   private int userHeight;
    private int paneX;
   private int entityIndex;
   private int valueX;
   private int currentImageIndex;
   private int animationPhase;
   private int bottomY;
  private int scoreLevel;
   private int acceptButton;
  private int bonusTimer;
	private int coinBoxY;
   private int centerOffset;
   private String[] messageLines;
   private int hitBoxIndex;
  private GraphicalFont titleFont;
   private GraphicalFont smallFont;
   private GraphicalFont menuFont;
   private int scoreY;
   private GraphicalFont numberFont;
   private GraphicalFont headerFont;
   private int equipSlot;
    public char[] exitLabel;
    public MenuPanel mainMenu;
    public int cameraY;
   public int lastAction;
    private int tickCount;
    /**
     * Moves left: for timed levels this is set to 65536; for other levels it is set to
     * currentLevel.index when the level starts.
     */
	public int movesLeft;
   public int counterTop;
   
    /**
     * Highest level index the picker accepts. Screen 29 adds the OK key only when the chosen index
     * is at most this value. The main menu on screen 6 adds its continue row only when this value
     * is above zero.
     */
    
    /**
     * One more than the index of the last stage finished outside a replay. Stages from 0 up to
     * this value can be chosen in the stage menu.
     */
    
    /**
     * Sets the highest level menu 29 accepts. Above 20 it also switches the table request to the
     * "ADVANCED" mode, and pause command 55 derives the stage to reload from it.
     */
    public int highestOpenLevel;
    public int scoreCount;
   public int counterTotal;
    public int scrollSpeed;
   public int counterLeft;
   public int backButton;
  public int difficultyLevel;
   public int selected;
   public int fontSize;
    private int offset;
   
    /**
     * Uses -1 to mean no score is waiting to be submitted. In that case handleEvent stores the
     * current score before submitting it.
     */
    public int storedScore = -1;
  private int cellCount;
   public int startClock;
   public int commandCount;
    public char[] helpLabel;
    public char[] cancelLabel;
    public char[] baseTitle;
    public char[] backupLabel;
   public char[] cancelTarget;
   public char[] backButtonLabel;
   public char[] okButtonLabel;
    public char[] backLabel;
    public char[][] menuItems;
   public char[] pauseLabel;
   public char[][] menuNames;
  public char[][] bodyLines;
    public MenuPanel arrowSprites;
   public MenuPanel menuSprites;
   public MenuPanel pauseMenu;
   public MenuPanel optionsMenu;
	public StatusBar launcher;
   public MenuPanel helpPage;
    public Achievements gameState;
	public Sprite[] balls;
	public EffectLayer effects;
  public char[][] headerLines;
   public int tileCount;
   public int lastValue;
   
    /**
     * True when the chosen stage was already finished. A replayed level skips unlocking, scoring
     * and achievements at its end.
     */
    
    /**
     * Set true when menu 29 picks a level below highestOpenLevel. While it is true, leaving through pause
     * command 55 keeps the current stage instead of recomputing it.
     */
    public boolean replayingStage;
   public int commandCounter;
    public int storedScoreLevel;
   public int xCount;
   public int layerCount;
   public int rowCount;
   public int idCount;
   public boolean canScrollDown;
   public boolean permitted;
   public MenuPanel aboutPage;
   public int[] height;
   public int[] layerX;
   public Image screenImage;
   public Image backImage;
  public boolean busy;
   public char[] labelText;
   public int pauseButton;
   public int commandMask;
   public int panelY;
   public int difficulty;
   public int[] rowOffsets;
   
    /**
     * Footer text wrapped to the content width. Screen 48 fills it, and its line count times lineHeight
     * becomes the footer height whenever the page style has bit 16384 set.
     */
    public char[][] footerLines;
    private int textY;
    private int position;
   public int noteCount;
   public boolean canScrollUp;
   public boolean canWrap;
    private char[][] textLines;
   public int stateId;
	public GraphicalFont labelFont;
    public CanvasLayout flyingShots;
   public GraphicalFont largeFont;
   public MenuPanel scorePage;
   public MenuPanel levelPage;
    public BitFlags entityWorld;
   public MenuPanel confirmPage;
    public char[] digitCharacters;
   public char[] buttonChars;
    /**
     * Set when a level is lost (a continue is used) and kept in the record. When false at the end
     * of stage 29, achievement 12 is awarded along with achievement 11.
     */
    public boolean hasLostLevel;
    public char[] confirmLabel;
	public int bonusPoints;
   public long lastTick;
   public int attackCooldown;
   public int bottomIndicatorHeight;
   public int scoreExtra;
   public boolean alive;
    public NetworkClient lobbyClient;
    public GameListener lobbyListener;
    public char[] playerName;
   public MenuPanel exitPage;
    public String[] nameList;
   public int musicTimer;
   public int startRow;
   public GraphicalFont statusFont;
   public int attackOffset;
   public int cellRows;
   public int cellColumns;
   public int goal;
   public char[][] wrappedText;
   public char[] behaviorName;
   public int commandFlags;
   public int xScroll;
   public int keyRepeatRate;
   public int scrollRow;
   public int keyDelay;
    public int menuIndex;
    private int[] heights;
    private char[][] timerLines;
    private boolean dataLoaded;
    private int lastKey;
    private int offsetX;
    private int offsetY;
    private int repeatCount;
    private int stateTimer;
    /**
     * Index of the scroll block in scrollBlocks that showScreen writes last. It only grows here, by
     * one per list page, up to 4; no call in this method lowers it.
     */
    
    /**
     * Index of the slider in scrollBlocks, or -1 when none; the slider's entries start at
     * scrollBlockIndex * 7.
     */
    private int scrollBlockIndex;
    
    /**
     * Compared by identity with the event source in handleEvent, so the same array object must be
     * the one given to the menus as their ok label.
     */
    public char[] okLabel;
    public int areaLeft;
    public char[] selectLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public char[] nextLabel;
    public char[] clearLabel;
    public char[] actionLabel;
    public char[] closeLabel;
    public MenuPanel backupData;
    public int lastCommand;
    public boolean loadComplete;
    /**
     * Top edge of the content area, set at the end of showScreen as areaTop + titleHeight + 9 plus
     * the header height.
     */
    public int contentTop;
    /**
     * Bottom edge of the content area: areaBottom - 1 - 9 minus both the header and footer
     * heights. The scroll block uses contentBottom + 3 as the visible height.
     */
    public int contentBottom;
    /**
     * Name typed so far. Screens 25 and 39 show it with a cursor added on the end, and its length
     * decides whether confirm and clear are offered.
     */
    public char[] nameInput;
    /**
     * Code typed so far, shown on screen 40 only when gameMode is 2. While its length is below
     * codeMaxLength, a cursor cell is added.
     */
    public char[] codeInput;
    /**
     * Chooses the cursor cell added to the typed text: '*' when true, ' ' when false. Showing the
     * same screen again with this flag flipped redraws the blink.
     */
    public boolean cursorVisible;
    
    /**
     * Together with secondaryKeyLabel, sets the softkey labels. enterState sets both to null for
     * menus 34 and 35 and sets them per state otherwise.
     */
    public char[] primaryKeyLabel;
    public char[] secondaryKeyLabel;
    public char[] statusMessage;
    public MenuPanel scoreTable;
    /**
     * Decides where screen 41 goes. Values from -39 to 0 (inclusive) use a fixed message and
     * confirm to screen 5. Any other value shows statusMessage and confirms to screen 39.
     */
    public int resultCode;
    /**
     * Page from the last showScreen call. Cases that show a screen again on itself, and screen 9,
     * read their state from it through previousPage.
     */
    public GraphicalFont currentPage;
    public int codeMaxLength;
    /**
     * Updated at the start of showScreen, before getScreenGroup is called, and later stamped onto
     * the new page with setPageId.
     */
    public int screenId;
    /**
     * Mode 2 changes many texts, adds the code field on screens 39 and 40, and adds two rows on
     * screen 49. Screen 44 treats mode 1 separately.
     */
    
    /**
     * Only mode 2 sends passwordInput with the login. In other modes the password argument is
     * null.
     */
    public int gameMode;
	private boolean isActive;
	private int[] scores;
	private byte[] dataBuffer;
	private MenuPanel overlayPanel;
	private char[][] layout;
	/**
	 * A slot's text is drawn only while its countdown is zero or more; a negative value hides it.
	 */
	
    /**
     * Forty per-cell timers: a negative value means inactive, otherwise it holds elapsed
     * milliseconds, and update sets it to -1 once it reaches 800.
     */
    
  /**
   * One entry per label slot; a negative value means the slot is free, and layoutLabel claims a
   * slot by setting it to 0.
   */
    private int[] labelAges;
	private boolean caught;
	private long gameTime;
	private int cellWidth;
	private int ticks;
    private int scrollY;
    private int[][] arrowPos;
	private boolean dangerZoneHidden;
	private int layoutY;
    public GraphicalFont currentFont;
    private GraphicalFont logoImage;
	public int fontHeight;
	public char[] inputChars;
	public char[] promptChars;
	public char[][] nameLines;
	public char[][] captionLines;
	public RowScroller hudView;
	public int gaugeLevel;
	
    /**
     * Milliseconds allowed in a timed session, compared against timer 3 in update.
     */
	public int timeLimit;
	public MenuPanel bonusView;
	//页面宽度
    public int screenWidth;
	//页面高度
    public int screenHeight;
	
    /**
     * Sub-state of the play screen (state 10) that chooses how each tick updates and ends the
     * level.
     */
    
    /**
     * Assign it through setGameState so that each state's resets and title handling run.
     */
    public int playSubState;
	public boolean suspended;
    public int linePitch;
    public static int[] valueTable;
    /**
     * Static and recomputed on every paint of a list screen, then handed to the screen description
     * through setVisibleRows.
     */
    public static int visibleRows;
    private int[][] valueGrid;
    private boolean shown;
    private boolean clipEnabled;
    private char[][] helpLines;
    private int counter;
    /**
     * True while a multi-tap character is still open for cycling; while set, the cursor does not
     * blink.
     */
    private boolean composing;
    private int selectedIndex;
    /**
     * Toggled by flag 10 and applied when a new character starts, which is upper-cased unless this
     * is set.
     */
    private boolean lowerCase;
    private int itemY;
    private int itemDy;
    private int scrollState;
    /**
     * Decremented once per interval on screen 1; while it stays at zero or above, the score text
     * is rebuilt instead of moving on.
     */
    private int repeatsLeft;
    private int[] itemWidths;
    /**
     * Milliseconds left before the open multi-tap character is committed: 1000 after a
     * multi-character key, 1 after a single-character key.
     */
    private int multiTapTimer;
    private int blinkTimer;
    private int charCycleIndex;
    /**
     * Key of the open multi-tap character, or -1 once the timer has expired, so that the next
     * press of the same key starts a new character.
     */
    private int lastKeyIndex;
    private GraphicalFont splashImage;
    public int lineOffset;
    public int frameLeftWidth;
    public int frameRightWidth;
    public char[] nameText;
    public int menuItemCount;
    public boolean bottomReached;
    public boolean topReached;
    public int[] lineOffsets;
    public char[] codeText;
    public int arrowSpace;
    public int selectedRow;
    public boolean splashTextVisible;
    public char[][] keyCharacters;
    public int nameMaxLength;
    public int scrollArrowWidth;
    /**
     * Set when a level finishes through isLevelComplete, and when play state 8 begins. Play states
     * 5 and 8 then wait until timer 10 has passed 1000 ms before they stop the game.
     */
    private boolean endTimerStarted;
    /**
     * Chooses the stage menu's key handling in state 7: 1 handles the accept or back choice, and
     * any other value browses stages. Event 4 sets it to 0 once at least one level is unlocked.
     */
    private int stageMenuMode;
    private byte[] rawData;
    private int[] barValues;
    private MenuPanel pyramidSprites;
    /**
     * Equal to progress.stageCount(levelsUnlocked) minus one. It names the "stage" animation shown
     * on the pyramid, and a value of 0 sets no animation.
     */
    private int stage;
    private int[] resumePriorities;
    private MenuPanel pyramidView;
    private int lowerBarTop;
    private int lowerBarBottom;
    
  /**
   * Categories 0 to 7 collect raw points only, without the bonus, multiplier or chain.
   */
  
    /**
     * Values by index, changed by addValue as a sum and by raiseValue as a running maximum;
     * indexes 2 and 3 feed computeProgressPercent.
     */
    private int[] levelStats;
    private boolean sceneFlag;
    
    /**
     * Entry 0 holds the slot number plus one that the key 4 indicator marks, and entry 1 does the
     * same for key 5; 0 means no slot is marked.
     */
    private int[] edgeMarkerSlots;
    
  /**
   * Indexed by key number; setPressed resets a key's entry to 0 on each press.
   */
    private int[] keyPressAges;
    private boolean hasGameCatalog;
    private long lastTime;
    private byte[] recordData;
    
  /**
   * Parallel to players: true means applyPendingFlags should start that player with the matching
   * resumePriorities value.
   */
   /**
    * Indexed by playerSlot, not by sound index. It is set true when stopSound stops a player
    * without rewinding it.
    */
    private boolean[] pendingFlags;
    private int pyramidFrame;
    private MenuPanel currentLevelInfo;
    private int pyramidX;
    private int stoneTopY;
    private int stoneRowY;
    private boolean settingsLoaded;
    private int arrowY;
    private int leftArrowX;
    private int rightArrowX;
    private int stoneTextY;
    private int middleStoneX;
    private int highlightY;
    private int firstStoneX;
    private int halfStoneWidth;
    private int stoneWidth;
    private int stoneGap;
    private int bottomTextY;
    private int startDelay;
    private int rightCornerX;
    private int iconY;
    private int scoreCounter;
    private int barBottomY;
    private int barMiddleY;
    private int iconX;
    private boolean bonusActive;
    private int tutorialY;
    private int barMiddleHeight;
    private MenuPanel levelBackground;
    private GraphicalFont dangerZoneImage;
    private MenuPanel barSprites;
    private int gaugeY;
    private MenuPanel[] activeActors;
    private int scoreCenterX;
    private int barLowerY;
    private int barBaseY;
    private int gaugeLeftX;
    private int bottomBarHeight;
    private int gaugeX;
    private int bottomMiddleY;
    private int bottomFillHeight;
    private int topBarHeight;
    private int gaugeRightX;
    private int gaugeCapY;
    private int barCapY;
    private int backgroundIndex;
    private int stoneTextOffset;
    /**
     * While true, queued loading is skipped, and transition states 1 to 4 and 14 only wait for a
     * confirm key, which clears the flag.
     */
    private boolean awaitingConfirm;
    /**
     * Stage under the cursor in the stage menu. It always stays within 0 to 29 because both arrow
     * directions wrap.
     */
    private int selectedStage;
    /**
     * Number of queued events still to run. Loading only happens while this is above zero.
     */
    private int pendingEvents;
    private boolean stageChanged;
    /**
     * Reset to 0 whenever nothing is queued and no confirm is awaited.
     */
    private int loadingProgress;
    /**
     * Milliseconds added up while a splash image is shown in states 19 and 20.
     */
    private int splashTime;
    private int timerTextX;
    private int barStripHeight;
    private int barStripY;
    private int movesTextX;
    private int lowerBarX;
    private int rightCapX;
    private int bottomStripY;
    private int bottomBarY;
    private int barTopHeight;
    private int selectedMenuItem;
    /**
     * The eighteen codes built from row and column numbers in event 1, in row-major order.
     */
    private String[] slotKeys;
    private String[] extraKeys;
    private GraphicalFont topbarFont;
    private GraphicalFont timerFont;
    private GraphicalFont dimFont;
    public GraphicalFont font;
    public MenuPanel menuBackgroundSprites;
    public MenuPanel treeSprites;
    public int stoneBottomY;
    public int stoneX;
    public int stoneInnerX;
    public int stoneTopMargin;
    public int bottomLeftX;
    public int bottomRightX;
    public int stoneAreaTop;
    public int stoneLipHeight;
    public int stoneAreaHeight;
    public int highlightTopHeight;
    public int highlightBottomHeight;
    public int highlightTextOffset;
    public int highlightTextBottom;
    public int highlightHeight;
    public int treeX;
    public int menuBackgroundY;
    public int stoneAnchorY;
    public int stoneLipY;
    public char[][] stageNumberArgs;
    public MenuPanel stoneSprites;
    public MenuPanel highlightSprites;
    public MenuPanel stoneBottomSprites;
    public ItemPool itemPool;
    /**
     * Score of all finished levels (stat 0 of each first finish), kept in the record; awards 1 to
     * 3 test it.
     */
    public int finishedLevelsScore;
    public MenuPanel tutorialSprites;
    /**
     * Playfield wall coordinates shifted left by 16 bits. Index 0 holds the left edge, 2 the right
     * edge, 1 the top and 3 the bottom. The other entries are cleared for each level.
     */
    public int[] wallX;
    public int[] wallY;
    /**
     * The top bar, drawn once per level start into an off-screen image in play-area coordinates,
     * so it does not have to be tiled on every frame.
     */
    public Image barImage;
    public Image bottomBarImage;
    public int stoneHeight;
    public int layoutWidth;
    private int scrollOffset;
    public boolean menuActive;
    public GraphicalFont randomSource;
    public GraphicalFont effectLayer;
    public MenuPanel scorePopup;
    public MenuPanel digitInput;
    public MenuPanel gameData;
    public GraphicalFont debugReadoutFont;
    /**
     * Set once event 10 has run. When the service is enabled, state 17 waits for it.
     */
    private boolean initialized;
    public int levelScore;
    public int menuCursor;
    public int lineCount;
    public int arrowHeight;
    public static Graphics screenGraphics;
    private MenuPanel levelData;
    private int[][] tileMap;
    private int currentMessage;
    private int menuWidth;
    private int menuHeight;
    private int animationFrame;
    private int timer;
    /**
     * Holds the delay counter for the game loop, kept with lastTime.
     */
    private int waitTicks;
    private int[] keyCodes;
    private int cursorIndex;
    private MenuPanel activeLevel;
    private int loadingStep;
    private int fadeStep;
    private int messageTimer;
    private int previousLevelId;
    private int idleTicks;
    private int touchIndex;
    private int touchState;
    /**
     * Set to null when entering state 6 and in the shared menu-34 tail of enterState, so no popup
     * from the previous screen is drawn over the new menu.
     */
    private GraphicalFont popup;
    /**
     * Sets the menu that enterState shows when state 6 is entered from state 16.
     */
    private int returnMenu;
    public int messageId;
    public int repeatKey;
    public char[] currentInitials;
    public MenuPanel touchArea;
    /**
     * Holds the level intro text wrapped to getTextWidth(), rebuilt each time state 13 is entered.
     */
    public char[][] levelText;
    public int bonusCount;
    private boolean paused;
    /**
     * Set to false when the pause menu is entered from states 11 or 12, and true from the playing
     * states.
     */
    public boolean resumeAllowed;
    private int lives;
    public int bonus;
    /**
     * Set after a name is confirmed in menu 25 so that, on the way back to state 6 from 7 or after
     * cancelling menu 29, menu 25 is shown again once. Every reader clears it.
     */
    public boolean returnToNameEntry;
    /**
     * Holds the ranking list index picked in menu 44, saved before the lobby ranking request is
     * sent.
     */
    public int rankingType;
    public int controlScheme;
    private int screenMode;
    private int inputMode;
    /**
     * Set to true when the player declines the lobby in menu 38, and reset by command 37. While it
     * is true, the name comes from local entry rather than getTruncatedName, and no score is
     * offered for submission in state 17.
     */
    public boolean lobbySkipped;
    /**
     * Keeps the newest score when an older stored score is submitted first.
     */
    private int lastScore;
    private long markedTime;
    private int total;
    public char[][] powerUpTipLines;
    private boolean timerBlinkOn;
    private int[][] table;
    
   /**
    * The table isKeyDown reads when the query has no consume bit.
    */
    private byte[] baseFlags;
    private int index;
    private int count;
    private int phase;
    private int step;
    private int mode;
    
  /**
   * One bit per key number, set by setPressed; zero means no key is pressed.
   */
  
    /**
     * Key bits tested by isPressed and cleared one at a time by releaseKey; releaseResources
     * zeroes the whole mask.
     */
    private int pressedMask;
    /**
     * Number of leading entries of activeActors that the collect calls filled during the current
     * sub-step.
     */
    private int collisionCandidateCount;
    private int rowIndex;
    private int columnIndex;
    
    /**
     * Bit mask tested by wasHeld; holdKey sets it together with everHeldKeyMask, and releaseResources
     * zeroes it.
     */
    private int heldKeyMask;
    /**
     * Index of the command to apply at the start of the next frame, or -1 for none; 0 and 2 are
     * toggles, and other values index registeredCodes.
     */
    private int matchedCodeIndex;
    private int repaintCount;
    public int areaWidth;
    public int areaHeight;
    public int padding;
    public boolean extraOption;
    public long frameStart;
  private int heartbeat;
  private int cycle;
  private int scrollX;
    private int lastX;
  private int totalTicks;
  private int runningScore;
  private boolean pressPending;
  private int[] savedValues;
  private int animFrame;
  private int animDelay;
  private int gameSpeed;
  /**
   * Screen stack; historyTop indexes its top entry, and its length limits how deep pushStack can
   * go.
   */
  
   /**
    * Only the entry at screenIndex is read here, as the current screen.
    */
    private int[] history;
  private int pendingActions;
  private int primaryCounter;
  private int chargeProgress;
    private int historyTop;
  public int baseY;
  public int panelTop;
  public int panelBottom;
  public int queuedScreen;
  public MenuPanel nextMenu;
  public boolean redrawNeeded;
  public char[][] highScoreNames;
  public int costTotal;
  public int gameOrder;
    public int featureFlags;
   public static int[] sharedTable;
   private long savedTime;
   private GraphicalFont pendingMenu;
   private boolean stateFlag;
   private int[][] gridValues;
   private boolean ready;
   private char[][] textRows;
   private Vector pendingItems;
   private int timerValue;
   private int stepIndex;
   private int levelValue;
   private boolean flagged;
   private MenuPanel cursorFrames;
   private boolean showingDetails;
   private int unlockThreshold;
   private int transitionEventsDone;
   private int transitionEventTotal;
   public char[] unlockedText;
   public int itemTotal;
   public int pendingCommand;
   public char[] helpText;
   public char[][] savedLines;
   public char[] detailText;
   public MenuPanel iconSprites;
   public MenuPanel frameSprite;
   public int progress;
   public int[] values;
   public int layoutX;
   /**
    * Sorted in descending order, with the name for each score at the same index in highScoreNames.
    * Both arrays must have the same length, because the shifts use one length for both.
    */
   public int[] highScoreValues;
   public int currentRank;
   public int submittedScore;
   /**
    * The rank of the last score accepted from submitScore, or -1 when that score did not make the
    * table.
    */
   public int submittedRank;
   public MenuPanel groupSet;
   public char[] statusText;
   public int subSelection;
    /**
     * Counters by index, stepped by incrementCounter and tickCounterEquals, read by getCounter and
     * zeroed by resetCounter.
     */
    private int[] counters;
    private int boardSize;
    private Vector menuText;
    private int cursorY2;
    private int pauseFlag;
    private int gameFlag;
    private boolean eventsPaused;
    /**
     * Bit mask tested by isHeld; holdKey sets bits here, and releaseResources leaves it untouched.
     */
    private int everHeldKeyMask;
    public int tickFrames;
    public int lastY;
    public int pendingState2;
    public boolean debugMode;
   static {
      int[] unusedKeys = {19, 20};
      // step offsets for the four directions: right, down, left, up
      dirX = new int[]{1, 0, -1, 0};
      // Index i gives the step (dirX[i], dirY[i]). For example, i = 1 moves a point from (5, 5) to
      // (5, 6), because screen y grows downward. With this order, opposite directions sit two
      // apart at i and (i + 2) % 4, such as 0 with (+1, 0) and 2 with (-1, 0).
      dirY = new int[]{0, 1, 0, -1};
   }
   /**
    * Returns the public font field itself rather than a copy. A caller therefore sees a later
    * reassignment only by calling again, and gets null while no font has been assigned.
    */
   public final GraphicalFont getRoot() {
      return this.font;
   }
    /**
     * Switches to the given screen, builds or reuses its page, then updates the layout fields, the
     * scroll state and the soft keys. previousScreen and previousPage are captured first, so a
     * case can tell a new screen from one shown again and update the page in place. Every branch
     * must leave page non-null, because page.getMode() is called on it afterwards.
     */
    public final void showMenu(int screen) { showScreen(screen); }
    public final void showScreen(int screen) {
        // Kept so that cases such as 13, 14, 29, 41 and 58 can tell a first entry, which builds a
        // new page, from a second entry, which only changes the soft key on the existing page.
        int previousScreen = this.screenId;
        this.screenId = screen;
        elapsedTime = 0L;
        repeatTimer = 0L;
        GraphicalFont page = null;
        // Called after currentScreen has been set to the new value. The group alone picks which of
        // the four branches below builds the page.
        int group = getCurrentState();
        GraphicalFont previousPage = this.currentPage;
        // Groups in this list go to the large switch at the end. Group 9 goes to the options
        // block, groups 11 and 12 to the results block, and group 16 to a single-row page. Any
        // other group leaves page null when it is later dereferenced, so getScreenGroup must
        // return one of these values.
        if (group != 6 && group != 13 && group != 18 && group != 1 && group != 15 && group != 14 && group != 2 && group != 3
                && group != 4 && group != 5 && group != 7 && group != 8 && group != 17) {
            if (group != 9) {
                if (group != 11 && group != 12) {
                    if (group == 16) {
                        // Group 16 always builds the same two-button page with one row, whatever
                        // the screen number.
                        showDialog(2, 2, GraphicalFont.lookupChars(4), null, -3, null, -3);
                        addMessage(2, 0, GraphicalFont.lookupChars(1), null, -1);
                        page = takeMenu();
                    }
                } else {
                    // Three slots are used as format arguments. Slot 0 holds the 1-based position
                    // from gameData, so position 0 is shown as "1". Screen 28 may overwrite all
                    // three slots for its world-progress row.
                    char[][] args = new char[3][];
                    args[0] = new StringBuffer().append("").append(gameData.index + 1).toString().toCharArray();
                    switch (screen) {
                        case 27:
                            {
                                int titleId;
                                // resultType 5 picks the first title id. The extra-stat row
                                // further down is added only for that same title.
                                if (playSubState == 5) {
                                    titleId = 131244;
                                } else {
                                    titleId = 131245;
                                }
                                showDialog(screen, 1024, wrapText(font, GraphicalFont.lookupChars(titleId), getWrapWidth(), args)[0], okLabel, -2, nextLabel, -1);
                                int firstBonus = getTimeBonus();
                                int secondBonus = getMoveBonus();
                                int thirdBonus = getExtraBonus();
                                // Shown as the last row. It is the value of stat 7 minus stat 4,
                                // so it can be negative.
                                int difference = getStat(7) - getStat(4);
                                // Row 0 is taken by the total, so the counter starts at 1.
                                int row = 0 + 1;
                                char[][] noArgs = null;
                                // Sum of stat 7 and the three bonuses; for example 500 + 100 + 50
                                // + 0 gives 650. It is shown in row 0.
                                int total = getStat(7) + firstBonus + secondBonus + thirdBonus;
                                addMessage(screen, 0, withValue(GraphicalFont.lookupChars(131251), total), noArgs, -1);
                                // With the extra row hidden, the rows are total 0, stat 4 at 1,
                                // bonuses at 2–4 and difference at 5. With it shown, the extra
                                // stat sits at 1 and everything after moves down by one, ending
                                // with the difference at 6.
                                if (!replayingStage && titleId == 131244) {
                                    row++;
                                    addMessage(screen, 1, withValue(GraphicalFont.lookupChars(131252), getCounter(true)), noArgs, -1);
                                }
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131246), getStat(4)), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131247), firstBonus), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131248), secondBonus), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131249), thirdBonus), noArgs, -1);
                                // The difference row uses row + 1 without storing it back, since
                                // no row follows it.
                                addMessage(screen, row + 1, withValue(GraphicalFont.lookupChars(131250), difference), noArgs, -1);
                                page = takeMenu();
                                break;
                            }
                        case 28:
                            {
                                showDialog(screen, 1024, GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(134), getWrapWidth(), args)[0], okLabel, -2, nextLabel, -1);
                                int row = 0;
                                // The award section is written only when hasAwards() is true;
                                // otherwise row stays 0 and the world-progress row starts at the
                                // top.
                                if (anyUnlocked()) {
                                    int lastAward = -1;
                                    row = 0 + 1;
                                    char[][] noArgs = null;
                                    addMessage(screen, 0, GraphicalFont.lookupChars(132), noArgs, -1);
                                    // First pass over all 13 awards. It finds the highest index
                                    // with flag 0 set, so the loop below can tell which entry is
                                    // last and leave out its trailing blank line.
                                    for (int award = 0; award < 13; award++) {
                                        if (isAwardFlagSet(award, 0)) {
                                            lastAward = award;
                                        }
                                    }
                                    if (lastAward != -1) {
                                        for (int award = 0; award < 13; award++) {
                                            if (isAwardFlagSet(award, 0)) {
                                                // Each listed award takes two rows, its name at row
                                                // and its description at row + 1. row then moves on
                                                // by two.
                                                int descriptionRow = row + 1;
                                                StringBuffer nameBuffer = new StringBuffer();
                                                // Text ids are offset by the award index: names
                                                // 80+award, descriptions 93+award, cheat texts
                                                // 106+award. For award 4 these are 84, 97 and 110.
                                                nameBuffer.append(GraphicalFont.lookupChars(80 + award));
                                                nameBuffer.append(" :");
                                                addMessage(screen, row, nameBuffer.toString().toCharArray(), noArgs, -1);
                                                char[] cheatText = GraphicalFont.lookupChars(106 + award);
                                                int number = award + 1;
                                                // Placeholder built from the 1-based award number.
                                                // Numbers below 10 get one extra '_' so that one-
                                                // and two-digit numbers give the same length: award
                                                // 0 uses "1_" where award 11 uses "12".
                                                StringBuffer placeholderBuffer = new StringBuffer().append("TEXT_AWARD_")
                                                        .append(number)
                                                        .append("_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character");
                                                char[] placeholder = placeholderBuffer.append(number >= 10 ? "" : "_").toString().toCharArray();
                                                char[][] descriptionArgs;
                                                // Only awards 1, 2 and 3 take an argument. It is the
                                                // amount 100, 1000 or 2500, passed through
                                                // formatNumber with text 123 and the ',' and '.'
                                                // characters. All other awards pass no arguments.
                                                switch (award) {
                                                    case 1:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(100L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    case 2:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(1000L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    case 3:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(2500L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    default:
                                                        descriptionArgs = noArgs;
                                                        break;
                                                }
                                                StringBuffer description = new StringBuffer();
                                                // The wrapped description lines are joined with a
                                                // newline after each one, including the last, so the
                                                // cheat text or separator added below starts on a
                                                // new line.
                                                char[][] lines = wrapText(font, GraphicalFont.lookupChars(93 + award), getWrapWidth(), descriptionArgs);
                                                int line = 0;
                                                while (line < lines.length) {
                                                    description.append(lines[line]);
                                                    line++;
                                                    description.append("\n");
                                                }
                                                // The cheat text is shown only once it differs from its placeholder
                                                boolean cheatChanged = false;
                                                // Flag 2 must be set first. The cheat text is then
                                                // treated as changed when its length differs from
                                                // the placeholder or any character differs. A text
                                                // equal to the placeholder is never shown.
                                                if (isAwardFlagSet(award, 2)) {
                                                    if (cheatText.length == placeholder.length) {
                                                        for (int k = 0; k < placeholder.length; k++) {
                                                            if (cheatText[k] != placeholder[k]) {
                                                                cheatChanged = true;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        cheatChanged = true;
                                                    }
                                                }
                                                if (cheatChanged) {
                                                    description.append(cheatText);
                                                    description.append("\n");
                                                }
                                                // A blank line separates entries but is left off
                                                // after the last flagged award found in the first
                                                // pass.
                                                if (award < lastAward) {
                                                    description.append("\n");
                                                }
                                                row = descriptionRow + 1;
                                                addMessage(screen, descriptionRow, description.toString().toCharArray(), noArgs, -1);
                                            }
                                        }
                                    }
                                }
                                // World progress goes in the next free row. When awards were
                                // written above (row > 0), slot 0 holds a newline to separate the
                                // two parts; otherwise it is empty.
                                if (hasWorldProgress()) {
                                    int world = (gameData.stageCount(gameData.index + 1) - 1);
                                    StringBuffer buffer = new StringBuffer().append("");
                                    args[0] = buffer.append(row > 0 ? "\n" : "").toString().toCharArray();
                                    args[1] = GraphicalFont.lookupChars(124 + world);
                                    // Rank is shown 1-based: rank 0 reads "1".
                                    args[2] = new StringBuffer().append("").append(gameState.getRank(world) + 1).toString()
                                            .toCharArray();
                                    addMessage(screen, row, GraphicalFont.lookupChars(133), args, -1);
                                }
                                page = takeMenu();
                                break;
                            }
                        default:
                            // Any other screen in groups 11 and 12 keeps the existing page.
                            page = previousPage;
                            break;
                    }
                }
            } else {
                switch (screen) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // Screens 16–19 build a toggle page whose return target is the screen that
                        // was showing before.
                        page = buildTogglePage(screen, previousScreen);
                        break;
                    case 53:
                        {
                            showDialog(53, 1, GraphicalFont.lookupChars(4), this.selectLabel, -2, backLabel, -1);
                            char[][] noArgs = null;
                            addMessage(53, 0, GraphicalFont.lookupChars(3), noArgs, -1);
                            // Row 1 is added only when resetAvailable is true. The other rows keep
                            // fixed indices 0, 2, 3 and 4 whether or not it is present.
                            if (resumeAllowed) {
                                addMessage(53, 1, GraphicalFont.lookupChars(76), noArgs, 54);
                            }
                            // Written with the test reversed compared with screen 7, but the
                            // result is the same: option 1 on gives text 16, off gives text 17.
                            addMessage(53, 2, GraphicalFont.lookupChars(!isOptionOn(1) ? 17 : 16), noArgs, -1);
                            addMessage(53, 3, GraphicalFont.lookupChars(14), noArgs, 56);
                            addMessage(53, 4, GraphicalFont.lookupChars(2), noArgs, 55);
                            page = takeMenu();
                            // When screen 53 is shown again on itself, for example after the sound
                            // row is used, the new page keeps the row that was highlighted.
                            if (previousScreen == 53) {
                                page.setCurrentIndex(previousPage.getCurrentIndex());
                            }
                            break;
                        }
                    case 54:
                        // Confirmation page whose "no" key returns to screen 53. Row 1 of screen
                        // 53 leads here.
                        showDialog(54, 2, GraphicalFont.lookupChars(76), yesLabel, -2, noLabel, 53);
                        addMessage(54, 0, GraphicalFont.lookupChars(77), null, -1);
                        page = takeMenu();
                        break;
                    case 55:
                        showDialog(55, 2, GraphicalFont.lookupChars(2), yesLabel, -2, noLabel, 53);
                        addMessage(55, 0, GraphicalFont.lookupChars(74), null, -1);
                        page = takeMenu();
                        break;
                    case 56:
                        // Same toggle page as screens 16–19, but with its return target fixed at
                        // screen 53.
                        page = buildTogglePage(screen, 53);
                        break;
                    default:
                        page = previousPage;
                        break;
                }
            }
        } else {
            screens: switch (screen) {
                case 0:
                    // The language list is built only when hasLanguages() is true. Otherwise the
                    // previous page stays and no new page is made.
                    if (hasSeveralLanguages()) {
                        int language = 0;
                        showDialog(0, 1, GraphicalFont.lookupChars(65685), this.selectLabel, -2, null, -3);
                        for (; language < GraphicalFont.getLanguageCount(); language++) {
                            addMessage(0, language, GraphicalFont.getLangEntry(language), null, -1);
                        }
                        page = takeMenu();
                        break;
                    }
                    page = previousPage;
                    break;
                case 1:
                    {
                        showDialog(1, 133121, GraphicalFont.lookupChars(65679), this.selectLabel, -2, null, -3);
                        addMessage(1, 0, GraphicalFont.lookupChars(5), null, -1);
                        addMessage(1, 1, GraphicalFont.lookupChars(6), null, -1);
                        page = takeMenu();
                        // Score text is queued on the page. The highlighted row starts at 0 when
                        // option 1 is on and at 1 otherwise.
                        page.setLineTexts(countMessage());
                        page.setCurrentIndex(!isOptionOn(1) ? 1 : 0);
                        break;
                    }
                case 3:
                case 4:
                case 10:
                case 22:
                    // These screens build nothing; the page already showing stays active.
                    page = previousPage;
                    break;
                case 5:
                    showDialog(5, 12352, null, null, -3, null, -3);
                    addMessage(5, 0, GraphicalFont.lookupChars(1), null, -1);
                    page = takeMenu();
                    // The page gets a minimum duration of 600 and a timeout of 10000, in whatever
                    // units MenuPanel uses.
                    page.setInterval(600);
                    page.setTimeout(10000);
                    break;
                case 6:
                    {
                        showDialog(6, 1, GraphicalFont.lookupChars(65682), this.selectLabel, -2, exitLabel, 21);
                        // The continue row exists only once some level is unlocked. In that case
                        // the start row goes to the yes/no screen 24 instead of having no target.
                        boolean canContinue = highestOpenLevel > 0;
                        if (canContinue) {
                            addMessage(6, 0, GraphicalFont.lookupChars(65689), null, -1);
                        }
                        char[][] noArgs = null;
                        addMessage(6, 1, GraphicalFont.lookupChars(65691), noArgs, canContinue ? 24 : -1);
                        // The online row needs online play enabled and extras not disabled. Its
                        // label depends on whether gameMode is 2, and it leads to screen 49.
                        if (isLobbyEnabled() && !lobbySkipped) {
                            addMessage(6, 49, GraphicalFont.lookupChars(gameMode == 2 ? 20 : 40), noArgs, 49);
                        }
                        addMessage(8, 3, GraphicalFont.lookupChars(79), noArgs, 8);
                        addMessage(6, 2, GraphicalFont.lookupChars(65688), noArgs, 7);
                        if (hasGameCatalog) {
                            addMessage(6, 4, GraphicalFont.lookupChars(65690), noArgs, 12);
                        }
                        // This row, which leads to screen 13, is added only when online play is
                        // off.
                        if (!isLobbyEnabled()) {
                            addMessage(6, 7, GraphicalFont.lookupChars(51), noArgs, 13);
                        }
                        addMessage(6, 6, GraphicalFont.lookupChars(14), noArgs, 15);
                        // The last row and the exitLabel key both lead to screen 21, the yes/no
                        // page built further down.
                        addMessage(6, 8, GraphicalFont.lookupChars(15), noArgs, 21);
                        page = takeMenu();
                        break;
                    }
                case 7:
                    {
                        showDialog(7, 1, GraphicalFont.lookupChars(65688), this.selectLabel, -2, backLabel, 6);
                        if (hasSeveralLanguages()) {
                            addMessage(7, 0, GraphicalFont.lookupChars(65685), null, -1);
                        }
                        addMessage(7, 1, GraphicalFont.lookupChars(isOptionOn(1) ? 16 : 17), null, -1);
                        // The row leading to confirmation screen 11 is hidden when
                        // isExtraMenuHidden() is true.
                        if (!isExtraMenuHidden()) {
                            addMessage(7, 2, GraphicalFont.lookupChars(65696), null, 11);
                        }
                        page = takeMenu();
                        // Showing screen 7 again on itself, for example after toggling sound,
                        // keeps the highlighted row.
                        if (previousScreen == 7) {
                            page.setCurrentIndex(previousPage.getCurrentIndex());
                        }
                        break;
                    }
                case 8:
                    {
                        showDialog(8, 1, GraphicalFont.lookupChars(79), this.selectLabel, -2, backLabel, 6);
                        // textId only counts the loop from 80 to 92, so it runs 13 times while
                        // award goes from 0 to 12. Mark 0 is used when flag 1 is set and mark 1
                        // when it is not.
                        int award = 0;
                        int textId = 80;
                        while (textId <= 92) {
                            boolean flagged = isAwardFlagSet(award, 1);
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(GraphicalFont.getSymbol(!flagged ? 1 : 0));
                            buffer.append(" ");
                            buffer.append(GraphicalFont.lookupChars(80 + award));
                            addMessage(8, award, buffer.toString().toCharArray(), null, -1);
                            textId++;
                            award++;
                        }
                        page = takeMenu();
                        break;
                    }
                case 9:
                    {
                        // The award is taken from the row highlighted on the previous page, so
                        // this screen expects to be entered from the screen 8 checklist, where row
                        // index equals award index.
                        int award = previousPage.getCurrentIndex();
                        showDialog(9, 1024, GraphicalFont.lookupChars(80 + award), null, -3, backLabel, 8);
                        char[] cheatText = GraphicalFont.lookupChars(106 + award);
                        int number = award + 1;
                        StringBuffer buffer = new StringBuffer().append("TEXT_AWARD_").append(number)
                                .append("_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character");
                        // Same placeholder rule as on screen 28: numbers below 10 get a trailing
                        // '_'.
                        String suffix = number < 10 ? "_" : "";
                        boolean cheatChanged = false;
                        char[] placeholder = buffer.append(suffix).toString().toCharArray();
                        // The cheat text is shown only once it differs from its placeholder
                        if (isAwardFlagSet(award, 2)) {
                            if (cheatText.length == placeholder.length) {
                                for (int k = 0; k < placeholder.length; k++) {
                                    if (cheatText[k] != placeholder[k]) {
                                        cheatChanged = true;
                                        break;
                                    }
                                }
                            } else {
                                cheatChanged = true;
                            }
                        }
                        char[][] descriptionArgs = null;
                        switch (award) {
                            case 1:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(100L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            case 2:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(1000L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            case 3:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(2500L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            default:
                                break;
                        }
                        StringBuffer description = new StringBuffer();
                        // Unlike screen 28, the lines are joined with no newline after the last
                        // one, and a changed cheat text follows after a blank line.
                        char[][] lines = GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(93 + award), getWrapWidth(), descriptionArgs);
                        for (int line = 0; line < lines.length; line++) {
                            description.append(lines[line]);
                            if (line < lines.length - 1) {
                                description.append("\n");
                            }
                        }
                        if (cheatChanged) {
                            description.append("\n\n");
                            description.append(cheatText);
                        }
                        addMessage(9, 0, description.toString().toCharArray(), null, -1);
                        page = takeMenu();
                        break;
                    }
                case 11:
                    showDialog(11, 2, GraphicalFont.lookupChars(65696), yesLabel, -2, noLabel, 7);
                    addMessage(11, 0, GraphicalFont.lookupChars(65697), null, -1);
                    page = takeMenu();
                    break;
                case 12:
                    showDialog(12, 2, GraphicalFont.lookupChars(65690), yesLabel, -1, noLabel, 6);
                    addMessage(12, 0, GraphicalFont.lookupChars(65680), null, -1);
                    page = takeMenu();
                    break;
                case 13:
                    // Screens 13 and 14 build their page once with createPage. When shown again,
                    // they only change the left key from isReady(): screen 13 drops it when ready,
                    // while screen 14 switches from cancel to OK.
                    if (previousScreen == screen) {
                        if (!isReady()) {
                            page = previousPage;
                            previousPage.setTextAt(cancelLabel, -2);
                            break;
                        }
                        page = previousPage;
                        previousPage.setTextAt(null, -3);
                        break;
                    }
                    page = buildScoreMenu(13, cancelLabel, -2, backLabel, 6);
                    break;
                case 14:
                    if (previousScreen == screen) {
                        if (isReady()) {
                            previousPage.setTextAt(okLabel, -2);
                            page = previousPage;
                            break;
                        }
                        previousPage.setTextAt(cancelLabel, -2);
                        page = previousPage;
                        break;
                    }
                    page = buildScoreMenu(14, cancelLabel, -2, null, -3);
                    break;
                case 15:
                    page = buildTogglePage(screen, 6);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    page = buildTogglePage(screen, previousScreen);
                    break;
                case 20:
                    {
                        char[][] args = new char[3][];
                        // The name, version and vendor come from the application descriptor. If a
                        // property is missing, a fixed fallback such as "??" or "?.?.?" is used,
                        // so every format slot gets a value.
                        String name = App.getInstance().getAppProperty("MIDlet-Name");
                        if (name == null) {
                            name = "??";
                        }
                        args[0] = name.toCharArray();
                        String version = App.getInstance().getAppProperty("MIDlet-Version");
                        if (version == null) {
                            version = "?.?.?";
                        }
                        args[1] = version.toCharArray();
                        String vendor = App.getInstance().getAppProperty("MIDlet-Vendor");
                        if (vendor == null) {
                            vendor = "??";
                        }
                        args[2] = vendor.toCharArray();
                        // Text page whose back target is the screen that was showing before.
                        page = buildInfoMenu(20, 256, 65687, 65686, args, previousScreen);
                        break;
                    }
                case 21:
                    showDialog(21, 2, GraphicalFont.lookupChars(15), yesLabel, -1, noLabel, 6);
                    addMessage(21, 0, GraphicalFont.lookupChars(65684), null, -1);
                    page = takeMenu();
                    break;
                case 23:
                    showDialog(23, 1, GraphicalFont.lookupChars(65685), this.selectLabel, -2, backLabel, 7);
                    for (int language = 0; language < GraphicalFont.getLanguageCount(); language++) {
                        addMessage(23, language, GraphicalFont.getLangEntry(language), null, -1);
                    }
                    page = takeMenu();
                    break;
                case 24:
                    showDialog(24, 2, GraphicalFont.lookupChars(65691), yesLabel, -1, noLabel, 6);
                    addMessage(24, 0, GraphicalFont.lookupChars(65695), null, -1);
                    page = takeMenu();
                    break;
                case 25:
                    {
                        // When showsCursor() is true, a cursor cell is added to a copy of the
                        // name, so nameInput itself does not change. For example, "AB" becomes
                        // "AB*" with cursorBlink true and "AB " otherwise.
                        char[] name = this.nameInput;
                        if (showsCursor()) {
                            char[] extended = new char[name.length + 1];
                            int length = name.length;
                            System.arraycopy(name, 0, extended, 0, name.length);
                            extended[length] = !cursorVisible ? ' ' : '*';
                            name = extended;
                        }
                        char[] title = GraphicalFont.lookupChars(65691);
                        // The choices depend on the real name length, not on the copy with the
                        // cursor. An empty name shows no left key and backLabel on the right; a
                        // non-empty name shows select on the left and clear on the right.
                        char[] leftLabel = this.nameInput.length != 0 ? this.selectLabel : null;
                        int leftAction = this.nameInput.length != 0 ? -1 : -3;
                        char[] rightLabel = this.nameInput.length != 0 ? this.clearLabel : backLabel;
                        showDialog(25, 4, title, leftLabel, leftAction, rightLabel, -1);
                        addMessage(25, 0, GraphicalFont.lookupChars(65681), null, -3);
                        addMessage(25, 1, name, null, -3);
                        page = takeMenu();
                        // Row 1, the name row, is highlighted instead of the prompt in row 0.
                        page.setCurrentIndex(1);
                        break;
                    }
                case 26:
                    showDialog(26, 2, GraphicalFont.lookupChars(65698), okLabel, -2, null, -3);
                    addMessage(26, 0, GraphicalFont.lookupChars(65683), null, -1);
                    page = takeMenu();
                    break;
                case 29:
                    // On first entry, 30 numbered rows are built (1 to 30), and the row for
                    // currentLevel is highlighted. The OK key is added only if that level is
                    // unlocked.
                    if (previousScreen != 29) {
                        showDialog(29, 1, GraphicalFont.lookupChars(65701), null, -3, backLabel, -1);
                        char[][] args = new char[1][];
                        for (int level = 0; level < 30; level++) {
                            args[0] = new StringBuffer().append("").append(level + 1).toString().toCharArray();
                            addMessage(29, level, GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(139), getWrapWidth(), args)[0], null, -1);
                        }
                        page = takeMenu();
                        int level = this.chosenLevel;
                        page.setCurrentIndex(level);
                        if (level <= highestOpenLevel) {
                            page.setTextAt(okLabel, -1);
                        }
                        break;
                    }
                    // When the screen is shown again, the level now highlighted is checked against
                    // unlockedLevel to choose whether a confirm label is offered.
                    if (previousPage.getCurrentIndex() > highestOpenLevel) {
                        previousPage.setTextAt(null, -3);
                        page = previousPage;
                        break;
                    }
                    previousPage.setTextAt(okLabel, -1);
                    page = previousPage;
                    break;
                case 30:
                    showDialog(30, 2, GraphicalFont.lookupChars(65703), okLabel, -2, backLabel, 6);
                    addMessage(30, 0, GraphicalFont.lookupChars(65704), null, -1);
                    page = takeMenu();
                    break;
                case 31:
                    {
                        showDialog(31, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                        // Format arguments: an empty prefix, the name of the current world, and
                        // the fixed rank "3".
                        char[][] args = {"".toCharArray(), GraphicalFont.lookupChars(124 + gameState.currentWorld), "3".toCharArray()};
                        addMessage(31, 0, GraphicalFont.lookupChars(133), args, 6);
                        page = takeMenu();
                        break;
                    }
                case 32:
                    showDialog(32, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                    addMessage(32, 0, GraphicalFont.lookupChars(65699), null, 6);
                    page = takeMenu();
                    break;
                case 33:
                    showDialog(33, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                    addMessage(33, 0, GraphicalFont.lookupChars(65700), null, 6);
                    page = takeMenu();
                    break;
                case 34:
                    // Screens 34 and 35 build the same page with no rows and no keys.
                    showDialog(34, 512, GraphicalFont.lookupChars(138), null, -3, null, -3);
                    page = takeMenu();
                    break;
                case 35:
                    showDialog(35, 512, GraphicalFont.lookupChars(138), null, -3, null, -3);
                    page = takeMenu();
                    break;
                default:
                    // Screens 36 and above, plus 57–59, are built only when online play is on;
                    // otherwise the previous page stays. Inside, a plain break falls through to
                    // takeMenu below, while break screens skips it. The inner default leaves page
                    // equal to currentPage.
                    if (isLobbyEnabled()) {
                        page = this.currentPage;
                        switch (screen) {
                            case 36:
                                showDialog(36, 2, GraphicalFont.lookupChars(119), null, -3, closeLabel, -1);
                                addMessage(36, 0, GraphicalFont.lookupChars(46), null, -3);
                                page = takeMenu();
                                // The page gets a timeout of 60000 and calls takeMenu itself
                                // before leaving the outer switch.
                                page.setTimeout(60000);
                                break screens;
                            case 37:
                                showDialog(37, 2, GraphicalFont.lookupChars(56), actionLabel, -2, null, -3);
                                addMessage(37, 0, getTruncatedName(true), null, -1);
                                break;
                            case 38:
                                {
                                    showDialog(38, 1, GraphicalFont.lookupChars(55), this.selectLabel, -1, null, -3);
                                    addMessage(38, 0, GraphicalFont.lookupChars(gameMode != 2 ? 41 : 22), null, -1);
                                    addMessage(38, 1, GraphicalFont.lookupChars(57), null, -1);
                                    break;
                                }
                            case 39:
                            case 40:
                                {
                                    char[] name = this.nameInput;
                                    char[] code = this.codeInput;
                                    boolean hasText;
                                    // Screen 39 edits the name and screen 40 edits the code. The
                                    // code gets a cursor cell only while it is shorter than
                                    // codeMaxLength.
                                    if (screen != 39) {
                                        if (this.codeInput.length < codeMaxLength) {
                                            char[] extended = new char[code.length + 1];
                                            System.arraycopy(code, 0, extended, 0, code.length);
                                            int length = code.length;
                                            extended[length] = !cursorVisible ? ' ' : '*';
                                            code = extended;
                                        }
                                        hasText = this.codeInput.length != 0;
                                    } else {
                                        if (showsCursor()) {
                                            char[] extended = new char[name.length + 1];
                                            System.arraycopy(name, 0, extended, 0, name.length);
                                            int length = name.length;
                                            char cursor = cursorVisible ? '*' : ' ';
                                            name = extended;
                                            extended[length] = cursor;
                                        }
                                        hasText = this.nameInput.length != 0;
                                    }
                                    // Confirming needs a name, and in mode 2 a code as well. Clear
                                    // and back are chosen from the field being edited, whatever
                                    // the other field holds.
                                    boolean canConfirm = this.nameInput.length > 0 && (gameMode != 2 || this.codeInput.length > 0);
                                    // The style flag differs between name editing (4) and code
                                    // editing (8). The highlighted row below follows the same
                                    // choice.
                                    int flags = screen != 39 ? 8 : 4;
                                    char[] title = GraphicalFont.lookupChars(47);
                                    char[] leftLabel = !canConfirm ? null : okLabel;
                                    int leftAction = hasText ? -1 : -3;
                                    char[] rightLabel = hasText ? this.clearLabel : backLabel;
                                    showDialog(screen, flags, title, leftLabel, leftAction, rightLabel, -1);
                                    char[][] noArgs = null;
                                    addMessage(screen, 0, GraphicalFont.lookupChars(48), noArgs, -3);
                                    addMessage(screen, 1, name, noArgs, -3);
                                    if (gameMode == 2) {
                                        addMessage(screen, 2, GraphicalFont.lookupChars(49), noArgs, -3);
                                        addMessage(screen, 3, code, noArgs, -3);
                                    }
                                    page = takeMenu();
                                    // Row 1 is the name field and row 3 is the code field, which
                                    // exists only in mode 2.
                                    page.setCurrentIndex(screen != 39 ? 3 : 1);
                                    break screens;
                                }
                            case 41:
                                {
                                    char[] message = this.statusMessage;
                                    int confirmTarget = 39;
                                    // For example, resultCode 0 or -39 picks the fixed text and
                                    // confirm target 5, while -40 or 3 keeps statusMessage and
                                    // target 39.
                                    if (resultCode <= 0 && resultCode > -40) {
                                        confirmTarget = 5;
                                        message = GraphicalFont.lookupChars(gameMode != 2 ? 42 : 19);
                                    }
                                    // First entry shows the message with no keys. Shown again, the
                                    // existing page gets OK (going to confirmTarget) once
                                    // isReady() is true, and cancel before that.
                                    if (previousScreen != screen) {
                                        showDialog(41, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                        addMessage(41, 0, message, null, -1);
                                        page = takeMenu();
                                        break screens;
                                    }
                                    page = this.currentPage;
                                    if (isReady()) {
                                        page.setTextAt(okLabel, confirmTarget);
                                        break screens;
                                    }
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                            case 42:
                                // First entry builds the page and falls through to takeMenu. Shown
                                // again, it only switches between cancel and OK, where OK goes to
                                // screen 5.
                                if (previousScreen != screen) {
                                    showDialog(42, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                    addMessage(42, 0, GraphicalFont.lookupChars(gameMode == 2 ? 18 : 43), null, -1);
                                    break;
                                }
                                if (isReady()) {
                                    page.setTextAt(okLabel, 5);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 43:
                                if (previousScreen != screen) {
                                    showDialog(43, 2, GraphicalFont.lookupChars(121), null, -3, null, -3);
                                    addMessage(43, 0, this.statusMessage, null, -1);
                                    break;
                                }
                                if (!isReady()) {
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(okLabel, 5);
                                break screens;
                            case 44:
                                {
                                    showDialog(44, 1, GraphicalFont.lookupChars(45), this.selectLabel, -2, backLabel, 49);
                                    int lastTextId;
                                    // Modes other than 1 list ten topics in rows 0–9 (texts
                                    // 30–39). Mode 1 lists five topics in rows 5–9 (texts 69–73),
                                    // so the row index matches the helpTopic values screen 45
                                    // expects.
                                    if (gameMode != 1) {
                                        char[][] noArgs = null;
                                        addMessage(44, 0, GraphicalFont.lookupChars(30), noArgs, -1);
                                        addMessage(44, 1, GraphicalFont.lookupChars(31), noArgs, -1);
                                        addMessage(44, 2, GraphicalFont.lookupChars(32), noArgs, -1);
                                        addMessage(44, 3, GraphicalFont.lookupChars(33), noArgs, -1);
                                        addMessage(44, 4, GraphicalFont.lookupChars(34), noArgs, -1);
                                        addMessage(44, 5, GraphicalFont.lookupChars(35), noArgs, -1);
                                        addMessage(44, 6, GraphicalFont.lookupChars(36), noArgs, -1);
                                        addMessage(44, 7, GraphicalFont.lookupChars(37), noArgs, -1);
                                        lastTextId = 39;
                                        addMessage(44, 8, GraphicalFont.lookupChars(38), noArgs, -1);
                                    } else {
                                        char[][] noArgs = null;
                                        addMessage(44, 5, GraphicalFont.lookupChars(69), noArgs, -1);
                                        addMessage(44, 6, GraphicalFont.lookupChars(70), noArgs, -1);
                                        addMessage(44, 7, GraphicalFont.lookupChars(71), noArgs, -1);
                                        addMessage(44, 8, GraphicalFont.lookupChars(72), noArgs, -1);
                                        lastTextId = 73;
                                    }
                                    addMessage(44, 9, GraphicalFont.lookupChars(lastTextId), null, -1);
                                    break;
                                }
                            case 45:
                                {
                                    char[][] args = new char[1][];
                                    int topic = this.rankingType;
                                    int firstTextId;
                                    if (gameMode != 1) {
                                        firstTextId = 30;
                                    } else {
                                        // For mode 1, topic 7 becomes 2 and picks text 71, the
                                        // same text shown in row 7 of screen 44.
                                        topic -= 5;
                                        firstTextId = 69;
                                    }
                                    args[0] = GraphicalFont.lookupChars(firstTextId + topic);
                                    showDialog(45, 2, GraphicalFont.lookupChars(45), actionLabel, -2, backLabel, 44);
                                    addMessage(45, 0, GraphicalFont.lookupChars(27), args, 49);
                                    break;
                                }
                            case 46:
                                showDialog(46, 2, GraphicalFont.lookupChars(120), okLabel, -2, null, -3);
                                addMessage(46, 0, GraphicalFont.lookupChars(53), null, 49);
                                break;
                            case 47:
                                showDialog(47, 2, GraphicalFont.lookupChars(120), okLabel, -2, null, -3);
                                addMessage(47, 0, GraphicalFont.lookupChars(52), null, 49);
                                break;
                            case 48:
                                if (previousScreen != screen) {
                                    showDialog(48, 16512, GraphicalFont.lookupChars(51), null, -3, backLabel, 49);
                                    // Entries are numbered from 1 in both the row index and the
                                    // label. An empty table shows a single message row at index 0.
                                    if (scoreTable.entryCount != 0) {
                                        int count = scoreTable.entryCount;
                                        for (int entry = 0; entry < count; entry++) {
                                            addMessage(48, entry + 1, buildSaveLabel(entry + 1, scoreTable.entryNames[entry].toCharArray(), scoreTable.entryScores[entry]),
                                                    null, -1);
                                        }
                                    } else {
                                        addMessage(48, 0, GraphicalFont.lookupChars(54), null, -1);
                                    }
                                    char[][] footerArgs;
                                    char[] footerText;
                                    int width;
                                    // A non-zero table position is put into text 58. Position 0
                                    // uses text 59 with no arguments. Both are wrapped to
                                    // the content width.
                                    if (scoreTable.position != 0) {
                                        footerArgs = new char[1][];
                                        footerArgs[0] = new StringBuffer().append("").append(scoreTable.position).toString().toCharArray();
                                        footerText = GraphicalFont.lookupChars(58);
                                        width = getContentWidth();
                                    } else {
                                        footerText = GraphicalFont.lookupChars(59);
                                        footerArgs = null;
                                        width = getContentWidth();
                                    }
                                    // footerLines is kept in a field, so the layout code below can
                                    // count its lines for the footer height.
                                    footerLines = GraphicalFont.formatTextArgs(footerText, width, footerArgs);
                                    break;
                                }
                                // When the screen is shown again, the left key is removed once
                                // ready and shows cancel before that.
                                if (isReady()) {
                                    page.setTextAt(null, -3);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 49:
                                {
                                    int textId = gameMode == 2 ? 20 : 40;
                                    char[][] noArgs = null;
                                    showDialog(49, 1, GraphicalFont.lookupChars(textId), this.selectLabel, -2, backLabel, 6);
                                    addMessage(49, 0, GraphicalFont.lookupChars(50), noArgs, -1);
                                    addMessage(49, 1, GraphicalFont.lookupChars(24), noArgs, -1);
                                    // Mode 2 adds rows 3 and 2, in that order, after rows 0 and 1.
                                    if (gameMode == 2) {
                                        addMessage(49, 3, GraphicalFont.lookupChars(23), noArgs, -1);
                                        addMessage(49, 2, GraphicalFont.lookupChars(21), noArgs, -1);
                                    }
                                    break;
                                }
                            case 50:
                                showDialog(50, 2, GraphicalFont.lookupChars(23), null, -3, backLabel, -2);
                                addMessage(50, 0, GraphicalFont.lookupChars(75), null, 49);
                                break;
                            case 51:
                                {
                                    int index = 0;
                                    showDialog(51, 2, GraphicalFont.lookupChars(23), null, -3, backLabel, -2);
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.insert(0, GraphicalFont.lookupChars(25));
                                    buffer.append("\n\n");
                                    // The first name is preceded by a space and each later one by
                                    // a comma, so ["A","B"] becomes " A,B" after the header and a
                                    // blank line.
                                    for (; index < nameList.length; index++) {
                                        String name = nameList[index];
                                        buffer.append(index != 0 ? ',' : ' ');
                                        buffer.append(name);
                                    }
                                    // The buffer is copied into an exact-size char array because
                                    // addMessage takes characters.
                                    char[] text = new char[buffer.length()];
                                    buffer.getChars(0, buffer.length(), text, 0);
                                    addMessage(51, 0, text, null, 49);
                                    break;
                                }
                            case 52:
                                showDialog(52, 2, GraphicalFont.lookupChars(120), okLabel, 49, null, -3);
                                addMessage(52, 0, GraphicalFont.lookupChars(26), null, 49);
                                break;
                            case 57:
                                showDialog(57, 2, GraphicalFont.lookupChars(122), yesLabel, -1, noLabel, -1);
                                addMessage(57, 0, GraphicalFont.lookupChars(44), null, -1);
                                break;
                            case 58:
                                if (previousScreen != screen) {
                                    showDialog(58, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                    addMessage(58, 0, GraphicalFont.lookupChars(28), null, -1);
                                    break;
                                }
                                if (isReady()) {
                                    page.setTextAt(okLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 59:
                                if (previousScreen != screen) {
                                    showDialog(59, 2, GraphicalFont.lookupChars(121), cancelLabel, -2, null, -3);
                                    char[] message;
                                    // A null statusMessage falls back to text 29.
                                    if (this.statusMessage != null) {
                                        message = this.statusMessage;
                                    } else {
                                        message = GraphicalFont.lookupChars(29);
                                    }
                                    addMessage(59, 0, message, null, -1);
                                    break;
                                }
                                if (!isReady()) {
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(okLabel, -2);
                                break screens;
                            default:
                                break screens;
                        }
                        page = takeMenu();
                        break;
                    }
                    page = previousPage;
                    break;
            }
        }
        // Layout runs after every branch, including those that reused the previous page.
        int headerHeight = 0;
        int style = page.getMode();
        // The header height counts only when the style has bit 131072 set. It is the number of
        // title lines times lineHeight.
        if (BitFlags.isSet(131072, style)) {
            headerHeight = page.getSymbolTable().length * this.linePitch;
        }
        int footerHeight = 0;
        if (BitFlags.isSet(16384, style)) {
            footerHeight = footerLines.length * this.linePitch;
        }
        // For example, with areaTop 0, titleHeight 20 and no header, contentTop is 29. With
        // areaBottom 320 and a two-line footer at lineHeight 15, contentBottom is 320-1-9-0-30 =
        // 280. The header height is subtracted from the bottom as well as added to the top.
        contentTop = stoneAreaTop + stoneAnchorY + 9 + headerHeight;
        contentBottom = stoneAreaHeight - 1 - 9 - headerHeight - footerHeight;
        // The steps below run only when the page id changes, so pages reused when a screen is
        // shown again on itself keep their scroll state.
        if (page.getPageId() != previousPage.getPageId()) {
            int previousType = previousPage.getFlags();
            // onPageClosed is called only when the page being left has a type outside the set 0,
            // 1, 4, 8 and 512. The same set decides below whether a scroll block is pushed.
            if (previousType != 0 && previousType != 1 && previousType != 4 && previousType != 8 && previousType != 512) {
                previousItem();
            }
            int type = page.getFlags();
            if (type != 0 && type != 1 && type != 4 && type != 8 && type != 512) {
                // Push a fresh scroll state (7 shorts per level) for the new list page
                int visibleHeight = contentBottom + 3;
                int itemCount = page.getGlyphCount();
                // paintMenuPage pads the rows of a score list (type 128) to the highlight's height, and
                // scrolls it by this row height, so the list's rows step by the taller of the two.
                int rowHeight = type == 128 ? Math.max(this.linePitch, highlightHeight) : this.linePitch;
                // The depth stops at 4, so further pushes keep overwriting block 4.
                scrollBlockIndex = Math.min(scrollBlockIndex + 1, 4);
                int base = scrollBlockIndex * 7;
                if (rowHeight != 0) {
                    // With contentBottom 280 and lineHeight 15, 283/15 gives 18 visible rows. Slot
                    // 2 is then itemCount - 18: 7 for 25 items, or -8 for 10 items.
                    short visibleRows = (short) (visibleHeight / rowHeight);
                    this.scrollBlocks[base + 1] = visibleRows;
                    this.scrollBlocks[base + 2] = (short) (itemCount - visibleRows);
                } else {
                    // A zero lineHeight would make the division fail, so both row fields are set
                    // to zero.
                    this.scrollBlocks[base + 2] = 0;
                    this.scrollBlocks[base + 1] = 0;
                }
                this.scrollBlocks[base + 3] = (short) rowHeight;
                this.scrollBlocks[base + 4] = (short) itemCount;
                // Slots 0 and 5 start at zero, and slot 6 is always 0 because wraps is fixed at
                // false.
                this.scrollBlocks[base + 0] = 0;
                this.scrollBlocks[base + 6] = 0;
                this.scrollBlocks[base + 5] = 0;
            }
        }
        // Screen 6 reached from outside group 6 is stored through rememberScreen(6).
        if (screen == 6 && group != 6) {
            rememberScreen(6);
        }
        // The new page becomes current only after the old one has been compared and closed. The
        // soft-key labels are then read from the page's own stored values.
        this.currentPage = page;
        this.currentPage.setPageId(this.screenId);
        primaryKeyLabel = this.currentPage.getKeyChars();
        secondaryKeyLabel = this.currentPage.getCharData();
        // onScreenShown is called only when the screen number changes, so showing the same screen
        // again with new labels does not call it a second time.
        if (screen != previousScreen) {
            onScreenShown(this.currentPage, screen);
        }
    }
	/**
	 * Synchronized, so a paint never overlaps another synchronized call on this instance.
	 */
	public final synchronized void paint(Graphics g) {
		if (!hidden) {
			graphics = g;
			// Font.getFont(0, 0, 8) is the system face, plain style, small size.
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int gameState = getCurrentState();
			switch (gameState) {
				case 1:
					g.setColor(0x00ffffff);
					g.fillRect(0, 0, screenWidth, screenHeight);
					if (logoImage != null) {
						// Anchor 3 is HCENTER|VCENTER, so the banner is centred on the screen.
						logoImage.drawImage(g, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}
					// computeOffset returns -65536 when there is nothing to show; only other
					// values get a progress bar.
					if (remainingFraction() != -65536) {
						// m is screenHeight times 10 and the bar sits at 85% of the height, e.g.
						// height 320 gives m 3200 and y 272.
						int m = screenHeight * 1000 / 100;
						drawProgressBar(g, m * 85 / 1000, m);
					}
					break;

				case 2:
				case 3:
				case 4:
				case 5:
				case 13:
				case 14:
				case 15:
				case 18:
					{
						paintMenuPage(g);
						int percent = remainingFraction();
						// Only state 18 takes the alternate title path.
						boolean isImage = 18 == gameState;
						// Title text is drawn when there is progress, in state 18, or while
						// pauseControl is set.
						if (percent != -65536 || isImage || this.awaitingConfirm) {
							// Here the base is cameraX, e.g. cameraX 240 gives m 2400 and titleY
							// 204.
							int m = stoneBottomY * 1000 / 100;
							int titleY = m * 85 / 1000;
							if (gameState == 18 || gameState == 13) {
								// States 13 and 18 push the title down by one linePitch.
								titleY += this.linePitch;
							}
							// Key 0 selects the normal title string, key 1 the one for state 18 or
							// pauseControl.
							int key = !isImage && !this.awaitingConfirm ? 0 : 1;
							char[] title = GraphicalFont.lookupChars(key);
							char[][] lyrc = wrapToContentWidth(title, null);
							g.setColor(0);
							// Lines start lineY(count) above titleY and step by the font line
							// height; anchor 17 is HCENTER|TOP.
							for (int i = 0, j = titleY - lineY(lyrc.length); i < lyrc.length; i++, j += GraphicalFont.getLineHeight()) {
								this.font.drawText(g, lyrc[i], 0, lyrc[i].length, screenWidth >> 1, j, Graphics.HCENTER | Graphics.TOP);
							}
							// The progress bar is drawn only on the normal path, not in state 18
							// or while paused.
							if (!isImage && !this.awaitingConfirm) {
								drawProgressBar(g, titleY, m);
							}
							g.setColor(0);
						}

						// Footer lines start 12 pixels below bottomRowY plus fontHeight and are
						// spaced by line height plus 3.
						if (13 == gameState || isImage) {
							int w = GraphicalFont.getLineHeight() + 3;
							int t = this.stoneAreaTop + this.stoneAnchorY + 9 + 3;
							for (int i = 0; i < levelText.length; i++, t += w) {
								this.font.drawCharsAt(g, levelText[i], 0, levelText[i].length, screenWidth >> 1, t, Graphics.HCENTER | Graphics.TOP);
							}
						}
						break;
					}

				case 6:
				case 8:
				case 9:
				case 11:
				case 12:
				case 16:
					paintMenuPage(g);
					break;

				case 7:
					paintScreen(g);
					// Frame 3 of menuView is drawn with its y offset subtracted so it lands at the
					// top.
					stoneSprites.drawFrame(g, 3, stoneX, 0 - stoneSprites.offsetsY[3], false);
					// The pyramid stands centred on the stone row, in the frame its player is at: the
					// stage reached, or the build-up of a newly reached stage.
					pyramidView.drawFrame(g, pyramidView.frame, pyramidX, stoneTopY - pyramidSprites.frameHeight(pyramidSprites.frameCount), false);
					// The press-start text and level row appear only once bottomRowY has reached
					// hudY.
					if (stoneAreaTop == stoneTopMargin && 0 == 0) {
						char pressStart[] = GraphicalFont.lookupChars(65701);
						this.font.drawText(g, pressStart, 0, pressStart.length, screenWidth >> 1, this.stoneTextOffset, Graphics.HCENTER | Graphics.TOP);
						this.font.drawCharsAt(g, captionLines[0], 0, captionLines[0].length, screenWidth >> 1, this.bottomTextY, Graphics.HCENTER | Graphics.TOP);
						// When menuState is 0, five level numbers are shown; otherwise a single
						// fixed string is shown.
						if (this.stageMenuMode == 0) {
							int curIndex = 0;
							int fitIndex = owner.highestOpenLevel;
							int curX = this.firstStoneX + halfStoneWidth;
							// Starts two levels before levelIndex, wrapped into 0..29; adding 30
							// keeps it non-negative, e.g. levelIndex 1 gives 29, shown as "30".
							int tempIndex = (this.selectedStage - 2 + 30) % 30;
							while (curIndex < 5) {
								GraphicalFont useFont;
								// Levels up to owner.highestOpenLevel use the normal font and later ones
								// use dimFont.
								if (tempIndex <= fitIndex) {
									useFont = this.font;
								} else {
									useFont = this.dimFont;
								}
								char level[] = new StringBuffer().append("").append(tempIndex + 1).toString().toCharArray();
								// Centres the digit font vertically inside one line height.
								int padding = (GraphicalFont.getLineHeight() - this.font.getHeight()) / 2;
								useFont.drawCharsAt(g, level, 0, level.length, curX, stoneTextY + padding, Graphics.HCENTER | Graphics.TOP);
								curIndex++;
								// Adding 31 modulo 30 steps forward by one and wraps 29 back to 0.
								tempIndex = (tempIndex + 31) % 30;
								curX += stoneWidth + stoneGap;
							}
							// Frame 5 of menuView is placed at bannerY and cursorPos after
							// removing its own offsets.
							stoneSprites.drawFrame(g, 5, middleStoneX - stoneSprites.offsetsX[5], this.highlightY - stoneSprites.offsetsY[5], false);
						} else {
							char level[] = GraphicalFont.lookupChars(65703);
							this.font.drawCharsAt(g, level, 0, level.length, screenWidth >> 1, stoneTextY, Graphics.HCENTER | Graphics.TOP);
						}
					}
					drawTitleAndCaption(g, this.primaryKeyLabel, this.secondaryKeyLabel);
					break;

				case 10:
					switch (this.playSubState) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							{
								int screenX = this.getLeftEdge();
								int screenY = this.getBackgroundTop();
								int item = this.playSubState;

								g.setColor(0);
								g.fillRect(0, 0, screenWidth, screenHeight);

								int startFrame = this.levelBackground.scrollPos;
								// Clips drawing to the playArea column; the full clip is set again
								// near the end of the try block.
								g.setClip(this.playArea.left, 0, this.playArea.width, screenHeight);

								// Painter's order: base frame, balls, bonus overlay, layer 1,
								// frame+1, layer 2, frame+2, so later items cover earlier ones.
								this.levelBackground.draw(g, startFrame, screenX, screenY, false);

								try {
									for (int i = 0; i < this.balls.length; i++) {
										this.balls[i].draw(g);
									}

									if (this.gameData.session.isBonusLevel()) {
										this.scorePopup.drawOverlay(g);
									}

									this.entityWorld.drawEntity(g, 1);
									this.effects.drawEffects(g, 1);
									this.levelBackground.draw(g, startFrame + 1, screenX, screenY, false);
									this.entityWorld.drawEntity(g, 2);
									this.effects.drawEffects(g, 2);
									this.levelBackground.draw(g, startFrame + 2, screenX, screenY, false);

									// Cursor markers appear only in sub-states 2 and 7 while the
									// danger zone is not shown.
									if ((item == 2 || item == 7) && !dangerZoneHidden) {
										if (this.entityWorld.isLaneNearDanger(1)) {
											// Anchor 20 is TOP|LEFT, so half the image size is
											// subtracted to centre the marker on its point.
											this.dangerZoneImage.drawImage(g, this.levelBackground.screenX(screenX, this.levelBackground.scrollPos - this.entityWorld.getOffset(), false) - (this.dangerZoneImage.getImageWidth() >> 1),
													this.levelBackground.screenY(screenY, this.levelBackground.scrollPos - this.entityWorld.getOffset()) - (this.dangerZoneImage.getImageHeight() >> 1), Graphics.TOP | Graphics.LEFT);
										}
										if (this.entityWorld.isLaneNearDanger(2)) {
											this.dangerZoneImage.drawAt(g, this.levelBackground.screenX(screenX, this.levelBackground.scrollPos - 1, false) - (this.dangerZoneImage.getImageWidth() >> 1),
													this.levelBackground.screenY(screenY, this.levelBackground.scrollPos - 1) - (this.dangerZoneImage.getImageHeight() >> 1), Graphics.TOP | Graphics.LEFT);
										}
									}

									this.playArea.drawPanel(g);
									this.effectLayer.paintItems(g);
									this.gameState.drawAchievements(g);
									this.hudView.draw(g);
									this.launcher.drawStatus(g);

									if (this.isPhaseActive()) {
										this.flyingShots.drawLayout(g);
									}

									// Arrow frames 16 to 19 are drawn at arrowPos for each
									// direction that was held.
									if (this.isArrowMode() && this.hasPendingAction()) {
										for (int i = 0; i < 4; i++) {
											if (this.wasHeld(i)) {
												this.tutorialSprites.drawFrame(g, 16 + i, arrowPos[i][0], arrowPos[i][1], false);
											}
										}
									}
									// In sub-state 2, button 0 uses frame 11 and buttons 1 to 7
									// use frames 20 to 26.
									if (this.playSubState == 2 && this.hasPressedKeys() && !this.buttonBlinkOff) {
										if (this.isPressed(0)) {
											this.tutorialSprites.drawFrame(g, 11, buttonPos[0][0], buttonPos[0][1], false);
										}
										int leftEdge = this.getLeftEdge();
										for (int i = 1; i < 8; i++) {
											if (this.isPressed(i)) {
												// 第6个及以后的按钮随画面左边缘平移
												this.tutorialSprites.drawFrame(g, 19 + i, buttonPos[i][0] + (6 > i ? 0 : leftEdge), buttonPos[i][1], false);
											}
										}
									}

									int leftEdge = this.getLeftEdge();
									GraphicalFont textFont = this.currentFont;
									int lineStep = textFont.getHeight() + 2;
									// Walks all 40 text slots; lines containing "X" are drawn in
									// 0xFFFF00 and the rest in the plain font.
									for (int i = 0; i < 40; i++) {
										if (this.labelAges[i] >= 0) {
											int y = this.scoreLabelPos[i][1];
											for (int j = 0; j < this.scoreLabelLines[i].length; j++) {
												// 含有"X"的行用高亮颜色绘制
												if (new String(this.scoreLabelLines[i][j]).indexOf("X") != -1) {
													textFont.drawChars(g, this.scoreLabelLines[i][j], 0, this.scoreLabelLines[i][j].length, this.scoreLabelPos[i][0] + leftEdge, y, Graphics.HCENTER | Graphics.VCENTER, 16776960);
												} else {
													textFont.drawChars(g, this.scoreLabelLines[i][j], 0, this.scoreLabelLines[i][j].length, this.scoreLabelPos[i][0] + leftEdge, y, Graphics.HCENTER | Graphics.VCENTER);
												}
												y += lineStep;
											}
										}
									}

									// Layout lines are drawn in 0xFFFF00 starting at layoutY,
									// offset right by the playArea extent.
									if (this.playSubState == 2 && this.layout != null) {
										int layoutLeft = this.getLeftEdge();
										GraphicalFont layoutFont = this.currentFont;
										int height = layoutFont.getHeight() + 2;
										for (int i = 0, y = this.layoutY; i < this.layout.length; i++, y += height) {
											layoutFont.drawChars(g, this.layout[i], 0, this.layout[i].length, this.playArea.getExtent() + layoutLeft, y, Graphics.HCENTER | Graphics.VCENTER, 16776960);
										}
									}

									int ly = this.playArea.left;
									g.drawImage(this.barImage, ly, 0, 0);

									// The counter is formatted with ',' and '.' separators and
									// drawn centred at scoreX.
									String s = formatNumber(this.getCounter(false), GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.');
									this.topbarFont.drawCharsAt(g, s.toCharArray(), 0, s.length(), scoreCenterX, textY, Graphics.HCENTER | Graphics.TOP);

									// With the timer on, the remaining time replaces the coin
									// count.
									if (this.gameData.session.isTimed()) {
										long elapsedTime = MenuPanel.getTimer(3);
										GraphicalFont timeFont;
										if (this.timerBlinkOn) {
											timeFont = this.timerFont;
										} else {
											timeFont = this.topbarFont;
										}
										// 剩余时间：分和秒
										long minus;
										// Adds 1000 ms so a partial second still counts, e.g.
										// limit 60000 and elapsed 500 give 60500, shown as 1 min 0
										// sec; past the limit it stays at 0.
										if (elapsedTime <= this.timeLimit) {
											minus = this.timeLimit - elapsedTime + 1000;
										} else {
											minus = 0L;
										}
										int min = (int) (minus / 60000L);
										int sec = (int) (minus % 60000L / 1000);
										char time[][] = new char[2][];
										int len;
										// len is the number of leading label characters measured,
										// so the minutes part ends exactly at menuLeftX.
										if (min <= 0) {
											len = 2;
											time[0] = new StringBuffer().append("").append(min).toString().toCharArray();
										} else {
											time[0] = toNumberChars(min);
											len = 3;
										}
										time[1] = toNumberChars(sec);
										// The labels are rebuilt on every frame from the current
										// minutes and seconds.
										this.timerLines = null;
										this.timerLines = wrapText(timeFont, GraphicalFont.lookupChars(131242), getFieldWidth(), time);
										// Right-aligns the first len characters at menuLeftX;
										// anchor 20 then draws from that top-left point.
										int timeX = this.timerTextX - timeFont.measureChars(this.timerLines[0], 0, len);
										timeFont.drawCharsAt(g, this.timerLines[0], 0, this.timerLines[0].length, timeX, textY, Graphics.TOP | Graphics.LEFT);
										if (this.timerBlinkOn) {
											this.tutorialSprites.drawFrame(g, 20, buttonPos[1][0], buttonPos[1][1], false);
										}
									} else {
										// Without the timer, movesLeft is drawn centred at
										// rightLabelX.
										String coinStr = formatNumber(this.movesLeft, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.');
										this.topbarFont.drawCharsAt(g, coinStr.toCharArray(), 0, coinStr.length(), this.movesTextX, this.textY, Graphics.HCENTER | Graphics.TOP);
									}

									// bonusImage is shown only while attackDelay is positive.
									if (this.bottomBarHeight > 0) {
										ly = this.playArea.left;
										g.drawImage(this.bottomBarImage, ly, this.bottomBarY, 0);
									}

									// Draws finishedLevelsScore plus getValue(0) in a 0x800080 box with 4
									// pixels of padding on each side.
									if (showCoinTotal) {
										GraphicalFont coinFont = this.topbarFont;
										char str[] = new StringBuffer().append("").append(this.finishedLevelsScore + getValue(0)).toString().toCharArray();
										int w = coinFont.stringWidth(str, 0, str.length) + 8;
										g.setColor(0x800080);
										int y = this.coinBoxY + 4;
										g.fillRect(4, y, w, coinFont.getHeight() + 8);
										coinFont.drawChars(g, str, 0, str.length, 8, y + 4, Graphics.TOP | Graphics.LEFT);
									}

									// Restores the full-screen clip for the caption and hint
									// drawing that follow.
									g.setClip(0, 0, screenWidth, screenHeight);
								} catch (Exception e) {
									// 绘制出错时忽略
								}
								//绘制文字
								drawTitleAndCaption(g, this.primaryKeyLabel, this.secondaryKeyLabel);
								break;
							}
						default:
							break;
					}
					break;

				case 17:
					if (isSceneReady() && !suspended) {
						paintMenuPage(g);
					}
					break;

				case 19:
					if (logoImage != null) {
						g.setColor(0x00ffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						logoImage.drawImage(g, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}
					break;

				case 20:
					if (logoImage != null) {
						g.setColor(0x00ffffff);
						g.fillRect(0, 0, screenWidth, screenHeight);
						logoImage.drawImage(g, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}
					break;

				default:
					break;
			}

			// The hint overlay appears when debugReadouts[0] or debugReadouts[2] is set; debugReadouts[1] alone does not
			// trigger it.
			if ((debugReadouts[0] != null || debugReadouts[2] != null) && debugReadoutFont != null) {
				g.setClip(0, 0, screenWidth, screenHeight);
				int drawY = 0;
				int h = debugReadoutFont.getHeight() + 1;
				for (int i = 0; i < 3; i++) {
					char code[] = debugReadouts[i];
					if (code != null) {
						int w = debugReadoutFont.stringWidth(code, 0, code.length);
						g.setColor(0xff00ff);
						// Each hint line gets a magenta box exactly as wide as its text, with
						// black text on top.
						g.fillRect(0, drawY, w, h);
						g.setColor(0);
						debugReadoutFont.drawChars(g, code, 0, code.length, 0, drawY, Graphics.TOP | Graphics.LEFT);
					}
					drawY += h;
				}
			}
		}
		//隐藏时,直接将文字显示
		else {
			// The hidden screen uses the small system font and puts the caller's font back at the
			// end.
			Font oldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			Font pressFont = g.getFont();

			g.setFont(oldFont);

			String txt[] = { "按5键继续", "", "", "", "" };
			g.setColor(0x00000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0x00ffffff);
			// Start y is the height divided by five line heights, plus two lines, e.g. height 320
			// and font height 15 give 4 + 30 = 34.
			int txtY = (this.getHeight() / (g.getFont().getHeight() * (txt.length))) + g.getFont().getHeight() * 2;

			for (int i = 0; i < txt.length; i++) {
				g.drawString(txt[i], this.getWidth() >> 1, txtY, Graphics.HCENTER | Graphics.TOP);
				// Lines are spaced by the default font height plus 5, centred with HCENTER|TOP.
				txtY += 5 + Font.getDefaultFont().getHeight();
			}
			g.setFont(pressFont);
		}
	}
    /**
     * Paints the whole screen in one pass; the clip is narrowed for list and text areas and
     * restored before arrows, footer and titles so that those are not cut off.
     */
    public final void paintMenuPage(Graphics graphics) {
        graphics.setColor(16173933);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        GraphicalFont screen = this.currentPage;
        // Reset to the full screen because the list and text branches below narrow the clip.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int type = screen.getFlags();
        int mode = screen.getMode();
        // Bit 65536 of the mode skips paintScreen, leaving only the fill colour behind the
        // content.
        if (!BitFlags.hasBit(65536, mode)) {
            paintScreen(graphics);
        }
        int textY = stoneAreaTop + stoneLipY;
        switch (type) {
            case 1:
            case 4:
            case 8:
            case 128:
            case 1024:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    if (BitFlags.hasBit(131072, mode)) {
                        // Symbols start 12 pixels below the title and are centred one per line;
                        // anchor 17 is HCENTER | TOP.
                        int symbolY = stoneAreaTop + stoneAnchorY + 9 + 3;
                        char[][] symbols = screen.getSymbolTable();
                        if (symbols != null) {
                            int index = 0;
                            while (index < symbols.length) {
                                font.drawCharsAligned(graphics, symbols[index], 0, symbols[index].length, this.screenWidth >> 1, symbolY, Graphics.HCENTER | Graphics.TOP);
                                index++;
                                symbolY += linePitch;
                            }
                        }
                    }
                    int top = this.contentTop;
                    if (screen.getCharBlocks() != null) {
                        int height = this.contentBottom;
                        int left = stoneInnerX;
                        int width = getContentWidth();
                        int gap;
                        // Type 1024 packs rows with no gap; other types pad each row out to
                        // itemLineHeight when that is taller than a character.
                        if (screen.getFlags() == 1024) {
                            gap = 0;
                        } else {
                            gap = Math.max(0, highlightHeight - linePitch);
                        }
                        int itemCount = screen.getGlyphCount();
                        // The +3 offsets the -3 in the height formulas. Example: height 100,
                        // linePitch 12, gap 4 gives 103 / 16 = 6 rows, and with lineOffset 5 and
                        // lineExtra 2 fullHeight is 5 + 96 - 3 + 2 = 100, which fits.
                        visibleRows = (height + 3) / (linePitch + gap);
                        int fullHeight = lineOffset + visibleRows * (linePitch + gap) - 3 + highlightTextBottom;
                        // When the list has at least that many items and the rows overflow the
                        // area, one row is dropped and the screen is told the new bounds.
                        if (itemCount >= visibleRows && fullHeight > height) {
                            visibleRows--;
                            fullHeight -= linePitch + gap;
                            setSpriteBounds(visibleRows, itemCount);
                        }
                        screen.setVisibleRows(visibleRows);
                        // Height the full list would need; it is used when everything fits so the
                        // list can be centred at its true size.
                        int listHeight = lineOffset + itemCount * (linePitch + gap) - 3 + highlightTextBottom;
                        int hiddenRows = 0;
                        // Every item fits, so no scrolling: even with equal counts, the list must
                        // also fit in height.
                        if (itemCount <= visibleRows && (itemCount != visibleRows || listHeight <= height)) {
                            visibleRows = itemCount;
                        } else if (height - fullHeight < arrowSpace) {
                            // Give up one or two rows to make room for the scroll arrows
                            if (arrowSpace > linePitch + gap) {
                                if (arrowSpace > linePitch + gap) {
                                    hiddenRows = 2;
                                }
                            } else {
                                hiddenRows = 1;
                            }
                            // The hidden rows are added to the item count handed to
                            // setSpriteBounds, and the drawn height shrinks by that many rows.
                            itemCount += hiddenRows;
                            setSpriteBounds(visibleRows, itemCount);
                            visibleRows -= hiddenRows;
                            listHeight = fullHeight - (linePitch + gap) * hiddenRows;
                        } else {
                            listHeight = fullHeight;
                        }
                        // Centres the list in the content area; for example height 100 and
                        // listHeight 84 start it 8 pixels down.
                        int listTop = top + (height - listHeight >> 1);
                        int listType = screen.getFlags();
                        char[][][] blocks = screen.getCharBlocks();
                        int rowY = listTop + lineOffset;
                        graphics.setClip(0, listTop, left + width, listHeight);
                        boolean downArrow = false;
                        boolean upArrow = false;
                        // Ordinary lists scroll by their current item, while types 128 and 1024
                        // scroll by the active slider's value.
                        if (listType != 128 && listType != 1024) {
                            if (itemCount > visibleRows) {
                                int current = screen.getCharCount();
                                upArrow = true;
                                downArrow = true;
                                // Scroll so that the current item stays near the middle
                                if (lineOffset + (linePitch + gap) * current > listHeight >> 1) {
                                    // Example: current 7 and 6 visible rows give firstRow 4; with
                                    // 9 items, no hidden rows and 16-pixel rows, the shift is
                                    // min(64, 48) = 48, so the last rows end flush with the
                                    // bottom.
                                    int firstRow = current - (visibleRows >> 1);
                                    Math.min(firstRow, itemCount - visibleRows);
                                    int scrollByCurrent = firstRow * (linePitch + gap);
                                    int scrollMax = (itemCount - visibleRows - hiddenRows) * (linePitch + gap);
                                    if (scrollByCurrent < scrollMax) {
                                        scrollMax = scrollByCurrent;
                                    }
                                    rowY -= scrollMax;
                                }
                            }
                        } else {
                            getItemX();
                            getItemY();
                            // The slider value times its row-height entry (index 3) gives the
                            // pixel scroll; each arrow flag is the negation of isScrolledToEnd or
                            // isScrolledToStart.
                            int sliderBase = scrollBlockIndex * 7;
                            rowY -= scrollBlocks[sliderBase + 0] * scrollBlocks[sliderBase + 3];
                            if (isScrolledToEnd()) {
                                upArrow = false;
                            } else {
                                upArrow = true;
                            }
                            if (!isScrolledToStart()) {
                                downArrow = true;
                            } else {
                                downArrow = false;
                            }
                        }
                        int centerX = left + (width >> 1);
                        int block = 0;
                        int maxWidth = 0;
                        int blockCount = blocks.length;
                        // Draws block after block, and rowY moves by each block's line count times
                        // the row height. When headerTop equals fixedTop, drawing stops once a row
                        // plus bottomMargin would pass the list's bottom edge.
                        for (; block < blockCount && (stoneAreaTop != stoneTopMargin || rowY + fontHeight <= listTop + listHeight); rowY += blocks[block].length * (linePitch + gap), block++) {
                            int selected;
                            // Types 1, 4 and 8 mark the screen's current index; type 128 instead
                            // marks selectedRow - 1, so its selectedRow counts from 1.
                            if (screen.getCurrentIndex() == block && (listType == 1 || listType == 4 || listType == 8)) {
                                selected = 1;
                            } else {
                                selected = 0;
                            }
                            if (listType == 128) {
                                if (block == selectedRow - 1) {
                                    selected = 1;
                                } else {
                                    selected = 0;
                                }
                            }
                            // The selection frame is sized to the widest measured line, clamped so
                            // that it and its left and right borders fit the content width, and
                            // centred on the column.
                            if (listType != 1024 && selected != 0) {
                                for (int line = 0; line < blocks[block].length; line++) {
                                    maxWidth = Math.max(maxWidth, GraphicalFont.measureStringWidth(blocks[block][line], 0, blocks[block][line].length));
                                }
                                int frameWidth;
                                if (frameLeftWidth + maxWidth + frameRightWidth > width) {
                                    frameWidth = width - frameLeftWidth - frameRightWidth;
                                } else {
                                    frameWidth = maxWidth;
                                }
                                // The frame is stacked from top, middle and bottom pieces; a piece
                                // with zero or negative height is skipped and adds nothing to
                                // frameY.
                                int middleHeight = lineY(blocks[block].length) - highlightTextOffset;
                                MenuPanel frame = this.highlightSprites;
                                int frameY = rowY - lineOffset;
                                int topHeight = highlightTopHeight;
                                int bottomHeight = highlightBottomHeight;
                                int frameX = centerX - (frameWidth >> 1);
                                if (topHeight > 0) {
                                    drawItem(graphics, frame, 0, 6, 3, frameX, frameY, frameWidth, topHeight);
                                    frameY += topHeight;
                                }
                                if (middleHeight > 0) {
                                    drawItem(graphics, frame, 2, 8, 5, frameX, frameY, frameWidth, middleHeight);
                                    frameY += middleHeight;
                                }
                                if (bottomHeight > 0) {
                                    drawItem(graphics, frame, 1, 7, 4, frameX, frameY, frameWidth, bottomHeight);
                                }
                            }
                            graphics.setColor(0);
                            int lineTop = rowY;
                            for (int line = 0; line < blocks[block].length; line++) {
                                // Lines are centred on centerX with anchor 17 and spaced by the
                                // same row height used for the scroll maths.
                                font.drawChars(graphics, blocks[block][line], 0, blocks[block][line].length, centerX, lineTop, Graphics.HCENTER | Graphics.TOP, 0);
                                lineTop += linePitch + gap;
                            }
                        }
                        // Restores the full clip so the arrows, drawn around the list area, are
                        // not cut off.
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setColor(0);
                        drawScrollArrows(graphics, centerX - (scrollArrowWidth >> 1), listTop, listHeight, upArrow, downArrow);
                    }
                    if (BitFlags.hasBit(16384, mode)) {
                        graphics.setColor(0);
                        int footerY = top + (this.contentBottom + 3);
                        drawTextLines(graphics, footerLines, 0, footerLines.length, font, this.screenWidth >> 1, footerY, 3, 273);
                    }
                    break;
                }
            case 2:
            case 256:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    // Shows one text block, scrolled by getItemX as the first line and getItemY as
                    // the number of visible lines; both arrow flags are the negations of the
                    // canScroll results.
                    int top = this.contentTop;
                    int height = this.contentBottom;
                    boolean upArrow;
                    if (!isScrolledToEnd()) {
                        upArrow = true;
                    } else {
                        upArrow = false;
                    }
                    boolean downArrow;
                    if (isScrolledToStart()) {
                        downArrow = false;
                    } else {
                        downArrow = true;
                    }
                    int left = stoneInnerX;
                    int width = getContentWidth();
                    int visibleLines = getItemY();
                    int lineCount = screen.getCharBlocks()[0].length;
                    int visibleHeight = lineY(visibleLines);
                    // As with lists, when the text overflows and the room left is under
                    // arrowSpace, one or two lines are given up for the arrows, measured against
                    // linePitch alone.
                    if (lineCount > visibleLines && height - visibleHeight < arrowSpace) {
                        int hiddenLines = 0;
                        if (arrowSpace > linePitch) {
                            if (arrowSpace > linePitch) {
                                hiddenLines = 2;
                            }
                        } else {
                            hiddenLines = 1;
                        }
                        lineCount += hiddenLines;
                        setSpriteBounds(visibleLines, lineCount);
                        visibleLines -= hiddenLines;
                    }
                    // Draws no more lines than exist, and the drawn height is centred in the
                    // content area.
                    int shownLines = Math.min(lineCount, visibleLines);
                    int textHeight = lineY(shownLines);
                    int firstLine = getItemX();
                    int textTop = top + (height - textHeight >> 1);
                    graphics.setClip(left, textTop, width, textHeight);
                    int lineTop = textTop;
                    int centerX = left + (width >> 1);
                    drawTextLines(graphics, screen.getCharBlocks()[0], firstLine, firstLine + shownLines, font, centerX, lineTop, 3, Graphics.HCENTER | Graphics.TOP);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    drawScrollArrows(graphics, centerX - (scrollArrowWidth >> 1), lineTop, textHeight, upArrow, downArrow);
                    break;
                }
            case 16:
            case 32:
                {
                    int color;
                    if (type != 32) {
                        color = 16374651;
                    } else {
                        color = 0;
                    }
                    graphics.setColor(color);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    int width = this.screenWidth;
                    int height = this.screenHeight;
                    int length = ((Object[]) null).length;
                    return;
                }
            case 64:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // The splash image is centred on the screen (anchor 3 is HCENTER | VCENTER).
                splashImage.drawImage(graphics, this.screenWidth >> 1, this.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if (splashTextVisible) {
                    graphics.setColor(16777215);
                    // The text is placed so that the whole block, at linePitch per line, ends at
                    // the bottom of the screen; only lines getItemX up to getItemX + getItemY are
                    // drawn.
                    int textTop = this.screenHeight - linePitch * screen.getCharBlocks()[0].length - 0;
                    int firstLine = getItemX();
                    int lastLine = firstLine + getItemY();
                    drawTextLines(graphics, screen.getCharBlocks()[0], firstLine, lastLine, font, this.screenWidth >> 1, textTop, 3, Graphics.HCENTER | Graphics.TOP);
                }
                break;
            case 512:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    break;
                }
            default:
                break;
        }
        // Title and soft labels are drawn last, so they sit on top of every layout that reaches
        // this point.
        drawTitleAndCaption(graphics, primaryKeyLabel, secondaryKeyLabel);
    }
    /**
     * Advances the screen by delta milliseconds. It handles input first, then the screen's timeout
     * and its repeating interval; the timing part runs even on ticks that ignore input.
     */
    public final void tick(int delta) {
        long elapsed = this.elapsedTime;
        // The sign is taken before delta is added, so the first tick after elapsedTime is zero
        // still ignores keys even though elapsedTime becomes positive.
        int elapsedSign = elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1;
        this.elapsedTime += delta;
        repeatTimer += delta;
        // Keys are only handled once the screen has been shown for a while
        if (elapsedSign > 0) {
            int type = currentPage.getFlags();
            if (type != 1) {
                int changed = 0;
                // Increase keys take priority over decrease keys, and decrease keys over confirm.
                // Increase moves up by 1 to the maximum (entry 2) and decrease moves down by 1 to
                // 0.
                if (scrollBlockIndex != -1) {
                    int sliderBase = scrollBlockIndex * 7;
                    int vertical;
                    if (scrollBlocks[sliderBase + 5] == 1) {
                        vertical = 1;
                    } else {
                        vertical = 0;
                    }
                    short value = scrollBlocks[sliderBase + 0];
                    int maxValue = scrollBlocks[sliderBase + 2];
                    short limit = scrollBlocks[sliderBase + 4];
                    short step = scrollBlocks[sliderBase + 1];
                    int stepOnFire;
                    if (scrollBlocks[sliderBase + 6] == 1) {
                        stepOnFire = 1;
                    } else {
                        stepOnFire = 0;
                    }
                    int[] increaseKeys;
                    if (vertical == 0) {
                        increaseKeys = nextKeys;
                    } else {
                        increaseKeys = altUpKeys;
                    }
                    int target;
                    short newValue;
                    int clamped;
                    if (!anyKeyHeld(increaseKeys) && 0 == 0) {
                        int[] decreaseKeys;
                        if (vertical != 0) {
                            decreaseKeys = leftKeys;
                        } else {
                            decreaseKeys = previousKeys;
                        }
                        if (anyKeyHeld(decreaseKeys) || 0 != 0) {
                            clamped = Math.max(value - 1, 0);
                            newValue = (short) clamped;
                        } else if (stepOnFire == 0) {
                            newValue = value;
                        } else if (!anyKeyHeld(confirmKeys) || value >= limit - step) {
                            newValue = value;
                        } else {
                            maxValue = limit - 1;
                            target = value + step;
                            clamped = Math.min(target, maxValue);
                            newValue = (short) clamped;
                        }
                    } else if (value >= maxValue) {
                        newValue = value;
                    } else {
                        target = value + 1;
                        clamped = Math.min(target, maxValue);
                        newValue = (short) clamped;
                    }
                    scrollBlocks[sliderBase + 0] = newValue;
                    if (value != newValue) {
                        changed = 1;
                    } else {
                        changed = 0;
                    }
                }
                // Only a real change in value notifies handleKey with the current screen id.
                if (changed != 0) {
                    handleKey(currentPage, this.screenId);
                }
            }
            int textInput;
            if (type != 4 && type != 8) {
                textInput = 0;
            } else {
                textInput = 1;
            }
            // Type 4 is name entry. Flag 10 toggles case, flags 15 and 16 commit, flag 17 deletes,
            // and flags from 0 upward are the letter keys.
            if (type == 4) {
                // Blinks the cursor every 500 ms, but only while no character is open.
                if (!composing && (blinkTimer -= delta) < 0) {
                    blinkTimer = 500;
                    cursorVisible = !cursorVisible;
                    sendPendingCommand();
                }
                if (!hasFlag(10)) {
                    if (!hasFlag(15)) {
                        if (!hasFlag(16)) {
                            if (!hasFlag(17)) {
                                // Multi-tap text entry
                                for (int key = 0; key < keyCharacters.length; key++) {
                                    if (hasFlag(0 + key)) {
                                        // Pressing the open key again cycles through its
                                        // characters. Example: a three-character key pressed twice
                                        // within 1000 ms moves charCycleIndex from 0 to 1, and a
                                        // third press wraps to 2 and then 0.
                                        if (lastKeyIndex == key && keyCharacters[key].length > 1) {
                                            charCycleIndex = (charCycleIndex + 1) % keyCharacters[key].length;
                                            appendChar(keyCharacters[key][charCycleIndex]);
                                        } else if (nameInput.length < nameMaxLength) {
                                            lastKeyIndex = key;
                                            charCycleIndex = 0;
                                            composing = true;
                                            char c = keyCharacters[key][0];
                                            char[] text = new char[nameInput.length + 1];
                                            System.arraycopy(nameInput, 0, text, 0, nameInput.length);
                                            int length = nameInput.length;
                                            if (!lowerCase) {
                                                c = Character.toUpperCase(c);
                                            }
                                            text[length] = c;
                                            nameInput = text;
                                            sendPendingCommand();
                                        }
                                        multiTapTimer = keyCharacters[key].length <= 1 ? 1 : 1000;
                                    }
                                }
                                // When the timer runs out, the open character is committed:
                                // cycling stops, lastKeyIndex returns to -1 and the cursor is
                                // shown with a fresh 500 ms blink.
                                if (multiTapTimer > 0) {
                                    multiTapTimer -= delta;
                                    if (multiTapTimer <= 0) {
                                        multiTapTimer = 0;
                                        lastKeyIndex = -1;
                                        blinkTimer = 500;
                                        cursorVisible = true;
                                        charCycleIndex = 0;
                                        composing = false;
                                        sendPendingCommand();
                                    }
                                }
                            } else {
                                deleteChar();
                            }
                        } else {
                            commitTextInput();
                        }
                    } else {
                        commitTextInput();
                    }
                } else {
                    lowerCase = !lowerCase;
                    // If a character is open, it is re-applied after the case change, and the
                    // timer restarts at a full 1000 ms.
                    if (composing) {
                        appendChar(keyCharacters[lastKeyIndex][charCycleIndex]);
                    }
                    multiTapTimer = 1000;
                }
            } else if (type != 8) {
                // textInput is always 0 in this branch, so only the key arrays apply: nextKeys
                // advances the screen, and previousKeys retreats only when no next key is held.
                if (textInput != 0 && hasFlag(16) || textInput == 0 && anyKeyHeld(nextKeys) || 0 != 0) {
                    currentPage.advance();
                } else if (textInput != 0 && hasFlag(15) || textInput == 0 && anyKeyHeld(previousKeys) || 0 != 0) {
                    currentPage.retreat();
                }
            } else {
                // Type 8 is digit code entry with the same 500 ms cursor blink. Flags 15 and 16
                // commit and flag 17 deletes.
                if (!composing && (blinkTimer -= delta) < 0) {
                    blinkTimer = 500;
                    cursorVisible = !cursorVisible;
                    sendPendingCommand();
                }
                if (!hasFlag(15)) {
                    if (!hasFlag(16)) {
                        if (!hasFlag(17)) {
                            // Digits are appended only while the code is shorter than
                            // maxCodeLength; the check is made once, so several digit flags in one
                            // tick can each append.
                            if (codeInput.length < codeMaxLength) {
                                for (int key = 0; key < digitCharacters.length; key++) {
                                    if (hasFlag(0 + key)) {
                                        char c = digitCharacters[key];
                                        char[] code = new char[codeInput.length + 1];
                                        System.arraycopy(codeInput, 0, code, 0, codeInput.length);
                                        code[codeInput.length] = c;
                                        codeInput = code;
                                        sendPendingCommand();
                                    }
                                }
                            }
                        } else {
                            deleteConfirmChar();
                        }
                    } else {
                        commitTextInput();
                    }
                } else {
                    commitTextInput();
                }
            }
            // Confirm is flag 14 on text-entry screens and confirmKeys elsewhere. Otherwise flag
            // 21 acts on the left label before flag 22 is checked for the right label.
            if (textInput != 0 && hasFlag(14) || textInput == 0 && anyKeyHeld(confirmKeys)) {
                handleMenu();
            } else if (!hasFlag(21) && 0 == 0) {
                if (hasFlag(22) || 0 != 0) {
                    char[] label = this.secondaryKeyLabel;
                    // findSourceIndex gives -3 for no action, -2 to open the menu, -1 to pass the
                    // label to handleEvent, and any other value as a screen to show.
                    int result = currentPage.findSourceIndex(label);
                    if (result != -3) {
                        if (result != -2) {
                            if (result == -1) {
                                handleEvent(currentPage, this.screenId, label);
                            } else {
                                showScreen(result);
                            }
                        } else {
                            handleMenu();
                        }
                    }
                }
            } else {
                char[] label = this.primaryKeyLabel;
                int result = currentPage.findSourceIndex(label);
                if (result != -3) {
                    if (result != -2) {
                        if (result == -1) {
                            handleEvent(currentPage, this.screenId, label);
                        } else {
                            showScreen(result);
                        }
                    } else {
                        handleMenu();
                    }
                }
            }
        }
        int timeout = currentPage.getTimeout();
        // A timeout of -1 disables it; once elapsedTime passes it, handleCommand runs only in
        // states 6, 8 and 17, and on every such tick after that.
        if (timeout != -1 && this.elapsedTime > timeout) {
            int screen = this.screenId;
            int state = getCurrentState();
            if (state == 6 || state == 8 || state == 17) {
                handleCommand(currentPage, screen);
            }
        }
        int interval = currentPage.getInterval();
        if (interval != -1 && repeatTimer > interval) {
            // Example: interval 500 and repeatTimer 620 leave 120 toward the next period.
            repeatTimer -= interval;
            int screen = this.screenId;
            int state = getCurrentState();
            if (state == 6 || state == 8 || state == 17) {
                // Screen 5 toggles the splash text on each interval, which makes it blink in
                // paintMenuPage.
                if (screen == 5) {
                    splashTextVisible = !splashTextVisible;
                    return;
                }
                // Screen 1 rebuilds the score text on each interval until repeatsLeft drops below
                // zero. It then saves: a failed save shows screen 26, and otherwise hasLives
                // decides between entering a name and showing screen 5.
                if (screen == 1) {
                    repeatsLeft--;
                    if (repeatsLeft >= 0) {
                        currentPage.setLineTexts(countMessage());
                        return;
                    }
                    if (!saveSettings(-1)) {
                        showScreen(26);
                        return;
                    }
                    if (hasLives()) {
                        // An empty truncated name sends the player to name entry through the
                        // command panel with commandListener attached; an existing name goes
                        // straight to screen 37.
                        if (getTruncatedName(false).length == 0) {
                            setPendingRequest(37);
                            lobbyClient.setListener(lobbyListener);
                            return;
                        }
                        showScreen(37);
                        return;
                    }
                    showScreen(5);
                }
            }
        }
    }
    /**
     * Runs queued loading steps for up to 100 ms, then handles the current screen state.
     */
    private synchronized void processEvents(int elapsed) {
        // Loading runs only when something is queued and no confirm is awaited. The do-while
        // always runs at least one event, so one slow event can make this call last longer than
        // 100 ms.
        if (!awaitingConfirm && pendingEvents > 0) {
            long startMillis = System.currentTimeMillis();
            do {
                int eventId = eventIds[eventPosition];
                // Each id builds one group of state. Ids with no case, such as 16, are used up as
                // no-ops but still count against pendingEvents.
                switch (eventId) {
                    case 0:
                        prepareScreen(0);
                        break;
                    case 1: {
                        new Random();
                        // These defaults are written before event 12 reads the stored settings. If
                        // that record is missing or cannot be read, these values stay.
                        setVibrate(false);
                        registerKey("#3000");
                        registerKey("#6736");
                        registerKey("#3737");
                        registerKey("#1771");
                        registerKey("#3993");
                        registerKey("#7172");
                        registerKey("#9111");
                        registerKey("#3939");
                        registerKey("#9119");
                        registerKey("#7777");
                        registerKey("#3333");
                        registerKey("#2222");
                        registerKey("#8978");
                        registerKey("#1111");
                        registerKey("#1991");
                        registerKey("#2992");
                        registerKey("#9133");
                        registerKey("#7133");
                        // keyIndex runs across both loops, so each code lands at (row - 1) * 3 +
                        // (column - 1). For example, row 2 and column 3 give index 5 and the code
                        // "#117723".
                        int keyIndex = 0;
                        slotKeys = new String[18];
                        for (int row = 1; row <= 6; row++) {
                            for (int column = 1; column <= 3; column++) {
                                slotKeys[keyIndex] = new StringBuffer().append("#1177").append(row).append(column).toString();
                                registerKey(slotKeys[keyIndex]);
                                keyIndex++;
                            }
                        }
                        extraKeys = new String[6];
                        extraKeys[0] = "#993479";
                        extraKeys[1] = "#679134";
                        extraKeys[2] = "#497463";
                        extraKeys[3] = "#143167";
                        extraKeys[4] = "#173646";
                        extraKeys[5] = "#797136";
                        // The six extra codes are registered in array order, after the row and
                        // column codes and before the final single code.
                        for (int index = 0; index < extraKeys.length; index++) {
                            registerKey(extraKeys[index]);
                        }
                        registerKey("#749761");
                        setOption(-1);
                        digitCharacters = "0123456789".toCharArray();
                        // Letters that each phone key 0 to 9 steps through during text entry; the
                        // last letter is the digit itself. Entry 10 is null and has no letters,
                        // and entry 11 offers only the underscore.
                        keyCharacters = new char[][]{"0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
                                "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
                                "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
                                "wxyz9".toCharArray(), null, "_".toCharArray()};
                        // Text entry starts empty, with cursor index -1 meaning no cursor and at
                        // most 10 characters. resetInput is then called on these fresh buffers.
                        nameInput = new char[0];
                        codeInput = new char[0];
                        currentInitials = new char[0];
                        // The local score table starts with ten empty places; a stored table
                        // replaces it.
                        highScoreNames = new char[10][0];
                        setScores(new int[10]);
                        // The player has no entry in it yet.
                        submittedRank = -1;
                        lastKeyIndex = -1;
                        codeMaxLength = 10;
                        nameMaxLength = 15;
                        nameMaxLength = 8;
                        resetInput();
                        break;
                    }
                    case 2: {
                        // There are six player slots. Each starts with a loop count of 1 and is
                        // marked inactive, and soundTimes and playerActive are sized to match the
                        // players array.
                        this.players = new Player[6];
                        loopCounts = new int[6];
                        for (int index = 0; index < 6; index++) {
                            loopCounts[index] = 1;
                        }
                        resumePriorities = new int[this.players.length];
                        pendingFlags = new boolean[this.players.length];
                        for (int index = 0; index < this.players.length; index++) {
                            pendingFlags[index] = false;
                        }
                        audioLock = new Object();
                        // pairs of resource path and content type; an empty path marks an unused slot
                        sounds = new String[12];
                        sounds[0] = "/menu.mid";
                        sounds[1] = "audio/midi";
                        sounds[2] = "/game.mid";
                        sounds[3] = "audio/midi";
                        sounds[4] = "/ding.mid";
                        sounds[5] = "audio/midi";
                        sounds[6] = "";
                        sounds[7] = "audio/x-wav";
                        sounds[8] = "";
                        sounds[9] = "audio/x-wav";
                        sounds[10] = "";
                        sounds[11] = "audio/x-wav";
                        // The table is walked two entries at a time, and slot = index >> 1, so
                        // entry 4 ("/ding.mid") goes to slot 2. Slots whose path is the empty
                        // literal, and slots that already have a player, are skipped.
                        for (int index = 0; index < sounds.length; index += 2) {
                            if (sounds[index] != "") {
                                int slot = index >> 1;
                                if (this.players[slot] == null) {
                                    String file = sounds[index];
                                    String type = sounds[index + 1];
                                    try {
                                        // The whole resource is read into a byte array first, so
                                        // the player reads from memory through a
                                        // ByteArrayInputStream.
                                        ByteArrayInputStream stream = new ByteArrayInputStream(GraphicalFont.readResourceBytes(file));
                                        // A player is built only when isSoundEnabled(slot) holds.
                                        // Otherwise the slot stays null, while setPlayerParam
                                        // below still runs for it.
                                        if (isSoundEnabled(slot)) {
                                            Player player;
                                            // If createPlayer or preparePlayer fails, the slot is
                                            // stored as null and the loop goes on to the remaining
                                            // sounds.
                                            try {
                                                player = Manager.createPlayer(stream, type);
                                                controlPlayer(player, 1);
                                            } catch (Exception e) {
                                                player = null;
                                            }
                                            this.players[slot] = player;
                                        }
                                        // If loadBytes throws, the outer catch skips this call as
                                        // well, and the slot is left empty.
                                        soundControl(2, slot, 25L);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Only whether the catalog URL application property exists is stored, not
                        // its value.
                        this.hasGameCatalog = App.getInstance().getAppProperty("UNITYGAMECATALOGURL") != null;
                        startDelay = 10;
                        menuActive = false;
                        break;
                    }
                    case 4: {
                        owner = this;
                        // This layout reads stoneSprites, arrowSprites, fontHeight and
                        // stoneBottomY from event 7 and owner.progress from event 5, so both
                        // events must already have run.
                        int unlocked = this.highestOpenLevel;
                        this.stage = owner.gameData.stageCount(unlocked) - 1;
                        if (unlocked > 0) {
                            stageMenuMode = 0;
                        }
                        stageNumberArgs = new char[1][];
                        int stoneRowHeight = stoneSprites.frameHeight(3);
                        int stoneHighlightHeight = stoneSprites.frameHeight(5);
                        stoneWidth = stoneSprites.frameWidth(5);
                        int sideArrowWidth = arrowSprites.frameWidth(2);
                        int sideArrowHeight = arrowSprites.frameHeight(2);
                        pyramidSprites = new MenuPanel(owner, false, false, false);
                        pyramidSprites.load("/pyramid.png", "/pyramid.dat", "/pyramid.ani");
                        pyramidView = new MenuPanel(pyramidSprites);
                        // Once the stage animation is set, the frame is moved to animationStart
                        // plus the animation's length. This shows the pyramid as it stands at the
                        // end of that stage instead of playing the build-up again.
                        if (this.stage > 0) {
                            pyramidView.setAnimation(new StringBuffer().append("stage").append(this.stage).toString());
                            pyramidView.setFrame(pyramidView.animationStart + pyramidView.getAnimationLength());
                        }
                        pyramidFrame = pyramidSprites.frameCount - 1 + this.stage;
                        // Shift binds looser than subtraction, so this is (screenWidth - width) >>
                        // 1. A 240-pixel screen and a 100-pixel frame give x = 70. The same
                        // pattern centers the values below.
                        pyramidX = screenWidth - pyramidSprites.frameWidth(pyramidSprites.frameCount) >> 1;
                        stoneTextOffset = stoneRowHeight - fontHeight >> 1;
                        bottomTextY = stoneBottomY - fontHeight;
                        // The stone row sits 9 pixels above the line of bottom text, and stoneTopY
                        // lies stoneLipHeight above that row.
                        stoneRowY = bottomTextY - 9 - stoneRowHeight;
                        this.stoneTopY = stoneRowY - stoneLipHeight;
                        stageChanged = false;
                        // Centers the side arrows on the stone row. For example, a row 30 high
                        // with arrows 16 high puts the arrows 7 pixels below the row top.
                        arrowY = stoneRowY + (stoneRowHeight - sideArrowHeight >> 1);
                        leftArrowX = stoneInnerX - sideArrowWidth;
                        // The right arrow starts just past the stone area, and the left arrow ends
                        // right at its start.
                        this.rightArrowX = stoneInnerX + getStoneAreaWidth();
                        stoneTextY = stoneRowY + (stoneRowHeight - fontHeight >> 1);
                        halfStoneWidth = stoneWidth >> 1;
                        // Centers a taller highlight on the row. A highlight 40 high on a row 30
                        // high starts 5 pixels above the row.
                        highlightY = stoneRowY - (stoneHighlightHeight - stoneRowHeight >> 1);
                        // The stone area is split into five equal cells, and the gap is what each
                        // cell leaves beside one stone. An area 200 wide with stones 30 wide gives
                        // a gap of 10, the first stone at stoneInnerX + 5, and the middle (third)
                        // stone 80 pixels to its right.
                        stoneGap = getStoneAreaWidth() / 5 - stoneWidth;
                        firstStoneX = stoneInnerX + (stoneGap >> 1);
                        middleStoneX = firstStoneX + (stoneWidth + stoneGap) * 2;
                        break;
                    }
                    case 5:
                        try {
                            // Everything in event 5 is in one try block. The first exception stops
                            // the rest of the constructions, is swallowed, and leaves the later
                            // fields at their earlier values.
                            barSprites = new MenuPanel(this, false, false, false, false);
                            barSprites.load("/bar.png", "/bar.dat");
                            barValues = new int[5];
                            tutorialSprites = new MenuPanel(this, false, false, false, false);
                            tutorialSprites.load("/tutorial.png", "/tutorial.dat");
                            arrowPos = new int[4][2];
                            holdTimes = new int[4];
                            buttonPos = new int[8][2];
                            keyPressAges = new int[8];
                            edgeMarkerSlots = new int[2];
                            this.playArea = new MenuPanel();
                            // The random source is seeded with the current time, so sequences
                            // differ between runs.
                            randomSource = new GraphicalFont(System.currentTimeMillis());
                            gameData = new MenuPanel(false);
                            gameData.initialize();
                            itemPool = new ItemPool(this, 20);
                            itemPool.init();
                            // Three rows of 13 flags, matching achievement ids 0 to 12 used at the
                            // end of a level.
                            flagGrid = new boolean[3][];
                            for (int index = 0; index < 3; index++) {
                                flagGrid[index] = new boolean[13];
                            }
                            awardConditions = new boolean[4];
                            resetAchievements();
                            launcher = new StatusBar(this);
                            launcher.init();
                            digitInput = new MenuPanel(this, false);
                            digitInput.initDigits();
                            effectLayer = new GraphicalFont(this, 2, false);
                            effectLayer.initItems();
                            scorePopup = new MenuPanel(this, false, false);
                            scorePopup.initPopup();
                            effects = new EffectLayer(this, 100);
                            effects.init();
                            gameState = new Achievements(this, 1);
                            gameState.init();
                            entityWorld = new BitFlags(this);
                            balls = new Sprite[2];
                            for (int index = 0; index < balls.length; index++) {
                                balls[index] = new Sprite(this);
                                balls[index].init();
                            }
                            flyingShots = new CanvasLayout(this);
                            flyingShots.init();
                            hudView = new RowScroller(this);
                            // Forty floating-text slots. Event 8 clears all forty and fills forty
                            // activeActors entries to match.
                            scoreLabelPos = new int[40][];
                            labelAges = new int[40];
                            scoreLabelLines = new char[40][][];
                            for (int index = 0; index < 40; index++) {
                                scoreLabelPos[index] = new int[2];
                            }
                            dangerZoneImage = new GraphicalFont("/dangerzone.png");
                            dangerZoneHidden = false;
                            levelStats = new int[8];
                            wallX = new int[dirX.length];
                            wallY = new int[dirY.length];
                        } catch (Exception e) {
                        }
                        break;
                    case 6:
                        prepareScreen(1);
                        break;
                    case 7: {
                        // Event 7 loads the menu graphics and works out the shared menu geometry.
                        // Its fontHeight and stone values are then used by event 4.
                        currentPage = new GraphicalFont(false);
                        fontHeight = GraphicalFont.getLineHeight();
                        linePitch = fontHeight + 3;
                        stoneSprites = new MenuPanel(this, false, false, false, false);
                        stoneSprites.load("/stone.png", "/stone.dat");
                        stoneBottomSprites = new MenuPanel(this, false, false, false, false);
                        stoneBottomSprites.load("/stonebottom.png", "/stonebottom.dat");
                        menuBackgroundSprites = new MenuPanel(this, false, false, false, false);
                        menuBackgroundSprites.load("/menubackground.png", "/menubackground.dat");
                        treeSprites = new MenuPanel(this, false, false, false, false);
                        treeSprites.load("/trees.png", "/trees.dat");
                        arrowSprites = new MenuPanel(this, false, false, false, false);
                        arrowSprites.load("/arrows.png", "/arrows.dat");
                        highlightSprites = new MenuPanel(this, false, false, false, false);
                        highlightSprites.load("/menuhighlight.png", "/menuhighlight.dat");
                        stoneHeight = stoneSprites.frameHeight(3);
                        scrollArrowWidth = arrowSprites.frameWidth(0);
                        arrowHeight = arrowSprites.frameHeight(0);
                        // Shift binds looser than addition, so this is (arrowHeight + 3) * 2;
                        // arrows 10 pixels high give a spacing of 26.
                        arrowSpace = arrowHeight + 3 << 1;
                        menuBackgroundY = this.screenHeight - menuBackgroundSprites.frameHeight(1);
                        stoneBottomY = this.screenHeight - stoneBottomSprites.frameHeight(2);
                        int stoneFullWidth = stoneSprites.frameWidth(3);
                        stoneX = screenWidth - stoneFullWidth >> 1;
                        stoneInnerX = stoneX + stoneSprites.frameWidth(0);
                        // Clamped at 0 so that a stone frame taller than the space above
                        // stoneBottomY cannot place the stone area above the screen top.
                        stoneTopMargin = Math.max(stoneBottomY - stoneSprites.frameHeight(stoneSprites.frameCount), 0);
                        stoneAnchorY = stoneSprites.offsetsY[2];
                        stoneAreaHeight = stoneBottomY - (stoneTopMargin + stoneAnchorY);
                        stoneAreaTop = stoneTopMargin;
                        int bottomEdgeWidth = stoneBottomSprites.frameWidth(2);
                        bottomLeftX = bottomEdgeWidth + stoneX;
                        bottomRightX = stoneX + stoneFullWidth - bottomEdgeWidth - bottomEdgeWidth;
                        treeX = screenWidth - treeSprites.frameWidth(1);
                        stoneLipY = stoneSprites.offsetsY[3];
                        stoneLipHeight = stoneLipY - stoneSprites.offsetsY[4];
                        highlightTopHeight = highlightSprites.frameHeight(6);
                        highlightBottomHeight = highlightSprites.frameHeight(7);
                        // The highlight stacks its top piece, middle frame 8 and bottom piece. The
                        // room left around the text is split with any odd pixel going below: a
                        // height of 25 with a font of 12 gives 6 above and 7 below.
                        highlightHeight = highlightTopHeight + highlightSprites.frameHeight(8) + highlightBottomHeight;
                        lineOffset = highlightHeight - fontHeight >> 1;
                        highlightTextBottom = highlightHeight - fontHeight - lineOffset;
                        highlightTextOffset = highlightTopHeight - lineOffset + (highlightBottomHeight - highlightTextBottom);
                        frameLeftWidth = highlightSprites.frameWidth(0);
                        frameRightWidth = highlightSprites.frameWidth(3);
                        // -1 means no menu item is highlighted yet.
                        selectedMenuItem = -1;
                        this.scrollBlocks = new short[35];
                        break;
                    }
                    case 8: {
                        // Event 8 starts a level. bonusScore(true) is added before the background,
                        // walls, bars and objects are reset.
                        prepareScreen(2);
                        setScoreCounter(getCounter(true), false);
                        int background = currentLevelInfo.param;
                        // Background sprites are reloaded only when none exist or the level's
                        // background number has changed. The old reference is dropped and
                        // collection is requested before and after the load, so the old image can
                        // be freed first.
                        if (levelBackground == null || backgroundIndex != background) {
                            levelBackground = null;
                            System.gc();
                            levelBackground = new MenuPanel(this, false, false, false, false);
                            levelBackground.load(new StringBuffer().append("/bg").append(background).append(".png").toString(),
                                    new StringBuffer().append("/bg").append(background).append(".dat").toString());
                            System.gc();
                        }
                        this.playArea.attach(this);
                        // All wall slots are cleared, and then only the four edges set below get
                        // values.
                        for (int index = 0; index < wallX.length; index++) {
                            wallX[index] = 0;
                            wallY[index] = 0;
                        }
                        int fieldWidth = getFieldWidth();
                        int fieldLeft;
                        // When the screen is no wider than the playfield, the field starts at x =
                        // 0; otherwise it is centered.
                        if (screenWidth <= fieldWidth) {
                            fieldLeft = 0;
                        } else {
                            fieldLeft = screenWidth - fieldWidth >> 1;
                        }
                        // Edges are shifted left by 16 bits. A field left edge of 8 is stored as
                        // 524288, the top wall sits at -BitFlags.margin, and the bottom wall sits
                        // at the screen height.
                        wallX[0] = fieldLeft << 16;
                        wallX[2] = fieldLeft + fieldWidth << 16;
                        wallY[1] = -BitFlags.margin;
                        wallY[3] = this.screenHeight << 16;
                        if (replayingStage) {
                            setScoreCounter(0, false);
                        }
                        int backgroundHeight = levelBackground.frameHeight(levelBackground.frameCount);
                        int areaLeft = this.playArea.left;
                        int areaWidth = this.playArea.width;
                        int height = this.screenHeight;
                        GraphicalFont font = this.topbarFont;
                        int fontLineHeight = font.getHeight();
                        int areaRight = areaLeft + areaWidth;
                        int iconHeight = barSprites.frameHeight(11);
                        // The strip between the top and bottom edge pieces is made tall enough for
                        // both the moves icon and the top-bar font.
                        int stripHeight = Math.max(iconHeight, fontLineHeight);
                        barTopHeight = barSprites.frameHeight(0);
                        int barBottomHeight = barSprites.frameHeight(4);
                        int barHeight = barTopHeight + stripHeight + barBottomHeight;
                        // Free height is shared out. With a screen 320 high, a background 240 high
                        // and a bar 32 high, spare is 48. If that covers a bar top plus a HUD
                        // line, the 80 combined pixels are split into a 40-pixel bottom bar and a
                        // 40-pixel top bar. If spare is no larger than the bar, it all goes to the
                        // bottom bar.
                        if (barHeight + backgroundHeight < height) {
                            int spare = height - (barHeight + backgroundHeight);
                            if (spare >= barTopHeight + font.getHeight()) {
                                if (spare <= barHeight) {
                                    bottomBarHeight = spare;
                                } else {
                                    int total = spare + barHeight;
                                    bottomBarHeight = total >> 1;
                                    barHeight = total - bottomBarHeight;
                                }
                            } else {
                                // Spare space too small for a readable bottom bar is added to the
                                // top bar instead.
                                bottomBarHeight = 0;
                                barHeight += spare;
                            }
                        } else {
                            // When the bar and the background already fill the screen, there is no
                            // bottom bar and the top bar keeps its natural height.
                            bottomBarHeight = 0;
                        }
                        topBarHeight = barHeight;
                        int capWidth = barSprites.frameWidth(8);
                        // Both end caps are centered vertically in the top bar.
                        barCapY = topBarHeight - barSprites.frameHeight(5) >> 1;
                        rightCapX = areaRight - capWidth;
                        barBottomY = topBarHeight;
                        rightCornerX = areaRight - barSprites.frameWidth(7);
                        int innerHeight = topBarHeight - barTopHeight - barBottomHeight;
                        barStripY = barTopHeight;
                        barBaseY = barStripY + innerHeight;
                        // The text and icon are each centered within the inner height between the
                        // bar's top and bottom edge pieces.
                        textY = barStripY + (innerHeight - fontLineHeight >> 1);
                        iconY = barStripY + (innerHeight - iconHeight >> 1);
                        barStripHeight = barSprites.frameHeight(3);
                        int lowerStripHeight = barSprites.frameHeight(2);
                        barLowerY = barBaseY - lowerStripHeight;
                        barMiddleY = barStripY + barStripHeight;
                        barMiddleHeight = barLowerY - barMiddleY;
                        // Frame 10 is centered horizontally under the bar at lowerBarTop, and the
                        // gauge (frame 9) sits with its bottom on that same line.
                        lowerBarX = areaLeft + (areaWidth - barSprites.frameWidth(10) >> 1);
                        lowerBarTop = barBaseY + barBottomHeight;
                        lowerBarBottom = lowerBarTop + barSprites.frameHeight(10);
                        int gaugeWidth = barSprites.frameWidth(9);
                        gaugeX = (areaWidth - gaugeWidth >> 1) + areaLeft;
                        gaugeLeftX = gaugeX - barSprites.frameWidth(12);
                        gaugeRightX = gaugeX + gaugeWidth;
                        gaugeY = lowerBarTop - barSprites.frameHeight(9);
                        gaugeCapY = lowerBarTop - barSprites.frameHeight(12);
                        int gaugeEnd = gaugeX + gaugeWidth;
                        // The score is centered between the end of the gauge and the right cap.
                        scoreCenterX = gaugeEnd + (rightCapX - gaugeEnd >> 1);
                        int leftEdge = areaLeft + capWidth;
                        // The moves counter reserves the width of two '9' characters in the
                        // top-bar font.
                        int digitsWidth = font.measureChars(new char[]{'9'}, 0, 1) * 2;
                        int timerWidth = timerFont.measureChars(GraphicalFont.lookupChars(131242), 2, 1);
                        int leftSpace = gaugeX - leftEdge;
                        // Centers the timer text in the space between the left cap and the gauge,
                        // offset by half of timerWidth.
                        this.timerTextX = (leftSpace + timerWidth >> 1) + leftEdge;
                        // The moves group is the icon, a 1-pixel gap and two digits, centered in
                        // the same left space. With a space of 60, an icon 12 wide and digits 14
                        // wide, the group is 27 wide, iconX is 16 past the left edge, and
                        // movesTextX, the center of the digits, lands 20 past iconX.
                        int movesWidth = barSprites.frameWidth(11) + 1 + digitsWidth;
                        iconX = (leftSpace - movesWidth >> 1) + leftEdge;
                        movesTextX = movesWidth + iconX - (digitsWidth >> 1);
                        // A bottom bar image is built only when the height split gave it room. It
                        // tiles the same top, strip and fill frames full width.
                        if (bottomBarHeight > 0) {
                            bottomBarY = this.screenHeight - bottomBarHeight;
                            bottomStripY = bottomBarY + barTopHeight;
                            bottomMiddleY = bottomStripY + barStripHeight;
                            bottomFillHeight = this.screenHeight - bottomMiddleY;
                            int imageWidth = this.playArea.width;
                            bottomBarImage = Image.createImage(imageWidth, barTopHeight + barStripHeight + bottomFillHeight);
                            Graphics graphics = bottomBarImage.getGraphics();
                            tileFrame(graphics, barSprites, 0, 0, 0, imageWidth, barTopHeight);
                            tileFrame(graphics, barSprites, 3, 0, barTopHeight, imageWidth, barStripHeight);
                            tileFrame(graphics, barSprites, 1, 0, barTopHeight + barStripHeight, imageWidth, bottomFillHeight);
                        }
                        // The top bar is tiled band by band and then capped with its corner, gauge
                        // and lower-bar frames. Positions subtract areaLeft because the image
                        // starts at the play area's left edge.
                        barImage = Image.createImage(areaWidth, barSprites.frameHeight(0) + barSprites.frameHeight(3)
                                + barMiddleHeight + barSprites.frameHeight(2) + barSprites.frameHeight(4));
                        Graphics graphics = barImage.getGraphics();
                        tileFrame(graphics, barSprites, 0, 0, 0, areaWidth, barSprites.frameHeight(0));
                        tileFrame(graphics, barSprites, 3, 0, barStripY, areaWidth, barSprites.frameHeight(3));
                        tileFrame(graphics, barSprites, 1, 0, barMiddleY, areaWidth, barMiddleHeight);
                        tileFrame(graphics, barSprites, 2, 0, barLowerY, areaWidth, barSprites.frameHeight(2));
                        tileFrame(graphics, barSprites, 4, 0, barBaseY, areaWidth, barSprites.frameHeight(4));
                        barSprites.drawFrame(graphics, 5, 0, barCapY, false);
                        barSprites.drawFrame(graphics, 8, rightCapX - areaLeft, barCapY, false);
                        barSprites.drawFrame(graphics, 12, gaugeLeftX - areaLeft, gaugeCapY, false);
                        barSprites.drawFrame(graphics, 9, gaugeX - areaLeft, gaugeY, false);
                        barSprites.drawFrame(graphics, 13, gaugeRightX - areaLeft, gaugeCapY, false);
                        barSprites.drawFrame(graphics, 10, lowerBarX - areaLeft, lowerBarTop, false);
                        // The moves icon is drawn only for levels that are not timed, since timed
                        // levels show the timer there instead.
                        if (!gameData.session.isTimed()) {
                            barSprites.drawFrame(graphics, 11, iconX - areaLeft, iconY, false);
                        }
                        barSprites.drawFrame(graphics, 6, 0, barBottomY, false);
                        barSprites.drawFrame(graphics, 7, rightCornerX - areaLeft, barBottomY, false);
                        tutorialY = topBarHeight - tutorialSprites.offsetsY[11];
                        this.playArea.top = topBarHeight;
                        // Whatever part of the background does not fit between the bars becomes
                        // the scroll offset. A background 300 high in a visible height of 256
                        // gives 44, and a shorter background gives 0.
                        int visibleHeight = height - topBarHeight - bottomBarHeight;
                        this.playArea.param = visibleHeight;
                        int hiddenHeight;
                        if (backgroundHeight <= visibleHeight) {
                            hiddenHeight = 0;
                        } else {
                            hiddenHeight = backgroundHeight - visibleHeight;
                        }
                        this.playArea.offset = hiddenHeight;
                        int tutorialCenter = (tutorialSprites.frameWidth(11) >> 1) + tutorialSprites.offsetsX[11];
                        int tutorialX;
                        int tutorialPage;
                        // Timed levels anchor the tutorial on the timer text and take the time
                        // limit from currentLevel.frameCount. Other levels take the goal from
                        // currentLevel.index and anchor on the moves counter.
                        if (currentLevelInfo.isTimed()) {
                            movesLeft = 65536;
                            timeLimit = currentLevelInfo.frameCount;
                            timerBlinkOn = false;
                            tutorialX = this.timerTextX;
                            tutorialPage = 1;
                        } else {
                            tutorialPage = 0;
                            movesLeft = currentLevelInfo.index;
                            tutorialX = movesTextX;
                        }
                        // Subtracting the tutorial frame's center puts the tutorial pointer
                        // directly under the chosen counter.
                        showTutorial(tutorialPage, tutorialX - tutorialCenter, tutorialY);
                        // Per-level counters, achievement states and toggles are cleared so that
                        // nothing from the previous level carries over.
                        for (int index = 0; index < levelStats.length; index++) {
                            levelStats[index] = 0;
                        }
                        for (int index = 0; index < 13; index++) {
                            setAchievement(index, 0, false);
                        }
                        for (int index = 0; index < 4; index++) {
                            setToggle(index, false);
                        }
                        sceneFlag = false;
                        endTimerStarted = false;
                        launcher.reset();
                        launcher.clear();
                        effects.setBackground(background);
                        effects.reset();
                        gameState.reset();
                        entityWorld.reset();
                        for (int index = 0; index < balls.length; index++) {
                            balls[index].reset(index);
                        }
                        flyingShots.reset();
                        hudView.reset();
                        scoreCounter = 0;
                        bonusActive = false;
                        for (int index = 0; index < edgeMarkerSlots.length; index++) {
                            edgeMarkerSlots[index] = 0;
                        }
                        // Thirteen timers are set up and reset. Timer 10 later measures the 1000
                        // ms pause at the end of a level.
                        MenuPanel.initTimers(13);
                        for (int index = 0; index < 13; index++) {
                            MenuPanel.resetTimer(index);
                        }
                        setActive(false);
                        gameState.start();
                        itemPool.reset();
                        launcher.start();
                        clearEffects();
                        for (int index = 0; index < 40; index++) {
                            labelAges[index] = -1;
                            scoreLabelLines[index] = null;
                        }
                        // activeActors is filled after initActorSlots, so that call must leave the
                        // array with at least 40 entries.
                        initActorSlots();
                        for (int index = 0; index < 40; index++) {
                            activeActors[index] = new MenuPanel(this);
                        }
                        break;
                    }
                    case 9:
                        saveProgress(-1);
                        break;
                    case 10: {
                        // Demo mode depends only on whether its application property exists.
                        boolean demo = ((MIDlet) App.getInstance()).getAppProperty("UNITYDEMOMODE") != null;
                        int operator = -1;
                        demoMode = demo;
                        lobbyListener = new GraphicalFont();
                        String community = App.getInstance().getAppProperty("OPERATORCOMMUNITY");
                        // "IPC" maps to operator 1 and "SPR" to operator 2. Any other value, or no
                        // property, keeps -1.
                        if (community != null) {
                            if (!community.equals("IPC")) {
                                if (community.equals("SPR")) {
                                    operator = 2;
                                }
                            } else {
                                operator = 1;
                            }
                        }
                        gameMode = operator;
                        // The network client is created only once, even if this event runs again.
                        if (isLobbyEnabled() && lobbyClient == null) {
                            lobbyClient = new NetworkClient();
                        }
                        initialized = true;
                        break;
                    }
                    case 11:
                        loadProgress();
                        // When isRestricted holds, achievements are wiped and the record is saved
                        // straight away.
                        if (isRestricted()) {
                            resetAchievements();
                            saveProgress(-1);
                        }
                        break;
                    case 12: {
                        // The settings record holds a boolean for sound followed by an int option,
                        // read in that order. The stream is closed in finally, and any read error
                        // keeps the defaults set by event 1.
                        byte[] data = readRecord("b");
                        if (data != null) {
                            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                            try {
                                try {
                                    setVibrate(input.readBoolean());
                                    setOption(input.readInt());
                                } finally {
                                    input.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Set even when no record exists, so it shows that loading was tried, not
                        // that saved settings were found.
                        settingsLoaded = true;
                        break;
                    }
                    case 13:
                        okLabel = GraphicalFont.lookupChars(0);
                        backLabel = GraphicalFont.lookupChars(3);
                        selectLabel = GraphicalFont.lookupChars(0);
                        yesLabel = GraphicalFont.lookupChars(0);
                        noLabel = GraphicalFont.lookupChars(1);
                        exitLabel = GraphicalFont.lookupChars(1);
                        nextLabel = GraphicalFont.lookupChars(4);
                        clearLabel = GraphicalFont.lookupChars(2);
                        actionLabel = GraphicalFont.lookupChars(0);
                        closeLabel = GraphicalFont.lookupChars(1);
                        cancelLabel = GraphicalFont.lookupChars(7);
                        GraphicalFont.getText(6);
                        GraphicalFont.getText(7);
                        break;
                    case 14:
                        // Fonts are reset before loading. Each id is paired with its resource
                        // base, and font objects are built only after their group is loaded; the
                        // shared and HUD fonts both use id 72.
                        GraphicalFont.resetFonts();
                        GraphicalFont.loadFonts(new int[]{72}, "/shared");
                        GraphicalFont.loadFonts(new int[]{73}, "/story");
                        GraphicalFont.loadFonts(new int[]{80}, "/topbar");
                        GraphicalFont.loadFonts(new int[]{65}, "/timer");
                        GraphicalFont.loadFonts(new int[]{64}, "/score");
                        debugReadoutFont = new GraphicalFont(72, false);
                        this.font = new GraphicalFont(72, false);
                        this.topbarFont = new GraphicalFont(80, false);
                        timerFont = new GraphicalFont(65, false);
                        currentFont = new GraphicalFont(64, false);
                        dimFont = new GraphicalFont(73, false);
                        break;
                    case 15:
                        splashImage = new GraphicalFont("/splash.png");
                        break;
                    case 17:
                        try {
                            // Event 17 pauses the loader for one second, which uses up the 100 ms
                            // budget, so the call ends after this event.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        break;
                    default:
                        break;
                }
                // Yields after each event so that other threads can run between loading steps.
                Thread.yield();
                if (1 == 0) {
                    throw new IllegalArgumentException(new StringBuffer().append("Unable to load event id = ")
                            .append(eventIds[eventPosition]).toString());
                }
                // The position wraps with the modulo, so the queue works as a ring; a queue of 5
                // goes from position 4 back to 0.
                eventPosition = (eventPosition + 1) % eventIds.length;
                // After the last pending event, the array is dropped and the loop exits even if
                // time is left.
                if (--pendingEvents <= 0) {
                    pendingEvents = 0;
                    eventIds = null;
                    break;
                }
            } while (System.currentTimeMillis() - startMillis < 100);
        } else if (!awaitingConfirm) {
            // With nothing queued and no confirm awaited, the progress counter goes back to zero.
            loadingProgress = 0;
        }
        // Runs every call, whether or not anything was loaded, so the service listener keeps
        // ticking through every state.
        if (isLobbyEnabled() && lobbyListener instanceof GraphicalFont) {
            ((GraphicalFont) lobbyListener).dispatch(this);
        }
        int nextState;
        // States that break out set nextState and switch at the end. States that return stay where
        // they are until a later call.
        switch (getCurrentState()) {
            case 0:
                // The first logo is loaded only once. A missing or failed image leaves it null,
                // and state 19 then skips its 2500 ms wait.
                if (logoImage == null) {
                    try {
                        GraphicalFont image = new GraphicalFont("/bbx.png");
                        if (!image.isEmpty()) {
                            logoImage = image;
                        } else {
                            logoImage = null;
                        }
                    } catch (Exception e) {
                        System.out.println("kjlk");
                        logoImage = null;
                        e.printStackTrace();
                    }
                }
                // -65536 from advanceTransition is the value treated as a finished transition; any
                // other value keeps the current state.
                if (advanceTransition() == -65536) {
                    nextState = 19;
                    break;
                }
                return;
            case 1:
            case 2:
            case 14:
                // These states move on when their transition ends. While awaitingConfirm is set,
                // they only watch for a confirm key.
                if (!awaitingConfirm) {
                    if (advanceTransition() == -65536) {
                        awaitingConfirm = false;
                        nextState = 6;
                        break;
                    }
                    return;
                }
                if (isKeyPressed(confirmKeys)) {
                    awaitingConfirm = false;
                }
                return;
            case 3:
            case 4:
                // Same handling as states 1, 2 and 14, but these lead to the stage menu (state 7)
                // instead of state 6.
                if (!awaitingConfirm) {
                    if (advanceTransition() == -65536) {
                        awaitingConfirm = false;
                        nextState = 7;
                        break;
                    }
                    return;
                }
                if (isKeyPressed(confirmKeys)) {
                    awaitingConfirm = false;
                }
                return;
            case 5:
                if (advanceTransition() == -65536) {
                    nextState = 8;
                    break;
                }
                return;
            // These states are handled entirely by updateScreen and never change state here.
            case 6:
            case 8:
            case 9:
            case 11:
            case 12:
            case 16:
                tick(elapsed);
                return;
            case 7: {
                // The pyramid animates only when more than one stage is reached. A stage change
                // restarts the matching "stage" animation once.
                if (owner.gameData.stageCount(this.highestOpenLevel) > 1) {
                    pyramidView.animate(false);
                }
                if (stageChanged) {
                    pyramidView.setAnimation(new StringBuffer().append("stage").append(this.stage).toString());
                    stageChanged = false;
                }
                int unlocked = this.highestOpenLevel;
                switch (stageMenuMode) {
                    case 1:
                        // Confirm or key 21 accepts the choice. Otherwise key 22 closes and frees
                        // the menu and returns to state 6, and with no key the call returns.
                        if (!owner.isKeyPressed(confirmKeys) && !owner.isKeyDown(21) && 0 == 0) {
                            if (!owner.isKeyDown(22) && 0 == 0) {
                                return;
                            }
                            stageMenuMode = 0;
                            closeMenu();
                            freeMenu();
                            changeState(6);
                            return;
                        }
                        stageMenuMode = 0;
                        closeMenu();
                        // An accepted choice leads to transition 2 when the service is enabled,
                        // straight back to state 6 when restricted, and otherwise to transition 5.
                        if (isLobbyEnabled()) {
                            startTransition(2);
                            return;
                        }
                        if (isRestricted()) {
                            freeMenu();
                            setState(6);
                            return;
                        }
                        startTransition(5);
                        return;
                    default:
                        // Confirm or key 21 chooses the stage. The two arrow sets step the
                        // selection, and key 22 leaves to state 6. Every branch returns, so
                        // control never falls into state 10.
                        if (!owner.isKeyPressed(confirmKeys) && !owner.isKeyDown(21) && 0 == 0) {
                            if (!owner.isKeyPressed(leftKeys) && 0 == 0) {
                                if (!owner.isKeyPressed(altUpKeys) && 0 == 0) {
                                    if (!owner.isKeyDown(22) && 0 == 0) {
                                        return;
                                    }
                                    freeMenu();
                                    setState(6);
                                    return;
                                }
                                // Wraps forward past the last stage: 29 + 1 becomes 0.
                                selectedStage++;
                                if (selectedStage == 30) {
                                    selectedStage = 0;
                                }
                                playMoveSound();
                                updateStageView();
                                return;
                            }
                            // Wraps backward: 0 - 1 becomes 29.
                            selectedStage--;
                            if (selectedStage < 0) {
                                selectedStage = 29;
                            }
                            playMoveSound();
                            updateStageView();
                            return;
                        }
                        // Only stages up to levelsUnlocked can be played. With 4 unlocked, stage 2
                        // starts as a replay, stage 4 starts fresh, and stage 5 is ignored.
                        if (selectedStage <= unlocked) {
                            menuActive = false;
                            replayingStage = selectedStage < unlocked;
                            chosenLevel = selectedStage;
                            startTransition(13);
                        }
                        return;
                }
            }
            case 10:
                playing: {
                    switch (playSubState) {
                        // Play state 2 falls out of the switch to the digit input and a normal
                        // update. State 7 does the same until it ends the game.
                        case 2:
                            break;
                        case 3:
                            // States 3 and 6 run the game and move to state 5 when the level
                            // completes, starting timer 10 for the closing pause.
                            updateGame(elapsed);
                            if (isLevelComplete()) {
                                endTimerStarted = true;
                                MenuPanel.resetTimer(10);
                                setGameState(5);
                            }
                            break playing;
                        case 4:
                            if (isKeyPressed(confirmKeys)) {
                                setPlayState(5);
                            }
                            break playing;
                        case 5:
                            // After a completion, the result waits until timer 10 passes 1000 ms.
                            // A level ended with the confirm key in state 4 finishes at once.
                            if (endTimerStarted && MenuPanel.getTimer(10) <= 1000) {
                                break playing;
                            }
                            stopGame();
                            // Replays skip all of this and go to state 11. A first play saves a
                            // new record, unlocks the next level, adds bonuses and checks
                            // achievements.
                            if (!replayingStage) {
                                if (isNewRecord()) {
                                    itemPool.submit(gameData.session.id);
                                }
                                this.highestOpenLevel = gameData.index + 1;
                                setScoreCounter(getTimeBonus() + getMoveBonus() + getExtraBonus() + getCounter(false), true);
                                int reached = this.highestOpenLevel;
                                // Since reached is progress.index + 1, the first test always
                                // holds. The next level is therefore preselected unless all 30 are
                                // unlocked.
                                if (gameData.index >= reached - 1 && reached < 30) {
                                    chosenLevel = reached;
                                }
                                this.finishedLevelsScore = getStat(0) + this.finishedLevelsScore;
                                int finishedStage = gameData.index;
                                // Each check runs only while the achievement's state 1 is not
                                // already set, and state 0 is then set. Stages 14 and 29 award
                                // theirs on every first finish.
                                if (!hasAchievement(0, 1) && getStat(6) > 1) {
                                    setAchievement(0, 0, true);
                                }
                                int score = this.finishedLevelsScore;
                                // Total score thresholds of 100, 1000 and 2500 each award a
                                // separate achievement, so one level can award several.
                                if (!hasAchievement(1, 1) && score >= 100) {
                                    setAchievement(1, 0, true);
                                }
                                if (!hasAchievement(2, 1) && score >= 1000) {
                                    setAchievement(2, 0, true);
                                }
                                if (!hasAchievement(3, 1) && score >= 2500) {
                                    setAchievement(3, 0, true);
                                }
                                if (!hasAchievement(4, 1) && getStat(5) >= 5) {
                                    setAchievement(4, 0, true);
                                }
                                if (!hasAchievement(5, 1) && checkCondition(3)) {
                                    setAchievement(5, 0, true);
                                }
                                if (!hasAchievement(6, 1) && !checkCondition(0)) {
                                    setAchievement(6, 0, true);
                                }
                                if (!hasAchievement(7, 1) && checkCondition(2)) {
                                    setAchievement(7, 0, true);
                                }
                                if (finishedStage == 14) {
                                    setAchievement(8, 0, true);
                                }
                                if (!hasAchievement(9, 1) && !checkCondition(1)) {
                                    setAchievement(9, 0, true);
                                }
                                if (!hasAchievement(10, 1) && getStat(6) >= 4) {
                                    setAchievement(10, 0, true);
                                }
                                if (finishedStage == 29) {
                                    setAchievement(11, 0, true);
                                    if (!hasLostLevel) {
                                        setAchievement(12, 0, true);
                                    }
                                }
                                // Records are updated and stored before moving on. The return
                                // skips the pause-key check below.
                                updateRecord(0, 1);
                                updateRecord(1, 2);
                                saveProgress(-1);
                                setState(17);
                                return;
                            }
                            changeState(11);
                            break playing;
                        case 6:
                            updateGame(elapsed);
                            if (isLevelComplete()) {
                                endTimerStarted = true;
                                MenuPanel.resetTimer(10);
                                setPlayState(5);
                            }
                            break playing;
                        case 7:
                            // Confirm ends the game only once the effect count is above 4. Before
                            // that, the game keeps updating.
                            if (isKeyPressed(confirmKeys) && effects.count > 4) {
                                stopGame();
                                endGame();
                                changeState(11);
                                break playing;
                            }
                            break;
                        case 8:
                            // Like state 5 but without scoring: after the closing pause, the game
                            // is stopped and ended, and the screen goes to state 11.
                            if (endTimerStarted && MenuPanel.getTimer(10) <= 1000) {
                                break playing;
                            }
                            stopGame();
                            endGame();
                            setState(11);
                            break playing;
                        default:
                            break playing;
                    }
                    // Only the first held digit key is taken, so the lowest-numbered one wins when
                    // several are held.
                    if (gameData.session.acceptsDigits() && digitInput.enabled) {
                        for (int key = 0; key <= 9; key++) {
                            if (isKeyDown(key)) {
                                digitInput.digit = key;
                                break;
                            }
                        }
                    }
                    updateGame(elapsed);
                }
                // Checked on every play tick after the switch, including ticks that just moved to
                // state 11.
                if (isKeyDown(21)) {
                    openPauseMenu();
                }
                return;
            case 13:
                if (advanceTransition() == -65536) {
                    nextState = 18;
                    break;
                }
                return;
            case 15:
                if (advanceTransition() == -65536) {
                    nextState = 6;
                    break;
                }
                return;
            case 17:
                // While the submission page 57 is offered (the same test as on entry), state 17
                // stays on updateScreen until its pages move to state 11; otherwise it goes there.
                if (isLobbyEnabled() && !lobbySkipped) {
                    tick(elapsed);
                    return;
                }
                nextState = 11;
                break;
            case 18:
                // Waits for a confirm key before the level screen (state 10) begins.
                if (!isKeyPressed(confirmKeys) && 0 == 0) {
                    return;
                }
                nextState = 10;
                break;
            case 19:
                // Time adds up only while an image is present. Once 2500 ms pass, or when there is
                // no image, the next splash image is loaded and the transition is advanced.
                splashTime += elapsed;
                if (logoImage != null && splashTime < 2500) {
                    return;
                }
                // The timer and image are reset before the next image loads. A missing "/sp.png"
                // leaves the image null, so the following calls do not wait.
                splashTime = 0;
                logoImage = null;
                if (logoImage == null) {
                    GraphicalFont image = new GraphicalFont("/sp.png");
                    if (image.isEmpty()) {
                        image = null;
                    }
                    logoImage = image;
                }
                if (advanceTransition() == -65536) {
                    nextState = 20;
                    break;
                }
                return;
            case 20:
                splashTime += elapsed;
                if (logoImage != null && splashTime < 2500) {
                    return;
                }
                // The last splash always builds its image without checking for a missing resource,
                // and it leads to state 1 when its transition finishes.
                splashTime = 0;
                logoImage = null;
                if (logoImage == null) {
                    logoImage = new GraphicalFont("/iplay.png");
                }
                if (advanceTransition() == -65536) {
                    nextState = 1;
                    break;
                }
                return;
            default:
                return;
        }
        // Reached only when a state case breaks with nextState set; all other paths return
        // earlier.
        setState(nextState);
    }
    /**
     * Acts on a menu selection; choice is the selected index read through font.getItemId(). In
     * gameplay states 11 and 12 the command goes to handleMenuItem. State 9 handles the pause menu
     * (commands 53, 54, 55). States 6, 7, 8 and 17 run the main menu tree, and lobby menus are
     * handled only when isLobbyEnabled() is true. Cases that break out of the switch without
     * returning, and states not listed, do nothing.
     */
    public final void handleCommand(GraphicalFont font, int command) {
        int state = getCurrentState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state == 11 || state == 12) {
                handleMenuItem(command);
                return;
            }
            if (state == 9) {
                // In the pause menu, choice 0 resumes, choice 2 toggles vibration, and any other
                // choice of menu 53 is ignored.
                int choice = font.getItemId();
                switch (command) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // Scrolled text menus start from the top. Execution then breaks to the
                        // showMenu(command) after the switch.
                        resetScroll();
                        break;
                    case 53:
                        if (choice == 0) {
                            resumeGame();
                            return;
                        }
                        // Inverts the vibration flag and saves it at once. When vibration is now
                        // on, player 2 is started, which gives the user feedback. Setting command
                        // to 53 redisplays the pause menu.
                        if (choice == 2) {
                            setVibrate(!hasFeature(1));
                            saveSettings(-1);
                            if (hasFeature(1)) {
                                startPlayer(2, 0);
                            }
                            command = 53;
                            break;
                        }
                        return;
                    case 54:
                        {
                            // Restarting leaves pause and silences audio before the level resets.
                            // State 13 then shows the level intro again.
                            setPaused(false);
                            refreshPending();
                            restartLevel();
                            changeState(13);
                            return;
                        }
                    case 55:
                        {
                            // Quitting to the main menu. When replayingStage is false, stage is
                            // getStageIndex(highestOpenLevel) - 1; for example, an index of 3 gives stage
                            // 2, and with firstStage 1, currentLevel becomes 1 - 1 + 2 = 2. Stage
                            // 0 loads nothing.
                            resetView();
                            releaseResources();
                            setPaused(false);
                            refreshPending();
                            if (!replayingStage) {
                                stage = owner.gameData.stageCount(this.highestOpenLevel) - 1;
                                pyramidFrame = pyramidSprites.frameCount - 1 + stage;
                                loadingDone = false;
                                if (stage > 0) {
                                    // Loads the named stage resource, for example "stage2", and
                                    // then selects its starting frame from baseIndex plus
                                    // getOffset().
                                    pyramidView.setAnimation(new StringBuffer().append("stage").append(stage).toString());
                                    pyramidView.setFrame(pyramidView.animationStart + pyramidView.getAnimationLength());
                                }
                            }
                            changeState(2);
                            return;
                        }
                    default:
                        return;
                }
                showMenu(command);
                return;
            }
            // In state 16 any command only sets the paused flag.
            if (state == 16) {
                setPaused(true);
                return;
            }
        } else {
            int choice = font.getItemId();
            selection: switch (command) {
                case 0:
                    // Variant selection applies only when hasSeveralLanguages() is true. The variant is
                    // saved before the move to state 15.
                    if (hasLanguages()) {
                        selectVariant(choice);
                        saveSettings(-1);
                        changeState(15);
                    }
                    break;
                case 1:
                    {
                        // Choice 0 turns vibration on and any other choice turns it off.
                        // saveSettings runs only if saveProgress succeeds, because &&
                        // short-circuits, and if either fails, menu 26 is shown.
                        setVibrate(choice == 0);
                        if (saveProgress(-1) && saveSettings(-1)) {
                            if (!isLobbyEnabled()) {
                                showMenu(5);
                                return;
                            }
                            // If a lobby name is already known, the lobby menu 37 opens directly.
                            // Otherwise an account check is sent, and 37 is recorded as the
                            // pending request so the reply leads there.
                            if (getTruncatedName(false) != null && getTruncatedName(false).length != 0) {
                                showMenu(37);
                                return;
                            }
                            setPendingRequest(37);
                            this.lobbyClient.checkAccount(lobbyListener);
                            return;
                        }
                        showMenu(26);
                        return;
                    }
                case 3:
                case 4:
                case 5:
                    openSubMenu(command);
                    return;
                case 6:
                    // Choice 0 goes straight to state 7. Choice 1 goes to state 7 when the lobby
                    // supplies the initials, to state 13 when a local player name exists, and
                    // otherwise to name entry, menu 25.
                    if (choice == 0) {
                        changeState(7);
                        return;
                    }
                    if (choice == 1) {
                        if (isLobbyEnabled() && !lobbySkipped) {
                            currentInitials = getTruncatedName(false);
                            changeState(7);
                            return;
                        }
                        if (hasPlayerName()) {
                            changeState(13);
                            return;
                        }
                        showMenu(25);
                        return;
                    }
                    break;
                case 7:
                    // In menu 7, choice 0 opens variant menu 23 only when hasSeveralLanguages() is true.
                    // Choice 1 toggles vibration like pause choice 2, but uses player 0 and
                    // redisplays menu 7.
                    if (hasSeveralLanguages() && choice == 0) {
                        showMenu(23);
                        return;
                    }
                    if (choice == 1) {
                        setVibrate(!hasFeature(1));
                        saveSettings(-1);
                        if (hasFeature(1)) {
                            startPlayer(0, 0);
                        }
                        showMenu(7);
                        return;
                    }
                    break;
                case 8:
                    showMenu(9);
                    return;
                case 11:
                    {
                        // Clears the data, saves the cleared progress, and returns to menu 6.
                        resetData();
                        saveProgress(-1);
                        showMenu(6);
                        return;
                    }
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    resetScroll();
                    showMenu(command);
                    return;
                case 14:
                    // Menu 14 pages on until it has been read to the end. Then lastScore is set to
                    // -1 and the main menu 6 is shown.
                    if (!isGameInProgress()) {
                        resetScroll();
                        showMenu(command);
                        return;
                    }
                    lastScore = -1;
                    showMenu(6);
                    return;
                case 23:
                    if (hasLanguages()) {
                        // Unlike command 0, this moves to state 14 and saves the variant after the
                        // state change.
                        selectVariant(choice);
                        changeState(14);
                        saveSettings(-1);
                        return;
                    }
                    break;
                case 26:
                    // Same routing as the success path of command 1, except that the name is not
                    // checked for null here, only for length.
                    if (isLobbyEnabled()) {
                        if (getTruncatedName(false).length == 0) {
                            setPendingRequest(37);
                            this.lobbyClient.checkAccount(lobbyListener);
                            return;
                        }
                        showMenu(37);
                        return;
                    }
                    showMenu(5);
                    return;
                case 29:
                    {
                        // Accepts a level only when the index is at most highestOpenLevel. For example,
                        // with highestOpenLevel 5, picking 3 sets replayingStage true and picking 5 sets it
                        // false, and both go to state 13. Picking 6 does nothing.
                        int selectedLevel = font.getCurrentIndex();
                        int maxLevel = this.highestOpenLevel;
                        if (selectedLevel <= maxLevel) {
                            returnToNameEntry = false;
                            replayingStage = selectedLevel < maxLevel;
                            chosenLevel = selectedLevel;
                            changeState(13);
                            return;
                        }
                        break;
                    }
                case 30:
                    // Without the lobby and without a player name, state 5 starts; every other
                    // case returns to menu 6.
                    if (!isOnlineEnabled()) {
                        if (!hasPlayerName()) {
                            changeState(5);
                            return;
                        }
                        showScreen(6);
                        return;
                    }
                    showMenu(6);
                    return;
                default:
                    // Lobby menus. Most cases rewrite command and fall out of the inner switch to
                    // showMenu(command). Cases that send a lobby request return after showProgress
                    // and setPendingRequest. Unknown commands leave through the selection label
                    // without showing anything.
                    if (isServiceEnabled()) {
                        switch (command) {
                            case 36:
                                // the connecting page's timeout fails the request as cancel does
                                onSceneChange(command);
                                return;
                            case 37:
                                lobbySkipped = false;
                                command = 5;
                                break;
                            case 38:
                                if (choice != 0) {
                                    showMenu(5);
                                    lobbySkipped = true;
                                    return;
                                }
                                // Choice 0 of menu 38 opens login menu 39. Any other choice skips
                                // the lobby and shows menu 5.
                                command = 39;
                                break;
                            case 58:
                            case 59:
                                // Read to the end, commands 58 and 59 return to gameplay state
                                // 11. Otherwise they fall through and page on through their
                                // menu.
                                if (isGameInProgress()) {
                                    setState(11);
                                    return;
                                }
                                // falls through
                            case 41:
                            case 42:
                            case 43:
                            case 48:
                                resetScroll();
                                break;
                            case 44:
                                showProgress();
                                rankingType = choice;
                                // The ranking size is 10 minus the choice, for example choice 0
                                // asks for 10 entries and choice 3 for 7. rankingType keeps the
                                // choice for displaying the reply.
                                this.lobbyClient.submitRating(10 - choice, null, lobbyListener);
                                setPendingRequest(44);
                                return;
                            case 49:
                                // Menu 49 choices: 1 shows ranking menu 44, 0 requests the score
                                // table, 3 requests status, and 2 opens a link. Other choices show
                                // nothing.
                                if (choice != 1) {
                                    if (choice != 0) {
                                        if (choice != 3) {
                                            if (choice == 2) {
                                                StringBuffer buffer = new StringBuffer();
                                                // The link is the lobby URI application property
                                                // followed by the game's main property, appended as
                                                // plain strings.
                                                buffer.append(App.getInstance().getAppProperty("PCS-Game-Lobby-URI"));
                                                buffer.append(App.getInstance().getAppProperty("PCS-Game-Main"));
                                                openUrl(buffer.toString());
                                                return;
                                            }
                                            break selection;
                                        }
                                        showProgress();
                                        this.lobbyClient.requestStatus(lobbyListener);
                                        setPendingRequest(51);
                                        return;
                                    }
                                    showProgress();
                                    NetworkClient client;
                                    String mode;
                                    // Levels up to 20 use the default table, with an empty mode
                                    // string. Higher highestOpenLevel values ask for "ADVANCED".
                                    if (this.highestOpenLevel <= 20) {
                                        client = this.lobbyClient;
                                        mode = "";
                                    } else {
                                        mode = "ADVANCED";
                                        client = this.lobbyClient;
                                    }
                                    client.requestTable(mode, 0, lobbyListener);
                                    setPendingRequest(48);
                                    return;
                                }
                                command = 44;
                                break;
                            default:
                                break selection;
                        }
                        showScreen(command);
                        return;
                    }
                    break;
            }
        }
    }
    /**
     * Acts on a softkey press, where source is the label array of the pressed key, compared by
     * reference with the label fields. States 11 and 12 map ok and next. In state 9 only command
     * 53 reacts, with any key resuming. In the menu states, commands 10, 12, 21, 24 and 25 always
     * return. Command 29 and unknown commands continue to the lobby switch, which runs only when
     * the lobby is enabled.
     */
    public final void handleEvent(GraphicalFont font, int command, Object source) {
        int state = getCurrentState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state != 11 && state != 12) {
                if (state == 9) {
                    switch (command) {
                        case 53:
                            resumeGame();
                            return;
                        default:
                            break;
                    }
                }
            } else {
                if (source == okLabel) {
                    handleMenuItem(command);
                    return;
                }
                if (source == nextLabel) {
                    leaveResults();
                    return;
                }
            }
        } else {
            switch (command) {
                case 10:
                    showMenu(7);
                    return;
                case 12:
                    // Both saves run before the catalogue link opens, so progress is kept if the
                    // application is left.
                    if (source == yesLabel) {
                        saveSettings(-1);
                        saveProgress(-1);
                        openUrl(App.getInstance().getAppProperty("UNITYGAMECATALOGURL"));
                        return;
                    }
                    return;
                case 21:
                    if (source == yesLabel) {
                        quit(false);
                        return;
                    }
                    return;
                case 24:
                    // Confirming a new game resets and saves progress, then routes the same way as
                    // main-menu command 6, choice 1.
                    if (source == yesLabel) {
                        resetGame();
                        saveProgress(-1);
                        if (isLobbyEnabled() && !lobbySkipped) {
                            currentInitials = getTruncatedName(false);
                            changeState(7);
                            return;
                        }
                        if (hasPlayerName()) {
                            changeState(13);
                            return;
                        }
                        showMenu(25);
                        return;
                    }
                    if (source == noLabel) {
                        showMenu(6);
                        return;
                    }
                    return;
                case 25:
                    {
                        // Selecting with an empty name is ignored. A non-empty name becomes the
                        // initials and sets returnToNameEntry, so returning from state 7 shows
                        // name entry again.
                        if (source == selectLabel) {
                            if (nameInput.length > 0) {
                                currentInitials = nameInput;
                                saveProgress(-1);
                                returnToNameEntry = true;
                                changeState(7);
                                return;
                            }
                            return;
                        }
                        if (source != clearLabel) {
                            if (source == backLabel) {
                                showMenu(6);
                                return;
                            }
                            return;
                        }
                        deleteChar();
                        return;
                    }
                case 29:
                    // Any key other than ok leaves the level list for menu 6, or for menu 25 once
                    // when returnToNameEntry is set. Ok hands over to handleCommand, which
                    // checks the selected level. Both paths then break to the lobby switch, which
                    // has no case 29.
                    if (source != okLabel) {
                        int nextMenu;
                        if (!returnToNameEntry) {
                            nextMenu = 6;
                        } else {
                            nextMenu = 25;
                            returnToNameEntry = false;
                        }
                        showMenu(nextMenu);
                        break;
                    }
                    handleCommand(font, command);
                    break;
                default:
                    break;
            }
            if (isOnlineEnabled()) {
                switch (command) {
                    case 36:
                        onSceneChange(command);
                        return;
                    case 37:
                        lobbySkipped = false;
                        showMenu(5);
                        return;
                    case 38:
                        if (source == selectLabel) {
                            int nextMenu;
                            // Same choices as command 38 in handleCommand, applied here only when
                            // the select key is pressed. Other keys fall out of the switch with no
                            // effect.
                            if (font.getItemId() == 0) {
                                nextMenu = 39;
                            } else {
                                lobbySkipped = true;
                                nextMenu = 5;
                            }
                            showMenu(nextMenu);
                            return;
                        }
                        break;
                    case 39:
                    case 40:
                        {
                            // Ok sends the login with the typed name, and the password only in
                            // loginMode 2. The menu id, 39 or 40, is recorded as the pending
                            // request so the reply is matched to the menu that sent it.
                            if (source == okLabel) {
                                String password;
                                if (gameMode == 2) {
                                    password = new String(codeInput);
                                } else {
                                    password = null;
                                }
                                lobbyClient.login(new String(nameInput), password, lobbyListener);
                                setPendingRequest(command);
                                break;
                            }
                            if (source != clearLabel) {
                                if (source == backLabel) {
                                    showMenu(38);
                                    return;
                                }
                                break;
                            }
                            // Menu 39 deletes from the name, and menu 40 deletes through
                            // deleteConfirmChar.
                            if (command != 40) {
                                deleteChar();
                                return;
                            }
                            deleteConfirmChar();
                            return;
                        }
                    case 44:
                        if (source == selectLabel) {
                            // Same mapping as handleCommand: the list index is subtracted from 10
                            // to give the ranking size. Any other key goes back to lobby menu 49.
                            int count = 10 - font.getItemId();
                            showProgress();
                            lobbyClient.submitRating(count, null, lobbyListener);
                            setPendingRequest(44);
                            return;
                        }
                        showMenu(49);
                        return;
                    case 57:
                        if (source == yesLabel) {
                            setPendingRequest(57);
                            // When no score is stored (storedScore == -1), the current score is
                            // stored with its level and submitted. Otherwise the older stored
                            // score goes first and the current one is kept in lastScore. Level 19
                            // and below submit with an empty mode, and higher levels submit with
                            // "ADVANCED".
                            int currentScore = this.lastScore;
                            int level = this.scoreLevel;
                            if (storedScore == -1) {
                                setStoredScore(currentScore, level);
                                if (level <= 19) {
                                    lobbyClient.submitScore(currentScore, "", null, lobbyListener);
                                    return;
                                }
                                lobbyClient.submitScore(currentScore, "ADVANCED", null, lobbyListener);
                                return;
                            }
                            lastScore = currentScore;
                            if (storedScoreLevel <= 19) {
                                lobbyClient.submitScore(storedScore, "", null, lobbyListener);
                                return;
                            }
                            lobbyClient.submitScore(storedScore, "ADVANCED", null, lobbyListener);
                            return;
                        }
                        // Declining submission returns to gameplay state 11.
                        setState(11);
                        return;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Runs the entry work for newState, given the state being left. Cases that break out of the
     * resolve block set nextMenu and reach the showMenu at the end. Cases 2 to 5 only break the
     * switch, so they run the shared tail that shows menu 34. Cases that return show no menu at
     * all.
     */
    private void enterState(int previousState, int newState) {
        int nextMenu;
        resolve: {
            switch (newState) {
                case 1:
                    // State 1 queues every resource the menus need and shows no menu.
                    prepareResource(14);
                    prepareResource(10);
                    prepareResource(5);
                    prepareResource(3);
                    prepareResource(1);
                    prepareResource(12);
                    prepareResource(11);
                    prepareResource(0);
                    prepareResource(13);
                    prepareResource(7);
                    prepareResource(2);
                    prepareResource(4);
                    prepareResource(6);
                    prepareResource(15);
                    prepareResource(17);
                    return;
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                    // Mode 0 is set here, and the shared tail after the switch then sets mode 1.
                    setScreenMode(0);
                    break;
                case 6:
                    if (popup != null) {
                        popup = null;
                    }
                    // The main-menu state picks its menu from where it came from: from 7, name
                    // entry 25 or menu 6; from 3, menu 29; from 4, menu 30; from 8 or 2, menu 6;
                    // from 1, variant menu 0 or menu 1; from 14, menu 7; from 15, menu 1; from 16,
                    // returnMenu. Any other previous state shows nothing.
                    if (previousState != 7) {
                        if (previousState != 3) {
                            if (previousState != 4) {
                                if (previousState != 8) {
                                    if (previousState != 2) {
                                        if (previousState == 1) {
                                            // The condition selects variant 0 whenever
                                            // hasSeveralLanguages() reports false. Then menu 0 asks for a
                                            // variant when multiple pages exist and
                                            // getVariantIndex() is still -1; otherwise menu 1 is
                                            // shown.
                                            if (hasSeveralLanguages() && GraphicalFont.getVariantIndex() == -1 && !hasSeveralLanguages() || !hasSeveralLanguages()) {
                                                selectVariant(0);
                                            }
                                            if (hasSeveralLanguages() && GraphicalFont.getVariantIndex() == -1) {
                                                nextMenu = 0;
                                                break resolve;
                                            }
                                            nextMenu = 1;
                                            break resolve;
                                        }
                                        if (previousState != 14) {
                                            if (previousState != 15) {
                                                if (previousState == 16) {
                                                    nextMenu = returnMenu;
                                                    break resolve;
                                                }
                                                return;
                                            }
                                            nextMenu = 1;
                                            break resolve;
                                        }
                                        nextMenu = 7;
                                        startPlayer(0, 0);
                                        break resolve;
                                    }
                                    startPlayer(0, 0);
                                    nextMenu = 6;
                                    break resolve;
                                }
                                nextMenu = 6;
                                break resolve;
                            }
                            startPlayer(0, 0);
                            nextMenu = 30;
                            break resolve;
                        }
                        nextMenu = 29;
                        startPlayer(0, 0);
                        break resolve;
                    }
                    if (returnToNameEntry) {
                        returnToNameEntry = false;
                        nextMenu = 25;
                        break resolve;
                    }
                    nextMenu = 6;
                    break resolve;
                case 7:
                    if (previousState == 3 || previousState == 4) {
                        startPlayer(0, 0);
                    }
                    // State 7 uses back and ok softkeys, and copies the last completed variant
                    // from mainScreen before refreshing the menu. Player 0 starts only when
                    // arriving from state 3 or 4.
                    secondaryKeyLabel = backLabel;
                    messageId = currentMessage;
                    selectedStage = owner.chosenLevel;
                    primaryKeyLabel = okLabel;
                    refreshMenu();
                    return;
                case 8:
                    nextMenu = 14;
                    startPlayer(0, 0);
                    break resolve;
                case 9:
                    {
                        // Pause is entered only from the play and intro states 10, 11, 12, 13 and
                        // 18. Suspension is skipped for 13 and 18, and resume is not allowed from
                        // 11 and 12. The pause menu shown is 53, which handleCommand's state 9
                        // branch serves.
                        if (previousState != 10 && previousState != 11 && previousState != 12 && previousState != 13 && previousState != 18) {
                            return;
                        }
                        if (previousState != 13 && previousState != 18) {
                            suspendGame();
                        }
                        nextMenu = 53;
                        resumeAllowed = previousState != 11 && previousState != 12;
                        break resolve;
                    }
                case 10:
                    // From the level intro, state 18, play starts. Screen mode 1 is set, player 1
                    // (the game music) loops and starts, and touch buttons are laid out when the
                    // device has a touch screen.
                    if (previousState == 18) {
                        setScreenMode(1);
                        setSoundLoopCount(1, -1);
                        startPlayer(1, 0);
                        if (gameData.session.isTimed()) {
                            MenuPanel.resetTimer(3);
                            setControlMode(1);
                        }
                        if (hasPointerEvents()) {
                            touchState = 0;
                            touchIndex = 0;
                            int left = playArea.left;
                            int right = left + playArea.width;
                            // Buttons 0 and 1 sit 5 pixels above the bottom edge at the left and
                            // right of touchArea. Buttons 2 and 3 are centred vertically on a line
                            // a quarter of the way up from bottom to playArea.top. For example, a
                            // viewport height of 320, a button height of 40 and playArea.top 115
                            // give bottom 275 and middle 275 - (160 >> 2) = 235.
                            int bottom = getHeight() - 5 - tutorialSprites.frameHeight(16);
                            setPair(0, left, bottom - tutorialSprites.offsetsY[0]);
                            setPair(1, right - tutorialSprites.frameWidth(17) - tutorialSprites.offsetsX[6], bottom - tutorialSprites.offsetsY[0]);
                            int middle = bottom - (bottom - playArea.top >> 2);
                            setPair(2, right - tutorialSprites.frameWidth(18) - tutorialSprites.offsetsX[7], middle - (tutorialSprites.frameHeight(18) >> 1) - tutorialSprites.offsetsY[7]);
                            setPair(3, left - tutorialSprites.offsetsX[8], middle - (tutorialSprites.frameHeight(19) >> 1) - tutorialSprites.offsetsY[8]);
                            // Only buttons 0 and 1 are shown. Buttons 2 and 3 are positioned but
                            // left hidden.
                            showButton(0);
                            showButton(1);
                        }
                        setInputMode(2);
                        beginPlay();
                        return;
                    }
                    // Resuming from pause hides all 13 on-screen keys, except key 3 when
                    // controlScheme is 7 and the config is enabled. It leaves only the cancel
                    // label on the primary softkey. The game itself is not restarted here.
                    if (previousState == 9) {
                        setScreenMode(1);
                        setSoundLoopCount(1, -1);
                        startPlayer(1, 0);
                        for (int key = 0; key < 13; key++) {
                            if (key != 3 || controlScheme != 7 || !gameData.session.isTimed()) {
                                MenuPanel.resumeTimer(key);
                            }
                        }
                        secondaryKeyLabel = null;
                        primaryKeyLabel = cancelLabel;
                        secondaryKeyLabel = null;
                        primaryKeyLabel = cancelLabel;
                        return;
                    }
                    return;
                case 11:
                    nextMenu = 27;
                    setScreenMode(1);
                    break resolve;
                case 12:
                    nextMenu = 28;
                    break resolve;
                case 13:
                    {
                        // Records the id of the level being left before currentLevelInfo is
                        // replaced. It is -1 when activeLevel is null.
                        previousLevelId = currentLevelInfo != null ? currentLevelInfo.id : -1;
                        currentLevelInfo = gameData.getLevel(chosenLevel);
                        // The text is inserted into the level's intro string, and the number is
                        // levelNumber + 1. For example, levelNumber 4 gives "5". The string id is
                        // 135 plus the level's baseIndex.
                        char[][] args = {new StringBuffer().append("").append(gameData.index + 1).toString().toCharArray()};
                        levelText = GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(135 + currentLevelInfo.baseIndex), getContentWidth(), args);
                        // Returning from pause keeps the loaded resources. Any other entry resets
                        // the view, releases resources, and adds transition 1 when coming from the
                        // menu states 6 or 7, before level resources 8 and 17 are queued.
                        if (previousState != 9) {
                            resetView();
                            releaseResources();
                            if (previousState == 6 || previousState == 7) {
                                GraphicalFont.unloadCharBlock(1);
                                resetView();
                            }
                            prepareResource(8);
                            prepareResource(17);
                        }
                        setScreenMode(0);
                    }
                    // falls through to the level intro menu
                case 18:
                    // States 13 and 18 show intro menu 35 with no softkeys, so the player cannot
                    // leave it through a softkey.
                    nextMenu = 35;
                    primaryKeyLabel = null;
                    secondaryKeyLabel = null;
                    break resolve;
                case 14:
                case 15:
                    // States 14 and 15 use screen mode 0 and menu 34, after queuing menu
                    // resources.
                    prepareResource(0);
                    prepareResource(13);
                    nextMenu = 34;
                    prepareResource(6);
                    prepareResource(17);
                    setScreenMode(0);
                    break resolve;
                case 16:
                    nextMenu = 2;
                    break resolve;
                case 17:
                    setScreenMode(1);
                    // Adds the final total to the high scores under currentInitials. With an
                    // active lobby, menu 57 then offers online submission, which handleEvent
                    // handles.
                    if (isLobbyEnabled() && !lobbySkipped) {
                        submitScore(currentInitials, getCounter(true));
                        showMenu(57);
                        return;
                    }
                    submitScore(currentInitials, getCounter(true));
                    return;
                case 19:
                case 20:
                    // States 19 and 20 only restart the idle counter.
                    idleTicks = 0;
                    return;
                default:
                    return;
            }
            // The shared tail for states 2 to 5. Coming back from a play or pause state adds
            // transition 2 and resets the view. It then shows menu 34 in screen mode 1 with no
            // softkeys and no popup.
            if (previousState == 9 || previousState == 10 || previousState == 11 || previousState == 12 || previousState == 13 || previousState == 18) {
                GraphicalFont.unloadCharBlock(2);
                resetView();
            }
            nextMenu = 34;
            primaryKeyLabel = null;
            secondaryKeyLabel = null;
            prepareResource(6);
            prepareResource(17);
            setScreenMode(1);
            popup = null;
        }
        showMenu(nextMenu);
    }
    /**
     * Advances one frame by delta milliseconds: timers and blinking first, then the
     * collision-bounded movement loop, then flushing and drawing, and finally the session-time and
     * slot-indicator checks that run only outside state 6.
     */
    private void updateGame(int delta) {
        try {
            for (int i = 0; i < 40; ++i) {
                if (labelAges[i] >= 0) {
                    if (labelAges[i] < 800) {
                        labelAges[i] += delta;
                        // Each active cell moves up 2 units per frame until its 800 ms run ends.
                        scoreLabelPos[i][1] -= 2;
                    } else {
                        labelAges[i] = -1;
                    }
                }
            }
            if (powerUpTipLines != null && MenuPanel.getTimer(7) > 3500) {
                powerUpTipLines = null;
            }
            if (isIdle() && hasPendingAction()) {
                for (int i = 0; i < 4; i++) {
                    // Held keys 0 to 3 accumulate hold time; at 7000 ms the matching bit of
                    // heldKeyMask is cleared.
                    if (wasHeld(i)) {
                        holdTimes[i] += delta;
                        if (holdTimes[i] >= 7000) {
                            heldKeyMask &= ~(1 << i);
                        }
                    }
                }
                // After 6000 ms of hold time on key 0, key 2 is held as well, unless it is already
                // held.
                if (!isHeld(2) && holdTimes[0] >= 6000) {
                    holdKey(2);
                }
            }
            if (hasPressedKeys()) {
                long delta2 = MenuPanel.getTimer(11);
                // buttonBlinkOff alternates with uneven phases: it stays true for 400 ms and false for
                // 700 ms, measured by timer 11.
                if ((buttonBlinkOff && delta2 >= 400) || (!buttonBlinkOff && delta2 >= 700)) {
                    buttonBlinkOff = !buttonBlinkOff;
                    MenuPanel.resetTimer(11);
                }
                for (int i = 0; i < 8; i++) {
                    if (isPressed(i)) {
                        keyPressAges[i] += delta;
                        // A pressed key is released automatically once its accumulated time
                        // reaches 4000 ms.
                        if (keyPressAges[i] >= 4000) {
                            releaseKey(i);
                        }
                    }
                }
            }
            launcher.tick();
            gameState.refresh();
            hudView.update();
            if (MenuPanel.getTimer(12) > 500) {
                // Toggling every 500 ms gives a one-second on/off cycle.
                dangerZoneHidden = !dangerZoneHidden;
                MenuPanel.resetTimer(12);
            }
            if (Sprite.stonesLeft <= 5 && MenuPanel.getTimer(6) > 3000) {
                MenuPanel.resetTimer(6);
            } else if (Sprite.stonesLeft <= 10 && MenuPanel.getTimer(5) > 6000) {
                MenuPanel.resetTimer(5);
            }
            for (int i = 0; i < balls.length; i++) {
                balls[i].step();
            }
            effects.tick();
            // n is the part of the frame still to move, starting at 65536 for the whole frame; the
            // loop stops once 4095 or less remains.
            int n = 65536;
            int n2 = 65536;
            try {
                // Advance the frame in fixed-point sub-steps, stopping at each collision.
                while (n > 4095) {
                    launcher.move(n);
                    flyingShots.move(n);
                    entityWorld.move(n);
                    gameState.move(n);
                    for (int i = 0; i < balls.length; i++) {
                        balls[i].move(n);
                    }
                    effects.move(n);
                    // Collision candidates are gathered afresh in each sub-step, so the count
                    // restarts at zero.
                    collisionCandidateCount = 0;
                    RowScroller[] bodies = entityWorld.getBodies();
                    for (int i = 0; i < balls.length; i++) {
                        balls[i].collide(bodies, entityWorld.pool);
                    }
                    effects.collide(bodies, entityWorld.pool);
                    // flyingShots contributes actors only outside state 6 and while it is not
                    // locked.
                    if (playSubState != 6 && !flyingShots.locked) {
                        collisionCandidateCount = flyingShots.collect(activeActors, collisionCandidateCount);
                    }
                    // n3 becomes the smallest collision time among the collected actors; every
                    // actor with exactly that time is handled in this sub-step.
                    int n3 = Integer.MAX_VALUE;
                    collisionCandidateCount = gameState.collect(activeActors, collisionCandidateCount);
                    for (int i = 0; i < collisionCandidateCount; ++i) {
                        if (activeActors[i].time < n3) {
                            n3 = activeActors[i].time;
                        }
                    }
                    // With no collisions, the movement already applied covers the rest of the
                    // frame.
                    if (collisionCandidateCount <= 0) break;
                    flyingShots.rewindTo(n3);
                    gameState.rewindTo(n3);
                    for (int i = 0; i < collisionCandidateCount; ++i) {
                        MenuPanel actor = activeActors[i];
                        // Actors whose collision happens later wait for a later sub-step.
                        if (actor.time != n3) continue;
                        actor.handler.handle(actor);
                        // For kinds 4 and 16, the owner is also notified, after the actor's own
                        // handler.
                        switch (actor.kind) {
                            case 4:
                            case 16: {
                                actor.owner.handle(actor);
                                break;
                            }
                        }
                    }
                    // A collision at time zero or earlier ends the loop, so movement cannot repeat
                    // endlessly at the same instant.
                    if (n3 <= 0) break;
                    // The next step size is InputHandler.minValue of the previous step and 65536
                    // minus n3; for example, with n3 = 16384 and n2 = 65536, the values are 65536
                    // and 49152.
                    n = BitFlags.scale(n2, 65536 - n3);
                    n2 = n;
                }
                while (entityWorld.removeNextStruck()) {
                }
                // While a bonus level runs, every shot that the world still holds (the one waiting
                // on the launcher) is removed by id at the end of the frame; its stones stay. The
                // loop counts down, since remove() closes the gap behind it.
                if (gameData.session.isBonusLevel()) {
                    for (int i = entityWorld.count - 1; i >= 0; --i) {
                        if (!entityWorld.isStone(entityWorld.items[i])) {
                            entityWorld.remove(entityWorld.items[i].id);
                        }
                    }
                }
            } catch (Throwable e) {
            }
            // These calls sit outside the inner try, so a throw during movement still leads to
            // flushing and drawing.
            flyingShots.flush();
            launcher.updateGuide();
            entityWorld.sort();
            gameState.save();
            hudView.checkStart();
            int state = playSubState;
            if (state != 6) {
                if (gameData.session.isBonusLevel()) {
                    scorePopup.show();
                }
                launcher.update();
                // Timed-session check, only in state 2: reaching the limit stops the blink,
                // releases key 1, switches to state 6 and skips the rest of the frame.
                if (gameData.session.isTimed() && state == 2) {
                    long objectiveTime = MenuPanel.getTimer(3);
                    if (objectiveTime >= timeLimit) {
                        timerBlinkOn = false;
                        releaseKey(1);
                        setGameState(6);
                        return;
                    }
                    if (timeLimit - objectiveTime <= 10000) {
                        // Blink during the last ten seconds.
                        timerBlinkOn = (objectiveTime % 1000 > 500);
                    }
                }
                // Once statusTicks reaches zero during an active phase, pending input resumes and
                // a selection is handled.
                if (entityWorld.statusTicks == 0 && isPhaseActive()) {
                    if (entityWorld.pending) {
                        entityWorld.startDescent();
                    }
                    handleSelect(true);
                }

                // Slots whose index is above this limit get the key 5 indicator, negative indexes
                // get the key 4 indicator, and 0 through limit get neither.
                int limit = (playArea.left + playArea.width);
                if (isPressed(4) || isPressed(5)) {
                    for (int j = 0; j < entityWorld.slots.length; ++j) {
                        int n4 = levelBackground.screenX(getLeftEdge(), levelBackground.scrollPos - entityWorld.getOffset() + j, false);
                        // Clearing pass: an indicator is kept only while its marked slot is still
                        // occupied and still on its side of the limit; otherwise its key is
                        // released and its entry reset to 0.
                        if (edgeMarkerSlots[0] != j + 1) {
                            if (edgeMarkerSlots[1] != j + 1 || (entityWorld.isOccupied(j + 1) && n4 > limit)) continue;
                            releaseKey(5);
                            edgeMarkerSlots[1] = 0;
                        } else {
                            if (entityWorld.isOccupied(j + 1) && 0 > n4) continue;
                            releaseKey(4);
                            edgeMarkerSlots[0] = 0;
                        }
                    }
                }
                // Marking pass over the non-empty slots (-1 means empty); setToggle(1, true) runs
                // for every such slot, including those that end up in range.
                for (int i = 0; i < entityWorld.slots.length; ++i) {
                    if (entityWorld.slots[i] == -1) continue;
                    setToggle(1, true);
                    int n4 = levelBackground.screenX(getLeftEdge(), levelBackground.scrollPos - entityWorld.getOffset() + i, false);
                    int n8 = levelBackground.screenY(getBackgroundTop(), levelBackground.scrollPos - entityWorld.getOffset() + i);
                    // The indicator x is centred on the slot position but never placed left of
                    // playArea.top + 3.
                    int sx = Math.max(playArea.top + 3, n8 - (tutorialSprites.frameHeight(23) >> 1) - tutorialSprites.offsetsY[10]);
                    if (n4 >= 0) {
                        if (limit >= n4) {
                            continue;
                        }
                        setPressed(5);
                        setPair(5, (playArea.left + playArea.width) - tutorialSprites.frameWidth(24) - tutorialSprites.offsetsX[9], sx);
                        edgeMarkerSlots[1] = i + 1;
                    } else {
                        setPressed(4);
                        setPair(4, playArea.left, sx);
                        edgeMarkerSlots[0] = i + 1;
                    }
                }
            }
            return;
        } catch (Throwable e) {
            return;
        }
    }
    /**
     * Frame loop, paced to frameMs (80 ms, about 12.5 frames per second); n counts frames so that
     * the rate can be shown in debugReadouts[0].
     */
    public final void run() {
        int n = 0, frameMs = 80;
        allocateBuffers();
        lastFrameTime = System.currentTimeMillis();
        long prevTime = System.currentTimeMillis();
        while (running) {
            if (matchedCodeIndex != -1) {
                if (matchedCodeIndex == 0) {
                    // Selection 0 toggles the frame-rate readout, and selection 2 toggles the two
                    // memory readouts together; "N/A" fills them until the first measurement.
                    debugReadouts[0] = (debugReadouts[0] != null ? null : "N/A".toCharArray());
                } else if (matchedCodeIndex == 2) {
                    char[] text = (debugReadouts[2] != null ? null : "N/A".toCharArray());
                    debugReadouts[1] = text;
                    debugReadouts[2] = text;
                } else {
                    String key = (String) registeredCodes.elementAt(matchedCodeIndex);
                    // Commands other than the fixed strings depend on the current state (6 or 10)
                    // and, in state 6, on cursorX2.
                    int keyCmd = getCurrentState();
                    int activeIndex = this.screenId;
                    if (key.equals("#3000")) {
                        playerName = null;
                        saveProgress(-1);
                    } else if (key.equals("#6736")) {
                        highestOpenLevel = 30;
                        chosenLevel = 29;
                        awaitingSound = false;
                        resetScroll();
                        for (int i = 1; i < gameState.levels.length; i++) {
                            gameState.setLevel(i, 2);
                        }
                        extraOption = true;
                        saveProgress(-1);
                        if (keyCmd == 6 && activeIndex == 6) {
                            showMenu(6);
                        }
                    } else if (key.equals("#3939")) {
                        for (int i = 0; i < 13; i++) {
                            setFlag(i, 1, true);
                            setFlag(i, 2, true);
                        }
                        saveProgress(-1);
                        if (keyCmd == 6 && activeIndex == 8) {
                            showScreen(8);
                        }
                    } else if (keyCmd == 6) {
                        if (activeIndex == 21) {
                            for (int i = 0; i < slotKeys.length; i++) {
                                if (key.equals(slotKeys[i])) {
                                    // Each command name is taken as five prefix characters
                                    // followed by digits: the tens give the level and the last
                                    // digit minus one gives its value, so a suffix of 32 calls
                                    // setLevel(3, 1).
                                    int code = Integer.parseInt(key.substring("#1177".length()));
                                    gameState.setLevel(code / 10, code % 10 - 1);
                                    break;
                                }
                            }
                        } else if (activeIndex == 6) {
                            if (key.equals("#749761")) {
                                int screen;
                                // When level 1 is below 3, every menuCommands level is raised to 3
                                // and marked done, then screen 33 is shown; otherwise screen 32 is
                                // shown.
                                if (gameState.getLevel(1) < 3) {
                                    gameState.setDone(0, true);
                                    for (int i = 0; i < extraKeys.length; ++i) {
                                        gameState.setLevel(i + 1, 3);
                                        gameState.setDone(i + 1, true);
                                    }
                                    saveProgress(-1);
                                    screen = 33;
                                } else {
                                    screen = 32;
                                }
                                showScreen(screen);
                            } else {
                                for (int n2 = 0; n2 < extraKeys.length; ++n2) {
                                    if (key.equals(extraKeys[n2])) {
                                        // menuCommands entry n2 stands for level n2 + 1; a level
                                        // below 2 is raised to 2, selected and saved, showing
                                        // screen 31, and otherwise screen 32 is shown.
                                        int level = n2 + 1;
                                        int screen;
                                        if (gameState.getLevel(level) < 2) {
                                            gameState.setLevel(level, 2);
                                            screen = 31;
                                            gameState.setDone(level, true);
                                            gameState.currentWorld = level;
                                            saveProgress(-1);
                                        } else {
                                            screen = 32;
                                        }
                                        showScreen(screen);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (keyCmd == 10) {
                        int state = playSubState;
                        // In state 10, commands apply only during an active phase or in state 1,
                        // and in state 1 only "#3993" is accepted.
                        if (isPhaseActive() || state == 1) {
                            if (key.equals("#3993")) {
                                if (gameData.session.isTimed()) {
                                    // A timed session with more than 10 seconds left is cut to 10
                                    // seconds by restarting timer 3.
                                    if (timeLimit - MenuPanel.getTimer(3) > 10000) {
                                        timeLimit = 10000;
                                        MenuPanel.resetTimer(3);
                                    }
                                    if (state == 1) {
                                        setGameState(2);
                                    }
                                } else {
                                    movesLeft = 0;
                                    entityWorld.restart();
                                    setPlayState(5);
                                }
                            } else if (state != 1) {
                                if (key.equals("#3737")) {
                                    launcher.fireShot();
                                } else if (key.equals("#1771") && !entityWorld.isEnabled()) {
                                    entityWorld.enable();
                                } else if (key.equals("#7777")) {
                                    if (gameData.session.allowsPowerUp(4)) {
                                        int target;
                                        if ((target = flyingShots.selectIndex()) != -1) {
                                            entityWorld.applyTarget(target);
                                            loadTextPage(7);
                                        }
                                    }
                                } else if (key.equals("#3333")) {
                                    if (gameData.session.allowsPowerUp(3)) {
                                        entityWorld.extend();
                                        loadTextPage(1);
                                    }
                                } else if (key.equals("#2222")) {
                                    if (gameData.session.allowsPowerUp(1) && !gameData.session.isBonusLevel()) {
                                        entityWorld.addExtra();
                                        loadTextPage(4);
                                    }
                                } else if (key.equals("#1111")) {
                                    if (gameData.session.allowsPowerUp(1)) {
                                        hudView.start();
                                        loadTextPage(3);
                                    }
                                } else if (key.equals("#1991")) {
                                    if (gameData.session.allowsPowerUp(5)) {
                                        for (int i = 0; i < balls.length; ++i) {
                                            balls[i].reset();
                                        }
                                        loadTextPage(5);
                                    }
                                } else if (key.equals("#2992")) {
                                    if (gameData.session.allowsPowerUp(4) && gameState.isReady()) {
                                        effects.activate();
                                        loadTextPage(6);
                                    }
                                } else if (key.equals("#9133")) {
                                    showCoinTotal = !showCoinTotal;
                                } else if (key.equals("#7133")) {
                                    // The total of value 0 and finishedLevelsScore is raised to the next
                                    // threshold of 99, 999 or 2499; for example, 40 + 10 = 50
                                    // passes 99 - 10 = 89 to raiseValue, and totals above 2499 are
                                    // left unchanged.
                                    int n5 = getValue(0) + finishedLevelsScore;
                                    if (n5 > 99) {
                                        if (n5 > 999) {
                                            if (n5 <= 2499) {
                                                raiseValue(0, 2499 - finishedLevelsScore);
                                            }
                                        } else {
                                            raiseValue(0, 999 - finishedLevelsScore);
                                        }
                                    } else {
                                        raiseValue(0, 99 - finishedLevelsScore);
                                    }
                                } else if (key.equals("#7172")) {
                                    if (gameData.session.isTimed()) {
                                        timeLimit += 60000;
                                    }
                                } else if (key.equals("#9111")) {
                                    layoutLabel(1000, 1, 0, 0, 0, 0, false, 9);
                                } else if (key.equals("#9119")) {
                                    handleSelect(false);
                                } else if (key.equals("#8978")) {
                                    scorePopup.refresh();
                                }
                            }
                        }
                    }
                }
                // Clearing the selection makes each command apply once.
                matchedCodeIndex = -1;
            }
            synchronized (keySlotLock) {
                // The pre-aging copy goes into baseFlags before aging: values 3 and 7 drop to 0,
                // other nonzero values gain bit 4 (1 becomes 5), and 0 stays 0.
                System.arraycopy(keySlotStates, 0, baseFlags, 0, 23);
                for (int i = 0; i < 23; ++i) {
                    keySlotStates[i] = keySlotStates[i] == 7 || keySlotStates[i] == 3 ? 0 : (keySlotStates[i] != 0 ? (byte) (keySlotStates[i] | 4) : keySlotStates[i]);
                }
            }
            processEvents(frameMs);
            repaint();
            serviceRepaints();
            repaintCount++;
            // suspendMonitor serves as the monitor for the keyState handshake; wait() releases it so
            // another thread can notify the loop.
            synchronized (suspendMonitor) {
                n++;
                if (keyState == 1) {
                    markFlags();
                    keyState = 2;
                    handleAction();
                    try {
                        suspendMonitor.wait();
                    } catch (Exception exception) {
                    }
                    // The elapsed time since frameStart is recorded before frameStart is reset to
                    // -1.
                    MenuPanel.recordTime(frameStart, System.currentTimeMillis() - frameStart);
                    frameStart = -1L;
                    pauseGame();
                } else if (keyState == 3) {
                    markFlags();
                    handleAction();
                    MenuPanel.recordTime(frameStart, System.currentTimeMillis() - frameStart);
                    frameStart = -1L;
                    pauseGame();
                    keyState = 0;
                }
            }
            boolean firstPass = true;
            while (true) {
                long now = System.currentTimeMillis();
                // Remaining frame time: for example, 30 ms after lastFrameTime the loop sleeps 50
                // ms, then finds sleepTime at or below zero and starts the next frame.
                int sleepTime = (int) (frameMs - (now - this.lastFrameTime));
                if (firstPass) {
                    // Always sleep at least once per frame.
                    sleepTime = Math.max(1, sleepTime);
                    firstPass = false;
                }
                if (sleepTime <= 0) {
                    this.lastFrameTime = now;
                    // About once per second the frame count is published, if its readout is on,
                    // and the count restarts.
                    if (now - prevTime > 1000L) {
                        if (debugReadouts[0] != null) {
                            debugReadouts[0] = Integer.toString(n).toCharArray();
                        }
                        n = 0;
                        prevTime = now;
                    }
                    if (debugReadouts[2] != null) {
                        debugReadouts[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        debugReadouts[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception exception) {
                }
            }
        }
        // After the loop ends, the MIDlet is destroyed if the host still holds it.
        if (App.getInstance() != null)
            App.getInstance().notifyDestroyed();
    }
    /**
     * Sets gameState and applies that state's resets; states 2, 3, 5, 6 and 8 also clear
     * currentTitle and restore bannerText to baseTitle, while state 7 and unknown states return
     * before that.
     */
    public final void setPlayState(int state) { setGameState(state); }
    public final void setGameState(int state) {
        playSubState = state;
        switch (playSubState) {
            case 2: {
                break;
            }
            case 3: {
                // Walks from startIndex with scrollSpeed until isEnd, then clears the effects and
                // continues into the state 5 cleanup.
                int i = startIndex;
                while (!entityWorld.isEnd(i)) {
                    i = entityWorld.nextIndex(i, scrollSpeed, true, false);
                }
                effects.clear();
                // falls through
            }
            case 5: {
                gameState.setActive(false);
                if (gameData.session.isBonusLevel()) {
                    scorePopup.hide();
                }
                for (int i = 0; i < balls.length; ++i) {
                    balls[i].stop();
                }
                break;
            }
            case 6: {
                // State 6 resets everything: input, layout, achievements, HUD, effects and balls,
                // and clears pressedMask.
                entityWorld.restart();
                flyingShots.reset();
                gameState.setActive(false);
                hudView.finish();
                effects.clear();
                for (int i = 0; i < balls.length; ++i) {
                    balls[i].stop();
                }
                pressedMask = 0;
                break;
            }
            case 7: {
                // State 7 stops the session timer and the blink in a timed session, then switches
                // to hasLostLevel while leaving the titles unchanged.
                if (gameData.session.isTimed()) {
                    MenuPanel.freezeTimer(3);
                    timerBlinkOn = false;
                }
                entityWorld.stop();
                flyingShots.reset();
                gameState.setActive(false);
                hudView.finish();
                effects.clear();
                hasLostLevel = true;
                return;
            }
            case 8: {
                // State 8 arms the closing pause and restarts timer 10.
                endTimerStarted = true;
                MenuPanel.resetTimer(10);
                break;
            }
            default:
                return;
        }
        secondaryKeyLabel = null;
        primaryKeyLabel = baseTitle;
    }
  /**
   * Scores an event and can show a floating label. The total is (points + bonus) * multiplier,
   * multiplied again by 3 * chain when chain is positive: points 100, bonus 20, multiplier 2 and
   * chain 2 give 240 * 6 = 1440. runningScore is capped at 9999999.
   */
  public final void layoutLabel(int points, int multiplier, int bonus, int chain, int posX, int posY, boolean showLabel, int category) {
    int total = (points + bonus) * multiplier;
    if (chain > 0) {
      total *= 3 * chain;
    }

    if (category < 8) {
      levelStats[category] += points;
    }

    addValue(7, total);
    if (0 == 0) {
      this.runningScore = Math.min(this.runningScore + total, 9999999);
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
      for (slot = 0; this.labelAges[slot] >= 0; slot++) {
      }

      GraphicalFont labelFont = this.currentFont;
      char[][] args;
      char[] text;
      // With a multiplier the text is a template filled with the formatted total and the
      // multiplier; otherwise the formatted total is the whole text.
      if (multiplier > 1) {
        args = new char[2][];
        args[0] = formatNumber(total, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
        args[1] = new StringBuffer().append("").append(multiplier).toString().toCharArray();
        text = GraphicalFont.lookupChars(131243);
      } else {
        args = null;
        text = formatNumber(total, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
      }
      this.scoreLabelLines[slot] = wrapText(labelFont, text, getFieldWidth(), args);

      // Each line takes baseline + 2 pixels, minus the gap after the last one: baseline 10 with
      // two lines gives 22.
      int height = (labelFont.getHeight() + 2) * this.scoreLabelLines[slot].length - 2;
      int width = 0;

      for (int line = 0; line < this.scoreLabelLines[slot].length; ++line) {
        width = Math.max(labelFont.measureChars(this.scoreLabelLines[slot][line], 0, this.scoreLabelLines[slot][line].length), width);
      }

      int halfWidth = width >> 1;
      // Clamps the centre so the widest line stays inside 0 to getFieldWidth(), the same width
      // used for wrapping: width 40 gives halfWidth 20, so x = 5 becomes 20.
      this.scoreLabelPos[slot][0] = Math.min(Math.max(x, halfWidth), getFieldWidth() - halfWidth);
      // Keeps the label's top half at or below playArea.top.
      this.scoreLabelPos[slot][1] = Math.max(y, this.playArea.top + (height >> 1));
      this.labelAges[slot] = 0;
    }

  }
  /**
   * Slots above 4 are refused. Lower values, including -1, pass, and the slot takes no other part.
   * Saving waits until loadProgress has set dataLoaded, so fields that were never loaded cannot
   * replace the stored record.
   */
  public final boolean storeRecord(int slot) { return saveProgress(slot); }
  public final boolean saveProgress(int slot) {
    if (slot <= 4 && this.dataLoaded) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);
      boolean saved = false;

      try {
        try {
          // Field order here must match loadProgress read for read, or every later field is
          // misread.
          out.writeUTF(new String(this.currentInitials));
          int count;
          // A null highScoreValues stores a count of 0. highScoreNames is read at the same indexes, so
          // it must be at least as long as highScoreValues.
          if (this.highScoreValues != null) {
            count = this.highScoreValues.length;
          } else {
            count = 0;
          }

          int index = 0;
          out.writeInt(count);

          for (; index < (this.highScoreValues != null ? this.highScoreValues.length : 0); ++index) {
            out.writeUTF(new String(this.highScoreNames[index]));
            out.writeInt(this.highScoreValues[index]);
          }

          out.writeInt(this.costTotal);
          out.writeByte(this.difficultyLevel);
          // loadProgress reads this string back into inputText.
          out.writeUTF(new String(this.getTruncatedName(false)));
          out.writeInt(this.storedScore);
          out.writeInt(this.storedScoreLevel);
          out.writeInt(this.getCounter(true));
          out.writeInt(this.scoreLevel);
          out.writeInt(this.highestOpenLevel);

          // Both gameState loops rely on the values and unlocked arrays having the same lengths at
          // load time as at save time.
          for (index = 0; index < this.gameState.values.length; ++index) {
            out.writeInt(this.gameState.getValue(index));
          }

          for (index = 0; index < this.gameState.unlocked.length; ++index) {
            out.writeBoolean(this.gameState.isUnlocked(index));
          }

          out.writeBoolean(this.extraOption);
          out.writeBoolean(this.hasLostLevel);
          out.writeInt(this.finishedLevelsScore);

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
          this.currentInitials = in.readUTF().toCharArray();
          int count = in.readInt();
          this.highScoreNames = new char[count][];
          // The loop below fills highScoreValues, so it depends on setScores installing the new array
          // of length count.
          setScores(new int[count]);

          for (int index = 0; index < count; ++index) {
            this.highScoreNames[index] = in.readUTF().toCharArray();
            this.highScoreValues[index] = in.readInt();
          }

          this.costTotal = in.readInt();
          this.difficultyLevel = in.readByte();
          this.playerName = in.readUTF().toCharArray();
          // Java evaluates arguments left to right, so storedScore and then storedScoreLevel reach setStoredScore
          // in the order saveProgress wrote them.
          setStoredScore(in.readInt(), in.readInt());
          int counter = in.readInt();
          int hp = in.readInt();
          this.primaryCounter = counter;
          this.scoreLevel = hp;
          this.highestOpenLevel = in.readInt();
          // chosenLevel is capped at 29 while highestOpenLevel keeps the stored value: 35 gives chosenLevel
          // 29.
          this.chosenLevel = Math.min(this.highestOpenLevel, 29);

          for (int index = 0; index < this.gameState.values.length; ++index) {
            this.gameState.setValue(index, in.readInt());
          }

          for (int index = 0; index < this.gameState.unlocked.length; ++index) {
            this.gameState.setUnlocked(index, in.readBoolean());
          }

          this.extraOption = in.readBoolean();
          this.hasLostLevel = in.readBoolean();
          this.finishedLevelsScore = in.readInt();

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
  public final void openPauseMenu() {
    for (int stage = 0; stage < 13; ++stage) {
      MenuPanel.freezeTimer(stage);
    }

    this.pushStack(9);
  }
  public final void resetItems() {
    for (int index = 0; index < 5; ++index) {
      this.resetCounter(index);
    }

  }
  public final void onStatusList(int id, String[] items) {
    if (items.length != 0) {
      this.nameList = items;
      this.showScreen(51);
    } else {
      this.showScreen(50);
    }

  }
  /**
   * Code -40 leads to screen 38; any other code shows screen 42 and sets busy.
   */
  public final void onAccountCheckFailed(int id, int code) {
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
   * Reloads the record but keeps the hasLostLevel choice in memory. If the stored value differs, the
   * record is rewritten with slot -1, which passes the slot check in saveProgress. chosenLevel is
   * restored only when replayingStage is set.
   */
  public final void reloadSettings() {
    int savedLevel = this.chosenLevel;
    boolean savedAutoPlay = this.hasLostLevel;
    this.loadProgress();
    if (this.hasLostLevel != savedAutoPlay) {
      this.hasLostLevel = savedAutoPlay;
      storeRecord(-1);
    }

    if (this.replayingStage) {
      this.chosenLevel = savedLevel;
    }
  }
  /**
   * Setting the primary counter also copies gameData.index into scoreLevel when gameData exists, so
   * the pair is saved together.
   */
  public final void setScoreCounter(int value, boolean primary) {
    if (primary) {
      this.primaryCounter = value;
      if (this.gameData != null) {
        this.scoreLevel = this.gameData.index;
      }
    } else {
      this.runningScore = value;
    }

  }
  /**
   * Returns true only when neither effects.activeType nor any entity in the list has the given
   * type.
   */
  public final boolean isTypeAbsent(int type) {
    if (this.effects.activeType != type) {
      for (int index = 0; index < this.entityWorld.count; ++index) {
        if (this.entityWorld.items[index].type == type) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }
  public final boolean anyKeyHeld(int[] keys) { return isKeyPressed(keys); }
  public final boolean isKeyPressed(int[] keys) {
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
   * height of 100 and a block of 40 add 30 to y. Lines use this.font, step by linePitch and are
   * anchored at the horizontal centre and top (17 is HCENTER | TOP). The return value is y after
   * the last line.
   */
  private int drawLines(Graphics g, GraphicalFont font, int y) {
    char[][] lines = font.getStringTable();
    if (lines == null) return y;
    int totalHeight = GraphicalFont.getLineHeight() * lines.length - 3;
    y += this.stoneHeight - totalHeight >> 1;

    for (int i = 0; i < lines.length; y += this.linePitch) {
      this.font.drawCharsAligned(g, lines[i], 0, lines[i].length, this.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
      ++i;
    }

    return y;
  }
  /**
   * inputText2 must be non-empty, since the last slot is overwritten and the array never grows.
   * The character is upper-cased unless capsLock is set.
   */
  private void appendChar(char c) {
    char[] text = this.nameInput;
    int last = this.nameInput.length - 1;
    if (!this.lowerCase) {
      c = Character.toUpperCase(c);
    }

    // Replace the trailing placeholder with the actual character
    text[last] = c;
    this.refreshInputText();
  }
  /**
   * A null message becomes empty text before screen 41 is shown.
   */
  public final void onLoginFailed(int id, String message, int level) {
    this.resultCode = level;
    if (message == null) {
      message = "";
    }
    this.statusMessage = message.toCharArray();
    this.showScreen(41);
  }
  public final void onLoggedIn(int id, String title, String message) {
    // playerName now refers to the same array as nameInput. Both records are saved before screen
    // 43 is shown.
    this.playerName = this.nameInput;
    this.saveSettings(-1);
    this.saveProgress(-1);
    this.statusMessage = message.toCharArray();
    this.showScreen(43);
    this.busy = false;
  }
  public final void onAccountName(int id, String name) {
    this.playerName = name.toCharArray();
    this.saveSettings(-1);
    this.saveProgress(-1);
    this.showScreen(37);
  }
  /**
   * Swaps the top screen without changing the depth.
   */
  public final void setState(int screen) { changeState(screen); }
  public final void changeState(int screen) {
    int previous = this.history[this.historyTop];
    this.history[this.historyTop] = screen;
    this.enterState(previous, screen);
  }
  /**
   * The index moves up before the store, so the previous top stays one entry below.
   */
  public final void pushStack(int screen) {
    int previous = this.history[this.historyTop];
    ++this.historyTop;
    this.history[this.historyTop] = screen;
    this.enterState(previous, screen);
  }
  /**
   * With notify false the index moves down without calling updateState. The new top is always
   * returned.
   */
  public final int popStack(boolean notify) {
    --this.historyTop;
    if (notify) {
      this.enterState(this.history[this.historyTop + 1], this.history[this.historyTop]);
    }

    return this.history[this.historyTop];
  }
  public final int getCounter(boolean primary) {
    return primary ? this.primaryCounter : this.runningScore;
  }
  /**
   * The first press after the mask was empty clears pressPending and sends event 11. Key 3 sets
   * bit value 8.
   */
  public final void showButton(int key) { setPressed(key); }
  public final void setPressed(int key) {
    if (!this.hasPressedKeys()) {
      this.pressPending = false;
      MenuPanel.resetTimer(11);
    }

    this.pressedMask |= 1 << key;
    this.keyPressAges[key] = 0;
  }
  /**
   * Screen 36 replaces commandPanel with a new NetworkClient, then calls the callback that matches
   * pendingRequestScreen with -1 arguments, as if that request had completed.
   */
  public final void onSceneChange(int screen) {
    switch (screen) {
      case 36:
        this.lobbyClient.close();
        lobbyClient = new NetworkClient();
        switch (this.pendingRequestScreen) {
          case 37:
            onAccountCheckFailed(-1, -1);
            return;
          case 39:
          case 40:
            onLoginFailed(-1, null, -1);
            return;
          case 44:
            onRateFailed(-1);
            return;
          case 48:
            onTableFailed(-1);
            return;
          case 51:
            onStatusFailed(-1);
            return;
          case 57:
            onSubmitFailed(-1);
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
      this.updateKeyState(keyCode, 2);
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
      Display.getDisplay(App.getInstance()).vibrate(0);
    }

  }
  /**
   * With moves left, key 0 is pressed when the game is idle and movesLeft equals current.count -
   * 1. The count then drops, never below 0, and a new entry is created, selected and released.
   * With no moves left, fallback switches to game state 3.
   */
  public final void handleSelect(boolean fallback) {
    if (this.movesLeft > 0) {
      if (this.isIdle() && this.movesLeft == this.gameData.session.index - 1) {
        this.setPressed(0);
      }

      this.movesLeft = Math.max(this.movesLeft - 1, 0);
      RowScroller entry = this.entityWorld.create(this.gameData.session.entryId, 0, 1);
      this.entityWorld.selectedId = entry.id;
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
    if (!replayingStage && gameData.index == 0) {
      return true;
    }
    return false;
  }
  public final boolean isRestricted() { return isUpgraded(); }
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
  public final boolean showsCursor() {
    return !this.inputLocked && this.nameInput.length < this.nameMaxLength;
  }
  /**
   * Drops the last character and resets selectedChar, cursor (-1) and inputLocked so entry can
   * start again.
   */
  public final boolean deleteChar() {
    if (this.nameInput.length != 0) {
      char[] shorter = new char[this.nameInput.length - 1];
      System.arraycopy(this.nameInput, 0, shorter, 0, this.nameInput.length - 1);
      this.nameInput = shorter;
      this.refreshInputText();
      this.charCycleIndex = 0;
      this.lastKeyIndex = -1;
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
   * scrollBlocks keeps 7 shorts per item: offset 0 is the position, 1 the visible rows and 4 the
   * total rows. With total 20 and visible 8, position 12 returns true. No active item (-1) always
   * returns true.
   */
  public final boolean isScrolledToEnd() {
    return this.scrollBlockIndex == -1 || this.scrollBlocks[this.scrollBlockIndex * 7 + 0] >= this.scrollBlocks[this.scrollBlockIndex * 7 + 4] - this.scrollBlocks[this.scrollBlockIndex * 7 + 1];
  }
  public final boolean isScrolledToStart() {
    return this.scrollBlockIndex == -1 || this.scrollBlocks[this.scrollBlockIndex * 7 + 0] == 0;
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
  public final void scrollPageDown() {
    int base = this.scrollBlockIndex * 7;
    short position = this.scrollBlocks[base + 0];
    short total = this.scrollBlocks[base + 4];
    short visible = this.scrollBlocks[base + 1];
    short step;
    if (total > visible) {
      step = (short) (visible - 2);
    } else {
      step = visible;
    }

    if (position < total - visible) {
      this.scrollBlocks[base + 0] = (short) Math.min(position + step, total - visible);
    }

  }
  /**
   * True only when all 40 label slots are free, gameState is ready and hudView is not busy.
   */
  private boolean canSpawn() {
    boolean allFree = true;

    for (int slot = 0; slot < 40; slot++) {
      if (labelAges[slot] >= 0) { allFree = false; break; }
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
      if (keySlotStates[i] != 0) {
        keySlotStates[i] |= 2;
      }
    }
  }
  /**
   * Counterpart of refreshPending. With stopAll false, each pending player starts with its
   * resumePriorities value and its flag is cleared; with stopAll true, every started player is stopped
   * and marked pending.
   */
  private final void applyPendingFlags(boolean stopAll) {
    if (!stopAll) {
      if (players != null) {
        for (int index = 0; index < players.length; ++index) {
          if (pendingFlags[index]) {
            startPlayer(index, resumePriorities[index]);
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
  public final void stopAudio() { refreshPending(); }
  public final void refreshPending() {
    if (players != null) {
      for (int index = 0; index < players.length; ++index) {
        pendingFlags[index] = false;
        setPlayerMuted(index, true);
      }
    }
  }
  private void handleMenu() {
    int id = this.currentPage.getCharMap()[this.currentPage.getCurrentIndex()];
    // -3 does nothing, -1 runs the item's own command, anything else is a screen id
    if (id != -3) {
      if (id == -1) {
        this.handleCommand(this.currentPage, screenId);
        return;
      }
      this.showScreen(id);
    }
  }
  /**
   * In mode 2, banner 39 leads to screen 40 and banner 40 to screen 39; any other banner does
   * nothing.
   */
  private final void commitTextInput() {
    if (gameMode == 2) {
      int dest;
      if (screenId != 39) {
        if (screenId != 40) {
          return;
        }
        dest = 39;
      } else {
        dest = 40;
      }
      this.showScreen(dest);
    }
  }
   // Inserts the score into the sorted table; returns its 1-based rank or -1
   public final int insertScore(char[] name, int score) {
      // Equal scores pass the check, so a new score goes below any entries it ties with. With
      // {500,300,100} and 300, pos stops at 2, the old 100 falls off the end, and the result is 3.
      // A score no higher than any entry returns -1 and leaves both arrays as they were.
      int pos = 0;
      while (pos < highScoreValues.length) {
         if (score <= highScoreValues[pos]) {
            pos++;
            continue;
         }
         System.arraycopy(highScoreNames, pos, highScoreNames, pos + 1, highScoreNames.length - pos - 1);
         System.arraycopy(highScoreValues, pos, highScoreValues, pos + 1, highScoreValues.length - pos - 1);
         highScoreNames[pos] = name;
         highScoreValues[pos] = score;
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
                  for (int k = 0; k < highScoreValues.length; k++) {
                     if (score > highScoreValues[k]) {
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
                        System.arraycopy(highScoreValues, first, highScoreValues, first + 1, last - first);
                        highScoreNames[first] = name;
                        highScoreValues[first] = score;
                        rank = newRank;
                        currentRank = rank;
                     }
                  } else {
                     currentRank = rank;
                     highScoreValues[rank - 1] = score;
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
               storeRecord(-1);
            }
         }
         return;
      }
      this.lastScore = score;
   }
   public final void onMenuCommand(GraphicalFont menu, int command) {
      int screen = getCurrentState();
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
   public final boolean isKeyDown(int key) { return hasFlag(key); }
   public final boolean hasFlag(int key) {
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
         states = this.keySlotStates;
      } else {
         states = baseFlags;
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
         this.keySlotStates[code] |= 2;
      }
      return down;
   }
   public final void startPlayer(int index, int priority) {
      // Does nothing unless option 1 is on.
      if (isOptionOn(1)) {
         synchronized (audioLock) {
            Player player = null;
            if (isValidSound(index)) {
               // State 400 is Player.STARTED, so a player that is already playing is not
               // restarted.
               if (players[index].getState() != Player.STARTED) {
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
         synchronized (audioLock) {
            Player player = getPlayer(index);
            if (player != null) {
               int slot = indexOfPlayer(player);
               // Only a started player is stopped.
               if (player.getState() == Player.STARTED) {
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
                  pendingFlags[slot] = suspended;
               }
            }
            return;
         }
      }
   }
   public final void pauseGame() {
      int screen = getCurrentState();
      // After the game was hidden: states 10–12 pause. States 2–4 switch the active menu between
      // its normal lines and detail text 4. In state 6, screen 5 or 1 moves to state 16 and is
      // remembered in returnMenu.
      if (screen != 10 && screen != 11 && screen != 12) {
         if (screen != 2 && screen != 3 && screen != 4) {
            if (screen == 6) {
               int choice = this.screenId;
               if (choice == 5 || choice == 1) {
                  returnMenu = this.screenId;
                  changeState(16);
                  return;
               }
            }
         } else {
            GraphicalFont menu = this.currentPage;
            if (!showingDetails) {
               showingDetails = true;
               // Stores the menu's current lines before the detail text replaces them.
               savedLines = menu.getStringTable();
               detailText = GraphicalFont.lookupChars(4);
               char[][] lines;
               if (detailText == null) {
                  lines = null;
               } else {
                  lines = wrapToContentWidth(detailText, null);
               }
               menu.setKeyTable(lines);
               return;
            }
            menu.setKeyTable(savedLines);
            showingDetails = false;
         }
         return;
      }
      openPauseMenu();
   }
   public final GraphicalFont buildInfoMenu(int id, int flags, int titleId, int textId, char[][] args, int current) {
      // Builds a new one-item text page only when a different menu is showing. Otherwise it just
      // updates the title of the open menu: hidden in compact layout (mode -3), screenTitle
      // otherwise (mode -2).
      if (current != id) {
         showDialog(id, flags, GraphicalFont.lookupChars(titleId), cancelLabel, -2, backLabel, current);
         addMessage(id, 0, GraphicalFont.lookupChars(textId), args, -1);
         return finishMenu();
      }
      GraphicalFont menu = this.currentPage;
      if (isCompact()) {
         menu.setTextAt(null, -3);
         return menu;
      }
      menu.setTextAt(cancelLabel, -2);
      return menu;
   }
   public final GraphicalFont buildTogglePage(int id, int current) {
      int textId;
      int titleId;
      switch (id) {
         // Menus 15 and 56 share four option entries, and only 15 gets the fifth. The last
         // argument values 16–20 are the same numbers onMenuCommand queues as commands.
         case 15:
         case 56:
            {
               char[][] args = null;
               showDialog(id, 1, GraphicalFont.lookupChars(14), selectLabel, -2, backLabel, current);
               addMessage(id, 0, GraphicalFont.lookupChars(61), args, 16);
               addMessage(id, 1, GraphicalFont.lookupChars(60), args, 17);
               addMessage(id, 2, GraphicalFont.lookupChars(62), args, 18);
               addMessage(id, 3, GraphicalFont.lookupChars(63), args, 19);
               if (id == 15) {
                  addMessage(id, 4, GraphicalFont.lookupChars(65687), args, 20);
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
      return buildInfoMenu(id, 256, titleId, textId, null, current);
   }
   private void updateKeyState(int keyCode, int bits) {
      int index;
      // The ASCII digit codes '0'–'9' map to slots 0–9, '*' (42) to 10 and '#' (35) to 11. The
      // negative codes map to slots 14–22, and any other code is ignored.
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         index = keyCode - KEY_NUM0;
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
            case KEY_POUND:
               index = 11;
               break;
            case KEY_STAR:
               index = 10;
               break;
            default:
               index = -1;
               break;
         }
      }
      synchronized (keySlotLock) {
         if (index != -1) {
            byte[] states;
            // A value of 1 (press) replaces the whole byte, which clears any old consume bits.
            // Other bits are ORed in only for a slot that already has state, so an event for a key
            // never seen pressed leaves its slot at 0.
            if (bits != 1) {
               if (this.keySlotStates[index] == 0) {
                  return;
               }
               states = this.keySlotStates;
               bits = states[index] | bits;
            } else {
               states = this.keySlotStates;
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
                     if (player != null && player.getState() != Player.STARTED) {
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
   private static char[] toNumberChars(int value) {
      // Pads single digits with a zero, so 7 becomes "07".
      if (value >= 10) {
         return ("" + value).toCharArray();
      }
      return ("0" + value).toCharArray();
   }
   private char[] withValue(char[] label, int value) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(label);
      buffer.append(" ");
      // The number is formatted with ',' and '.' as separators and Menu's number prefix and
      // suffix. It is added after the label and a space.
      buffer.append(formatNumber(value, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.'));
      return buffer.toString().toCharArray();
   }
   private final char[][] countMessage() {
      char[][] args = new char[1][];
      args[0] = Integer.toString(repeatsLeft).toCharArray();
      // Option 1 selects which of the two texts the count is inserted into.
      return wrapToContentWidth(GraphicalFont.lookupChars(isOptionOn(1) ? 65678 : 65677), args);
   }
   // Items are stored as pairs: the text rows, then an int[] of {value, flags}
   public final GraphicalFont finishMenu() { return takeMenu(); }
   public final GraphicalFont takeMenu() {
      // Clearing pendingMenu means beginMenu must be called again before the next menu is built.
      GraphicalFont menu = this.pendingMenu;
      this.pendingMenu = null;
      if (pendingItems != null) {
         int k = 0;
         menu.initialize(pendingItems.size() / 2);
         for (; k < pendingItems.size(); k += 2) {
            int[] attrs = (int[]) pendingItems.elementAt(k + 1);
            // Entries come in pairs, so pair k/2 becomes item k/2, with attrs[0] as its value and
            // attrs[1] as its flags.
            menu.setBlock(k / 2, (char[][]) pendingItems.elementAt(k), attrs[0]);
            menu.setIntAt(k / 2, attrs[1]);
         }
         pendingItems = null;
      }
      return menu;
   }
   public final char[] getTruncatedName(boolean shorten) {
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
      // The unlocked text shows once progress reaches the threshold, and no text shows before
      // that.
      statusText = progress >= unlockThreshold ? this.unlockedText : null;
   }
   public final void onPlayerName(String name) {
      // A null name, or one equal to the current name, causes no change and no refresh.
      if (name != null && !new String(getTruncatedName(false)).equals(name)) {
         playerName = name.toCharArray();
         storeRecord(-1);
      }
   }
   public static void setOption(int entry) { selectVariant(entry); }
   public static void selectVariant(int entry) {
      // The entry is selected even when it is -1. A label, when present, is passed to Menu.open as
      // a String.
      GraphicalFont.setVariantIndex(entry);
      if (entry != -1) {
         char[] label = GraphicalFont.getLangPair(entry);
         if (label != null) {
            GraphicalFont.setMidlet(App.getInstance(), new String(label));
            return;
         }
         GraphicalFont.initMidlet(App.getInstance());
         return;
      }
      GraphicalFont.initMidlet(App.getInstance());
   }
   public final void openUrl(String url) {
      // The application quits only after platformRequest returns normally. If it throws, the error
      // is ignored and the game keeps running.
      try {
         App.getInstance().platformRequest(url);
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
   public final void drawItem(Graphics g, MenuPanel sprites, int leftFrame, int middleFrame, int rightFrame, int x, int y, int width, int flags) {
      int leftWidth = sprites.frameWidth(leftFrame);
      // The caps sit outside the span: the left cap ends at x and the right cap starts at x +
      // width.
      if (leftFrame != -1) {
         tileFrame(g, sprites, leftFrame, x - leftWidth, y, leftWidth, flags);
      }
      tileFrame(g, sprites, middleFrame, x, y, width, flags);
      if (rightFrame != -1) {
         tileFrame(g, sprites, rightFrame, x + width, y, sprites.frameWidth(rightFrame), flags);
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
         low = start + high + 1 >> 1;
         if (start >= low) {
            return low - 1;
         }
         if (sorted[low - 1] >= key) {
            if (sorted[low - 1] > key) {
               high = low - 1;
               low = start;
               continue;
            }
            high = low;
         }
      }
   }
   private void updateRecord(int from, int into) {
      // ORs all 13 flags of row from into row into, and leaves row from unchanged.
      for (int k = 0; k < 13; k++) {
         flagGrid[into][k] |= flagGrid[from][k];
      }
   }
   public final GraphicalFont buildScoreMenu(int id, char[] title, int titleMode, char[] softLabel, int current) {
      int count = 0;
      showDialog(id, 128, GraphicalFont.lookupChars(51), title, titleMode, softLabel, current);
      // Counts the filled entries, up to 10, stopping at the first null name.
      for (; count < 10 && highScoreNames[count] != null; count++) {
      }
      for (int k = 0; k < count; k++) {
         // Items are numbered from 1 to match the ranks.
         addMessage(id, k + 1, buildSaveLabel(k + 1, highScoreNames[k], highScoreValues[k]), null, -1);
      }
      return finishMenu();
   }
   // Remaining share of the time in 16.16 fixed point, -1.0 when no time is set
   private int remainingFraction() {
      if (transitionEventTotal != 0) {
         // Gives (total - elapsed) / total in 16.16 form. With total 60 and elapsed 15, the result
         // is 0.75, which is 49152. The << 16 shift stays exact only while both times are below
         // 32768.
         int fraction = BitFlags.fixedDiv(transitionEventTotal - transitionEventsDone << 16, transitionEventTotal << 16);
         if (0 != 0) {
            if (0 == 0) {
               return 0 + BitFlags.scale(65536 - 0, fraction);
            }
            return 0;
         }
         return fraction;
      }
      // -65536 is -1.0 in 16.16 form, returned when no total time is set.
      return -65536;
   }
   public final int getItemY() { return entryValue(); }
   public final int getItemX() { return entryKey(); }
   public final int entryValue() {
      return scrollBlocks[scrollBlockIndex * 7 + 1];
   }
   public final int entryKey() {
      return scrollBlocks[scrollBlockIndex * 7 + 0];
   }
   int getCurrentState() {
      // Reads the top of the screen stack without removing it.
      return history[historyTop];
   }
   private int shortDelay() {
      // Scales setting 5 by 750, so a setting of 2 gives 1500.
      return getSetting(5) * 750;
   }
   private int longDelay() {
      // Scales setting 6 by 1000, so a setting of 3 gives 3000.
      return getSetting(6) * 1000;
   }
    
    public final void setStoredScore(final int n, final int n2) {
        this.storedScore = n;
        this.storedScoreLevel = n2;
    }
    
    /**
     * The platform calls this when the drawable area changes; it replaces the width and height
     * read during construction, and getContentWidth uses the new values.
     */
    public final void sizeChanged(final int n, final int n2) {
        this.screenWidth = n;
        this.screenHeight = n2;
    }
    /**
     * Calls playerControl with operation 8, widening the event id to long; the delay is passed
     * through unchanged.
     */
    public final void setSoundLoopCount(int delay, int event) {
        this.soundControl(8, delay, event);
    }
    
    /**
     * Stores a span in the current item's record: slot 1 gets the start, slot 4 the end, and slot
     * 2 their difference, each cast to short. For scrollBlockIndex = 2, n = 10 and n2 = 40 the base is
     * 14, so entries 15, 16 and 18 become 10, 30 and 40.
     */
    public final void setSpriteBounds(final int n, final int n2) {
        final int n3 = this.scrollBlockIndex * 7;
        this.scrollBlocks[n3 + 1] = (short)n;
        this.scrollBlocks[n3 + 2] = (short)(n2 - n);
        this.scrollBlocks[n3 + 4] = (short)n2;
    }
    
    public final void loadTextPage(final int n) {
        // Page numbers are clamped at 7, so any n of 7 or more loads text block 131; the lines are
        // wrapped to the body menu's text width with no placeholder arguments.
        this.powerUpTipLines = wrapText(this.currentFont, GraphicalFont.lookupChars(124 + Math.min(n, 7)), this.playArea.width, null);
        // Half the total height of the lines, plus boardSize: each line takes the line height plus
        // 2, minus the trailing gap. With a line height of 12 and 5 lines, (14 * 5 - 2) >> 1 gives
        // 34.
        this.contentHeight = ((2 + GraphicalFont.getLineHeight()) * this.powerUpTipLines.length - 2 >> 1) + this.boardSize;
        MenuPanel.resetTimer(7);
    }
    
    /**
     * Start of the constructor chain; its body runs last, after every overloaded constructor it
     * reaches, so history, the banner timer and the shake count are set up at the very end.
     */
    public GameScreen() {
        this(false, false);
        this.eventsPaused = false;
        this.bannerTimer = 0;
        this.history = new int[10];
        this.historyTop = 0;
        // showScreen reads the page it replaces.
        this.currentPage = new GraphicalFont(true);
        // Repeats the full-screen request that the innermost constructor already made.
        this.setFullScreenMode(true);
        // Text is measured through graphics before the first paint sets it.
        graphics = this.getGraphics();
    }
    
    /**
     * Each overloaded constructor only forwards to another arity, always with false arguments it
     * ignores; from here the chain visits 3, 5, 4, 6, 23, 26, 22, 17, 15, 19, 14, 18, 13, 25, 21,
     * 24, 8, 9, 7, 10, 20, 11, 12 and then 16 arguments.
     */
    public GameScreen(final boolean b) {
        this(false, false, false);
    }
    
    public final void resetCounter(final int n) {
        this.counters[n] = 0;
    }
    
    public final void setToggle(final int n, final boolean b) {
        this.awardConditions[n] = b;
    }
    
    public final void setSlot(final int n, final int n2, final int n3) {
        this.arrowPos[n][0] = n2;
        this.arrowPos[n][1] = n3;
    }
    
    public final void setPair(final int n, final int n2, final int n3) {
        this.buttonPos[n][0] = n2;
        this.buttonPos[n][1] = n3;
    }
    
    /**
     * The arguments are swapped when indexing: n is the column and n2 the row of flagGrid, and
     * isFlagSet uses the same order.
     */
    public final void setFlag(final int n, final int n2, final boolean b) { setAchievement(n, n2, b); }
    public final void setAchievement(final int n, final int n2, final boolean b) {
        this.flagGrid[n2][n] = b;
    }
    
    /**
     * Ignores all three arguments and clears the stored score and its level (both -1).
     */
    public final void onScoreAccepted(final int n, final int n2, final String s) {
        this.setStoredScore(-1, -1);
    }
    
    // sets the key's bit in both key masks
    public final void holdKey(final int n) {
        this.heldKeyMask |= 1 << n;
        this.everHeldKeyMask |= 1 << n;
        // Also zeroes holdTimes at the same index as the key bit.
        this.holdTimes[n] = 0;
    }
    
    public final void releaseKey(final int n) {
        // Clears only the pressed bit; the bits in everHeldKeyMask and heldKeyMask stay set, and
        // releaseResources later zeroes heldKeyMask only.
        this.pressedMask &= ~(1 << n);
    }
    
    public final void incrementCounter(final int n) {
        ++this.counters[n];
    }
    
    public final void addValue(final int n, final int n2) {
        this.levelStats[n] += n2;
    }
    
    public final void raiseValue(final int n, final int n2) {
        // Keeps the larger of the stored and given values, so a smaller n2 leaves the stored value
        // unchanged.
        this.levelStats[n] = Math.max(this.levelStats[n], n2);
    }
    
    /**
     * The arguments are ignored; each of these lobby callbacks only shows its screen: 45, 52, 46,
     * 47 and 58.
     */
    public final void onRated(final int n, final int n2) {
        this.showScreen(45);
    }
    
    public final void onStatusFailed(final int n) {
        this.showScreen(52);
    }
    
    public final void onRateFailed(final int n) {
        this.showScreen(46);
    }
    
    public final void onTableFailed(final int n) {
        this.showScreen(47);
    }
    
    public final void onSubmitFailed(final int n) {
        this.showScreen(58);
    }
    
    public final void setPendingRequest(final int screen) {
        this.pendingRequestScreen = screen;
        // The screen is stored before the screen switch, so onTableReceived, which shows pendingRequestScreen,
        // uses this value afterwards.
        this.showScreen(36);
    }
    
    /**
     * Mutes through silencePlayer with 2 before popping the screen stack with true.
     */
    private void resumeGame() { restart(); }
    private void restart() {
        this.silencePlayer(2);
        this.popStack(true);
    }
    
    public final void refreshInputText() { sendPendingCommand(); }
    public final void sendPendingCommand() {
        // cursorX2 holds the screen number to show; resetView sets it back to 0.
        this.showScreen(this.screenId);
    }
    
    public final void commitPendingState() {
        // commitState calls this before replaceTop, so bottomRowY is updated first.
        this.stoneAreaTop = this.stoneTopMargin;
    }
    private void clearLines()
    {
        powerUpTipLines = null;
    }
    public final boolean hasLives()
    {
        // True only with a positive gameMode and isUpgraded false; a gameMode of 0 or below always
        // gives false.
        if(gameMode > 0 && !isUpgraded())
            return true;
        return false;
    }
    
    private static boolean isNonNegative(int n) {
        return n >= 0;
    }
    private boolean isHeld(int keyCode)
    {
        // Tests the key's bit in everHeldKeyMask; Java masks an int shift count to five bits, so key codes
        // of 32 or more wrap onto lower bits.
        if((everHeldKeyMask & (1 << keyCode)) == 0)
            return false;
        else
            return true;
    }
    private boolean wasHeld(int keyCode)
    {
        // Same test against heldKeyMask, which releaseResources zeroes while everHeldKeyMask keeps its bits.
        if((heldKeyMask & (1 << keyCode)) == 0)
            return false;
        else
            return true;
    }
    
    public final boolean isPressed(final int n) {
        return (this.pressedMask & 1 << n) != 0x0;
    }
    public final boolean isOptionOn(int feature) { return hasFeature(feature); }
    public final boolean hasFeature(int feature)
    {
        // True when the AND of featureFlags and the mask is positive; a zero mask always gives
        // false.
        return (featureFlags & feature) > 0;
    }
    public final boolean isPhaseActive()
    {
        int gs2 = playSubState;
        // States 3 through 8 count as inactive; every other value, including 0, 1, 2, 9 and
        // negatives, counts as active.
        if(gs2 == 5 || gs2 == 3 || gs2 == 4 || gs2 == 6 || gs2 == 7 || gs2 == 8)
            return false;
        else
            return true;
    }
    
    public static boolean hasLanguages() { return hasSeveralLanguages(); }
    public static boolean hasSeveralLanguages() {
        return GraphicalFont.getLanguageCount() > 1;
    }
    private int computeProgressPercent()
    {
        // Value 2 is the total and value 3 the remainder; a zero total returns 0 before any
        // division. The integer division happens before the factor of 15, so with a total of 20
        // and 5 remaining, 15 * 100 / 20 gives 75 and the result is 1125.
        int total = getValue(2);
        if(total != 0)
            return (total - getValue(3)) * 100 / total * 15;
        else
            return 0;
    }
    public final boolean tickCounterEquals(int index, int target)
    {
        // Steps the counter first and then compares, so a counter at 0 with target 3 returns true
        // on the third call and starts again from 0. A counter already past the target keeps
        // rising and returns false until something resets it.
        incrementCounter(index);
        if(counters[index] != target)
            return false;
        else
        {resetCounter(index); return true;}
    }
    public final void resetView()
    {
        // Drops the menu text and the pending screen, then resets every setting on currentPage
        // before calling its resetState.
        menuText = null;
        screenId = 0;
        currentPage.setPageId(0);
        currentPage.setMode(0);
        currentPage.setKeyTable(null);
        currentPage.setLineTexts(null);
        currentPage.setTextAt(null, -3);
        currentPage.setTextWithOffset(null, -3);
        currentPage.setTimeout(-1);
        currentPage.setInterval(-1);
        currentPage.resetState();
    }
    
    public final void silencePlayer(final int n) {
        // Passes the stage number straight to setPlayerMuted, with true as the second argument.
        this.setPlayerMuted(n, true);
    }
    private Player getPlayer(int index)
    {
        return players[index];
    }
    
    public final int getStat(final int n) { return getValue(n); }
    public final int getValue(final int n) {
        return this.levelStats[n];
    }
    
    public final int getCounter(final int n) {
        return this.counters[n];
    }
    
    public final boolean isToggled(final int n) {
        return this.awardConditions[n];
    }
    
    public final boolean isAwardFlagSet(final int n, final int n2) { return hasAchievement(n, n2); }
    public final boolean isFlagSet(final int n, final int n2) { return hasAchievement(n, n2); }
    public final boolean hasAchievement(final int n, final int n2) {
        return this.flagGrid[n2][n];
    }
    
    public final int lineY(final int n) {
        // Row n's offset is n rows of linePitch minus 3: with a linePitch of 14, row 2 gives 25.
        return n * this.linePitch - 3;
    }
    
    public final void quit(final boolean b) { stop(b); }
    public final void stop(final boolean b) {
        // The flag is written before wakeThread and refreshPending run, so anything they trigger
        // already sees running as false.
        this.running = false;
        this.wakeThread();
        this.refreshPending();
    }
    
    public final void setScores(final int[] highScores) {
        // Keeps a reference to the caller's array, so later changes the caller makes show up here;
        // the state and score count restart at 0.
        this.highScoreValues = highScores;
        this.currentState = 0;
        this.scoreCount = 0;
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3) {
        this(false, false, false, false, false);
        // This body runs late in construction, so debugMode ends true for every constructor that
        // passes through the three-argument one, including the no-argument one.
        this.debugMode = true;
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7) {
        this(false, false, false, false, false, false, false, false, false, false);
        // featureFlags starts at 0, so hasFeature returns false for every mask until the flags are
        // set.
        this.featureFlags = 0;
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public final void onTableReceived(final int n, final MenuPanel activeMenu, final String s, final int n2) {
        this.scoreTable = activeMenu;
        // Only the menu is kept; the other arguments are ignored, and the screen shown is
        // pendingRequestScreen as last set by setPendingRequest.
        this.showScreen(this.pendingRequestScreen);
    }
    
    public final void releaseResources() {
        // Resets the three helper objects and drops the wrapped lines, then clears heldKeyMask and
        // pressedMask; everHeldKeyMask keeps its bits.
        this.entityWorld.reset();
        this.flyingShots.reset();
        this.gameState.reset();
        this.clearLines();
        this.heldKeyMask = 0;
        this.pressedMask = 0;
    }
    private void commitState(int pending)
    {
        // pendingState is committed to bottomRowY before the top of the stack is replaced with the
        // given value.
        commitPendingState();
        changeState(pending);
    }
    
    public final char[][] wrapToContentWidth(final char[] array, final char[][] array2) {
        // Formats the text with its arguments to the width left after both margins.
        return GraphicalFont.formatTextArgs(array, this.getContentWidth(), array2);
    }
    
    public final int getWrapWidth() { return getContentWidth(); }
    public final int getContentWidth() {
        // The margin applies on both sides: a screen 240 wide with a margin of 8 leaves 224.
        return this.screenWidth - (this.stoneInnerX << 1);
    }
    
    public final void allocateBuffers() {
        // Both flag arrays hold 23 bytes; calling this again replaces them and the lock object,
        // dropping anything stored in them.
        this.keySlotStates = new byte[23];
        this.baseFlags = new byte[23];
        this.keySlotLock = new Object();
    }
    
    public final void previousItem() {
        // Clamped at 0, so stepping back from the first item stays on it.
        this.scrollBlockIndex = Math.max(this.scrollBlockIndex - 1, 0);
    }
    
    public GameScreen(final boolean b, final boolean b2) {
        this(false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16) {
        // Innermost constructor, so its body runs first: the canvas is created with key events not
        // suppressed and switched to full-screen mode before any field is set.
        super(false);
        this.setFullScreenMode(true);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        this(false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5) {
        this(false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9) {
        this(false, false, false, false, false, false, false);
        this.audioLock = null;
    }
    
    public final void drawText(final Graphics graphics, final GraphicalFont graphicalFont, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        graphicalFont.drawRegion(graphics, n, n2, n3, n4, n5, n6);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8) {
        this(false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21, final boolean b22, final boolean b23, final boolean b24) {
        this(false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
        // Read after the innermost constructor requested full-screen mode, so these take the
        // full-screen size; sizeChanged replaces them if the area changes later.
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        this.suspendMonitor = new byte[0];
        this.frameStart = -1L;
        this.keyState = 0;
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21, final boolean b22) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21, final boolean b22, final boolean b23, final boolean b24, final boolean b25, final boolean b26) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21, final boolean b22, final boolean b23) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21, final boolean b22, final boolean b23, final boolean b24, final boolean b25) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // longestCodeLength must be 0 and registeredCodes must exist before addCode runs, since addCode
        // appends to the queue and compares lengths against longestCodeLength.
        this.cameraY = -1;
        this.longestCodeLength = 0;
        this.registeredCodes = new Vector();
        this.debugReadouts = new char[3][];
        this.typedKeys = new StringBuffer();
        // Allocates the flag arrays and the sound lock before the codes are queued and running is
        // set.
        this.allocateBuffers();
        this.addCode("#7377");
        this.addCode("#3767");
        this.addCode("#2006");
        // No typed code is pending until one is matched.
        this.matchedCodeIndex = -1;
        // running turns true only after the queue and the buffers exist.
        this.running = true;
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        // Room for 40 menu panels, all null at first.
        this.activeActors = new MenuPanel[40];
    }
    
    public GameScreen(final boolean b, final boolean b2, final boolean b3, final boolean b4, final boolean b5, final boolean b6, final boolean b7, final boolean b8, final boolean b9, final boolean b10, final boolean b11, final boolean b12, final boolean b13, final boolean b14, final boolean b15, final boolean b16, final boolean b17, final boolean b18, final boolean b19, final boolean b20, final boolean b21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }
    
    public final void hideNotify() {
        // The platform calls this when the canvas leaves the display; the static flag is set
        // before onHide runs.
        hidden = true;
        this.onHide();
    }
    
    public static void loadTextBundle(final int n) {
        // Static, so a text block can be loaded before any canvas exists.
        GraphicalFont.loadCharBlock(n, "/text_.utf8");
    }
    
    // substitutes placeholders, then wraps the text to the given width
    public static char[][] wrapText(final GraphicalFont graphicalFont, final char[] array, final int n, final char[][] array2) {
        return GraphicalFont.wrapText(graphicalFont, GraphicalFont.substitutePlaceholders(array, array2), n);
    }
    
    public final void addCode(final String s) { registerKey(s); }
    public final void registerKey(final String s) {
        // Codes are queued in call order; longestCodeLength grows to the longest length added and never
        // shrinks here.
        this.registeredCodes.addElement(s);
        this.longestCodeLength = Math.max(s.length(), this.longestCodeLength);
    }
    public final void keyPressed(int keyCode) {
        // While hidden only keyReleased acts, so key 5 can bring the game back.
        if (!hidden) {
            this.updateKeyState(keyCode, 1);
            // The last typed digits, '*' and '#' are kept as long as the longest code; a code
            // that the typed text ends with is applied by run() at the next frame.
            if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
                this.typedKeys.append((char) keyCode);
                if (this.typedKeys.length() > this.longestCodeLength) {
                    this.typedKeys.delete(0, this.typedKeys.length() - this.longestCodeLength);
                }
                String typed = this.typedKeys.toString();
                for (int i = 0; i < this.registeredCodes.size(); ++i) {
                    if (typed.endsWith((String) this.registeredCodes.elementAt(i))) {
                        this.matchedCodeIndex = i;
                        this.typedKeys.setLength(0);
                        return;
                    }
                }
            }
        }
    }

    public final void prepareResource(int eventId) {
        // Appends an event to the loader ring, which processEvents drops once it is empty.
        if (this.eventIds == null) {
            this.eventIds = new int[32];
            this.eventPosition = 0;
            this.pendingEvents = 0;
        }
        this.eventIds[(this.eventPosition + this.pendingEvents) % this.eventIds.length] = eventId;
        ++this.pendingEvents;
    }

    public final void prepareScreen(int block) {
        // Block 0 holds the common texts, block 1 the menu texts and block 2 the play texts.
        loadTextBundle(block);
    }

    public final byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean writeRecord(byte[] data, String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean saveSettings(int slot) {
        // Record "b": the sound setting, then the language choice, read back by loader event 12.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteStream);
        try {
            output.writeBoolean(hasFeature(1));
            output.writeInt(GraphicalFont.getVariantIndex());
            output.close();
        } catch (Exception e) {
            return false;
        }
        return writeRecord(byteStream.toByteArray(), "b");
    }

    private boolean isSoundEnabled(int slot) {
        // A slot gets a player only when the device plays its content type; a device that names
        // no types (MicroEmulator's Manager) is not ruled out, and createPlayer decides.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; ++i) {
            if (types[i].equals(sounds[(slot << 1) + 1])) {
                return true;
            }
        }
        return types.length == 0;
    }

    private boolean isValidSound(int index) {
        return this.players != null && index >= 0 && index < this.players.length && this.players[index] != null;
    }

    public final void setPlayerMuted(int index, boolean muted) {
        // stopSound under the name refreshPending, applyPendingFlags and silencePlayer use: true
        // stops with a rewind and leaves the player not pending, false stops it and marks it
        // pending, for applyPendingFlags(false) to start again.
        stopSound(index, muted);
    }

    public final void onHide() {
        // Asks run() to stop at its next frame; wakeThread lets it go on.
        synchronized (this.suspendMonitor) {
            if (this.keyState == 0) {
                this.frameStart = System.currentTimeMillis();
                this.keyState = 1;
            }
        }
    }

    public final void wakeThread() {
        synchronized (this.suspendMonitor) {
            if (this.keyState == 2) {
                this.keyState = 0;
                this.suspendMonitor.notify();
            } else if (this.keyState == 1) {
                // run() has not reached its wait yet, so it does the same work without waiting.
                this.keyState = 3;
            }
        }
    }

    private void handleAction() {
        // While the game is hidden, no sound plays.
        stopAudio();
    }

    public final boolean isOnlineEnabled() { return isLobbyEnabled(); }
    public final boolean isServiceEnabled() { return isLobbyEnabled(); }
    public final boolean isLobbyEnabled() {
        // The online screens need the entry point and are closed to a demo that is not upgraded.
        return App.getInstance().getAppProperty("UNITYENTRYPOINT") != null && !isUpgraded();
    }

    private void resetInput() {
        // No multi-tap character is open and the cursor blink starts over.
        this.lastKeyIndex = -1;
        this.charCycleIndex = 0;
        this.composing = false;
        this.blinkTimer = 500;
        this.cursorVisible = true;
    }

    private void setControlMode(int mode) {
        this.controlScheme = mode;
    }
    public final void onSubmitted(int id, int value, String text) {
        // The server's answer to a submitted score: screen 59 shows its message.
        this.statusMessage = text == null ? null : text.toCharArray();
        this.showScreen(59);
    }
    private void setScreenMode(int mode) {
        this.screenMode = mode;
    }


    private void setInputMode(int mode) {
        this.inputMode = mode;
    }

   /**
    * Starts a page: a new state page holding the id, the style word, the title wrapped to the
    * content width (none for a null title) and both soft keys. Timeout and interval start at -1,
    * so no timed action fires unless the caller sets one. The rows added next go to pendingItems
    * until takeMenu.
    */
   public final void showDialog(int id, int style, char[] title, char[] leftLabel, int leftAction, char[] rightLabel, int rightAction) {
      GraphicalFont page = new GraphicalFont(true);
      page.setPageId(id);
      page.setMode(style);
      page.setKeyTable(title != null ? wrapToContentWidth(title, null) : null);
      // The label arrays are stored as given: the soft keys are later matched by reference.
      page.setTextAt(leftLabel, leftAction);
      page.setTextWithOffset(rightLabel, rightAction);
      page.setTimeout(-1);
      page.setInterval(-1);
      this.pendingMenu = page;
      this.pendingItems = new Vector();
   }
   /**
    * Queues one row: the text with $0..$9 filled from args and wrapped to the content width ('\n'
    * and '|' break lines), then {itemId, target}. The page id is not needed, since rows always
    * go to the page begun last.
    */
   public final void addMessage(int pageId, int itemId, char[] text, char[][] args, int target) {
      pendingItems.addElement(wrapToContentWidth(text, args));
      pendingItems.addElement(new int[]{itemId, target});
   }
   // One score-table row: "rank. name" followed by the formatted score, e.g. "2. BOB 12,500".
   private char[] buildSaveLabel(int rank, char[] name, int score) {
      return withValue(new StringBuffer().append(rank).append(". ").append(name).toString().toCharArray(), score);
   }
   /**
    * Formats a whole number with its digits grouped in threes. The group character is the first
    * character of the language's separator text (text 123) and the given group character when
    * that text is missing; point would only separate decimals, which whole numbers do not have.
    * A negative number starts with the minus characters, a positive one has no sign, and the unit
    * text follows the digits. Example: -1234567 gives "-1,234,567".
    */
   private static String formatNumber(long value, char[] separators, String unit, char[] plusSign, char[] minusSign, char group, char point) {
      StringBuffer text = new StringBuffer().append(value < 0L ? -value : value);
      char separator = separators != null && separators.length > 0 ? separators[0] : group;
      for (int k = text.length() - 3; k > 0; k -= 3) {
         text.insert(k, separator);
      }
      if (value < 0L) {
         text.insert(0, minusSign);
      }
      return text.append(unit).toString();
   }
   // Soft-key labels in the bottom strip, each centred in its height: the left one from
   // bottomLeftX and the right one ending at the mirrored x. A null label is not drawn.
   private void drawTitleAndCaption(Graphics g, char[] leftLabel, char[] rightLabel) {
      int y = stoneBottomY + (this.screenHeight - stoneBottomY - GraphicalFont.getLineHeight() >> 1);
      if (leftLabel != null) {
         this.font.drawCharsAligned(g, leftLabel, 0, leftLabel.length, bottomLeftX, y, Graphics.TOP | Graphics.LEFT);
      }
      if (rightLabel != null) {
         this.font.drawCharsAligned(g, rightLabel, 0, rightLabel.length, this.screenWidth - bottomLeftX, y, Graphics.TOP | Graphics.RIGHT);
      }
   }
   /**
    * Loading bar with its top at y, half the screen wide and centred, filled by the share of the
    * transition already done. scale stands for ten times a height, as the callers use it, so
    * scale * 3 / 1000 is 3% of that height.
    */
   private void drawProgressBar(Graphics g, int y, int scale) {
      int width = this.screenWidth >> 1;
      int x = this.screenWidth - width >> 1;
      int height = scale * 3 / 1000;
      int done = 65536 - remainingFraction();
      g.setColor(0);
      g.drawRect(x, y, width, height);
      g.fillRect(x, y, (int) ((long) width * done >> 16), height);
   }
   /**
    * Arrows of the scroll area starting at y with the given height, at x: frame 1 (down) 3 pixels
    * below it when more lies below, frame 0 (up) 3 pixels above it when more lies above. paintMenuPage
    * passes !isScrolledToEnd() first and !isScrolledToStart() second; isScrolledToEnd() is true at the end of
    * the content and isScrolledToStart() at its start, so the first flag means "more below".
    */
   private void drawScrollArrows(Graphics g, int x, int y, int height, boolean moreBelow, boolean moreAbove) {
      if (moreAbove) {
         arrowSprites.drawFrame(g, 0, x, y - 3 - arrowHeight, false);
      }
      if (moreBelow) {
         arrowSprites.drawFrame(g, 1, x, y + height + 3, false);
      }
   }
   /**
    * Draws lines from up to (not including) to, each a font line height plus spacing below the
    * one before, in the current colour and with the given anchor. Lines past the end are skipped:
    * the splash page asks for as many lines as fit, not as many as it has.
    */
   private void drawTextLines(Graphics g, char[][] lines, int from, int to, GraphicalFont font, int x, int y, int spacing, int anchor) {
      int color = g.getColor();
      int end = Math.min(to, lines.length);
      for (int k = from; k < end; k++) {
         font.drawChars(g, lines[k], 0, lines[k].length, x, y, anchor, color);
         y += GraphicalFont.getLineHeight() + spacing;
      }
   }
   /**
    * Menu backdrop from the event 7 geometry: background frames 0 (top) and 1 (bottom) across the
    * width, tree frames 0 and 1 in the top corners, the stone tablet's body (frame 2) over the
    * tablet's full width (that of frame 3) from its anchor down to the bottom strip, and the
    * bottom strip as left cap, middle and right cap. The menu colour goes under it all, so what
    * the art leaves open does not keep the last screen (the stage map paints no fill of its own).
    */
   private void paintScreen(Graphics g) {
      g.setColor(16173933);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      MenuPanel background = menuBackgroundSprites;
      tileFrame(g, background, 0, 0, 0, this.screenWidth, background.frameHeight(0));
      tileFrame(g, background, 1, 0, menuBackgroundY, this.screenWidth, background.frameHeight(1));
      treeSprites.drawFrame(g, 0, 0, 0, false);
      treeSprites.drawFrame(g, 1, treeX, 0, false);
      tileFrame(g, stoneSprites, 2, stoneX, stoneAreaTop + stoneAnchorY, stoneSprites.frameWidth(3), stoneAreaHeight);
      drawItem(g, stoneBottomSprites, 0, 1, 2, bottomLeftX, stoneBottomY, bottomRightX - bottomLeftX, stoneBottomSprites.frameHeight(2));
   }
   /**
    * Covers the rectangle with copies of one frame, left to right and top to bottom, cut at its
    * edges. Each copy is placed by its top-left corner, so the frame's own offset is taken off.
    * A frame the sheet does not have measures 0 and draws nothing.
    */
   public final void tileFrame(Graphics g, MenuPanel sprites, int frame, int x, int y, int width, int height) {
      int frameWidth = sprites.frameWidth(frame);
      int frameHeight = sprites.frameHeight(frame);
      if (frameWidth <= 0 || frameHeight <= 0) {
         return;
      }
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y, width, height);
      for (int top = y; top < y + height; top += frameHeight) {
         for (int left = x; left < x + width; left += frameWidth) {
            sprites.drawFrame(g, frame, left - sprites.offsetsX[frame], top - sprites.offsetsY[frame], false);
         }
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
   // Makes the given state the current one without running its entry step: main menu 6 shown
   // from another state (the score table of state 8, for one) becomes state 6.
   private void rememberScreen(int state) {
      history[historyTop] = state;
   }
   // A newly shown screen may need a second pass that sets its left key (see onMenuCommand).
   private void onScreenShown(GraphicalFont page, int screen) {
      onMenuCommand(page, screen);
   }
   // The scroll position changed: the screen is shown again so its keys follow the position.
   private void handleKey(GraphicalFont page, int screen) {
      onMenuCommand(page, screen);
   }
   /**
    * Shows the screen again at once. Callers run inside showScreen or tick on the loop thread,
    * and the repeated showScreen sees the same screen number, so it only relabels the page and
    * does not come back here.
    */
   private void queueCommand(int command) {
      showMenu(command);
   }
   // True when the page has been read to the end: the scroll position shows the last rows, or
   // no scroll block is active.
   private boolean isGameInProgress() { return isReady(); }
   private boolean isReady() {
      return isScrolledToEnd();
   }
   // The info page has nothing more to scroll to, so it needs no "more" key.
   private boolean isCompact() {
      return isReady();
   }
   // The "more" key: moves the text one page down, keeping two rows in view.
   private void resetScroll() {
      scrollPageDown();
   }
   // The reset-progress row is left out of the options in a demo that is not upgraded, where
   // progress is wiped at every start anyway.
   private boolean isExtraMenuHidden() {
      return isUpgraded();
   }
   // Whether the results get the world row: the world of the finished level has been opened.
   private boolean hasWorldProgress() {
      return gameState.isUnlocked((gameData.stageCount(gameData.index + 1) - 1));
   }
   /**
    * A transition lasts while the loader has queued events. Until they are done this returns the
    * remaining share in 16.16; when none are left it clears the count and returns -65536.
    */
   private int advanceTransition() {
      if (pendingEvents > 0) {
         transitionEventTotal = Math.max(transitionEventTotal, pendingEvents);
         transitionEventsDone = transitionEventTotal - pendingEvents;
         return remainingFraction();
      }
      transitionEventTotal = 0;
      transitionEventsDone = 0;
      return -65536;
   }
   // Moves to the state, whose entry step queues what it loads, and counts the transition from
   // there.
   private void startTransition(int state) {
      changeState(state);
      transitionEventTotal = pendingEvents;
      transitionEventsDone = 0;
   }
   // Level (0..2) of upgrade n.
   private int getSetting(int n) {
      return gameState.lookup(n);
   }

    // ---- Level flow and stage map (members the state machine, enterState and the menus call) ----

    /**
     * The wind-down of play sub-states 3 and 6 is over once the field has settled: no shot is in
     * play and no descent runs (statusTicks 0), the safety line is down and every floating score
     * label has run out.
     */
    private boolean isLevelComplete() {
        if (entityWorld.statusTicks != 0 || hudView.isBusy()) {
            return false;
        }
        for (int slot = 0; slot < 40; slot++) {
            if (labelAges[slot] >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves play: the clock (timer 3) stops, so the time bonus read now and later on results
     * screen 27 is the same; the launcher is switched off, the game music stops and the
     * on-screen keys are hidden.
     */
    private void stopGame() {
        MenuPanel.freezeTimer(3);
        setActive(false);
        setPlayerMuted(1, true);
        for (int key = 0; key < 13; key++) {
            MenuPanel.resumeTimer(key);
        }
    }

    /**
     * Ends a level that scores nothing (play sub-states 7 and 8): the stored progress is read
     * back, so nothing from the lost attempt stays, while the continue flag set by the loss is
     * kept and saved.
     */
    private void endGame() {
        reloadSettings();
    }

    /**
     * Time bonus of a scored finish (sub-state 5) on a timed level: 10 points for each whole
     * second left on the clock. Levels that ran out of time, or did not finish, give 0.
     */
    private int getTimeBonus() {
        if (playSubState == 5 && gameData.session.isTimed()) {
            long left = timeLimit - MenuPanel.getTimer(3);
            if (left > 0) {
                return (int) (left / 1000) * 10;
            }
        }
        return 0;
    }

    /**
     * Move bonus of a scored finish on a level with a move limit: 100 points for each move left.
     */
    private int getMoveBonus() {
        if (playSubState == 5 && !gameData.session.isTimed()) {
            return movesLeft * 100;
        }
        return 0;
    }

    /**
     * Extra bonus of a scored finish: the share of stat 2 that stat 3 did not keep, as a
     * percentage times 15 (computeProgressPercent), so at most 1500.
     */
    private int getExtraBonus() {
        if (playSubState == 5) {
            return computeProgressPercent();
        }
        return 0;
    }

    /**
     * True when the score reached at the end of the level beats the best score the player has
     * entered in the local table so far.
     */
    private boolean isNewRecord() {
        return getCounter(false) > this.submittedScore;
    }

    /**
     * Conditions 0 to 3 for awards 6, 9, 7 and 5 are the four per-level toggles, cleared at level
     * start and set during play.
     */
    private boolean checkCondition(int condition) {
        return isToggled(condition);
    }

    /**
     * Clears what the last level left on the play screen: both effect images are hidden, the
     * power-up text is dropped and the danger-zone blink starts off.
     */
    private void clearEffects() {
        for (int index = 0; index < effectLayer.itemCount; index++) {
            ((ImageScroller) effectLayer.displayItems[index]).displayed = false;
        }
        clearLines();
        dangerZoneHidden = false;
    }

    /**
     * Fresh collision record slots for the level: 40 of them, one per floating label, and none
     * collected yet.
     */
    private void initActorSlots() {
        activeActors = new MenuPanel[40];
        collisionCandidateCount = 0;
    }

    /**
     * Arms (true) or disarms (false) the launcher; it stays off from level load until play
     * begins.
     */
    private void setActive(boolean active) {
        gameState.setActive(active);
    }

    /**
     * Places hint pointer number page at (x, y). Page 0 points at the moves counter, page 1 at
     * the timer, where the timer alert also draws its frame.
     */
    private void showTutorial(int page, int x, int y) {
        setPair(page, x, y);
    }

    /**
     * Width of the playfield, which is the width of the level background.
     */
    public final int getFieldWidth() {
        return levelBackground.frameWidth(0);
    }

    /**
     * Screen x of the playfield's left edge, as event 8 laid the play area out (centred when the
     * screen is wider than the field, else 0).
     */
    public final int getLeftEdge() {
        return this.playArea.left;
    }

    /**
     * Screen y where the level background starts: under the top bar, raised by the part of a
     * tall background that does not fit, so its bottom meets the bottom bar.
     */
    public final int getBackgroundTop() {
        return this.playArea.top - this.playArea.offset;
    }

    /**
     * Held-key arrow hints are drawn only on devices without a touch screen; touch devices get
     * on-screen buttons instead.
     */
    private boolean isArrowMode() {
        return !hasPointerEvents();
    }

    /**
     * Width of the stone row inside its two edge pieces; it holds the five level cells.
     */
    private int getStoneAreaWidth() {
        return stoneSprites.frameWidth(3) - (stoneSprites.frameWidth(0) << 1);
    }

    /**
     * Rebuilds the stage map caption: the end-of-game notice text 65704 in mode 1, otherwise text
     * 65702 filled with the number of the level under the cursor; wrapped to the screen width.
     */
    private void updateStageView() {
        char[] label;
        char[][] args;
        if (stageMenuMode == 1) {
            label = GraphicalFont.lookupChars(65704);
            args = null;
        } else {
            stageNumberArgs[0] = new StringBuffer().append("").append(selectedStage + 1).toString().toCharArray();
            label = GraphicalFont.lookupChars(65702);
            args = stageNumberArgs;
        }
        captionLines = GraphicalFont.formatTextArgs(label, screenWidth, args);
    }

    /**
     * Feedback sound when the stage map cursor moves.
     */
    private void playMoveSound() {
        startPlayer(2, 0);
    }

    /**
     * Closes the stage map's notice (mode 1): the caption goes back to the one for browsing.
     */
    private void closeMenu() {
        updateStageView();
    }

    /**
     * Drops the stage map caption when the map is left straight for the main menu;
     * refreshMenu builds it again on the next visit.
     */
    private void freeMenu() {
        captionLines = null;
        stageNumberArgs[0] = null;
    }

    /**
     * Brings the stage map up to date on entry: the pyramid stage follows the unlocked levels,
     * and a newly reached stage (above 0) plays its build animation once; then the caption is
     * built.
     */
    private void refreshMenu() {
        int reached = gameData.stageCount(this.highestOpenLevel) - 1;
        if (reached != this.stage) {
            this.stage = reached;
            pyramidFrame = pyramidSprites.frameCount - 1 + reached;
            stageChanged = reached > 0;
        }
        updateStageView();
    }

    /**
     * Clears all three rows of the 13 award flags.
     */
    private void resetAchievements() {
        for (int row = 0; row < 3; row++) {
            for (int award = 0; award < 13; award++) {
                setAchievement(award, row, false);
            }
        }
    }

    /**
     * A new game: no level unlocked, level 1 next, scores at 0, no continue used, the stage map
     * browsing and the upgrade store back to nothing. Awards and the player's name stay.
     */
    private void resetGame() {
        this.highestOpenLevel = 0;
        chosenLevel = 0;
        replayingStage = false;
        hasLostLevel = false;
        setScoreCounter(0, true);
        setScoreCounter(0, false);
        this.finishedLevelsScore = 0;
        // The new game's total gets its own entry in the local table.
        submittedScore = 0;
        submittedRank = -1;
        stageMenuMode = 0;
        for (int index = 0; index < gameState.values.length; index++) {
            gameState.setValue(index, 0);
        }
        for (int index = 0; index < gameState.unlocked.length; index++) {
            gameState.setUnlocked(index, false);
        }
    }

    /**
     * Options "reset": the game starts over and the awards are wiped too.
     */
    private void resetData() {
        resetGame();
        resetAchievements();
    }

    /**
     * Pause command 54: the running attempt is dropped and the level now played is the one that
     * state 13 loads again.
     */
    private void restartLevel() {
        stopGame();
        chosenLevel = gameData.index;
    }

    /**
     * Play starts after the level intro: all timers start from now, the launcher is armed and
     * the play sub-state becomes 2.
     */
    private void beginPlay() {
        for (int index = 0; index < 13; index++) {
            MenuPanel.resetTimer(index);
        }
        setActive(true);
        setGameState(2);
    }

    /**
     * OK on a results page (states 11 and 12). From screen 27 the award page 28 comes next when
     * there is something to show on it; otherwise, and from 28, the results are left.
     */
    private void handleMenuItem(int command) {
        if (command == 27 && (anyUnlocked() || hasWorldProgress())) {
            changeState(12);
            return;
        }
        leaveResults();
    }

    /**
     * Leaves the results for the stage map. When the last level has just been finished for the
     * first time, the map opens with its end-of-game notice (mode 1) through transition 4;
     * otherwise it opens for browsing through transition 3.
     */
    private void leaveResults() {
        if (playSubState == 5 && !replayingStage && this.highestOpenLevel >= 30) {
            stageMenuMode = 1;
            startTransition(4);
            return;
        }
        startTransition(3);
    }


    /**
     * True once initials for the local score table have been entered.
     */
    private boolean hasPlayerName() {
        return currentInitials != null && currentInitials.length > 0;
    }

    /**
     * Shows the connecting screen while a lobby data request (ranking, status, table) is sent.
     */
    private void showProgress() {
        showScreen(36);
    }

    /**
     * Entering pause from a running level or its results: the game's sound stops.
     */
    private void suspendGame() {
        stopAudio();
    }

    /**
     * false: the pause menu is left for a restart or for the main menu, so its stack entry is
     * dropped without an enter call and the caller then replaces the play state under it.
     * true: the interruption page of state 16 is confirmed, so the menu state comes back and
     * enterState shows the remembered screen.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            setState(6);
            return;
        }
        popStack(false);
    }

    /**
     * Screens 3, 4 and 5 lead into the transition states of the same number: 3 and 4 to the stage
     * map, 5 (the title screen, on a key or on its timeout) to the score table.
     */
    private void openSubMenu(int state) {
        startTransition(state);
    }

    /**
     * Scores of a demo that has not been upgraded are not entered in the local table.
     */
    private boolean isScoreLocked() {
        return isUpgraded();
    }

    /**
     * State 17's page is drawn once loader event 10 has run.
     */
    private boolean isSceneReady() {
        return initialized;
    }
}
