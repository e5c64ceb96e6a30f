package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Particles in 16.16: the burst of power-up 4 (sparks fanning up from the launcher that break
 * the stones they touch, drawn in front) and debris (drawn behind). When a level is lost the
 * field crumbles into debris that stays on screen.
 */
public class EffectLayer {
    private static final int SPARKS = 12;
    private static final int SPARK_LIFE = 20;
    private static final int DEBRIS_LIFE = 15;
    private static final int GRAVITY = 1 << 15;
    private static final int[] BACKGROUND_COLORS = {0xC8A060, 0xA0A0A0, 0xD0C080, 0x808060};

    private GameScreen owner;
    private int capacity;
    private int[] x;
    private int[] y;
    private int[] vx;
    private int[] vy;
    private int[] life;
    // true: a burst spark (layer 2, breaks stones); false: debris (layer 1).
    private boolean[] spark;
    public int count;
    // 4 while burst sparks fly, -1 otherwise (see GameScreen.isTypeAbsent).
    public int activeType;
    private int debrisColor;

    public EffectLayer(GameScreen owner, int capacity) {
        this.owner = owner;
        this.capacity = capacity;
    }

    public void init() {
        x = new int[capacity];
        y = new int[capacity];
        vx = new int[capacity];
        vy = new int[capacity];
        life = new int[capacity];
        spark = new boolean[capacity];
        activeType = -1;
    }

    /** Debris takes the stone colour of the level's background. */
    public void setBackground(int bg) {
        debrisColor = BACKGROUND_COLORS[bg % BACKGROUND_COLORS.length];
    }

    public void reset() {
        clear();
    }

    public void clear() {
        count = 0;
        activeType = -1;
    }

    private void add(int px, int py, int dx, int dy, int frames, boolean isSpark) {
        if (count < capacity) {
            x[count] = px;
            y[count] = py;
            vx[count] = dx;
            vy[count] = dy;
            life[count] = frames;
            spark[count] = isSpark;
            count++;
        }
    }

    /** Power-up 4: a fan of sparks from the launcher. */
    public void activate() {
        StatusBar launcher = owner.launcher;
        for (int i = 0; i < SPARKS; i++) {
            int dx = (i - (SPARKS >> 1)) << 15;
            add(launcher.muzzleX(), launcher.muzzleY(), dx, -(8 << 16) + Math.abs(dx), SPARK_LIFE, true);
        }
        activeType = 4;
    }

    /**
     * Once a frame: particles age and debris falls; in a lost level (sub-state 7) the lowest stone
     * crumbles into debris each frame, and debris no longer ages.
     */
    public void tick() {
        boolean lost = owner.playSubState == 7;
        if (lost) {
            RowScroller s = owner.entityWorld.crumble();
            if (s != null) {
                for (int i = -1; i <= 1; i++) {
                    add(s.curX + i * s.posX / 2, s.curY, i << 16, -(1 << 16), DEBRIS_LIFE, false);
                }
            }
        }
        int n = 0;
        boolean sparks = false;
        for (int i = 0; i < count; i++) {
            if (!spark[i]) {
                vy[i] += GRAVITY;
            }
            if (spark[i] || !lost) {
                life[i]--;
            }
            if (life[i] > 0) {
                sparks |= spark[i];
                x[n] = x[i];
                y[n] = y[i];
                vx[n] = vx[i];
                vy[n] = vy[i];
                life[n] = life[i];
                spark[n] = spark[i];
                n++;
            }
        }
        count = n;
        activeType = sparks ? 4 : -1;
    }

    public void move(int n) {
        int bottom = owner.wallY[3];
        for (int i = 0; i < count; i++) {
            x[i] += BitFlags.scale(vx[i], n);
            y[i] = Math.min(y[i] + BitFlags.scale(vy[i], n), bottom - 65536);
        }
    }

    /** A spark inside a live stone breaks it and burns out. */
    public void collide(RowScroller[] bodies, RowScroller[] pool) {
        for (int i = 0; i < count; i++) {
            if (!spark[i] || life[i] <= 0) {
                continue;
            }
            for (int j = 0; j < bodies.length && bodies[j] != null; j++) {
                RowScroller s = bodies[j];
                if (Math.abs(x[i] - s.curX) < s.posX && Math.abs(y[i] - s.curY) < s.posY
                        && owner.entityWorld.hit(s, 1, 6, false)) {
                    life[i] = 0;
                    break;
                }
            }
        }
    }

    public void drawEffects(Graphics g, int layer) {
        int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
        boolean front = layer == 2;
        g.setColor(front ? 0xFFFF80 : debrisColor);
        for (int i = 0; i < count; i++) {
            if (spark[i] == front && life[i] > 0) {
                g.fillRect(left + (x[i] >> 16) - 1, (y[i] >> 16) - 1, 3, 3);
            }
        }
    }
}
