/*
 * Handles an open-settings command: the incoming bytes are parsed as an OpenSettingsCmd, and on
 * success an OpenSettingsCmdResp holding the value 6 is encoded and returned. A ProtocolException
 * from either parsing or encoding becomes a fallback reply from buildRequest with status code 1.
 * Each stage is traced through OnePassLogger under TAG.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.auth.command2.DeregisterCmdResp;
import com.dalleria.oms.auth.command2.OpenSettingsCmd;
import com.dalleria.oms.auth.command2.OpenSettingsCmdResp;
import com.dalleria.oms.auth.utility.crypto.ContentInfoParser;

/**
 * Has no instance fields, so calls share no state.
 */
public class AuthOpenSettings {
    private static final String TAG = "Auth_OpenSettings";

    // Encodes a response carrying only the given status code; null if encoding fails.
    private static byte[] buildRequest(short s) {
        OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
        OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + ((int) s));
        byte[] bArr = null;
        DeregisterCmdResp deregisterCmdResp = new DeregisterCmdResp();
        deregisterCmdResp.setStatusCode(Short.valueOf(s));
        try {
            bArr = deregisterCmdResp.toBytes();
        } catch (ProtocolException e) {
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
        return bArr;
    }

    /**
     * Never lets a ProtocolException escape. It returns the encoded success reply or the status-1
     * fallback, and the fallback is null if it cannot be encoded either.
     */
    public byte[] openSettings(Context context, byte[] bArr) {
        OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
        OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + ByteUtils.toHexString(bArr));
        try {
            // The parsed command is discarded. The call only checks that bArr is well formed, and
            // a ProtocolException jumps to the outer catch.
            OpenSettingsCmd.parse(bArr);
            OpenSettingsCmdResp openSettingsCmdResp = new OpenSettingsCmdResp();
            // The reply value is the fixed 6, whatever the command contained.
            openSettingsCmdResp.setValue(Short.valueOf((short) 6));
            try {
                byte[] bytes = openSettingsCmdResp.toBytes();
                OnePassLogger.i(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + ByteUtils.toHexString(bytes));
                OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
                return bytes;
            } catch (ProtocolException e) {
                // A failure to encode the success reply falls back to the same status-1 reply as a
                // parse failure.
                byte[] buildRequest = buildRequest((short) 1);
                OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + ByteUtils.toHexString(buildRequest));
                OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
                return buildRequest;
            }
        } catch (ProtocolException unused) {
            // Reached when parsing fails, before any reply has been built.
            byte[] buildRequest2 = buildRequest((short) 1);
            OnePassLogger.e(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString("") + ByteUtils.toHexString(buildRequest2));
            OnePassLogger.d(TAG, TokenInfoTable.decodeString(""), ContentInfoParser.decodeString(""));
            return buildRequest2;
        }
    }
}
