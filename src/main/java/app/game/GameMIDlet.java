package app.game;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A single MIDlet drives every screen. commandAction decides what a command means from the current
 * value of state, so every show method must set state.
 */
public class GameMIDlet extends MIDlet implements CommandListener, ExitableScreen {

    /**
     * Period in milliseconds of the timer driving the game callbacks.
     */
    private static final int FRAME_PERIOD = 50;

    public static Display display;

    private ExtendedImage screenImage = null;
    private GraphicObjectManager graphics;

    private static SplashScreen splashScreen;
    private static GameScreen gameScreen;

    /**
     * timer driving the running game
     */
    private static Timer timer;

    private static int level;
    private static int score;
    private static String playerName;
    private static int nameFieldIndex;

    /* 
     * option states
     */
    public static boolean[] optionFlags = {
        true,
        true};

    public static boolean[] levelVisible = {
        true,
        true,
        true,
        true};

    public static boolean[] levelMarked = {
        true,
        true,
        true,
        true};

    public static boolean[] levelHard = {
        true,
        true,
        true,
        true};

    /*
     * hiscores
     */
    public static String[] highScoreNames = {
        "MTL",
        "PJF",
        "DFW",
        "SNL",
        "DON"};

    public static int[] highScoreValues = {
        17000,
        14000,
        11000,
        8000,
        5000};

    /**
     * Application States
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_MENU = 1;
    private static final int STATE_LEVELS = 2;
    private static final int STATE_OPTIONS = 3;
    private static final int STATE_HELP = 4;
    private static final int STATE_ABOUT = 5;
    private static final int STATE_LEVEL_INFO = 6;
    private static final int STATE_LOADING = 7;
    private static final int STATE_PAUSE = 8;
    private static final int STATE_NAME_ENTRY = 9;
    private static final int STATE_RESUME = 10;
    private static final int STATE_RESULT = 11;
    private static final int STATE_SCORE = 12;
    private static final int STATE_GAME = 13;

    /**
     * Commands are interpreted according to this value. A state with no case in commandAction
     * ignores every command.
     */
    private static int state = STATE_MENU;

    /**
     * commands labelled from the string table
     */
    private static Command cmdSelect = new Command(LevelData.getText((byte) 0, null), Command.SCREEN, 1);
    private static Command cmdBack = new Command(LevelData.getText((byte) 1, null), Command.BACK, 0);
    private static Command cmdOk = new Command(LevelData.getText((byte) 3, null), Command.OK, 1);

