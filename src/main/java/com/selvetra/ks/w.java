package com.selvetra.ks;

import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSAlgorithm;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.spongycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/** Encryption to a server certificate: CMS EnvelopedData, SEED-CBC content, RSA key transport. */
public class w {
    static {
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** The EnvelopedData (DER) of data for the certificate's key; m(-1) when the certificate or key is unusable. */
    public byte[] b(byte[] data, byte[] serverCert) {
        try {
            CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
            gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(
                    new JcaX509CertificateConverter().getCertificate(new X509CertificateHolder(serverCert)))
                    .setProvider("SC"));
            return gen.generate(new CMSProcessableByteArray(data),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.SEED_CBC).setProvider("SC").build()).getEncoded();
        } catch (Exception e) {
            throw new m(-1);
        }
    }
}
