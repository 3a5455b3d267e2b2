/*
 * Builds length-prefixed byte records from a value's last twenty bytes, a checksum and an optional
 * label. buildRecord scrambles the label with xor before writing it. encodeWithKey and
 * encodeWithKeyAndLabel take the checksum from a SignedEnvelope, while encodeRecord takes it from
 * the caller.
 */
package com.dalleria.oms.auth.utility.crypto;

public class MessageEncoder
{
  /**
   * XORs each input byte with the 16-byte block and restarts at block position 0 after every 16
   * bytes, so the output always has the input's length.
   */
  public byte[] xor(byte[] src)
  {
    byte[] block = { 0, 0, 0, 0, 0, 0, 0, 0, 
      0, 0, 0, 0, 0, 0, 0, 0 };
    byte[] dst = new byte[src.length];
    int pos = 0;

    for (int i = 0; i < src.length; i++) {
      if (pos >= block.length) {
        pos = 0;
      }
      dst[i] = ((byte)(src[i] ^ block[pos++]));
    }

    return dst;
  }

  public byte[] encodeWithKey(byte[] data, SignedEnvelope key)
    throws CryptoException
  {
    return encodeWithKeyAndLabel(data, key, null);
  }

  public byte[] encodeWithKeyAndLabel(byte[] data, SignedEnvelope key, String label)
    throws CryptoException
  {
    byte[] f = new CryptoValue(data).getLastTwentyBytes();

    byte[] hash = key.getChecksum();

    return buildRecord(f, hash, label);
  }

  public byte[] encodeRecord(CryptoValue valueBytes, byte[] f, String label)
  {
    return buildRecord(valueBytes.getLastTwentyBytes(), f, label);
  }

  /**
   * Writes each part prefixed by a one-byte length; a missing label is written as a zero length.
   */
  public byte[] buildRecord(byte[] body, byte[] checksum, String label)
  {
    int pos = 0;
    // Each length field keeps only the low 8 bits, so a 20-byte body is written as 0x14 and each
    // part must stay under 256 bytes to read back correctly.
    int size = 1 + body.length + 1 + checksum.length;

    if (label == null) {
      size += 1;
    }
    else {
      size += 1 + label.getBytes().length;
    }

    byte[] stream = new byte[size];

    stream[(pos++)] = ((byte)(body.length & 0xFF));
    System.arraycopy(body, 0, stream, pos, body.length);
    pos += body.length;
    stream[(pos++)] = ((byte)checksum.length);
    System.arraycopy(checksum, 0, stream, pos, checksum.length);
    pos += checksum.length;

    if (label != null) {
      // xor keeps the length, so the size counted from label.getBytes() above still matches what
      // is copied here.
      byte[] xored = xor(label.getBytes());
      stream[(pos++)] = ((byte)(xored.length & 0xFF));
      System.arraycopy(xored, 0, stream, pos, xored.length);
      pos += xored.length;
    } else {
      stream[(pos++)] = 0;
    }
    return stream;
  }
}
