/*
 * Client for one host and port that opens a new p connection for each request. openSession creates
 * fresh key material through newSessionKeys, keeps the session key, nonce and cipher key in fields
 * and sends the key in a frame. requestStatus reuses the stored session key, and parseResponse
 * decrypts replies with the stored cipher key and nonce, so openSession must run first;
 * sendPayload instead derives keys from its messageId. Each request writes one frame, reads one
 * reply through parseResponse and closes its connection. Failures come back as a Hashtable holding
 * a message and G.d().c's result rather than as exceptions.
 */
package app.crypto;

import android.content.Context;

import com.selvetra.ks.G;
import com.selvetra.ks.i;
import com.selvetra.ks.j;
import com.selvetra.ks.m;
import com.selvetra.ks.p;
import com.selvetra.ks.q;

import java.io.IOException;
import java.util.Hashtable;

public final class SecureChannel extends ChannelBase {

    private String host;
    private int port;
    /**
     * Null until openSession runs. requestStatus sends it as the frame blob, and a null value
     * makes buildFrame fail, so the call returns an error table.
     */
    private byte[] sessionKey = null;
    public String userName = null;
    /**
     * Zero until openSession replaces it; parseResponse passes it with nonce to decryptBody as key
     * and IV.
     */
    private byte[] cipherKey = new byte[16];
    private byte[] nonce = new byte[16];
    /**
     * Never null after construction; sent as the subKey of every buildFrame call.
     */
    private byte[] token = null;

    /**
     * Each field holds the latest connection of its kind so closeConnections can reach it; a newer
     * request replaces the reference.
     */
    p readConnection = null;
    p authConnection = null;
    p writeConnection = null;

    /**
     * Uses a 5-byte zero token.
     */
    public SecureChannel(String host, int port) {
        this(host, port, new byte[5]);
    }

    /**
     * Reads a 44-byte header, accepts only four status codes, reads a body sized by readLength and
     * returns the body's name and text. For one status and two names it also decrypts the body
     * with cipherKey and nonce and adds its 2 or 4 blocks. Every failure returns early with an
     * empty string and G.d().c's result.
     */
    private Hashtable parseResponse(p connection) {
        byte[] headerBuf = null;
        byte[] bodyBuf = null;
        int bodyLen = 0;
        Hashtable result = new Hashtable();

        headerBuf = new byte[44];
        try {
            connection.b(headerBuf);
        } catch (IOException e3) {
            e3.printStackTrace();
            result.put(com.selvetra.ks.a_2.a(""), "");
            result.put(j.a(""), G.d().c(""));
            return result;
        }

        String responseCode = readStatus(headerBuf);
        if (responseCode.equals(com.selvetra.ks.a_2.a(""))
                || responseCode.equals(j.a(""))
                || responseCode.equals(com.selvetra.ks.a_2.a(""))
                || responseCode.equals(j.a(""))) {
            try {
                // readLength subtracts 40 from the header's length field, and the rest sizes the
                // body read below; a field outside 40 to 8192 ends the parse here.
                bodyLen = readLength(headerBuf);
            } catch (ChannelException e2) {
                e2.printStackTrace();
                result.put(com.selvetra.ks.a_2.a(""), "");
                result.put(j.a(""), G.d().c(""));
                return result;
            }
        } else {
            result.put(com.selvetra.ks.a_2.a(""), "");
            result.put(j.a(""), G.d().c(""));
            return result;
        }

        bodyBuf = new byte[bodyLen];

        try {
            connection.c(bodyBuf);
        } catch (IOException e3) {
            e3.printStackTrace();
            result.put(com.selvetra.ks.a_2.a(""), "");
            result.put(j.a(""), G.d().c(""));
            return result;
        }

        String plainText = null;
        String responseKey = null;
        try {
            plainText = toText(bodyBuf);
            responseKey = extractName(bodyBuf);
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
            result.put(com.selvetra.ks.a_2.a(""), "");
            result.put(j.a(""), G.d().c(""));
            return result;
        }
        result.put(com.selvetra.ks.a_2.a(""), responseKey);
        result.put(j.a(""), plainText);

        // Only this status leads to decryption; the other accepted codes return just the name and
        // text.
        if (responseCode.equals(com.selvetra.ks.a_2.a(""))) {
            if (responseKey.equals(j.a(""))) {
                byte[] plaintextBody = null;
                try {
                    plaintextBody = decryptBody(bodyBuf, cipherKey, nonce);
                } catch (ChannelException e3) {
                    e3.printStackTrace();
                    result.put(com.selvetra.ks.a_2.a(""), "");
                    result.put(j.a(""), G.d().c(""));
                    return result;
                } catch (m e3) {
                    e3.printStackTrace();
                    result.put(com.selvetra.ks.a_2.a(""), "");
                    result.put(j.a(""), G.d().c(""));
                    return result;
                }

                byte[] userInfo = null;
                byte[] loginInfo = null;
                try {
                    // The decrypted body is a packPair-style sequence, and this branch takes its
                    // first two blocks.
                    userInfo = readFirstBlock(plaintextBody);
                    loginInfo = readSecondBlock(plaintextBody);
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                    result.put(com.selvetra.ks.a_2.a(""), "");
                    result.put(j.a(""), G.d().c(""));
                    return result;
                }

                result.put(com.selvetra.ks.a_2.a(""), userInfo);
                result.put(j.a(""), loginInfo);

            } else if (responseKey.equals(com.selvetra.ks.a_2.a(""))) {
                byte[] plaintextBody = null;
                try {
                    plaintextBody = decryptBody(bodyBuf, cipherKey, nonce);
                } catch (ChannelException e3) {
                    e3.printStackTrace();
                    result.put(j.a(""), "");
                    result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
                    return result;
                } catch (m e3) {
                    e3.printStackTrace();
                    result.put(j.a(""), "");
                    result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
                    return result;
                }

                byte[] pubkey = null;
                byte[] challenge = null;
                byte[] signature = null;
                byte[] fingerprint = null;
                try {
                    // This branch expects four consecutive blocks; any short block aborts the
                    // whole parse.
                    pubkey = readFirstBlock(plaintextBody);
                    challenge = readSecondBlock(plaintextBody);
                    signature = readThirdBlock(plaintextBody);
                    fingerprint = readFourthBlock(plaintextBody);
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                    result.put(j.a(""), "");
                    result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
                    return result;
                }

                result.put(j.a(""), pubkey);
                result.put(com.selvetra.ks.a_2.a(""), challenge);
                result.put(j.a(""), signature);
                result.put(com.selvetra.ks.a_2.a(""), fingerprint);
            }
        }

        return result;
    }

