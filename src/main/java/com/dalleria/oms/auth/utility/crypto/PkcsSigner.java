package com.dalleria.oms.auth.utility.crypto;

/**
 * PKCS1 서명을 수행하는 유틸리티 클래스.
 */
public class PkcsSigner
{
  /**
   * 네이티브 PKCS#1 서명 함수로 서명을 생성한다.
   *
   * @param signatureSize 출력 서명 크기 (바이트)
   * @param forceLegacy true이면 해시를 포함하는 서명 함수를 사용한다
   * @return 서명 바이트 배열
   * @throws Exception 서명 생성 실패 시
   */
  public static byte[] signPkcs1(
      byte[] privateKeyDer,
      String encryptedSessionKey,
      byte[] encryptedData,
      int signatureSize,
      boolean forceLegacy) throws Exception
  {
    byte[] encryptedKeyBytes = Base64Codec.decode(encryptedSessionKey + TextDecoder.decodeString(""));
    Handshake crypto = new Handshake();
    CryptoValue plainData = crypto.decryptMessage(encryptedKeyBytes, encryptedData);
    byte[] plainBytes = plainData.getBytes();
    byte[] signatureBuffer = new byte[512];

    int result;
    if (forceLegacy) {
      result = KSNative.nativePkcs1SignWithHash(signatureBuffer, privateKeyDer, privateKeyDer.length, plainBytes, plainBytes.length, signatureSize);
    } else {
      result = KSNative.nativePkcs1Sign(signatureBuffer, privateKeyDer, privateKeyDer.length, plainBytes, plainBytes.length, signatureSize);
    }
    if (result < 0) {
      throw new Exception(CryptoException2.decodeString("") + result);
    }

    DebugLog.logInfo(TextDecoder.decodeString(""));
    byte[] signature = new byte[signatureSize];
    System.arraycopy(signatureBuffer, 0, signature, 0, signatureSize);
    return signature;
  }

  /**
   * 네이티브 PKCS#1 서명 함수의 다른 형식으로 서명을 생성한다.
   *
   * @param signatureSize 출력 서명 크기 (바이트)
   * @param forceLegacy true이면 해시를 포함하는 서명 함수를 사용한다
   * @return 서명 바이트 배열
   * @throws Exception 서명 생성 실패 시
   */
  public static byte[] signPkcs1Other(
      byte[] privateKeyDer,
      String encryptedSessionKey,
      byte[] encryptedData,
      int signatureSize,
      boolean forceLegacy) throws Exception
  {
    byte[] encryptedKeyBytes = Base64Codec.decode(encryptedSessionKey + CryptoException2.decodeString(""));
    Handshake crypto = new Handshake();
    CryptoValue plainData = crypto.decryptMessage(encryptedKeyBytes, encryptedData);
    byte[] plainBytes = plainData.getBytes();
    byte[] signatureBuffer = new byte[512];

    int result;
    if (forceLegacy) {
      result = KSNative.nativePkcs1SignOtherWithHash(signatureBuffer, privateKeyDer, privateKeyDer.length, plainBytes, plainBytes.length, signatureSize);
    } else {
      result = KSNative.nativePkcs1SignOther(signatureBuffer, privateKeyDer, privateKeyDer.length, plainBytes, plainBytes.length, signatureSize);
    }
    if (result < 0) {
      throw new Exception(TextDecoder.decodeString("") + result);
    }

    byte[] signature = new byte[signatureSize];
    System.arraycopy(signatureBuffer, 0, signature, 0, signatureSize);
    return signature;
  }

  /**
   * PKCS#1 서명을 생성하고 인코딩된 문자열로 반환한다.
   *
   * @param signatureSize 출력 서명 크기 (바이트)
   * @param forceLegacy true이면 해시를 포함하는 서명 함수를 사용한다
   * @return 인코딩된 서명 문자열
   * @throws Exception 서명 생성 실패 시
   */
  public static String signToString(
      byte[] privateKeyDer,
      String encryptedSessionKey,
      byte[] encryptedData,
      int signatureSize,
      boolean forceLegacy) throws Exception
  {
    byte[] signature = signPkcs1(privateKeyDer, encryptedSessionKey, encryptedData, signatureSize, forceLegacy);
    byte[] encoded = Base64Codec2.encode(signature);
    return new String(encoded);
  }

  /**
   * 문자열을 뒤에서부터 0x36, 0x64로 번갈아 XOR 변환한다.
   *
   * @param input 원본 문자열
   * @return XOR 변환된 문자열
   */
  public static String xorTransform(String input)
  {
    int length = input.length();
    char[] result = new char[length];
    int i = length - 1;

    while (i >= 0)
    {
      char c1 = input.charAt(i);
      int next = i - 1;
      result[i] = ((char)(c1 ^ 0x36));

      if (next < 0) break;

      i = next - 1;
      result[next] = ((char)(input.charAt(next) ^ 0x64));
    }

    return new String(result);
  }
}
