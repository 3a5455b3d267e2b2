/*
 * Defines a checked exception that carries an int code next to its message. It also has a static
 * character transform that works like the one in OnePassException but uses the keys 29 and 71.
 */
package com.dalleria.touchen.onepass.sdk.m;

public class SdkCodeException extends Exception {
    private static final long serialVersionUID = 1;

    int code;
    public int getCode() { return code; }
    public SdkCodeException(String message) { super(message); }
    /**
     * Only the message receives the number; the code field stays 0, so new SdkCodeException(7) has
     * the message "7" while getCode() returns 0.
     */
    public SdkCodeException(int code) { super(Integer.toString(code)); }
    /**
     * The only constructor that sets the code field.
     */
    public SdkCodeException(String message, int code) {
        super(message);
        this.code = code;
    }
    public SdkCodeException() { }

    /**
     * Walks backwards from the last character, XOR-ing alternately with 29 and then 71; for a
     * length-3 string, indexes 2 and 0 use 29 and index 1 uses 71.
     */
    public static String decodeString(String str){
        int size = str.length();
        char[] ch = new char[size];
        int i = size -1;
        do{
            if(i<0)break;
            ch[i] = (char)(str.charAt(i)^29);
            i--;
            if(i<0)break;
            ch[i] = (char)(str.charAt(i)^71);
            i--;
        }while(true);

        return new String(ch);
    }
}
