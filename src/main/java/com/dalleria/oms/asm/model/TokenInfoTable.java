package com.dalleria.oms.asm.model;

import android.database.Cursor;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.bytes.ByteUtils;
import com.dalleria.oms.asm.TextUtil;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;

public class TokenInfoTable {
    /**
     * 테이블명 상수
     */
    public static final String TABLE_NAME = "tokeninfotbl";

    /**
     * UV Token 컬럼 상수
     */
    public static final String UV_TOKEN_COLUMN = "uvtoken";

    /**
     * ASM Token 컬럼 상수
     */
    public static final String ASM_TOKEN_COLUMN = "asmtoken";

    /**
     * AAID 컬럼 상수
     */
    public static final String AAID_COLUMN = "aaid";


    /**
     * 키 prefix
     *
     * @return 디코딩된 prefix 문자열
     */
    public static String getKeyPrefix() {

        return TextUtil.xorTransform("");
    }



    /**
     * 32byte 난수를 hex 문자열로 만들고 앞뒤에 고정값을 붙인다.
     *
     * @return 생성된 문자열, 난수 생성 실패 시 null
     */
    public static String generateRandomId() {
        String tempStr; // 32 byte*2(2자리 hex)
        byte[] tempByte = new byte[32]; // 256bit (32byte)

        try {
            CryptoHelper2.fillRandom(tempByte);
        } catch (ProtocolException e) {
            return null;
        }
        tempStr = ByteUtils.toHexString(tempByte);

        return TextUtil.xorTransform("") + tempStr + Base64Codec.decodeString("");
    }

    /***
     *
     * @param table_cursor 토큰테이블 커서
     * @return 커서에 해당하는 aaid
     */
    public static String getAaid(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(AAID_COLUMN));
    }


    /***
     *
     * @param table_cursor 토큰테이블 커서
     * @return 커서에 해당하는 uv token
     */
    public static byte[] getUvToken(Cursor table_cursor) {
        return table_cursor.getBlob(table_cursor.getColumnIndex(UV_TOKEN_COLUMN));
    }


    /***
     *
     * @param table_cursor 토큰테이블 커서
     * @return 커서에 해당하는 asm token
     */
    public static byte[] getAsmToken(Cursor table_cursor) {
        return table_cursor.getBlob(table_cursor.getColumnIndex(ASM_TOKEN_COLUMN));
    }


    /**
     * 토큰 태그
     *
     * @return 디코딩된 태그 문자열
     */
    public static String getTokenTag() {

        return Base64Codec.decodeString("");
    }

    /**
     * 뒤에서부터 두 개의 키를 번갈아 XOR 하여 문자열을 복원한다.
     */
    public static String decodeString(String unreadableString) {
        int length = unreadableString.length();
        char[] decrypted = new char[length];
        int i = length - 1;
        while (i >= 0) {
            decrypted[i] = (char) (unreadableString.charAt(i) ^ 0x7b);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            decrypted[prev] = (char) (unreadableString.charAt(prev) ^ 0x18);
            i = prev - 1;
        }
        return new String(decrypted);
    }

}
