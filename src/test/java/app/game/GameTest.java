package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Games of level 1, played in MicroEmulator with the phone's keys.
 */
public class GameTest {
    private final Phone phone = new Phone();

    private void play() throws Exception {
        phone.start("app.game.GameMIDlet", "game.jad");
        phone.await("List", 5);
        phone.select(0);
        phone.await("GameScreen", 20);
    }

    /** Where the game has the player or the view, as the blank art shows neither. */
    private static int position(Object game, String name) throws Exception {
        java.lang.reflect.Field field = game.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(game);
    }

    @Test
    public void walkingAndFiringToTheBossWinsTheLevelAndTheNameEntersTheTable() throws Exception {
        play();
        Canvas game = (Canvas) phone.current();
        phone.key(Canvas.RIGHT, false);
        phone.key(Canvas.FIRE, false);
        // past the speed pickup, RIGHT again walks 4 px a tick from a view 2 px off the map's end
        for (int i = 0; i < 3000 && (position(game, "cameraX") < 200 || position(game, "cameraX") % 4 != 2); i++) {
            Thread.sleep(5);
        }
        phone.key(Canvas.RIGHT, false);
        Form form = (Form) phone.await("Form", 150);
        assertEquals("High scores", form.getTitle());
        ((TextField) form.get(0)).setString("ACE");
        phone.command("OK");
        // the boss bonus (5000), the time bonus and the lives bonus put the name on top
        String top = phone.text().substring(0, 15);
        assertTrue(top, top.startsWith("1 ACE    ") && Integer.parseInt(top.substring(9)) > 17000);
        phone.start("app.game.GameMIDlet", "game.jad");
        phone.await("List", 5);
        phone.select(2);
        assertTrue(phone.text().startsWith(top));
    }

    @Test
    public void standingStillLosesEveryLifeAndShowsTheTableWithoutAName() throws Exception {
        play();
        phone.await("Form", 150);
        assertEquals("1 MTL    017000\n2 PJF    014000\n3 DFW    011000\n4 SNL    008000\n5 DON    005000\n",
                phone.text());
        // the next game walks at once
        phone.command("Back");
        phone.select(0);
        Canvas game = (Canvas) phone.await("GameScreen", 20);
        phone.key(Canvas.RIGHT, false);
        Thread.sleep(1000);
        assertTrue(position(game, "playerX") > 0);
    }

    @Test
    public void pauseKeyPausesResumeGoesOnAndQuitReturnsToTheMenu() throws Exception {
        play();
        Canvas game = (Canvas) phone.current();
        phone.display().keyPressed(-4);
        assertEquals("Options", ((List) phone.await("List", 5)).getTitle());
        assertArrayEquals(new String[] {"Resume", "Quit to menu"}, phone.items());
        phone.select(0);
        assertSame(game, phone.current());
        // the platform pauses and resumes the MIDlet, as for a call
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        midlet.startApp();
        assertSame(game, phone.current());
        phone.display().keyPressed(-4);
        phone.await("List", 5);
        phone.select(1);
        assertEquals("Main menu", ((List) phone.current()).getTitle());
    }
}
