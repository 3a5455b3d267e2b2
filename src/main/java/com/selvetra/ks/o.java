package com.selvetra.ks;

import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.params.KeyParameter;

/** HMAC-SHA1. */
public class o {
    private final HMac mac = new HMac(new SHA1Digest());

    public o(byte[] key) {
        mac.init(new KeyParameter(key));
    }

    public void b(byte[] data) {
        mac.update(data, 0, data.length);
    }

    public byte[] a() {
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
