package com.selvetra.ks;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.PolicyQualifierId;
import org.spongycastle.asn1.x509.PolicyQualifierInfo;
import org.spongycastle.asn1.x509.UserNotice;
import org.spongycastle.operator.DefaultAlgorithmNameFinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One certificate of the NPKI store: its DER and the folder holding it and its private key. */
public class f {
    private static final long SOON_MS = 30L * 24 * 60 * 60 * 1000;

    final byte[] der;
    final Certificate cert;
    final File folder;

    f(byte[] der, File folder) {
        this.der = der;
        this.cert = Certificate.getInstance(der);
        this.folder = folder;
    }

    private static String part(X500Name name, org.spongycastle.asn1.ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    private static String date(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(d);
    }

    /** Expiry date. */
    public String c() {
        return date(cert.getEndDate().getDate(), "yyyy.MM.dd");
    }

    /** Issuer DN. */
    public String d() {
        return cert.getIssuer().toString();
    }

    /** Issuer name (O, else CN). */
    public String e() {
        String o = part(cert.getIssuer(), BCStyle.O);
        return o.isEmpty() ? part(cert.getIssuer(), BCStyle.CN) : o;
    }

    /** Valid to. */
    public String g() {
        return date(cert.getEndDate().getDate(), "yyyy.MM.dd HH:mm:ss");
    }

    /** Valid from. */
    public String h() {
        return date(cert.getStartDate().getDate(), "yyyy.MM.dd HH:mm:ss");
    }

    /** What the key operations of {@link i} take: the certificate folder path. */
    public String j() {
        return folder.getPath();
    }

    /** Policy: the notice text of the first certificate policy, else its OID. */
    public String k() {
        PolicyInformation policy = policy();
        if (policy == null) {
            return "";
        }
        if (policy.getPolicyQualifiers() != null) {
            for (ASN1Encodable q : policy.getPolicyQualifiers()) {
                PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(q);
                if (PolicyQualifierId.id_qt_unotice.equals(info.getPolicyQualifierId())) {
                    UserNotice notice = UserNotice.getInstance(info.getQualifier());
                    if (notice.getExplicitText() != null) {
                        return notice.getExplicitText().getString();
                    }
                }
            }
        }
        return policy.getPolicyIdentifier().getId();
    }

    /** OID of the first certificate policy, or "". */
    String policyOid() {
        PolicyInformation policy = policy();
        return policy == null ? "" : policy.getPolicyIdentifier().getId();
    }

    private PolicyInformation policy() {
        Extensions ext = cert.getTBSCertificate().getExtensions();
        if (ext == null || ext.getExtension(Extension.certificatePolicies) == null) {
            return null;
        }
        PolicyInformation[] infos = CertificatePolicies.getInstance(
                ext.getExtension(Extension.certificatePolicies).getParsedValue()).getPolicyInformation();
        return infos.length == 0 ? null : infos[0];
    }

    /** Serial number (hex). */
    public String l() {
        return cert.getSerialNumber().getValue().toString(16);
    }

    /** Signature algorithm. */
    public String m() {
        return new DefaultAlgorithmNameFinder().getAlgorithmName(cert.getSignatureAlgorithm());
    }

    /** Subject DN (identifies the certificate). */
    public String n() {
        return cert.getSubject().toString();
    }

    /** Subject name (CN). */
    public String o() {
        return part(cert.getSubject(), BCStyle.CN);
    }

    /** Version. */
    public String p() {
        return "V" + cert.getVersionNumber();
    }

    /** Expiry state: below 0 expired, 0 expires within 30 days, above 0 valid. */
    public int q() {
        long left = cert.getEndDate().getDate().getTime() - System.currentTimeMillis();
        return left < 0 ? -1 : (left < SOON_MS ? 0 : 1);
    }

    /** Reference from which G.f / G.g read the certificate and key files: the folder path. */
    public String getCertReference() {
        return folder.getPath();
    }
}
