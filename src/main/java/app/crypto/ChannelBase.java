/*
 * Builds and parses the binary frames the channel exchanges, and pads and unpads their encrypted
 * payloads. Outgoing frames start with a 2-byte code and a 2-byte big-endian length. Bodies are
 * either a 1-byte-prefixed name followed by 2-byte-prefixed fields, or a run of 2-byte-prefixed
 * blocks as written by packPair. newSessionKeys and deriveKeys pass fixed-size buffers and a
 * 12-character source to KSNative and return those buffers in a Hashtable that buildRequest and
 * callers read back. encryptPayload pads to 16-byte blocks before calling B, decryptPayload strips
 * that padding after B, and parsers check every offset with checkRange.
 */
package app.crypto;

import com.selvetra.ks.B;
import com.selvetra.ks.H;
import com.selvetra.ks.KSNative;
import com.selvetra.ks.n;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

public class ChannelBase {

    /**
     * Static, so it is shared by every instance. When true, newSessionKeys calls icrpcore2 instead
     * of icrpcore; deriveKeys ignores it and chooses by its mode argument.
     */
    public static boolean useAltCipher = false;

    /**
     * Reads bytes 2 and 3 as a big-endian length, accepts 40 to 8192, and returns the value minus
     * 40; for example 0x01 0x00 gives 256 and returns 216. The array must hold at least 4 bytes,
     * since no range check runs here.
     */
    protected int readLength(byte[] data) throws ChannelException {
        int maxLength = 8192;
        int bodyLength = (256 * (data[2] & 255)) + (data[3] & 255);
        if (bodyLength < 40 || bodyLength > maxLength) {
            throw new ChannelException("");
        }
        return bodyLength - 40;
    }

    /**
     * Decodes the field after the name with the platform default charset; malformed frames surface
     * as IllegalArgumentException from extractPayload.
     */
    protected String toText(byte[] data) {
        return new String(extractPayload(data));
    }

    /**
     * Decrypts with B, then drops as many trailing bytes as the final byte says, matching the 1 to
     * 16 bytes encryptPayload appends.
     */
    protected byte[] decryptPayload(byte[] encrypted, byte[] key, byte[] iv) throws ChannelException {
        if (encrypted == null) throw new ChannelException("");
        if (key == null) throw new ChannelException("");
        if (iv == null) throw new ChannelException("");

        B cipher = new B();
        byte[] decrypted = cipher.a(encrypted, key, iv);

        if (decrypted == null || decrypted.length == 0) throw new ChannelException("");

        // last byte holds the padding length
        int paddingByte = decrypted[decrypted.length - 1];
        // The byte is read signed, so values of 128 and above become negative and fail the lower
        // bound; a 32-byte result ending in 5 yields 27 bytes of plaintext.
        if (paddingByte < 1 || paddingByte > 16 || paddingByte > decrypted.length) {
            throw new ChannelException(com.selvetra.ks.a_2.a(""));
        }

        byte[] plaintext = new byte[decrypted.length - paddingByte];
        System.arraycopy(decrypted, 0, plaintext, 0, decrypted.length - paddingByte);

        return plaintext;
    }

    /**
     * Skips the 1-byte-prefixed name, then reads a 2-byte length and that many bytes. With a
     * 3-byte name the length sits at indices 4 and 5 and the value starts at 6.
     */
    protected byte[] extractPayload(byte[] frame) {
        int name_length = extractPrefixed(frame).length;
        int computed_index = name_length + 1;
        checkRange(frame, computed_index, 2);
        int valueLen = (256 * (frame[computed_index] & 255)) + (frame[name_length + 2] & 255);
        checkRange(frame, computed_index + 2, valueLen);
        byte[] value = new byte[valueLen];
        System.arraycopy(frame, computed_index + 2, value, 0, valueLen);
        return value;
    }

    protected String extractName(byte[] data) {
        byte[] b = extractPrefixed(data);
        return new String(b);
    }

