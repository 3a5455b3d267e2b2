package com.telsarix.enginesdk;

/**
 * The public key (RSA modulus, big-endian words) that the engine files' signing key file is checked with. Its
 * value is hidden in this copy of the code (an empty table): no key is put in its place, so files signed for
 * the engine can't be verified here and the checks that need it fail.
 */
class SDKVerifyKey {
    static final int[] PUBLIC_KEY = {};
}
