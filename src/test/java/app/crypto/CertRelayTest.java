package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.crypto.relay.CertRelayServer;

import com.galmetec.keiscustom.dalleria.kswireless2.NpkiTestCerts;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.f;
import com.selvetra.ks.h;
import com.selvetra.ks.n;
import com.selvetra.ks.p;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Certificate copy through the relay (stubs: CertRelayServer on loopback, KSNative's native library): the
 * exporting side reads the pair with SecureChannel, both sides derive the relay id and keys from the 12-digit
 * number with KSNative, and frame, encrypt and read the payload with ChannelBase's own methods.
 */
@RunWith(RobolectricTestRunner.class)
public class CertRelayTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** One side of the transfer: the keys of a number and the frames ChannelBase builds. */
    static final class Side extends ChannelBase {
        final byte[] id;
        final byte[] key = new byte[16];
        final byte[] iv = new byte[16];
        final String host;
        final int port;

        Side(String number, CertRelayServer relay) {
            byte[] px = new byte[20];
            byte[] src = number.getBytes();
            assertEquals(0, KSNative.getInstance().icrpcore(px, key, iv, src, src.length));
            id = n.b(px).getBytes();
            host = relay.getHost();
            port = relay.getPort();
        }

        /** Sends a frame; the answer's body (code, message, payload). */
        byte[] exchange(byte[] frame) throws Exception {
            p connection = new p(host, port);
            try {
                connection.d(frame);
                byte[] header = new byte[44];
                connection.b(header);
                byte[] body = new byte[readLength(header)];
                connection.c(body);
                assertEquals(readStatus(header), extractName(body).substring(0, 2));
                return body;
            } finally {
                connection.a();
            }
        }

        byte[] poll() throws Exception {
            return exchange(buildFrame("IM", id, new byte[5]));
        }

        /** The send frame in buildRequest's layout: code, length, relay id, payload length, encrypted payload. */
        byte[] send(byte[] cert, byte[] priKey) throws Exception {
            byte[] enc = encryptPayload(packPair(cert, priKey), key, iv);
            byte[] frame = new byte[46 + enc.length];
            frame[0] = 'E';
            frame[1] = 'X';
            int len = id.length + 2 + enc.length;
            frame[2] = (byte) (len >>> 8);
            frame[3] = (byte) len;
            System.arraycopy(id, 0, frame, 4, 40);
            frame[44] = (byte) (enc.length >>> 8);
            frame[45] = (byte) enc.length;
            System.arraycopy(enc, 0, frame, 46, enc.length);
            return exchange(frame);
        }
    }

    @Test
    public void certificateTravelsEncryptedFromExportToImport() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "mover", 365);
        try (CertRelayServer relay = new CertRelayServer()) {
            SecureChannel export = new SecureChannel(relay.getHost(), relay.getPort());
            String ref = h.h(context).get(0).getCertReference();
            byte[] cert = export.decodeFormatA(ref);
            byte[] priKey = export.decodeFormatB(ref);
            assertArrayEquals(issued.cert.getEncoded(), cert);

            Side importer = new Side("123456789012", relay);
            Side exporter = new Side("123456789012", relay);
            Side mistyped = new Side("123456789013", relay);
            assertArrayEquals(importer.key, exporter.key);
            assertFalse(Arrays.equals(importer.key, mistyped.key));

            assertEquals("SC200", importer.extractName(importer.poll()));
            assertEquals("SC201", importer.extractName(importer.poll()));
            assertEquals("PT117", mistyped.extractName(mistyped.send(cert, priKey)));
            assertEquals("SC202", exporter.extractName(exporter.send(cert, priKey)));

            byte[] answer = importer.poll();
            assertEquals("SC203", importer.extractName(answer));
            byte[] plain = importer.decryptBody(answer, importer.key, importer.iv);
            assertArrayEquals(cert, importer.readFirstBlock(plain));
            assertArrayEquals(priKey, importer.readSecondBlock(plain));

            // the imported pair joins the store and opens with the certificate's password
            assertEquals(0, com.selvetra.ks.i.e(h.h(context).get(0)));
            assertEquals(0, h.a(context, importer.readFirstBlock(plain), importer.readSecondBlock(plain)));
            f imported = h.h(context).get(0);
            assertEquals(issued.dn, imported.n());
            assertTrue(com.selvetra.ks.i.c(imported, NpkiTestCerts.PASSWORD));
        }
    }
}