    /**
     * Used by openSession for failures that happen before anything is written.
     */
    private Hashtable wrapResult(String message) {
        Hashtable result = new Hashtable();
        result.put(com.selvetra.ks.a_2.a(""), message);
        result.put(j.a(""), G.d().c(message));
        return result;
    }

    /**
     * Sends the stored session key and token in a frame and returns the parsed reply. The
     * connection is kept in authConnection and closed on every path after it opens.
     */
    public Hashtable requestStatus() {
        Hashtable statusInfo = new Hashtable();
        byte[] frame = null;
        Hashtable resultTable = null;
        p connection = null;

        try {
            frame = buildFrame(j.a(""), sessionKey, token);
        } catch (ChannelException ce) {
            statusInfo.put(com.selvetra.ks.a_2.a(""), "");
            statusInfo.put(j.a(""), G.d().c(""));
            return statusInfo;
        }

        try {
            connection = authConnection = new p(host, port);
        } catch (q ke) {
            statusInfo.put(com.selvetra.ks.a_2.a(""), "");
            statusInfo.put(j.a(""), G.d().c(""));
            return statusInfo;
        }

        try {
            connection.d(frame);
        } catch (IOException ioe) {
            statusInfo.put(com.selvetra.ks.a_2.a(""), "");
            statusInfo.put(j.a(""), G.d().c(""));
            try {
                connection.a();
            } catch (q e) {
                e.printStackTrace();
            }
            return statusInfo;
        }

        resultTable = parseResponse(connection);
        statusInfo = resultTable;

        // Both outcomes close the connection and return the same parsed table.
        if (!((String) resultTable.get(com.selvetra.ks.a_2.a(""))).startsWith(j.a(""))) {
            try {
                connection.a();
            } catch (q e) {
            }
            return statusInfo;
        }

        try {
            connection.a();
        } catch (q e) {
        }

        return statusInfo;
    }

    /**
     * Returns i.l's result for the same arguments.
     */
    public boolean verifySignature(byte[] data, byte[] signature, Context context) {
        return i.l(data, signature, context);
    }

    /**
     * All three closes share one try, so a q from an earlier close skips the later ones; the
     * fields are not cleared.
     */
    public void closeConnections() {
        try {
            if (readConnection != null) {
                readConnection.a();
            }
            if (authConnection != null) {
                authConnection.a();
            }
            if (writeConnection != null) {
                writeConnection.a();
            }
        } catch (q e) {
        }
    }

