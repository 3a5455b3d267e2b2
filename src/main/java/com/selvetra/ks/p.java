package com.selvetra.ks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A TCP connection that sends a frame and reads fixed-size parts of the answer. */
public class p {
    private static final int TIMEOUT_MS = 30000;

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public p(String host, int port) throws q {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        } catch (IOException e) {
            throw new q(e.getMessage(), e);
        }
    }

    /** Closes the connection. */
    public void a() throws q {
        try {
            socket.close();
        } catch (IOException e) {
            throw new q(e.getMessage(), e);
        }
    }

    /** Reads exactly buf.length bytes (the header). */
    public void b(byte[] buf) throws IOException {
        in.readFully(buf);
    }

    /** Reads exactly buf.length bytes (the body). */
    public void c(byte[] buf) throws IOException {
        in.readFully(buf);
    }

    /** Sends the frame. */
    public void d(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }
}
