/*
 * Checks candidate byte strings against a set of composition rules and works with encrypted
 * records through the inherited decryptMessage and encryptRecord. validateBytes runs the rule
 * checks in a fixed order and maps the first failure to a code from -401 to -405. checkSecret and
 * checkSecretFile only test whether decryption succeeds (0 or -102), unwrapData also remembers the
 * decrypted envelope for getLastResult, and saveVerified validates the replacement bytes, decrypts
 * with the old ones, re-encrypts the payload with the replacement bytes and writes the result
 * back.
 */
package com.dalleria.oms.auth.utility.crypto;

public class PasswordValidator extends Handshake {
  static final String SYSTEM_PROPERTY;
  static final String EMPTY_PREFIX;
  static final String EMPTY_SUFFIX;
  SignedEnvelope lastResult;
  SignedEnvelope data;

  public PasswordValidator() {
    lastResult = null;
  }

  /**
   * Returns 1 only when digit, uppercase and lowercase counts add up to paramInt, i.e. every byte
   * is an ASCII letter or digit; "ab1!" counts 3 against 4 and gives -1.
   */
  private int checkCharClassCounts(byte[] paramArrayOfByte, int paramInt) {
    int i = countDigits(paramArrayOfByte, paramInt);
    int j = countUppercase(paramArrayOfByte, paramInt);
    int k = countLowercase(paramArrayOfByte, paramInt);
    return i + j + k != paramInt ? -1 : 1;
  }

  /**
   * Fails when the input is entirely an ascending or entirely a descending run, e.g. "1234" or
   * "dcba".
   */
  private int checkSequences(byte[] paramArrayOfByte, int paramInt) {
    if (checkNoAscendingRun(paramArrayOfByte, paramInt) < 0)
      return -1;
    if (checkNoDescendingRun(paramArrayOfByte, paramInt) < 0)
      return -1;
    return 1;
  }

  private int countLowercase(byte[] paramArrayOfByte, int paramInt) {
    int i = 0;
    for (int j = 0; j < paramInt; j++)
      if ((paramArrayOfByte[j] >= 97) && (paramArrayOfByte[j] <= 122))
        i++;
    return i;
  }

  // -1 when the whole input is one descending run ('0' followed by '9' counts as a step)
  private int checkNoDescendingRun(byte[] paramArrayOfByte, int paramInt) {
    // With fewer than two bytes the loop never runs and the method reports a run; "109" also gives
    // -1 because 1 to 0 is a step and 0 to 9 is allowed.
    for (int i = 1; i < paramInt; i++) {
      if ((paramArrayOfByte[i] == 57) && (paramArrayOfByte[(i-1)]==48))
        continue;
      if (paramArrayOfByte[i] != paramArrayOfByte[(i - 1)] - 1)
        return 1;
    }
    return -1;
  }

  /**
   * Both failure codes are collapsed into -404 by validateBytes.
   */
  private int checkDigitsAndLetters(byte[] paramArrayOfByte, int paramInt) {
    int i = countDigits(paramArrayOfByte, paramInt);
    int j = countUppercase(paramArrayOfByte, paramInt);
    int k = countLowercase(paramArrayOfByte, paramInt);
    if (i == 0)
      return -1;
    if ((j == 0) && (k == 0))
      return -2;
    return 1;
  }

  // Returns 1 when every rule passes, otherwise the negative code of the first failed rule
  private int validateBytes(byte[] paramArrayOfByte, int paramInt) {
    // The order decides which code is returned: "abcd" passes the first check and stops at -402,
    // while "aa11" passes the first two and stops at -403.
    if (checkAllSame(paramArrayOfByte, paramInt) < 0)
      return -401;
    if (checkSequences(paramArrayOfByte, paramInt) < 0)
      return -402;
    if (checkPairs(paramArrayOfByte, paramInt) < 0)
      return -403;
    if (checkDigitsAndLetters(paramArrayOfByte, paramInt) < 0)
      return -404;
    if (checkRepeatedDigits(paramArrayOfByte, paramInt) < 0)
      return -405;
    return 1;
  }

  private int countDigits(byte[] paramArrayOfByte, int paramInt) {
    int i = 0;
    for (int j = 0; j < paramInt; j++)
      if ((paramArrayOfByte[j] >= 48) && (paramArrayOfByte[j] <= 57))
        i++;
    return i;
  }

  private int countUppercase(byte[] paramArrayOfByte, int paramInt) {
    int i = 0;
    for (int j = 0; j < paramInt; j++)
      if ((paramArrayOfByte[j] >= 65) && (paramArrayOfByte[j] <= 90))
        i++;
    return i;
  }

  // -1 when the whole input is one ascending run ('9' followed by '0' counts as a step)
  private int checkNoAscendingRun(byte[] paramArrayOfByte, int paramInt) {
    for (int i = 1; i < paramInt; i++) {
      if ((paramArrayOfByte[i] == 48) && (paramArrayOfByte[(i - 1)] == 57))
        continue;
      if (paramArrayOfByte[i] != paramArrayOfByte[(i - 1)] + 1)
        return 1;
    }
    return -1;
  }

