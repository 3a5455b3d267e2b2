/*
 * Builds an AuthenticatorInfo2 record from a ServiceRequest and the given index, assertion scheme
 * and attestation types, then stores it through the AsmDbHelper singleton. The record's sequence
 * number is the stored version. saveRecord runs build, insert and sequence update in that order,
 * and returns true only if both database calls succeed. deleteRecord reports the helper's delete
 * result.
 */
package com.dalleria.oms.asm.utility;

import android.content.Context;

import com.priretec.fido.model.ServiceRequest;
import com.priretec.fido.model.ShortPair;
import com.google.gson.Gson;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.auth.utility.crypto.CryptoCodec;

public class RegistrationHelper {
    static AuthenticatorInfo2 buildRecord(ServiceRequest serviceRequest, int authenticatorIndex, String assertionScheme, String attestationTypes) {
        AuthenticatorInfo2 authenticatorInfo = new AuthenticatorInfo2();
        authenticatorInfo.setIcon(serviceRequest.getName());

        Gson gson = new Gson();
        // The default content type is serialized as a one-element JSON array holding ShortPair(1,
        // 0).
        ShortPair[] contentType = new ShortPair[]{new ShortPair((short) 1, (short) 0)};
        String tcContentTypeString = gson.toJson(contentType);
        authenticatorInfo.setTcContentType(tcContentTypeString);
        authenticatorInfo.setIsSecondFactorOnly(true);
        authenticatorInfo.setIsRoamingAuthenticator(false);

        authenticatorInfo.setAuthenticatorVersion("");
        authenticatorInfo.setDescription(serviceRequest.getMessage());
        // The request's codes and entries are stored as their Gson JSON text.
        String userVerifyString = gson.toJson(serviceRequest.getCodes());
        authenticatorInfo.setDescription(userVerifyString);
        authenticatorInfo.setAuthenticatorIndex(authenticatorIndex);
        authenticatorInfo.setAuthenticatorIndex(serviceRequest.getRevision());
        authenticatorInfo.setTcContentType(serviceRequest.getEndpoint());
        authenticatorInfo.setAuthenticatorVersion(serviceRequest.getToken());
        authenticatorInfo.setIsUserEnrolled(false);
        authenticatorInfo.setHasSettings(false);
        authenticatorInfo.setAaid(CryptoCodec.decodeString(""));
        authenticatorInfo.setAuthenticationAlg(serviceRequest.getRetries());
        authenticatorInfo.setSupportedExtensionIds(serviceRequest.getEndpoint());
        String tcDisplayString = gson.toJson(serviceRequest.getEntries());
        authenticatorInfo.setTcDisplay(tcDisplayString);
        authenticatorInfo.setAssertionScheme(assertionScheme);
        authenticatorInfo.setAttestationTypes(attestationTypes);
        authenticatorInfo.setTitle(serviceRequest.getTitle());

        return authenticatorInfo;
    }

    public static boolean saveRecord(Context context, ServiceRequest serviceRequest, int authenticatorIndex, String assertionScheme, String attestationTypes) {
        boolean saveResult = false;

        AuthenticatorInfo2 authenticatorInfo = buildRecord(serviceRequest, authenticatorIndex, assertionScheme, attestationTypes);
        if(authenticatorInfo == null) return saveResult;

        AsmDbHelper dbHelper = AsmDbHelper.getInstance(context);
        // The stored version becomes this record's number, and the stored value is then advanced
        // by one. Because of the short cast, 32767 wraps to -32768 when advanced.
        short nextSequenceNumber = dbHelper.getStoredVersion();

        // The sequence number is kept in the attachment hint field.
        authenticatorInfo.setAttachmentHint(nextSequenceNumber);

        // store the new record
        if(!dbHelper.insertAuthInfo(authenticatorInfo)) return saveResult;

        // advance the stored sequence
        if(!dbHelper.updateAllShort((short)(nextSequenceNumber + 1))) return saveResult;

        // Reached only when both the insert and the sequence update report success.
        saveResult = true;

        return saveResult;
    }

    public static boolean deleteRecord(Context context, String assertionId) {
        boolean deleteRes = false;

        AsmDbHelper asmDbHelper = AsmDbHelper.getInstance(context);

        // The helper's boolean result is passed through unchanged.
        if(!asmDbHelper.deleteRecord(assertionId)) {
            return deleteRes;
        }

        deleteRes = true;

        return deleteRes;
    }
}
