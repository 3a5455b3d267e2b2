/*
 * Answers an info request by validating the request bytes, reading every stored registration
 * through AuthDbHelper and encoding them into a GetInfoCmdResp with result code 0. getInfo calls
 * collectAuthInfos, which builds one AuthenticatorInfo2 per record. For each record, fillKeyInfo
 * first copies the record's fields, and then fillAuthenticators queries image and palette rows to
 * build the nested ConfigCmdResp and ProtocolVersion entries. The order matters:
 * fillAuthenticators reads info.getKeyId(), which only fillKeyInfo sets. A validation or encoding
 * failure returns encodeFailure's result-code-1 response instead.
 */
package com.dalleria.oms.auth.command;

import android.content.Context;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.model.ShortPair;
import com.priretec.fido.tlv.MessageConstants;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.command2.AuthenticatorInfo2;
import com.dalleria.oms.auth.command2.ConfigCmdResp;
import com.dalleria.oms.auth.command2.GetInfoCmdResp;
import com.dalleria.oms.auth.command2.ProtocolVersion;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.data.AuthInfo;
import com.dalleria.oms.auth.data.ImageInfo;
import com.dalleria.oms.auth.data.RegistrationState;

public class GetInfoCommand {
    private static final String TAG = "Auth_GetInfo";

    public GetInfoCommand() {
    }

    /**
     * The request is only validated; none of its content selects which records are returned.
     */
    public byte[] getInfo(Context context, byte[] input) {
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        OnePassLogger.i("Auth_GetInfo", ShortPair.xorDecode(""), (new StringBuilder()).insert(0, Base64URLHelper.unscramble("")).append(ByteUtils.toHexString(input)).toString());
        GetInfoCmdResp cmdResp = new GetInfoCmdResp();

        try {
            // A ProtocolException from this static check ends the call with the failure response
            // before any database access.
            com.dalleria.oms.auth.command2.GetInfoCommand.validateResponse(input);
        } catch (ProtocolException e) {
            byte[] failure = encodeFailure();
            OnePassLogger.i("Auth_GetInfo", ShortPair.xorDecode(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(ByteUtils.toHexString(failure)).toString());
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
            OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            return failure;
        }

        // Subtype 1 is set only on the success path; encodeFailure leaves it unset.
        cmdResp.setSubType(Byte.valueOf((byte)1));
        // collectAuthInfos can return null, and setEntries is given that null as it is.
        AuthenticatorInfo2[] infos = collectAuthInfos(context);
        cmdResp.setEntries(infos);
        cmdResp.setResultCode((short)0);

        byte[] response;
        try {
            response = cmdResp.toBytes();
        } catch (ProtocolException e) {
            byte[] failure = encodeFailure();
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(ByteUtils.toHexString(failure)).toString());
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
            OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            return failure;
        }

        OnePassLogger.i("Auth_GetInfo", ShortPair.xorDecode(""), new StringBuilder().insert(0, Base64URLHelper.unscramble("")).append(ByteUtils.toHexString(response)).toString());
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        return response;
    }

    /**
     * Builds one AuthenticatorInfo2 per RegistrationState, in the order the helper returns them.
     * It returns null, not an empty array, when getAuthenticators returns null, and an empty array
     * when zero rows come back.
     */
    private static AuthenticatorInfo2[] collectAuthInfos(Context context) {
        AuthenticatorInfo2[] infos = null;
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        AuthDbHelper helper = AuthDbHelper.getInstance(context);

        // Query the DB to get information about key and authenticator.
        RegistrationState[] keyInfos = helper.getAuthenticators();

        if (keyInfos == null) {
            OnePassLogger.w("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));

            OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            return null;
        }

        infos = new AuthenticatorInfo2[keyInfos.length];
        for (int i = 0; i < keyInfos.length; i++) {
            infos[i] = new AuthenticatorInfo2();

            // Now fill the info for each key.
            fillKeyInfo(keyInfos[i], infos[i]);

            // Time to fill authenticators' information for this key.
            fillAuthenticators(helper, infos[i]);
        }

        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        return infos;
    }

    /**
     * Sets only result code 1 and leaves every other field unset. It returns null if toBytes
     * throws, which getInfo then returns as its response.
     */
    private static byte[] encodeFailure() {
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        GetInfoCmdResp respMsg = new GetInfoCmdResp();

        byte[] response = null;

        // Failure status
        respMsg.setResultCode((short)1);

        try {
            response = respMsg.toBytes();
        } catch (ProtocolException e) {
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), (new StringBuilder()).insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
        }

        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        return response;
    }

