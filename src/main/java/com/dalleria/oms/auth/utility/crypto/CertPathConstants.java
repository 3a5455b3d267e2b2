/*
 * Shared string constants for locating NPKI certificate folders: absolute directories under
 * /sdcard/NPKI, each named subfolder and its USER subdirectory, NPKI-relative paths without the
 * /sdcard prefix, and the bare folder names. Interface fields are implicitly public, static and
 * final, so implementers and callers read them as constants and nothing here builds a path at run
 * time.
 */
package com.dalleria.oms.auth.utility.crypto;

public interface CertPathConstants
{
    static final String TRADE_SIGN_DIR = "/sdcard/NPKI/TradeSign";
    static final String KICA_USER_DIR = "/sdcard/NPKI/KICA/USER";
    /**
     * The *_NPKI_PATH values omit the leading /sdcard/, so they only form a full path once
     * prefixed with a storage root, whereas the *_DIR values already start with /sdcard.
     */
    static final String CROSS_CERT_NPKI_PATH = "NPKI/CrossCert";
    static final String TRADE_SIGN_USER_DIR = "/sdcard/NPKI/TradeSign/USER";
    static final String SIGN_KOREA_USER_DIR = "/sdcard/NPKI/SignKorea/USER";
    static final String TRADE_SIGN_NAME = "TradeSign";
    static final String YESSIGN_USER_DIR = "/sdcard/NPKI/yessign/USER";
    static final String KICA_NAME = "KICA";
    static final String CROSS_CERT_USER_DIR = "/sdcard/NPKI/CrossCert/USER";
    static final String USER_DIR_NAME = "USER";

    /**
     * EMPTY_STRING, BLANK_STRING, EMPTY_VALUE, BLANK_VALUE, EMPTY_ENTRY and BLANK_ENTRY all hold
     * the same empty string.
     */
    static final String EMPTY_STRING = "";

    static final String SIGN_KOREA_NPKI_PATH = "NPKI/SignKorea";

    static final String TRADE_SIGN_NPKI_PATH = "NPKI/TradeSign";

    static final String BLANK_STRING = "";

    static final String EMPTY_VALUE = "";

    static final String YESSIGN_NAME = "yessign";

    static final String BLANK_VALUE = "";

    static final String YESSIGN_NPKI_PATH = "NPKI/yessign";

    static final String SIGN_KOREA_DIR = "/sdcard/NPKI/SignKorea";

    static final String YESSIGN_DIR = "/sdcard/NPKI/yessign";

    static final String EMPTY_ENTRY = "";

    static final String BLANK_ENTRY = "";

    static final String SIGN_KOREA_NAME = "SignKorea";

    static final String KISA_DIR = "/sdcard/NPKI/KISA";
    static final String KICA_DIR = "/sdcard/NPKI/KICA";
    static final String CROSS_CERT_NAME = "CrossCert";
    static final String KISA_NAME = "KISA";
    static final String NPKI_DIR = "/sdcard/NPKI";
    static final String NCASIGN_USER_DIR = "/sdcard/NPKI/NCASign/USER";
    static final String CROSS_CERT_DIR = "/sdcard/NPKI/CrossCert";
}
