/*
 * Holds a GameScreen and, whenever a java.util.Timer fires this task, calls its tick method.
 */
package app.game;

import java.util.TimerTask;

// tick task
final class CallbackTask extends TimerTask {
    private GameScreen target = null;

    CallbackTask(GameScreen target) {
        this.target = target;
    }

    public final void run() {
        this.target.tick();
    }
}