    /**
     * Copies RegistrationState getters into AuthenticatorInfo2 setters by fixed pairing, not by
     * matching names; for example getChallenge becomes the key ID that fillAuthenticators later
     * queries with. Payload is always set to the empty byte array.
     */
    private static void fillKeyInfo(RegistrationState keyInfo, AuthenticatorInfo2 info) {
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        // Key info
        info.setType(keyInfo.getVersion());
        info.setKeyId(keyInfo.getChallenge());
        info.setStatus(keyInfo.getMinor());
        info.setAlgorithm(keyInfo.getFlags());
        info.setTimestamp(keyInfo.getTimestamp());

        info.setCount(keyInfo.getStatus());
        info.setSequence(keyInfo.getLength());
        info.setTimeout(keyInfo.getSeq());
        info.setMode(keyInfo.getType());
        info.setAttachment(keyInfo.getAttestation());

        info.setPayload(MessageConstants.EMPTY_BYTES);

        // The code list depends on two flags. Both set gives [15879, 15880], only enrolled gives
        // [15879], only verified gives [15880], and neither leaves the codes unset.
        if (keyInfo.isEnrolled() && keyInfo.isVerified()) {
            info.setCodes(new Short[] {
                    (short)15879,
                    (short)15880
            });
        } else if (keyInfo.isEnrolled()) {
            info.setCodes(new Short[] {
                    (short)15879
            });
        } else if (keyInfo.isVerified()) {
            info.setCodes(new Short[] {
                    (short)15880
            });
        }
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
    }

    /**
     * Attaches ConfigCmdResp entries built from the image rows stored under info's key ID. A
     * lookup error or a null result leaves info's entries unset and adds nothing.
     */
    private static void fillAuthenticators(AuthDbHelper helper, AuthenticatorInfo2 info) {
        OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));

        // Now query DB to get authenticator information by registration key (challenge).
        byte[] challenge = info.getKeyId();

        ImageInfo[] imageInfos = null;

        try {
            // The exception is logged and swallowed, so imageInfos stays null and the method takes
            // the no-entries branch.
            imageInfos = helper.getImageInfos(challenge);
        } catch (ProtocolException e) {
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), (new StringBuilder()).insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
        }

        if (imageInfos == null) {
            OnePassLogger.w("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
            OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        } else {
            ConfigCmdResp[] configCmdResps = new ConfigCmdResp[imageInfos.length];

            for (int i = 0; i < imageInfos.length; i ++) {
                configCmdResps[i] = new ConfigCmdResp();
                // Fill authn config information
                configCmdResps[i].setSequence(imageInfos[i].getWidth());
                configCmdResps[i].setTimestamp(imageInfos[i].getSeq());
                configCmdResps[i].setMode(imageInfos[i].getCompression());
                configCmdResps[i].setState(imageInfos[i].getColorType());
                configCmdResps[i].setTypeCode(imageInfos[i].getBitDepth());
                configCmdResps[i].setSubType(imageInfos[i].getInterlace());
                configCmdResps[i].setPriority(imageInfos[i].getFilter());

                // Query the entries for this authenticator.
                AuthInfo[] authInfos;
                try {
                    // Palette rows are fetched per image row by that row's AAID and height. A
                    // failure here drops only this config's entries; the remaining image rows are
                    // still built.
                    authInfos = helper.getPalettes(imageInfos[i].getAaid(), imageInfos[i].getHeight());
                } catch (ProtocolException e) {
                    OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
                    OnePassLogger.e("Auth_GetInfo", ShortPair.xorDecode(""), (new StringBuilder()).insert(0, Base64URLHelper.unscramble("")).append(e.getMessage()).toString());
                    authInfos = null;
                }

                if (authInfos != null) {
                    // Each AuthInfo becomes one ProtocolVersion, with its major, minor and status
                    // copied into major, minor and patch.
                    ProtocolVersion[] versions = new ProtocolVersion[authInfos.length];

                    for (int j = 0; j < authInfos.length; j++) {
                        versions[j] = new ProtocolVersion();
                        // Fill registration information
                        versions[j].setMajor(authInfos[j].getMajor());
                        versions[j].setMinor(authInfos[j].getMinor());
                        versions[j].setPatch(authInfos[j].getStatus());
                    }

                    configCmdResps[i].setEntries(versions);
                }
            }

            // Entries are set only after every image row is processed. Rows whose palette lookup
            // failed or returned null keep no entries of their own.
            info.setEntries(configCmdResps);
            OnePassLogger.d("Auth_GetInfo", ShortPair.xorDecode(""), Base64URLHelper.unscramble(""));
        }
    }

}
