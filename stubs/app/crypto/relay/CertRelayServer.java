package app.crypto.relay;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the certificate relay server (ICRS export/import) that app/crypto/SecureChannel talks to; the real
 * server can't be had. Runs on loopback only. It never sees a certificate in the clear: it pairs the importing and
 * the exporting device by the 40-character relay id both derive from the 12-digit number, and hands the exporter's
 * encrypted payload to the importer.
 *
 * Frames, as ChannelBase builds and reads them:
 * - open / status (importer, ChannelBase.buildFrame): [code 2][len 2][id 40][token length 1][token];
 *   the first such frame for an id opens the session, the next ones ask for the payload.
 * - send (exporter, ChannelBase.buildRequest): [code 2][len 2][id 40][payload length 2][encrypted payload].
 * - answer (SecureChannel.parseResponse): [status 2][len 2 = 40 + body][id 40][body], body =
 *   [code length 1][code][message length 2][message][payload length 2][payload].
 * Answer codes: SC200 session opened, SC201 still waiting, SC203 payload delivered, SC202 payload accepted,
 * PT117 no import waits for that number, ER400 bad frame; the status is the code's first two letters.
 */
public final class CertRelayServer implements AutoCloseable {
    private static final int ID_LEN = 40;
    private static final int MAX_LEN = 8192;

    private final ServerSocket server;
    /** id -> encrypted payload (null while the importer waits). */
    private final Map<String, byte[]> sessions = new HashMap<>();

    public CertRelayServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "cert-relay");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                handle(new DataInputStream(s.getInputStream()), s.getOutputStream());
            } catch (IOException e) {
                // connection dropped or server closed: next one
            }
        }
    }

    private void handle(DataInputStream in, OutputStream out) throws IOException {
        byte[] head = new byte[4];
        in.readFully(head);
        int len = ((head[2] & 255) << 8) | (head[3] & 255);
        if (len < ID_LEN + 1 || len > MAX_LEN) {
            out.write(answer(new byte[ID_LEN], "ER400", "bad frame", new byte[0]));
            return;
        }
        byte[] body = new byte[len];
        in.readFully(body);
        byte[] idBytes = new byte[ID_LEN];
        System.arraycopy(body, 0, idBytes, 0, ID_LEN);
        String id = new String(idBytes, StandardCharsets.ISO_8859_1);

        int rest = len - ID_LEN;
        byte[] reply;
        synchronized (sessions) {
            if (rest >= 2 && (((body[ID_LEN] & 255) << 8) | (body[ID_LEN + 1] & 255)) == rest - 2) {
                // send
                if (sessions.containsKey(id) && sessions.get(id) == null) {
                    byte[] payload = new byte[rest - 2];
                    System.arraycopy(body, ID_LEN + 2, payload, 0, payload.length);
                    sessions.put(id, payload);
                    reply = answer(idBytes, "SC202", "accepted", new byte[0]);
                } else {
                    reply = answer(idBytes, "PT117", "no import waits for this number", new byte[0]);
                }
            } else if ((body[ID_LEN] & 255) == rest - 1) {
                // open or status
                if (!sessions.containsKey(id)) {
                    sessions.put(id, null);
                    reply = answer(idBytes, "SC200", "session opened", new byte[0]);
                } else if (sessions.get(id) == null) {
                    reply = answer(idBytes, "SC201", "waiting for the exporting device", new byte[0]);
                } else {
                    reply = answer(idBytes, "SC203", "delivered", sessions.remove(id));
                }
            } else {
                reply = answer(idBytes, "ER400", "bad frame", new byte[0]);
            }
        }
        out.write(reply);
        out.flush();
    }

    private static byte[] answer(byte[] id, String code, String message, byte[] payload) {
        byte[] c = code.getBytes(StandardCharsets.US_ASCII);
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(c.length);
        body.write(c, 0, c.length);
        body.write(m.length >>> 8);
        body.write(m.length & 255);
        body.write(m, 0, m.length);
        body.write(payload.length >>> 8);
        body.write(payload.length & 255);
        body.write(payload, 0, payload.length);

        int len = ID_LEN + body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(c, 0, 2);
        out.write(len >>> 8);
        out.write(len & 255);
        out.write(id, 0, ID_LEN);
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
