/*
 * Builds RSA test keys and certificates for the NPKI-style store and writes them to disk. A single
 * CA key pair, made on first use and kept in a static field, signs every user and server
 * certificate. issue makes a user key, a 20-byte random value and a certificate whose subject
 * alternative name carries identity data hashed over the identity number and that random value. It
 * then writes signCert.der and signPri.key; encryptKey puts the same random value into the PKCS#8
 * attributes before encrypting with the password. serverCert issues a one-year server certificate
 * for a given public key.
 */
package com.galmetec.keiscustom.dalleria.kswireless2;

import android.content.Context;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.PBEParameter;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.DisplayText;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.PolicyQualifierId;
import org.spongycastle.asn1.x509.PolicyQualifierInfo;
import org.spongycastle.asn1.x509.UserNotice;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;

/**
 * Test certificates in the NPKI layout, made here with spongycastle: a test CA, user certificates carrying the
 * identity data (VID over an identity number and the random R), and signPri.key as a PKCS#8 key with the randomNum
 * attribute, encrypted with seedCBCWithSHA1 (PBKDF1-SHA1 + SEED-CBC). Written to filesDir/NPKI/TestCA/USER/&lt;cn&gt;/,
 * where the certificate store looks. Also a server certificate and key (the page's server side: EVID, ENC).
 */
public final class NpkiTestCerts {
    /**
     * A key written by the Context overload of issue opens only with PASSWORD, and its VID is
     * computed over IDN.
     */
    public static final String PASSWORD = "test1234!";
    public static final String IDN = "8001011234567";
    public static final String POLICY_OID = "1.2.410.200004.5.2.1.2";
    public static final String POLICY_TEXT = "개인";

    /**
     * Attribute type under which encryptKey stores the random value among the PKCS#8 attributes.
     */
    private static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
    /**
     * Type id of the otherName that identifyData builds.
     */
    private static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
    /**
     * Algorithm id written into EncryptedPrivateKeyInfo, with the salt and iteration count as its
     * PBE parameters.
     */
    private static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    /**
     * Digest algorithm id recorded in the VID next to the double SHA-256 hash.
     */
    private static final ASN1ObjectIdentifier SHA256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    private static final X500Name CA_NAME = new X500Name("CN=Test CA,O=TestCA,C=KR");
    /**
     * One day in milliseconds, held as a long so that validDays * DAY is computed in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Created lazily by caKeys() and shared by every certificate signed in the run; reads and
     * writes happen under the class lock.
     */
    private static KeyPair caKeys;

    /** A user certificate and where it was written. */
    public static final class Issued {
        public File folder;
        public KeyPair keys;
        public X509CertificateHolder cert;
        /**
         * The same array feeds both the VID hash in the certificate and the randomNum attribute of
         * signPri.key.
         */
        public byte[] random;
        /** The subject DN as the store shows it (f.n()). */
        public String dn;
    }

    private NpkiTestCerts() {
    }

    /**
     * Makes a fresh 2048-bit RSA pair on each call; it is synchronized on the class, the same lock
     * caKeys holds while calling it.
     */
    public static synchronized KeyPair newKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    /**
     * Creates the CA pair once, so every certificate from the run verifies against the same CA
     * public key.
     */
    private static synchronized KeyPair caKeys() throws Exception {
        if (caKeys == null) {
            caKeys = newKeys();
        }
        return caKeys;
    }

    /** A certificate for cn valid for validDays (negative: expired), with PASSWORD and IDN, in the app's store. */
    public static Issued issue(Context context, String cn, int validDays) throws Exception {
        // For a cn of user1 the files go to filesDir/NPKI/TestCA/USER/user1.
        return issue(new File(context.getFilesDir(), "NPKI/TestCA/USER/" + cn), cn, PASSWORD, IDN, validDays);
    }

