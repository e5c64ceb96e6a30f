package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The launcher at the bottom of the play area: it holds the loaded shot, turns its aim with
 * LEFT/'4' and RIGHT/'6' and fires with FIRE/'5'. Positions are 16.16.
 */
public class StatusBar {
    public static final int SHOT_R = 3 << 16;
    private static final int SHOT_SPEED = 10 << 16;
    // Aim directions from 70 degrees left to 70 degrees right in 10 degree steps (16.16 sin/cos).
    private static final int[] SIN = {-61584, -56756, -50203, -42125, -32768, -22415, -11380, 0,
            11380, 22415, 32768, 42125, 50203, 56756, 61584};
    private static final int[] COS = {22415, 32768, 42125, 50203, 56756, 61584, 64540, 65536,
            64540, 61584, 56756, 50203, 42125, 32768, 22415};

    private GameScreen owner;
    private int x;
    private int y;
    private int width;
    private int height;
    private int aim;
    // Pixels the launcher is drawn below its place: it rises at level start and kicks back on a shot.
    private int recoil;
    private int guideX;
    private int guideY;

    public StatusBar(GameScreen owner) {
        this.owner = owner;
    }

    public void init() {
        width = 24;
        height = 12;
    }

    /** Places the launcher at the bottom centre of the play area. */
    public void reset() {
        x = owner.wallX[0] + owner.wallX[2] >> 1;
        y = (owner.playArea.top + owner.playArea.param - height) << 16;
    }

    /** Aims straight up. */
    public void clear() {
        aim = SIN.length >> 1;
        recoil = 0;
    }

    /** The launcher rises into place at level start. */
    public void start() {
        recoil = height;
    }

    /**
     * Frame start. A bonus level takes the waiting shot off at the end of every frame, so there
     * FIRE is read here, before that.
     */
    public void tick() {
        if (recoil > 0) {
            recoil--;
        }
        if (owner.gameData.session.isBonusLevel() && owner.playSubState == 2 && owner.isKeyPressed(GameScreen.confirmKeys)) {
            fireShot();
        }
    }

    /** Keeps the loaded shot on the muzzle. */
    public void move(int n) {
        RowScroller p = owner.entityWorld.find(owner.entityWorld.selectedId);
        if (p != null) {
            p.curX = p.prevX = muzzleX();
            p.curY = p.prevY = muzzleY();
        }
    }

    /** Works out the aim guide's end point after the frame's movement. */
    public void updateGuide() {
        guideX = x + BitFlags.scale(SIN[aim], 20 << 16);
        guideY = y - BitFlags.scale(COS[aim], 20 << 16);
    }

    /** Reads the aim and fire keys during normal play. */
    public void update() {
        if (owner.playSubState != 2) {
            return;
        }
        if (owner.isKeyPressed(GameScreen.leftKeys)) {
            aim = Math.max(aim - 1, 0);
        }
        if (owner.isKeyPressed(GameScreen.altUpKeys)) {
            aim = Math.min(aim + 1, SIN.length - 1);
        }
        if (owner.isKeyPressed(GameScreen.confirmKeys)) {
            fireShot();
        }
    }

    /** Fires the loaded shot along the aim. */
    public void fireShot() {
        RowScroller p = owner.entityWorld.take(owner.entityWorld.selectedId);
        if (p != null) {
            owner.flyingShots.launch(p, dirX(SHOT_SPEED), dirY(SHOT_SPEED));
            recoil = 3;
        }
    }

    public int dirX(int length) {
        return BitFlags.scale(SIN[aim], length);
    }

    public int dirY(int length) {
        return -BitFlags.scale(COS[aim], length);
    }

    public int muzzleX() {
        return x;
    }

    public int muzzleY() {
        return y - SHOT_R - 65536;
    }

    public int top() {
        return y;
    }

    public int left() {
        return x - (width << 15);
    }

    public int right() {
        return x + (width << 15);
    }

    public int getHeight() {
        return height;
    }

    public void drawStatus(Graphics g) {
        int left = owner.getLeftEdge() - (owner.wallX[0] >> 16);
        int cx = left + (x >> 16);
        int top = (y >> 16) + recoil;
        g.setColor(0xFFFF00);
        g.drawLine(cx, top, left + (guideX >> 16), (guideY >> 16) + recoil);
        g.setColor(0xA08040);
        g.fillRect(cx - (width >> 1), top, width, height);
    }
}
