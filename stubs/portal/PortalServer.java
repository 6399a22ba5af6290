/*
 * Stand-in for the game portal's server, which cannot be had: a plain HTTP server on this machine,
 * written from AuthClient's side of the protocol and nothing else. Accounts and sessions live in
 * memory. Start it with the port to listen on: java -cp target/classes portal.PortalServer 8765
 */
package portal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PortalServer {
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("portal stand-in listening on port " + args[0]);
    }

    /** Listens on the loopback address at this port, or a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        final PortalServer portal = new PortalServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> portal.answer(exchange));
        server.start();
        return server;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        for (int i = 0; i < 6; i++) {
            in.readInt(); // version, session id, channel, 1, build, mode
        }
        String subject = in.readUTF();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        System.out.println(subject + " from " + exchange.getRequestHeaders().getFirst("user-agent"));

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream result = new DataOutputStream(answer);
        int count = 0;
        String message = "ok";
        if (subject.equals("register")) {
            data.readUTF(); // portal code
            String user = data.readUTF();
            String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            passwords.put(user, password);
            result.writeUTF(password);
        } else if (subject.equals("login")) {
            data.readUTF(); // portal code
            String password = data.readUTF();
            boolean known = password.equals(passwords.get(data.readUTF()));
            result.writeInt(known ? random.nextInt(Integer.MAX_VALUE) : -1);
            message = known ? "ok" : "unknown user or wrong password";
        } else if (subject.equals("logout")) {
            count = -1;
        } else {
            message = "unknown subject";
        }

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        // the header AuthClient skips: four ints, a UTF, two ints
        out.writeInt(1);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF(subject);
        out.writeInt(0);
        out.writeInt(0);
        // points, count, extra, message and one more int, then the subject's answer
        out.writeInt(0);
        out.writeInt(count);
        out.writeInt(0);
        out.writeUTF(message);
        out.writeInt(0);
        out.write(answer.toByteArray());

        exchange.sendResponseHeaders(200, body.size());
        OutputStream stream = exchange.getResponseBody();
        stream.write(body.toByteArray());
        stream.close();
    }
}
