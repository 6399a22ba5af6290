package app.example;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import app.auth.AuthClient;
import app.auth.AuthStore;

/**
 * The portal library's example: signs in from the suite properties or the saved record, registers
 * and saves the credentials when there are none, then logs in, shows the game id and logs out.
 */
public class PortalExample extends MIDlet {
    private static final String USER_NAME = "player";

    protected void startApp() {
        Form form = new Form("Portal");
        Display.getDisplay(this).setCurrent(form);
        try {
            if (AuthStore.authenticate(this)) {
                form.append("Credentials of " + AuthStore.getUserName() + " restored");
            } else {
                AuthClient client = new AuthClient(AuthStore.getEntryPoint(), this);
                String password = client.register(USER_NAME, AuthStore.getPortalCode());
                form.append("Registered " + USER_NAME + ": " + (password != null));
                AuthStore.save(USER_NAME, password, AuthStore.getPortalCode(), AuthStore.getEntryPoint());
            }
            AuthClient client = new AuthClient(AuthStore.getEntryPoint(), this);
            form.append("Login: " + client.login(AuthStore.getUserName(), AuthStore.getPassword(),
                    AuthStore.getPortalCode()));
            form.append("Game id: " + client.getGameId());
            form.append("Logout: " + client.logout());
        } catch (IOException e) {
            form.append("No portal: " + e);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
