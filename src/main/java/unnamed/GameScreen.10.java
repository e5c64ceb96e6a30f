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
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameListener
{
    private volatile int keyState;
    /**
     * Cleared by stop and set true near the end of construction; because it is volatile, a write
     * on one thread is seen by a loop reading it on another.
     */
    public volatile boolean running;
    public static Graphics graphics;
    /**
     * Set true by hideNotify when the platform takes the canvas off screen; it is static, so every
     * instance sees the same value.
     */
    public static boolean hidden = false;
    private boolean active;
    private byte[] saveData;
    private Object soundLock;
    /**
     * Flat table with seven shorts per item; setSpriteBounds writes slots 1, 2 and 4 of the record
     * that starts at activeItem2 * 7.
     */
    private short[] spriteData;
    private Player[] players;
    /**
     * Counters by index, stepped by incrementCounter and tickCounterEquals, read by getCounter and
     * zeroed by resetCounter.
     */
    private int[] counters;
    private long startTime;
    private GraphicalFont auxFont;
    private byte[] flags;
    private int boardSize;
    private char[][] chatLines;
    private int[][] cellGrid;
    private char[][][] itemText;
    private int[] countdowns;
    /**
     * Values by index, changed by addValue as a sum and by raiseValue as a running maximum;
     * indexes 2 and 3 feed computeProgressPercent.
     */
    private int[] bonusCounters;
    private boolean[][] flagGrid;
    private boolean[] buttonPressed;
    private int[][] buttonPos;
    private boolean paused;
    private char[][] codes;
    private byte[] baseFlags;
    private Vector menuText;
    private Object audioLock;
    private StringBuffer textBuffer;
    private int iconSize;
    private boolean loaded;
    /**
     * Strings added by addCode, in call order; frameCount tracks the length of the longest one.
     */
    private Vector messageQueue;
    private int hintTimer;
    private int bubbleCount;
    private int scrollY;
    private int cursor;
    private int tickCount;
    private int paneX;
    private int bannerY;
    private int currentState;
    private int bannerX;
    /**
     * Key bits tested by isPressed and cleared one at a time by releaseKey; releaseResources
     * zeroes the whole mask.
     */
    private int pressedMask;
    private int cursorY2;
    private int[] cellValues;
    private int[][] hitBoxes;
    private MenuPanel[] activeActors;
    private int pauseFlag;
    private int gameFlag;
    private boolean eventsPaused;
    private int bannerTimer;
    private int[] history;
    /**
     * Bit mask tested by isHeld; holdKey sets bits here, and releaseResources leaves it untouched.
     */
    private int cursorX;
    /**
     * Bit mask tested by wasHeld; holdKey sets it together with cursorX, and releaseResources
     * zeroes it.
     */
    private int cursorY;
    private int contentHeight;
    private int lastSelection;
    /**
     * Used by addCode as the length of the longest queued code; after the three five-character
     * codes added during construction it ends at 5.
     */
    private int frameCount;
    private int labelLeft;
    private int shakeFrames;
    private int activeItem2;
    private int cameraY;
    private GraphicalFont currentFont;
    public int commandId;
    public int margin;
    public int pendingState;
    public int bottomRowY;
    public int coinCount2;
    public char[] backupLabel;
    public char[][] menuItems;
    public MenuPanel mainMenu;
    public Achievements gameState;
    public MenuPanel bodyMenu;
    public int tickFrames;
    public int attackDelay;
    public int lastX;
    public int lastY;
    public int pendingState2;
    public int[] itemCounts;
    public int scoreCount;
    public boolean debugMode;
    public CanvasLayout canvasLayout;
    public BitFlags entities;
    public int featureFlags;
    public long frameStart;
    public int screenWidth;
    public int screenHeight;
    public int gameState2;
    public MenuPanel activeMenu;
    public int commandBase;
    public GraphicalFont backgroundImage;
    public int cursorX2;
    public int originY;
    public int gameMode;
    public int originX;
    public int charHeight;
    
    public final void setOrigin(final int n, final int n2) {
        this.originX = n;
        this.originY = n2;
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
    public final void scheduleEvent(int delay, int event) {
        this.playerControl(8, delay, (long) event);
    }
    
    /**
     * Stores a span in the current item's record: slot 1 gets the start, slot 4 the end, and slot
     * 2 their difference, each cast to short. For activeItem2 = 2, n = 10 and n2 = 40 the base is
     * 14, so entries 15, 16 and 18 become 10, 30 and 40.
     */
    public final void setSpriteBounds(final int n, final int n2) {
        final int n3 = this.activeItem2 * 7;
        this.spriteData[n3 + 1] = (short)n;
        this.spriteData[n3 + 2] = (short)(n2 - n);
        this.spriteData[n3 + 4] = (short)n2;
    }
    
    public final void loadTextPage(final int n) {
        // Page numbers are clamped at 7, so any n of 7 or more loads text block 131; the lines are
        // wrapped to the body menu's text width with no placeholder arguments.
        this.chatLines = wrapText(this.currentFont, GraphicalFont.lookupChars(124 + Math.min(n, 7)), this.bodyMenu.textWidth, (char[][]) null);
        // Half the total height of the lines, plus boardSize: each line takes the line height plus
        // 2, minus the trailing gap. With a line height of 12 and 5 lines, (14 * 5 - 2) >> 1 gives
        // 34.
        this.contentHeight = ((2 + GraphicalFont.getLineHeight()) * this.chatLines.length - 2 >> 1) + this.boardSize;
        MenuPanel.setLayout(7);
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
        this.shakeFrames = 0;
        // Repeats the full-screen request that the innermost constructor already made.
        this.setFullScreenMode(true);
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
        this.buttonPressed[n] = b;
    }
    
    public final void setSlot(final int n, final int n2, final int n3) {
        this.hitBoxes[n][0] = n2;
        this.hitBoxes[n][1] = n3;
    }
    
    public final void setPair(final int n, final int n2, final int n3) {
        this.buttonPos[n][0] = n2;
        this.buttonPos[n][1] = n3;
    }
    
    /**
     * The arguments are swapped when indexing: n is the column and n2 the row of flagGrid, and
     * isFlagSet uses the same order.
     */
    public final void setFlag(final int n, final int n2, final boolean b) {
        this.flagGrid[n2][n] = b;
    }
    
    /**
     * Ignores all three arguments and sets both origin coordinates to -1.
     */
    public final void resetOrigin(final int n, final int n2, final String s) {
        this.setOrigin(-1, -1);
    }
    
    // sets the key's bit in both key masks
    public final void holdKey(final int n) {
        this.cursorY |= 1 << n;
        this.cursorX |= 1 << n;
        // Also zeroes cellValues at the same index as the key bit.
        this.cellValues[n] = 0;
    }
    
    public final void releaseKey(final int n) {
        // Clears only the pressed bit; the bits in cursorX and cursorY stay set, and
        // releaseResources later zeroes cursorY only.
        this.pressedMask &= ~(1 << n);
    }
    
    public final void incrementCounter(final int n) {
        final int[] counters = this.counters;
        final int n2 = n;
        ++counters[n2];
    }
    
    public final void addValue(final int n, final int n2) {
        final int[] bonusCounters = this.bonusCounters;
        final int n3 = n;
        bonusCounters[n3] += n2;
    }
    
    public final void raiseValue(final int n, final int n2) {
        // Keeps the larger of the stored and given values, so a smaller n2 leaves the stored value
        // unchanged.
        this.bonusCounters[n] = Math.max(this.bonusCounters[n], n2);
    }
    
    /**
     * The arguments are ignored; each sendCode method only shows the screen whose number is in its
     * name.
     */
    public final void sendCode45(final int n, final int n2) {
        this.showScreen(45);
    }
    
    public final void sendCode52(final int n) {
        this.showScreen(52);
    }
    
    public final void sendCode46(final int n) {
        this.showScreen(46);
    }
    
    public final void sendCode47(final int n) {
        this.showScreen(47);
    }
    
    public final void sendCode58(final int n) {
        this.showScreen(58);
    }
    
    public final void setCommandBase(final int commandBase) {
        this.commandBase = commandBase;
        // The base is stored before the screen switch, so setActiveMenu, which shows commandBase,
        // uses this value afterwards.
        this.showScreen(36);
    }
    
    /**
     * Mutes through setStage with 2 before popping the screen stack with true.
     */
    private void restart() {
        this.setStage(2);
        this.popStack(true);
    }
    
    public final void sendPendingCommand() {
        // cursorX2 holds the screen number to show; resetView sets it back to 0.
        this.showScreen(this.cursorX2);
    }
    
    public final void commitPendingState() {
        // commitState calls this before replaceTop, so bottomRowY is updated first.
        this.bottomRowY = this.pendingState;
    }

    private void clearLines()
    {
        chatLines = null;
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
        // Tests the key's bit in cursorX; Java masks an int shift count to five bits, so key codes
        // of 32 or more wrap onto lower bits.
        if((cursorX & (1 << keyCode)) == 0)
            return false;
        else
            return true;
    }

    private boolean wasHeld(int keyCode)
    {
        // Same test against cursorY, which releaseResources zeroes while cursorX keeps its bits.
        if((cursorY & (1 << keyCode)) == 0)
            return false;
        else
            return true;
    }
    
    public final boolean isPressed(final int n) {
        return (this.pressedMask & 1 << n) != 0x0;
    }

    public final boolean hasFeature(int feature)
    {
        // True when the AND of featureFlags and the mask is positive; a zero mask always gives
        // false.
        return (featureFlags & feature) > 0;
    }

    public final boolean isPhaseActive()
    {
        int gs2 = gameState2;
        // States 3 through 8 count as inactive; every other value, including 0, 1, 2, 9 and
        // negatives, counts as active.
        if(gs2 == 5 || gs2 == 3 || gs2 == 4 || gs2 == 6 || gs2 == 7 || gs2 == 8)
            return false;
        else
            return true;
    }
    
    public static boolean isMultiPage() {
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
        // Drops the menu text and the pending screen, then resets every setting on backgroundImage
        // before calling its resetState.
        menuText = null;
        cursorX2 = 0;
        backgroundImage.setStyle(0);
        backgroundImage.setMode(0);
        backgroundImage.setKeyTable((char[][])null);
        backgroundImage.setLineTexts((char[][])null);
        backgroundImage.setTextAt((char[])null, -3);
        backgroundImage.setTextWithOffset(null, -3);
        backgroundImage.setAnchor(-1);
        backgroundImage.setClipOffset(-1);
        backgroundImage.resetState();
    }
    
    public final void setStage(final int n) {
        // Passes the stage number straight to setPlayerMuted, with true as the second argument.
        this.setPlayerMuted(n, true);
    }

    private Player getPlayer(int index)
    {
        return players[index];
    }
    
    public final int getValue(final int n) {
        return this.bonusCounters[n];
    }
    
    public final int getCounter(final int n) {
        return this.counters[n];
    }
    
    public final boolean isToggled(final int n) {
        return this.buttonPressed[n];
    }
    
    public final boolean isFlagSet(final int n, final int n2) {
        return this.flagGrid[n2][n];
    }
    
    public final int lineY(final int n) {
        // Row n's offset is n rows of charHeight minus 3: with a charHeight of 14, row 2 gives 25.
        return n * this.charHeight - 3;
    }
    
    public final void stop(final boolean b) {
        // The flag is written before wakeThread and refreshPending run, so anything they trigger
        // already sees running as false.
        this.running = false;
        this.wakeThread();
        this.refreshPending();
    }
    
    public final void setScores(final int[] itemCounts) {
        // Keeps a reference to the caller's array, so later changes the caller makes show up here;
        // the state and score count restart at 0.
        this.itemCounts = itemCounts;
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
    
    public final void setActiveMenu(final int n, final MenuPanel activeMenu, final String s, final int n2) {
        this.activeMenu = activeMenu;
        // Only the menu is kept; the other arguments are ignored, and the screen shown is
        // commandBase as last set by setCommandBase.
        this.showScreen(this.commandBase);
    }
    
    public final void releaseResources() {
        // Resets the three helper objects and drops the wrapped lines, then clears cursorY and
        // pressedMask; cursorX keeps its bits.
        this.entities.reset();
        this.canvasLayout.reset();
        this.gameState.reset();
        this.clearLines();
        this.cursorY = 0;
        this.pressedMask = 0;
    }

    private void commitState(int pending)
    {
        // pendingState is committed to bottomRowY before the top of the stack is replaced with the
        // given value.
        commitPendingState();
        replaceTop(pending);
    }
    
    public final char[][] set2Char3(final char[] array, final char[][] array2) {
        // Formats the text with its arguments to the width left after both margins.
        return GraphicalFont.formatTextArgs(array, this.getContentWidth(), array2);
    }
    
    public final int getContentWidth() {
        // The margin applies on both sides: a screen 240 wide with a margin of 8 leaves 224.
        return this.screenWidth - (this.margin << 1);
    }
    
    public final void allocateBuffers() {
        // Both flag arrays hold 23 bytes; calling this again replaces them and the lock object,
        // dropping anything stored in them.
        this.flags = new byte[23];
        this.baseFlags = new byte[23];
        this.soundLock = new Object();
    }
    
    public final void previousItem() {
        // Clamped at 0, so stepping back from the first item stays on it.
        this.activeItem2 = Math.max(this.activeItem2 - 1, 0);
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
        this.saveData = new byte[0];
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
        // frameCount must be 0 and messageQueue must exist before addCode runs, since addCode
        // appends to the queue and compares lengths against frameCount.
        this.cameraY = -1;
        this.frameCount = 0;
        this.messageQueue = new Vector<>();
        this.codes = new char[3][];
        // Allocates the flag arrays and the sound lock before the codes are queued and running is
        // set.
        this.allocateBuffers();
        this.addCode("#7377");
        this.addCode("#3767");
        this.addCode("#2006");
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
    
    public final void addCode(final String s) {
        // Codes are queued in call order; frameCount grows to the longest length added and never
        // shrinks here.
        this.messageQueue.addElement(s);
        this.frameCount = Math.max(s.length(), this.frameCount);
    }
}
