/*
 * Computes a SHA-1 digest in plain Java. digest calls processMessage, which pads the input, loads
 * each 64-byte block big-endian into the first 16 schedule words and calls processBlock to run 80
 * rounds into hashState; digest then writes the five state words out as 20 bytes. hashState and
 * schedule are per-instance fields that every step reads and writes, so calls on one instance must
 * not overlap. The class also has a static character-XOR helper and a main that prints a digest.
 */
package com.quarira.transkey.hash;

import com.quarira.transkey.pattern.zhanghai.StringDecoder;

public class Sha1Digest {

    private final int[] initialState = { };

    private int[] hashState = new int[5];
    private int[] schedule = new int[80];
    
    /**
     * Requires schedule[0..15] to hold the current block. It expands words 16 to 79 from them,
     * runs four groups of 20 rounds on a copy of hashState, adds the copy back with 32-bit
     * wraparound, then zeroes the schedule for the next block.
     */
    private void processBlock() {

        // Expand the message schedule
        for (int t = 16; t <= 79; t++) {
            schedule[t] = rotateLeft((schedule[t - 3] ^ schedule[t - 8]) ^ (schedule[t - 14] ^ schedule[t - 16]), 1);
        }

        int[] chunk = new int[5];
        for (int t = 0; t < 5; t++) {
            chunk[t] = hashState[t];
        }

        for (int t = 0; t <= 19; t++) {
            int newT = rotateLeft(chunk[0], 5) + this.ch(chunk[1], chunk[2], chunk[3]) + chunk[4] + schedule[t] + 0x5A827999;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = newT;
        }
        for (int t = 20; t <= 39; t++) {
            int newT = rotateLeft(chunk[0], 5) + this.parity(chunk[1], chunk[2], chunk[3]) + chunk[4] + schedule[t] + 0x6ED9EBA1;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = newT;
        }
        for (int t = 40; t <= 59; t++) {
            // Subtracting 0x70E44324 wraps to the same int as adding 0x8F1BBCDC; likewise,
            // subtracting 0x359D3E2A in the last group matches adding 0xCA62C1D6.
            int newT = rotateLeft(chunk[0], 5) + this.majority(chunk[1], chunk[2], chunk[3]) + chunk[4] + schedule[t] - 0x70E44324;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = newT;
        }
        for (int t = 60; t <= 79; t++) {
            int newT = rotateLeft(chunk[0], 5) + this.parity(chunk[1], chunk[2], chunk[3]) + chunk[4] + schedule[t] - 0x359D3E2A;
            chunk[4] = chunk[3];
            chunk[3] = chunk[2];
            chunk[2] = rotateLeft(chunk[1], 30);
            chunk[1] = chunk[0];
            chunk[0] = newT;
        }

        for (int t = 0; t < 5; t++) {
            hashState[t] += chunk[t];
        }

        /*
         * Clear the message schedule.
         */

        for (int t = 0; t < schedule.length; t++) {
            schedule[t] = 0;
        }
    }

    private synchronized int ch(int a, int b, int c) {
        return ((a & b) ^ ((~a) & c));
    }

    private synchronized int majority(int a, int b, int c) {
        return ((a & b) ^ (a & c) ^ (b & c));
    }

    private synchronized int parity(int a, int b, int c) {
        return (a ^ b ^ c);
    }

    /**
     * Called with distances 1, 5 and 30; the unsigned right shift brings the bits pushed off the
     * top back in at the bottom.
     */
    private synchronized int rotateLeft(int value, int distance) {
         return ((value << distance) | (value >>> (32 - distance)));
    }

    /**
     * Walks from the last character backwards, XOR-ing it with 17, the one before with 92, and so
     * on alternately. Which key hits index 0 depends on the length's parity: for length 3, indexes
     * 0, 1 and 2 get keys 17, 92 and 17.
     */
    public static String xorDecode(String input) {
        int length = input.length();
        char[] result = new char[length];
        int index = length - 1;
        while (index >= 0) {
            result[index] = (char) (input.charAt(index) ^ 17);
            index--;
            // Stops before index -1 when the length is odd, since the 17 step then consumed index
            // 0.
            if (index < 0) break;
            result[index] = (char) (input.charAt(index) ^ 92);
            index--;
        }
        return new String(result);
    }

    /**
     * Prints the string returned by StringDecoder.decode, then the hex digest of its
     * platform-default encoded bytes.
     */
    public static void main(String[] args) {
        String input = StringDecoder.decode("");
        System.out.println(input);
        String output = new Sha1Digest().digestHex(input.getBytes());
        System.out.println(output);
    }


