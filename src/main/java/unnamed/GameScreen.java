/*
 * Declares a full-screen game canvas that, through its interfaces, can serve as a thread body,
 * receive media player events and act as a game handler. It gathers the state such a screen works
 * with: key code pairs, fonts, menu pages, sound players, layout offsets, counters and text
 * buffers. A static initializer builds two parallel direction tables that every instance shares,
 * and the one method here hands out the main font.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Declared final, so no subclass can change its behaviour; GameCanvas provides the off-screen
 * buffer and key polling that a game loop draws into and reads.
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameHandler {
   /**
    * Volatile, so a value written by one thread, such as a key callback, is seen by another thread
    * without a lock; this covers single reads and writes, not combined read-modify-write steps.
    */
   private volatile int keyState;
   /**
    * Volatile, so when one thread clears it, another thread polling it sees the change without
    * synchronization.
    */
   public volatile boolean running;
   /**
    * Each key table pairs two codes for one action. The arrays are static and final, so every
    * instance shares the same reference, but their elements can still be written.
    */
   public static final int[] confirmKeys = new int[]{14, 5};
   public static final int[] leftKeys = new int[]{17, 4};
   public static final int[] altUpKeys = new int[]{18, 6};
   public static final int[] rightKeys = new int[]{15, 2};
   public static final int[] upKeys = new int[]{16, 8};
   /**
    * One static Graphics shared by all instances; whichever instance assigns it last decides where
    * drawing through it goes.
    */
   public static Graphics graphics;
   /**
    * Read together with dirY through one index from 0 to 3; both are filled once in the static
    * block before any instance exists.
    */
   public static int[] dirX;
   public static int[] dirY;
   public static int firstVisibleRow;
   /**
    * Static, so one value is shared by every GameScreen; it starts false when the class loads.
    */
   public static boolean hidden = false;
   private boolean awaitingSound;
   private int startIndex;
   private byte[] saveData;
   private Object audioLock;
   private short[] spriteData;
   private Player[] players;
   private long lastFrameTime;
   private int[] loopCounts;
   private Thread gameThread;
   private MenuPage bodyMenu;
   private long startTime;
   private TextFont auxFont;
   private int topBorderHeight;
   private int[] eventIds;
   private byte[] mapData;
   private MenuPage tipView;
   private boolean loadingDone;
   private int layoutBase;
   private int frameCount;
   private char[][] labels;
   private int[][] counters;
   private char[][][] itemText;
   private int[] script;
   private int[] eventScores;
   private boolean loaded;
   private boolean[][] flagGrid;
   private boolean[] buttonPressed;
   private boolean inputLocked;
   private int[] sounds;
   private int[] cellValues;
   private int[][] buttonPos;
   private boolean confirmed;
   private char[][] textCells;
   private long frameTimer;
   private byte[] flags;
   private boolean[] pendingEvents;
   private int styleIndex;
   private MenuPage currentPanel;
   private char[][] codes;
   private int bubbleCount;
   /**
    * Vector methods are synchronized, so a single add or remove from different threads keeps the
    * list consistent; a sequence of calls still needs an outer lock to act as one step.
    */
   private Vector messageQueue;
   private int[] keyQueue;
   private boolean pendingFlags;
   private int lastLevel;
   private boolean flipFlag;
   private Object soundLock;
   private StringBuffer textBuffer;
   private int hudY;
   private boolean loadingActive;
   private int itemSpacing;
   private Vector messages;
   private boolean demoMode;
   private int paneY;
   private int extraItemCount;
   private int commandBase;
   private int lastState;
   private int commandId;
   private int eventSlot;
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
   private int[][] cellGrid;
   private int cooldown;
   private int menuFrames;
   private MenuPage messageBox;
   private TextFont cursorFont;
   private boolean showText;
   private MenuPage activeItem;
   private int itemWidth;
   private MenuPage[] pages;
   private int exitTimer;
   private int stickyState;
   private int bottomRowY;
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
   private int queuedEvent;
   private int lastMouse;
   private boolean dirty;
   private int userY;
   private GameScreen instance;
   private int labelRight;
   private int[] tileCodes;
   private int bannerX;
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
   private int lastHp;
   private int acceptButton;
   private int bonusTimer;
   private int bannerY;
   private int activeMenuId;
   private int centerOffset;
   private String[] messageLines;
   private String[] helpLines;
   private int hitBoxIndex;
   private TextFont titleFont;
   private TextFont smallFont;
   private TextFont menuFont;
   private int scoreY;
   private TextFont hintFont;
   private TextFont numberFont;
   private int bonusY;
   private TextFont headerFont;
   private int equipSlot;
   public int cameraX;
   public TextFont font;
   public char[] exitLabel;
   public MenuPage mainMenu;
   public MenuPage menuView;
   public int cameraY;
   public int bottomMargin;
   public int lastAction;
   public int tickCount;
   public int coinCount;
   public int counterTop;
   public int fadeLevel;
   public int scoreCount;
   public int counterTotal;
   public int margin;
   public int scrollSpeed;
   public int counterLeft;
   public int backButton;
   public int difficultyLevel;
   public int selected;
   public int fontSize;
   public int offset;
   public int originX;
   public int cellCount;
   public int startClock;
   public int commandCount;
   public char[] helpLabel;
   public char[] cancelLabel;
   public char[] emptyText;
   public char[] baseTitle;
   public char[] backupLabel;
   public char[] acceptTarget;
   public char[] levelName;
   public char[] cancelTarget;
   public char[] backButtonLabel;
   public char[] okButtonLabel;
   public char[] backLabel;
   public char[][] menuItems;
   public char[] pauseLabel;
   public char[][] menuNames;
   public char[][] bodyLines;
   public MenuPage arrowSprites;
   public MenuPage menuSprites;
   public MenuPage pauseMenu;
   public MenuPage optionsMenu;
   public StatusBar statusBar;
   public MenuPage helpPage;
   public Achievements achievements;
   public Sprite[] balls;
   public EffectLayer effects;
   public char[][] headerLines;
   public int tileCount;
   public int lastValue;
   public boolean gameOver;
   public int commandCounter;
   public int originY;
   public int xCount;
   public int layerCount;
   public int rowCount;
   public int idCount;
   public boolean canScrollDown;
   public boolean permitted;
   public MenuPage aboutPage;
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
   public char[][] footerLines;
   public int textY;
   public int position;
   public int noteCount;
   public boolean canScrollUp;
   public boolean canWrap;
   public char[][] textLines;
   public int stateId;
   public TextFont labelFont;
   public CanvasLayout canvasLayout;
   public TextFont largeFont;
   public MenuPage scorePage;
   public MenuPage levelPage;
   public InputHandler inputHandler;
   public AudioEngine audioEngine;
   public MenuPage confirmPage;
   public char[] digitCharacters;
   public char[] buttonChars;
   public boolean autoPlay;
   public char[] bannerText;
   public char[] confirmLabel;
   public TextFont scoreFont;
   public int bonusPoints;
   public long lastTick;
   public int attackCooldown;
   public int bottomIndicatorHeight;
   public int scoreExtra;
   public boolean alive;
   public CommandHandler commandHandler;
   public GameHandler commandListener;
   public char[] inputText;
   public MenuPage exitPage;
   public String[] helpText;
   public int musicTimer;
   public int startRow;
   public TextFont statusFont;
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
   public final TextFont getRoot() {
      return this.font;
   }
}
