/*
 * Holds public static string names for algorithms, formats, charset and provider; only the RSA and
 * AES entries are non-empty. CryptoHelper2 does not read these fields and passes its own string
 * literals to the JCA calls.
 */
package com.priretec.fido.crypto;

public class CryptoConstants {

    public static final String RSA_ALGORITHM = "RSA";
    public static final String DEFAULT_PADDING = "";
    public static final String AES_ALGORITHM = "AES";
    public static final String SIGNATURE_FORMAT = "";
    public static final String HASH_ALGORITHM = "";
    public static final String KEY_FORMAT = "";
    public static final String CERT_FORMAT = "";

    public static final String MAC_ALGORITHM = "";
    public static final String RANDOM_ALGORITHM = "";
    public static final String ENCODING_NAME = "";
    public static final String CHARSET_NAME = "";
    public static final String TRANSFORM_NAME = "";
    public static final String PEM_LABEL = "";
    public static final String PROVIDER_NAME = "";
}
