/*
 * Runs the auth library and StringTable inside MicroEmulator against a local portal server started
 * once per class, with an added /down path that answers 503. Tests either start a MIDlet from a
 * temporary JAD through run, or use probe, whose Probe MIDlet calls one of the public static
 * methods here with itself. JUnit builds a new instance per test, so each test gets a new Phone
 * whose in-memory record stores last across its runs but not into the next test.
 */
package app.auth;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.game.Phone;
import app.strings.StringTable;
import portal.PortalServer;

/**
 * The portal library and the text table, run inside MicroEmulator against the portal stand-in.
 * The public static methods taking a MIDlet run inside the emulator, started by Probe.
 */
public class PortalTest {
    private static HttpServer portal;
    private static String url;

    private final Phone phone = new Phone();

    @BeforeClass
    public static void startPortal() throws IOException {
        // Whatever port the server binds is read back from its address below to build the URL.
        portal = PortalServer.start(0);
        // MicroEmulator's class loader reads no lambdas, and it loads this class for Probe
        portal.createContext("/down", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 503 with no body, so a client sees only the error
                // status.
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
            }
        });
        url = "http://localhost:" + portal.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop(0);
    }

    /** Starts a MIDlet with a JAD of these "key: value" lines and returns what its Form shows. */
    private String run(String midlet, String... properties) throws Exception {
        File jad = File.createTempFile("suite", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // The MIDlet-1 line names the suite entry (name, empty icon, class); the given properties
        // follow one per line.
        out.write("MIDlet-1: Test, , " + midlet + "\n");
        for (String property : properties) {
            out.write(property + "\n");
        }
        out.close();
        phone.start(midlet, jad.getPath());
        phone.await("Form", 10);
        // Phone.text puts each string item on its own line, hence the trailing newline in every
        // expected string.
        return phone.text();
    }

    private String probe(String method, String... properties) throws Exception {
        String[] all = new String[properties.length + 1];
        all[0] = "PROBE: app.auth.PortalTest#" + method;
        System.arraycopy(properties, 0, all, 1, properties.length);
        return run("app.auth.Probe", all);
    }

    @Test
    public void exampleRegistersOnceThenLogsInFromTheSavedRecord() throws Exception {
        // Without UNITYUSERNAME or UNITYPASSWORD and with no saved record yet, the first run fails
        // to authenticate and registers; its save lands in this Phone's stores, so the second run
        // restores the player from that record.
        String[] suite = {"UNITYENTRYPOINT: " + url, "UNITYPORTALCODE: demo", "UNITYGAMEID: 7"};
        assertEquals("Registered player: true\nLogin: true\nGame id: 7\nLogout: true\n",
                run("app.example.PortalExample", suite));
        assertEquals("Credentials of player restored\nLogin: true\nGame id: 7\nLogout: true\n",
                run("app.example.PortalExample", suite));
    }

    public static String loginWithWrongPassword(MIDlet midlet) throws IOException {
        AuthClient client = new AuthClient(midlet.getAppProperty("UNITYENTRYPOINT"), midlet);
        client.register("ann", "demo");
        return client.login("ann", "wrong", "demo") + " " + client.getMessage();
    }

    public static String loginToAPortalAnsweringAnError(MIDlet midlet) throws IOException {
        // The URL ends in "/", so appending "down" reaches the 503 path; the expected "false"
        // shows that login reports the error status as a failed login, since a thrown IOException
        // would put its text on the Form instead.
        return String.valueOf(new AuthClient(midlet.getAppProperty("UNITYENTRYPOINT") + "down", midlet)
                .login("ann", "pw", "demo"));
    }

    @Test
    public void loginWithAWrongPasswordOrAnErrorAnswerFails() throws Exception {
        assertEquals("false unknown user or wrong password\n",
                probe("loginWithWrongPassword", "UNITYENTRYPOINT: " + url));
        assertEquals("false\n", probe("loginToAPortalAnsweringAnError", "UNITYENTRYPOINT: " + url));
    }

    public static String authenticate(MIDlet midlet) {
        return AuthStore.authenticate(midlet) + " " + AuthStore.getUserName() + " " + AuthStore.getPassword()
                + " " + AuthStore.getPortalCode() + " " + AuthStore.getEntryPoint();
    }

    public static String save(MIDlet midlet) {
        AuthStore.save("bob", "secret", "saved", "http://saved/");
        return "saved";
    }

    @Test
    public void authStoreTakesThePropertiesOrTheSavedRecordForTheMissingOnes() throws Exception {
        assertEquals("false null null null null\n", probe("authenticate"));
        probe("save");
        // Each probe is a new run on the same stores, after save wrote bob's record: here entry
        // point and portal code come from the properties and user name and password from the
        // record; below, all four properties override it, and then only the user name does while
        // the rest still comes from the record.
        assertEquals("true bob secret demo " + url + "\n",
                probe("authenticate", "UNITYENTRYPOINT: " + url, "UNITYPORTALCODE: demo"));
        assertEquals("true ann pw demo " + url + "\n", probe("authenticate", "UNITYENTRYPOINT: " + url,
                "UNITYPORTALCODE: demo", "UNITYUSERNAME: ann", "UNITYPASSWORD: pw"));
        assertEquals("true ann secret saved http://saved/\n", probe("authenticate", "UNITYUSERNAME: ann"));
    }

    public static String textTable(MIDlet midlet) {
        String result = StringTable.load("/mib2/missing.dat") + " " + StringTable.load("/mib2/gametext.dat") + " "
                + StringTable.format((short) 12, new String[] {"Green Hills"}) + " " + StringTable.lookup((short) 2);
        StringTable.load("/mib2/braces.dat");
        result += " " + StringTable.format((short) 0, new String[] {"x"}) + " "
                + StringTable.format((short) 1, new String[] {"x"});
        StringTable.clear();
        try {
            // Only when the lookup after clear throws NullPointerException does " cleared" end the
            // result, so a lookup that still answers fails the assertion.
            StringTable.lookup((short) 12);
        } catch (NullPointerException e) {
            result += " cleared";
        }
        return result;
    }

    @Test
    public void stringTableLoadsFormatsLooksUpAndClears() throws Exception {
        assertEquals("false true Play Green Hills null Ends { {a} {0} cleared\n", probe("textTable"));
    }
}
