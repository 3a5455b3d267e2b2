/*
 * Unchecked exception raised by these parsers and validators; the int constructor uses the
 * number's decimal text as the message.
 */
package com.dalleria.oms.auth.utility.crypto;

public class CryptoException extends RuntimeException {
  private static final long VERSION = 1;

  public CryptoException() {
  }

  public CryptoException(String paramString) {
    super(paramString);
  }

  public CryptoException(int paramInt) {
    super(Integer.toString(paramInt));
  }
}
