/*
 * Reads an RSA-style public key, a SEQUENCE holding two INTEGERs, into arrays of 32-bit words.
 * parseKey checks that the outer sequence spans the whole input, then calls parseWords for the
 * modulus and again for the exponent. parseWords reports its word count and consumed size through
 * the wordCount and offset fields, so parseKey must copy them right after each call before the
 * next call overwrites them.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.TextUtil;

public class PublicKeyDecoder {
  public static final int MAX_WORDS = 64;
  public int modulusLength;
  public int[] modulusWords;
  public int exponentLength;
  public int[] exponentWords;
  int wordCount;
  int offset;

  public PublicKeyDecoder() {
    // The no-argument constructor leaves these zero-filled buffers; parseKey replaces them with
    // the arrays built by RsaPadding.bytesToIntsOffset.
    this.modulusWords = new int[65];

    this.exponentWords = new int[33];
  }

  public void parseKey(byte[] paramArrayOfByte)
    throws CryptoException
  {
    Asn1Codec localAsn1Codec = new Asn1Codec();
    int i = 0;
    if (paramArrayOfByte == null) {
      throw new CryptoException(TextUtil.xorTransform(""));
    }
    ParseResult localParseResult = localAsn1Codec.parseSequence(paramArrayOfByte, 0);
    i += localParseResult.consumed;
    // Trailing bytes after the sequence, or a sequence longer than the input, are rejected.
    if (i + localParseResult.length != paramArrayOfByte.length) {
      throw new CryptoException(decodeString(""));
    }

    this.modulusWords = parseWords(paramArrayOfByte, i);
    this.modulusLength = this.wordCount;

    // The exponent is read at the modulus position plus the size parseInteger reported consumed
    // for the modulus.
    this.exponentWords = parseWords(paramArrayOfByte, i + this.offset);
    this.exponentLength = this.wordCount;
  }

  public PublicKeyDecoder(byte[] paramArrayOfByte)
      throws CryptoException
  {
    parseKey(paramArrayOfByte);
  }

  public int[] parseWords(byte[] paramArrayOfByte, int paramInt) throws CryptoException {
    Asn1Codec localAsn1Codec = new Asn1Codec();
    ParseResult localParseResult = localAsn1Codec.parseInteger(paramArrayOfByte, paramInt);

    int k = paramInt + localParseResult.consumed;
    byte[] arrayOfByte = localParseResult.payload;

    // skip leading zero bytes
    int j=0;
    // Leading zero bytes, such as the sign byte on a positive INTEGER, are dropped from the word
    // count and skipped when converting.
    for (;j < arrayOfByte.length && arrayOfByte[j] == 0 ; j++) ;

    int i = localParseResult.length - j;
    // Rounds up to whole words: a 257-byte INTEGER with one leading zero leaves 256 bytes, giving
    // (256 + 3) / 4 = 64 words, the largest allowed; a 3-byte exponent gives one word.
    this.wordCount = (i + 3) / 4;
    if (this.wordCount > 64) {
      throw new CryptoException(decodeString("") +

              this.wordCount);
    }
    this.offset = (k - paramInt);
    return RsaPadding.bytesToIntsOffset(arrayOfByte, j);
  }

  // Undoes the string obfuscation: characters from the end alternate between XOR 0x1A and XOR 0x1E
  public static String decodeString(String paramString) {
    int i = paramString.length();
    char[] arrayOfChar = new char[i];
    i--;
    while (i >= 0) {
      arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x1A);
      i--;
      if (i < 0)
        break;
      arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x1E);
      i--;
    }
    return new String(arrayOfChar);
  }
}
