/*
 * Computes SHA-1 digests incrementally. Bytes collect in a 4-byte buffer, each full word goes
 * through putWord into the 80-word schedule, and every 16th word triggers processBlock.
 * processBlock expands the schedule, runs the 80 rounds and adds the result into stateA to stateE.
 * digestTo calls finish to append the 0x80 byte, the zero fill and the 64-bit bit length, then
 * writes the 20-byte digest and resets, so one instance can hash message after message.
 */
package com.dalleria.oms.auth.utility.crypto;

public class Sha1Digest
{

	    private static final int DIGEST_SIZE = 20; // digest length (bytes)

	    private int[] words; // message schedule W
	    private byte[] buffer; // partial word buffer
	    private int bufferLength; // buffer fill count
	    private int stateA; // state A
	    private int stateB; // state B
	    private int stateC; // state C
	    private int stateD; // state D
	    private int stateE; // state E
	    private int blockIndex; // word index within the current block
	    private long byteCount; // total byte count
	    private static final int ROUND1_CONST = 1518500249; // constant K1
	    private static final int ROUND4_CONST = -899497514; // constant K4
	    private static final int ROUND1_CONST_ALT = -1894007588; // constant K3
	    private static final int ROUND2_CONST = 1859775393; // constant K2

	    // Sha1Digest 공개 API: constructor
	    public Sha1Digest()
    {
        super();
        // words must exist before reset, which clears both arrays; buffer holds 20 - 16 = 4 bytes,
        // exactly one word.
        this.words = new int[80];
        this.buffer = new byte[(20 - 16)];
        this.bufferLength = 0;
        this.reset();
    }

    // Sha1Digest 내부 API: 16 워드 블록 하나를 압축한다
    // 호출처: putWord / writeBitLength / finish
    protected void processBlock()
{
    int i;
    int a;
    int b;
    int c;
    int d;
    int e;
    int temp;
    int rotated;
    // Expands the 16 input words to 80, each new word being the XOR of words i-3, i-8, i-14 and
    // i-16 rotated left by 1.
    for (i = 16; i <= 79; i++)
    {
        words[i] = this.rotateLeft(words[(i - 3)] ^ words[(i - 8)] ^ words[(i - 14)] ^ words[(i - 16)], 1);
    }
    a = stateA;
    b = stateB;
    c = stateC;
    d = stateD;
    e = stateE;
    // Four groups of 20 rounds use Ch, Parity, Majority and Parity with their constants; each
    // round moves d into e, c into d, b rotated by 30 into c, a into b and temp into a.
    for (i = 0; i <= 19; i++)
    {
        temp = ROUND1_CONST + (this.rotateLeft(a, 5) + this.ch(b, c, d) + e + words[i]);
        rotated = this.rotateLeft(b, 30);
        b = a;
        a = temp;
        e = d;
        d = c;
        c = rotated;
    }
    for (i = 20; i <= 39; i++)
    {
        temp = ROUND2_CONST + (this.rotateLeft(a, 5) + this.parity(b, c, d) + e + words[i]);
        rotated = this.rotateLeft(b, 30);
        b = a;
        a = temp;
        e = d;
        d = c;
        c = rotated;
    }
    for (i = 40; i <= 59; i++)
    {
        temp = ROUND1_CONST_ALT + (this.rotateLeft(a, 5) + this.majority(b, c, d) + e + words[i]);
        rotated = this.rotateLeft(b, 30);
        b = a;
        a = temp;
        e = d;
        d = c;
        c = rotated;
    }
    for (i = 60; i <= 79; i++)
    {
        temp = ROUND4_CONST + (this.rotateLeft(a, 5) + this.parity(b, c, d) + e + words[i]);
        rotated = this.rotateLeft(b, 30);
        b = a;
        a = temp;
        e = d;
        d = c;
        c = rotated;
    }
    stateA += a;
    stateB += b;
    stateC += c;
    stateD += d;
    stateE += e;
    // Clearing words here matters because the padding words finish leaves are expected to be zero
    // and writeBitLength writes only words 14 and 15.
    this.blockIndex = 0;
    i = 0;
    while (i != words.length)
    {
        words[i] = 0;
        i += 1;
    }
}

    // Sha1Digest 공개 API: finish
    // 패딩과 비트 길이를 붙이고 마지막 블록을 처리한다
    public void finish()
    {
        long bitLength;
        // The bit length is taken before padding because updateByte also counts the padding bytes.
        // For 3 bytes it is 24, and 0x80 then completes the word, so no zero bytes follow.
        bitLength = this.byteCount << 3;
        this.updateByte((byte) -128);
        while (bufferLength != 0)
        {
            this.updateByte((byte) 0);
        }
        this.writeBitLength(bitLength);
        this.processBlock();
        return;
    }

    // Sha1Digest 공개 API: putWord
    // big-endian 4바이트를 워드 하나로 저장한다
    protected void putWord(byte[] in, int inOff)
    {
        int index = this.blockIndex;
        this.blockIndex = (index + 1);
        this.words[index] = (((in[inOff] & 255) << 24)) | ((in[inOff + 1] & 255) << 16) | ((in[inOff + 2] & 255) << 8) | (in[inOff + 3] & 255);
        // A block is compressed as soon as its 16th word arrives, so blockIndex is at most 15
        // between calls.
        if (this.blockIndex == 16)
        {
            this.processBlock();
        }
    }

