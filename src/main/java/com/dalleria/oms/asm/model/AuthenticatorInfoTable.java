package com.dalleria.oms.asm.model;

import android.database.Cursor;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

public class AuthenticatorInfoTable {
    /**
     * 테이블명 상수
     */
    public static final String AUTHENTICATOR_INFO_TABLE = "authenticatorinfotbl";

    /**
     * asmversions 컬럼 상수
     */
    public static final String ASM_VERSIONS_COLUMN = "asmversions";

    /**
     * aaid 컬럼 상수
     */
    public static final String AAID_COLUMN = "aaid";

    /**
     * description 컬럼 상수
     */
    public static final String DESCRIPTION_COLUMN = "description";

    /**
     * attachmenthint 컬럼 상수
     */
    public static final String ATTACHMENT_HINT_COLUMN = "attachmenthint";

    /**
     * attestationtypes 컬럼 상수
     */
    public static final String ATTESTATION_TYPES_COLUMN = "attestationtypes";

    /**
     * tccontenttype 컬럼 상수
     */
    public static final String TC_CONTENT_TYPE_COLUMN = "tccontenttype";

    /**
     * assertionscheme 컬럼 상수
     */
    public static final String ASSERTION_SCHEME_COLUMN = "assertionscheme";

    /**
     * authenticatortype 컬럼 상수
     */
    public static final String AUTHENTICATOR_TYPE_COLUMN = "authenticatortype";

    /**
     * icon 컬럼 상수
     */
    public static final String ICON_COLUMN = "icon";

    /**
     * authenticationalg 컬럼 상수
     */
    public static final String AUTHENTICATION_ALG_COLUMN = "authenticationalg";

    /**
     * keyprotection 컬럼 상수
     */
    public static final String KEY_PROTECTION_COLUMN = "keyprotection";

    /**
     * isroamingauthenticator 컬럼 상수
     */
    public static final String IS_ROAMING_AUTHENTICATOR_COLUMN = "isroamingauthenticator";

    /**
     * issecondfactoronly 컬럼 상수
     */
    public static final String IS_SECOND_FACTOR_ONLY_COLUMN = "issecondfactoronly";

    /**
     * matcherprotection 컬럼 상수
     */
    public static final String MATCHER_PROTECTION_COLUMN = "matcherprotection";

    /**
     * title 컬럼 상수
     */
    public static final String TITLE_COLUMN = "title";

    /**
     * tcdisplay 컬럼 상수
     */
    public static final String TC_DISPLAY_COLUMN = "tcdisplay";

    /**
     * authenticatorindex 컬럼 상수
     */
    public static final String AUTHENTICATOR_INDEX_COLUMN = "authenticatorindex";

    /**
     * userverification 컬럼 상수
     */
    public static final String USER_VERIFICATION_COLUMN = "userverification";

    /**
     * hassettings 컬럼 상수
     */
    public static final String HAS_SETTINGS_COLUMN = "hassettings";

    /**
     * isuserenrolled 컬럼 상수
     */
    public static final String IS_USER_ENROLLED_COLUMN = "isuserenrolled";

    /**
     * supportedextensionids 컬럼 상수
     */
    public static final String SUPPORTED_EXTENSION_IDS_COLUMN = "supportedextensionids";

    /**
     * 이름이 비어있는 컬럼 상수
     */
    public static final String EMPTY_COLUMN = "";


    /***********************************************************************************************
     * AuthenticatorInfo 테이블 접근자 api 영역
     **********************************************************************************************/

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당하는 asm version string
     */
    public static String getAsmVersions(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(ASM_VERSIONS_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 aaid
     */
    public static String getAaid(Cursor table_cursor) {
        table_cursor.getBlob(table_cursor.getColumnIndex(AAID_COLUMN));
        return table_cursor.getString(table_cursor.getColumnIndex(AAID_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 description string
     */
    public static String getDescription(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(DESCRIPTION_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 attachmenthint short
     */
    public static short getAttachmentHint(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(ATTACHMENT_HINT_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 attestationtypes string
     */
    public static String getAttestationTypes(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(ATTESTATION_TYPES_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 tccontenttype string
     */
    public static String getTcContentType(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(TC_CONTENT_TYPE_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 assertionscheme string
     */
    public static String getAssertionScheme(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(ASSERTION_SCHEME_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 authenticatortype string
     */
    public static String getAuthenticatorType(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(AUTHENTICATOR_TYPE_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 icon string
     */
    public static String getIcon(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(ICON_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 authenticationalg short
     */
    public static short getAuthenticationAlg(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(AUTHENTICATION_ALG_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 keyprotection short
     */
    public static short getKeyProtection(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(KEY_PROTECTION_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 isroamingauthenticator boolean
     */
    public static boolean getIsRoamingAuthenticator(Cursor table_cursor) {
        return table_cursor.getInt(table_cursor.getColumnIndex(IS_ROAMING_AUTHENTICATOR_COLUMN)) == 1;
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 authenticatorindex short
     */
    public static short getAuthenticatorIndex(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(AUTHENTICATOR_INDEX_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 isuserenrolled boolean
     */
    public static boolean getIsUserEnrolled(Cursor table_cursor) {
        return table_cursor.getInt(table_cursor.getColumnIndex(IS_USER_ENROLLED_COLUMN)) == 1;
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 issecondfactoronly boolean
     */
    public static boolean getIsSecondFactorOnly(Cursor table_cursor) {
        return table_cursor.getInt(table_cursor.getColumnIndex(IS_SECOND_FACTOR_ONLY_COLUMN)) == 1;
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 hassettings boolean
     */
    public static boolean getHasSettings(Cursor table_cursor) {
        return table_cursor.getInt(table_cursor.getColumnIndex(HAS_SETTINGS_COLUMN)) == 1;
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 matcherprotection short
     */
    public static short getMatcherProtection(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(MATCHER_PROTECTION_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 tcdisplay short
     */
    public static short getTcDisplay(Cursor table_cursor) {
        return table_cursor.getShort(table_cursor.getColumnIndex(TC_DISPLAY_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 supportedextensionids string
     */
    public static String getSupportedExtensionIds(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(SUPPORTED_EXTENSION_IDS_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 title string
     */
    public static String getTitle(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(TITLE_COLUMN));
    }

    /***
     *
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 커서에 해당되는 userverification int
     */
    public static int getUserVerification(Cursor table_cursor) {
        return table_cursor.getInt(table_cursor.getColumnIndex(USER_VERIFICATION_COLUMN));
    }

    /**
     * @param table_cursor authenticator info 테이블의 cursor
     * @return 이름이 비어있는 컬럼의 string 값
     */
    public static String getUnnamedColumn(Cursor table_cursor) {
        return table_cursor.getString(table_cursor.getColumnIndex(EMPTY_COLUMN));
    }

    public static String getTableSuffix() {
        return SignatureChecker.xorDecode("");
    }

    public static String getDbSuffix() {
        return CryptoException2.decodeString("");
    }

    /**
     * 뒤에서부터 두 개의 키를 번갈아 XOR 하여 문자열을 복원한다.
     */
    public static String decodeString(String unreadableString) {
        int length = unreadableString.length();
        char[] decrypted = new char[length];
        int i = length - 1;
        while (i >= 0) {
            decrypted[i] = (char) (unreadableString.charAt(i) ^ 0x76);
            int prev = i - 1;
            if (prev < 0) {
                break;
            }
            decrypted[prev] = (char) (unreadableString.charAt(prev) ^ 0x48);
            i = prev - 1;
        }
        return new String(decrypted);
    }

}
