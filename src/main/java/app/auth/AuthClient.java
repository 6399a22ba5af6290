/*
 * Exchanges binary-framed messages with an authentication server over HTTP POST. register, login
 * and logout each build a payload and pass it to request, which writes a fixed request header and
 * parses a fixed reply header. The reply's points, count, extra and message are kept in fields
 * that the getters expose. The session ID that login obtains goes into every later request header,
 * so calls made before a successful login send -1. The constructor works out the user-agent,
 * language and charset headers once, from system properties.
 */
package app.auth;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class AuthClient {
    protected String serverUrl;
    /**
     * Version, channel, build and mode are sent as the first, third, fifth and sixth header ints
     * of every request.
     */
    protected int version = 1;
    protected int channel = 0;
    protected int build = 1;
    protected int mode = 0;

    /**
     * Starts at -1 and is sent as the second header int; login overwrites it with the reply's
     * value, or resets it to -1 when no reply could be read.
     */
    private int sessionId = -1;
    /**
     * Cached by getGameId, where -1 means not yet read or not available.
     */
    private int gameId = -1;

    private MIDlet midlet;

    private String userAgent;
    private String encoding;
    private String locale;

    /**
     * Set by every request to the HTTP status, or to 0 when reading the status threw IOException.
     */
    private int responseCode;
    /**
     * Points, count, extra and message are overwritten only by a reply with HTTP 200, and
     * otherwise keep the previous reply's values.
     */
    private int points;
    private int count;
    private int extra;

    private String message;

    public AuthClient(String url, MIDlet midlet) {
        this.serverUrl = url;
        this.midlet = midlet;

        // Each missing property falls back to a default, so the header values that request sends
        // never come from an unset property.
        this.locale = (System.getProperty("microedition.locale") == null ? "en-US"
                : System.getProperty("microedition.locale"));

        this.encoding = (System.getProperty("microedition.encoding") == null ? "ISO8859_1"
                : System.getProperty("microedition.encoding"));

        String profiles = (System.getProperty("microedition.profiles") == null ? "MIDP-1.0"
                : System.getProperty("microedition.profiles"));

        String config = (System.getProperty("microedition.configuration") == null ? "CLDC-1.0"
                : System.getProperty("microedition.configuration"));

        String platform = System.getProperty("microedition.platform");

        // Without a platform name, the suite property takes precedence; if that is missing too and
        // nothing else is set, the result is "Device/unknown Profile/MIDP-1.0
        // Configuration/CLDC-1.0".
        if (platform == null) {
            /*
             * attempt to extract "user-agent" property from MIDlet suite
             * properties
             */
            userAgent = this.midlet.getAppProperty("UNITYUSERAGENT");
            /*
             * if this isn't available use a constant "Device/unknown"
             */
            if (userAgent == null) {
                userAgent = new StringBuffer().append("Device/unknown").append(" Profile/").append(profiles).append(
                        " Configuration/").append(config).toString();
            }
        } else {
            userAgent = new StringBuffer().append("Device/").append(platform).append(" Profile/").append(profiles)
                    .append(" Configuration/").append(config).toString();
        }

    }

    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getPoints() {
        return points;
    }

    public int getGameId() {
        // Parsed lazily; a missing or non-numeric property leaves -1, so the next call tries
        // again.
        if (gameId == -1) {
            try {
                String id = midlet.getAppProperty("UNITYGAMEID");
                if (id != null) {
                    gameId = Integer.parseInt(id);
                }
            } catch (Exception e) {
                gameId = -1;
            }
        }
        return gameId;
    }

    /**
     * Sends the portal code and then the user name, and returns the UTF string that follows the
     * reply header. A non-200 reply makes request return null, so readUTF throws inside the try
     * and the result is null. IOException from the connection itself propagates.
     */
    public String register(String userName, String portalCode) throws IOException {
        String password = null;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeUTF(portalCode);
        out.writeUTF(userName);
        byte[] data = buffer.toByteArray();
        out.close();

        DataInputStream input = request("register", data);
        buffer = null;

        try {
            password = input.readUTF();
            input.close();
        } catch (Exception e) {
            password = null;
            if (input != null) {
                input.close();
            }
        }

        return password;
    }

    /**
     * The payload order is portal code, password, user name. The first body int becomes the
     * session ID; a non-200 reply or an unreadable body resets it to -1, and a server value of -1
     * also counts as failure.
     */
    public boolean login(String userName, String password, String portalCode) throws IOException {
        boolean ok = true;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        out.writeUTF(portalCode);
        out.writeUTF(password);
        out.writeUTF(userName);

        byte[] data = buffer.toByteArray();
        out.close();

        DataInputStream input = request("login", data);
        buffer = null;

        try {
            this.sessionId = input.readInt();
            input.close();
        } catch (Exception e) {
            this.sessionId = -1;
            if (input != null) {
                input.close();
            }
        }

        ok = (sessionId != -1);

        return ok;
    }

    /**
     * Success is judged only by the reply's count being -1; after a non-200 reply, count still
     * holds the previous reply's value. The session ID is left unchanged here.
     */
    public boolean logout() throws IOException {
        /*
         * send the logout request with a zero-length payload
         */
        DataInputStream input = request("logout", new byte[0]);

        if (input != null) {
            input.close();
        }

        return (this.count == -1);
    }

    /**
     * The body is six ints (version, session ID, channel, the constant 1, build, mode), then the
     * subject as UTF, then the data length and bytes. data must not be null. The stream is
     * returned, positioned after the reply header, only for HTTP 200; otherwise the result is
     * null.
     */
    public DataInputStream request(String subject, byte[] data) throws IOException {
        // response stream
        DataInputStream input = null;

        // network connection
        HttpConnection http = (HttpConnection) Connector.open(this.serverUrl);

        // send HTTP POST request
        http.setRequestMethod(HttpConnection.POST);
        http.setRequestProperty("user-agent", this.userAgent);
        http.setRequestProperty("accept-language", this.locale);
        http.setRequestProperty("accept-charset", this.encoding);

        // open the output stream of the connection
        DataOutputStream output = new DataOutputStream(http.openOutputStream());

        // write the outgoing headers
        output.writeInt(this.version);
        output.writeInt(this.sessionId);
        output.writeInt(this.channel);
        output.writeInt(1);
        output.writeInt(this.build);
        output.writeInt(this.mode);
        output.writeUTF(subject);

        // write the outgoing data
        output.writeInt(data.length);
        output.write(data);

        // wait for the response from the server
        try {
            // The whole body is written before this call, which waits for the server's status
            // line.
            this.responseCode = http.getResponseCode();
        } catch (IOException e) {
            // set response code to unknown (invalid)
            this.responseCode = 0;
        }

        // On 200 the header is read in the server's fixed order: four ints, a string and two ints
        // are skipped, then points, count, extra and message, then one trailing int. Any mismatch
        // shifts every later field.
        if (this.responseCode == HttpConnection.HTTP_OK) {
            // open stream for reading the response
            input = http.openDataInputStream();

            // parse and discard the leading response headers
            input.readInt();
            input.readInt();
            input.readInt();
            input.readInt();
            input.readUTF();
            input.readInt();
            input.readInt();

            // read points, item count, extra value and message
            this.points = input.readInt();

            this.count = input.readInt();
            this.extra = input.readInt();

            this.message = input.readUTF();

            // skip the trailing header value
            input.readInt();
        }

        // The returned input stream stays open so the caller can read the body that follows the
        // header.
        output.close();

        // MicroEmulator's close() also closes a response stream already opened, so the connection
        // is closed here only when no stream goes back. The caller owns the returned stream and
        // must close it.
        if (input == null) {
            http.close();
        }

        return input;
    }
}
