package com.dalleria.touchen.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.touchen.onepass.biocertmanager.exception.RaonException;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Date;

/**
 * Stand-in for the bio certificate module (com.dalleria.touchen.onepass.biocertmanager; no file of it in the first
 * commit). The certificate authority it would talk to can't be had: the stand-in makes the RSA key pair itself and
 * issues the certificate for it locally (self-signed, with the subject the CA code and reference number name), and
 * signs (PKCS#1, CMS/PKCS#7) with spongycastle. Only the members the OnePass SDK calls.
 */
public class OPBioCertManager {
    private static OPBioCertManager instance;

    private final Context context;
    private KeyPair keyPair;
    private X509Certificate certificate;
    private String caCode;
    private String caAddress;
    private String refNum;
    private String authCode;
    private int oid;
    private String oidDetail;
    private byte[] oldTokenData;
    private byte[] oldCertificate;
    private byte[] oldEncPrivateKey;
    private String oldTokenKey;

    public OPBioCertManager(Context context) {
        this.context = context;
    }

    public static synchronized OPBioCertManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioCertManager(context);
        }
        return instance;
    }

    public void setCaCode(String caCode) { this.caCode = caCode; }

    public void setCaAddress(String caAddress) { this.caAddress = caAddress; }

    public void setRefNum(String refNum) { this.refNum = refNum; }

    public void setAuthCode(String authCode) { this.authCode = authCode; }

    public void setOIDInfo(int oid, String oidDetail) {
        this.oid = oid;
        this.oidDetail = oidDetail;
    }

    public void setOldTokenData(byte[] data) { this.oldTokenData = data; }

    public void setOldCertificate(byte[] data) { this.oldCertificate = data; }

    public void setOldEncPricateKey(byte[] data) { this.oldEncPrivateKey = data; }

    public void setOldTokenKey(String key) { this.oldTokenKey = key; }

    public void releaseOldCertInfo() {
        oldTokenData = null;
        oldCertificate = null;
        oldEncPrivateKey = null;
        oldTokenKey = null;
    }

    public void generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, new SecureRandom());
            keyPair = generator.generateKeyPair();
            certificate = null;
        } catch (Exception e) {
            keyPair = null;
        }
    }

    /** base64url SHA-256 of the public key (SubjectPublicKeyInfo) */
    public String getPubkeyInfoB64() {
        if (keyPair == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded());
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }

    public String getCertificateB64() {
        try {
            return certificate == null ? null
                    : Base64.encodeToString(certificate.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return null;
        }
    }

    public String getPkcs8PrivateKeyB64() {
        return keyPair == null ? null
                : Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** issues the certificate of the key pair; the result goes to handler as message what */
    public void issue(byte[] keyHandle, Handler handler, int what) {
        certify(keyHandle, handler, what, "CN=" + refNum + ",O=" + caCode);
    }

    /** renews the certificate of the key pair; the result goes to handler as message what */
    public void update(byte[] keyHandle, Handler handler, int what) {
        certify(keyHandle, handler, what, "CN=" + oldTokenKey + ",O=" + caCode);
    }

    private void certify(byte[] keyHandle, Handler handler, int what, String subject) {
        Bundle data = new Bundle();
        try {
            if (keyPair == null) {
                generateKeyPair();
            }
            Date now = new Date();
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(subject),
                    BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 365L * 24 * 3600 * 1000),
                    new X500Name(subject), keyPair.getPublic());
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
            X509CertificateHolder holder = builder.build(signer);
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
            data.putInt("resultCode", 1200);
            data.putString("resultMsg", "");
            data.putByteArray("", keyHandle);
        } catch (Exception e) {
            data.putInt("resultCode", 6086);
            data.putString("resultMsg", e.getMessage());
        }
        Message message = handler.obtainMessage(what);
        message.setData(data);
        handler.sendMessage(message);
    }

    /** PKCS#1 v1.5 SHA-256 signature of the data */
    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] privateKey, byte[] signTime)
            throws RSKSWException, RaonException, SdkCodeException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(readKey(privateKey));
            signature.update(data);
            return result(signature.sign());
        } catch (SdkCodeException e) {
            throw e;
        } catch (Exception e) {
            throw new RSKSWException(-3, e.getMessage());
        }
    }

    /** CMS SignedData with the data inside */
    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] privateKey, byte[] signTime)
            throws RSKSWException, RaonException, SdkCodeException {
        return cmsSign(data, certificate, privateKey, true);
    }

    /** detached CMS signature of the data, as a PDF signature holds it */
    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] privateKey, byte[] signTime)
            throws RSKSWException, RaonException, SdkCodeException {
        return cmsSign(data, certificate, privateKey, false);
    }

    private Bundle cmsSign(byte[] data, byte[] certificateDer, byte[] privateKey, boolean encapsulate)
            throws RSKSWException, RaonException, SdkCodeException {
        try {
            X509Certificate cert;
            try {
                cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certificateDer));
            } catch (Exception e) {
                throw new RaonException(6067, e.getMessage());
            }
            ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(readKey(privateKey));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            return result(generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded());
        } catch (RaonException | SdkCodeException e) {
            throw e;
        } catch (Exception e) {
            throw new RSKSWException(-3, e.getMessage());
        }
    }

    private static PrivateKey readKey(byte[] pkcs8) throws SdkCodeException {
        if (pkcs8 == null) {
            throw new SdkCodeException("no private key", 6065);
        }
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception e) {
            throw new SdkCodeException(e.getMessage(), 6065);
        }
    }

    private static Bundle result(byte[] signed) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1200);
        bundle.putByteArray("signedData", signed);
        return bundle;
    }
}
