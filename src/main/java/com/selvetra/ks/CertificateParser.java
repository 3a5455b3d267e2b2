/*
 * Parses a DER X.509 certificate and fills the inherited algorithm fields and public key body from
 * its subject public key info. Any parse failure becomes ERR_FORMAT.
 */
package com.selvetra.ks;

import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

/** Fills CertificateInfo from a DER certificate. */
public class CertificateParser extends CertificateInfo {
    public CertificateParser(byte[] der) throws KsException {
        try {
            SubjectPublicKeyInfo spki = Certificate.getInstance(der).getSubjectPublicKeyInfo();
            algorithm = spki.getAlgorithm().getAlgorithm().getId();
            byte[] oid = spki.getAlgorithm().getAlgorithm().getEncoded();
            // getEncoded gives tag, length and contents. Dropping two bytes keeps only the
            // contents when the length fits in one byte, as in 06 09 followed by nine bytes.
            algorithmOidBin = new byte[oid.length - 2];
            System.arraycopy(oid, 2, algorithmOidBin, 0, algorithmOidBin.length);
            publicKeyBody = spki.getPublicKeyData().getBytes();
        } catch (Exception e) {
            throw new KsException(KsException.ERR_FORMAT, "not a certificate");
        }
    }
}