    /**
     * Generates the keys and random value, builds and signs the certificate, then writes both
     * files; the folder is created if missing and existing files are overwritten.
     */
    public static Issued issue(File folder, String cn, String password, String idn, int validDays) throws Exception {
        Issued out = new Issued();
        out.folder = folder;
        out.keys = newKeys();
        out.random = new byte[20];
        // A new random value on each call, so two certificates for the same cn carry different
        // VIDs.
        new SecureRandom().nextBytes(out.random);

        X500Name subject = new X500Name("CN=" + cn + ",OU=personal,O=TestCA,C=KR");
        long now = System.currentTimeMillis();
        // validDays is widened to long before multiplying; a negative value puts notAfter in the
        // past.
        Date notAfter = new Date(now + validDays * DAY);
        // notBefore is a year before the earlier of now and notAfter, so an expired certificate
        // still has notBefore before notAfter: validDays = -1 gives notAfter = now - 1 day and
        // notBefore = now - 366 days.
        Date notBefore = new Date(Math.min(now, notAfter.getTime()) - 365 * DAY);
        // The serial number is the issue time in milliseconds.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA_NAME,
                BigInteger.valueOf(now), notBefore, notAfter, subject, out.keys.getPublic());
        // Non-critical policy extension whose user notice carries POLICY_TEXT as its display text.
        builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
                new ASN1ObjectIdentifier(POLICY_OID), new DERSequence(new PolicyQualifierInfo(
                PolicyQualifierId.id_qt_unotice, new UserNotice(null, new DisplayText(POLICY_TEXT)))))));
        // The identity data rides in the subject alternative name as an otherName.
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.otherName, identifyData(cn, idn, out.random))));
        // The issuer is CA_NAME and the signature comes from the shared CA key; no CA certificate
        // is built.
        out.cert = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys().getPrivate()));
        out.dn = out.cert.getSubject().toString();

        folder.mkdirs();
        write(new File(folder, "signCert.der"), out.cert.getEncoded());
        // The random value that went into the VID is embedded again in the encrypted key.
        write(new File(folder, "signPri.key"), encryptKey(out.keys.getPrivate(), out.random, password));
        return out;
    }

    /** otherName { identifyData, [0] SEQ { realName, SEQ { SEQ { VID { sha256, H(H(SEQ{idn, R})) } } } } }. */
    private static DERSequence identifyData(String realName, String idn, byte[] random) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The identity number is DER-encoded as a PrintableString and R as a BIT STRING; this DER
        // encoding, not the raw bytes, is what gets hashed.
        byte[] content = new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                new DERPrintableString(idn), new DERBitString(random)}).getEncoded();
        DERSequence vid = new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                new AlgorithmIdentifier(SHA256), new DERBitString(md.digest(md.digest(content)))});
        DERSequence data = new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                new DERUTF8String(realName), new DERSequence(new DERSequence(vid))});
        // true makes the [0] tag explicit, wrapping the whole data sequence.
        return new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                IDENTIFY_DATA, new DERTaggedObject(true, 0, data)});
    }

    /** PKCS#8 with randomNum, encrypted: DK = PBKDF1-SHA1; key = DK[0..16], iv = SHA1(DK[16..20])[0..16]. */
    public static byte[] encryptKey(PrivateKey key, byte[] random, String password) throws Exception {
        // Re-parses the JCA PKCS#8 encoding so it can be rebuilt with an attribute set; the
        // algorithm and the key itself are kept.
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(key.getEncoded());
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        // randomNum holds R as a BIT STRING inside a one-element SET.
        attrs.add(new Attribute(RANDOM_NUM, new DERSet(new DERBitString(random))));
        PrivateKeyInfo withRandom = new PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(),
                new DERSet(attrs));

        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        // The random 8-byte salt and this count are written into the PBEParameter so a reader can
        // derive the same key.
        int count = 2048;
        PKCS5S1ParametersGenerator kdf = new PKCS5S1ParametersGenerator(new SHA1Digest());
        kdf.init(password.getBytes("UTF-8"), salt, count);
        // PBKDF1 with SHA-1 yields 160 bits, 20 bytes: bytes 0-15 are the SEED key and bytes 16-19
        // feed the IV.
        byte[] dk = ((KeyParameter) kdf.generateDerivedParameters(160)).getKey();
        byte[] seedKey = new byte[16];
        System.arraycopy(dk, 0, seedKey, 0, 16);
        byte[] iv = new byte[16];
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(dk, 16, 4);
        // SHA-1 of those 4 bytes is 20 bytes long; only the first 16 are used, one SEED block.
        System.arraycopy(sha1.digest(), 0, iv, 0, 16);

        // PaddedBufferedBlockCipher defaults to PKCS#7 padding, so a 1217-byte PKCS#8 grows to
        // 1232 and a length that is a multiple of 16 gains a full extra block.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(seedKey), iv));
        byte[] data = withRandom.getEncoded();
        // getOutputSize covers the padded length; processBytes writes the whole blocks and doFinal
        // writes the rest from offset n.
        byte[] enc = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, enc, 0);
        cipher.doFinal(enc, n);
        return new EncryptedPrivateKeyInfo(
                new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new PBEParameter(salt, count)), enc).getEncoded();
    }

    /** A server certificate (DER) for keys, issued by the test CA. */
    public static byte[] serverCert(KeyPair keys) throws Exception {
        // Only the public key is used.
        return serverCert(keys.getPublic());
    }

    private static byte[] serverCert(PublicKey key) throws Exception {
        long now = System.currentTimeMillis();
        // Valid from one day back to 365 days ahead, with a serial from the clock like user
        // certificates, and signed by the same CA key.
        return new JcaX509v3CertificateBuilder(CA_NAME, BigInteger.valueOf(now), new Date(now - DAY),
                new Date(now + 365 * DAY), new X500Name("CN=server,O=TestCA,C=KR"), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys().getPrivate())).getEncoded();
    }

    private static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed even when the write throws.
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
