package com.selvetra.ks;

/** What KSNative reads from a certificate to pick its signing type. */
public class CertificateInfo {
    /** Subject public key algorithm (OID text). */
    public String algorithm = "";
    /** Contents of the subject public key algorithm OID. */
    public byte[] algorithmOidBin = new byte[0];
    /** The subject public key (contents of its BIT STRING). */
    public byte[] publicKeyBody = new byte[0];
}
