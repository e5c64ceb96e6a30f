package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The upgrade store (levels 0..3 of the power-up upgrades, kept in record "a") and, in play, the
 * power-up capsules: a broken power-up stone drops one, it falls in 16.16, and when it lands on
 * the launcher its power-up (1 safety line, 2 extra shot, 3 later descent, 4 burst, 5 balls)
 * takes effect.
 */
public class Achievements {
    private static final int FALL = 1 << 16;
    private static final int GRAVITY = 1 << 14;
    private static final int MAX_FALL = 4 << 16;
    private static final int[] COLORS = {0, 0x40C040, 0x4080FF, 0xFF8000, 0xFF40FF, 0x00E0E0};

    private GameScreen owner;
    private int capacity;
    // levels and values are one array under two names; index 0 is the whole store, 1..6 the upgrades.
    public int[] levels;
    public int[] values;
    public boolean[] unlocked;
    // The upgrade last raised by a code (its name and rank are shown on screen 31).
    public int currentWorld;
    private RowScroller[] capsules;
    private int capsuleCount;
    private boolean active;

    public Achievements(GameScreen owner, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
    }

    public void init() {
        levels = new int[7];
        values = levels;
        unlocked = new boolean[7];
        capsules = new RowScroller[capacity];
        for (int i = 0; i < capacity; i++) {
            capsules[i] = new RowScroller(owner);
        }
    }

    public int getLevel(int i) {
        return levels[i];
    }

    public int getValue(int i) {
        return getLevel(i);
    }

    public int lookup(int i) {
        return getLevel(i);
    }

    public int getRank(int i) {
        return getLevel(i);
    }

    public void setLevel(int i, int level) {
        levels[i] = level;
    }

    public void setValue(int i, int level) {
        setLevel(i, level);
    }

    public void setDone(int i, boolean done) {
        unlocked[i] = done;
    }

    public void setUnlocked(int i, boolean done) {
        setDone(i, done);
    }

    public boolean isUnlocked(int i) {
        return unlocked[i];
    }

    public void reset() {
        capsuleCount = 0;
    }

    public void start() {
        active = true;
    }

    /** Off at the end of a level: capsules in the air are gone and no new one drops. */
    public void setActive(boolean on) {
        active = on;
        if (!on) {
            capsuleCount = 0;
        }
    }

    /** In play with no capsule falling. */
    public boolean isReady() {
        return active && capsuleCount == 0;
    }

    /** A power-up stone broke: its capsule starts to fall from where it was. */
    public void drop(RowScroller stone) {
        if (active && capsuleCount < capacity) {
            RowScroller c = capsules[capsuleCount++];
            c.type = stone.type;
            c.init(stone.curX, stone.curY, 4 << 16, 4 << 16, 0, FALL);
        }
    }

    /** Frame start: the capsules fall faster. */
    public void refresh() {
        for (int i = 0; i < capsuleCount; i++) {
            capsules[i].stepY = Math.min(capsules[i].stepY + GRAVITY, MAX_FALL);
        }
    }

    public void move(int n) {
        for (int i = 0; i < capsuleCount; i++) {
            RowScroller c = capsules[i];
            c.advance(n);
            if (c.curY - c.posY > owner.wallY[3]) {
                c.moving = false;
            }
        }
    }

    /** Contact (kind 8) of a capsule's bottom with the launcher's top within the launcher's width. */
    public int collect(MenuPanel[] records, int k) {
        StatusBar launcher = owner.launcher;
        int top = launcher.top();
        for (int i = 0; i < capsuleCount && k < records.length; i++) {
            RowScroller c = capsules[i];
            int dy = c.curY - c.prevY;
            if (c.moving && dy > 0 && c.curY + c.posY > top && c.prevY + c.posY <= top
                    && c.curX + c.posX > launcher.left() && c.curX - c.posX < launcher.right()) {
                MenuPanel r = records[k++];
                r.time = BitFlags.fixedDiv(top - c.prevY - c.posY, dy);
                r.kind = 8;
                r.handler = c;
                r.owner = c;
            }
        }
        return k;
    }

    public void rewindTo(int n3) {
        for (int i = 0; i < capsuleCount; i++) {
            capsules[i].interpolate(n3);
        }
    }

    /** The launcher caught the capsule: bonus points and its power-up. */
    public void collectCapsule(RowScroller c) {
        c.moving = false;
        owner.layoutLabel(50, 1, 0, 0, c.curX - owner.wallX[0], c.curY, true, 1);
        switch (c.type) {
            case 1:
                owner.hudView.start();
                owner.loadTextPage(3);
                break;
            case 2:
                owner.entityWorld.addExtra();
                owner.loadTextPage(4);
                break;
            case 3:
                owner.entityWorld.extend();
                owner.loadTextPage(1);
                break;
            case 4:
                owner.effects.activate();
                owner.loadTextPage(6);
                break;
            case 5:
                for (int i = 0; i < owner.balls.length; i++) {
                    owner.balls[i].reset();
                }
                owner.loadTextPage(5);
                break;
        }
    }

    /** Frame end: caught and lost capsules are taken out. */
    public void save() {
        int n = 0;
        for (int i = 0; i < capsuleCount; i++) {
            RowScroller c = capsules[i];
            if (c.moving) {
                capsules[i] = capsules[n];
                capsules[n++] = c;
            }
        }
        capsuleCount = n;
    }

    public void drawAchievements(Graphics g) {
        int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
        for (int i = 0; i < capsuleCount; i++) {
            RowScroller c = capsules[i];
            g.setColor(COLORS[c.type]);
            g.fillRoundRect(left + (c.curX - c.posX >> 16), c.curY - c.posY >> 16, c.posX >> 15, c.posY >> 15, 4, 4);
        }
    }
}
