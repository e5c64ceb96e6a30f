/*
 * Draws and drives one game screen on a MIDP GameCanvas, whose layout and behaviour come from the
 * screen description held in backgroundImage. paint2 clears the canvas and picks a layout from the
 * description's type: a scrolling list of text blocks with a framed selection, a scrolling single
 * text, a splash image with blinking text, or plain lines, with the title and soft labels drawn
 * last. tick adds elapsed time, moves the active slider from held keys, runs multi-tap name entry
 * and digit code entry through hasFlag, and dispatches confirm and soft-label presses. It also
 * fires timed actions once elapsedTime passes the screen's timeout or frameTimer passes its
 * interval. Both methods read the same layout fields and the slider state in sliderData and
 * activeSlider.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameListener {
    /**
     * Read through anyKeyHeld in tick: confirmKeys opens handleMenu and steps a step-on-fire
     * slider; nextKeys and previousKeys move a horizontal slider or advance and retreat the
     * screen, and the alt arrays move a vertical slider.
     */
    public static final int[] confirmKeys;
    public static final int[] altPreviousKeys;
    public static final int[] altNextKeys;
    public static final int[] previousKeys;
    public static final int[] nextKeys;
    public static int[] valueTable;
    /**
     * Static and recomputed on every paint of a list screen, then handed to the screen description
     * through setFlags.
     */
    public static int visibleRows;
    private boolean active;
    // Seven entries per slider: value, step, maximum, row height, limit, vertical flag, step-on-fire flag
    private short[] sliderData;
    /**
     * Grows by each tick's delta; input is ignored on any tick that starts with this at zero or
     * below, and it is compared against the screen's getAnchor timeout.
     */
    private long elapsedTime;
    private int[][] valueGrid;
    private boolean shown;
    private boolean clipEnabled;
    /**
     * Reduced by the interval each time it passes it, so the remainder carries into the next
     * period instead of being lost.
     */
    private long frameTimer;
    private char[][] helpLines;
    private int counter;
    /**
     * True while a multi-tap character is still open for cycling; while set, the cursor does not
     * blink.
     */
    private boolean composing;
    private StringBuffer textBuffer;
    private int selectedIndex;
    /**
     * Toggled by flag 10 and applied when a new character starts, which is upper-cased unless this
     * is set.
     */
    private boolean lowerCase;
    private int itemY;
    private int itemDy;
    private int hudY;
    private int scrollState;
    /**
     * Decremented once per interval on screen 1; while it stays at zero or above, the score text
     * is rebuilt instead of moving on.
     */
    private int repeatsLeft;
    private int[] itemWidths;
    /**
     * Milliseconds left before the open multi-tap character is committed: 1000 after a
     * multi-character key, 1 after a single-character key.
     */
    private int multiTapTimer;
    private int blinkTimer;
    private int charCycleIndex;
    /**
     * Index of the slider in sliderData, or -1 when none; the slider's entries start at
     * activeSlider * 7.
     */
    private int activeSlider;
    /**
     * Key of the open multi-tap character, or -1 once the timer has expired, so that the next
     * press of the same key starts a new character.
     */
    private int lastKeyIndex;
    private GraphicalFont splashImage;
    public int bottomMargin;
    public GraphicalFont font;
    public int contentX;
    public int fixedTop;
    public int headerTop;
    public int frameTopHeight;
    public int frameBottomHeight;
    public int lineOffset;
    public int frameHeightAdjust;
    public int lineExtra;
    public int itemLineHeight;
    public int frameLeftWidth;
    public int frameRightWidth;
    public int titleHeight;
    public int headerHeight;
    public char[] nameText;
    public MenuPanel selectionFrame;
    public int menuItemCount;
    public boolean bottomReached;
    public boolean topReached;
    public int[] lineOffsets;
    public boolean autoPlay;
    public char[] codeText;
    public int contentTop;
    public int contentHeight;
    public int arrowSpace;
    public int selectedRow;
    public boolean splashTextVisible;
    public char[][] footerLines;
    public char[] inputText;
    public char[] codeInput;
    public boolean cursorVisible;
    public char[] leftLabel;
    public char[] rightLabel;
    public int screenWidth;
    public int screenHeight;
    public NetworkClient commandPanel;
    public GameListener commandListener;
    public GraphicalFont backgroundImage;
    public int maxCodeLength;
    public int screenId;
    public char[][] keyCharacters;
    public char[] digitCharacters;
    public int maxNameLength;
    public int charHeight;
    public int scrollbarWidth;

    /**
     * Paints the whole screen in one pass; the clip is narrowed for list and text areas and
     * restored before arrows, footer and titles so that those are not cut off.
     */
    public final void paint2(Graphics graphics) {
        graphics.setColor(16173933);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        GraphicalFont screen = this.backgroundImage;
        // Reset to the full screen because the list and text branches below narrow the clip.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int type = screen.getFlags();
        int mode = screen.getMode();
        // Bit 65536 of the mode skips paintScreen, leaving only the fill colour behind the
        // content.
        if (!BitFlags.hasBit(65536, mode)) {
            paintScreen(graphics);
        }
        int textY = headerTop + headerHeight;
        switch (type) {
            case 1:
            case 4:
            case 8:
            case 128:
            case 1024:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    if (BitFlags.hasBit(131072, mode)) {
                        // Symbols start 12 pixels below the title and are centred one per line;
                        // anchor 17 is HCENTER | TOP.
                        int symbolY = headerTop + titleHeight + 9 + 3;
                        char[][] symbols = screen.getSymbolTable();
                        if (symbols != null) {
                            int index = 0;
                            while (index < symbols.length) {
                                font.drawCharsAligned(graphics, symbols[index], 0, symbols[index].length, this.screenWidth >> 1, symbolY, 17);
                                index++;
                                symbolY += charHeight;
                            }
                        }
                    }
                    int top = this.contentTop;
                    if (screen.getCharBlocks() != null) {
                        int height = this.contentHeight;
                        int left = contentX;
                        int width = getContentWidth();
                        int gap;
                        // Type 1024 packs rows with no gap; other types pad each row out to
                        // itemLineHeight when that is taller than a character.
                        if (screen.getFlags() == 1024) {
                            gap = 0;
                        } else {
                            gap = Math.max(0, itemLineHeight - charHeight);
                        }
                        int itemCount = screen.getGlyphCount();
                        // The +3 offsets the -3 in the height formulas. Example: height 100,
                        // charHeight 12, gap 4 gives 103 / 16 = 6 rows, and with lineOffset 5 and
                        // lineExtra 2 fullHeight is 5 + 96 - 3 + 2 = 100, which fits.
                        visibleRows = (height + 3) / (charHeight + gap);
                        int fullHeight = lineOffset + visibleRows * (charHeight + gap) - 3 + lineExtra;
                        // When the list has at least that many items and the rows overflow the
                        // area, one row is dropped and the screen is told the new bounds.
                        if (itemCount >= visibleRows && fullHeight > height) {
                            visibleRows--;
                            fullHeight -= charHeight + gap;
                            setSpriteBounds(visibleRows, itemCount);
                        }
                        screen.setFlags(visibleRows);
                        // Height the full list would need; it is used when everything fits so the
                        // list can be centred at its true size.
                        int listHeight = lineOffset + itemCount * (charHeight + gap) - 3 + lineExtra;
                        int hiddenRows = 0;
                        // Every item fits, so no scrolling: even with equal counts, the list must
                        // also fit in height.
                        if (itemCount <= visibleRows && (itemCount != visibleRows || listHeight <= height)) {
                            visibleRows = itemCount;
                        } else if (height - fullHeight < arrowSpace) {
                            // Give up one or two rows to make room for the scroll arrows
                            if (arrowSpace > charHeight + gap) {
                                if (arrowSpace > charHeight + gap) {
                                    hiddenRows = 2;
                                }
                            } else {
                                hiddenRows = 1;
                            }
                            // The hidden rows are added to the item count handed to
                            // setSpriteBounds, and the drawn height shrinks by that many rows.
                            itemCount += hiddenRows;
                            setSpriteBounds(visibleRows, itemCount);
                            visibleRows -= hiddenRows;
                            listHeight = fullHeight - (charHeight + gap) * hiddenRows;
                        } else {
                            listHeight = fullHeight;
                        }
                        // Centres the list in the content area; for example height 100 and
                        // listHeight 84 start it 8 pixels down.
                        int listTop = top + (height - listHeight >> 1);
                        int listType = screen.getFlags();
                        char[][][] blocks = screen.getCharBlocks();
                        int rowY = listTop + lineOffset;
                        graphics.setClip(0, listTop, left + width, listHeight);
                        boolean downArrow = false;
                        boolean upArrow = false;
                        // Ordinary lists scroll by their current item, while types 128 and 1024
                        // scroll by the active slider's value.
                        if (listType != 128 && listType != 1024) {
                            if (itemCount > visibleRows) {
                                int current = screen.getCharCount();
                                upArrow = true;
                                downArrow = true;
                                // Scroll so that the current item stays near the middle
                                if (lineOffset + (charHeight + gap) * current > listHeight >> 1) {
                                    // Example: current 7 and 6 visible rows give firstRow 4; with
                                    // 9 items, no hidden rows and 16-pixel rows, the shift is
                                    // min(64, 48) = 48, so the last rows end flush with the
                                    // bottom.
                                    int firstRow = current - (visibleRows >> 1);
                                    Math.min(firstRow, itemCount - visibleRows);
                                    int scrollByCurrent = firstRow * (charHeight + gap);
                                    int scrollMax = (itemCount - visibleRows - hiddenRows) * (charHeight + gap);
                                    if (scrollByCurrent < scrollMax) {
                                        scrollMax = scrollByCurrent;
                                    }
                                    rowY -= scrollMax;
                                }
                            }
                        } else {
                            getItemX();
                            getItemY();
                            // The slider value times its row-height entry (index 3) gives the
                            // pixel scroll; each arrow flag is the negation of canScrollUp or
                            // canScrollDown.
                            int sliderBase = activeSlider * 7;
                            rowY -= sliderData[sliderBase + 0] * sliderData[sliderBase + 3];
                            if (canScrollUp()) {
                                upArrow = false;
                            } else {
                                upArrow = true;
                            }
                            if (!canScrollDown()) {
                                downArrow = true;
                            } else {
                                downArrow = false;
                            }
                        }
                        int centerX = left + (width >> 1);
                        int block = 0;
                        int maxWidth = 0;
                        int blockCount = blocks.length;
                        // Draws block after block, and rowY moves by each block's line count times
                        // the row height. When headerTop equals fixedTop, drawing stops once a row
                        // plus bottomMargin would pass the list's bottom edge.
                        for (; block < blockCount && (headerTop != fixedTop || rowY + bottomMargin <= listTop + listHeight); rowY += blocks[block].length * (charHeight + gap), block++) {
                            int selected;
                            // Types 1, 4 and 8 mark the screen's current index; type 128 instead
                            // marks selectedRow - 1, so its selectedRow counts from 1.
                            if (screen.getCurrentIndex() == block && (listType == 1 || listType == 4 || listType == 8)) {
                                selected = 1;
                            } else {
                                selected = 0;
                            }
                            if (listType == 128) {
                                if (block == selectedRow - 1) {
                                    selected = 1;
                                } else {
                                    selected = 0;
                                }
                            }
                            // The selection frame is sized to the widest measured line, clamped so
                            // that it and its left and right borders fit the content width, and
                            // centred on the column.
                            if (listType != 1024 && selected != 0) {
                                for (int line = 0; line < blocks[block].length; line++) {
                                    maxWidth = Math.max(maxWidth, GraphicalFont.measureStringWidth(blocks[block][line], 0, blocks[block][line].length));
                                }
                                int frameWidth;
                                if (frameLeftWidth + maxWidth + frameRightWidth > width) {
                                    frameWidth = width - frameLeftWidth - frameRightWidth;
                                } else {
                                    frameWidth = maxWidth;
                                }
                                // The frame is stacked from top, middle and bottom pieces; a piece
                                // with zero or negative height is skipped and adds nothing to
                                // frameY.
                                int middleHeight = lineY(blocks[block].length) - frameHeightAdjust;
                                MenuPanel frame = this.selectionFrame;
                                int frameY = rowY - lineOffset;
                                int topHeight = frameTopHeight;
                                int bottomHeight = frameBottomHeight;
                                int frameX = centerX - (frameWidth >> 1);
                                if (topHeight > 0) {
                                    drawItem(graphics, frame, 0, 6, 3, frameX, frameY, frameWidth, topHeight);
                                    frameY += topHeight;
                                }
                                if (middleHeight > 0) {
                                    drawItem(graphics, frame, 2, 8, 5, frameX, frameY, frameWidth, middleHeight);
                                    frameY += middleHeight;
                                }
                                if (bottomHeight > 0) {
                                    drawItem(graphics, frame, 1, 7, 4, frameX, frameY, frameWidth, bottomHeight);
                                }
                            }
                            graphics.setColor(0);
                            int lineTop = rowY;
                            for (int line = 0; line < blocks[block].length; line++) {
                                // Lines are centred on centerX with anchor 17 and spaced by the
                                // same row height used for the scroll maths.
                                font.drawChars(graphics, blocks[block][line], 0, blocks[block][line].length, centerX, lineTop, 17, 0);
                                lineTop += charHeight + gap;
                            }
                        }
                        // Restores the full clip so the arrows, drawn around the list area, are
                        // not cut off.
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setColor(0);
                        drawScrollArrows(graphics, centerX - (scrollbarWidth >> 1), listTop, listHeight, upArrow, downArrow);
                    }
                    if (BitFlags.hasBit(16384, mode)) {
                        graphics.setColor(0);
                        int footerY = top + (this.contentHeight + 3);
                        drawTextLines(graphics, footerLines, 0, footerLines.length, font, this.screenWidth >> 1, footerY, 3, 273);
                    }
                    break;
                }
            case 2:
            case 256:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    // Shows one text block, scrolled by getItemX as the first line and getItemY as
                    // the number of visible lines; both arrow flags are the negations of the
                    // canScroll results.
                    int top = this.contentTop;
                    int height = this.contentHeight;
                    boolean upArrow;
                    if (!canScrollUp()) {
                        upArrow = true;
                    } else {
                        upArrow = false;
                    }
                    boolean downArrow;
                    if (canScrollDown()) {
                        downArrow = false;
                    } else {
                        downArrow = true;
                    }
                    int left = contentX;
                    int width = getContentWidth();
                    int visibleLines = getItemY();
                    int lineCount = screen.getCharBlocks()[0].length;
                    int visibleHeight = lineY(visibleLines);
                    // As with lists, when the text overflows and the room left is under
                    // arrowSpace, one or two lines are given up for the arrows, measured against
                    // charHeight alone.
                    if (lineCount > visibleLines && height - visibleHeight < arrowSpace) {
                        int hiddenLines = 0;
                        if (arrowSpace > charHeight) {
                            if (arrowSpace > charHeight) {
                                hiddenLines = 2;
                            }
                        } else {
                            hiddenLines = 1;
                        }
                        lineCount += hiddenLines;
                        setSpriteBounds(visibleLines, lineCount);
                        visibleLines -= hiddenLines;
                    }
                    // Draws no more lines than exist, and the drawn height is centred in the
                    // content area.
                    int shownLines = Math.min(lineCount, visibleLines);
                    int textHeight = lineY(shownLines);
                    int firstLine = getItemX();
                    int textTop = top + (height - textHeight >> 1);
                    graphics.setClip(left, textTop, width, textHeight);
                    int lineTop = textTop;
                    int centerX = left + (width >> 1);
                    drawTextLines(graphics, screen.getCharBlocks()[0], firstLine, firstLine + shownLines, font, centerX, lineTop, 3, 17);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    drawScrollArrows(graphics, centerX - (scrollbarWidth >> 1), lineTop, textHeight, upArrow, downArrow);
                    break;
                }
            case 16:
            case 32:
                {
                    int color;
                    if (type != 32) {
                        color = 16374651;
                    } else {
                        color = 0;
                    }
                    graphics.setColor(color);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    int width = this.screenWidth;
                    int height = this.screenHeight;
                    int length = ((Object[]) null).length;
                    return;
                }
            case 64:
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // The splash image is centred on the screen (anchor 3 is HCENTER | VCENTER).
                splashImage.drawImage(graphics, this.screenWidth >> 1, this.screenHeight >> 1, 3);
                if (splashTextVisible) {
                    graphics.setColor(16777215);
                    // The text is placed so that the whole block, at charHeight per line, ends at
                    // the bottom of the screen; only lines getItemX up to getItemX + getItemY are
                    // drawn.
                    int textTop = this.screenHeight - charHeight * screen.getCharBlocks()[0].length - 0;
                    int firstLine = getItemX();
                    int lastLine = firstLine + getItemY();
                    drawTextLines(graphics, screen.getCharBlocks()[0], firstLine, lastLine, font, this.screenWidth >> 1, textTop, 3, 17);
                }
                break;
            case 512:
                {
                    graphics.setColor(0);
                    drawLines(graphics, screen, textY);
                    break;
                }
            default:
                break;
        }
        // Title and soft labels are drawn last, so they sit on top of every layout that reaches
        // this point.
        drawTitleAndCaption(graphics, leftLabel, rightLabel);
    }

    /**
     * Advances the screen by delta milliseconds. It handles input first, then the screen's timeout
     * and its repeating interval; the timing part runs even on ticks that ignore input.
     */
    public final void tick(int delta) {
        long elapsed = this.elapsedTime;
        // The sign is taken before delta is added, so the first tick after elapsedTime is zero
        // still ignores keys even though elapsedTime becomes positive.
        int elapsedSign = elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1;
        this.elapsedTime += (long) delta;
        frameTimer += (long) delta;
        // Keys are only handled once the screen has been shown for a while
        if (elapsedSign > 0) {
            int type = backgroundImage.getFlags();
            if (type != 1) {
                int changed = 0;
                // Increase keys take priority over decrease keys, and decrease keys over confirm.
                // Increase moves up by 1 to the maximum (entry 2) and decrease moves down by 1 to
                // 0.
                if (activeSlider != -1) {
                    int sliderBase = activeSlider * 7;
                    int vertical;
                    if (sliderData[sliderBase + 5] == 1) {
                        vertical = 1;
                    } else {
                        vertical = 0;
                    }
                    short value = sliderData[sliderBase + 0];
                    int maxValue = sliderData[sliderBase + 2];
                    short limit = sliderData[sliderBase + 4];
                    short step = sliderData[sliderBase + 1];
                    int stepOnFire;
                    if (sliderData[sliderBase + 6] == 1) {
                        stepOnFire = 1;
                    } else {
                        stepOnFire = 0;
                    }
                    int[] increaseKeys;
                    if (vertical == 0) {
                        increaseKeys = nextKeys;
                    } else {
                        increaseKeys = altNextKeys;
                    }
                    int target;
                    short newValue;
                    int clamped;
                    if (!anyKeyHeld(increaseKeys) && 0 == 0) {
                        int[] decreaseKeys;
                        if (vertical != 0) {
                            decreaseKeys = altPreviousKeys;
                        } else {
                            decreaseKeys = previousKeys;
                        }
                        if (anyKeyHeld(decreaseKeys) || 0 != 0) {
                            clamped = Math.max(value - 1, 0);
                            newValue = (short) clamped;
                        } else if (stepOnFire == 0) {
                            newValue = value;
                        } else if (!anyKeyHeld(confirmKeys) || value >= limit - step) {
                            newValue = value;
                        } else {
                            maxValue = limit - 1;
                            target = value + step;
                            clamped = Math.min(target, maxValue);
                            newValue = (short) clamped;
                        }
                    } else if (value >= maxValue) {
                        newValue = value;
                    } else {
                        target = value + 1;
                        clamped = Math.min(target, maxValue);
                        newValue = (short) clamped;
                    }
                    sliderData[sliderBase + 0] = newValue;
                    if (value != newValue) {
                        changed = 1;
                    } else {
                        changed = 0;
                    }
                }
                // Only a real change in value notifies handleKey with the current screen id.
                if (changed != 0) {
                    handleKey(backgroundImage, this.screenId);
                }
            }
            int textInput;
            if (type != 4 && type != 8) {
                textInput = 0;
            } else {
                textInput = 1;
            }
            // Type 4 is name entry. Flag 10 toggles case, flags 15 and 16 commit, flag 17 deletes,
            // and flags from 0 upward are the letter keys.
            if (type == 4) {
                // Blinks the cursor every 500 ms, but only while no character is open.
                if (!composing && (blinkTimer -= delta) < 0) {
                    blinkTimer = 500;
                    boolean visible;
                    if (!cursorVisible) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    cursorVisible = visible;
                    sendPendingCommand();
                }
                if (!hasFlag(10)) {
                    if (!hasFlag(15)) {
                        if (!hasFlag(16)) {
                            if (!hasFlag(17)) {
                                // Multi-tap text entry
                                for (int key = 0; key < keyCharacters.length; key++) {
                                    if (hasFlag(0 + key)) {
                                        // Pressing the open key again cycles through its
                                        // characters. Example: a three-character key pressed twice
                                        // within 1000 ms moves charCycleIndex from 0 to 1, and a
                                        // third press wraps to 2 and then 0.
                                        if (lastKeyIndex == key && keyCharacters[key].length > 1) {
                                            charCycleIndex = (charCycleIndex + 1) % keyCharacters[key].length;
                                            appendChar(keyCharacters[key][charCycleIndex]);
                                        } else if (inputText.length < maxNameLength) {
                                            lastKeyIndex = key;
                                            charCycleIndex = 0;
                                            composing = true;
                                            char c = keyCharacters[key][0];
                                            char[] text = new char[inputText.length + 1];
                                            System.arraycopy(inputText, 0, text, 0, inputText.length);
                                            int length = inputText.length;
                                            if (!lowerCase) {
                                                c = Character.toUpperCase(c);
                                            }
                                            text[length] = c;
                                            inputText = text;
                                            sendPendingCommand();
                                        }
                                        int timeout;
                                        if (keyCharacters[key].length <= 1) {
                                            timeout = 1;
                                        } else {
                                            timeout = 1000;
                                        }
                                        multiTapTimer = timeout;
                                    }
                                }
                                // When the timer runs out, the open character is committed:
                                // cycling stops, lastKeyIndex returns to -1 and the cursor is
                                // shown with a fresh 500 ms blink.
                                if (multiTapTimer > 0) {
                                    multiTapTimer -= delta;
                                    if (multiTapTimer <= 0) {
                                        multiTapTimer = 0;
                                        lastKeyIndex = -1;
                                        blinkTimer = 500;
                                        cursorVisible = true;
                                        charCycleIndex = 0;
                                        composing = false;
                                        sendPendingCommand();
                                    }
                                }
                            } else {
                                deleteChar();
                            }
                        } else {
                            commitTextInput();
                        }
                    } else {
                        commitTextInput();
                    }
                } else {
                    boolean lower;
                    if (!lowerCase) {
                        lower = true;
                    } else {
                        lower = false;
                    }
                    lowerCase = lower;
                    // If a character is open, it is re-applied after the case change, and the
                    // timer restarts at a full 1000 ms.
                    if (composing) {
                        appendChar(keyCharacters[lastKeyIndex][charCycleIndex]);
                    }
                    multiTapTimer = 1000;
                }
            } else if (type != 8) {
                // textInput is always 0 in this branch, so only the key arrays apply: nextKeys
                // advances the screen, and previousKeys retreats only when no next key is held.
                if (textInput != 0 && hasFlag(16) || textInput == 0 && anyKeyHeld(nextKeys) || 0 != 0) {
                    backgroundImage.advance();
                } else if (textInput != 0 && hasFlag(15) || textInput == 0 && anyKeyHeld(previousKeys) || 0 != 0) {
                    backgroundImage.retreat();
                }
            } else {
                // Type 8 is digit code entry with the same 500 ms cursor blink. Flags 15 and 16
                // commit and flag 17 deletes.
                if (!composing && (blinkTimer -= delta) < 0) {
                    blinkTimer = 500;
                    boolean visible;
                    if (cursorVisible) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                    cursorVisible = visible;
                    sendPendingCommand();
                }
                if (!hasFlag(15)) {
                    if (!hasFlag(16)) {
                        if (!hasFlag(17)) {
                            // Digits are appended only while the code is shorter than
                            // maxCodeLength; the check is made once, so several digit flags in one
                            // tick can each append.
                            if (codeInput.length < maxCodeLength) {
                                for (int key = 0; key < digitCharacters.length; key++) {
                                    if (hasFlag(0 + key)) {
                                        char c = digitCharacters[key];
                                        char[] code = new char[codeInput.length + 1];
                                        System.arraycopy(codeInput, 0, code, 0, codeInput.length);
                                        code[codeInput.length] = c;
                                        codeInput = code;
                                        sendPendingCommand();
                                    }
                                }
                            }
                        } else {
                            deleteConfirmChar();
                        }
                    } else {
                        commitTextInput();
                    }
                } else {
                    commitTextInput();
                }
            }
            // Confirm is flag 14 on text-entry screens and confirmKeys elsewhere. Otherwise flag
            // 21 acts on the left label before flag 22 is checked for the right label.
            if (textInput != 0 && hasFlag(14) || textInput == 0 && anyKeyHeld(confirmKeys)) {
                handleMenu();
            } else if (!hasFlag(21) && 0 == 0) {
                if (hasFlag(22) || 0 != 0) {
                    char[] label = this.rightLabel;
                    // findSourceIndex gives -3 for no action, -2 to open the menu, -1 to pass the
                    // label to handleEvent, and any other value as a screen to show.
                    int result = backgroundImage.findSourceIndex(label);
                    if (result != -3) {
                        if (result != -2) {
                            if (result == -1) {
                                handleEvent(backgroundImage, this.screenId, label);
                            } else {
                                showScreen(result);
                            }
                        } else {
                            handleMenu();
                        }
                    }
                }
            } else {
                char[] label = this.leftLabel;
                int result = backgroundImage.findSourceIndex(label);
                if (result != -3) {
                    if (result != -2) {
                        if (result == -1) {
                            handleEvent(backgroundImage, this.screenId, label);
                        } else {
                            showScreen(result);
                        }
                    } else {
                        handleMenu();
                    }
                }
            }
        }
        int timeout = backgroundImage.getAnchor();
        // A timeout of -1 disables it; once elapsedTime passes it, handleCommand runs only in
        // states 6, 8 and 17, and on every such tick after that.
        if (timeout != -1 && this.elapsedTime > timeout) {
            int screen = this.screenId;
            int state = getCurrentState();
            if (state == 6 || state == 8 || state == 17) {
                handleCommand(screen);
            }
        }
        int interval = backgroundImage.getClipOffset();
        if (interval != -1 && frameTimer > interval) {
            // Example: interval 500 and frameTimer 620 leave 120 toward the next period.
            frameTimer -= (long) interval;
            int screen = this.screenId;
            int state = getCurrentState();
            if (state == 6 || state == 8 || state == 17) {
                // Screen 5 toggles the splash text on each interval, which makes it blink in
                // paint2.
                if (screen == 5) {
                    boolean visible;
                    if (splashTextVisible) {
                        visible = false;
                    } else {
                        visible = true;
                    }
                    splashTextVisible = visible;
                    return;
                }
                // Screen 1 rebuilds the score text on each interval until repeatsLeft drops below
                // zero. It then saves: a failed save shows screen 26, and otherwise hasLives
                // decides between entering a name and showing screen 5.
                if (screen == 1) {
                    repeatsLeft--;
                    if (repeatsLeft >= 0) {
                        backgroundImage.setLineTexts(buildScoreText());
                        return;
                    }
                    if (!saveGameState(-1)) {
                        showScreen(26);
                        return;
                    }
                    if (hasLives()) {
                        // An empty truncated name sends the player to name entry through the
                        // command panel with commandListener attached; an existing name goes
                        // straight to screen 37.
                        if (getTruncatedName(false).length == 0) {
                            setCommandBase(37);
                            commandPanel.setListener(commandListener);
                            return;
                        }
                        showScreen(37);
                        return;
                    }
                    showScreen(5);
                }
            }
        }
    }
}