    // Sha1Digest private; 호출처: digestTo
    private void writeInt(int value, byte[] out, int outOff)
    {
        out[outOff] = ((byte)(value >>> 24));
        out[(++outOff)] = ((byte)(value >>> 16));
        out[(++outOff)] = ((byte)(value >>> 8));
        out[(++outOff)] = ((byte)value);
    }

    // Sha1Digest 내부 API; 호출처: finish
    protected void writeBitLength(long long_bitLen)
    {
        // If word 14 is already taken, the block is compressed first and the length goes into a
        // fresh zeroed block: a 56-byte message fills 14 words, the 0x80 word becomes word 14 and
        // blockIndex is then 15.
        if (this.blockIndex > 14)
        {
            this.processBlock();
        }
        this.words[14] = ((int)(long_bitLen >>> 32));
        this.words[15] = ((int)(long_bitLen & -1));
    }

    // Sha1Digest 공개 API: digestTo
    public int digestTo(byte[] out, int outOff)
    {
        // Writes the five state words big-endian, so out needs 20 bytes from outOff; the reset
        // readies the object for a new message.
        this.finish();
        this.writeInt(stateA, out, outOff);
        this.writeInt(stateB, out, outOff + 4);
        this.writeInt(stateC, out, outOff + 8);
        this.writeInt(stateD, out, outOff + 12);
        this.writeInt(stateE, out, outOff + 16);
        this.reset();
        return 20;
    }

    // Sha1Digest 공개 API: reset
    public void reset()
{
    int i;
    byteCount = 0;
    bufferLength = 0;
    i = 0;
    while (i != buffer.length)
    {
        buffer[i] = 0;
        i += 1;
    }
    stateA = 1732584193;
    stateB = -271733879;
    stateC = -1732584194;
    stateD = 271733878;
    stateE = -1009589776;
    blockIndex = 0;
    i = 0;
    while (i != words.length)
    {
        words[i] = 0;
        i += 1;
    }
    return;
}

    // Sha1Digest 공개 API: updateByte
    public void updateByte(byte input)
    {
        int index;
        index = this.bufferLength;
        this.bufferLength = index + 1;
        buffer[index] = input;
        // A full buffer is handed to putWord and emptied; byteCount counts every byte, padding
        // included.
        if (this.bufferLength == buffer.length)
        {
            this.putWord(this.buffer, 0);
            this.bufferLength = 0;
        }
        byteCount += 1L;
        return;
    }

    // Sha1Digest 공개 API: update
    public void update(byte[] in, int inOff, int length)
{
    // Drains a partial buffer byte by byte to keep words aligned, then passes whole words straight
    // to putWord while more than 4 bytes remain, adding to byteCount itself because putWord does
    // not count. The rest is buffered: 10 bytes on an empty buffer give two direct words and 2
    // buffered bytes.
    while (bufferLength != 0 && length > 0)
    {
        updateByte(in[inOff]);
        length -= 1;
        inOff += 1;
    }
    while (length > buffer.length)
    {
        putWord(in, inOff);
        inOff += buffer.length;
        length -= buffer.length;
        byteCount += buffer.length;
    }
    while (length > 0)
    {
        updateByte(in[inOff]);
        length -= 1;
        inOff += 1;
    }
    return;
}

    // Sha1Digest 공개 API: digest
    public byte[] digest(byte[] in)
    {
        byte[] result = new byte[20];
        this.update(in, 0, in.length);
        this.digestTo(result, 0);
        return result;
    }

    // Sha1Digest 공개 API: updateAndDigest
    public void updateAndDigest(byte[] out, byte[] in)
    {
        this.update(in, 0, in.length);
        this.digestTo(out, 0);
        return;
    }



	    private int ch(int x, int y, int z) 
    {
        // 의미: SHA-1 round function(Ch)
        // 사용처: processBlock
        return ((~x & z) | (y & x));
    }

    private int parity(int x, int y, int z) 
    {
        // 의미: SHA-1 round function(Parity)
        // 사용처: processBlock
        return x ^ y ^ z;
    }

    private int rotateLeft(int x, int n) 
    {
        // 의미: SHA-1 left rotate
        // 사용처: processBlock
        return (x >>> (32 - n)) | (x << n);
    }

    // Sha1Digest private; 호출처: processBlock
    private int majority(int x, int y, int z) 
    {
        // A bit is set when at least two of x, y and z have it.
        return (( x & z) | ((x & y) | (y & z)));
    }

    // 의미: 문자열 마스킹 해제(XOR)
    public static String xorDecode(String str)
    {
        // Starts at the last character and works backwards, XORing it with 0x53 and the one before
        // it with 0x65, then alternating.
        int xorValue_1 = 0x53;
        int xorValue_2 = 0x65;
        int length = str.length();
        char[] chars = new char[length];
        int rInteger = length - 1;
        while (rInteger >= 0)
        {
            final char charAt1 = str.charAt(rInteger);
            chars[rInteger--] = (char)(charAt1 ^ xorValue_1);
            if (rInteger < 0)
            {
                break;
            }
            final char charAt2 = str.charAt(rInteger);
            chars[rInteger--] = (char)(charAt2 ^ xorValue_2);
        }
        return new String(chars);
    }
}