    /**
     * Fills hashState through processMessage, then serialises its five words big-endian into 20
     * bytes.
     */
    public byte[] digest(byte[] input) {

        byte[] result = new byte[20];

        processMessage(input);

        for (int t = 0; t < hashState.length; t++) {
            Sha1Digest.writeWord(hashState[t], result, t * 4);
        }
        return result;
    }

    public String digestHex(byte[] input) {
        return toHex(digest(input));
    }

    private static String toHex(byte[] array) {
        String result = "";
        for (int t = 0; t < array.length; t++) {
            result += Sha1Digest.byteToHex(array[t]);
        }
        return result;
    }

    private int processMessage(byte[] input) {
        System.arraycopy(initialState, 0, hashState, 0, initialState.length);

        byte[] paddedMessage = padMessage(input);
        int chunks = paddedMessage.length / 64;
        for (int chunkCounter = 0; chunkCounter < chunks; chunkCounter++) {
            for (int t = 0; t < 16; t++) {
                schedule[t] = readWord(paddedMessage, (chunkCounter * 64) + (t * 4));
            }
            processBlock();
        }
        return 20;
    }

    /**
     * Appends 0x80, zero fill and the bit length as an 8-byte big-endian value at the very end,
     * rounding up to a multiple of 64 bytes. For example, 3 bytes become 64 with 24 in the last
     * byte, and 56 or 60 bytes become 128.
     */
    private byte[] padMessage(byte[] message) {
        int length = message.length % 64;
        int zeros;
        int newLength;
        // A remainder below 56 leaves room for the marker and the length in the same block; 56 and
        // above needs one extra block.
        if (length < 56) {
            zeros = 55 - length;
            newLength = message.length - (length) + 64;
        }
        else if (length == 56) {
            zeros = 63;
            newLength = message.length + 8 + 64;
        }
        else {
            zeros = 63 - length + 56;
            newLength = message.length + 64 - length + 64;
        }
        byte[] result = new byte[newLength];
        System.arraycopy(message, 0, result, 0, message.length);
        result[message.length] = (byte) 0x80;
        // Leave the bytes that are supposed to be zero
        // Find the length of the message in bits.
        long bitLength = message.length * 8L;
        // The long is going to be pushed down into 8 bytes at the end of the message, so remember the bottom two for now
        byte lS1 = (byte) (bitLength & 0xFF);
        byte lS2 = (byte) ((bitLength >> 8) & 0xFF);
        result[result.length - 1] = lS1;
        result[result.length - 2] = lS2;
        bitLength = bitLength >> 16;
        result[result.length - 3] = (byte) (bitLength & 0xFF);
        result[result.length - 4] = (byte) ((bitLength >> 8) & 0xFF);
        result[result.length - 5] = (byte) ((bitLength >> 16) & 0xFF);
        result[result.length - 6] = (byte) ((bitLength >> 24) & 0xFF);
        result[result.length - 7] = (byte) ((bitLength >> 32) & 0xFF);
        result[result.length - 8] = (byte) ((bitLength >> 40) & 0xFF);
        return result;
    }
    //---------------------HELPER METHODS---------------------
    private static String byteToHex(byte b)     {
        final char[] hexArray = { };
        char[] hexChars = new char[2];
        // Masking with 0xFF keeps negative bytes in 0..255; for example, 0xAB gives lookup indexes
        // 10 and 11.
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0xF];
        return new String(hexChars);
    }

    private static int readWord(byte[] array, int leftmostPosition) {
        // Big-endian: bytes 0x80, 0x00, 0x00, 0x01 give 0x80000001. The 0xFF masks stop sign
        // extension from smearing over the higher bytes.
        return (((array[leftmostPosition] & 0xFF) << 24) | ((array[leftmostPosition + 1] & 0xFF) << 16) | ((array[leftmostPosition + 2] & 0xFF) << 8) | (array[leftmostPosition + 3] & 0xFF));
    }

    private static void writeWord(int input, byte[] result, int leftmostPosition) {
        result[leftmostPosition    ] = (byte) (input >>> 24);
        result[leftmostPosition + 1] = (byte) (input >>> 16);
        result[leftmostPosition + 2] = (byte) (input >>> 8);
        result[leftmostPosition + 3] = (byte) (input >>> 0);
    }
}
