package com.dalleria.ksw;

import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.cert.X509CertificateHolder;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the vendor certificate library's certificate reader (com.dalleria.ksw; no file of it in the first
 * commit): reads a DER X.509 certificate with spongycastle; only the members the OnePass SDK calls.
 */
public class RSKSWCertificate {
    private final X509CertificateHolder holder;

    public RSKSWCertificate(byte[] der, String password) throws RSKSWException {
        try {
            holder = new X509CertificateHolder(der);
        } catch (Exception e) {
            throw new RSKSWException(-2, e.getMessage());
        }
    }

    public String getSubjectDn() {
        return holder.getSubject().toString();
    }

    public String getIssuerOrg() {
        X500Name issuer = holder.getIssuer();
        RDN[] rdns = issuer.getRDNs(BCStyle.O);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /** the first certificate policy OID, or null */
    public String getPolicy() {
        Extension extension = holder.getExtension(Extension.certificatePolicies);
        if (extension == null) {
            return null;
        }
        CertificatePolicies policies = CertificatePolicies.getInstance(ASN1Primitive.class.cast(extension.getParsedValue()));
        PolicyInformation[] infos = policies.getPolicyInformation();
        return infos.length == 0 ? null : infos[0].getPolicyIdentifier().getId();
    }

    public String getNotAfterDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(holder.getNotAfter());
    }

    public String getSerialNumber() {
        return holder.getSerialNumber().toString(16);
    }
}
