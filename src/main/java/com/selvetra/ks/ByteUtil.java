package com.selvetra.ks;

/** Byte array helpers of KSNative: region compare and DER tag reading. */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** A DER tag-length header. */
    public static final class Tag {
        public int tag;
        public int length;
        public int valueOffset;
    }

    /** 0 when the regions are equal, else the difference of the first unequal bytes (or -1 when out of range). */
    public static int compareRegion(byte[] a, int aOff, byte[] b, int bOff, int len) {
        if (a == null || b == null || aOff + len > a.length || bOff + len > b.length) {
            return -1;
        }
        for (int k = 0; k < len; k++) {
            int diff = (a[aOff + k] & 0xFF) - (b[bOff + k] & 0xFF);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /** Reads the DER tag and length at offset. */
    public static Tag readTag(byte[] data, int offset) throws KsException {
        try {
            Tag t = new Tag();
            int pos = offset;
            t.tag = data[pos++] & 0xFF;
            int len = data[pos++] & 0xFF;
            if (len > 0x80) {
                int count = len & 0x7F;
                len = 0;
                for (int k = 0; k < count; k++) {
                    len = (len << 8) | (data[pos++] & 0xFF);
                }
            }
            t.length = len;
            t.valueOffset = pos;
            return t;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new KsException(KsException.ERR_FORMAT, "truncated DER");
        }
    }
}
