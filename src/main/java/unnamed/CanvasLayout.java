package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fired shots in flight: they move in 16.16 and give the collision step their earliest
 * contact with the walls, the safety line and the stones (swept, so fast shots cannot pass
 * through). A shot below the open bottom leaves play in flush().
 */
public class CanvasLayout {
    private static final int CAPACITY = 8;

    private GameScreen owner;
    private RowScroller[] shots;
    private int shotCount;
    // Entry and exit times of the last slab() axis.
    private int slabIn;
    private int slabOut;
    // No shot in flight, so there is nothing to collide.
    public boolean locked;

    public CanvasLayout(GameScreen owner) {
        this.owner = owner;
    }

    public void init() {
        shots = new RowScroller[CAPACITY];
        locked = true;
    }

    /** Drops every shot in flight back into the world's pool. */
    public void reset() {
        for (int i = 0; i < shotCount; i++) {
            owner.entityWorld.recycle(shots[i]);
            shots[i] = null;
        }
        shotCount = 0;
        locked = true;
    }

    public void launch(RowScroller p, int vx, int vy) {
        p.init(p.curX, p.curY, StatusBar.SHOT_R, StatusBar.SHOT_R, vx, vy);
        p.hits = 0;
        shots[shotCount++] = p;
        locked = false;
    }

    public void move(int n) {
        for (int i = 0; i < shotCount; i++) {
            shots[i].advance(n);
        }
    }

    /** Adds each flying shot's earliest contact in this sub-step to records[k..]; returns the new k. */
    public int collect(MenuPanel[] records, int k) {
        RowScroller[] bodies = owner.entityWorld.getBodies();
        for (int i = 0; i < shotCount && k < records.length; i++) {
            RowScroller p = shots[i];
            int best = Integer.MAX_VALUE;
            int kind = 0;
            RowScroller hit = p;
            int dx = p.curX - p.prevX;
            int dy = p.curY - p.prevY;
            int t;
            if (dx < 0 && p.curX - p.posX < owner.wallX[0] && p.prevX - p.posX >= owner.wallX[0]) {
                t = BitFlags.fixedDiv(p.prevX - p.posX - owner.wallX[0], -dx);
                if (t < best) { best = t; kind = 1; }
            }
            if (dx > 0 && p.curX + p.posX > owner.wallX[2] && p.prevX + p.posX <= owner.wallX[2]) {
                t = BitFlags.fixedDiv(owner.wallX[2] - p.prevX - p.posX, dx);
                if (t < best) { best = t; kind = 1; }
            }
            if (dy < 0 && p.curY - p.posY < owner.wallY[1] && p.prevY - p.posY >= owner.wallY[1]) {
                t = BitFlags.fixedDiv(p.prevY - p.posY - owner.wallY[1], -dy);
                if (t < best) { best = t; kind = 2; }
            }
            int line = owner.hudView.curY;
            if (owner.hudView.isBusy() && dy > 0 && p.curY + p.posY > line && p.prevY + p.posY <= line) {
                t = BitFlags.fixedDiv(line - p.prevY - p.posY, dy);
                if (t < best) { best = t; kind = 2; }
            }
            for (int j = 0; j < owner.entityWorld.count; j++) {
                RowScroller s = bodies[j];
                if (!owner.entityWorld.isStone(s)) {
                    continue;
                }
                // Slab test of the shot's centre against the stone grown by the shot's size.
                if (!slab(p.prevX, s.curX, s.posX + p.posX, dx)) {
                    continue;
                }
                int inX = slabIn;
                int outX = slabOut;
                if (!slab(p.prevY, s.curY, s.posY + p.posY, dy)) {
                    continue;
                }
                t = Math.max(inX, slabIn);
                if (t >= 0 && t <= 65536 && t < Math.min(outX, slabOut) && t < best) {
                    best = t;
                    kind = inX > slabIn ? 4 : 16;
                    hit = s;
                }
            }
            if (kind != 0) {
                MenuPanel r = records[k++];
                r.time = best;
                r.kind = kind;
                r.handler = p;
                r.owner = hit;
            }
        }
        return k;
    }

    /**
     * One axis of the slab test: the shot's centre moves from prev by d in the frame; the stone's
     * slab is centre +- half. The entry and exit times (16.16 of the frame) go to slabIn/slabOut;
     * false when the shot stays outside the slab.
     */
    private boolean slab(int prev, int centre, int half, int d) {
        if (d == 0) {
            slabIn = Integer.MIN_VALUE;
            slabOut = Integer.MAX_VALUE;
            return Math.abs(prev - centre) < half;
        }
        int a = BitFlags.fixedDiv(centre - half - prev, d);
        int b = BitFlags.fixedDiv(centre + half - prev, d);
        slabIn = Math.min(a, b);
        slabOut = Math.max(a, b);
        return true;
    }

    /** Moves the shots back to the contact time n3 of this sub-step. */
    public void rewindTo(int n3) {
        for (int i = 0; i < shotCount; i++) {
            shots[i].interpolate(n3);
        }
    }

    /**
     * Shots out through the open bottom (or past a wall while contacts were off) go back to the
     * pool and end their turn.
     */
    public void flush() {
        for (int i = shotCount - 1; i >= 0; i--) {
            RowScroller p = shots[i];
            if (p.curY - p.posY > owner.wallY[3] || p.curX + p.posX < owner.wallX[0]
                    || p.curX - p.posX > owner.wallX[2] || p.curY + p.posY < owner.wallY[1]) {
                System.arraycopy(shots, i + 1, shots, i, shotCount - i - 1);
                shots[--shotCount] = null;
                owner.entityWorld.recycle(p);
                owner.entityWorld.shotDone();
            }
        }
        locked = shotCount == 0;
    }

    /** Index in the world's items of the first stone on the aim line, -1 when it hits none. */
    public int selectIndex() {
        BitFlags world = owner.entityWorld;
        StatusBar launcher = owner.launcher;
        int x = launcher.muzzleX();
        int y = launcher.muzzleY();
        int sx = launcher.dirX(2 << 16);
        int sy = launcher.dirY(2 << 16);
        while (y > owner.wallY[1] && x > owner.wallX[0] && x < owner.wallX[2]) {
            for (int i = 0; i < world.count; i++) {
                RowScroller s = world.items[i];
                if (world.isStone(s) && Math.abs(x - s.curX) < s.posX && Math.abs(y - s.curY) < s.posY) {
                    return i;
                }
            }
            x += sx;
            y += sy;
        }
        return -1;
    }

    public void drawLayout(Graphics g) {
        int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < shotCount; i++) {
            RowScroller p = shots[i];
            g.fillArc(left + (p.curX - p.posX >> 16), p.curY - p.posY >> 16, p.posX >> 15, p.posY >> 15, 0, 360);
        }
    }
}
