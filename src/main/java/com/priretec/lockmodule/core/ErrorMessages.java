/*
 * Holds constant message strings grouped by area (pattern, internal, data file, key store,
 * database), some of them Korean text, plus a static decode routine that turns a masked string
 * back into plain characters by XOR-ing each character with one of two fixed keys.
 */
package com.priretec.lockmodule.core;

public class ErrorMessages {
    /* Pattern errors */
    public final static String U_ENCRYPT_PATTERN =
            "failed to Encrypt Pattern";
    public final static String U_DECRYPT_PATTERN =
            "failed to Decrypt Pattern";

    /* Internal Error */
    public final static String MESSAGE_S =
            "내부 오류입니다";

    public final static String MESSAGE_F =
            "파일 저장에 실패했습니다";

    public final static String MESSAGE_N =
            "파일 로딩에 실패했습니다";

    /* Data File */
    public final static String MESSAGE_H =
            "데이터 파일이 존재하지 않습니다";

    public final static String MESSAGE_Y =
            "등록된 데이터가 없습니다";

    /* KeyStore Related Messages */
    public final static String errCreateSr = "failed to create SR";
    public final static String errCreateHash = "failed to create HASH";
    public final static String errCreateKey = "failed to create KEY";
    public final static String errCreateKeyStore = "failed to create craete Key Store Instance";
    public final static String errBase64Encode = "failed to Base64 Encoding";
    public final static String errBase64Decode = "failed to Base64 Decoding";

    public final static String errEncrypt = "failed to Encrypt";
    public final static String errDecrypt = "failed to Decrypt";
    public final static String errDeleteKey = "failed to delete KEY";

    /* Database Related Messages */
    public final static String errOpenSql = "failed to Open SQL";
    public final static String errCloseSql = "failed to Close SQL";
    public final static String errCreateDbTable = "filaed to generate DB Table";
    public final static String errInsertData = "failed to Insert Data";
    public final static String errDeleteData = "failed to Delete Data";

    public final static String errNoKeyValue = "no Key Value";
    public final static String errNoRegisteredData = "no Registered Data";

    //decodes from the end, XOR-ing characters alternately with two keys.
    public static String decode(String coded){
        // The output array has the same length as the input, and the keys go by position counted
        // from the end: the last character always uses 0x67. For length 3, indexes 2 and 0 use
        // 0x67 and index 1 uses 0x1c; for length 4, indexes 3 and 1 use 0x67 and indexes 2 and 0
        // use 0x1c.
        int len = coded.length();
        char[] chars = new char[len];
        int i = len - 1;
        while (i >= 0) {
            chars[i] = (char) (coded.charAt(i) ^ 0x67);
            i--;
            // For odd lengths the first step of the last pass takes i to -1. Without this break,
            // the second step would call charAt(-1) and throw StringIndexOutOfBoundsException.
            if (i < 0)
                break;
            chars[i] = (char) (coded.charAt(i) ^ 0x1c);
            i--;
        }
        return new String(chars);
    }
}
