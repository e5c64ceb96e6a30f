package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What an instance is depends on its constructor, the same way as GraphicalFont:
 * <ul>
 * <li>MenuPanel(GameScreen, 4 flags) / (GameScreen, 3 flags): a sprite sheet, filled by load().</li>
 * <li>MenuPanel(MenuPanel sheet): an animation player that shares a sheet's frames and animations.</li>
 * <li>MenuPanel(GameScreen): a contact record of the movement loop (time, kind, handler, owner).</li>
 * <li>MenuPanel(boolean): the level list, filled by initialize(); getLevel(i) hands out level definitions.</li>
 * <li>MenuPanel(): the play-area rectangle (attach), or a score table page (NetworkClient).</li>
 * <li>MenuPanel(GameScreen, flag): the digit selector; MenuPanel(GameScreen, flag, flag): the bonus score popup.</li>
 * </ul>
 * The boolean arguments carry no value; they only tell the constructors apart. The timers are static.
 * Only members set up by the chosen constructor are usable.
 */
public class MenuPanel {

    // ---- timers (static) ----

    // Start time of each timer, and the time it was frozen at (0 while it runs). Thirteen
    // timers exist from the start, so a pause before the first level finds them.
    private static long[] timerStart = new long[13];
    private static long[] timerStop = new long[13];

    public static void initTimers(int n) {
        timerStart = new long[n];
        timerStop = new long[n];
    }

    // Starts timer i again from 0.
    public static void resetTimer(int i) {
        timerStart[i] = System.currentTimeMillis();
        timerStop[i] = 0L;
    }

    // Milliseconds since the last reset, not counting the time it spent frozen.
    public static long getTimer(int i) {
        long now = timerStop[i] != 0L ? timerStop[i] : System.currentTimeMillis();
        return now - timerStart[i];
    }

    // Freezes timer i at its current value (the level clock when a level is lost, every timer
    // while the pause screen is shown).
    public static void freezeTimer(int i) {
        if (timerStop[i] == 0L) {
            timerStop[i] = System.currentTimeMillis();
        }
    }

    // Lets a frozen timer run on from the value it was frozen at.
    public static void resumeTimer(int i) {
        if (timerStop[i] != 0L) {
            timerStart[i] += System.currentTimeMillis() - timerStop[i];
            timerStop[i] = 0L;
        }
    }

    // The game was hidden from t0 for the given duration: every running timer started by then
    // is moved on by that duration, so the hidden time does not count.
    public static void recordTime(long t0, long duration) {
        for (int i = 0; i < timerStart.length; i++) {
            if (timerStop[i] == 0L && timerStart[i] <= t0) {
                timerStart[i] += duration;
            }
        }
    }

    // ---- shared ----

    private GameScreen screen;

    // ---- sprite sheet ----

    private Image image;
    // Source rectangles in the image. Index frameCount holds the extent of all frames.
    private short[] frameX;
    private short[] frameY;
    private short[] frameW;
    private short[] frameH;
    public int frameCount;
    // Where each frame is drawn relative to the point it is drawn at.
    public short[] offsetsX;
    public short[] offsetsY;
    // Named animations from the .ani file.
    private String[] animNames;
    private short[] animStarts;
    private short[] animLengths;
    // Background sheets: frames 0 .. scrollPos-1 are the points of the level path, frames
    // scrollPos, scrollPos+1 and scrollPos+2 the back, middle and front layers.
    public int scrollPos;

    // ---- animation player ----

    public int frame;
    public int animationStart;
    private int animationLength;

    // ---- contact record ----

    public int time;
    public int kind;
    public RowScroller handler;
    public RowScroller owner;

    // ---- level list and level definition ----

    // Level list: the selected level and its definition.
    // Level definition: the number of moves (index), the time limit in ms, 0 when not timed
    // (frameCount), the background number (param), the intro text 135+baseIndex and the level
    // number (id).
    public int index;
    public MenuPanel session;
    private MenuPanel[] levelList;
    public int param;
    public int baseIndex;
    public int id;
    public int entryId;
    private int powerUps;
    private int levelFlags;

    // ---- play-area rectangle ----

    public int left;
    public int width;
    public int top;
    // visible height (param above) and hidden background height
    public int offset;

