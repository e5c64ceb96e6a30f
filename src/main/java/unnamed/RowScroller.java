package unnamed;

import javax.microedition.lcdui.Graphics;

public class RowScroller {
    private GameScreen owner;
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int curX;
    public int curY;
    public int stepX;
    public int stepY;
    private int state;
    private int row;
    public int minRow;
    public boolean moving;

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
        return owner.bodyMenu.getItemCount() + 1;
    }

    public void reset() {
        state = 0;
        row = targetRow();
        minRow = owner.bodyMenu.getItemCount() - (owner.keyInput.getHeight() >> 1);
        init(owner.bodyMenu.getX() << 16, row << 16, owner.getPanelHeight() << 15, 1 << 15, 0, 0);
    }

    public void paint(Graphics g) {
        int x = owner.bodyMenu.left;
        int w = owner.bodyMenu.width;
        if (state != 0) {
            int col = g.getColor();
            g.setColor(0x8000);
            g.drawLine(x, row, x + w, row);
            g.setColor(col);
        }
    }

    public void checkStart() {
        int time = Tables.offsets[owner.gameState.lookup(3)];
        if (isDone() && MenuPanel.getTickCount(1) > time) {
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
            MenuPanel.onStateChanged(1);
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
                    MenuPanel.onStateChanged(1);
                    return;
                }
            } else if (state == 3) {
                int r = targetRow();
                row = Math.min(row + 1, r);
                if (r == row) {
                    state = 0;
                }
            }
        }
    }
}
