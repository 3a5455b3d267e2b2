package com.selvetra.ks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galmetec.keiscustom.dalleria.kswireless2.NpkiTestCerts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.spongycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.spongycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Vector;

/** The certificate store, the NPKI private key (password, change, R, VID), signing and EVID as the jobs use them. */
@RunWith(RobolectricTestRunner.class)
public class NpkiKeyTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private f find(String dn) {
        for (f c : h.h(context)) {
            if (c.n().equals(dn)) {
                return c;
            }
        }
        throw new AssertionError("not in the store: " + dn);
    }

    @Test
    public void storeListsCertificatesWithExpiryStateAndFilters() throws Exception {
        NpkiTestCerts.Issued valid = NpkiTestCerts.issue(context, "valid", 365);
        NpkiTestCerts.Issued soon = NpkiTestCerts.issue(context, "soon", 10);
        NpkiTestCerts.Issued expired = NpkiTestCerts.issue(context, "expired", -1);

        Vector<f> all = h.h(context);
        assertEquals(3, all.size());
        f v = find(valid.dn);
        assertEquals("valid", v.o());
        assertEquals("TestCA", v.e());
        assertEquals(NpkiTestCerts.POLICY_TEXT, v.k());
        assertEquals(1, v.q());
        assertEquals(0, find(soon.dn).q());
        assertEquals(-1, find(expired.dn).q());

        assertEquals(3, h.l(all, "1.2.3|" + NpkiTestCerts.POLICY_OID).size());
        assertEquals(0, h.l(all, "1.2.3").size());
        assertEquals(3, h.j(all, "Other|testca").size());
        assertEquals(0, h.j(all, "Other").size());

        assertEquals(0, i.e(v));
        assertEquals(2, h.h(context).size());
    }

    @Test
    public void passwordCheckChangeAndWrongPassword() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "user", 365);
        f cert = find(issued.dn);

        assertTrue(i.c(cert, NpkiTestCerts.PASSWORD));
        assertFalse(i.c(cert, "wrong"));
        assertNull(i.i(cert, "wrong"));
        assertArrayEquals(issued.random, i.i(cert, NpkiTestCerts.PASSWORD));
        try {
            D.e(cert, "text", "wrong");
            fail("signed with a wrong password");
        } catch (m e) {
            assertEquals("-1001", e.getMessage());
        }

        assertEquals(-1001, i.b(cert.j(), "wrong", "n3w-pass"));
        assertEquals(0, i.b(cert.j(), NpkiTestCerts.PASSWORD, "n3w-pass"));
        assertFalse(i.d(cert.j(), NpkiTestCerts.PASSWORD));
        assertTrue(i.d(cert.j(), "n3w-pass"));
        assertArrayEquals(issued.random, i.j(cert.j(), "n3w-pass"));

        // a key file in PBES2 (PBKDF2 + AES-CBC) opens the same way
        PKCS8EncryptedPrivateKeyInfo pbes2 = new PKCS8EncryptedPrivateKeyInfoBuilder(
                PrivateKeyInfo.getInstance(issued.keys.getPrivate().getEncoded()))
                .build(new JcePKCSPBEOutputEncryptorBuilder(NISTObjectIdentifiers.id_aes128_CBC)
                        .setProvider("SC").build("pbes2-pass".toCharArray()));
        Files.write(new File(cert.j(), "signPri.key").toPath(), pbes2.getEncoded());
        assertTrue(i.d(cert.j(), "pbes2-pass"));
        assertFalse(i.d(cert.j(), "n3w-pass"));
    }

    @Test
    public void signaturesVerifyWithTheCertificate() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "signer", 365);
        f cert = find(issued.dn);
        byte[] text = "이체 10000원".getBytes(StandardCharsets.UTF_8);

        for (byte[] sig : new byte[][] {D.e(cert, "이체 10000원", NpkiTestCerts.PASSWORD),
                D.n(cert, "이체 10000원", NpkiTestCerts.PASSWORD)}) {
            assertArrayEquals(text, (byte[]) new CMSSignedData(sig).getSignedContent().getContent());
            assertTrue(i.l(text, sig, context));
        }
        for (byte[] sig : new byte[][] {D.c(cert, "이체 10000원", NpkiTestCerts.PASSWORD),
                D.k(cert, "이체 10000원", NpkiTestCerts.PASSWORD)}) {
            assertNull(new CMSSignedData(sig).getSignedContent());
            assertTrue(i.l(text, sig, context));
            assertFalse(i.l("이체 99999원".getBytes(StandardCharsets.UTF_8), sig, context));
        }
    }

    @Test
    public void identityCheckAndEncryptedIdentityForTheServer() throws Exception {
        NpkiTestCerts.Issued issued = NpkiTestCerts.issue(context, "person", 365);
        String folder = find(issued.dn).j();

        assertEquals(0, i.n(folder, NpkiTestCerts.PASSWORD, NpkiTestCerts.IDN));
        assertEquals(m.o, i.n(folder, NpkiTestCerts.PASSWORD, "9001011234567"));
        assertEquals(-1001, i.n(folder, "wrong", NpkiTestCerts.IDN));

        KeyPair server = NpkiTestCerts.newKeys();
        byte[] serverCert = NpkiTestCerts.serverCert(server);
        byte[] idn = NpkiTestCerts.IDN.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[10000];
        int len = D.g(out, idn, idn.length, issued.random, issued.random.length, serverCert, serverCert.length);
        byte[] env = new byte[len];
        System.arraycopy(out, 0, env, 0, len);
        RecipientInformation recipient = new CMSEnvelopedData(env).getRecipientInfos().getRecipients().iterator().next();
        byte[] content = recipient.getContent(new JceKeyTransEnvelopedRecipient(server.getPrivate()).setProvider("SC"));
        assertArrayEquals(i.identityContent(NpkiTestCerts.IDN, issued.random), content);
    }
}
