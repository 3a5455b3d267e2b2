/*
 * Defines a checked exception with short status codes, a lookup that turns a code into text, and a
 * static character transform. The getMessage override puts a constant prefix in front of the
 * message given to the constructor.
 */
package com.dalleria.touchen.onepass.sdk.m;

import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.priretec.fido.uaf.util.FileHelper;

public class OnePassException extends Exception {
    private static final long serialVersionUID = 1;

    public static final short CODE_0 = 0;
    public static final short CODE_1 = 1;
    public static final short CODE_2 = 2;
    public static final short CODE_3 = 3;
    public static final short CODE_4 = 4;
    public static final short CODE_5 = 5;
    public static final short CODE_6 = 6;
    public static final short CODE_7 = 7;

    public static final short CODE_255 = 255;

    final String detail;

    /**
     * Codes 0 to 7 and 255 each return the text produced by a helper call on the constant k; any
     * other code returns its decimal form, so 42 gives "42".
     */
    public static String describeCode(short code)  {
        final String k = "";
        AuthCriteria.unmask(k);
        switch (code) {
            case CODE_0: return FileHelper.unscrambleFileText(k);
            case CODE_1: return AuthCriteria.unmask(k);
            case CODE_2: return FileHelper.unscrambleFileText(k);
            case CODE_3: return AuthCriteria.unmask(k);
            case CODE_4: return FileHelper.unscrambleFileText(k);
            case CODE_5: return AuthCriteria.unmask(k);
            case CODE_6: return FileHelper.unscrambleFileText(k);
            case CODE_7: return AuthCriteria.unmask(k);
            case CODE_255: return FileHelper.unscrambleFileText(k);
            default: return String.valueOf(code);
        }
    }

    public OnePassException(String message) {
        super(message);
        detail = "";
    }

    /**
     * Puts the constant key in front of the message from Exception; a null message is appended as
     * the text "null".
     */
    @Override
    public String getMessage() {
        final  String key  = "";
        return new StringBuilder(key).append(super.getMessage()).toString();
    }

    /**
     * Walks the string from its last character back to its first, XOR-ing characters alternately
     * with 11 and 14, so the last character always uses 11; for "abcd", indexes 3 and 1 use 11 and
     * indexes 2 and 0 use 14. Because XOR with the same key undoes itself, applying the method
     * twice gives back the input.
     */
    public static String decodeString(String str){
        int size = str.length();
        char[] ch = new char[size];
        int i = size -1;
        do{
            if(i<0)break;
            ch[i] = (char)(str.charAt(i)^11);
            i--;
            if(i<0)break;
            ch[i] = (char)(str.charAt(i)^14);
            i--;
        }while(true);

        return new String(ch);
    }
}
