/*
 * Drives the game canvas's menus and screen states: handleCommand takes a menu choice, handleEvent
 * takes a softkey press, and both dispatch on getCurrentState(). In states 6, 7, 8 and 17 both
 * treat the command as a menu id. States 11 and 12 forward to handleMenuItem, and state 9 is the
 * pause menu. Moving between states goes through changeState, and enterState then prepares
 * resources, sets the screen mode and softkey labels, and picks the menu to show for each
 * (previous, new) pair. Lobby work is asynchronous: each lobby request passes lobbyListener and
 * records an id through setPendingRequest so the reply can be matched to its menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as its own LobbyListener as well as the canvas. The softkey label arrays are public because
 * handleEvent finds out which key was pressed by comparing the source object to them by reference.
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener, LobbyListener {
    public static Graphics screenGraphics;
    private boolean running;
    private GameObject levelData;
    private long lastTime;
    private int stage;
    private GameObject stageLoader;
    private int[][] tileMap;
    private boolean initialized;
    private int currentLevel;
    private GameObject currentLevelInfo;
    private char[][] textLines;
    private int currentMessage;
    private StringBuffer inputBuffer;
    private int frameCount;
    private int keyState;
    private int menuWidth;
    private int menuHeight;
    private int scrollOffset;
    private int score;
    private int animationFrame;
    private int timer;
    /**
     * Holds the delay counter for the game loop, kept with lastTime.
     */
    private int waitTicks;
    private int[] keyCodes;
    private int cursorIndex;
    private GameObject activeLevel;
    private int loadingStep;
    private int fadeStep;
    private int menuState;
    private int messageTimer;
    private int previousLevelId;
    private int savedVariant;
    /**
     * Cleared when leaving the pause menu through command 55, before the stage is reloaded.
     */
    private boolean loadingDone;
    private GameScreen mainScreen;
    private int idleTicks;
    private int touchIndex;
    private int touchState;
    private int blinkTimer;
    /**
     * Set to null when entering state 6 and in the shared menu-34 tail of enterState, so no popup
     * from the previous screen is drawn over the new menu.
     */
    private GraphicalFont popup;
    /**
     * Sets the menu that enterState shows when state 6 is entered from state 16.
     */
    private int returnMenu;
    /**
     * Compared by identity with the event source in handleEvent, so the same array object must be
     * the one given to the menus as their ok label.
     */
    public char[] okLabel;
    public int screenWidth;
    public int screenHeight;
    public int messageId;
    public int lastKey;
    public int repeatKey;
    public int activeMenuId;
    public char[] backLabel;
    public char[] selectLabel;
    public char[] yesLabel;
    public char[] noLabel;
    public char[] cancelLabel;
    /**
     * Used as a softkey label, and when it is the event source in the name and login entry menus
     * (25, 39, 40), one character is deleted from the input.
     */
    public char[] uniqueID;
    public char[] helpLabel;
    public char[] currentInitials;
    public GameObject touchArea;
    /**
     * Holds the level intro text wrapped to getTextWidth(), rebuilt each time state 13 is entered.
     */
    public char[][] levelText;
    /**
     * Holds the level chosen in menu 29. Entering state 13 loads currentLevelInfo from this index.
     */
    public int lastCompletedVariant;
    /**
     * Sets the highest level menu 29 accepts. Above 20 it also switches the table request to the
     * "ADVANCED" mode, and pause command 55 derives the stage to reload from it.
     */
    public int fadeLevel;
    /**
     * Set true when menu 29 picks a level below fadeLevel. While it is true, leaving through pause
     * command 55 keeps the current stage instead of recomputing it.
     */
    public boolean gameOver;
    public int scoreLevel;
    public int bonusCount;
    public boolean paused;
    public GameObject buttonSprites;
    /**
     * Set to false when the pause menu is entered from states 11 or 12, and true from the playing
     * states.
     */
    public boolean resumeAllowed;
    public char[] confirmLabel;
    public int lives;
    public int bonus;
    /**
     * Set after a name is confirmed in menu 25 so that, on the way back to state 6 from 7 or after
     * cancelling menu 29, menu 25 is shown again once. Every reader clears it.
     */
    public boolean awaitingDeleteBackup;
    /**
     * Holds the ranking list index picked in menu 44, saved before the lobby ranking request is
     * sent.
     */
    public int rankingType;
    public Viewport viewport;
    public GameObject levels;
    public char[] nameInput;
    public char[] passwordInput;
    /**
     * Together with secondaryKeyLabel, sets the softkey labels. enterState sets both to null for
     * menus 34 and 35 and sets them per state otherwise.
     */
    public char[] primaryKeyLabel;
    public char[] secondaryKeyLabel;
    public int controlScheme;
    /**
     * Set to true when the player declines the lobby in menu 38, and reset by command 37. While it
     * is true, the name comes from local entry rather than getTruncatedName, and no score is
     * offered for submission in state 17.
     */
    public boolean lobbySkipped;
    public LobbyClient lobbyClient;
    public LobbyListener lobbyListener;
    /**
     * Keeps the newest score when an older stored score is submitted first.
     */
    public int lastScore;
    public int storedScoreLevel;
    /**
     * Only mode 2 sends passwordInput with the login. In other modes the password argument is
     * null.
     */
    public int loginMode;
    /**
     * Uses -1 to mean no score is waiting to be submitted. In that case handleEvent stores the
     * current score before submitting it.
     */
    public int storedScore;

    /**
     * Acts on a menu selection; choice is the selected index read through font.getCharWidth(). In
     * gameplay states 11 and 12 the command goes to handleMenuItem. State 9 handles the pause menu
     * (commands 53, 54, 55). States 6, 7, 8 and 17 run the main menu tree, and lobby menus are
     * handled only when isLobbyEnabled() is true. Cases that break out of the switch without
     * returning, and states not listed, do nothing.
     */
    public final void handleCommand(GraphicalFont font, int command) {
        int state = getCurrentState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state == 11 || state == 12) {
                handleMenuItem(command);
                return;
            }
            if (state == 9) {
                // In the pause menu, choice 0 resumes, choice 2 toggles vibration, and any other
                // choice of menu 53 is ignored.
                int choice = font.getCharWidth();
                switch (command) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // Scrolled text menus start from the top. Execution then breaks to the
                        // showMenu(command) after the switch.
                        resetScroll();
                        break;
                    case 53:
                        if (choice == 0) {
                            resumeGame();
                            return;
                        }
                        // Inverts the vibration flag and saves it at once. When vibration is now
                        // on, player 2 is started, which gives the user feedback. Setting command
                        // to 53 redisplays the pause menu.
                        if (choice == 2) {
                            boolean enabled;
                            if (!hasFeature(1)) {
                                enabled = true;
                            } else {
                                enabled = false;
                            }
                            setVibrate(enabled);
                            saveGameState(-1);
                            if (hasFeature(1)) {
                                startPlayer(2, 0);
                            }
                            command = 53;
                            break;
                        }
                        return;
                    case 54:
                        {
                            // Restarting leaves pause and silences audio before the level resets.
                            // State 13 then shows the level intro again.
                            setPaused(false);
                            stopAudio();
                            restartLevel();
                            changeState(13);
                            return;
                        }
                    case 55:
                        {
                            // Quitting to the main menu. When gameOver is false, stage is
                            // getStageIndex(fadeLevel) - 1; for example, an index of 3 gives stage
                            // 2, and with firstStage 1, currentLevel becomes 1 - 1 + 2 = 2. Stage
                            // 0 loads nothing.
                            resetView();
                            releaseResources();
                            setPaused(false);
                            stopAudio();
                            if (!gameOver) {
                                stage = mainScreen.levels.getStageIndex(this.fadeLevel) - 1;
                                currentLevel = levelData.firstStage - 1 + stage;
                                loadingDone = false;
                                if (stage > 0) {
                                    // Loads the named stage resource, for example "stage2", and
                                    // then selects its starting frame from baseIndex plus
                                    // getOffset().
                                    stageLoader.load(new StringBuffer().append("stage").append(stage).toString());
                                    stageLoader.setFrame(stageLoader.baseIndex + stageLoader.getOffset());
                                }
                            }
                            changeState(2);
                            return;
                        }
                    default:
                        return;
                }
                showMenu(command);
                return;
            }
            // In state 16 any command only sets the paused flag.
            if (state == 16) {
                setPaused(true);
                return;
            }
        } else {
            int choice = font.getCharWidth();
            selection: switch (command) {
                case 0:
                    // Variant selection applies only when isMultiPage() is true. The variant is
                    // saved before the move to state 15.
                    if (isMultiPage()) {
                        selectVariant(choice);
                        saveGameState(-1);
                        changeState(15);
                    }
                    break;
                case 1:
                    {
                        boolean enabled;
                        // Choice 0 turns vibration on and any other choice turns it off.
                        // saveGameState runs only if saveProgress succeeds, because &&
                        // short-circuits, and if either fails, menu 26 is shown.
                        if (choice == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                        setVibrate(enabled);
                        if (saveProgress(-1) && saveGameState(-1)) {
                            if (!isLobbyEnabled()) {
                                showMenu(5);
                                return;
                            }
                            // If a lobby name is already known, the lobby menu 37 opens directly.
                            // Otherwise an account check is sent, and 37 is recorded as the
                            // pending request so the reply leads there.
                            if (getTruncatedName(false) != null && getTruncatedName(false).length != 0) {
                                showMenu(37);
                                return;
                            }
                            setPendingRequest(37);
                            this.lobbyClient.checkAccount(lobbyListener);
                            return;
                        }
                        showMenu(26);
                        return;
                    }
                case 3:
                case 4:
                case 5:
                    openSubMenu(command);
                    return;
                case 6:
                    // Choice 0 goes straight to state 7. Choice 1 goes to state 7 when the lobby
                    // supplies the initials, to state 13 when a local player name exists, and
                    // otherwise to name entry, menu 25.
                    if (choice == 0) {
                        changeState(7);
                        return;
                    }
                    if (choice == 1) {
                        if (isLobbyEnabled() && !lobbySkipped) {
                            currentInitials = getTruncatedName(false);
                            changeState(7);
                            return;
                        }
                        if (hasPlayerName()) {
                            changeState(13);
                            return;
                        }
                        showMenu(25);
                        return;
                    }
                    break;
                case 7:
                    // In menu 7, choice 0 opens variant menu 23 only when isMultiPage() is true.
                    // Choice 1 toggles vibration like pause choice 2, but uses player 0 and
                    // redisplays menu 7.
                    if (isMultiPage() && choice == 0) {
                        showMenu(23);
                        return;
                    }
                    if (choice == 1) {
                        boolean enabled;
                        if (hasFeature(1)) {
                            enabled = false;
                        } else {
                            enabled = true;
                        }
                        setVibrate(enabled);
                        saveGameState(-1);
                        if (hasFeature(1)) {
                            startPlayer(0, 0);
                        }
                        showMenu(7);
                        return;
                    }
                    break;
                case 8:
                    showMenu(9);
                    return;
                case 11:
                    {
                        // Clears the data, saves the cleared progress, and returns to menu 6.
                        resetData();
                        saveProgress(-1);
                        showMenu(6);
                        return;
                    }
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    resetScroll();
                    showMenu(command);
                    return;
                case 14:
                    // Menu 14 opens only when no game is in progress. Otherwise score is set to -1
                    // and the main menu 6 is shown instead.
                    if (!isGameInProgress()) {
                        resetScroll();
                        showMenu(command);
                        return;
                    }
                    score = -1;
                    showMenu(6);
                    return;
                case 23:
                    if (isMultiPage()) {
                        // Unlike command 0, this moves to state 14 and saves the variant after the
                        // state change.
                        selectVariant(choice);
                        changeState(14);
                        saveGameState(-1);
                        return;
                    }
                    break;
                case 26:
                    // Same routing as the success path of command 1, except that the name is not
                    // checked for null here, only for length.
                    if (isLobbyEnabled()) {
                        if (getTruncatedName(false).length == 0) {
                            setPendingRequest(37);
                            this.lobbyClient.checkAccount(lobbyListener);
                            return;
                        }
                        showMenu(37);
                        return;
                    }
                    showMenu(5);
                    return;
                case 29:
                    {
                        // Accepts a level only when the index is at most fadeLevel. For example,
                        // with fadeLevel 5, picking 3 sets gameOver true and picking 5 sets it
                        // false, and both go to state 13. Picking 6 does nothing.
                        int selectedLevel = font.getCurrentIndex();
                        int maxLevel = this.fadeLevel;
                        if (selectedLevel <= maxLevel) {
                            awaitingDeleteBackup = false;
                            boolean replay;
                            if (selectedLevel < maxLevel) {
                                replay = true;
                            } else {
                                replay = false;
                            }
                            gameOver = replay;
                            lastCompletedVariant = selectedLevel;
                            changeState(13);
                            return;
                        }
                        break;
                    }
                case 30:
                    // Without the lobby and without a player name, state 5 starts; every other
                    // case returns to menu 6.
                    if (!isLobbyEnabled()) {
                        if (!hasPlayerName()) {
                            changeState(5);
                            return;
                        }
                        showMenu(6);
                        return;
                    }
                    showMenu(6);
                    return;
                default:
                    // Lobby menus. Most cases rewrite command and fall out of the inner switch to
                    // showMenu(command). Cases that send a lobby request return after showProgress
                    // and setPendingRequest. Unknown commands leave through the selection label
                    // without showing anything.
                    if (isLobbyEnabled()) {
                        switch (command) {
                            case 37:
                                lobbySkipped = false;
                                command = 5;
                                break;
                            case 38:
                                if (choice != 0) {
                                    showMenu(5);
                                    lobbySkipped = true;
                                    return;
                                }
                                // Choice 0 of menu 38 opens login menu 39. Any other choice skips
                                // the lobby and shows menu 5.
                                command = 39;
                                break;
                            case 58:
                            case 59:
                                // While a game is in progress, commands 58 and 59 return to
                                // gameplay state 11. Otherwise they fall through and show their
                                // scrolled menu from the top.
                                if (isGameInProgress()) {
                                    changeState(11);
                                    return;
                                }
                                // falls through
                            case 41:
                            case 42:
                            case 43:
                            case 48:
                                resetScroll();
                                break;
                            case 44:
                                showProgress();
                                rankingType = choice;
                                // The ranking size is 10 minus the choice, for example choice 0
                                // asks for 10 entries and choice 3 for 7. rankingType keeps the
                                // choice for displaying the reply.
                                this.lobbyClient.requestRanking(10 - choice, null, lobbyListener);
                                setPendingRequest(44);
                                return;
                            case 49:
                                // Menu 49 choices: 1 shows ranking menu 44, 0 requests the score
                                // table, 3 requests status, and 2 opens a link. Other choices show
                                // nothing.
                                if (choice != 1) {
                                    if (choice != 0) {
                                        if (choice != 3) {
                                            if (choice == 2) {
                                                StringBuffer buffer = new StringBuffer();
                                                // The link is the lobby URI application property
                                                // followed by the game's main property, appended as
                                                // plain strings.
                                                buffer.append(((MIDlet) AppMidlet.getInstance()).getAppProperty("PCS-Game-Lobby-URI"));
                                                buffer.append(((MIDlet) AppMidlet.getInstance()).getAppProperty("PCS-Game-Main"));
                                                openUrl(buffer.toString());
                                                return;
                                            }
                                            break selection;
                                        }
                                        showProgress();
                                        this.lobbyClient.requestStatus(lobbyListener);
                                        setPendingRequest(51);
                                        return;
                                    }
                                    showProgress();
                                    LobbyClient client;
                                    String mode;
                                    // Levels up to 20 use the default table, with an empty mode
                                    // string. Higher fadeLevel values ask for "ADVANCED".
                                    if (this.fadeLevel <= 20) {
                                        client = this.lobbyClient;
                                        mode = "";
                                    } else {
                                        mode = "ADVANCED";
                                        client = this.lobbyClient;
                                    }
                                    client.requestTable(mode, 0, lobbyListener);
                                    setPendingRequest(48);
                                    return;
                                }
                                command = 44;
                                break;
                            default:
                                break selection;
                        }
                        showMenu(command);
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Acts on a softkey press, where source is the label array of the pressed key, compared by
     * reference with the label fields. States 11 and 12 map ok and cancel. In state 9 only command
     * 53 reacts, with any key resuming. In the menu states, commands 10, 12, 21, 24 and 25 always
     * return. Command 29 and unknown commands continue to the lobby switch, which runs only when
     * the lobby is enabled.
     */
    public final void handleEvent(GraphicalFont font, int command, Object source) {
        int state = getCurrentState();
        if (state != 6 && state != 7 && state != 8 && state != 17) {
            if (state != 11 && state != 12) {
                if (state == 9) {
                    switch (command) {
                        case 53:
                            resumeGame();
                            return;
                        default:
                            break;
                    }
                }
            } else {
                if (source == okLabel) {
                    handleMenuItem(command);
                    return;
                }
                if (source == cancelLabel) {
                    cancelInput();
                    return;
                }
            }
        } else {
            switch (command) {
                case 10:
                    showMenu(7);
                    return;
                case 12:
                    // Both saves run before the catalogue link opens, so progress is kept if the
                    // application is left.
                    if (source == yesLabel) {
                        saveGameState(-1);
                        saveProgress(-1);
                        openUrl(((MIDlet) AppMidlet.getInstance()).getAppProperty("UNITYGAMECATALOGURL"));
                        return;
                    }
                    return;
                case 21:
                    if (source == yesLabel) {
                        quit(false);
                        return;
                    }
                    return;
                case 24:
                    // Confirming a new game resets and saves progress, then routes the same way as
                    // main-menu command 6, choice 1.
                    if (source == yesLabel) {
                        resetGame();
                        saveProgress(-1);
                        if (isLobbyEnabled() && !lobbySkipped) {
                            currentInitials = getTruncatedName(false);
                            changeState(7);
                            return;
                        }
                        if (hasPlayerName()) {
                            changeState(13);
                            return;
                        }
                        showMenu(25);
                        return;
                    }
                    if (source == noLabel) {
                        showMenu(6);
                        return;
                    }
                    return;
                case 25:
                    {
                        // Selecting with an empty name is ignored. A non-empty name becomes the
                        // initials and sets awaitingDeleteBackup, so returning from state 7 shows
                        // name entry again.
                        if (source == selectLabel) {
                            if (nameInput.length > 0) {
                                currentInitials = nameInput;
                                saveProgress(-1);
                                awaitingDeleteBackup = true;
                                changeState(7);
                                return;
                            }
                            return;
                        }
                        if (source != uniqueID) {
                            if (source == backLabel) {
                                showMenu(6);
                                return;
                            }
                            return;
                        }
                        deleteChar();
                        return;
                    }
                case 29:
                    // Any key other than ok leaves the level list for menu 6, or for menu 25 once
                    // when awaitingDeleteBackup is set. Ok hands over to handleCommand, which
                    // checks the selected level. Both paths then break to the lobby switch, which
                    // has no case 29.
                    if (source != okLabel) {
                        int nextMenu;
                        if (!awaitingDeleteBackup) {
                            nextMenu = 6;
                        } else {
                            nextMenu = 25;
                            awaitingDeleteBackup = false;
                        }
                        showMenu(nextMenu);
                        break;
                    }
                    handleCommand(font, command);
                    break;
                default:
                    break;
            }
            if (isLobbyEnabled()) {
                switch (command) {
                    case 36:
                        onSceneChange(command);
                        return;
                    case 37:
                        lobbySkipped = false;
                        showMenu(5);
                        return;
                    case 38:
                        if (source == selectLabel) {
                            int nextMenu;
                            // Same choices as command 38 in handleCommand, applied here only when
                            // the select key is pressed. Other keys fall out of the switch with no
                            // effect.
                            if (font.getCharWidth() == 0) {
                                nextMenu = 39;
                            } else {
                                lobbySkipped = true;
                                nextMenu = 5;
                            }
                            showMenu(nextMenu);
                            return;
                        }
                        break;
                    case 39:
                    case 40:
                        {
                            // Ok sends the login with the typed name, and the password only in
                            // loginMode 2. The menu id, 39 or 40, is recorded as the pending
                            // request so the reply is matched to the menu that sent it.
                            if (source == okLabel) {
                                String password;
                                if (loginMode == 2) {
                                    password = new String(passwordInput);
                                } else {
                                    password = null;
                                }
                                lobbyClient.login(new String(nameInput), password, lobbyListener);
                                setPendingRequest(command);
                                break;
                            }
                            if (source != uniqueID) {
                                if (source == backLabel) {
                                    showMenu(38);
                                    return;
                                }
                                break;
                            }
                            // Menu 39 deletes from the name, and menu 40 deletes through
                            // deleteConfirmChar.
                            if (command != 40) {
                                deleteChar();
                                return;
                            }
                            deleteConfirmChar();
                            return;
                        }
                    case 44:
                        if (source == selectLabel) {
                            // Same mapping as handleCommand: the list index is subtracted from 10
                            // to give the ranking size. Any other key goes back to lobby menu 49.
                            int count = 10 - font.getCharWidth();
                            showProgress();
                            lobbyClient.requestRanking(count, null, lobbyListener);
                            setPendingRequest(44);
                            return;
                        }
                        showMenu(49);
                        return;
                    case 57:
                        if (source == yesLabel) {
                            setPendingRequest(57);
                            // When no score is stored (storedScore == -1), the current score is
                            // stored with its level and submitted. Otherwise the older stored
                            // score goes first and the current one is kept in lastScore. Level 19
                            // and below submit with an empty mode, and higher levels submit with
                            // "ADVANCED".
                            int currentScore = this.score;
                            int level = this.scoreLevel;
                            if (storedScore == -1) {
                                storeScore(currentScore, level);
                                if (level <= 19) {
                                    lobbyClient.submitScore(currentScore, "", null, lobbyListener);
                                    return;
                                }
                                lobbyClient.submitScore(currentScore, "ADVANCED", null, lobbyListener);
                                return;
                            }
                            lastScore = currentScore;
                            if (storedScoreLevel <= 19) {
                                lobbyClient.submitScore(storedScore, "", null, lobbyListener);
                                return;
                            }
                            lobbyClient.submitScore(storedScore, "ADVANCED", null, lobbyListener);
                            return;
                        }
                        // Declining submission returns to gameplay state 11.
                        changeState(11);
                        return;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs the entry work for newState, given the state being left. Cases that break out of the
     * resolve block set nextMenu and reach the showMenu at the end. Cases 2 to 5 only break the
     * switch, so they run the shared tail that shows menu 34. Cases that return show no menu at
     * all.
     */
    private void enterState(int previousState, int newState) {
        int nextMenu;
        resolve: {
            switch (newState) {
                case 1:
                    // State 1 queues every resource the menus need and shows no menu.
                    prepareResource(14);
                    prepareResource(10);
                    prepareResource(5);
                    prepareResource(3);
                    prepareResource(1);
                    prepareResource(12);
                    prepareResource(11);
                    prepareResource(0);
                    prepareResource(13);
                    prepareResource(7);
                    prepareResource(2);
                    prepareResource(4);
                    prepareResource(6);
                    prepareResource(15);
                    prepareResource(17);
                    return;
                case 2:
                case 3:
                case 4:
                    break;
                case 5:
                    // Mode 0 is set here, and the shared tail after the switch then sets mode 1.
                    setScreenMode(0);
                    break;
                case 6:
                    if (popup != null) {
                        popup = null;
                    }
                    // The main-menu state picks its menu from where it came from: from 7, name
                    // entry 25 or menu 6; from 3, menu 29; from 4, menu 30; from 8 or 2, menu 6;
                    // from 1, variant menu 0 or menu 1; from 14, menu 7; from 15, menu 1; from 16,
                    // returnMenu. Any other previous state shows nothing.
                    if (previousState != 7) {
                        if (previousState != 3) {
                            if (previousState != 4) {
                                if (previousState != 8) {
                                    if (previousState != 2) {
                                        if (previousState == 1) {
                                            // The condition selects variant 0 whenever
                                            // isMultiPage() reports false. Then menu 0 asks for a
                                            // variant when multiple pages exist and
                                            // getVariantIndex() is still -1; otherwise menu 1 is
                                            // shown.
                                            if (isMultiPage() && GraphicalFont.getVariantIndex() == -1 && !isMultiPage() || !isMultiPage()) {
                                                selectVariant(0);
                                            }
                                            if (isMultiPage() && GraphicalFont.getVariantIndex() == -1) {
                                                nextMenu = 0;
                                                break resolve;
                                            }
                                            nextMenu = 1;
                                            break resolve;
                                        }
                                        if (previousState != 14) {
                                            if (previousState != 15) {
                                                if (previousState == 16) {
                                                    nextMenu = returnMenu;
                                                    break resolve;
                                                }
                                                return;
                                            }
                                            nextMenu = 1;
                                            break resolve;
                                        }
                                        nextMenu = 7;
                                        startPlayer(0, 0);
                                        break resolve;
                                    }
                                    startPlayer(0, 0);
                                    nextMenu = 6;
                                    break resolve;
                                }
                                nextMenu = 6;
                                break resolve;
                            }
                            startPlayer(0, 0);
                            nextMenu = 30;
                            break resolve;
                        }
                        nextMenu = 29;
                        startPlayer(0, 0);
                        break resolve;
                    }
                    if (awaitingDeleteBackup) {
                        awaitingDeleteBackup = false;
                        nextMenu = 25;
                        break resolve;
                    }
                    nextMenu = 6;
                    break resolve;
                case 7:
                    if (previousState == 3 || previousState == 4) {
                        startPlayer(0, 0);
                    }
                    // State 7 uses back and ok softkeys, and copies the last completed variant
                    // from mainScreen before refreshing the menu. Player 0 starts only when
                    // arriving from state 3 or 4.
                    secondaryKeyLabel = backLabel;
                    messageId = currentMessage;
                    savedVariant = mainScreen.lastCompletedVariant;
                    primaryKeyLabel = okLabel;
                    refreshMenu();
                    return;
                case 8:
                    nextMenu = 14;
                    startPlayer(0, 0);
                    break resolve;
                case 9:
                    {
                        // Pause is entered only from the play and intro states 10, 11, 12, 13 and
                        // 18. Suspension is skipped for 13 and 18, and resume is not allowed from
                        // 11 and 12. The pause menu shown is 53, which handleCommand's state 9
                        // branch serves.
                        if (previousState != 10 && previousState != 11 && previousState != 12 && previousState != 13 && previousState != 18) {
                            return;
                        }
                        if (previousState != 13 && previousState != 18) {
                            suspendGame();
                        }
                        boolean allowResume;
                        if (previousState != 11 && previousState != 12) {
                            allowResume = true;
                        } else {
                            allowResume = false;
                        }
                        nextMenu = 53;
                        resumeAllowed = allowResume;
                        break resolve;
                    }
                case 10:
                    // From the level intro, state 18, play starts. Screen mode 1 is set, keys and
                    // player 1 are configured, and touch buttons are laid out when the device has
                    // a touch screen.
                    if (previousState == 18) {
                        setScreenMode(1);
                        configureKeys(1, -1);
                        startPlayer(1, 0);
                        if (levels.config.isEnabled()) {
                            GameObject.showKey(3);
                            setControlMode(1);
                        }
                        if (hasTouchScreen()) {
                            touchState = 0;
                            touchIndex = 0;
                            int left = touchArea.x;
                            int right = left + touchArea.width;
                            // Buttons 0 and 1 sit 5 pixels above the bottom edge at the left and
                            // right of touchArea. Buttons 2 and 3 are centred vertically on a line
                            // a quarter of the way up from bottom to touchArea.y. For example, a
                            // viewport height of 320, a button height of 40 and touchArea.y 115
                            // give bottom 275 and middle 275 - (160 >> 2) = 235.
                            int bottom = viewport.getHeight() - 5 - buttonSprites.getHeight(16);
                            setButtonPosition(0, left, bottom - buttonSprites.offsetsY[0]);
                            setButtonPosition(1, right - buttonSprites.getWidth(17) - buttonSprites.offsetsX[6], bottom - buttonSprites.offsetsY[0]);
                            int middle = bottom - (bottom - touchArea.y >> 2);
                            setButtonPosition(2, right - buttonSprites.getWidth(18) - buttonSprites.offsetsX[7], middle - (buttonSprites.getHeight(18) >> 1) - buttonSprites.offsetsY[7]);
                            setButtonPosition(3, left - buttonSprites.offsetsX[8], middle - (buttonSprites.getHeight(19) >> 1) - buttonSprites.offsetsY[8]);
                            // Only buttons 0 and 1 are shown. Buttons 2 and 3 are positioned but
                            // left hidden.
                            showButton(0);
                            showButton(1);
                        }
                        setInputMode(2);
                        beginPlay();
                        return;
                    }
                    // Resuming from pause hides all 13 on-screen keys, except key 3 when
                    // controlScheme is 7 and the config is enabled. It leaves only the cancel
                    // label on the primary softkey. The game itself is not restarted here.
                    if (previousState == 9) {
                        setScreenMode(1);
                        configureKeys(1, -1);
                        startPlayer(1, 0);
                        for (int key = 0; key < 13; key++) {
                            if (key != 3 || controlScheme != 7 || !levels.config.isEnabled()) {
                                GameObject.hideKey(key);
                            }
                        }
                        secondaryKeyLabel = null;
                        primaryKeyLabel = cancelLabel;
                        secondaryKeyLabel = null;
                        primaryKeyLabel = cancelLabel;
                        return;
                    }
                    return;
                case 11:
                    nextMenu = 27;
                    setScreenMode(1);
                    break resolve;
                case 12:
                    nextMenu = 28;
                    break resolve;
                case 13:
                    {
                        int levelId;
                        // Records the id of the level being left before currentLevelInfo is
                        // replaced. It is -1 when activeLevel is null.
                        if (activeLevel != null) {
                            levelId = currentLevelInfo.id;
                        } else {
                            levelId = -1;
                        }
                        previousLevelId = levelId;
                        currentLevelInfo = levels.getLevel(lastCompletedVariant);
                        // The text is inserted into the level's intro string, and the number is
                        // levelNumber + 1. For example, levelNumber 4 gives "5". The string id is
                        // 135 plus the level's baseIndex.
                        char[][] args = {new StringBuffer().append("").append(levels.levelNumber + 1).toString().toCharArray()};
                        levelText = GraphicalFont.wrapText(GraphicalFont.getText(135 + currentLevelInfo.baseIndex), getTextWidth(), args);
                        // Returning from pause keeps the loaded resources. Any other entry resets
                        // the view, releases resources, and adds transition 1 when coming from the
                        // menu states 6 or 7, before level resources 8 and 17 are queued.
                        if (previousState != 9) {
                            resetView();
                            releaseResources();
                            if (previousState == 6 || previousState == 7) {
                                GraphicalFont.setTransition(1);
                                resetView();
                            }
                            prepareResource(8);
                            prepareResource(17);
                        }
                        setScreenMode(0);
                    }
                    // falls through to the level intro menu
                case 18:
                    // States 13 and 18 show intro menu 35 with no softkeys, so the player cannot
                    // leave it through a softkey.
                    nextMenu = 35;
                    primaryKeyLabel = null;
                    secondaryKeyLabel = null;
                    break resolve;
                case 14:
                case 15:
                    // States 14 and 15 use screen mode 0 and menu 34, after queuing menu
                    // resources.
                    prepareResource(0);
                    prepareResource(13);
                    nextMenu = 34;
                    prepareResource(6);
                    prepareResource(17);
                    setScreenMode(0);
                    break resolve;
                case 16:
                    nextMenu = 2;
                    break resolve;
                case 17:
                    setScreenMode(1);
                    // Adds the final total to the high scores under currentInitials. With an
                    // active lobby, menu 57 then offers online submission, which handleEvent
                    // handles.
                    if (isLobbyEnabled() && !lobbySkipped) {
                        addHighScore(currentInitials, getTotalScore(true));
                        showMenu(57);
                        return;
                    }
                    addHighScore(currentInitials, getTotalScore(true));
                    return;
                case 19:
                case 20:
                    // States 19 and 20 only restart the idle counter.
                    idleTicks = 0;
                    return;
                default:
                    return;
            }
            // The shared tail for states 2 to 5. Coming back from a play or pause state adds
            // transition 2 and resets the view. It then shows menu 34 in screen mode 1 with no
            // softkeys and no popup.
            if (previousState == 9 || previousState == 10 || previousState == 11 || previousState == 12 || previousState == 13 || previousState == 18) {
                GraphicalFont.setTransition(2);
                resetView();
            }
            nextMenu = 34;
            primaryKeyLabel = null;
            secondaryKeyLabel = null;
            prepareResource(6);
            prepareResource(17);
            setScreenMode(1);
            popup = null;
        }
        showMenu(nextMenu);
    }
}
