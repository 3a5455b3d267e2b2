package com.selvetra.ks;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.SignerInfoGeneratorBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/** Signing with a certificate of the store (CMS SignedData), and the encrypted identity values (EVID). */
public final class D {
    private D() {
    }

    static PrivateKey toPrivateKey(PrivateKeyInfo info) throws Exception {
        // without the NPKI attributes (randomNum): the plain PKCS#8 key
        byte[] plain = new PrivateKeyInfo(info.getPrivateKeyAlgorithm(), info.parsePrivateKey()).getEncoded();
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(plain));
    }

    /** CMS SignedData over the text; m(-1001) on a wrong password, m(-3) when signing fails. */
    private static byte[] sign(f cert, String plainText, String password, boolean withContent, boolean signedAttributes) {
        PrivateKeyInfo key = i.privateKey(cert.j(), password);
        try {
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(toPrivateKey(key));
            X509CertificateHolder holder = new X509CertificateHolder(cert.der);
            SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build());
            builder.setDirectSignature(!signedAttributes);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(builder.build(signer, holder));
            gen.addCertificate(holder);
            return gen.generate(new CMSProcessableByteArray(plainText.getBytes(StandardCharsets.UTF_8)), withContent)
                    .getEncoded();
        } catch (Exception e) {
            throw new m(KsException.ERR_SIGN);
        }
    }

    /** Koscom form with the content (no signed attributes). */
    public static byte[] n(f cert, String plainText, String password) {
        return sign(cert, plainText, password, true, false);
    }

    /** Koscom form without the content (no signed attributes). */
    public static byte[] k(f cert, String plainText, String password) {
        return sign(cert, plainText, password, false, false);
    }

    /** CMS with the content (signed attributes: content type, signing time, digest). */
    public static byte[] e(f cert, String plainText, String password) {
        return sign(cert, plainText, password, true, true);
    }

    /** CMS without the content (signed attributes). */
    public static byte[] c(f cert, String plainText, String password) {
        return sign(cert, plainText, password, false, true);
    }

    /** EVID with the identity number: {idn, R} encrypted to the server certificate; the length written to out. */
    public static int g(byte[] out, byte[] idn, int idnLen, byte[] random, int randomLen, byte[] serverCert, int certLen) {
        return envelope(out, new String(idn, 0, idnLen, StandardCharsets.US_ASCII), random, randomLen, serverCert, certLen);
    }

    /** EVID without the identity number: {R} encrypted to the server certificate. */
    public static int h(byte[] out, byte[] random, int randomLen, byte[] serverCert, int certLen) {
        return envelope(out, null, random, randomLen, serverCert, certLen);
    }

    private static int envelope(byte[] out, String idn, byte[] random, int randomLen, byte[] serverCert, int certLen) {
        byte[] r = new byte[randomLen];
        System.arraycopy(random, 0, r, 0, randomLen);
        byte[] cert = new byte[certLen];
        System.arraycopy(serverCert, 0, cert, 0, certLen);
        byte[] enc;
        try {
            enc = new w().b(i.identityContent(idn, r), cert);
        } catch (java.io.IOException e) {
            throw new m(KsException.ERR_FORMAT);
        }
        if (enc.length > out.length) {
            throw new m(KsException.ERR_FORMAT);
        }
        System.arraycopy(enc, 0, out, 0, enc.length);
        return enc.length;
    }
}
