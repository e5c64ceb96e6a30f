/*
 * Builds the page for a requested screen number and lays it out on the canvas. showScreen looks up
 * a group for the new screen and picks a branch from it. Most cases follow one pattern: showDialog
 * opens a page with a title, two soft-key labels and their actions, addMessage adds its rows, and
 * takeMenu returns the finished page. Some screens are handled differently. When a screen is shown
 * again on itself, it only relabels the page it already has. Screens 3, 4, 10 and 22 keep the
 * current page. After any branch, shared code works out the content area from the header and
 * footer heights. If the page changed, it pushes a scroll block into spriteData. It then stores
 * the page as currentPage and copies its soft-key labels. The text ids and style numbers passed
 * around are used only as keys here.
 */
package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that owns the menu and screen state. Many fields are public, so other classes can set the
 * inputs that showScreen reads, such as the name text, the game mode and the result code, and can
 * read the layout it computes.
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, GameHandler {
    private boolean active;
    private byte[] saveData;
    /**
     * Scroll state kept as blocks of seven shorts, one block per nested list level. showScreen
     * writes indices scrollDepth*7 through scrollDepth*7+6, and scrollDepth is capped at 4, so the
     * array needs at least 35 entries.
     */
    private short[] spriteData;
    /**
     * Reset to zero together with frameTimer on every showScreen call, including when a screen is
     * shown again on itself.
     */
    private long startTime;
    private int[] heights;
    private boolean extraOptionEnabled;
    private long frameTimer;
    private char[][] menuLabels;
    private int tickCount;
    private boolean dataLoaded;
    private Vector messageQueue;
    private int lastKey;
    private int keyState;
    private int offsetX;
    private int offsetY;
    private int repeatCount;
    private int stateTimer;
    /**
     * Index of the scroll block in spriteData that showScreen writes last. It only grows here, by
     * one per list page, up to 4; no call in this method lowers it.
     */
    private int scrollDepth;
    public GraphicalFont font;
    public char[] okLabel;
    public int areaTop;
    public int areaBottom;
    public int areaLeft;
    public int titleHeight;
    public char[] backLabel;
    public char[] selectLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public char[] exitLabel;
    public char[] nextLabel;
    public char[] clearLabel;
    public char[] actionLabel;
    public char[] closeLabel;
    public char[] cancelLabel;
    public MenuPanel backupData;
    public Achievements gameState;
    /**
     * Row that the level picker on screen 29 highlights when it is first built.
     */
    public int currentLevel;
    /**
     * Highest level index the picker accepts. Screen 29 adds the OK key only when the chosen index
     * is at most this value. The main menu on screen 6 adds its continue row only when this value
     * is above zero.
     */
    public int unlockedLevel;
    /**
     * When true, screen 27 leaves out the extra-stat row, so every later row moves up by one.
     */
    public boolean extraStatHidden;
    public int menuIndex;
    public int lastCommand;
    public boolean loadComplete;
    public Image logoImage;
    public boolean resetAvailable;
    /**
     * Top edge of the content area, set at the end of showScreen as areaTop + titleHeight + 9 plus
     * the header height.
     */
    public int contentTop;
    /**
     * Bottom edge of the content area: areaBottom - 1 - 9 minus both the header and footer
     * heights. The scroll block uses contentBottom + 3 as the visible height.
     */
    public int contentBottom;
    /**
     * Footer text wrapped to footerWidth. Screen 48 fills it, and its line count times lineHeight
     * becomes the footer height whenever the page style has bit 16384 set.
     */
    public char[][] footerLines;
    public int helpTopic;
    public MenuPanel gameData;
    /**
     * Name typed so far. Screens 25 and 39 show it with a cursor added on the end, and its length
     * decides whether confirm and clear are offered.
     */
    public char[] nameInput;
    /**
     * Code typed so far, shown on screen 40 only when gameMode is 2. While its length is below
     * codeMaxLength, a cursor cell is added.
     */
    public char[] codeInput;
    /**
     * Chooses the cursor cell added to the typed text: '*' when true, ' ' when false. Showing the
     * same screen again with this flag flipped redraws the blink.
     */
    public boolean cursorBlink;
    public char[] leftSoftLabel;
    public char[] rightSoftLabel;
    public int footerWidth;
    public int resultType;
    public boolean extrasDisabled;
    public char[] statusMessage;
    public MenuPanel scoreTable;
    public String[] nameList;
    /**
     * Decides where screen 41 goes. Values from -39 to 0 (inclusive) use a fixed message and
     * confirm to screen 5. Any other value shows statusMessage and confirms to screen 39.
     */
    public int resultCode;
    /**
     * Page from the last showScreen call. Cases that show a screen again on itself, and screen 9,
     * read their state from it through previousPage.
     */
    public GraphicalFont currentPage;
    public int codeMaxLength;
    /**
     * Updated at the start of showScreen, before getScreenGroup is called, and later stamped onto
     * the new page with setScreenId.
     */
    public int currentScreen;
    /**
     * Mode 2 changes many texts, adds the code field on screens 39 and 40, and adds two rows on
     * screen 49. Screen 44 treats mode 1 separately.
     */
    public int gameMode;
    /**
     * Pixel height of one text row. It is used for header and footer heights and as the divisor
     * for the number of visible rows. When it is 0, the scroll block stores zeros for the row
     * fields.
     */
    public int lineHeight;

    /**
     * Switches to the given screen, builds or reuses its page, then updates the layout fields, the
     * scroll state and the soft keys. previousScreen and previousPage are captured first, so a
     * case can tell a new screen from one shown again and update the page in place. Every branch
     * must leave page non-null, because page.getStyle() is called on it afterwards.
     */
    public final void showScreen(int screen) {
        // Kept so that cases such as 13, 14, 29, 41 and 58 can tell a first entry, which builds a
        // new page, from a second entry, which only changes the soft key on the existing page.
        int previousScreen = this.currentScreen;
        this.currentScreen = screen;
        startTime = 0L;
        frameTimer = 0L;
        GraphicalFont page = null;
        // Called after currentScreen has been set to the new value. The group alone picks which of
        // the four branches below builds the page.
        int group = getScreenGroup();
        GraphicalFont previousPage = this.currentPage;
        // Groups in this list go to the large switch at the end. Group 9 goes to the options
        // block, groups 11 and 12 to the results block, and group 16 to a single-row page. Any
        // other group leaves page null when it is later dereferenced, so getScreenGroup must
        // return one of these values.
        if (group != 6 && group != 13 && group != 18 && group != 1 && group != 15 && group != 14 && group != 2 && group != 3
                && group != 4 && group != 5 && group != 7 && group != 8 && group != 17) {
            if (group != 9) {
                if (group != 11 && group != 12) {
                    if (group == 16) {
                        // Group 16 always builds the same two-button page with one row, whatever
                        // the screen number.
                        showDialog(2, 2, GraphicalFont.lookupChars(4), (char[]) null, -3, null, -3);
                        addMessage(2, 0, GraphicalFont.lookupChars(1), (char[][]) null, -1);
                        page = takeMenu();
                    }
                } else {
                    // Three slots are used as format arguments. Slot 0 holds the 1-based position
                    // from gameData, so position 0 is shown as "1". Screen 28 may overwrite all
                    // three slots for its world-progress row.
                    char[][] args = new char[3][];
                    args[0] = new StringBuffer().append("").append(gameData.position + 1).toString().toCharArray();
                    switch (screen) {
                        case 27:
                            {
                                int titleId;
                                // resultType 5 picks the first title id. The extra-stat row
                                // further down is added only for that same title.
                                if (resultType == 5) {
                                    titleId = 131244;
                                } else {
                                    titleId = 131245;
                                }
                                showDialog(screen, 1024, wrapText(font, GraphicalFont.lookupChars(titleId), getWrapWidth(), args)[0], okLabel, -2, nextLabel, -1);
                                int firstBonus = getFirstBonus();
                                int secondBonus = getSecondBonus();
                                int thirdBonus = getThirdBonus();
                                // Shown as the last row. It is the value of stat 7 minus stat 4,
                                // so it can be negative.
                                int difference = getStat(7) - getStat(4);
                                // Row 0 is taken by the total, so the counter starts at 1.
                                int row = 0 + 1;
                                char[][] noArgs = (char[][]) null;
                                // Sum of stat 7 and the three bonuses; for example 500 + 100 + 50
                                // + 0 gives 650. It is shown in row 0.
                                int total = getStat(7) + firstBonus + secondBonus + thirdBonus;
                                addMessage(screen, 0, withValue(GraphicalFont.lookupChars(131251), total), noArgs, -1);
                                // With the extra row hidden, the rows are total 0, stat 4 at 1,
                                // bonuses at 2–4 and difference at 5. With it shown, the extra
                                // stat sits at 1 and everything after moves down by one, ending
                                // with the difference at 6.
                                if (!extraStatHidden && titleId == 131244) {
                                    row++;
                                    addMessage(screen, 1, withValue(GraphicalFont.lookupChars(131252), getExtraStat(true)), noArgs, -1);
                                }
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131246), getStat(4)), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131247), firstBonus), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131248), secondBonus), noArgs, -1);
                                row++;
                                addMessage(screen, row, withValue(GraphicalFont.lookupChars(131249), thirdBonus), noArgs, -1);
                                // The difference row uses row + 1 without storing it back, since
                                // no row follows it.
                                addMessage(screen, row + 1, withValue(GraphicalFont.lookupChars(131250), difference), noArgs, -1);
                                page = takeMenu();
                                break;
                            }
                        case 28:
                            {
                                showDialog(screen, 1024, GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(134), getWrapWidth(), args)[0], okLabel, -2, nextLabel, -1);
                                int row = 0;
                                // The award section is written only when hasAwards() is true;
                                // otherwise row stays 0 and the world-progress row starts at the
                                // top.
                                if (hasAwards()) {
                                    int lastAward = -1;
                                    row = 0 + 1;
                                    char[][] noArgs = (char[][]) null;
                                    addMessage(screen, 0, GraphicalFont.lookupChars(132), noArgs, -1);
                                    // First pass over all 13 awards. It finds the highest index
                                    // with flag 0 set, so the loop below can tell which entry is
                                    // last and leave out its trailing blank line.
                                    for (int award = 0; award < 13; award++) {
                                        if (isAwardFlagSet(award, 0)) {
                                            lastAward = award;
                                        }
                                    }
                                    if (lastAward != -1) {
                                        for (int award = 0; award < 13; award++) {
                                            if (isAwardFlagSet(award, 0)) {
                                                // Each listed award takes two rows, its name at row
                                                // and its description at row + 1. row then moves on
                                                // by two.
                                                int descriptionRow = row + 1;
                                                StringBuffer nameBuffer = new StringBuffer();
                                                // Text ids are offset by the award index: names
                                                // 80+award, descriptions 93+award, cheat texts
                                                // 106+award. For award 4 these are 84, 97 and 110.
                                                nameBuffer.append(GraphicalFont.lookupChars(80 + award));
                                                nameBuffer.append(" :");
                                                addMessage(screen, row, nameBuffer.toString().toCharArray(), noArgs, -1);
                                                char[] cheatText = GraphicalFont.lookupChars(106 + award);
                                                int number = award + 1;
                                                // Placeholder built from the 1-based award number.
                                                // Numbers below 10 get one extra '_' so that one-
                                                // and two-digit numbers give the same length: award
                                                // 0 uses "1_" where award 11 uses "12".
                                                StringBuffer placeholderBuffer = new StringBuffer().append("TEXT_AWARD_")
                                                        .append(number)
                                                        .append("_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character");
                                                String suffix = number >= 10 ? "" : "_";
                                                char[] placeholder = placeholderBuffer.append(suffix).toString().toCharArray();
                                                char[][] descriptionArgs;
                                                // Only awards 1, 2 and 3 take an argument. It is the
                                                // amount 100, 1000 or 2500, passed through
                                                // formatNumber with text 123 and the ',' and '.'
                                                // characters. All other awards pass no arguments.
                                                switch (award) {
                                                    case 1:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(100L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    case 2:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(1000L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    case 3:
                                                        descriptionArgs = new char[1][];
                                                        descriptionArgs[0] = formatNumber(2500L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.')
                                                                .toCharArray();
                                                        break;
                                                    default:
                                                        descriptionArgs = noArgs;
                                                        break;
                                                }
                                                StringBuffer description = new StringBuffer();
                                                // The wrapped description lines are joined with a
                                                // newline after each one, including the last, so the
                                                // cheat text or separator added below starts on a
                                                // new line.
                                                char[][] lines = wrapText(font, GraphicalFont.lookupChars(93 + award), getWrapWidth(), descriptionArgs);
                                                int line = 0;
                                                while (line < lines.length) {
                                                    description.append(lines[line]);
                                                    line++;
                                                    description.append("\n");
                                                }
                                                // The cheat text is shown only once it differs from its placeholder
                                                boolean cheatChanged = false;
                                                // Flag 2 must be set first. The cheat text is then
                                                // treated as changed when its length differs from
                                                // the placeholder or any character differs. A text
                                                // equal to the placeholder is never shown.
                                                if (isAwardFlagSet(award, 2)) {
                                                    if (cheatText.length == placeholder.length) {
                                                        for (int k = 0; k < placeholder.length; k++) {
                                                            if (cheatText[k] != placeholder[k]) {
                                                                cheatChanged = true;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        cheatChanged = true;
                                                    }
                                                }
                                                if (cheatChanged) {
                                                    description.append(cheatText);
                                                    description.append("\n");
                                                }
                                                // A blank line separates entries but is left off
                                                // after the last flagged award found in the first
                                                // pass.
                                                if (award < lastAward) {
                                                    description.append("\n");
                                                }
                                                row = descriptionRow + 1;
                                                addMessage(screen, descriptionRow, description.toString().toCharArray(), noArgs, -1);
                                            }
                                        }
                                    }
                                }
                                // World progress goes in the next free row. When awards were
                                // written above (row > 0), slot 0 holds a newline to separate the
                                // two parts; otherwise it is empty.
                                if (hasWorldProgress()) {
                                    int world = gameData.content.levelIndex;
                                    StringBuffer buffer = new StringBuffer().append("");
                                    String prefix = row > 0 ? "\n" : "";
                                    args[0] = buffer.append(prefix).toString().toCharArray();
                                    args[1] = GraphicalFont.lookupChars(124 + world);
                                    // Rank is shown 1-based, so rank 0 reads "2"? No: rank 0 is
                                    // shown as "1".
                                    args[2] = new StringBuffer().append("").append(gameState.getRank(world) + 1).toString()
                                            .toCharArray();
                                    addMessage(screen, row, GraphicalFont.lookupChars(133), args, -1);
                                }
                                page = takeMenu();
                                break;
                            }
                        default:
                            // Any other screen in groups 11 and 12 keeps the existing page.
                            page = previousPage;
                            break;
                    }
                }
            } else {
                switch (screen) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // Screens 16–19 build a toggle page whose return target is the screen that
                        // was showing before.
                        page = buildTogglePage(screen, previousScreen);
                        break;
                    case 53:
                        {
                            showDialog(53, 1, GraphicalFont.lookupChars(4), this.selectLabel, -2, backLabel, -1);
                            char[][] noArgs = (char[][]) null;
                            addMessage(53, 0, GraphicalFont.lookupChars(3), noArgs, -1);
                            // Row 1 is added only when resetAvailable is true. The other rows keep
                            // fixed indices 0, 2, 3 and 4 whether or not it is present.
                            if (resetAvailable) {
                                addMessage(53, 1, GraphicalFont.lookupChars(76), noArgs, 54);
                            }
                            // Written with the test reversed compared with screen 7, but the
                            // result is the same: option 1 on gives text 16, off gives text 17.
                            int soundTextId = !isOptionOn(1) ? 17 : 16;
                            addMessage(53, 2, GraphicalFont.lookupChars(soundTextId), noArgs, -1);
                            addMessage(53, 3, GraphicalFont.lookupChars(14), noArgs, 56);
                            addMessage(53, 4, GraphicalFont.lookupChars(2), noArgs, 55);
                            page = takeMenu();
                            // When screen 53 is shown again on itself, for example after the sound
                            // row is used, the new page keeps the row that was highlighted.
                            if (previousScreen == 53) {
                                page.setCurrentIndex(previousPage.getCurrentIndex());
                            }
                            break;
                        }
                    case 54:
                        // Confirmation page whose "no" key returns to screen 53. Row 1 of screen
                        // 53 leads here.
                        showDialog(54, 2, GraphicalFont.lookupChars(76), yesLabel, -2, noLabel, 53);
                        addMessage(54, 0, GraphicalFont.lookupChars(77), (char[][]) null, -1);
                        page = takeMenu();
                        break;
                    case 55:
                        showDialog(55, 2, GraphicalFont.lookupChars(2), yesLabel, -2, noLabel, 53);
                        addMessage(55, 0, GraphicalFont.lookupChars(74), (char[][]) null, -1);
                        page = takeMenu();
                        break;
                    case 56:
                        // Same toggle page as screens 16–19, but with its return target fixed at
                        // screen 53.
                        page = buildTogglePage(screen, 53);
                        break;
                    default:
                        page = previousPage;
                        break;
                }
            }
        } else {
            screens: switch (screen) {
                case 0:
                    // The language list is built only when hasLanguages() is true. Otherwise the
                    // previous page stays and no new page is made.
                    if (hasLanguages()) {
                        int language = 0;
                        showDialog(0, 1, GraphicalFont.lookupChars(65685), this.selectLabel, -2, null, -3);
                        for (; language < GraphicalFont.getLanguageCount(); language++) {
                            addMessage(0, language, GraphicalFont.getLangEntry(language), (char[][]) null, -1);
                        }
                        page = takeMenu();
                        break;
                    }
                    page = previousPage;
                    break;
                case 1:
                    {
                        showDialog(1, 133121, GraphicalFont.lookupChars(65679), this.selectLabel, -2, null, -3);
                        addMessage(1, 0, GraphicalFont.lookupChars(5), (char[][]) null, -1);
                        addMessage(1, 1, GraphicalFont.lookupChars(6), (char[][]) null, -1);
                        page = takeMenu();
                        // Score text is queued on the page. The highlighted row starts at 0 when
                        // option 1 is on and at 1 otherwise.
                        page.enqueue(buildScoreText());
                        page.setCurrentIndex(!isOptionOn(1) ? 1 : 0);
                        break;
                    }
                case 3:
                case 4:
                case 10:
                case 22:
                    // These screens build nothing; the page already showing stays active.
                    page = previousPage;
                    break;
                case 5:
                    showDialog(5, 12352, null, null, -3, null, -3);
                    addMessage(5, 0, GraphicalFont.lookupChars(1), (char[][]) null, -1);
                    page = takeMenu();
                    // The page gets a minimum duration of 600 and a timeout of 10000, in whatever
                    // units MenuPanel uses.
                    page.setMinDuration(600);
                    page.setTimeout(10000);
                    break;
                case 6:
                    {
                        showDialog(6, 1, GraphicalFont.lookupChars(65682), this.selectLabel, -2, exitLabel, 21);
                        // The continue row exists only once some level is unlocked. In that case
                        // the start row goes to the yes/no screen 24 instead of having no target.
                        boolean canContinue = unlockedLevel > 0;
                        if (canContinue) {
                            addMessage(6, 0, GraphicalFont.lookupChars(65689), (char[][]) null, -1);
                        }
                        char[][] noArgs = (char[][]) null;
                        char[] startText = GraphicalFont.lookupChars(65691);
                        int startTarget = canContinue ? 24 : -1;
                        addMessage(6, 1, startText, noArgs, startTarget);
                        // The online row needs online play enabled and extras not disabled. Its
                        // label depends on whether gameMode is 2, and it leads to screen 49.
                        if (isOnlineEnabled() && !extrasDisabled) {
                            int textId = gameMode == 2 ? 20 : 40;
                            addMessage(6, 49, GraphicalFont.lookupChars(textId), noArgs, 49);
                        }
                        addMessage(8, 3, GraphicalFont.lookupChars(79), noArgs, 8);
                        addMessage(6, 2, GraphicalFont.lookupChars(65688), noArgs, 7);
                        if (extraOptionEnabled) {
                            addMessage(6, 4, GraphicalFont.lookupChars(65690), noArgs, 12);
                        }
                        // This row, which leads to screen 13, is added only when online play is
                        // off.
                        if (!isOnlineEnabled()) {
                            addMessage(6, 7, GraphicalFont.lookupChars(51), noArgs, 13);
                        }
                        addMessage(6, 6, GraphicalFont.lookupChars(14), noArgs, 15);
                        // The last row and the exitLabel key both lead to screen 21, the yes/no
                        // page built further down.
                        addMessage(6, 8, GraphicalFont.lookupChars(15), noArgs, 21);
                        page = takeMenu();
                        break;
                    }
                case 7:
                    {
                        showDialog(7, 1, GraphicalFont.lookupChars(65688), this.selectLabel, -2, backLabel, 6);
                        if (hasLanguages()) {
                            addMessage(7, 0, GraphicalFont.lookupChars(65685), (char[][]) null, -1);
                        }
                        int soundTextId = isOptionOn(1) ? 16 : 17;
                        addMessage(7, 1, GraphicalFont.lookupChars(soundTextId), (char[][]) null, -1);
                        // The row leading to confirmation screen 11 is hidden when
                        // isExtraMenuHidden() is true.
                        if (!isExtraMenuHidden()) {
                            addMessage(7, 2, GraphicalFont.lookupChars(65696), (char[][]) null, 11);
                        }
                        page = takeMenu();
                        // Showing screen 7 again on itself, for example after toggling sound,
                        // keeps the highlighted row.
                        if (previousScreen == 7) {
                            page.setCurrentIndex(previousPage.getCurrentIndex());
                        }
                        break;
                    }
                case 8:
                    {
                        showDialog(8, 1, GraphicalFont.lookupChars(79), this.selectLabel, -2, backLabel, 6);
                        // textId only counts the loop from 80 to 92, so it runs 13 times while
                        // award goes from 0 to 12. Mark 0 is used when flag 1 is set and mark 1
                        // when it is not.
                        int award = 0;
                        int textId = 80;
                        while (textId <= 92) {
                            boolean flagged = isAwardFlagSet(award, 1);
                            StringBuffer buffer = new StringBuffer();
                            int markIndex = !flagged ? 1 : 0;
                            buffer.append(GraphicalFont.checkboxMark(markIndex));
                            buffer.append(" ");
                            buffer.append(GraphicalFont.lookupChars(80 + award));
                            addMessage(8, award, buffer.toString().toCharArray(), (char[][]) null, -1);
                            textId++;
                            award++;
                        }
                        page = takeMenu();
                        break;
                    }
                case 9:
                    {
                        // The award is taken from the row highlighted on the previous page, so
                        // this screen expects to be entered from the screen 8 checklist, where row
                        // index equals award index.
                        int award = previousPage.getCurrentIndex();
                        showDialog(9, 1024, GraphicalFont.lookupChars(80 + award), null, -3, backLabel, 8);
                        char[] cheatText = GraphicalFont.lookupChars(106 + award);
                        int number = award + 1;
                        StringBuffer buffer = new StringBuffer().append("TEXT_AWARD_").append(number)
                                .append("_LUXOR_4_CHEAT_Placeholder_for_PC_cheat_strings_to_be_replaced_by_the_weaver_one_hundred_and_twenty_eight_character");
                        // Same placeholder rule as on screen 28: numbers below 10 get a trailing
                        // '_'.
                        String suffix = number < 10 ? "_" : "";
                        boolean cheatChanged = false;
                        char[] placeholder = buffer.append(suffix).toString().toCharArray();
                        // The cheat text is shown only once it differs from its placeholder
                        if (isAwardFlagSet(award, 2)) {
                            if (cheatText.length == placeholder.length) {
                                for (int k = 0; k < placeholder.length; k++) {
                                    if (cheatText[k] != placeholder[k]) {
                                        cheatChanged = true;
                                        break;
                                    }
                                }
                            } else {
                                cheatChanged = true;
                            }
                        }
                        char[][] descriptionArgs = (char[][]) null;
                        switch (award) {
                            case 1:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(100L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            case 2:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(1000L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            case 3:
                                descriptionArgs = new char[1][];
                                descriptionArgs[0] = formatNumber(2500L, GraphicalFont.lookupChars(123), "", GraphicalFont.plusSign, GraphicalFont.hyphenChars, ',', '.').toCharArray();
                                break;
                            default:
                                break;
                        }
                        StringBuffer description = new StringBuffer();
                        // Unlike screen 28, the lines are joined with no newline after the last
                        // one, and a changed cheat text follows after a blank line.
                        char[][] lines = GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(93 + award), getWrapWidth(), descriptionArgs);
                        for (int line = 0; line < lines.length; line++) {
                            description.append(lines[line]);
                            if (line < lines.length - 1) {
                                description.append("\n");
                            }
                        }
                        if (cheatChanged) {
                            description.append("\n\n");
                            description.append(cheatText);
                        }
                        addMessage(9, 0, description.toString().toCharArray(), (char[][]) null, -1);
                        page = takeMenu();
                        break;
                    }
                case 11:
                    showDialog(11, 2, GraphicalFont.lookupChars(65696), yesLabel, -2, noLabel, 7);
                    addMessage(11, 0, GraphicalFont.lookupChars(65697), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 12:
                    showDialog(12, 2, GraphicalFont.lookupChars(65690), yesLabel, -1, noLabel, 6);
                    addMessage(12, 0, GraphicalFont.lookupChars(65680), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 13:
                    // Screens 13 and 14 build their page once with createPage. When shown again,
                    // they only change the left key from isReady(): screen 13 drops it when ready,
                    // while screen 14 switches from cancel to OK.
                    if (previousScreen == screen) {
                        if (!isReady()) {
                            page = previousPage;
                            previousPage.setTextAt(cancelLabel, -2);
                            break;
                        }
                        page = previousPage;
                        previousPage.setTextAt((char[]) null, -3);
                        break;
                    }
                    page = createPage(13, cancelLabel, -2, backLabel, 6);
                    break;
                case 14:
                    if (previousScreen == screen) {
                        if (isReady()) {
                            previousPage.setTextAt(okLabel, -2);
                            page = previousPage;
                            break;
                        }
                        previousPage.setTextAt(cancelLabel, -2);
                        page = previousPage;
                        break;
                    }
                    page = createPage(14, cancelLabel, -2, null, -3);
                    break;
                case 15:
                    page = buildTogglePage(screen, 6);
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                    page = buildTogglePage(screen, previousScreen);
                    break;
                case 20:
                    {
                        char[][] args = new char[3][];
                        // The name, version and vendor come from the application descriptor. If a
                        // property is missing, a fixed fallback such as "??" or "?.?.?" is used,
                        // so every format slot gets a value.
                        String name = ((MIDlet) AppContext.getInstance()).getAppProperty("MIDlet-Name");
                        if (name == null) {
                            name = "??";
                        }
                        args[0] = name.toCharArray();
                        String version = ((MIDlet) AppContext.getInstance()).getAppProperty("MIDlet-Version");
                        if (version == null) {
                            version = "?.?.?";
                        }
                        args[1] = version.toCharArray();
                        String vendor = ((MIDlet) AppContext.getInstance()).getAppProperty("MIDlet-Vendor");
                        if (vendor == null) {
                            vendor = "??";
                        }
                        args[2] = vendor.toCharArray();
                        // Text page whose back target is the screen that was showing before.
                        page = createTextPage(20, 256, 65687, 65686, args, previousScreen);
                        break;
                    }
                case 21:
                    showDialog(21, 2, GraphicalFont.lookupChars(15), yesLabel, -1, noLabel, 6);
                    addMessage(21, 0, GraphicalFont.lookupChars(65684), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 23:
                    showDialog(23, 1, GraphicalFont.lookupChars(65685), this.selectLabel, -2, backLabel, 7);
                    for (int language = 0; language < GraphicalFont.getLanguageCount(); language++) {
                        addMessage(23, language, GraphicalFont.getLangEntry(language), (char[][]) null, -1);
                    }
                    page = takeMenu();
                    break;
                case 24:
                    showDialog(24, 2, GraphicalFont.lookupChars(65691), yesLabel, -1, noLabel, 6);
                    addMessage(24, 0, GraphicalFont.lookupChars(65695), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 25:
                    {
                        // When showsCursor() is true, a cursor cell is added to a copy of the
                        // name, so nameInput itself does not change. For example, "AB" becomes
                        // "AB*" with cursorBlink true and "AB " otherwise.
                        char[] name = this.nameInput;
                        if (showsCursor()) {
                            char[] extended = new char[name.length + 1];
                            int length = name.length;
                            System.arraycopy(name, 0, extended, 0, name.length);
                            char cursor = !cursorBlink ? ' ' : '*';
                            extended[length] = cursor;
                            name = extended;
                        }
                        char[] title = GraphicalFont.lookupChars(65691);
                        // The choices depend on the real name length, not on the copy with the
                        // cursor. An empty name shows no left key and backLabel on the right; a
                        // non-empty name shows select on the left and clear on the right.
                        char[] leftLabel = this.nameInput.length != 0 ? this.selectLabel : null;
                        int leftAction = this.nameInput.length != 0 ? -1 : -3;
                        char[] rightLabel = this.nameInput.length != 0 ? this.clearLabel : backLabel;
                        showDialog(25, 4, title, leftLabel, leftAction, rightLabel, -1);
                        addMessage(25, 0, GraphicalFont.lookupChars(65681), (char[][]) null, -3);
                        addMessage(25, 1, name, (char[][]) null, -3);
                        page = takeMenu();
                        // Row 1, the name row, is highlighted instead of the prompt in row 0.
                        page.setCurrentIndex(1);
                        break;
                    }
                case 26:
                    showDialog(26, 2, GraphicalFont.lookupChars(65698), okLabel, -2, null, -3);
                    addMessage(26, 0, GraphicalFont.lookupChars(65683), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 29:
                    // On first entry, 30 numbered rows are built (1 to 30), and the row for
                    // currentLevel is highlighted. The OK key is added only if that level is
                    // unlocked.
                    if (previousScreen != 29) {
                        showDialog(29, 1, GraphicalFont.lookupChars(65701), null, -3, backLabel, -1);
                        char[][] args = new char[1][];
                        for (int level = 0; level < 30; level++) {
                            args[0] = new StringBuffer().append("").append(level + 1).toString().toCharArray();
                            addMessage(29, level, GraphicalFont.formatTextArgs(GraphicalFont.lookupChars(139), getWrapWidth(), args)[0], (char[][]) null, -1);
                        }
                        page = takeMenu();
                        int level = this.currentLevel;
                        page.setCurrentIndex(level);
                        if (level <= unlockedLevel) {
                            page.setTextAt(okLabel, -1);
                        }
                        break;
                    }
                    // When the screen is shown again, the level now highlighted is checked against
                    // unlockedLevel to choose whether a confirm label is offered.
                    if (previousPage.getCurrentIndex() > unlockedLevel) {
                        leftSoftLabel = null;
                        page = previousPage;
                        break;
                    }
                    leftSoftLabel = okLabel;
                    page = previousPage;
                    break;
                case 30:
                    showDialog(30, 2, GraphicalFont.lookupChars(65703), okLabel, -2, backLabel, 6);
                    addMessage(30, 0, GraphicalFont.lookupChars(65704), (char[][]) null, -1);
                    page = takeMenu();
                    break;
                case 31:
                    {
                        showDialog(31, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                        // Format arguments: an empty prefix, the name of the current world, and
                        // the fixed rank "3".
                        char[][] args = {"".toCharArray(), GraphicalFont.lookupChars(124 + gameState.currentWorld), "3".toCharArray()};
                        addMessage(31, 0, GraphicalFont.lookupChars(133), args, 6);
                        page = takeMenu();
                        break;
                    }
                case 32:
                    showDialog(32, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                    addMessage(32, 0, GraphicalFont.lookupChars(65699), (char[][]) null, 6);
                    page = takeMenu();
                    break;
                case 33:
                    showDialog(33, 2, GraphicalFont.lookupChars(134), okLabel, 6, null, -3);
                    addMessage(33, 0, GraphicalFont.lookupChars(65700), (char[][]) null, 6);
                    page = takeMenu();
                    break;
                case 34:
                    // Screens 34 and 35 build the same page with no rows and no keys.
                    showDialog(34, 512, GraphicalFont.lookupChars(138), null, -3, null, -3);
                    page = takeMenu();
                    break;
                case 35:
                    showDialog(35, 512, GraphicalFont.lookupChars(138), null, -3, null, -3);
                    page = takeMenu();
                    break;
                default:
                    // Screens 36 and above, plus 57–59, are built only when online play is on;
                    // otherwise the previous page stays. Inside, a plain break falls through to
                    // takeMenu below, while break screens skips it. The inner default leaves page
                    // equal to currentPage.
                    if (isOnlineEnabled()) {
                        page = this.currentPage;
                        switch (screen) {
                            case 36:
                                showDialog(36, 2, GraphicalFont.lookupChars(119), null, -3, closeLabel, -1);
                                addMessage(36, 0, GraphicalFont.lookupChars(46), (char[][]) null, -3);
                                page = takeMenu();
                                // The page gets a timeout of 60000 and calls takeMenu itself
                                // before leaving the outer switch.
                                page.setTimeout(60000);
                                break screens;
                            case 37:
                                showDialog(37, 2, GraphicalFont.lookupChars(56), actionLabel, -2, null, -3);
                                addMessage(37, 0, getMessageText(true), (char[][]) null, -1);
                                break;
                            case 38:
                                {
                                    showDialog(38, 1, GraphicalFont.lookupChars(55), this.selectLabel, -1, null, -3);
                                    int textId = gameMode != 2 ? 41 : 22;
                                    addMessage(38, 0, GraphicalFont.lookupChars(textId), (char[][]) null, -1);
                                    addMessage(38, 1, GraphicalFont.lookupChars(57), (char[][]) null, -1);
                                    break;
                                }
                            case 39:
                            case 40:
                                {
                                    char[] name = this.nameInput;
                                    char[] code = this.codeInput;
                                    boolean hasText;
                                    // Screen 39 edits the name and screen 40 edits the code. The
                                    // code gets a cursor cell only while it is shorter than
                                    // codeMaxLength.
                                    if (screen != 39) {
                                        boolean canType = this.codeInput.length < codeMaxLength;
                                        if (canType) {
                                            char[] extended = new char[code.length + 1];
                                            System.arraycopy(code, 0, extended, 0, code.length);
                                            int length = code.length;
                                            char cursor = !cursorBlink ? ' ' : '*';
                                            extended[length] = cursor;
                                            code = extended;
                                        }
                                        hasText = this.codeInput.length != 0;
                                    } else {
                                        if (showsCursor()) {
                                            char[] extended = new char[name.length + 1];
                                            System.arraycopy(name, 0, extended, 0, name.length);
                                            int length = name.length;
                                            char cursor = cursorBlink ? '*' : ' ';
                                            name = extended;
                                            extended[length] = cursor;
                                        }
                                        hasText = this.nameInput.length != 0;
                                    }
                                    // Confirming needs a name, and in mode 2 a code as well. Clear
                                    // and back are chosen from the field being edited, whatever
                                    // the other field holds.
                                    boolean canConfirm = this.nameInput.length > 0 && (gameMode != 2 || this.codeInput.length > 0);
                                    // The style flag differs between name editing (4) and code
                                    // editing (8). The highlighted row below follows the same
                                    // choice.
                                    int flags = screen != 39 ? 8 : 4;
                                    char[] title = GraphicalFont.lookupChars(47);
                                    char[] leftLabel = !canConfirm ? null : okLabel;
                                    int leftAction = hasText ? -1 : -3;
                                    char[] rightLabel = hasText ? this.clearLabel : backLabel;
                                    showDialog(screen, flags, title, leftLabel, leftAction, rightLabel, -1);
                                    char[][] noArgs = (char[][]) null;
                                    addMessage(screen, 0, GraphicalFont.lookupChars(48), noArgs, -3);
                                    addMessage(screen, 1, name, noArgs, -3);
                                    if (gameMode == 2) {
                                        addMessage(screen, 2, GraphicalFont.lookupChars(49), noArgs, -3);
                                        addMessage(screen, 3, code, noArgs, -3);
                                    }
                                    page = takeMenu();
                                    // Row 1 is the name field and row 3 is the code field, which
                                    // exists only in mode 2.
                                    page.setCurrentIndex(screen != 39 ? 3 : 1);
                                    break screens;
                                }
                            case 41:
                                {
                                    char[] message = this.statusMessage;
                                    int confirmTarget = 39;
                                    // For example, resultCode 0 or -39 picks the fixed text and
                                    // confirm target 5, while -40 or 3 keeps statusMessage and
                                    // target 39.
                                    if (resultCode <= 0 && resultCode > -40) {
                                        confirmTarget = 5;
                                        int textId = gameMode != 2 ? 42 : 19;
                                        message = GraphicalFont.lookupChars(textId);
                                    }
                                    // First entry shows the message with no keys. Shown again, the
                                    // existing page gets OK (going to confirmTarget) once
                                    // isReady() is true, and cancel before that.
                                    if (previousScreen != screen) {
                                        showDialog(41, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                        addMessage(41, 0, message, (char[][]) null, -1);
                                        page = takeMenu();
                                        break screens;
                                    }
                                    page = this.currentPage;
                                    if (isReady()) {
                                        page.setTextAt(okLabel, confirmTarget);
                                        break screens;
                                    }
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                            case 42:
                                // First entry builds the page and falls through to takeMenu. Shown
                                // again, it only switches between cancel and OK, where OK goes to
                                // screen 5.
                                if (previousScreen != screen) {
                                    showDialog(42, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                    int textId = gameMode == 2 ? 18 : 43;
                                    addMessage(42, 0, GraphicalFont.lookupChars(textId), (char[][]) null, -1);
                                    break;
                                }
                                if (isReady()) {
                                    page.setTextAt(okLabel, 5);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 43:
                                if (previousScreen != screen) {
                                    showDialog(43, 2, GraphicalFont.lookupChars(121), null, -3, null, -3);
                                    addMessage(43, 0, this.statusMessage, (char[][]) null, -1);
                                    break;
                                }
                                if (!isReady()) {
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(okLabel, 5);
                                break screens;
                            case 44:
                                {
                                    showDialog(44, 1, GraphicalFont.lookupChars(45), this.selectLabel, -2, backLabel, 49);
                                    int lastTextId;
                                    // Modes other than 1 list ten topics in rows 0–9 (texts
                                    // 30–39). Mode 1 lists five topics in rows 5–9 (texts 69–73),
                                    // so the row index matches the helpTopic values screen 45
                                    // expects.
                                    if (gameMode != 1) {
                                        char[][] noArgs = (char[][]) null;
                                        addMessage(44, 0, GraphicalFont.lookupChars(30), noArgs, -1);
                                        addMessage(44, 1, GraphicalFont.lookupChars(31), noArgs, -1);
                                        addMessage(44, 2, GraphicalFont.lookupChars(32), noArgs, -1);
                                        addMessage(44, 3, GraphicalFont.lookupChars(33), noArgs, -1);
                                        addMessage(44, 4, GraphicalFont.lookupChars(34), noArgs, -1);
                                        addMessage(44, 5, GraphicalFont.lookupChars(35), noArgs, -1);
                                        addMessage(44, 6, GraphicalFont.lookupChars(36), noArgs, -1);
                                        addMessage(44, 7, GraphicalFont.lookupChars(37), noArgs, -1);
                                        lastTextId = 39;
                                        addMessage(44, 8, GraphicalFont.lookupChars(38), noArgs, -1);
                                    } else {
                                        char[][] noArgs = (char[][]) null;
                                        addMessage(44, 5, GraphicalFont.lookupChars(69), noArgs, -1);
                                        addMessage(44, 6, GraphicalFont.lookupChars(70), noArgs, -1);
                                        addMessage(44, 7, GraphicalFont.lookupChars(71), noArgs, -1);
                                        addMessage(44, 8, GraphicalFont.lookupChars(72), noArgs, -1);
                                        lastTextId = 73;
                                    }
                                    addMessage(44, 9, GraphicalFont.lookupChars(lastTextId), (char[][]) null, -1);
                                    break;
                                }
                            case 45:
                                {
                                    char[][] args = new char[1][];
                                    int topic = this.helpTopic;
                                    int firstTextId;
                                    if (gameMode == 2) {
                                        firstTextId = 30;
                                    } else {
                                        // For mode 1, topic 7 becomes 2 and picks text 71, the
                                        // same text shown in row 7 of screen 44.
                                        topic -= 5;
                                        firstTextId = 69;
                                    }
                                    args[0] = GraphicalFont.lookupChars(firstTextId + topic);
                                    showDialog(45, 2, GraphicalFont.lookupChars(45), actionLabel, -2, backLabel, 44);
                                    addMessage(45, 0, GraphicalFont.lookupChars(27), args, 49);
                                    break;
                                }
                            case 46:
                                showDialog(46, 2, GraphicalFont.lookupChars(120), okLabel, -2, null, -3);
                                addMessage(46, 0, GraphicalFont.lookupChars(53), (char[][]) null, 49);
                                break;
                            case 47:
                                showDialog(47, 2, GraphicalFont.lookupChars(120), okLabel, -2, null, -3);
                                addMessage(47, 0, GraphicalFont.lookupChars(52), (char[][]) null, 49);
                                break;
                            case 48:
                                if (previousScreen != screen) {
                                    showDialog(48, 16512, GraphicalFont.lookupChars(51), null, -3, backLabel, 49);
                                    // Entries are numbered from 1 in both the row index and the
                                    // label. An empty table shows a single message row at index 0.
                                    if (scoreTable.entryCount != 0) {
                                        int count = scoreTable.entryCount;
                                        for (int entry = 0; entry < count; entry++) {
                                            addMessage(48, entry + 1, buildSaveLabel(entry + 1, scoreTable.entryNames[entry].toCharArray(), scoreTable.entryScores[entry]),
                                                    (char[][]) null, -1);
                                        }
                                    } else {
                                        addMessage(48, 0, GraphicalFont.lookupChars(54), (char[][]) null, -1);
                                    }
                                    char[][] footerArgs;
                                    char[] footerText;
                                    int width;
                                    // A non-zero table position is put into text 58. Position 0
                                    // uses text 59 with no arguments. Both are wrapped to
                                    // footerWidth.
                                    if (scoreTable.position != 0) {
                                        footerArgs = new char[1][];
                                        footerArgs[0] = new StringBuffer().append("").append(scoreTable.position).toString().toCharArray();
                                        footerText = GraphicalFont.lookupChars(58);
                                        width = this.footerWidth;
                                    } else {
                                        footerText = GraphicalFont.lookupChars(59);
                                        footerArgs = (char[][]) null;
                                        width = this.footerWidth;
                                    }
                                    // footerLines is kept in a field, so the layout code below can
                                    // count its lines for the footer height.
                                    footerLines = GraphicalFont.formatTextArgs(footerText, width, footerArgs);
                                    break;
                                }
                                // When the screen is shown again, the left key is removed once
                                // ready and shows cancel before that.
                                if (isReady()) {
                                    page.setTextAt((char[]) null, -3);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 49:
                                {
                                    int textId = gameMode == 2 ? 20 : 40;
                                    char[][] noArgs = (char[][]) null;
                                    showDialog(49, 1, GraphicalFont.lookupChars(textId), this.selectLabel, -2, backLabel, 6);
                                    addMessage(49, 0, GraphicalFont.lookupChars(50), noArgs, -1);
                                    addMessage(49, 1, GraphicalFont.lookupChars(24), noArgs, -1);
                                    // Mode 2 adds rows 3 and 2, in that order, after rows 0 and 1.
                                    if (gameMode == 2) {
                                        addMessage(49, 3, GraphicalFont.lookupChars(23), noArgs, -1);
                                        addMessage(49, 2, GraphicalFont.lookupChars(21), noArgs, -1);
                                    }
                                    break;
                                }
                            case 50:
                                showDialog(50, 2, GraphicalFont.lookupChars(23), null, -3, backLabel, -2);
                                addMessage(50, 0, GraphicalFont.lookupChars(75), (char[][]) null, 49);
                                break;
                            case 51:
                                {
                                    int index = 0;
                                    showDialog(51, 2, GraphicalFont.lookupChars(23), null, -3, backLabel, -2);
                                    StringBuffer buffer = new StringBuffer();
                                    buffer.insert(0, GraphicalFont.lookupChars(25));
                                    buffer.append("\n\n");
                                    // The first name is preceded by a space and each later one by
                                    // a comma, so ["A","B"] becomes " A,B" after the header and a
                                    // blank line.
                                    for (; index < nameList.length; index++) {
                                        String name = nameList[index];
                                        char separator = index != 0 ? ',' : ' ';
                                        buffer.append(separator);
                                        buffer.append(name);
                                    }
                                    // The buffer is copied into an exact-size char array because
                                    // addMessage takes characters.
                                    char[] text = new char[buffer.length()];
                                    buffer.getChars(0, buffer.length(), text, 0);
                                    addMessage(51, 0, text, (char[][]) null, 49);
                                    break;
                                }
                            case 52:
                                showDialog(52, 2, GraphicalFont.lookupChars(120), okLabel, 49, null, -3);
                                addMessage(52, 0, GraphicalFont.lookupChars(26), (char[][]) null, 49);
                                break;
                            case 57:
                                showDialog(57, 2, GraphicalFont.lookupChars(122), yesLabel, -1, noLabel, -1);
                                addMessage(57, 0, GraphicalFont.lookupChars(44), (char[][]) null, -1);
                                break;
                            case 58:
                                if (previousScreen != screen) {
                                    showDialog(58, 2, GraphicalFont.lookupChars(120), null, -3, null, -3);
                                    addMessage(58, 0, GraphicalFont.lookupChars(28), (char[][]) null, -1);
                                    break;
                                }
                                if (isReady()) {
                                    page.setTextAt(okLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(cancelLabel, -2);
                                break screens;
                            case 59:
                                if (previousScreen != screen) {
                                    showDialog(59, 2, GraphicalFont.lookupChars(121), cancelLabel, -2, null, -3);
                                    char[] message;
                                    // A null statusMessage falls back to text 29.
                                    if (this.statusMessage != null) {
                                        message = this.statusMessage;
                                    } else {
                                        message = GraphicalFont.lookupChars(29);
                                    }
                                    addMessage(59, 0, message, (char[][]) null, -1);
                                    break;
                                }
                                if (!isReady()) {
                                    page.setTextAt(cancelLabel, -2);
                                    break screens;
                                }
                                page.setTextAt(okLabel, -2);
                                break screens;
                            default:
                                break screens;
                        }
                        page = takeMenu();
                        break;
                    }
                    page = previousPage;
                    break;
            }
        }
        // Layout runs after every branch, including those that reused the previous page.
        int headerHeight = 0;
        int style = page.getStyle();
        // The header height counts only when the style has bit 131072 set. It is the number of
        // title lines times lineHeight.
        if (BitFlags.isSet(131072, style)) {
            headerHeight = page.getTitleLines().length * this.lineHeight;
        }
        int footerHeight = 0;
        if (BitFlags.isSet(16384, style)) {
            footerHeight = footerLines.length * this.lineHeight;
        }
        // For example, with areaTop 0, titleHeight 20 and no header, contentTop is 29. With
        // areaBottom 320 and a two-line footer at lineHeight 15, contentBottom is 320-1-9-0-30 =
        // 280. The header height is subtracted from the bottom as well as added to the top.
        contentTop = areaTop + titleHeight + 9 + headerHeight;
        contentBottom = areaBottom - 1 - 9 - headerHeight - footerHeight;
        // The steps below run only when the page id changes, so pages reused when a screen is
        // shown again on itself keep their scroll state.
        if (page.getId() != previousPage.getId()) {
            int previousType = previousPage.getType();
            // onPageClosed is called only when the page being left has a type outside the set 0,
            // 1, 4, 8 and 512. The same set decides below whether a scroll block is pushed.
            if (previousType != 0 && previousType != 1 && previousType != 4 && previousType != 8 && previousType != 512) {
                onPageClosed();
            }
            int type = page.getType();
            if (type != 0 && type != 1 && type != 4 && type != 8 && type != 512) {
                // Push a fresh scroll state (7 shorts per level) for the new list page
                int visibleHeight = contentBottom + 3;
                int itemCount = page.getItemCount();
                int rowHeight = this.lineHeight;
                // The depth stops at 4, so further pushes keep overwriting block 4.
                scrollDepth = Math.min(scrollDepth + 1, 4);
                int base = scrollDepth * 7;
                if (rowHeight != 0) {
                    // With contentBottom 280 and lineHeight 15, 283/15 gives 18 visible rows. Slot
                    // 2 is then itemCount - 18: 7 for 25 items, or -8 for 10 items.
                    short visibleRows = (short) (visibleHeight / rowHeight);
                    this.spriteData[base + 1] = visibleRows;
                    this.spriteData[base + 2] = (short) (itemCount - visibleRows);
                } else {
                    // A zero lineHeight would make the division fail, so both row fields are set
                    // to zero.
                    this.spriteData[base + 2] = 0;
                    this.spriteData[base + 1] = 0;
                }
                this.spriteData[base + 3] = (short) rowHeight;
                this.spriteData[base + 4] = (short) itemCount;
                // Slots 0 and 5 start at zero, and slot 6 is always 0 because wraps is fixed at
                // false.
                this.spriteData[base + 0] = 0;
                boolean wraps = false;
                this.spriteData[base + 6] = (short) (wraps ? 1 : 0);
                this.spriteData[base + 5] = (short) 0;
            }
        }
        // Screen 6 reached from outside group 6 is stored through rememberScreen(6).
        if (screen == 6 && group != 6) {
            rememberScreen(6);
        }
        // The new page becomes current only after the old one has been compared and closed. The
        // soft-key labels are then read from the page's own stored values.
        this.currentPage = page;
        this.currentPage.setScreenId(this.currentScreen);
        leftSoftLabel = this.currentPage.getKeyChars();
        rightSoftLabel = this.currentPage.getCharData();
        // onScreenShown is called only when the screen number changes, so showing the same screen
        // again with new labels does not call it a second time.
        if (screen != previousScreen) {
            onScreenShown(this.currentPage, screen);
        }
    }
}
