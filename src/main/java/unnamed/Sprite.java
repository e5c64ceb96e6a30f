package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bonus ball (power-up 5): thrown up from the launcher, it falls under gravity, bounces off the
 * walls and the stones it breaks, and is gone once it drops out of the bottom.
 */
public class Sprite extends RowScroller {
    // Stones left on the field (BitFlags.sort keeps it).
    public static int stonesLeft;

    private static final int R = 4 << 16;
    private static final int SPEED = 9 << 16;
    private static final int GRAVITY = 1 << 13;
    private int color;

    public Sprite(GameScreen owner) {
        super(owner);
    }

    public void init() {
        moving = false;
    }

    /** Level start: ball index parks off the field. */
    public void reset(int index) {
        color = index == 0 ? 0xFF4040 : 0x40A0FF;
        stop();
    }

    /** Thrown from the launcher up at a random angle (up to 45 degrees either side). */
    public void reset() {
        StatusBar launcher = owner.launcher;
        int vx = (owner.randomSource.nextRandomBelow(91) - 45) * SPEED / 64;
        int vy = -(SPEED - Math.abs(vx) / 2);
        init(launcher.muzzleX(), launcher.muzzleY(), R, R, vx, vy);
    }

    public void stop() {
        moving = false;
        stepX = 0;
        stepY = 0;
    }

    public void step() {
        if (moving) {
            stepY += GRAVITY;
        }
    }

    public void move(int n) {
        if (!moving) {
            return;
        }
        advance(n);
        if (curX - posX < owner.wallX[0] && stepX < 0 || curX + posX > owner.wallX[2] && stepX > 0) {
            stepX = -stepX;
        }
        if (curY - posY < owner.wallY[1] && stepY < 0) {
            stepY = -stepY;
        }
        if (curY - posY > owner.wallY[3]) {
            moving = false;
        }
    }

    /** Breaks the live stones the ball overlaps and bounces back from them. */
    public void collide(RowScroller[] bodies, RowScroller[] pool) {
        if (!moving) {
            return;
        }
        for (int i = 0; i < bodies.length && bodies[i] != null; i++) {
            RowScroller s = bodies[i];
            if (Math.abs(curX - s.curX) < posX + s.posX && Math.abs(curY - s.curY) < posY + s.posY
                    && owner.entityWorld.hit(s, 1, 5, true)) {
                stepY = -stepY;
            }
        }
    }

    public void draw(Graphics g) {
        if (moving) {
            int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
            g.setColor(color);
            g.fillArc(left + (curX - posX >> 16), curY - posY >> 16, posX >> 15, posY >> 15, 0, 360);
        }
    }
}