    /**
     * Generates a 12-character decimal string, runs it through the native routine and returns four
     * entries: the converted 20-byte buffer, the string and two 16-byte buffers.
     */
    protected Hashtable newSessionKeys() {
        byte[] px = null;
        byte[] pi = null;
        byte[] cipherKey = null;
        Hashtable ht = new Hashtable();
        SecureRandom randomSource = null;

        try {
            randomSource = SecureRandom.getInstance(H.a(""));
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        byte[] sourceBytes = randomSource.generateSeed(12);

        // map each random byte to an ASCII digit
        for (int i = 0; i < 12; i++) {
            // Example: a random byte 0xFF (255) becomes 255 % 10 + 48 = 53, the character '5', so
            // the seed is always 12 ASCII digits and passes deriveKeys' length check.
            sourceBytes[i] = (byte) ((sourceBytes[i] & 255) % 10 + 48);
        }

        px = new byte[20];
        pi = new byte[16];
        cipherKey = new byte[16];
        String sessionKey = new String(sourceBytes, 0, 12);

        if (!useAltCipher) {
            // The three buffers are 20, 16 and 16 bytes; they are passed in zero-filled and read
            // back afterwards, so their contents come from the native call.
            KSNative.getInstance().icrpcore(px, cipherKey, pi, sourceBytes, sourceBytes.length);
        } else if (useAltCipher) {
            KSNative.getInstance().icrpcore2(px, cipherKey, pi, sourceBytes, sourceBytes.length);
        }

        // The 20-byte buffer is turned into a String by n.b and stored as that string's
        // default-charset bytes; getKey returns the entry stored under a_2.a("").
        String px64 = n.b(px);

        ht.put(com.selvetra.ks.a_2.a(""), px64.getBytes());
        ht.put(H.a(""), sessionKey);
        ht.put(com.selvetra.ks.a_2.a(""), cipherKey);
        ht.put(H.a(""), pi);

        return ht;
    }

    /**
     * Rebuilds the same four entries as newSessionKeys from an existing 12-character key. Modes 0
     * and 1 use icrpcore, 2 and 3 use icrpcore2, and any other mode calls neither, so the buffers
     * keep Java's zero fill.
     */
    protected Hashtable deriveKeys(String sessionKey, int mode) throws ChannelException {
        // The check counts characters; source then takes default-charset bytes, so non-ASCII input
        // gives more than 12 bytes, and only the first 12 form sessionKeyText.
        if (sessionKey.length() != 12) {
            throw new ChannelException("");
        }

        byte[] px = null;
        byte[] cipherKey = null;
        byte[] pi = null;
        byte[] source = null;
        Hashtable ht = new Hashtable();
        String sessionKeyText = null;

        px = new byte[20];
        pi = new byte[16];
        cipherKey = new byte[16];
        source = sessionKey.getBytes();
        sessionKeyText = new String(source, 0, 12);

        if (mode == 0 || mode == 1) {
            KSNative.getInstance().icrpcore(px, cipherKey, pi, source, source.length);
        } else if (mode == 2 || mode == 3) {
            KSNative.getInstance().icrpcore2(px, cipherKey, pi, source, source.length);
        }

        String px64 = n.b(px);

        ht.put(com.selvetra.ks.a_2.a(""), px64.getBytes());
        ht.put(H.a(""), sessionKeyText);
        ht.put(com.selvetra.ks.a_2.a(""), cipherKey);
        ht.put(H.a(""), pi);

        return ht;
    }

    /**
     * Always derives with mode 0, so icrpcore is used whatever useAltCipher says. It then encrypts
     * the payload and lays out a 2-byte type, a 2-byte length, the key field from index 4, a
     * 2-byte ciphertext length and the ciphertext.
     */
    protected byte[] buildRequest(String messageType, String sessionKey, byte[] payload) throws ChannelException {
        Hashtable keyBundle = new Hashtable();
        keyBundle = deriveKeys(sessionKey, 0);
        byte[] sessionKeyBytes = (byte[]) keyBundle.get(com.selvetra.ks.a_2.a(""));
        byte[] piBytes = (byte[]) keyBundle.get(H.a(""));
        byte[] cipherKey = (byte[]) keyBundle.get(com.selvetra.ks.a_2.a(""));
        byte[] encrypted = encryptPayload(payload, cipherKey, piBytes);
        // The fixed 46 fits only a 40-byte key field (4 + 40 + 2); a 40-byte field with 32 bytes
        // of ciphertext gives a 78-byte frame whose header length is 74.
        int totalLength = 46 + encrypted.length;

        byte[] result = new byte[totalLength];
        byte[] messageTypeBytes = messageType.getBytes();

        for (int i = 0; i < 2; i++) {
            // result starts zeroed, so adding simply copies the type bytes; messageType must
            // encode to at least 2 bytes.
            result[i] = (byte) (result[i] + messageTypeBytes[i]);
        }

        int sessionKeyTotalLength = sessionKeyBytes.length + 2 + encrypted.length;
        result[2] = (byte) (sessionKeyTotalLength >>> 8 & 255);
        result[3] = (byte) (sessionKeyTotalLength & 255);
        int fieldLength = sessionKeyBytes.length;
        System.arraycopy(sessionKeyBytes, 0, result, 4, fieldLength);
        int pos = 4 + fieldLength;
        result[pos] = (byte) (encrypted.length >>> 8 & 255);
        result[pos + 1] = (byte) (encrypted.length & 255);
        System.arraycopy(encrypted, 0, result, pos + 2, encrypted.length);

        return result;
    }

    /**
     * Only blob is null-checked. The layout assumes a 40-byte blob at indices 4 to 43, in which
     * case the header length blob.length + 1 + subKey.length equals the frame size minus 4.
     */
    protected byte[] buildFrame(String id, byte[] blob, byte[] subKey) throws ChannelException {
        if (blob == null) {
            throw new ChannelException("");
        }

        // layout: 2-byte id, 2-byte length, blob at 4, subKey length at 44, subKey from 45
        int totalLength = 45 + subKey.length;
        byte[] result = new byte[totalLength];
        byte[] payload = id.getBytes();

        for (int i = 0; i < 2; i++) {
            result[i] = (byte) (result[i] + payload[i]);
        }

        int frameLength = blob.length + 1 + subKey.length;
        result[2] = (byte) (frameLength >>> 8 & 255);
        result[3] = (byte) (frameLength & 255);
        System.arraycopy(blob, 0, result, 4, blob.length);
        // Only the low 8 bits of the subKey length are kept; the default 5-byte token gives a
        // 50-byte frame.
        result[44] = (byte) (subKey.length & 255);
        System.arraycopy(subKey, 0, result, 45, subKey.length);

        return result;
    }

    /**
     * Reads the first block of the 2-byte-length-prefixed sequence that packPair writes.
     */
    protected byte[] readFirstBlock(byte[] data) {
        checkRange(data, 0, 2);
        int firstBlockLen = (256 * (data[0] & 255)) + (data[1] & 255);
        checkRange(data, 2, firstBlockLen);

        byte[] firstBlock = new byte[firstBlockLen];
        System.arraycopy(data, 2, firstBlock, 0, firstBlockLen);
        return firstBlock;
    }

    /**
     * Writes each array behind a 2-byte big-endian length. Lengths above 65535 lose their high
     * bits, so the block readers can only recover blocks up to that size. Example: arrays of 3 and
     * 5 bytes give 2 + 3 + 2 + 5 = 12 bytes.
     */
    protected byte[] packPair(byte[] first, byte[] second) {
        int totalLength = 2 + first.length + 2 + second.length;

        byte[] result = new byte[totalLength];
        int pos = 0;
        result[pos++] = (byte) (first.length >>> 8 & 255);
        result[pos++] = (byte) (first.length & 255);
        System.arraycopy(first, 0, result, pos, first.length);
        pos += first.length;

        result[pos++] = (byte) (second.length >>> 8 & 255);
        result[pos++] = (byte) (second.length & 255);
        System.arraycopy(second, 0, result, pos, second.length);

        return result;
    }

    /**
     * Skips the 1-byte-prefixed name and the first 2-byte-prefixed field, then decrypts the
     * following field with transactionId as the key.
     */
    protected byte[] decryptBody(byte[] frame, byte[] transactionId, byte[] iv) throws ChannelException {
        if (frame == null) throw new ChannelException("");
        if (transactionId == null) throw new ChannelException("");
        if (iv == null) throw new ChannelException("");

        int tLen;
        int valueLen;
        try {
            tLen = extractPrefixed(frame).length;
            tLen++;
            byte[] t = extractPayload(frame);
            tLen += t.length;
            // With a 3-byte name and a 5-byte first field, tLen = 3 + 1 + 5 + 2 = 11, so the next
            // length is at 11 and 12 and the ciphertext starts at 13.
            tLen += 2;

            checkRange(frame, tLen, 2);
            valueLen = (256 * (frame[tLen] & 255)) + (frame[tLen + 1] & 255);
            checkRange(frame, tLen + 2, valueLen);
        } catch (IllegalArgumentException e) {
            throw new ChannelException("");
        }

        byte[] encryptedBody = new byte[valueLen];
        byte[] decryptedBody = new byte[valueLen];

        tLen += 2;

        System.arraycopy(frame, tLen, encryptedBody, 0, valueLen);

        decryptedBody = decryptPayload(encryptedBody, transactionId, iv);

        return decryptedBody;
    }

    /**
     * Walks past two blocks; with blocks of 3 and 4 bytes, the third length sits at 2 + 3 + 2 + 4
     * = 11.
     */
    protected byte[] readThirdBlock(byte[] data) {
        checkRange(data, 0, 2);
        int firstBlockLen = (256 * (data[0] & 255)) + (data[1] & 255);

        int index1 = firstBlockLen + 2;
        checkRange(data, index1, 2);
        int secondBlockLen = (256 * (data[index1] & 255)) + (data[index1 + 1] & 255);

        int index2 = index1 + 2 + secondBlockLen;
        checkRange(data, index2, 2);
        int thirdBlockLen = (256 * (data[index2] & 255)) + (data[index2 + 1] & 255);
        checkRange(data, index2 + 2, thirdBlockLen);

        byte[] thirdBlock = new byte[thirdBlockLen];
        System.arraycopy(data, index2 + 2, thirdBlock, 0, thirdBlockLen);
        return thirdBlock;
    }

    /**
     * data[0] is signed, so prefix lengths above 127 read as negative and are rejected by
     * checkRange; usable name lengths are 0 to 127.
     */
    protected byte[] extractPrefixed(byte[] data) {
        checkRange(data, 0, 1);
        int prefixLen = data[0];
        checkRange(data, 1, prefixLen);
        byte[] prefix = new byte[prefixLen];
        System.arraycopy(data, 1, prefix, 0, prefixLen);
        return prefix;
    }

    /**
     * There is no range check, so the array needs at least 2 bytes; the code is decoded with the
     * default charset.
     */
    protected String readStatus(byte[] data) {
        byte[] status = new byte[2];

        for (int i = 0; i < 2; i++) {
            status[i] = data[i];
        }

        return new String(status);
    }

    /**
     * Same walk as readThirdBlock, carried one block further.
     */
    protected byte[] readFourthBlock(byte[] bytes) {
        checkRange(bytes, 0, 2);
        int firstBlockLen = (256 * (bytes[0] & 255)) + (bytes[1] & 255);
        int index1 = firstBlockLen + 2;
        checkRange(bytes, index1, 2);
        int secondBlockLen = (256 * (bytes[index1] & 255)) + (bytes[index1 + 1] & 255);
        int index2 = index1 + 2 + secondBlockLen;
        checkRange(bytes, index2, 2);
        int thirdBlockLen = (256 * (bytes[index2] & 255)) + (bytes[index2 + 1] & 255);
        int index3 = index2 + 2 + thirdBlockLen;
        checkRange(bytes, index3, 2);
        int fourthBlockLen = (256 * (bytes[index3] & 255)) + (bytes[index3 + 1] & 255);
        checkRange(bytes, index3 + 2, fourthBlockLen);

        byte[] fourthBlock = new byte[fourthBlockLen];
        System.arraycopy(bytes, index3 + 2, fourthBlock, 0, fourthBlockLen);
        return fourthBlock;
    }

    protected byte[] getKey(Hashtable table) {
        return (byte[]) table.get(com.selvetra.ks.a_2.a(""));
    }

    /**
     * Comparing length with data.length - offset, rather than adding offset and length, avoids int
     * overflow; a zero length at offset data.length is accepted.
     */
    private static void checkRange(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || length < 0 || offset > data.length || length > data.length - offset) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * With a 3-byte first block, the second length sits at indices 5 and 6 and its data starts at
     * 7.
     */
    protected byte[] readSecondBlock(byte[] data) {
        checkRange(data, 0, 2);
        int firstBlockLen = (256 * (data[0] & 255)) + (data[1] & 255);

        int index = firstBlockLen + 2;
        checkRange(data, index, 2);
        int secondBlockLen = (256 * (data[index] & 255)) + (data[index + 1] & 255);
        checkRange(data, index + 2, secondBlockLen);

        byte[] secondBlock = new byte[secondBlockLen];
        System.arraycopy(data, index + 2, secondBlock, 0, secondBlockLen);
        return secondBlock;
    }

    /**
     * The output length is always the next multiple of 16 strictly above the input length.
     */
    protected byte[] encryptPayload(byte[] inputBytes, byte[] key, byte[] iv) throws ChannelException {
        if (inputBytes == null) throw new ChannelException("");
        if (key == null) throw new ChannelException("");
        if (iv == null) throw new ChannelException("");

        B cipher = new B();

        // PKCS#7-style padding up to a multiple of 16
        int padding = 16;
        int remainder = inputBytes.length % 16;

        // Padding is 1 to 16 bytes. A 20-byte input leaves remainder 4, so twelve bytes of value
        // 12 are added for 32 in total; a 32-byte input gets a full block of sixteen 16s for 48,
        // which decryptPayload strips again.
        padding -= remainder;

        int length = inputBytes.length + padding;

        byte[] zeroPadded = new byte[length];
        System.arraycopy(inputBytes, 0, zeroPadded, 0, inputBytes.length);

        for (int i = 0; i < padding; i++) {
            zeroPadded[inputBytes.length + i] = (byte) padding;
        }

        return cipher.b(zeroPadded, key, iv);
    }

}
