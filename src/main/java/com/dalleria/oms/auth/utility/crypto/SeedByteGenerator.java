/*
 * Fills byte arrays from 20-byte digest blocks, each computed from the hex digits of the sequence
 * number, fixed bytes and the salt. nextBlock advances seqno, so repeated generate calls on one
 * instance continue the sequence.
 */
package com.dalleria.oms.auth.utility.crypto;

public class SeedByteGenerator
{
  /**
   * Static, so setting it makes every instance return bytes of 48 (ASCII '0') without advancing
   * seqno.
   */
  public static boolean zeroFill = false;

  public short seqno = 0;

  public int blockSize = 20;
  public byte[] salt = new byte[0];

  public byte[] block = new byte[20];

  public SeedByteGenerator()
  {
    this.seqno = 0;
  }

  public SeedByteGenerator(short seed)
  {
    this.seqno = seed;
  }

  public byte[] generate(int size)
  {
    if (zeroFill) {
      byte[] result = new byte[size];
      for (int i = 0; i < result.length; i++) {
        result[i] = 48;
      }
      return result;
    }

    byte[] result = new byte[size];
    int posDst = 0;
    int posSrc = 0;

    int remain = size - posDst;
    // Uses > rather than >=, so 40 bytes takes one loop block and one final block. 45 bytes takes
    // three blocks, with only 5 bytes of the last one copied.
    while (remain > this.blockSize) {
      nextBlock();
      System.arraycopy(this.block, posSrc, result, posDst, this.blockSize);

      posDst += this.blockSize;

      remain = size - posDst;
    }

    if (remain > 0) {
      nextBlock();

      System.arraycopy(this.block, posSrc, result, posDst, remain);
    }

    return result;
  }

  /**
   * Hashes the hex digits of the sequence number, fixed bytes and the salt into the block, then advances the number.
   */
  void nextBlock() { byte[] key = new byte[10];

    key[0] = ((byte)(this.seqno >> 12 & 0xF));
    key[1] = ((byte)(this.seqno >> 8 & 0xF));
    key[2] = ((byte)(this.seqno >> 4 & 0xF));
    key[3] = ((byte)(this.seqno & 0xF));

    // Adding 48 maps 0-9 to '0'-'9' and adding 55 maps 10-15 to 'A'-'F', so seqno 0x1A2F gives
    // "1A2F".
    key[0] = ((byte)(key[0] + (key[0] < 10 ? 48 : 55)));
    key[1] = ((byte)(key[1] + (key[1] < 10 ? 48 : 55)));
    key[2] = ((byte)(key[2] + (key[2] < 10 ? 48 : 55)));
    key[3] = ((byte)(key[3] + (key[3] < 10 ? 48 : 55)));
    key[4] = 14;
    key[5] = 2;
    key[6] = 5;
    key[7] = 10;
    key[8] = 12;
    key[9] = 13;

    Sha1Digest digest = new Sha1Digest();

    digest.update(key, 0, key.length);
    digest.update(this.salt, 0, this.salt.length);
    digest.digestTo(this.block, 0);
    this.seqno++;
  }
}
