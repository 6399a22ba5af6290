/*
 * Contract for game screens: resume by state, stop the timer, pause, report game over with a
 * score, and share one Exit command.
 */
package app.game;

import javax.microedition.lcdui.Command;

public interface ExitableScreen {

    public static final Command EXIT_COMMAND = new Command("Exit", Command.EXIT, 1);

    public abstract void continueByState();

    public abstract void stopTimer();

    public abstract void gameOver(boolean levelComplete, int finalScore);

    public abstract void pauseGame();

}
