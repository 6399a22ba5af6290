package app.game;

import javax.microedition.lcdui.Command;

public interface ExitableScreen {

    /**
     * A single Command instance shared by every implementing screen.
     */
    public static final Command EXIT_COMMAND = new Command("Exit", Command.EXIT, 1);

    public abstract void update();

    public abstract void render();

    public abstract void handleInput(boolean flag, int key);

    public abstract void onExit();

}
