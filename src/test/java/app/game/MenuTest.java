/*
 * Starts GameMIDlet from game.jad through Phone and drives the main menu by item index, which
 * follows MENU's order. Each test has a new Phone, so the high score table starts from its
 * defaults, while a restart within one test keeps the options saved in the in-memory stores.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

/**
 * The game's start and its menu screens, run in MicroEmulator from the suite's JAD.
 */
public class MenuTest {
    private static final String[] MENU = {"Play Green Hills", "Help", "High scores", "Options"};

    private final Phone phone = new Phone();

    private void start() throws Exception {
        phone.start("app.game.GameMIDlet", "game.jad");
        assertEquals("Main menu", ((List) phone.await("List", 5)).getTitle());
    }

    @Test
    public void startShowsTheMenuAndExitEndsTheMidlet() throws Exception {
        start();
        assertArrayEquals(MENU, phone.items());
        phone.command("Exit");
        assertFalse(phone.midletName().equals("app.game.GameMIDlet"));
    }

    @Test
    public void helpAndHighScoresShowTheirContentAndBackReturns() throws Exception {
        start();
        phone.select(1);
        assertTrue(phone.text().startsWith("Walk with left and right"));
        phone.command("Back");
        assertArrayEquals(MENU, phone.items());
        phone.select(2);
        assertEquals("1 MTL    017000\n2 PJF    014000\n3 DFW    011000\n4 SNL    008000\n5 DON    005000\n",
                phone.text());
        phone.command("Back");
        assertArrayEquals(MENU, phone.items());
    }

    @Test
    public void toggledOptionsAreSavedAndReadBackByTheNextStart() throws Exception {
        start();
        phone.select(3);
        assertArrayEquals(new String[] {"Sound: on", "Vibration: on"}, phone.items());
        phone.select(0);
        assertArrayEquals(new String[] {"Sound: off", "Vibration: on"}, phone.items());
        phone.select(1);
        assertArrayEquals(new String[] {"Sound: off", "Vibration: off"}, phone.items());
        // Each select flips one option and the list shows the new state; sound is flipped twice,
        // so only vibration stays off after the restart.
        phone.select(0);
        phone.command("Back");
        // Calls start on the same Phone, so the new run reads the saved options from the same
        // stores.
        start();
        phone.select(3);
        assertArrayEquals(new String[] {"Sound: on", "Vibration: off"}, phone.items());
    }
}