    /**
     * Packs payload and transactionId as two blocks, encrypts them under keys derived from
     * messageId, and sends them on a new connection held in writeConnection.
     */
    public Hashtable sendPayload(byte[] payload, byte[] transactionId, String messageId) {
        Hashtable result = new Hashtable();
        byte[] combined = null;
        byte[] request = null;
        p connection = null;

        combined = packPair(payload, transactionId);

        try {
            // messageId must be exactly 12 characters; otherwise deriveKeys throws and an error
            // table is returned.
            request = buildRequest(com.selvetra.ks.a_2.a(""), messageId, combined);
        } catch (ChannelException ce) {
            result.put(j.a(""), "");
            result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
            return result;
        } catch (m ke) {
            ke.printStackTrace();
            result.put(j.a(""), "");
            result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
            return result;
        }

        try {
            connection = writeConnection = new p(host, port);
        } catch (q ke) {
            ke.printStackTrace();
            result.put(j.a(""), "");
            result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
            return result;
        }

        try {
            connection.d(request);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            result.put(j.a(""), "");
            result.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
            try {
                connection.a();
            } catch (q e) {
            }
            return result;
        }

        // The connection is closed after parsing, whatever parseResponse returned.
        result = parseResponse(connection);

        try {
            connection.a();
        } catch (q e) {
        }
        return result;
    }

    /**
     * Runs G.f and then G.h. An IOException is printed and leaves decoded null, which becomes a
     * ChannelException with no message.
     */
    public byte[] decodeFormatA(String inputString) throws ChannelException {
        byte[] decoded = null;
        byte[] pemParsed = null;

        try {
            pemParsed = G.f(inputString);
            decoded = G.h(pemParsed);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (decoded == null) throw new ChannelException();

        return decoded;
    }

    /**
     * Same as decodeFormatA except that the first step is G.g.
     */
    public byte[] decodeFormatB(String inputString) throws ChannelException {
        byte[] decoded = null;
        byte[] pemParsed = null;

        try {
            pemParsed = G.g(inputString);
            decoded = G.h(pemParsed);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (decoded == null) throw new ChannelException();

        return decoded;
    }

    /**
     * Replaces the stored session key, userName, nonce and cipher key before any network step, so
     * even a failed open leaves the new values in the fields. It then sends the key on
     * readConnection and, on an accepted reply, puts userName into the returned table.
     */
    public Hashtable openSession() {
        Hashtable sessionInfo = new Hashtable();
        byte[] frame = null;
        p connection = null;
        Hashtable keyBundle = null;

        String capturedName = "";

        keyBundle = newSessionKeys();
        sessionKey = getKey(keyBundle);
        userName = (String) keyBundle.get(j.a(""));
        nonce = (byte[]) keyBundle.get(com.selvetra.ks.a_2.a(""));
        cipherKey = (byte[]) keyBundle.get(j.a(""));

        try {
            frame = buildFrame(com.selvetra.ks.a_2.a(""), sessionKey, token);
        } catch (ChannelException ce) {
            return wrapResult("");
        }

        try {
            connection = readConnection = new p(host, port);
        } catch (q ke) {
            return wrapResult("");
        }

        try {
            connection.d(frame);
        } catch (IOException ioe) {
            sessionInfo.put(j.a(""), "");
            sessionInfo.put(com.selvetra.ks.a_2.a(""), G.d().c(""));
            try {
                connection.a();
            } catch (q e2) {
            }
            return sessionInfo;
        }

        sessionInfo = parseResponse(connection);
        capturedName = (String) sessionInfo.get(j.a(""));

        // Compares the first two characters of the returned entry; on a match that entry is
        // replaced by userName before closing.
        if (capturedName.substring(0, 2).equals(com.selvetra.ks.a_2.a(""))) {
            sessionInfo.put(j.a(""), userName);
        } else {
            try {
                connection.a();
            } catch (q e) {
            }
            return sessionInfo;
        }

        try {
            connection.a();
        } catch (q e) {
        }
        return sessionInfo;
    }

    /**
     * A null token becomes 5 zero bytes, so buildFrame always has a subKey; a supplied array is
     * kept by reference.
     */
    public SecureChannel(String host, int port, byte[] token) {
        this.host = host;
        this.port = port;
        if (token == null) {
            this.token = new byte[5];
        } else {
            this.token = token;
        }
    }

}
