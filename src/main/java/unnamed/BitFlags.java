package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static 16.16 helpers and flag tests, and (as an instance) the entity world of the play screen:
 * the stones on the field, the shot waiting on the launcher and the turn flow between shots.
 * Pieces are RowScrollers (16.16 centre curX/curY, half-extents posX/posY, speed stepX/stepY);
 * x runs between owner.wallX[0] and owner.wallX[2], y is the screen y.
 */
public class BitFlags {
    // The top wall sits this far above the screen top (16.16).
    public static final int margin = 4 << 16;
    // Image base names of the two-image list that GraphicalFont.initItems loads.
    public static String[] frameNames = {"/item0", "/item1"};

    private static final int LANES = 8;
    private static final int ROWS = 5;
    private static final int MAX = 64;
    private static final int STONE_H = 10;
    // A descent moves the field down one row in this many frames, once every DESCENT_PERIOD shots.
    private static final int DESCENT_FRAMES = 8;
    private static final int DESCENT_PERIOD = 5;
    private static final int[] COLORS = {0xC8A060, 0x40C040, 0x4080FF, 0xFF8000, 0xFF40FF, 0x00E0E0};

    private GameScreen owner;
    public RowScroller[] items;
    public int count;
    public RowScroller[] pool;
    private int poolSize;
    public int selectedId;
    // Per lane (column) the id of its lowest stone, -1 when the lane is empty.
    public int[] slots;
    // Shots in play (loaded or flying) plus a running descent; 0 means the next shot is due.
    public int statusTicks;
    // A descent is due once the turn is over.
    public boolean pending;
    private RowScroller[] struck;
    private int struckCount;
    private int nextId;
    private int shotsFired;
    private boolean enabled;
    // 16.16 frames left of the running descent.
    private int descent;
    private int stoneW;

    public BitFlags(GameScreen owner) {
        this.owner = owner;
        items = new RowScroller[MAX];
        pool = new RowScroller[MAX];
        struck = new RowScroller[MAX];
        for (poolSize = 0; poolSize < MAX; poolSize++) {
            pool[poolSize] = new RowScroller(owner);
        }
        slots = new int[LANES];
        for (int i = 0; i < LANES; i++) {
            slots[i] = -1;
        }
        selectedId = -1;
    }

