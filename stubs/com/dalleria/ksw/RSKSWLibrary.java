package com.dalleria.ksw;

import android.content.Context;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * Stand-in for the vendor certificate module's library loader (com.dalleria.ksw): the vendor's JNI library can't be
 * had; the stand-in's work is done by spongycastle, whose provider this registers.
 */
public final class RSKSWLibrary {
    private RSKSWLibrary() {
    }

    public static void initJniLib(Context context) {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