    // ---- digit selector ----

    public boolean enabled;
    public int digit;

    // ---- score popup ----

    private boolean shown;
    private int scoreBase;

    // ---- score table page ----

    public int entryCount;
    public String[] entryNames;
    public int[] entryScores;
    public int position;

    public MenuPanel() {
    }

    public MenuPanel(boolean list) {
        this();
    }

    public MenuPanel(GameScreen screen) {
        this();
        this.screen = screen;
    }

    public MenuPanel(GameScreen screen, boolean digits) {
        this(screen);
    }

    public MenuPanel(GameScreen screen, boolean popup, boolean popup2) {
        this(screen);
    }

    public MenuPanel(GameScreen screen, boolean sheet, boolean sheet2, boolean sheet3) {
        this(screen);
    }

    public MenuPanel(GameScreen screen, boolean sheet, boolean sheet2, boolean sheet3, boolean sheet4) {
        this(screen);
    }

    // An animation player on the frames and animations of a loaded sheet.
    public MenuPanel(MenuPanel sheet) {
        this(sheet.screen);
        this.image = sheet.image;
        this.frameX = sheet.frameX;
        this.frameY = sheet.frameY;
        this.frameW = sheet.frameW;
        this.frameH = sheet.frameH;
        this.frameCount = sheet.frameCount;
        this.offsetsX = sheet.offsetsX;
        this.offsetsY = sheet.offsetsY;
        this.animNames = sheet.animNames;
        this.animStarts = sheet.animStarts;
        this.animLengths = sheet.animLengths;
        this.scrollPos = sheet.scrollPos;
    }

    // ---- sprite sheet ----

    public void load(String png, String dat) {
        load(png, dat, null);
    }

    /**
     * .dat: short frame count, then per frame short x, y, w, h (source rectangle in the png) and
     * short offsetX, offsetY. .ani: short animation count, then per animation a UTF name, short
     * start frame and short length. A sheet that fails to load keeps no frames.
     */
    public void load(String png, String dat, String ani) {
        frameCount = 0;
        frameX = new short[1];
        frameY = new short[1];
        frameW = new short[1];
        frameH = new short[1];
        offsetsX = new short[1];
        offsetsY = new short[1];
        animNames = new String[0];
        animStarts = new short[0];
        animLengths = new short[0];
        try {
            image = Image.createImage(png);
            DataInputStream input = GraphicalFont.openResource(dat);
            try {
                int count = input.readShort();
                short[] x = new short[count + 1];
                short[] y = new short[count + 1];
                short[] w = new short[count + 1];
                short[] h = new short[count + 1];
                short[] ox = new short[count + 1];
                short[] oy = new short[count + 1];
                for (int i = 0; i < count; i++) {
                    x[i] = input.readShort();
                    y[i] = input.readShort();
                    w[i] = input.readShort();
                    h[i] = input.readShort();
                    ox[i] = input.readShort();
                    oy[i] = input.readShort();
                    // The extra entry is the extent of the whole set, offsets included.
                    w[count] = (short) Math.max(w[count], ox[i] + w[i]);
                    h[count] = (short) Math.max(h[count], oy[i] + h[i]);
                }
                frameX = x;
                frameY = y;
                frameW = w;
                frameH = h;
                offsetsX = ox;
                offsetsY = oy;
                frameCount = count;
                scrollPos = count - 3;
            } finally {
                input.close();
            }
            if (ani != null) {
                input = GraphicalFont.openResource(ani);
                try {
                    int count = input.readShort();
                    String[] names = new String[count];
                    short[] starts = new short[count];
                    short[] lengths = new short[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = input.readUTF();
                        starts[i] = input.readShort();
                        lengths[i] = input.readShort();
                    }
                    animNames = names;
                    animStarts = starts;
                    animLengths = lengths;
                } finally {
                    input.close();
                }
            }
        } catch (Exception e) {
        }
    }

    // Frame i's width; index frameCount gives the width of the whole set. A frame the sheet
    // does not have measures 0.
    public int frameWidth(int i) {
        return i < frameW.length ? frameW[i] : 0;
    }

    public int frameHeight(int i) {
        return i < frameH.length ? frameH[i] : 0;
    }

