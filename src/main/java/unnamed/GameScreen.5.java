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
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is also its own Runnable, media PlayerListener and GameListener, so one object owns
 * the loop thread, the sound players and the command callbacks. Because update is synchronized on
 * this instance, it never overlaps another synchronized call on the same canvas.
 */
public final class GameScreen extends GameCanvas
        implements Runnable, PlayerListener, GameListener {

    /**
     * Key set tested with isKeyPressed to accept a choice, dismiss a waiting transition screen, or
     * pick a stage in the stage menu.
     */
    public static final int[] confirmKeys;
    /**
     * In the stage menu, a press from this set moves selectedStage back by one, wrapping from 0 to
     * 29.
     */
    public static final int[] leftKeys;
    /**
     * In the stage menu, a press from this set moves selectedStage forward by one, wrapping from
     * 29 to 0.
     */
    public static final int[] altUpKeys;
    /**
     * The length of this array fixes the size of wallX, which event 5 allocates; dirY sets the
     * size of wallY in the same way.
     */
    public static int[] dirX;
    public static int[] dirY;

    /**
     * Set when a level finishes through isLevelComplete. Play states 5 and 8 then wait until timer
     * 10 has passed 1000 ms before they stop the game.
     */
    private boolean endTimerStarted;
    /**
     * Chooses the stage menu's key handling in state 7: 1 handles the accept or back choice, and
     * any other value browses stages. Event 4 sets it to 0 once at least one level is unlocked.
     */
    private int stageMenuMode;
    private byte[] rawData;
    private short[] shortTable;
    private Player[] players;
    private int[] barValues;
    private Thread gameThread;
    private MenuPanel pyramidSprites;
    private long frameTimer;
    private GraphicalFont auxFont;
    /**
     * Equal to progress.stageCount(levelsUnlocked) minus one. It names the "stage" animation shown
     * on the pyramid, and a value of 0 sets no animation.
     */
    private int pyramidStage;
    private int[] soundTimes;
    private byte[] saveData;
    private MenuPanel pyramidView;
    private int lowerBarTop;
    private int lowerBarBottom;
    private int[][] floatingTextPositions;
    private char[][][] floatingTextLines;
    private int[] floatingTextIds;
    private int[] bonusCounters;
    private boolean timerFlag;
    private boolean[][] achievementStates;
    private boolean[] toggleStates;
    private boolean sceneFlag;
    private int[] pairCounters;
    private int[] slotValues;
    private int[][] slotPositions;
    private boolean hasGameCatalog;
    private long lastTime;
    private byte[] recordData;
    private boolean[] playerActive;
    private int pyramidFrame;
    private MenuPanel currentLevel;
    private char[][] textLines;
    private int pyramidX;
    private int[] loopCounts;
    private boolean demoMode;
    private int stoneTopY;
    private boolean dirty;
    private Object audioLock;
    private int stoneRowY;
    private boolean settingsLoaded;
    private int arrowY;
    private Vector messageQueue;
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
    private int[] effectTimers;
    private int[][] effectPositions;
    private int tutorialY;
    private int barMiddleHeight;
    private MenuPanel backgroundSprites;
    private GraphicalFont dangerZoneImage;
    private boolean dangerZoneShown;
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
     * Ring of loader event ids. It is read at eventPosition and set to null once pendingEvents
     * reaches zero.
     */
    private int[] eventIds;
    private int eventPosition;
    /**
     * Number of queued events still to run. Loading only happens while this is above zero.
     */
    private int pendingEvents;
    private boolean stageChanged;
    /**
     * Reset to 0 whenever nothing is queued and no confirm is awaited.
     */
    private int loadProgress;
    /**
     * Always refers to this canvas once event 4 has run; the stage menu reads progress and key
     * state through it.
     */
    private GameScreen owner;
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
    private int textY;
    private int selectedMenuItem;
    /**
     * The eighteen codes built from row and column numbers in event 1, in row-major order.
     */
    private String[] slotKeys;
    private String[] extraKeys;
    private GraphicalFont topbarFont;
    private GraphicalFont timerFont;
    private GraphicalFont scoreFont;
    private GraphicalFont storyFont;
    private GraphicalFont logoImage;
    private int cursorIndex;
    private GraphicalFont splashImage;
    public int fontHeight;
    public GraphicalFont hudFont;
    public char[] text0A;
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
    public int highlightTextTop;
    public int highlightTextOffset;
    public int highlightTextBottom;
    public int highlightHeight;
    public int highlightLeftWidth;
    public int highlightRightWidth;
    public int treeX;
    public int menuBackgroundY;
    public int stoneAnchorY;
    public int stoneLipY;
    public char[] text3;
    public char[] text0B;
    public char[] text0C;
    public char[] text1A;
    public char[] text1B;
    public char[] text4;
    public char[] text2;
    public char[] text0D;
    public char[] text1C;
    public char[] text7;
    public char[][] lineBuffer;
    public MenuPanel stoneSprites;
    public MenuPanel arrowSprites;
    public MenuPanel highlightSprites;
    public MenuPanel stoneBottomSprites;
    public ItemPool itemPool;
    public MenuPanel playArea;
    public Board board;
    public Actor[] balls;
    public Hud hud;
    public int selectedLevel;
    /**
     * One more than the index of the last stage finished outside a replay. Stages from 0 up to
     * this value can be chosen in the stage menu.
     */
    public int levelsUnlocked;
    /**
     * True when the chosen stage was already finished. A replayed level skips unlocking, scoring
     * and achievements at its end.
     */
    public boolean replaying;
    /**
     * For timed levels this is set to 65536; for other levels it is set to currentLevel.index when
     * the level starts.
     */
    public int levelGoal;
    public int levelTime;
    public int totalScore;
    /**
     * When false at the end of stage 29, achievement 12 is awarded along with achievement 11.
     */
    public boolean continued;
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
    public int scrollOffset;
    public int arrowSpacing;
    public boolean menuActive;
    public GraphicalFont randomSource;
    public Launcher launcher;
    public GraphicalFont effectLayer;
    public MenuPanel scorePopup;
    public MenuPanel digitInput;
    public Level level;
    public EffectPool effects;
    public MenuPanel progress;
    public char[] inputText;
    public char[] inputBuffer;
    public GraphicalFont sharedFont;
    public int screenWidth;
    public int screenHeight;
    /**
     * Sub-state of the play screen (state 10) that chooses how each tick updates and ends the
     * level.
     */
    public int playState;
    /**
     * Set once event 10 has run. When the service is enabled, state 17 waits for it.
     */
    public boolean initialized;
    public NetworkClient networkClient;
    public GameListener commandListener;
    public int levelScore;
    public GraphicalFont textRenderer;
    public int menuIndex;
    public int inputMaxLength;
    public int menuCursor;
    public int lineCount;
    public char[][] keyLetters;
    public char[] digitChars;
    /**
     * Operator code taken from the operator community property: 1, 2, or -1 when the property is
     * absent or unmatched.
     */
    public int operatorId;
    public int inputTimeout;
    public int lineHeight;
    public int arrowHeight;
    public int arrowWidth;

    /**
     * Runs queued loading steps for up to 100 ms, then handles the current screen state.
     */
    private synchronized void update(int elapsed) {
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
                        setSound(false);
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
                        digitChars = "0123456789".toCharArray();
                        // Letters that each phone key 0 to 9 steps through during text entry; the
                        // last letter is the digit itself. Entry 10 is null and has no letters,
                        // and entry 11 offers only the underscore.
                        keyLetters = new char[][]{"0".toCharArray(), "1".toCharArray(), "abc2".toCharArray(),
                                "def3".toCharArray(), "ghi4".toCharArray(), "jkl5".toCharArray(),
                                "mno6".toCharArray(), "pqrs7".toCharArray(), "tuv8".toCharArray(),
                                "wxyz9".toCharArray(), null, "_".toCharArray()};
                        // Text entry starts empty, with cursor index -1 meaning no cursor and at
                        // most 10 characters. resetInput is then called on these fresh buffers.
                        inputText = new char[0];
                        inputBuffer = new char[0];
                        cursorIndex = -1;
                        inputMaxLength = 10;
                        inputTimeout = 15;
                        inputTimeout = 8;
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
                        soundTimes = new int[this.players.length];
                        playerActive = new boolean[this.players.length];
                        for (int index = 0; index < this.players.length; index++) {
                            playerActive[index] = false;
                        }
                        audioLock = new Object();
                        // pairs of resource path and content type; an empty path marks an unused slot
                        String[] sounds = new String[12];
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
                                        byte[] data = GraphicalFont.loadBytes(file);
                                        ByteArrayInputStream stream = new ByteArrayInputStream(data);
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
                                                preparePlayer(player, 1);
                                            } catch (Exception e) {
                                                player = null;
                                            }
                                            this.players[slot] = player;
                                        }
                                        // If loadBytes throws, the outer catch skips this call as
                                        // well, and the slot is left empty.
                                        setPlayerParam(2, slot, 25L);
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
                        this.hasGameCatalog = ((MIDlet) App.getInstance()).getAppProperty("UNITYGAMECATALOGURL") != null;
                        startDelay = 10;
                        menuActive = false;
                        break;
                    }
                    case 4: {
                        owner = this;
                        // This layout reads stoneSprites, arrowSprites, fontHeight and
                        // stoneBottomY from event 7 and owner.progress from event 5, so both
                        // events must already have run.
                        int unlocked = this.levelsUnlocked;
                        this.pyramidStage = owner.progress.stageCount(unlocked) - 1;
                        if (unlocked > 0) {
                            stageMenuMode = 0;
                        }
                        lineBuffer = new char[1][];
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
                        if (this.pyramidStage > 0) {
                            pyramidView.setAnimation(new StringBuffer().append("stage").append(this.pyramidStage).toString());
                            pyramidView.setFrame(pyramidView.animationStart + pyramidView.getAnimationLength());
                        }
                        pyramidFrame = pyramidSprites.frameCount - 1 + this.pyramidStage;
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
                            effectPositions = new int[4][2];
                            effectTimers = new int[4];
                            slotPositions = new int[8][2];
                            slotValues = new int[8];
                            pairCounters = new int[2];
                            this.playArea = new MenuPanel();
                            // The random source is seeded with the current time, so sequences
                            // differ between runs.
                            randomSource = new GraphicalFont(System.currentTimeMillis());
                            progress = new MenuPanel(false);
                            progress.initialize();
                            itemPool = new ItemPool(this, 20);
                            itemPool.init();
                            // Three rows of 13 flags, matching achievement ids 0 to 12 used at the
                            // end of a level.
                            achievementStates = new boolean[3][];
                            for (int index = 0; index < 3; index++) {
                                achievementStates[index] = new boolean[13];
                            }
                            toggleStates = new boolean[4];
                            resetAchievements();
                            level = new Level(this);
                            level.init();
                            digitInput = new MenuPanel(this, false);
                            digitInput.initDigits();
                            effectLayer = new GraphicalFont(this, 2, false);
                            effectLayer.init();
                            scorePopup = new MenuPanel(this, false, false);
                            scorePopup.initPopup();
                            effects = new EffectPool(this, 100);
                            effects.init();
                            launcher = new Launcher(this, 1);
                            launcher.init();
                            board = new Board(this);
                            balls = new Actor[2];
                            for (int index = 0; index < balls.length; index++) {
                                balls[index] = new Actor(this);
                                balls[index].init();
                            }
                            hud = new Hud(this);
                            hud.init();
                            // Forty floating-text slots. Event 8 clears all forty and fills forty
                            // activeActors entries to match.
                            floatingTextPositions = new int[40][];
                            floatingTextIds = new int[40];
                            floatingTextLines = new char[40][][];
                            for (int index = 0; index < 40; index++) {
                                floatingTextPositions[index] = new int[2];
                            }
                            dangerZoneImage = new GraphicalFont("/dangerzone.png");
                            dangerZoneShown = false;
                            bonusCounters = new int[8];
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
                        textRenderer = new GraphicalFont(false);
                        fontHeight = GraphicalFont.getFontHeight();
                        lineHeight = fontHeight + 3;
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
                        arrowWidth = arrowSprites.frameWidth(0);
                        arrowHeight = arrowSprites.frameHeight(0);
                        // Shift binds looser than addition, so this is (arrowHeight + 3) * 2;
                        // arrows 10 pixels high give a spacing of 26.
                        arrowSpacing = arrowHeight + 3 << 1;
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
                        highlightTextTop = highlightHeight - fontHeight >> 1;
                        highlightTextBottom = highlightHeight - fontHeight - highlightTextTop;
                        highlightTextOffset = highlightTopHeight - highlightTextTop + (highlightBottomHeight - highlightTextBottom);
                        highlightLeftWidth = highlightSprites.frameWidth(0);
                        highlightRightWidth = highlightSprites.frameWidth(3);
                        // -1 means no menu item is highlighted yet.
                        selectedMenuItem = -1;
                        this.shortTable = new short[35];
                        break;
                    }
                    case 8: {
                        // Event 8 starts a level. bonusScore(true) is added before the background,
                        // walls, bars and objects are reset.
                        prepareScreen(2);
                        addScore(bonusScore(true), false);
                        int background = currentLevel.param;
                        // Background sprites are reloaded only when none exist or the level's
                        // background number has changed. The old reference is dropped and
                        // collection is requested before and after the load, so the old image can
                        // be freed first.
                        if (backgroundSprites == null || backgroundIndex != background) {
                            backgroundSprites = null;
                            System.gc();
                            backgroundSprites = new MenuPanel(this, false, false, false, false);
                            backgroundSprites.load(new StringBuffer().append("/bg").append(background).append(".png").toString(),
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
                        int fieldWidth = getPlayfieldWidth();
                        int fieldLeft;
                        // When the screen is no wider than the playfield, the field starts at x =
                        // 0; otherwise it is centered.
                        if (screenWidth <= fieldWidth) {
                            fieldLeft = 0;
                        } else {
                            fieldLeft = screenWidth - fieldWidth >> 1;
                        }
                        // Edges are shifted left by 16 bits. A field left edge of 8 is stored as
                        // 524288, the top wall sits at -Physics.margin, and the bottom wall sits
                        // at the screen height.
                        wallX[0] = fieldLeft << 16;
                        wallX[2] = fieldLeft + fieldWidth << 16;
                        wallY[1] = -Physics.margin;
                        wallY[3] = this.screenHeight << 16;
                        if (replaying) {
                            addScore(0, false);
                        }
                        int backgroundHeight = backgroundSprites.frameHeight(0);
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
                            if (spare >= barTopHeight + hudFont.getHeight()) {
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
                        int digitsWidth = font.charsWidth(new char[]{'9'}, 0, 1) * 2;
                        int timerWidth = timerFont.charsWidth(GraphicalFont.toChars(131242), 2, 1);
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
                        if (!progress.current.isTimed()) {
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
                        if (currentLevel.isTimed()) {
                            levelGoal = 65536;
                            levelTime = currentLevel.frameCount;
                            timerFlag = false;
                            tutorialX = this.timerTextX;
                            tutorialPage = 1;
                        } else {
                            tutorialPage = 0;
                            levelGoal = currentLevel.index;
                            tutorialX = movesTextX;
                        }
                        // Subtracting the tutorial frame's center puts the tutorial pointer
                        // directly under the chosen counter.
                        showTutorial(tutorialPage, tutorialX - tutorialCenter, tutorialY);
                        // Per-level counters, achievement states and toggles are cleared so that
                        // nothing from the previous level carries over.
                        for (int index = 0; index < bonusCounters.length; index++) {
                            bonusCounters[index] = 0;
                        }
                        for (int index = 0; index < 13; index++) {
                            setAchievement(index, 0, false);
                        }
                        for (int index = 0; index < 4; index++) {
                            setToggle(index, false);
                        }
                        sceneFlag = false;
                        endTimerStarted = false;
                        level.reset();
                        level.clear();
                        effects.setBackground(background);
                        effects.reset();
                        launcher.reset();
                        board.reset();
                        for (int index = 0; index < balls.length; index++) {
                            balls[index].reset(index);
                        }
                        hud.reset();
                        scoreCounter = 0;
                        bonusActive = false;
                        for (int index = 0; index < pairCounters.length; index++) {
                            pairCounters[index] = 0;
                        }
                        // Thirteen timers are set up and reset. Timer 10 later measures the 1000
                        // ms pause at the end of a level.
                        MenuPanel.initTimers(13);
                        for (int index = 0; index < 13; index++) {
                            MenuPanel.resetTimer(index);
                        }
                        setActive(false);
                        launcher.start();
                        itemPool.reset();
                        level.start();
                        clearEffects();
                        for (int index = 0; index < 40; index++) {
                            floatingTextIds[index] = -1;
                            floatingTextLines[index] = (char[][]) null;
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
                        storeRecord(-1);
                        break;
                    case 10: {
                        // Demo mode depends only on whether its application property exists.
                        boolean demo = ((MIDlet) App.getInstance()).getAppProperty("UNITYDEMOMODE") != null;
                        int operator = -1;
                        demoMode = demo;
                        commandListener = new GraphicalFont();
                        String community = ((MIDlet) App.getInstance()).getAppProperty("OPERATORCOMMUNITY");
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
                        operatorId = operator;
                        // The network client is created only once, even if this event runs again.
                        if (isServiceEnabled() && networkClient == null) {
                            networkClient = new NetworkClient();
                        }
                        initialized = true;
                        break;
                    }
                    case 11:
                        prepareMenu();
                        // When isRestricted holds, achievements are wiped and the record is saved
                        // straight away.
                        if (isRestricted()) {
                            resetAchievements();
                            storeRecord(-1);
                        }
                        break;
                    case 12: {
                        // The settings record holds a boolean for sound followed by an int option,
                        // read in that order. The stream is closed in finally, and any read error
                        // keeps the defaults set by event 1.
                        byte[] data = loadRecord("b");
                        if (data != null) {
                            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                            try {
                                try {
                                    setSound(input.readBoolean());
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
                        text0A = GraphicalFont.getText(0);
                        text3 = GraphicalFont.getText(3);
                        text0B = GraphicalFont.getText(0);
                        text0C = GraphicalFont.getText(0);
                        text1A = GraphicalFont.getText(1);
                        text1B = GraphicalFont.getText(1);
                        text4 = GraphicalFont.getText(4);
                        text2 = GraphicalFont.getText(2);
                        text0D = GraphicalFont.getText(0);
                        text1C = GraphicalFont.getText(1);
                        text7 = GraphicalFont.getText(7);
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
                        sharedFont = new GraphicalFont(72, false);
                        hudFont = new GraphicalFont(72, false);
                        this.topbarFont = new GraphicalFont(80, false);
                        timerFont = new GraphicalFont(65, false);
                        scoreFont = new GraphicalFont(64, false);
                        storyFont = new GraphicalFont(73, false);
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
            loadProgress = 0;
        }
        // Runs every call, whether or not anything was loaded, so the service listener keeps
        // ticking through every state.
        if (isServiceEnabled() && commandListener instanceof GraphicalFont) {
            ((GraphicalFont) commandListener).update(this);
        }
        int nextState;
        // States that break out set nextState and switch at the end. States that return stay where
        // they are until a later call.
        switch (getState()) {
            case 0:
                // The first logo is loaded only once. A missing or failed image leaves it null,
                // and state 19 then skips its 2500 ms wait.
                if (logoImage == null) {
                    try {
                        GraphicalFont image = new GraphicalFont("/bbx.png");
                        if (!image.isMissing()) {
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
                updateScreen(elapsed);
                return;
            case 7: {
                // The pyramid animates only when more than one stage is reached. A stage change
                // restarts the matching "stage" animation once.
                if (owner.progress.stageCount(this.levelsUnlocked) > 1) {
                    pyramidView.animate(false);
                }
                if (stageChanged) {
                    pyramidView.setAnimation(new StringBuffer().append("stage").append(this.pyramidStage).toString());
                    stageChanged = false;
                }
                int unlocked = this.levelsUnlocked;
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
                            setState(6);
                            return;
                        }
                        stageMenuMode = 0;
                        closeMenu();
                        // An accepted choice leads to transition 2 when the service is enabled,
                        // straight back to state 6 when restricted, and otherwise to transition 5.
                        if (isServiceEnabled()) {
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
                            replaying = selectedStage < unlocked;
                            selectedLevel = selectedStage;
                            startTransition(13);
                        }
                        return;
                }
            }
            case 10:
                playing: {
                    switch (playState) {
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
                                setPlayState(5);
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
                            if (endTimerStarted && MenuPanel.elapsed(10) <= 1000) {
                                break playing;
                            }
                            stopGame();
                            // Replays skip all of this and go to state 11. A first play saves a
                            // new record, unlocks the next level, adds bonuses and checks
                            // achievements.
                            if (!replaying) {
                                if (isNewRecord()) {
                                    itemPool.submit(progress.current.offset);
                                }
                                this.levelsUnlocked = progress.index + 1;
                                addScore(getTimeBonus() + getMoveBonus() + getExtraBonus() + bonusScore(false), true);
                                int reached = this.levelsUnlocked;
                                // Since reached is progress.index + 1, the first test always
                                // holds. The next level is therefore preselected unless all 30 are
                                // unlocked.
                                if (progress.index >= reached - 1 && reached < 30) {
                                    selectedLevel = reached;
                                }
                                this.totalScore = getStat(0) + this.totalScore;
                                int finishedStage = progress.index;
                                // Each check runs only while the achievement's state 1 is not
                                // already set, and state 0 is then set. Stages 14 and 29 award
                                // theirs on every first finish.
                                if (!hasAchievement(0, 1) && getStat(6) > 1) {
                                    setAchievement(0, 0, true);
                                }
                                int score = this.totalScore;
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
                                    if (!continued) {
                                        setAchievement(12, 0, true);
                                    }
                                }
                                // Records are updated and stored before moving on. The return
                                // skips the pause-key check below.
                                updateRecord(0, 1);
                                updateRecord(1, 2);
                                storeRecord(-1);
                                setState(17);
                                return;
                            }
                            setState(11);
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
                                setState(11);
                                break playing;
                            }
                            break;
                        case 8:
                            // Like state 5 but without scoring: after the closing pause, the game
                            // is stopped and ended, and the screen goes to state 11.
                            if (endTimerStarted && MenuPanel.elapsed(10) <= 1000) {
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
                    if (progress.current.acceptsDigits() && digitInput.enabled) {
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
                    pauseGame();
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
                // With the service enabled, state 17 stays on updateScreen until event 10 has set
                // initialized; it then goes to state 11.
                if (isServiceEnabled() && !initialized) {
                    updateScreen(elapsed);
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
                    if (image.isMissing()) {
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
}
