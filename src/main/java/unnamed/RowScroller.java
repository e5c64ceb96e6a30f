package unnamed;

import javax.microedition.lcdui.Graphics;

public class RowScroller {
    // Package access so the subclasses (Sprite) and the entity world reach the screen.
    GameScreen owner;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int curX;
    public int curY;
    public int stepX;
    public int stepY;
    // Safety-line phase and row (0 idle, 1 rising, 2 up, 3 falling). Named apart from the
    // ImageScroller flags row/state, which mean visible and right-aligned there.
    private int state;
    private int row;
    public int minRow;
    public boolean moving;
    // Entity-world role: the piece's id and type (shot type or stone type, 1..5 carry a power-up),
    // and the hits a shot has scored since it was fired.
    public int id;
    public int type;
    public int hits;

    public RowScroller() {
    }

    public RowScroller(GameScreen owner) {
        this();
        this.owner = owner;
    }

    public void onEvent(MenuPanel panel) {
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void init(int i, int j, int k, int l, int i1, int j1) {
        posX = k;
        posY = l;
        stepX = i1;
        stepY = j1;
        curX = i;
        prevX = curX;
        curY = j;
        prevY = curY;
        moving = true;
    }

    public void advance(int dt){
        prevX = curX;
        prevY = curY;
        curX += BitFlags.scale(stepX, dt);
        curY += BitFlags.scale(stepY, dt);
    }

    public final void interpolate(int alpha) {
        curX = prevX + BitFlags.scale(alpha, curX - prevX);
        curY = prevY + BitFlags.scale(alpha, curY - prevY);
    }

    public boolean isDone() {
        return state == 2;
    }

    private int targetRow(){
        return owner.playArea.getAreaBottom() + 1;
    }

    public void reset() {
        state = 0;
        row = targetRow();
        minRow = owner.playArea.getAreaBottom() - (owner.launcher.getHeight() >> 1);
        init(owner.playArea.getX() << 16, row << 16, owner.getFieldWidth() << 15, 1 << 15, 0, 0);
    }

    public void paint(Graphics g) {
        int x = owner.playArea.left;
        int w = owner.playArea.width;
        if (state != 0) {
            int col = g.getColor();
            g.setColor(0x8000);
            g.drawLine(x, row, x + w, row);
            g.setColor(col);
        }
    }

    public void checkStart() {
        int time = Tables.offsets[owner.gameState.lookup(3)];
        if (isDone() && MenuPanel.getTimer(1) > time) {
            state = 3;
        }
    }

    public void finish() {
        if (isDone() || state == 1) {
            state = 3;
        }
    }
    
   
    public void start() {
        if (state == 0) {        
            state = 1;
        } else if (state == 2) {
            MenuPanel.resetTimer(1);
        }  else if (state == 3) {
        	state = 1;
        }
    }

    public void update() {
        if (state != 0) {
            if (state == 1) {
                row = Math.max(row - 1, minRow);
                if (row == minRow) {
                    state = 2;
                    MenuPanel.resetTimer(1);
                    return;
                }
            } else if (state == 3) {
                int r = targetRow();
                row = Math.min(row + 1, r);
                if (r == row) {
                    state = 0;
                }
            }
            // The body set up by reset() follows the drawn line, so contacts are found where it is
            // seen.
            curY = row << 16;
            prevY = curY;
        }
    }

    public void draw(Graphics g) {
        paint(g);
    }

    public boolean isBusy() {
        return state != 0;
    }

    /**
     * Entity-world role: puts a piece made by BitFlags.create into play. A piece whose id is the
     * world's selectedId is the next shot and goes onto the launcher; any other is a stone.
     */
    public void release() {
        owner.entityWorld.add(this);
    }

    /**
     * Contact record from the collision step. The handler is the moving piece: kinds 1 and 4
     * reverse its x speed (wall side, stone side), kinds 2 and 16 its y speed (ceiling or safety
     * line, stone top or bottom); a piercing shot (BitFlags.enable) keeps its course through
     * stones. Kind 8 is a power-up capsule landing on the launcher. For kinds 4 and 16 the record's
     * owner is the stone, which is then struck.
     */
    public void handle(MenuPanel record) {
        if (record.handler != this) {
            owner.entityWorld.strike(this, record.handler);
            return;
        }
        switch (record.kind) {
            case 8:
                owner.gameState.collectCapsule(this);
                break;
            case 4:
                if (!owner.entityWorld.isEnabled()) {
                    stepX = -stepX;
                }
                break;
            case 1:
                stepX = -stepX;
                break;
            case 16:
                if (!owner.entityWorld.isEnabled()) {
                    stepY = -stepY;
                }
                break;
            case 2:
                stepY = -stepY;
                break;
        }
    }
}
