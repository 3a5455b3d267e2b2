package com.selvetra.ks;

import android.content.Context;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.PBEParameter;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Collection;

/** Private key and password operations on the certificates of the store. */
public final class i {
    /** randomNum attribute of an NPKI private key (the identity-check random R). */
    static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");
    /** otherName type of the identity data (VID) in the certificate's subjectAltName. */
    static final ASN1ObjectIdentifier IDENTIFY_DATA = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");
    private static final int WRONG_PASSWORD = -1001;

    static {
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private i() {
    }

    private static byte[] pw(String password) {
        return password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The decrypted PrivateKeyInfo of a certificate folder; m(-1001) on a wrong password. */
    static PrivateKeyInfo privateKey(String folder, String password) {
        byte[] encrypted;
        try {
            encrypted = Files.readAllBytes(new File(folder, h.KEY_FILE).toPath());
        } catch (Exception e) {
            throw new m(KsException.ERR_IO);
        }
        try {
            return PrivateKeyInfo.getInstance(new KeyUnwrapper().unwrap(encrypted, pw(password)));
        } catch (KsException e) {
            throw new m(e.getCode());
        }
    }

    /** Is the password that of the certificate's private key? */
    public static boolean c(f cert, String password) {
        return d(cert.j(), password);
    }

    /** Is the password that of the private key in the folder? */
    public static boolean d(String folder, String password) {
        try {
            privateKey(folder, password);
            return true;
        } catch (m e) {
            return false;
        }
    }

    /** Re-encrypts the private key with a new password (seedCBCWithSHA1) and writes it: 0, -1001 or another error. */
    public static int b(String folder, String oldPassword, String newPassword) {
        try {
            PrivateKeyInfo key = privateKey(folder, oldPassword);
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            int count = 2048;
            byte[][] keyIv = KeyUnwrapper.seedSha1KeyIv(pw(newPassword), salt, count);
            byte[] enc = KeyUnwrapper.cbc(new SEEDEngine(), true, keyIv[0], keyIv[1], key.getEncoded());
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(
                    new AlgorithmIdentifier(KeyUnwrapper.SEED_CBC_WITH_SHA1, new PBEParameter(salt, count)), enc);
            h.write(new File(folder, h.KEY_FILE), info.getEncoded());
            return 0;
        } catch (m e) {
            return Integer.parseInt(e.getMessage());
        } catch (Exception e) {
            return KsException.ERR_IO;
        }
    }

    /** The random number R of a private key, or null. */
    static byte[] random(PrivateKeyInfo key) {
        if (key.getAttributes() == null) {
            return null;
        }
        for (ASN1Encodable a : key.getAttributes()) {
            Attribute attr = Attribute.getInstance(a);
            if (RANDOM_NUM.equals(attr.getAttrType())) {
                return DERBitString.getInstance(attr.getAttrValues().getObjectAt(0)).getBytes();
            }
        }
        return null;
    }

    /** R of the private key in the folder; null on a wrong password or when the key has none. */
    public static byte[] j(String folder, String password) {
        try {
            return random(privateKey(folder, password));
        } catch (m e) {
            return null;
        }
    }

    /** R of the certificate's private key; null on a wrong password or when the key has none. */
    public static byte[] i(f cert, String password) {
        return j(cert.j(), password);
    }

    /** The identity content hashed into the VID: SEQUENCE { PrintableString idn, BIT STRING R }. */
    static byte[] identityContent(String idn, byte[] random) throws java.io.IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        if (idn != null) {
            v.add(new DERPrintableString(idn));
        }
        v.add(new DERBitString(random));
        return new DERSequence(v).getEncoded();
    }

    /** Identity check: 0 when H(H(idn, R)) is the certificate's VID, -1001 wrong password, m.ERR_IDENTITY_MISMATCH when they differ. */
    public static int n(String folder, String password, String idn) {
        byte[] random;
        try {
            random = random(privateKey(folder, password));
        } catch (m e) {
            return Integer.parseInt(e.getMessage());
        }
        try {
            Certificate cert = Certificate.getInstance(Files.readAllBytes(new File(folder, h.CERT_FILE).toPath()));
            ASN1Sequence vid = findVid(cert);
            if (random == null || vid == null) {
                return KsException.ERR_FORMAT;
            }
            ASN1ObjectIdentifier hashAlg = AlgorithmIdentifier.getInstance(vid.getObjectAt(0)).getAlgorithm();
            MessageDigest md = MessageDigest.getInstance(hashAlg.getId(), "SC");
            byte[] computed = md.digest(md.digest(identityContent(idn, random)));
            byte[] stored = DERBitString.getInstance(vid.getObjectAt(1)).getBytes();
            return Arrays.equals(computed, stored) ? 0 : m.ERR_IDENTITY_MISMATCH;
        } catch (Exception e) {
            return KsException.ERR_FORMAT;
        }
    }

    /** The VID SEQUENCE { AlgorithmIdentifier, BIT STRING } in the identity data of the subjectAltName. */
    private static ASN1Sequence findVid(Certificate cert) {
        Extensions ext = cert.getTBSCertificate().getExtensions();
        if (ext == null || ext.getExtension(Extension.subjectAlternativeName) == null) {
            return null;
        }
        for (GeneralName name : GeneralNames.getInstance(
                ext.getExtension(Extension.subjectAlternativeName).getParsedValue()).getNames()) {
            if (name.getTagNo() == GeneralName.otherName) {
                ASN1Sequence other = ASN1Sequence.getInstance(name.getName());
                if (IDENTIFY_DATA.equals(other.getObjectAt(0))) {
                    return search(ASN1TaggedObject.getInstance(other.getObjectAt(1)).getObject());
                }
            }
        }
        return null;
    }

    private static ASN1Sequence search(ASN1Encodable node) {
        if (node instanceof ASN1TaggedObject) {
            return search(((ASN1TaggedObject) node).getObject());
        }
        if (!(node instanceof ASN1Sequence)) {
            return null;
        }
        ASN1Sequence seq = (ASN1Sequence) node;
        if (seq.size() == 2 && seq.getObjectAt(0) instanceof ASN1Sequence
                && ((ASN1Sequence) seq.getObjectAt(0)).getObjectAt(0) instanceof ASN1ObjectIdentifier
                && seq.getObjectAt(1) instanceof DERBitString) {
            return seq;
        }
        for (ASN1Encodable child : seq) {
            ASN1Sequence found = search(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Deletes the certificate and its key from the store: 0 when gone. */
    public static int e(f cert) {
        File[] files = cert.folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return cert.folder.delete() ? 0 : -1;
    }

    /** Checks a CMS signature (detached, or holding the data) over data with the signer certificate it carries. */
    public static boolean l(byte[] data, byte[] signature, Context context) {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), signature);
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                Collection<?> certs = signed.getCertificates().getMatches(signer.getSID());
                if (certs.isEmpty() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC")
                        .build((X509CertificateHolder) certs.iterator().next()))) {
                    return false;
                }
            }
            return !signed.getSignerInfos().getSigners().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
