package app.auth;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Runs, inside MicroEmulator, the static method that the suite property PROBE names
 * ("class#method", taking the MIDlet) and shows what it returns, or what it threw, on a Form.
 */
public class Probe extends MIDlet {
    protected void startApp() {
        String[] target = getAppProperty("PROBE").split("#");
        Form form = new Form("Probe");
        try {
            form.append(String.valueOf(Class.forName(target[0]).getMethod(target[1], MIDlet.class).invoke(null, this)));
        } catch (java.lang.reflect.InvocationTargetException e) {
            form.append(e.getCause().toString());
        } catch (Exception e) {
            form.append(e.toString());
        }
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