    // Draws frame f with its offset from (x, y); flipped, it is mirrored about x.
    public void draw(Graphics g, int f, int x, int y, boolean flip) { drawFrame(g, f, x, y, flip); }
    public void drawFrame(Graphics g, int f, int x, int y, boolean flip) {
        if (image == null || f >= frameCount) {
            return;
        }
        int w = frameW[f];
        int h = frameH[f];
        if (w <= 0 || h <= 0) {
            return;
        }
        if (flip) {
            g.drawRegion(image, frameX[f], frameY[f], w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                    x - offsetsX[f] - w, y + offsetsY[f], Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawRegion(image, frameX[f], frameY[f], w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE,
                    x + offsetsX[f], y + offsetsY[f], Graphics.TOP | Graphics.LEFT);
        }
    }

    // Screen x of path point i (the centre of frame i) for a background drawn at x.
    public int screenX(int x, int i, boolean flip) {
        int dx = offsetsX[i] + (frameW[i] >> 1);
        return flip ? x - dx : x + dx;
    }

    // Screen y of path point i for a background drawn at y.
    public int screenY(int y, int i) {
        return y + offsetsY[i] + (frameH[i] >> 1);
    }

    // ---- animation player ----

    // Selects the named animation and goes to its first frame.
    public void setAnimation(String name) {
        for (int i = 0; i < animNames.length; i++) {
            if (animNames[i].equals(name)) {
                animationStart = animStarts[i];
                animationLength = animLengths[i];
                frame = animationStart;
                return;
            }
        }
    }

    public int getAnimationLength() {
        return animationLength;
    }

    public void setFrame(int f) {
        frame = f;
    }

    // One step of the animation. The frame after the last one shows the finished animation:
    // it stays there, or with loop starts over.
    public void animate(boolean loop) {
        int end = animationStart + animationLength;
        if (frame < end) {
            frame++;
        } else if (loop) {
            frame = animationStart;
        }
    }

    // ---- level list and level definition ----

    // Levels come in stages of five; stage s is the pyramid's "stage"+s animation.
    private static final int STAGE_LEVELS = 5;
    private static final int STAGES = 6;
    // levelFlags bits
    private static final int BONUS = 1;
    private static final int DIGITS = 2;

    /**
     * One row per level: moves, time limit in seconds (0: not timed), background number,
     * power-ups allowed (bit k for power-up k), flags (1 bonus level, 2 digit keys), type of
     * each shot, intro text (135 + n: 0 moves, 1 timed, 2 bonus).
     */
    private static final int[] LEVELS = {
        30, 0, 1, 0x00, 0, 0, 0,
        30, 0, 1, 0x00, 0, 0, 0,
        28, 0, 1, 0x00, 0, 0, 0,
        28, 0, 1, 0x00, 0, 0, 0,
        0, 90, 1, 0x00, 0, 0, 1,
        28, 0, 2, 0x02, 0, 0, 0,
        26, 0, 2, 0x02, 0, 0, 0,
        0, 60, 2, 0x02, 1, 0, 2,
        26, 0, 2, 0x02, 0, 0, 0,
        0, 100, 2, 0x02, 0, 0, 1,
        26, 0, 3, 0x0a, 2, 0, 0,
        25, 0, 3, 0x0a, 2, 0, 0,
        25, 0, 3, 0x0a, 2, 0, 0,
        24, 0, 3, 0x0a, 2, 0, 0,
        0, 110, 3, 0x0a, 2, 0, 1,
        24, 0, 4, 0x1a, 2, 0, 0,
        23, 0, 4, 0x1a, 2, 0, 0,
        0, 60, 4, 0x1a, 3, 0, 2,
        23, 0, 4, 0x1a, 2, 0, 0,
        0, 120, 4, 0x1a, 2, 0, 1,
        22, 0, 5, 0x3a, 2, 0, 0,
        22, 0, 5, 0x3a, 2, 0, 0,
        21, 0, 5, 0x3a, 2, 0, 0,
        21, 0, 5, 0x3a, 2, 0, 0,
        0, 130, 5, 0x3a, 2, 0, 1,
        20, 0, 6, 0x3e, 2, 0, 0,
        20, 0, 6, 0x3e, 2, 0, 0,
        0, 60, 6, 0x3e, 3, 0, 2,
        19, 0, 6, 0x3e, 2, 0, 0,
        0, 150, 6, 0x3e, 2, 0, 1,
    };

    // Builds the 30 level definitions and selects the first.
    public void initialize() {
        int rows = LEVELS.length / 7;
        levelList = new MenuPanel[rows];
        for (int i = 0; i < rows; i++) {
            int row = i * 7;
            MenuPanel level = new MenuPanel();
            level.index = LEVELS[row];
            level.frameCount = LEVELS[row + 1] * 1000;
            level.param = LEVELS[row + 2];
            level.powerUps = LEVELS[row + 3];
            level.levelFlags = LEVELS[row + 4];
            level.entryId = LEVELS[row + 5];
            level.baseIndex = LEVELS[row + 6];
            level.id = i;
            levelList[i] = level;
        }
        getLevel(0);
    }

    // Number of stages opened once n levels are unlocked.
    public int stageCount(int n) {
        return Math.min(n / STAGE_LEVELS + 1, STAGES);
    }

    // Selects level i and returns its definition.
    public MenuPanel getLevel(int i) {
        index = i;
        session = levelList[i];
        return session;
    }

    public boolean isTimed() {
        return frameCount > 0;
    }

    // A bonus level: shots are taken off the board every frame and the score popup shows.
    public boolean isBonusLevel() {
        return (levelFlags & BONUS) != 0;
    }

    public boolean acceptsDigits() {
        return (levelFlags & DIGITS) != 0;
    }

    // Whether power-up k (1..5) may be used in this level.
    public boolean allowsPowerUp(int k) {
        return (powerUps & 1 << k) != 0;
    }

    // ---- play-area rectangle ----

    // Takes the part of the playfield that the screen shows: the whole field, centred, or
    // the screen width when the field is wider.
    public void attach(GameScreen screen) {
        this.screen = screen;
        int fieldWidth = screen.getFieldWidth();
        int screenWidth = screen.screenWidth;
        if (screenWidth <= fieldWidth) {
            left = 0;
            width = screenWidth;
        } else {
            left = screenWidth - fieldWidth >> 1;
            width = fieldWidth;
        }
    }

    // Centre x of the field in play coordinates.
    public int getX() {
        return left + (screen.getFieldWidth() >> 1);
    }

    // Centre x of the field measured from its left edge.
    public int getExtent() {
        return screen.getFieldWidth() >> 1;
    }

    // Bottom y of the visible play area.
    public int getAreaBottom() {
        return top + param;
    }

    // Draws the power-up tip lines centred in the play area.
    public void drawPanel(Graphics g) {
        char[][] lines = screen.powerUpTipLines;
        if (lines == null) {
            return;
        }
        GraphicalFont font = screen.currentFont;
        int step = GraphicalFont.getLineHeight() + 2;
        int y = top + (param - (step * lines.length - 2) >> 1);
        for (int i = 0; i < lines.length; i++) {
            font.drawCharsAt(g, lines[i], 0, lines[i].length, left + (width >> 1), y, Graphics.TOP | Graphics.HCENTER);
            y += step;
        }
    }

    // ---- digit selector ----

    public void initDigits() {
        enabled = true;
        digit = -1;
    }

    // ---- score popup (bonus levels) ----

    public void initPopup() {
        shown = false;
        scoreBase = 0;
    }

    // Shows the points scored from now on; showing it again keeps the count.
    public void show() {
        if (!shown) {
            shown = true;
            scoreBase = screen.getCounter(false);
        }
    }

    public void hide() {
        shown = false;
    }

    // Starts the count again from the current score.
    public void refresh() {
        scoreBase = screen.getCounter(false);
    }

    public void drawOverlay(Graphics g) {
        if (!shown) {
            return;
        }
        char[] text = new StringBuffer().append("+").append(screen.getCounter(false) - scoreBase).toString().toCharArray();
        MenuPanel area = screen.playArea;
        screen.font.drawCharsAt(g, text, 0, text.length, area.left + (area.width >> 1), area.top + (area.param >> 1),
                Graphics.TOP | Graphics.HCENTER);
    }
}