    /**
     * Initialises the display, the splash screen and the saved data, then
     * shows the main menu. When the platform resumes the paused MIDlet, the
     * current screen and a running game go on as they were.
     */
    protected void startApp() throws MIDletStateChangeException {
        if (graphics != null) {
            return;
        }
        System.gc();

        display = Display.getDisplay(this);
        graphics = new GraphicObjectManager();

        // create a new image using Image methods
        Image img = Image.createImage(96, 80);

        System.gc();

        screenImage = new ExtendedImage(img);

        splashScreen = new SplashScreen(graphics, screenImage);

        display.setCurrent(splashScreen);

        splashScreen.playLogo();

        gameScreen = new GameScreen();

        // Saved data is written into these arrays, so they must already have their full lengths.
        SaveStorage.loadStorage(levelMarked, levelVisible, optionFlags, highScoreNames, highScoreValues);

        System.gc();

        splashScreen.hideLogo();

        System.gc();
        showMainMenu();
        System.gc();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Clears the timer and continues according to the current state.
     */
    public void continueByState() {
        // Only STATE_INIT and STATE_RESUME act here. STATE_RESUME restarts the current level with
        // score 0.
        timer = null;
        System.gc();

        switch (state) {
        case STATE_INIT:
            showMainMenu();
            break;
        case STATE_RESUME:
            startGame(level, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Stops the timer.
     */
    public void stopTimer() {
        System.gc();
        // Requires a running timer.
        timer.cancel();
        System.gc();
    }

    /**
     * Called when a game has ended; asks for a name if the score reaches the
     * high score table, otherwise shows the high scores.
     */
    public void gameOver(boolean success, int playerScore) {
        timer = null;
        gameScreen = null;
        System.gc();

        score = playerScore;

        // The table is sorted in descending order, so beating any entry means beating the last
        // one. With the defaults, 6000 qualifies and 5000 does not.
        for (int i = 0; i < 5; i++) {
            if (score > highScoreValues[i]) {
                showNameEntry(level, score);
                return;
            }
        }

        showHighScores();

        System.gc();
    }

    /**
     * Event handler to suspend the game and display a pause menu
     */
    public void pauseGame() {
        // Requires a running timer. The sleep lasts 50 / 10 * 8 = 40 ms.
        timer.cancel();
        try {
            // sleep a little to give thread a chance to stop
            Thread.sleep(FRAME_PERIOD / 10 * 8);
        } catch (Exception e) {
        }

        timer = null;

        showPauseMenu();
    }

    /**
     * Handles the commands of all menus and forms.
     * 
     * @param c
     *        command object received.
     * @param d
     *        source of the event.
     */
    public void commandAction(Command c, Displayable d) {
        System.gc();
        List list;

        switch (state) {
        case STATE_MENU:
            if (c.equals(ExitableScreen.EXIT_COMMAND)) {
                destroyApp(true);
            } else {
                list = (List) display.getCurrent();
                // These indices follow the order in which showMainMenu appends its items.
                switch (list.getSelectedIndex()) {
                case 0:
                    // The level is read again from the suite property every time a game starts.
                    level = getGameLevel();
                    startGame(level, 0);
                    break;
                case 1:
                    showHelp();
                    break;
                case 2:
                    showHighScores();
                    break;
                case 3:
                    showOptions(-1);
                    break;
                default:
                    break;
                }
            }

            break;

        case STATE_OPTIONS:
            if (c.equals(cmdBack)) {
                /*
                 * user is returning to main menu
                 */

                showMainMenu();
            } else {
                /*
                 * allow user to 'toggle' options on/off in this menu
                 */
                list = (List) display.getCurrent();
                switch (list.getSelectedIndex()) {
                case 0:
                    optionFlags[0] = !optionFlags[0];
                    break;
                case 1:
                    optionFlags[1] = !optionFlags[1];
                    break;
                default:
                    break;
                }

                // The options are saved after every toggle.
                SaveStorage.saveSettings(optionFlags);

                System.gc();

                /*
                 * remain on this menu after an option has been selected
                 */
                showOptions(list.getSelectedIndex());
            }

            break;

        case STATE_LEVEL_INFO:
            break;

        case STATE_RESULT:
            if (c.equals(cmdBack)) {
                showPauseMenu();
            }

            break;

        case STATE_SCORE:
            if (c.equals(cmdBack)) {
                showPauseMenu();

            }

            break;

        case STATE_HELP:
            if (c.equals(cmdBack)) {
                showMainMenu();
            }

            break;

        case STATE_PAUSE:
            if (c.equals(ExitableScreen.EXIT_COMMAND)) {
                /*
                 * release resources used by gameScreen
                 */

                timer = null;
                // The timer is only dropped here, not cancelled.
                gameScreen.releaseResources();
                gameScreen = null;
                showMainMenu();

            } else {
                list = (List) display.getCurrent();
                switch (list.getSelectedIndex()) {
                case 0:

                    /*
                     * user wants to resume the paused game
                     * restart the timer driving the game
                     */
                    timer = new Timer();
                    // A cancelled java.util.Timer cannot be scheduled again, so a new one is
                    // created. STATE_LOADING has no case, so commands are ignored until the state
                    // changes.
                    timer.schedule(new CallbackTask(gameScreen), 0, FRAME_PERIOD);
                    display.setCurrent(gameScreen);
                    state = STATE_LOADING;
                    break;
                case 1:
                    /*
                     * user wants to return to main menu (terminating the game)
                     */
                    gameScreen.releaseResources();
                    timer = null;
                    gameScreen = null;
                    showMainMenu();
                    break;
                }
            }

            break;

        case STATE_ABOUT:
            if (c.equals(cmdBack)) {
                showMainMenu();
            }

            break;

        case STATE_NAME_ENTRY:
            if (c.equals(cmdOk)) {
                Form form = (Form) display.getCurrent();
                // nameFieldIndex was set by showNameEntry on this same form.
                TextField field = (TextField) form.get(nameFieldIndex);
                playerName = field.getString();
                // This uses the score set in handleInput and the name read just above.
                updateHighScores();

                SaveStorage.saveHiscores(highScoreNames, highScoreValues);

                System.gc();

                showHighScores();
            }

            break;

        default:
            /*
             * other events are of no concern here...
             */
            break;
        }
        System.gc();
    }

    /**
     * gets the game level from the "GAMELEVEL" app property
     * 
     * @return int
     */
    private final int getGameLevel() {
        // The property must be present and numeric, otherwise parseInt throws.
        int level = Integer.parseInt(this.getAppProperty("GAMELEVEL"));

        System.gc();
        return level;
    }

    /**
     * Initialise (if necessary) and display the main menu.
     */
    public final void showMainMenu() {
        String str = null;

        System.gc();

        List list = new List(LevelData.getText((byte) 5, null), List.IMPLICIT);

        // Levels 1 to 4 map to text ids 39 to 42. Any other value inserts an empty string.
        switch (getGameLevel()) {
        case 1:
            str = LevelData.getText((byte) 39, null);
            break;
        case 2:
            str = LevelData.getText((byte) 40, null);
            break;
        case 3:
            str = LevelData.getText((byte) 41, null);
            break;
        case 4:
            str = LevelData.getText((byte) 42, null);
            break;
        default:
            str = "";
        }

        list.append(LevelData.getText((byte) 12, str), null);
        list.append(LevelData.getText((byte) 7, null), null);
        list.append(LevelData.getText((byte) 8, null), null);
        list.append(LevelData.getText((byte) 9, null), null);

        list.addCommand(ExitableScreen.EXIT_COMMAND);
        list.setCommandListener(this);

        display.setCurrent(list);

        state = STATE_MENU;
    }

    /**
     * Display the level selection menu.
     */
    private final void showLevels() {
        System.gc();

        List list = new List(LevelData.getText((byte) 10, null), List.IMPLICIT);

        String string = LevelData.getText((byte) 39, null);
        Image img = null;

        if (levelMarked[0] == true) {
            list.append(LevelData.getText((byte) 12, string), img);
        } else {
            list.append(LevelData.getText((byte) 13, string), img);
        }

        img = null;

        // Level i (text id 39 + i) is listed only when levelVisible[i - 1] is set. The first level
        // is always listed, and levelMarked chooses text 12 or 13.
        for (int i = 1; i < 4; i++) {
            string = LevelData.getText((byte) (39 + (i)), null);
            if (levelVisible[i - 1] == true) {
                if (levelMarked[i] == true) {
                    list.append(LevelData.getText((byte) 12, string), img);
                } else {
                    list.append(LevelData.getText((byte) 13, string), img);
                }
                img = null;
            }
        }

        list.addCommand(cmdBack);
        list.setCommandListener(this);

        display.setCurrent(list);

        state = STATE_LEVELS;
    }

    /**
     * Display the options menu, optionally keeping the given entry selected.
     */
    private final void showOptions(int redrawIndex) {
        System.gc();

        List list = new List(LevelData.getText((byte) 14, null), List.IMPLICIT);
        Image img;

        if (optionFlags[0] == true) {
            img = null;
            list.append(LevelData.getText((byte) 15, null), img);
            img = null;
        } else {
            img = null;
            list.append(LevelData.getText((byte) 16, null), img);
            img = null;
        }

        if (optionFlags[1] == true) {
            img = null;
            list.append(LevelData.getText((byte) 17, null), img);
            img = null;
        } else {
            img = null;
            list.append(LevelData.getText((byte) 18, null), img);
            img = null;
        }

        img = null;

        // -1 leaves the list's default selection.
        if (redrawIndex >= 0) {
            list.setSelectedIndex(redrawIndex, true);
        }

        list.addCommand(cmdBack);

        list.setCommandListener(this);
        display.setCurrent(list);

        state = STATE_OPTIONS;
    }

    /**
     * Display the high score table.
     */
    private final void showHighScores() {
        System.gc();

        Form form = new Form(LevelData.getText((byte) 19, null));

        for (int i = 0; i < 5; i++) {

            String str = String.valueOf(highScoreValues[i]);
            // Pads to six digits, so 8000 becomes "008000" and the row reads "4 SNL    008000".
            // Longer values are not cut.
            int leaders = 6 - str.length();

            for (int j = 0; j < leaders; j++) {
                str = "0" + str;
            }

            str = "" + (i + 1) + " " + highScoreNames[i] + "    " + str;

            StringItem item = new StringItem(null, str);

            form.append(item);
        }

        form.addCommand(cmdBack);
        form.setCommandListener(this);

        display.setCurrent(form);

        // With STATE_HELP, Back returns to the main menu.
        state = STATE_HELP;
    }

    /**
     * Display the form for entering the player's name.
     */
    private final void showNameEntry(int level, int score) {
        System.gc();

        Form form = new Form(LevelData.getText((byte) 8, null));

        // Names are limited to 3 characters, like the default entries.
        nameFieldIndex = form.append(new TextField(LevelData.getText((byte) 20, null), "", 3, TextField.ANY));

        form.addCommand(cmdOk);

        form.setCommandListener(this);

        display.setCurrent(form);

        state = STATE_NAME_ENTRY;
        System.gc();
    }

    /**
     * Display the help text.
     */
    private final void showHelp() {
        System.gc();

        String help = LevelData.getText((byte) 21, null);

        Form form = new Form(LevelData.getText((byte) 7, null));

        form.append(new StringItem(null, help));

        help = null;
        form.addCommand(cmdBack);
        form.setCommandListener(this);
        display.setCurrent(form);

        // With STATE_ABOUT, Back returns to the main menu.
        state = STATE_ABOUT;
    }

    /**
     * Display the menu for the given level.
     */
    private final void showLevelInfo(int level) {
        List list;
        System.gc();

        // The level must be 1 to 4 to map to text ids 39 to 42.
        String levelStr = LevelData.getText((byte) (39 + (level - 1)), null);
        list = new List(LevelData.getText((byte) 23, levelStr), List.IMPLICIT);

        levelStr = null;
        Image img = null;

        list.append(LevelData.getText((byte) 37, null), img);

        list.append(LevelData.getText((byte) 38, null), img);
        img = null;
        list.addCommand(cmdBack);
        list.setCommandListener(this);

        display.setCurrent(list);

        state = STATE_LEVEL_INFO;
    }

    private final void updateHighScores() {
        System.gc();

        // Replace the lowest entry if the new score beats it.
        if (score > highScoreValues[4]) {
            highScoreValues[4] = score;
            highScoreNames[4] = playerName;
        }
        // Move the new entry up until the table is sorted again.
        for (int i = 4; i > 0; i--) {
            if (highScoreValues[i] > highScoreValues[i - 1]) {
                // Swap with the entry above.
                String auxName = highScoreNames[i - 1];
                int auxPoints = highScoreValues[i - 1];
                highScoreNames[i - 1] = highScoreNames[i];
                highScoreValues[i - 1] = highScoreValues[i];
                highScoreNames[i] = auxName;
                highScoreValues[i] = auxPoints;
            } else {
                // The entry above is higher or equal, so the table is sorted.
                break;
            }
        }

        for (int i = 0; i < 5; i++) {
            System.out.println(highScoreNames[i] + " - " + highScoreValues[i]);
        }

        System.gc();
    }

    /**
     * Shows the loading screen and starts a new game thread.
     */
    private final void startGame(int level, int score) {
        System.gc();

        display.setCurrent(splashScreen);
        state = STATE_GAME;
        splashScreen.setCommandListener(this);
        splashScreen.showLoading();

        // levelHard is indexed with the static level field, not the parameter. That field must be
        // 1 to 4.
        gameScreen = new GameScreen(level, optionFlags[1], optionFlags[0], score, this, graphics, screenImage, this,
                levelHard[GameMIDlet.level - 1]);

        // The game screen runs on its own thread.
        new Thread(gameScreen).start();

        System.gc();
    }

    /**
     * Restarts the timer driving the game and shows the game screen.
     */
    public final void resumeGame(int level, int score) {
        /*
         * restart the timer driving the game
         */
        timer = new Timer();
        // Callbacks start at once and repeat every FRAME_PERIOD ms. A new Timer is needed because
        // a cancelled one cannot be reused.
        timer.schedule(new CallbackTask(gameScreen), 0, FRAME_PERIOD);
        display.setCurrent(gameScreen);
    }

    /**
     * Display the pause menu.
     */
    private final void showPauseMenu() {
        System.gc();

        List list = new List(LevelData.getText((byte) 9, null), List.IMPLICIT);
        Image img = null;
        list.append(LevelData.getText((byte) 24, null), img);
        list.append(LevelData.getText((byte) 4, null), img);

        list.setCommandListener(this);
        display.setCurrent(list);
        try {
            // sleep a little before changing the state
            Thread.sleep(FRAME_PERIOD / 10 * 8);
        } catch (Exception e) {
        }

        state = STATE_PAUSE;
    }

    /**
     * Reads raw pixel data from a resource and draws it to the screen.
     * 
     * @param resourcePath
     * @param width
     * @param height
     */
    private final void loadImage(String resourcePath, int width, int height) {
        InputStream input;
        System.gc();
        try {
            // create an InputStream to the resource
            input = this.getClass().getResourceAsStream(resourcePath);

            // read the data length (low byte first), then the pixel data
            int byte1 = input.read();
            int byte2 = input.read();
            // The length is 16-bit little-endian, so the bytes 0x40, 0x01 give 320. The maximum is
            // 65535.
            int imgLen = ((byte2 << 8) + byte1);

            byte[] imgData = new byte[imgLen];
            new DataInputStream(input).readFully(imgData);
            input.close();
            input = null;

            // create an empty image
            ExtendedImage extendedImg = new ExtendedImage(Image.createImage(width, height));
            System.gc();

            // copies the data from the byte array into
            // the ExtendedImage
            extendedImg.setPixels(imgData, 0, 0, width, height);
            imgData = null;

            // Draws at offset (2, 0).
            extendedImg.blitToScreen(2, 0);
            extendedImg = null;
            System.gc();
        } catch (Exception e) {
            /*
             * Exception was found while trying to create a new image.
             */
            System.out.println("ioexception thown while reading '" + resourcePath + "' image");
        }
    }

    /**
     * delay returns after the interval passed has completed
     * 
     * @param delayMillis
     *        - delay period in milliseconds
     */
    private static final void delay(long delayMillis) {
        long now = System.currentTimeMillis();
        long target = now + delayMillis;
        // Busy-waits, so the calling thread stays occupied for the whole delay.
        while (System.currentTimeMillis() < target) {
            ;
        }
    }

}
