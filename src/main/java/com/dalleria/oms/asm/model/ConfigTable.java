package com.dalleria.oms.asm.model;

import android.database.Cursor;

import com.dalleria.oms.asm.utility.Base64URLHelper;

public class ConfigTable {


    /**
     * 테이블명 상수
     */
    public static final String CONFIG_TABLE = "configtbl";

    /**
     * authindex 컬럼 상수
     */
    public static final String AUTH_INDEX_COLUMN = "authindex";



    /**
     * @return 디코딩된 고정값
     */
    public static String getConfigTag() {
        return Base64URLHelper.unscramble("");
    }

    /**
     * @return 디코딩된 고정값
     */
    public static String getConfigTableName() {
        return AuthenticatorInfoTable.decodeString("");
    }

    /**
     * 인덱스값에 대한 접근자 내부에서 column index 찾아 잘 리턴하게 해줌
     *
     * @param table_cursor 컨피그 테이블의 cursor
     *
     * @return 커서에 해당되는 authindex short
     */
    public static short getAuthIndex(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(AUTH_INDEX_COLUMN));
    }

    /**
     * @return 디코딩된 고정값
     */
    public static String getConfigSuffix() {
        return AuthenticatorInfoTable.decodeString("");
    }
}
