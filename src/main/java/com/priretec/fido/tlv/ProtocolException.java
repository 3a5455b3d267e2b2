/*
 * A checked exception that carries an integer code next to a message string, which it keeps in its
 * own field; both can be read and replaced after construction. getMessage returns that field and
 * not the detail message of Exception, because no constructor passes a message to super.
 */
package com.priretec.fido.tlv;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.asm.model.TokenInfoTable;

public class ProtocolException extends Exception {
   private static final long serialVersionUID = 1L;
   private int code;
   private String message;

   public ProtocolException() {
      this.code = 0;
      this.message = "";
   }

   @Override
   public String getMessage() {
      return this.message;
   }

   public int getCode() {
      return this.code;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      // Puts the code and the message between pieces of text returned by helper calls.
      return sb.insert(0, TokenInfoTable.decodeString("")).append(this.code).append(SignatureChecker.xorDecode("")).append(this.message).append(TokenInfoTable.decodeString("")).toString();
   }

   public void setCode(int code) {
      this.code = code;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   /**
    * Leaves message unset, so getMessage returns null for exceptions built this way, unlike the
    * other constructors.
    */
   public ProtocolException(int code) {
      this.code = code;
   }

   public ProtocolException(String message) {
      this.code = 0;
      this.message = message;
   }

   public ProtocolException(int code, String message) {
      this.code = code;
      this.message = message;
   }
}
