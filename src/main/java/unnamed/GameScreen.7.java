/*
 * Runs a game's main loop on a canvas. run() repeats one frame: apply any queued menu command, age
 * the shared key flags, call processEvents, repaint, serve the keyState handshake, then sleep so
 * the frame lasts about 80 ms. update advances per-frame timers, then moves every game object
 * through fixed-point sub-steps of the frame, stopping at each earliest collision and passing it
 * to the colliding actors' handlers. After movement it checks the timed-session limit and places
 * the indicators for keys 4 and 5. setGameState switches among numbered states and resets
 * components for each one. The flags array is shared under soundLock, and keyState is coordinated
 * through the saveData monitor.
 */
package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas
    implements Runnable, PlayerListener, UI {

    /**
     * run() acts on value 1 by setting it to 2 and waiting on saveData until notified, and on
     * value 3 by doing the same work without waiting and resetting it to 0; volatile so values
     * written by other threads reach the loop.
     */
    private volatile int keyState;
    /**
     * The frame loop in run() continues while this is true; once it is cleared, run() leaves the
     * loop and destroys the MIDlet.
     */
    public volatile boolean running;
    private boolean loaded;
    private byte[] saveData;
    // Guards the key flag arrays.
    private Object soundLock;
    private short[] shortBuffer;
    private long lastFrameTime;
    private long markedTime;
    /**
     * Twenty-three per-key state bytes that run() ages once per frame under soundLock; baseFlags
     * receives the values from before that aging.
     */
    private byte[] flags;
    private int total;
    private char[][] chatLines;
    private int[][] cellGrid;
    /**
     * Forty per-cell timers: a negative value means inactive, otherwise it holds elapsed
     * milliseconds, and update sets it to -1 once it reaches 800.
     */
    private int[] countdowns;
    private boolean timeBlink;
    private boolean dirty;
    /**
     * Entry 0 holds the slot number plus one that the key 4 indicator marks, and entry 1 does the
     * same for key 5; 0 means no slot is marked.
     */
    private int[] cellHeights;
    private int[] cooldowns;
    private int[][] table;
    /**
     * Three optional text readouts, hidden while null: run() writes the frame count per second
     * into entry 0, free memory into entry 1 and total memory into entry 2.
     */
    private char[][] codes;
    private byte[] baseFlags;
    private int offset;
    private Vector messageQueue;
    private int index;
    private int position;
    private int count;
    private int phase;
    private int step;
    private int mode;
    private int pressedMask;
    private boolean flipFlag;
    private int[] cellValues;
    private MenuPage activeItem;
    private boolean dangerZoneShown;
    private MenuPage[] activeActors;
    /**
     * Number of leading entries of activeActors that the collect calls filled during the current
     * sub-step.
     */
    private int activeCount2;
    private int rowIndex;
    private int columnIndex;
    private int cursorY;
    private int stage;
    private String[] commandNames;
    private String[] menuCommands;
    /**
     * Index of the command to apply at the start of the next frame, or -1 for none; 0 and 2 are
     * toggles, and other values index messageQueue.
     */
    private int lastSelection;
    private int repaintCount;
    public int originX;
    public int originY;
    public int areaWidth;
    public int areaHeight;
    public int margin;
    public int padding;
    public char[] baseTitle;
    public char[][] textLines;
    public Achievements achievements;
    public MenuPage bodyMenu;
    public RowScroller hudView;
    public Sprite[] balls;
    public EffectLayer effectLayer;
    public int lastLevel;
    public int fadeLevel;
    public int scrollSpeed;
    public int startIndex;
    public int coinCount2;
    /**
     * Milliseconds allowed in a timed session, compared against timer 3 in update.
     */
    public int timeLimit;
    public int coinCount;
    public boolean autoPlay;
    public boolean canScrollDown;
    public MenuPage fontMetrics;
    public char[] inputText;
    public int counter;
    public boolean awaitingSound;
    public CanvasLayout canvasLayout2;
    public MenuPage bonusView;
    public StatusBar statusBar;
    public InputHandler inputHandler;
    public MenuPage gameData;
    public char[] bannerText;
    public char[] currentTitle;
    public long frameStart;
    /**
     * Assign it through setGameState so that each state's resets and title handling run.
     */
    public int gameState;
    public int selection;
    public int cursorX2;

    /**
     * Advances one frame by delta milliseconds: timers and blinking first, then the
     * collision-bounded movement loop, then flushing and drawing, and finally the session-time and
     * slot-indicator checks that run only outside state 6.
     */
    private void update(int delta) {
        try {
            for (int i = 0; i < 40; ++i) {
                if (countdowns[i] >= 0) {
                    if (countdowns[i] < 800) {
                        countdowns[i] += delta;
                        // Each active cell moves up 2 units per frame until its 800 ms run ends.
                        cellGrid[i][1] -= 2;
                    } else {
                        countdowns[i] = -1;
                    }
                }
            }
            if (chatLines != null && MenuPage.getTimer(7) > 3500) {
                chatLines = null;
            }
            if (isIdle() && hasPendingAction()) {
                for (int i = 0; i < 4; i++) {
                    // Held keys 0 to 3 accumulate hold time; at 7000 ms the matching bit of
                    // cursorY is cleared.
                    if (wasHeld(i)) {
                        cellValues[i] += delta;
                        if (cellValues[i] >= 7000) {
                            cursorY &= ~(1 << i);
                        }
                    }
                }
                // After 6000 ms of hold time on key 0, key 2 is held as well, unless it is already
                // held.
                if (!isHeld(2) && cellValues[0] >= 6000) {
                    holdKey(2);
                }
            }
            if (hasPressedKeys()) {
                long delta2 = MenuPage.getTimer(11);
                // flipFlag alternates with uneven phases: it stays true for 400 ms and false for
                // 700 ms, measured by timer 11.
                if ((flipFlag && delta2 >= 400) || (!flipFlag && delta2 >= 700)) {
                    flipFlag = !flipFlag;
                    MenuPage.resetTimer(11);
                }
                for (int i = 0; i < 8; i++) {
                    if (isPressed(i)) {
                        cooldowns[i] += delta;
                        // A pressed key is released automatically once its accumulated time
                        // reaches 4000 ms.
                        if (cooldowns[i] >= 4000) {
                            releaseKey(i);
                        }
                    }
                }
            }
            statusBar.tick();
            achievements.refresh();
            hudView.update();
            if (MenuPage.getTimer(12) > 500) {
                // Toggling every 500 ms gives a one-second on/off cycle.
                dangerZoneShown = !dangerZoneShown;
                MenuPage.resetTimer(12);
            }
            if (Sprite.spriteCount <= 5 && MenuPage.getTimer(6) > 3000) {
                MenuPage.resetTimer(6);
            } else if (Sprite.spriteCount <= 10 && MenuPage.getTimer(5) > 6000) {
                MenuPage.resetTimer(5);
            }
            for (int i = 0; i < balls.length; i++) {
                balls[i].step();
            }
            effectLayer.tick();
            // n is the part of the frame still to move, starting at 65536 for the whole frame; the
            // loop stops once 4095 or less remains.
            int n = 65536;
            int n2 = 65536;
            try {
                // Advance the frame in fixed-point sub-steps, stopping at each collision.
                while (n > 4095) {
                    statusBar.move(n);
                    canvasLayout2.move(n);
                    inputHandler.move(n);
                    achievements.move(n);
                    for (int i = 0; i < balls.length; i++) {
                        balls[i].move(n);
                    }
                    effectLayer.move(n);
                    // Collision candidates are gathered afresh in each sub-step, so the count
                    // restarts at zero.
                    activeCount2 = 0;
                    SceneEntry[] bodies = inputHandler.getBodies();
                    for (int i = 0; i < balls.length; i++) {
                        balls[i].collide(bodies, inputHandler.pool);
                    }
                    effectLayer.collide(bodies, inputHandler.pool);
                    // canvasLayout2 contributes actors only outside state 6 and while it is not
                    // locked.
                    if (gameState != 6 && !canvasLayout2.locked) {
                        activeCount2 = canvasLayout2.collect(activeActors, activeCount2);
                    }
                    // n3 becomes the smallest collision time among the collected actors; every
                    // actor with exactly that time is handled in this sub-step.
                    int n3 = Integer.MAX_VALUE;
                    activeCount2 = achievements.collect(activeActors, activeCount2);
                    for (int i = 0; i < activeCount2; ++i) {
                        if (activeActors[i].time < n3) {
                            n3 = activeActors[i].time;
                        }
                    }
                    // With no collisions, the movement already applied covers the rest of the
                    // frame.
                    if (activeCount2 <= 0) break;
                    canvasLayout2.advance(n3);
                    achievements.advance(n3);
                    for (int i = 0; i < activeCount2; ++i) {
                        MenuPage actor = activeActors[i];
                        // Actors whose collision happens later wait for a later sub-step.
                        if (actor.time != n3) continue;
                        actor.handler.handle(actor);
                        // For kinds 4 and 16, the owner is also notified, after the actor's own
                        // handler.
                        switch (actor.kind) {
                            case 4:
                            case 16: {
                                actor.owner.handle(actor);
                                break;
                            }
                        }
                    }
                    // A collision at time zero or earlier ends the loop, so movement cannot repeat
                    // endlessly at the same instant.
                    if (n3 <= 0) break;
                    // The next step size is InputHandler.minValue of the previous step and 65536
                    // minus n3; for example, with n3 = 16384 and n2 = 65536, the values are 65536
                    // and 49152.
                    n = InputHandler.minValue(n2, 65536 - n3);
                    n2 = n;
                }
                while (inputHandler.hasMore()) {
                }
                // While the session is running, every item that InputHandler still holds is
                // removed by id at the end of the frame.
                if (gameData.session.isRunning()) {
                    for (int i = 0; i < inputHandler.count; ++i) {
                        inputHandler.remove(inputHandler.items[i].id);
                    }
                }
            } catch (Throwable e) {
            }
            // These calls sit outside the inner try, so a throw during movement still leads to
            // flushing and drawing.
            canvasLayout2.flush();
            statusBar.draw();
            inputHandler.sort();
            achievements.save();
            hudView.checkStart();
            int state = gameState;
            if (state != 6) {
                if (gameData.session.isRunning()) {
                    bonusView.show();
                }
                statusBar.update();
                // Timed-session check, only in state 2: reaching the limit stops the blink,
                // releases key 1, switches to state 6 and skips the rest of the frame.
                if (gameData.session.isActive() && state == 2) {
                    long objectiveTime = MenuPage.getTimer(3);
                    if (objectiveTime >= timeLimit) {
                        timeBlink = false;
                        releaseKey(1);
                        setGameState(6);
                        return;
                    }
                    if (timeLimit - objectiveTime <= 10000) {
                        // Blink during the last ten seconds.
                        timeBlink = (objectiveTime % 1000 > 500);
                    }
                }
                // Once statusTicks reaches zero during an active phase, pending input resumes and
                // a selection is handled.
                if (inputHandler.statusTicks == 0 && isPhaseActive()) {
                    if (inputHandler.pending) {
                        inputHandler.resume();
                    }
                    handleSelect(true);
                }

                // Slots whose index is above this limit get the key 5 indicator, negative indexes
                // get the key 4 indicator, and 0 through limit get neither.
                int limit = bodyMenu.kind;
                if (isPressed(4) || isPressed(5)) {
                    for (int j = 0; j < inputHandler.slots.length; ++j) {
                        int n4 = activeItem.findIndex(getLeftEdge(), activeItem.rowCount - inputHandler.getOffset() + j, false);
                        // Clearing pass: an indicator is kept only while its marked slot is still
                        // occupied and still on its side of the limit; otherwise its key is
                        // released and its entry reset to 0.
                        if (cellHeights[0] != j + 1) {
                            if (cellHeights[1] != j + 1 || (inputHandler.isOccupied(j + 1) && n4 > limit)) continue;
                            releaseKey(5);
                            cellHeights[1] = 0;
                        } else {
                            if (inputHandler.isOccupied(j + 1) && 0 > n4) continue;
                            releaseKey(4);
                            cellHeights[0] = 0;
                        }
                    }
                }
                // Marking pass over the non-empty slots (-1 means empty); setToggle(1, true) runs
                // for every such slot, including those that end up in range.
                for (int i = 0; i < inputHandler.slots.length; ++i) {
                    if (inputHandler.slots[i] == -1) continue;
                    setToggle(1, true);
                    int n4 = activeItem.findIndex(getLeftEdge(), activeItem.rowCount - inputHandler.getOffset() + i, false);
                    int n8 = activeItem.findPosition(getCursorX(), activeItem.rowCount - inputHandler.getOffset() + i);
                    // The indicator x is centred on the slot position but never placed left of
                    // bodyMenu.padding + 3.
                    int sx = Math.max(bodyMenu.padding + 3, n8 - (fontMetrics.measure(23) >> 1) - fontMetrics.widths[10]);
                    if (n4 >= 0) {
                        if (limit >= n4) {
                            continue;
                        }
                        setPressed(5);
                        setPair(5, bodyMenu.kind - fontMetrics.width(24) - fontMetrics.spacing[9], sx);
                        cellHeights[1] = i + 1;
                    } else {
                        setPressed(4);
                        setPair(4, bodyMenu.baseY, sx);
                        cellHeights[0] = i + 1;
                    }
                }
            }
            return;
        } catch (Throwable e) {
            return;
        }
    }

    /**
     * Frame loop, paced to frameMs (80 ms, about 12.5 frames per second); n counts frames so that
     * the rate can be shown in codes[0].
     */
    public final void run() {
        int n = 0, frameMs = 80;
        allocateBuffers();
        lastFrameTime = System.currentTimeMillis();
        long prevTime = System.currentTimeMillis();
        while (running) {
            if (lastSelection != -1) {
                if (lastSelection == 0) {
                    // Selection 0 toggles the frame-rate readout, and selection 2 toggles the two
                    // memory readouts together; "N/A" fills them until the first measurement.
                    codes[0] = (codes[0] != null ? null : "N/A".toCharArray());
                } else if (lastSelection == 2) {
                    char[] text = (codes[2] != null ? null : "N/A".toCharArray());
                    codes[1] = text;
                    codes[2] = text;
                } else {
                    String key = (String) messageQueue.elementAt(lastSelection);
                    // Commands other than the fixed strings depend on the current state (6 or 10)
                    // and, in state 6, on cursorX2.
                    int keyCmd = getCurrentState();
                    int activeIndex = this.cursorX2;
                    if (key.equals("#3000")) {
                        inputText = null;
                        saveProgress(-1);
                    } else if (key.equals("#6736")) {
                        fadeLevel = 30;
                        lastLevel = 29;
                        awaitingSound = false;
                        resetScroll();
                        for (int i = 1; i < achievements.levels.length; i++) {
                            achievements.setLevel(i, 2);
                        }
                        canScrollDown = true;
                        saveProgress(-1);
                        if (keyCmd == 6 && activeIndex == 6) {
                            showScreen(6);
                        }
                    } else if (key.equals("#3939")) {
                        for (int i = 0; i < 13; i++) {
                            setFlag(i, 1, true);
                            setFlag(i, 2, true);
                        }
                        saveProgress(-1);
                        if (keyCmd == 6 && activeIndex == 8) {
                            showScreen(8);
                        }
                    } else if (keyCmd == 6) {
                        if (activeIndex == 21) {
                            for (int i = 0; i < commandNames.length; i++) {
                                if (key.equals(commandNames[i])) {
                                    // Each command name is taken as five prefix characters
                                    // followed by digits: the tens give the level and the last
                                    // digit minus one gives its value, so a suffix of 32 calls
                                    // setLevel(3, 1).
                                    int code = Integer.parseInt(key.substring("#1177".length()));
                                    achievements.setLevel(code / 10, code % 10 - 1);
                                    break;
                                }
                            }
                        } else if (activeIndex == 6) {
                            if (key.equals("#749761")) {
                                int screen;
                                // When level 1 is below 3, every menuCommands level is raised to 3
                                // and marked done, then screen 33 is shown; otherwise screen 32 is
                                // shown.
                                if (achievements.getLevel(1) < 3) {
                                    achievements.setDone(0, true);
                                    for (int i = 0; i < menuCommands.length; ++i) {
                                        achievements.setLevel(i + 1, 3);
                                        achievements.setDone(i + 1, true);
                                    }
                                    saveProgress(-1);
                                    screen = 33;
                                } else {
                                    screen = 32;
                                }
                                showScreen(screen);
                            } else {
                                for (int n2 = 0; n2 < menuCommands.length; ++n2) {
                                    if (key.equals(menuCommands[n2])) {
                                        // menuCommands entry n2 stands for level n2 + 1; a level
                                        // below 2 is raised to 2, selected and saved, showing
                                        // screen 31, and otherwise screen 32 is shown.
                                        int level = n2 + 1;
                                        int screen;
                                        if (achievements.getLevel(level) < 2) {
                                            achievements.setLevel(level, 2);
                                            screen = 31;
                                            achievements.setDone(level, true);
                                            achievements.selected = level;
                                            saveProgress(-1);
                                        } else {
                                            screen = 32;
                                        }
                                        showScreen(screen);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (keyCmd == 10) {
                        int state = gameState;
                        // In state 10, commands apply only during an active phase or in state 1,
                        // and in state 1 only "#3993" is accepted.
                        if (isPhaseActive() || state == 1) {
                            if (key.equals("#3993")) {
                                if (gameData.session.isActive()) {
                                    // A timed session with more than 10 seconds left is cut to 10
                                    // seconds by restarting timer 3.
                                    if (timeLimit > 10000) {
                                        timeLimit = 10000;
                                        MenuPage.resetTimer(3);
                                    }
                                    if (state == 1) {
                                        setGameState(2);
                                    }
                                } else {
                                    coinCount2 = 0;
                                    inputHandler.restart();
                                    setGameState(5);
                                }
                            } else if (state != 1) {
                                if (key.equals("#3737")) {
                                    statusBar.open();
                                } else if (key.equals("#1771") && !inputHandler.isEnabled()) {
                                    inputHandler.enable();
                                } else if (key.equals("#7777")) {
                                    if (gameData.session.hasKey(4)) {
                                        int target;
                                        if ((target = canvasLayout2.selectIndex()) != -1) {
                                            inputHandler.applyTarget(target);
                                            loadTextPage(7);
                                        }
                                    }
                                } else if (key.equals("#3333")) {
                                    if (gameData.session.hasKey(3)) {
                                        inputHandler.extend();
                                        loadTextPage(1);
                                    }
                                } else if (key.equals("#2222")) {
                                    if (gameData.session.hasKey(1) && !gameData.session.isRunning()) {
                                        inputHandler.addExtra();
                                        loadTextPage(4);
                                    }
                                } else if (key.equals("#1111")) {
                                    if (gameData.session.hasKey(1)) {
                                        hudView.start();
                                        loadTextPage(3);
                                    }
                                } else if (key.equals("#1991")) {
                                    if (gameData.session.hasKey(5)) {
                                        for (int i = 0; i < balls.length; ++i) {
                                            balls[i].reset();
                                        }
                                        loadTextPage(5);
                                    }
                                } else if (key.equals("#2992")) {
                                    if (gameData.session.hasKey(4) && achievements.isReady()) {
                                        effectLayer.activate();
                                        loadTextPage(6);
                                    }
                                } else if (key.equals("#9133")) {
                                    dirty = !dirty;
                                } else if (key.equals("#7133")) {
                                    // The total of value 0 and coinCount is raised to the next
                                    // threshold of 99, 999 or 2499; for example, 40 + 10 = 50
                                    // passes 99 - 10 = 89 to raiseValue, and totals above 2499 are
                                    // left unchanged.
                                    int n5 = getValue(0) + coinCount;
                                    if (n5 > 99) {
                                        if (n5 > 999) {
                                            if (n5 <= 2499) {
                                                raiseValue(0, 2499 - coinCount);
                                            }
                                        } else {
                                            raiseValue(0, 999 - coinCount);
                                        }
                                    } else {
                                        raiseValue(0, 99 - coinCount);
                                    }
                                } else if (key.equals("#7172")) {
                                    if (gameData.session.isActive()) {
                                        timeLimit += 60000;
                                    }
                                } else if (key.equals("#9111")) {
                                    layoutLabel(1000, 1, 0, 0, 0, 0, false, 9);
                                } else if (key.equals("#9119")) {
                                    handleSelect(false);
                                } else if (key.equals("#8978")) {
                                    bonusView.refresh();
                                }
                            }
                        }
                    }
                }
                // Clearing the selection makes each command apply once.
                lastSelection = -1;
            }
            synchronized (soundLock) {
                // The pre-aging copy goes into baseFlags before aging: values 3 and 7 drop to 0,
                // other nonzero values gain bit 4 (1 becomes 5), and 0 stays 0.
                System.arraycopy(flags, 0, baseFlags, 0, 23);
                for (int i = 0; i < 23; ++i) {
                    byte by = flags[i] == 7 || flags[i] == 3 ? 0 : (flags[i] != 0 ? (byte) (flags[i] | 4) : flags[i]);
                    flags[i] = by;
                }
            }
            processEvents(frameMs);
            repaint();
            serviceRepaints();
            repaintCount++;
            // saveData serves as the monitor for the keyState handshake; wait() releases it so
            // another thread can notify the loop.
            synchronized (saveData) {
                n++;
                if (keyState == 1) {
                    markFlags();
                    keyState = 2;
                    handleAction();
                    try {
                        saveData.wait();
                    } catch (Exception exception) {
                    }
                    // The elapsed time since frameStart is recorded before frameStart is reset to
                    // -1.
                    MenuPage.recordTime(frameStart, System.currentTimeMillis() - frameStart);
                    frameStart = -1L;
                    pauseGame();
                } else if (keyState == 3) {
                    markFlags();
                    handleAction();
                    MenuPage.recordTime(frameStart, System.currentTimeMillis() - frameStart);
                    frameStart = -1L;
                    pauseGame();
                    keyState = 0;
                }
            }
            boolean firstPass = true;
            while (true) {
                long now = System.currentTimeMillis();
                // Remaining frame time: for example, 30 ms after lastFrameTime the loop sleeps 50
                // ms, then finds sleepTime at or below zero and starts the next frame.
                int sleepTime = (int) (frameMs - (now - this.lastFrameTime));
                if (firstPass) {
                    // Always sleep at least once per frame.
                    sleepTime = Math.max(1, sleepTime);
                    firstPass = false;
                }
                if (sleepTime <= 0) {
                    this.lastFrameTime = now;
                    // About once per second the frame count is published, if its readout is on,
                    // and the count restarts.
                    if (now - prevTime > 1000L) {
                        if (codes[0] != null) {
                            codes[0] = Integer.toString(n).toCharArray();
                        }
                        n = 0;
                        prevTime = now;
                    }
                    if (codes[2] != null) {
                        codes[2] = Integer.toString((int) Runtime.getRuntime().totalMemory()).toCharArray();
                        codes[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception exception) {
                }
            }
        }
        // After the loop ends, the MIDlet is destroyed if the host still holds it.
        if (AppHost.getApp() != null)
            ((MIDlet) AppHost.getApp()).notifyDestroyed();
    }

    /**
     * Sets gameState and applies that state's resets; states 2, 3, 5, 6 and 8 also clear
     * currentTitle and restore bannerText to baseTitle, while state 7 and unknown states return
     * before that.
     */
    public final void setGameState(int state) {
        gameState = state;
        switch (gameState) {
            case 2: {
                break;
            }
            case 3: {
                // Walks from startIndex with scrollSpeed until isEnd, then clears the effects and
                // continues into the state 5 cleanup.
                int i = startIndex;
                while (!inputHandler.isEnd(i)) {
                    i = inputHandler.nextIndex(i, scrollSpeed, true, false);
                }
                effectLayer.clear();
                // falls through
            }
            case 5: {
                achievements.setActive(false);
                if (gameData.session.isRunning()) {
                    bonusView.hide();
                }
                for (int i = 0; i < balls.length; ++i) {
                    balls[i].stop();
                }
                break;
            }
            case 6: {
                // State 6 resets everything: input, layout, achievements, HUD, effects and balls,
                // and clears pressedMask.
                inputHandler.restart();
                canvasLayout2.reset();
                achievements.setActive(false);
                hudView.finish();
                effectLayer.clear();
                for (int i = 0; i < balls.length; ++i) {
                    balls[i].stop();
                }
                pressedMask = 0;
                break;
            }
            case 7: {
                // State 7 stops the session timer and the blink in a timed session, then switches
                // to autoPlay while leaving the titles unchanged.
                if (gameData.session.isActive()) {
                    MenuPage.clearTimer(3);
                    timeBlink = false;
                }
                inputHandler.stop();
                canvasLayout2.reset();
                achievements.setActive(false);
                hudView.finish();
                effectLayer.clear();
                autoPlay = true;
                return;
            }
            case 8: {
                // State 8 marks the screen as loaded and restarts timer 10.
                loaded = true;
                MenuPage.resetTimer(10);
                break;
            }
            default:
                return;
        }
        currentTitle = null;
        bannerText = baseTitle;
    }
}
