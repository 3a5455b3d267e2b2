package com.selvetra.ks;

/** Algorithm identifiers KSNative compares certificates against. */
public final class SignatureConstants {
    private SignatureConstants() {
    }

    /** Contents of the OID rsaEncryption (1.2.840.113549.1.1.1). */
    public static final byte[] RSA_OID_BYTES = {
            0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01};
}
