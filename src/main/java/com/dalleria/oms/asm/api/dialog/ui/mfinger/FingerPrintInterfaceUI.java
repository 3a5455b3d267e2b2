/*
 * Supplies the texts, colors and drawable ids for a fingerprint prompt. Each getter first takes
 * the value held by OMSFingerPrintManager and, when that is 0, null or empty, looks up a resource
 * in the app's own package by a name kept in the static resName_ fields. GetResourceId does every
 * such lookup, with the resource type given by a decoded string. The fields are public and
 * non-final, so callers can repoint the fallback names before the getters run; no other state is
 * shared. getFingerPrintInterfaceErrStr stands apart: it rewrites an error message by joining
 * regex matches.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.auth.utility.crypto.HexCodec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FingerPrintInterfaceUI {

    // fingerprint image layer resource
    public static String resName_errorImg = "ic_fingerprint_error";
    public static String resName_hintImg = "";
    public static String resName_normalImg = "";
    public static String resName_successImg = "ic_fingerprint_success";
    public static String resName_containerLayout = "fingerprint_dialog_container";

    // text layer resource
    public static String resName_errorStr = "oms_fingerprint_not_recognized";
    /**
     * Same key as resName_hintDescStr, so error and hint descriptions show one string unless
     * either field is reassigned.
     */
    public static String resName_errorDescStr = "oms_fingerprint_description";
    public static String resName_hintStr = "oms_fingerprint_hint";
    public static String resName_hintDescStr = "oms_fingerprint_description";
    public static String resName_successStr = "oms_fingerprint_success";
    public static String resName_successDescStr = "oms_fingerprint_success";

    // text color
    public static String resName_hintColor = "hint_color";
    /**
     * Each color pair below shares one key, so text and description use the same color by default.
     */
    public static String resName_hintDescColor = "hint_color";
    public static String resName_successColor = "success_color";
    public static String resName_successDescColor = "success_color";
    public static String resName_errorColor = "warning_color";
    public static String resName_errorDescColor = "warning_color";


    /**
     * Resolves by name at run time, so a missing resource yields 0 instead of a build error;
     * passing that 0 on to getColor or getString throws Resources.NotFoundException.
     */
    public static int GetResourceId(String type, String name, Context context){
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns key_p untouched unless the decoded gate value equals "defaultAssets" ignoring case;
     * only then is the text rewritten.
     */
    public static String getFingerPrintInterfaceErrStr(int errorCode, String key_p){

        if(!("defaultAssets".equalsIgnoreCase(HexCodec.xorDecode("")))){ return key_p; }

        // Canceled and lockout codes replace key_p with a decoded message before matching; any
        // other code keeps the caller's text.
        switch(errorCode){
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                key_p = AuthenticatorInfo2.decodeString("");
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                key_p = HexCodec.xorDecode("");
                break;
            default:
                break;
        }

        // Only the pieces matching the decoded pattern survive: text between matches is dropped,
        // and each kept piece is followed by the decoded separator.
        Pattern expression = Pattern.compile(AuthenticatorInfo2.decodeString(""));
        Matcher matcher = expression.matcher(key_p);

        String result = "";
        // For matches "12" and "34" and a one-character separator s, the loop builds "12s34s", and
        // the return step trims it to "12s34".
        while(matcher.find()){
            result = result + matcher.group() + HexCodec.xorDecode("");
        }

        // drop the trailing separator (no match: nothing to drop)
        return result.isEmpty() ? result : result.substring(0, result.length() - 1);

    }

    public static int GetFailColor(Context contxt) {
        int cTemp = OMSFingerPrintManager.GetFailColor();
        // Zero means no color was set on the manager, so a color whose value really is 0 (fully
        // transparent black) cannot be chosen here and falls back to the resource.
        if (cTemp == 0) {
            int nId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_errorDescColor, contxt);
            return contxt.getResources().getColor(nId);
        }
        return cTemp;
    }

    public static int GetFailIconResId(Context contxt) {
        int nTemp = OMSFingerPrintManager.GetFailImgResId();
        if (nTemp == 0) {
            return GetResourceId(HexCodec.xorDecode(""), resName_errorImg, contxt);
        }
        return nTemp;
    }

    public static String GetFailStr(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetFailText();
        // Null and empty both count as unset; the fallback uses the description key, not
        // resName_errorStr.
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_errorDescStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }

    public static int GetHintColor(Context contxt) {
        int cTemp = OMSFingerPrintManager.GetHintColor();
        if (cTemp == 0) {
            int nId = GetResourceId(HexCodec.xorDecode(""), resName_hintColor, contxt);
            return contxt.getResources().getColor(nId);
        }
        return cTemp;
    }

    public static int GetHintIconResId(Context contxt) {
        int nTemp = OMSFingerPrintManager.GetHintImgResId();
        if (nTemp == 0) {
            return GetResourceId(HexCodec.xorDecode(""), resName_hintImg, contxt);
        }
        return nTemp;
    }

    public static String GetHintStr(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetHintText();
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_hintStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }

    /**
     * Reads the manager's fail hint text, but falls back to the same hint resource name as
     * GetHintStr.
     */
    public static String GetHintStrFail(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetFailHintText();
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(HexCodec.xorDecode(""), resName_hintStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }

    /**
     * Falls back to the same error image name as GetFailIconResId, so the two differ only when the
     * manager holds distinct ids.
     */
    public static int GetOverTryIconResId(Context contxt) {
        int nTemp = OMSFingerPrintManager.GetOverTryImgResId();
        if (nTemp == 0) {
            return GetResourceId(AuthenticatorInfo2.decodeString(""), resName_errorImg, contxt);
        }
        return nTemp;
    }

    public static int GetSuccessColor(Context contxt) {
        int cTemp = OMSFingerPrintManager.GetSuccessTextColor();
        if (cTemp == 0) {
            int nId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_successDescColor, contxt);
            return contxt.getResources().getColor(nId);
        }
        return cTemp;
    }

    public static int GetSuccessIconResId(Context contxt) {
        int nTemp = OMSFingerPrintManager.GetSucccesImgResId();
        if (nTemp == 0) {
            return GetResourceId(AuthenticatorInfo2.decodeString(""), resName_successImg, contxt);
        }
        return nTemp;
    }

    public static String GetSuccessStr(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetSuccessText();
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(HexCodec.xorDecode(""), resName_successDescStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }

    /**
     * Title color and title text fall back to the hint description names, which by default match
     * the hint color key and the error description key.
     */
    public static int GetTitleColor(Context contxt) {
        int cTemp = OMSFingerPrintManager.GetTitleColor();
        if (cTemp == 0) {
            int nId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_hintDescColor, contxt);
            return contxt.getResources().getColor(nId);
        }
        return cTemp;
    }

    public static String GetTitleStr(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetTitleText();
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(AuthenticatorInfo2.decodeString(""), resName_hintDescStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }

    /**
     * Falls back to the same name as GetTitleStr, so both show the same resource text unless the
     * manager supplies a fail title.
     */
    public static String GetTitleStrFail(Context contxt) {
        String sTmp = OMSFingerPrintManager.GetFailTitleText();
        if (sTmp == null || sTmp.equals("")) {
            int tempId = GetResourceId(HexCodec.xorDecode(""), resName_hintDescStr, contxt);
            return contxt.getResources().getString(tempId);
        }
        return sTmp;
    }


}
