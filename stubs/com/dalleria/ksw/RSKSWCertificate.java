package com.dalleria.ksw;

import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.cert.X509CertificateHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the vendor certificate module's certificate (com.dalleria.ksw): a DER X.509 certificate read with
 * spongycastle, giving the fields the OnePass SDK logs (subject DN, policy OID, issuer organisation, expiry, serial).
 */
public class RSKSWCertificate {
    private final X509CertificateHolder cert;

    /** @param certificate DER; key the private key that goes with it (unused by the callers: may be null) */
    public RSKSWCertificate(byte[] certificate, byte[] key) throws RSKSWException {
        try {
            cert = new X509CertificateHolder(certificate);
        } catch (Exception e) {
            throw new RSKSWException(-1, "not a certificate: " + e.getMessage());
        }
    }

    public String getSubjectDn() {
        return cert.getSubject().toString();
    }

    /** The first certificate policy OID, or "" when there is none. */
    public String getPolicy() {
        Extension ext = cert.getExtension(Extension.certificatePolicies);
        if (ext == null) {
            return "";
        }
        PolicyInformation[] policies = CertificatePolicies.getInstance(ASN1Sequence.getInstance(
                ext.getParsedValue())).getPolicyInformation();
        return policies.length == 0 ? "" : policies[0].getPolicyIdentifier().getId();
    }

    public String getIssuerOrg() {
        RDN[] org = cert.getIssuer().getRDNs(BCStyle.O);
        return org.length == 0 ? "" : IETFUtils.valueToString(org[0].getFirst().getValue());
    }

    public String getNotAfterDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cert.getNotAfter());
    }

    public String getSerialNumber() {
        return cert.getSerialNumber().toString(16);
    }
}