    public static int scale(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    public static int fixedDiv(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    public static int minValue(int a, int b) {
        return Math.min(a, b);
    }

    public static boolean isSet(int mask, int value) {
        return (value & mask) != 0;
    }

    public static boolean hasBit(int mask, int value) {
        return isSet(mask, value);
    }

    /**
     * Purchase/upgrade flags ("bce_isUpgraded"). No store is reachable from this build, so no
     * purchase can be recorded and every flag answers unpaid.
     */
    public static boolean isSet(String flag) {
        return false;
    }

    public RowScroller[] getBodies() {
        return items;
    }

    /**
     * Takes a piece from the pool with the given type, centred at (x, y): x in pixels from the
     * field's left wall, y in screen pixels, sized as a stone. It is not in play until release().
     */
    public RowScroller create(int type, int x, int y) {
        RowScroller p = pool[--poolSize];
        p.id = nextId++;
        p.type = type;
        p.hits = 0;
        p.init(owner.wallX[0] + (x << 16), y << 16, ((stoneW >> 1) - 1) << 16, (STONE_H >> 1) << 16, 0, 0);
        p.moving = false;
        return p;
    }

    /** Called by RowScroller.release(): the selected piece goes onto the launcher, others are stones. */
    public void add(RowScroller p) {
        items[count++] = p;
        if (p.id == selectedId) {
            statusTicks++;
            p.init(owner.launcher.muzzleX(), owner.launcher.muzzleY(), StatusBar.SHOT_R, StatusBar.SHOT_R, 0, 0);
            p.moving = false;
        } else {
            p.moving = true;
        }
    }

    public RowScroller find(int id) {
        for (int i = 0; i < count; i++) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /** Takes the piece out of play without pooling it (the fired shot). */
    public RowScroller take(int id) {
        for (int i = 0; i < count; i++) {
            RowScroller p = items[i];
            if (p.id == id) {
                System.arraycopy(items, i + 1, items, i, count - i - 1);
                items[--count] = null;
                if (id == selectedId) {
                    selectedId = -1;
                }
                return p;
            }
        }
        return null;
    }

    public void remove(int id) {
        boolean shot = id == selectedId;
        RowScroller p = take(id);
        if (p != null) {
            recycle(p);
            if (shot) {
                statusTicks--;
            }
        }
    }

    public void recycle(RowScroller p) {
        pool[poolSize++] = p;
    }

    /** A fired shot has left the field. */
    public void shotDone() {
        statusTicks--;
        enabled = false;
        shotsFired++;
        if (shotsFired % DESCENT_PERIOD == 0) {
            pending = true;
        }
    }

    /** A shot (the record's handler) struck the stone; each further stone of that shot multiplies. */
    public void strike(RowScroller stone, RowScroller shot) {
        if (isStone(stone)) {
            shot.hits++;
            hit(stone, shot.hits, 0, true);
        }
    }

    /** Breaks a live stone and scores it; the stone leaves the field in removeNextStruck(). */
    public boolean hit(RowScroller stone, int multiplier, int category, boolean showLabel) {
        if (!isStone(stone)) {
            return false;
        }
        stone.moving = false;
        struck[struckCount++] = stone;
        int points = stone.type >= 1 && stone.type <= 5 ? 50 : 10;
        owner.layoutLabel(points, multiplier, 0, 0, stone.curX - owner.wallX[0], stone.curY, showLabel, category);
        return true;
    }

    public boolean isStone(RowScroller p) {
        return p.moving && p.id != selectedId;
    }

    /** Removes one struck stone (dropping its power-up capsule); false when none is left. */
    public boolean removeNextStruck() {
        if (struckCount == 0) {
            return false;
        }
        RowScroller s = struck[--struckCount];
        struck[struckCount] = null;
        if (s.type >= 1 && s.type <= 5) {
            owner.gameState.drop(s);
        }
        remove(s.id);
        return true;
    }

    /** The lowest live stone, taken off the field (the crumbling of a lost level); null when none. */
    public RowScroller crumble() {
        RowScroller low = null;
        for (int i = 0; i < count; i++) {
            if (isStone(items[i]) && (low == null || items[i].curY > low.curY)) {
                low = items[i];
            }
        }
        if (low != null) {
            low.moving = false;
            struck[struckCount++] = low;
        }
        return low;
    }

    /**
     * End of frame: orders the pieces top to bottom for drawing, and while the level is in play
     * records each lane's lowest stone, counts the stones and ends the level once none is left.
     */
    public void sort() {
        for (int i = 1; i < count; i++) {
            RowScroller p = items[i];
            int j = i - 1;
            while (j >= 0 && items[j].curY > p.curY) {
                items[j + 1] = items[j];
                j--;
            }
            items[j + 1] = p;
        }
        if (!owner.isPhaseActive()) {
            return;
        }
        int stones = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = -1;
        }
        for (int i = 0; i < count; i++) {
            RowScroller p = items[i];
            if (isStone(p)) {
                stones++;
                // Sorted by y, so the last stone seen in a lane is its lowest.
                slots[laneOf(p)] = p.id;
            }
        }
        Sprite.stonesLeft = stones;
        if (stones == 0 && owner.playSubState == 2 && statusTicks == 0) {
            owner.setGameState(3);
        }
    }

    private int laneOf(RowScroller p) {
        int lane = ((p.curX - owner.wallX[0]) >> 16) / stoneW;
        return Math.max(0, Math.min(lane, LANES - 1));
    }

    /** k is 1-based: lane k-1. */
    public boolean isOccupied(int k) {
        return slots[k - 1] != -1;
    }

    public int getOffset() {
        return slots.length;
    }

    public boolean isEnd(int i) {
        return i < 0 || i >= slots.length;
    }

    /** Steps from lane i by step lanes (at least one); with clear set the lane's marker is dropped. */
    public int nextIndex(int i, int step, boolean clear, boolean wrap) {
        if (clear) {
            slots[i] = -1;
        }
        i += Math.max(step, 1);
        if (wrap) {
            i %= slots.length;
        }
        return i;
    }

    /** Marker 1 (first lane) or 2 (last lane): that lane's lowest stone is within two rows of the danger line. */
    public boolean isLaneNearDanger(int layer) {
        RowScroller p = find(slots[layer == 1 ? 0 : slots.length - 1]);
        return p != null && p.curY + p.posY >= dangerLine() - (2 * STONE_H << 16);
    }

    private int dangerLine() {
        return owner.launcher.top() - (STONE_H << 16);
    }

    /** Starts the pending descent: every stone glides one row down. */
    public void startDescent() {
        pending = false;
        int speed = fixedDiv(STONE_H << 16, DESCENT_FRAMES << 16);
        for (int i = 0; i < count; i++) {
            if (isStone(items[i])) {
                items[i].stepY = speed;
            }
        }
        descent = DESCENT_FRAMES << 16;
        statusTicks++;
    }

    public void move(int n) {
        if (descent <= 0) {
            return;
        }
        int d = Math.min(n, descent);
        int lowest = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            RowScroller p = items[i];
            if (p.id != selectedId) {
                p.advance(d);
                lowest = Math.max(lowest, p.curY + p.posY);
            }
        }
        descent -= d;
        if (descent == 0) {
            halt();
            statusTicks--;
            // Stones at the danger line lose the level.
            if (lowest >= dangerLine() && owner.playSubState == 2) {
                owner.setGameState(7);
            }
        }
    }

    private void halt() {
        descent = 0;
        for (int i = 0; i < count; i++) {
            items[i].stepY = 0;
        }
    }

    /** Level lost: the field stops and the loaded shot is dropped. */
    public void stop() {
        halt();
        pending = false;
        remove(selectedId);
    }

    /** Ends the turn flow: no loaded shot, no descent, nothing in play. The stones stay. */
    public void restart() {
        stop();
        enabled = false;
        statusTicks = 0;
    }

    /** Level start: a new field of ROWS rows by LANES lanes under the top bar. */
    public void reset() {
        restart();
        while (count > 0) {
            recycle(items[--count]);
            items[count] = null;
        }
        struckCount = 0;
        shotsFired = 0;
        selectedId = -1;
        nextId = 0;
        stoneW = ((owner.wallX[2] - owner.wallX[0]) >> 16) / LANES;
        int top = owner.playArea.top + 8;
        for (int row = 0; row < ROWS; row++) {
            for (int lane = 0; lane < LANES; lane++) {
                create(pickType(), lane * stoneW + (stoneW >> 1), top + row * (STONE_H + 1) + (STONE_H >> 1)).release();
            }
        }
    }

    // One stone in eight carries a power-up the level allows and that is not on the field yet.
    private int pickType() {
        if (owner.randomSource.nextRandomBelow(8) == 0) {
            int k = 1 + owner.randomSource.nextRandomBelow(5);
            if (owner.gameData.session.allowsPowerUp(k) && owner.isTypeAbsent(k)) {
                return k;
            }
        }
        return 0;
    }

    /** Power-up: the next shot pierces stones instead of bouncing. */
    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Power-up: the next descent comes a full period later. */
    public void extend() {
        shotsFired = 0;
        pending = false;
    }

    /** Power-up: one more shot. */
    public void addExtra() {
        owner.movesLeft++;
    }

    /** Power-up: breaks the stone at items[index]. */
    public void applyTarget(int index) {
        hit(items[index], 1, 0, true);
    }

    /** Layer 1: the stones; layer 2: the shot on the launcher. */
    public void drawEntity(Graphics g, int layer) {
        int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
        for (int i = 0; i < count; i++) {
            RowScroller p = items[i];
            if (layer == 1 && isStone(p)) {
                g.setColor(COLORS[p.type >= 0 && p.type < COLORS.length ? p.type : 0]);
                g.fillRect(left + (p.curX - p.posX >> 16), p.curY - p.posY >> 16, p.posX >> 15, p.posY >> 15);
            } else if (layer == 2 && p.id == selectedId) {
                g.setColor(0xFFFFFF);
                g.fillArc(left + (p.curX - p.posX >> 16), p.curY - p.posY >> 16, p.posX >> 15, p.posY >> 15, 0, 360);
            }
        }
    }
}