  private int checkRepeatedDigits(byte[] paramArrayOfByte, int paramInt) {
    DebugLog.logInfo(TextDecoder.decode("") + paramArrayOfByte.length + SignedEnvelope.decodeLiteral("") + paramInt + TextDecoder.decode(""));
    // Counts adjacent equal digit pairs, overlapping, and fails above two: "1111a" has three such
    // pairs and fails, "11a22" has two and passes.
    int i = 0;
    for (int j = 0; j < paramInt - 1; j++)
      if ((paramArrayOfByte[j] >= 48) && (paramArrayOfByte[j] <= 57)&&(paramArrayOfByte[j+1] >= 48) && (paramArrayOfByte[j+1] <= 57))
              if (paramArrayOfByte[j] == paramArrayOfByte[(j + 1)])
                i++;
    if (i > 2)
      return -1;
    return 1;
  }

  /**
   * Only even lengths can fail: -1 when every byte at an even index equals the next one, as in
   * "aabb11"; "aab1" passes and any odd length passes.
   */
  private int checkPairs(byte[] paramArrayOfByte, int paramInt) {
    if (paramInt % 2 != 0)
      return 1;
    for (int i = 0; i < paramInt; i = i + 2) {
      if (paramArrayOfByte[i] != paramArrayOfByte[(i + 1)])
        return 1;
    }
    return -1;
  }

  private int checkAllSame(byte[] paramArrayOfByte, int paramInt) {
    // Index 0 is read before paramInt is consulted, so an empty array throws
    // ArrayIndexOutOfBoundsException; a one-byte input counts as all the same.
    byte b = paramArrayOfByte[0];
    for (int i = 1; i < paramInt; i++)
      if (paramArrayOfByte[i] != b)
        return 1;
    return -1;
  }

  /**
   * Returns 0 when decryptMessage yields an envelope for the bytes Base64Codec.decode returns for
   * paramString plus a suffix, otherwise -102.
   */
  public int checkSecretFile(String paramString, byte[] paramArrayOfByte)
          throws CryptoException {
    byte[] arrayOfByte = Base64Codec.decode(paramString + TextDecoder.decode(""));
    if (decryptMessage(arrayOfByte, paramArrayOfByte) == null)
      return -102;
    return 0;
  }

  public int checkSecret(byte[] paramArrayOfByte1, String paramString)
          throws CryptoException {
    if (decryptMessage(paramArrayOfByte1, paramString.getBytes()) == null)
      return -102;
    return 0;
  }

  /**
   * Returns null without touching lastResult when decryption fails, so a previous result stays
   * available.
   */
  public byte[] unwrapData(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
          throws CryptoException {
    SignedEnvelope localSignedEnvelope = decryptMessage(paramArrayOfByte1, paramArrayOfByte2);
    if (localSignedEnvelope == null)
      return null;
    this.lastResult = localSignedEnvelope;
    return localSignedEnvelope.getPayload();
  }

  public byte[] unwrapString(byte[] paramArrayOfByte, String paramString)
          throws CryptoException {
    return unwrapData(paramArrayOfByte, paramString.getBytes());
  }

  /**
   * Returns the negative rule code when paramArrayOfByte2 fails validateBytes, -102 when the old
   * bytes cannot decrypt, and 0 once the re-encrypted record has been handed to Base64Codec.write
   * under the same name used for reading.
   */
  public int saveVerified(String paramString, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
          throws CryptoException {
    int i = validateBytes(paramArrayOfByte2, paramArrayOfByte2.length);
    if (i < 0)
      return i;
    String str = paramString + TextDecoder.decode("");
    byte[] arrayOfByte1 = Base64Codec.decode(str);
    DebugLog.logBytes(SignedEnvelope.decodeLiteral(""), arrayOfByte1);
    byte[] arrayOfByte2 = verifyAndUnwrap(arrayOfByte1, paramArrayOfByte1, paramArrayOfByte2);
    if (arrayOfByte2 != null) {
      DebugLog.logInfo(TextDecoder.decode("") + str + SignedEnvelope.decodeLiteral(""));

      Base64Codec.write(str, arrayOfByte2, false);
      return 0;
    }

    DebugLog.logInfo(TextDecoder.decode(""));

    return -102;
  }

  private byte[] verifyAndUnwrap(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) throws CryptoException {
    SignedEnvelope localSignedEnvelope = decryptMessage(paramArrayOfByte1, paramArrayOfByte2);
    if (localSignedEnvelope == null)
      return null;
    // The original checksum is passed through so the re-encrypted record carries it unchanged.
    return encryptRecord(localSignedEnvelope.getPayload(), paramArrayOfByte3, localSignedEnvelope.getChecksum());
  }

  /**
   * Throws until unwrapData has succeeded at least once on this instance.
   */
  public SignedEnvelope getLastResult() throws CryptoException {
    SignedEnvelope localSignedEnvelope = this.lastResult;
    if (localSignedEnvelope == null)
      throw new CryptoException(SignedEnvelope.decodeLiteral(""));
    return localSignedEnvelope;
  }


  static
  {
    // Read once at class load; System.getProperty returns null when the property is unset.
    SYSTEM_PROPERTY = System.getProperty(SignedEnvelope.decodeLiteral(""));

    EMPTY_SUFFIX = "";
    EMPTY_PREFIX ="";
  }
}
