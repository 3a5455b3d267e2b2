package com.dalleria.oms.asm.api.dialog.samsungpass;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priretec.fido.d.d.oms_wn;
import com.priretec.fido.j.oms_ul;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.oms.auth.m.oms_dj;
import com.dalleria.oms.auth.o.oms_hc;
import com.dalleria.oms.auth.utility.crypto.oms_ga;
import com.dalleria.oms.auth.utility.crypto.oms_i;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    private SPassIrisDialog mSPassIrisDialog;

    private String mResultText;

    public String AUTH_TOKEN;

    private int mVerifyType;
    private int currentType;
    byte[] mWrappedData;

    private String USE_AUTHENTICATOR;

    static Mac mac;

    public static String CERTIFICATE;

    byte[] encryptedMessage;

    private CmpIssueCertListener getIssueCertListener() {
        return new CmpIssueCertListener() {
            @Override
            public void onFinished(int resultCode, AuthenticateResult authenticateResult) {
                OnePassLogger.d("SPassManagerActivitry", oms_dj.m(""), AppRegistration.m_5(""));

                mResultText += oms_dj.m("") + resultCode + AppRegistration.m_5("");

                mResultText += oms_dj.m("") + resultCode + AppRegistration.m_5("")
                        + ErrorCode.stringValueOf(resultCode) + oms_dj.m("");
                OnePassLogger.i("SPassManagerActivitry", AppRegistration.m_5(""), oms_dj.m("") + mResultText);

                if (resultCode != 0) {
                    OnePassLogger.i("SPassManagerActivitry", AppRegistration.m_5(""), oms_dj.m("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry",AppRegistration.m_5("")
                            , oms_dj.m(""));

                    return;
                }

                if (authenticateResult != null) {
                    String subjectDN = SPassAdditionalDataContext.fromJSON(authenticateResult.getAdditionalData()).getSubjectDN();
                    OnePassLogger.i("SPassManagerActivitry", AppRegistration.m_5(""), oms_dj.m("") + subjectDN);

                    if (subjectDN == null || subjectDN.isEmpty()) {
                        OnePassLogger.e("SPassManagerActivitry", AppRegistration.m_5(""), oms_dj.m(""));

                        onSPassError(1020);

                        OnePassLogger.d("SPassManagerActivitry", AppRegistration.m_5("")
                                , oms_dj.m(""));
                        return;
                    }

                    SCertificate sCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                    if (sCertificate != null) {
                        CERTIFICATE = getCertToString(sCertificate.getCertificate());
                    } else {
                        OnePassLogger.w("SPassManagerActivitry",AppRegistration.m_5("")
                                , oms_dj.m(""));
                    }



                    Intent mResultIntent = new Intent();
                    Bundle mResultBundle = new Bundle();
                try {
                    SPassManagerActivitry.this.encryptedMessage = mac.doFinal("secret message12".getBytes());
                } catch (Exception e) {
                    OnePassLogger.e("SPassManagerActivitry", AppRegistration.m_5(""), oms_dj.m("") + e.getMessage());
                    onSPassError(1007);

                    OnePassLogger.d("SPassManagerActivitry",AppRegistration.m_5("")
                            , oms_dj.m(""));
                    return;
                }
                dismissLodingView();
                    mResultBundle.putInt("resultCode", 0);
                    mResultBundle.putByteArray(AppRegistration.m_5("")
                    , encryptedMessage);

                    mResultBundle.putString(oms_dj.m(""), AUTH_TOKEN);

                    mResultIntent.putExtra("data", mResultBundle);

                    if (mVerifyType == 1) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, mResultIntent);
                    } else if (mVerifyType == 2) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, mResultIntent);
                    }

                    doFinish(mResultIntent);
                }

                OnePassLogger.d("SPassManagerActivitry",AppRegistration.m_5("")
                        , oms_dj.m(""));
            }
        };
    }

    private IrisManager.IrisAuthenticateListener getIrisListener() {
        return new IrisManager.IrisAuthenticateListener() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4("")
                        , oms_wn.m(""));
                OnePassLogger.i("SPassManagerActivitry", oms_ul.m_4(""), oms_wn.m("") + errorCode + oms_ul.m_4("") + errString.toString());

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }
                onSPassError(errorCode + 3000);

                mResultText += oms_wn.m("") + errorCode + oms_ul.m_4("") + errString + oms_wn.m("");

                OnePassLogger.d("SPassManagerActivitry",oms_ul.m_4("")
                        , oms_wn.m(""));
            }

            @Override
            public void onAuthenticationSucceeded(byte[] wrappedData) {
                OnePassLogger.d("SPassManagerActivitry", oms_wn.m("")
                        , oms_ul.m_4(""));

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }
                if (!createLodingView()) {
                    OnePassLogger.w("SPassManagerActivitry",oms_wn.m("")
                            , oms_ul.m_4(""));

                    OnePassLogger.d("SPassManagerActivitry",oms_wn.m("")
                            , oms_ul.m_4(""));
                    return;
                }

                mResultText += oms_wn.m("");
                mWrappedData = wrappedData;
                // 0: bind, 1: authenticate, 2: unbind
                if (currentType == 0)
                    sBind();
                else if(currentType == 1)
                    sAuthenticate();
                else if (currentType == 2)
                    sUnBind();
                OnePassLogger.d("SPassManagerActivitry",oms_ul.m_4("")
                        , oms_wn.m(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4("")
                        , oms_wn.m(""));

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }

                onSPassError(3009);
                OnePassLogger.d("SPassManagerActivitry",oms_ul.m_4("")
                        , oms_wn.m(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                OnePassLogger.d("SPassManagerActivitry", oms_wn.m("")
                        , oms_ul.m_4(""));
                OnePassLogger.i("SPassManagerActivitry", oms_wn.m(""), oms_ul.m_4("") + helpCode + oms_wn.m("") + helpString.toString());

                mResultText += oms_ul.m_4("") + helpCode + oms_wn.m("") + helpString + oms_ul.m_4("");

                if (mSPassIrisDialog != null && mSPassIrisDialog.isShowing()) {
                    mSPassIrisDialog.setIrisGuideText(helpString);
                }

                OnePassLogger.d("SPassManagerActivitry",oms_wn.m("")
                        ,oms_ul.m_4(""));
            }
        };
    }

    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        return new PrepareForAuthenticateListener() {
            @Override
            public void onFinished(int resultCode) {
                OnePassLogger.d("SPassManagerActivitry", oms_i.m_4("")
                        , oms_ga.m(""));
                dismissLodingView();
                mResultText += oms_i.m_4("") + resultCode + oms_ga.m("");

                mResultText += oms_i.m_4("") +
                        ErrorCode.stringValueOf(resultCode) + oms_ga.m("");

                if (resultCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", oms_i.m_4(""), oms_ga.m("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry", oms_i.m_4("")
                            , oms_ga.m(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText += oms_i.m_4("");
                        if (SpassManager.GetIsSystemUI()) {
                            sAuthenticate();
                        } else {
                            startIdentifyWithFinger();
                        }
                        break;

                    case "Iris":
                        mResultText += oms_ga.m("");
                        startIdentifyWithIris();
                        break;
                }

                OnePassLogger.d("SPassManagerActivitry", oms_i.m_4("")
                        , oms_ga.m(""));
            }
        };
    }

    private PrepareForBindListener getPrepareForBindListener() {
        return new PrepareForBindListener() {
            @Override
            public void onFinished(int resultCode) {
                OnePassLogger.d("SPassManagerActivitry", oms_hc.m("")
                        , oms_hc.m(""));
                dismissLodingView();

                mResultText += oms_hc.m("") + resultCode + oms_hc.m("");

                mResultText += oms_hc.m("") +
                        ErrorCode.stringValueOf(resultCode) + oms_hc.m("");

                OnePassLogger.i("SPassManagerActivitry", oms_hc.m("")
                        , oms_hc.m("") + mResultText);

                if (resultCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", oms_hc.m(""), oms_hc.m("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry", oms_hc.m("")
                            , oms_hc.m(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText += oms_hc.m("");
                        if (SpassManager.GetIsSystemUI()) {
                            sBind();
                        } else {
                            startIdentifyWithFinger();
                        }
                        break;

                    case "Iris":
                        mResultText += oms_hc.m("");
                        startIdentifyWithIris();
                        break;
                }

                OnePassLogger.d("SPassManagerActivitry", oms_hc.m("")
                        , oms_hc.m(""));
            }
        };
    }
}
