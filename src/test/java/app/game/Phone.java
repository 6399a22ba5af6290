package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Starts a MIDlet in MicroEmulator without a window, as org.microemu.app.Headless does, on record
 * stores in memory that outlive the start, and drives it through its screens like a user.
 */
public class Phone {
    public final RecordStoreManager stores = new MemoryRecordStoreManager();

    /** Starts the MIDlet with the suite's JAD; returns once its startApp has returned. */
    public void start(String midlet, String jad) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.setRecordStoreManager(stores);
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--device", "siemens/device.xml",
                "--propertiesjad", jad, midlet})), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public Displayable current() {
        return display().getCurrent();
    }

    public String midletName() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName();
    }

    /** Selects a List item, as the select key does. */
    public void select(int index) {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
        awaitChange(list);
    }

    /** Presses the soft key that carries the current screen's command with this label. */
    public void command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                Displayable before = current();
                display().commandAction(command, before);
                awaitChange(before);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** Waits up to five seconds for the screen to change, as a command's answer takes its time. */
    private void awaitChange(Displayable before) {
        for (int i = 0; i < 50 && current() == before; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public String[] items() {
        List list = (List) current();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getString(i);
        }
        return items;
    }

    /** The texts of a Form's string items, one line each. */
    public String text() {
        Form form = (Form) current();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Presses (and with release, lets go of) a key on the current canvas. */
    public void key(int gameAction, boolean release) {
        int code = ((Canvas) current()).getKeyCode(gameAction);
        display().keyPressed(code);
        if (release) {
            display().keyReleased(code);
        }
    }

    /** Waits up to the given seconds for a screen whose class has this simple name. */
    public Displayable await(String screen, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Displayable d = current();
            if (d != null && d.getClass().getSimpleName().equals(screen)) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + screen + " after " + seconds + " s, but " + current());
    }
}
