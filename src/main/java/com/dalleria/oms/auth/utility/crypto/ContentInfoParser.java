/*
 * Parses a DER-style structure from a byte array and turns it into flat fields plus a
 * comma-separated byte summary. The constructor reads an outer SEQUENCE header, then parseElements
 * calls parseElement repeatedly; each element is a SET wrapping a SEQUENCE whose leading bytes are
 * matched against four DerConstants prefixes to decide whether the following string is the
 * content, the digest, one more certificate or the signature. readBytes extracts each string, and
 * encode then serialises whatever fields were filled. The fields are shared instance state written
 * during parsing, so encode is only meaningful after parseElements has run.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.model.ShortPair;
import com.dalleria.oms.asm.utility.Base64URLHelper;

public class ContentInfoParser
{
  Asn1Codec reader;
  byte[] encoded;
  byte[] signature;
  /**
   * Matches the ten slots allocated for certificates in the constructor.
   */
  public static final int MAX_CERTIFICATES = 10;
  byte[][] certificates;
  byte[] digest;
  byte[] content;
  int certificateCount;
  int totalLength;

  public ContentInfoParser(byte[] paramArrayOfByte, int paramInt)
    throws CryptoException {
      reader = new Asn1Codec();

      encoded = null;
      signature = null;

      certificates = new byte[10][];

      digest = null;
      content = null;
      certificateCount = 0;


    // Only the header is consumed here; localParseResult.length is the body length that
    // parseElements must cover, starting right after the header.
    ParseResult localParseResult = this.reader.parseSequence(paramArrayOfByte, paramInt);

    int i = localParseResult.length;
    int j = paramInt + localParseResult.consumed;

    int k = parseElements(paramArrayOfByte, j, i);

    // Header size plus bytes walked by parseElements, e.g. a 2-byte header and a 40-byte body give
    // 42.
    setTotalLength(j + k - paramInt);

    encode();
  }

  public byte[] getContent() {
    return this.content;
  }


  public byte[] getSignature() {
    return this.signature;
  }

  public byte[] getEncoded() {
    return this.encoded;
  }

  /**
   * Returns how many bytes were walked from paramInt1; the loop stops once that reaches paramInt2,
   * so an element that overruns the body makes the result exceed paramInt2. The do-while parses at
   * least one element even when paramInt2 is 0.
   */
  public int parseElements(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
    throws CryptoException
  {
    int i = 0;
    do
    {
      i += parseElement(paramArrayOfByte, paramInt1 + i);
    }
    while ((i < paramInt2) && (i >= 0));

    return i;
  }


  // Returns the number of bytes taken by the element starting at paramInt
  public int parseElement(byte[] paramArrayOfByte, int paramInt)
    throws CryptoException
  {
    int start = paramInt;
    ParseResult localParseResult = this.reader.parseSet(paramArrayOfByte, paramInt);
    paramInt += localParseResult.consumed;
    // Full size of this SET (header plus body), kept as the skip distance when the inner sequence
    // matches no known prefix.
    int j = localParseResult.consumed + localParseResult.length;
    localParseResult = this.reader.parseSequence(paramArrayOfByte, paramInt);
    paramInt += localParseResult.consumed;

    // mismatchIndex returning 0 is treated as a prefix match; the four prefixes are tried in order
    // and the first match wins.
    if (this.reader.mismatchIndex(DerConstants.PREFIX_A, 0,paramArrayOfByte, paramInt, DerConstants.PREFIX_A.length) == 0) {
      paramInt += DerConstants.PREFIX_A.length;
      this.content = readBytes(paramArrayOfByte, paramInt);

      // Advances past the tag byte, the one-byte length and the string itself, mirroring the
      // layout readBytes accepts.
      paramInt += (2 + this.content.length);
    }
    else if (this.reader.mismatchIndex(DerConstants.PREFIX_B, 0, paramArrayOfByte, paramInt, DerConstants.PREFIX_B.length) == 0) {
      paramInt += DerConstants.PREFIX_B.length;
      this.digest = readBytes(paramArrayOfByte, paramInt);

      paramInt += (2 +this.digest.length);
    }
    else if (this.reader.mismatchIndex(DerConstants.PREFIX_C, 0,paramArrayOfByte, paramInt, DerConstants.PREFIX_C.length) == 0) {
      paramInt += DerConstants.PREFIX_C.length;
      this.certificates[this.certificateCount] = readBytes(paramArrayOfByte, paramInt);

      paramInt += (2 + this.certificates[this.certificateCount].length);
      this.certificateCount += 1;

      // The check runs after storing, so a tenth certificate fills the last slot and then throws.
      if (this.certificateCount >= 10) throw new CryptoException(ShortPair.xorDecode(""));
    }
    else
    {
      if (this.reader.mismatchIndex(DerConstants.PREFIX_D, 0, paramArrayOfByte, paramInt, DerConstants.PREFIX_D.length) != 0)
      {
        // Unrecognised elements are skipped whole using the SET size instead of the bytes walked
        // so far.
        return j;
      }
      paramInt += DerConstants.PREFIX_D.length;
      this.signature = readBytes(paramArrayOfByte, paramInt);

      paramInt += (2 + this.signature.length);
    }

    // For recognised elements the result counts only up to the end of the extracted string, not to
    // the end of the SET.
    return paramInt - start;
  }

  // Reads a PrintableString (19) or UTF8String (12) with a one-byte length
  public byte[] readBytes(byte[] paramArrayOfByte, int paramInt) throws CryptoException
  {
      // The offset must leave room for the tag and length bytes.
      if ((paramInt < 0) || (paramInt > paramArrayOfByte.length - 2))
          throw new CryptoException(Base64URLHelper.unscramble(""));
      if ((paramArrayOfByte[(paramInt++)] != 19) && (paramArrayOfByte[(paramInt - 1)] != 12))
          throw new CryptoException(Base64URLHelper.unscramble(""));
      // The length byte is signed, so values of 0x80 and above become negative and are rejected
      // below; a string of at most 127 bytes can be read. Example: 0x13 0x03 'a' 'b' 'c' yields
      // "abc" and the caller then advances 2 + 3 = 5 bytes.
      int len = paramArrayOfByte[(paramInt++)];
      if ((len < 0) || (len > paramArrayOfByte.length - paramInt))
          throw new CryptoException(Base64URLHelper.unscramble(""));
      byte[] arrayOfByte = new byte[len];


      System.arraycopy(paramArrayOfByte, paramInt, arrayOfByte, 0, arrayOfByte.length);

      return arrayOfByte;
  }

  public void setTotalLength(int paramInt) {
    this.totalLength = paramInt;
  }

  public int getTotalLength() {
    return this.totalLength;
  }

  public byte[][] getCertificates() {
    return this.certificates;
  }

  public byte[] getDigest() {
    return this.digest;
  }

  /**
   * Builds labelled, comma-separated text from signature, each certificate, digest and content,
   * converting bytes with the platform default charset, and stores its bytes in encoded.
   */
  public void encode()
  {
    StringBuffer localStringBuffer = new StringBuffer();

    int i = 0;

    localStringBuffer.append(ShortPair.xorDecode(""));
    // A missing field is written as the text "null" by StringBuffer.append.
    localStringBuffer.append(this.signature == null ? null : new String(this.signature));
    localStringBuffer.append(',');
    for (i = 0; i < this.certificateCount; i++) {
      localStringBuffer.append(Base64URLHelper.unscramble(""));

      localStringBuffer.append(new String(this.certificates[i]));
      localStringBuffer.append(',');
    }

    localStringBuffer.append(ShortPair.xorDecode(""));

    localStringBuffer.append(this.digest == null ? null : new String(this.digest));
    localStringBuffer.append(',');

    localStringBuffer.append(Base64URLHelper.unscramble(""));

    localStringBuffer.append(this.content == null ? null : new String(this.content));

    String str = localStringBuffer.toString();

    this.encoded = str.getBytes();
  }

  // Undoes the string obfuscation: characters from the end alternate between XOR 0x2B and XOR 0x44
  public static String decodeString(String paramString)
  {
    int i = paramString.length();
    char[] arrayOfChar = new char[i];
    i--;
    while (i >= 0)
    {
      arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x2B);
      i--;
      // With an odd length the loop ends here after index 0, which took the 0x2B mask.
      if (i < 0) {
        break;
      }
      arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x44);
      i--;
    }

    return new String(arrayOfChar);
  }
}
