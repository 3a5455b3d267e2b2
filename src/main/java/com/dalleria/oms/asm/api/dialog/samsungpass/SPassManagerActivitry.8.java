package com.dalleria.oms.asm.api.dialog.samsungpass;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.oms.auth.o.oms_hc;
import com.dalleria.oms.auth.utility.crypto.oms_wa;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    public static String CERTIFICATE;

    static Mac mac;

    private int mVerifyType;
    public String AUTH_TOKEN;

    byte[] encryptedMessage;

    private String mResultText ;

    private SPassFingerDialog mSPassFingerDialog;

    private String USE_AUTHENTICATOR;

    private int currentType;

    private CmpUpdateCertListener getCmpUpdateCertListener() {
        return new CmpUpdateCertListener() {
            @Override
            public void onFinished(int errCode, AuthenticateResult result) {
                OnePassLogger.d("", AppRegistration.m_5(""), AuthenticateIn.m_6(""));
                mResultText += (AppRegistration.m_5("") + errCode + AuthenticateIn.m_6(""));
                mResultText += (AppRegistration.m_5("") + errCode + AuthenticateIn.m_6("") + ErrorCode.stringValueOf(errCode) + AppRegistration.m_5(""));

                OnePassLogger.i("", AuthenticateIn.m_6(""), AppRegistration.m_5("") + mResultText);
                if (errCode != 0) {
                    OnePassLogger.e("", AuthenticateIn.m_6(""), AppRegistration.m_5("") + errCode);
                    onSPassError(errCode);
                    OnePassLogger.d("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));
                    return;
                }
                if (result != null) {
                    String dn = null;

                    SPassAdditionalDataContext additionalDataContext = SPassAdditionalDataContext.fromJSON(result.getAdditionalData());
                    dn = additionalDataContext.getSubjectDN();
                    OnePassLogger.i("", AuthenticateIn.m_6(""), AppRegistration.m_5("") + dn);
                    if (dn == null || (dn != null && dn.isEmpty())) {
                        OnePassLogger.e("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));
                        onSPassError(1020);

                        OnePassLogger.d("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));
                        return;
                    }
                    SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, dn);

                    if (cert != null) {
                        CERTIFICATE = getCertToString(cert.getCertificate());
                    } else {
                        OnePassLogger.w("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    try {
                        encryptedMessage = mac.doFinal("".getBytes());
                    } catch (Exception ex) {
                        OnePassLogger.e("", AuthenticateIn.m_6(""), AppRegistration.m_5("") + ex.getMessage());
                        onSPassError(1007);

                        OnePassLogger.d("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));

                        return;
                    }
                    dismissLodingView();
                    bundle.putInt("", 0);
                    bundle.putByteArray(AuthenticateIn.m_6(""), encryptedMessage);
                    bundle.putString(AppRegistration.m_5(""), AUTH_TOKEN);

                    intent.putExtra("", bundle);

                    if (mVerifyType == 1) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                    } else if (mVerifyType == 2) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                    }
                    doFinish(intent);
                }
                OnePassLogger.d("", AuthenticateIn.m_6(""), AppRegistration.m_5(""));
            }
        };
    }

    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int i, CharSequence charSequence) {
                OnePassLogger.i("", oms_wa.m(""), oms_hc.m("") + i + oms_wa.m("") + charSequence.toString());

                if (Build.VERSION.SDK_INT >= 23) {
                    // remapped codes are offset by 2000, raw codes by 2000 + 10000
                    switch (i) {
                        case 1:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 2:
                            int internalErrorCode = getErrorCodeChange(i);
                            onSPassError(internalErrorCode + 2000);
                            mResultText = mResultText + oms_hc.m("") + internalErrorCode + oms_wa.m("");
                            break;
                        case 3:
                            int internalErrorCode2 = getErrorCodeChange(i);
                            onSPassError(internalErrorCode2 + 2000);
                            mResultText = mResultText + oms_hc.m("") + internalErrorCode2 + oms_wa.m("");
                            break;
                        case 4:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 1001:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 7:
                            onSPassVerifyError();
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 8:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 9:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 10:
                            onCancel();
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 11:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                        case 12:
                            int internalErrorCode3 = getErrorCodeChange(i);
                            onSPassError(internalErrorCode3 + 2000);
                            mResultText = mResultText + oms_hc.m("") + internalErrorCode3 + oms_wa.m("");
                            break;
                        default:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + oms_hc.m("") + i + oms_wa.m("");
                            break;
                    }
                }
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("", oms_hc.m(""), oms_wa.m(""));
                onSPassVerifyError();
                mResultText = mResultText + oms_hc.m("");
                OnePassLogger.d("", oms_wa.m(""), oms_hc.m(""));
            }

            @Override
            public void onAuthenticationHelp(int i, CharSequence charSequence) {
                OnePassLogger.d("", oms_wa.m(""), oms_hc.m(""));
                OnePassLogger.d("", oms_wa.m(""), oms_hc.m(""));
            }

            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d("", oms_hc.m(""), oms_wa.m(""));

                mResultText = mResultText + oms_hc.m("");

                OnePassLogger.i("", oms_wa.m(""), oms_hc.m("") + currentType);
                if (mSPassFingerDialog != null) {
                    mSPassFingerDialog.dismiss();
                }

                if (!createLodingView()) {
                    OnePassLogger.w("", oms_wa.m(""), oms_hc.m(""));
                    OnePassLogger.d("", oms_wa.m(""), oms_hc.m(""));
                    return;
                }


                if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d("", oms_wa.m(""), oms_hc.m(""));
            }


        };

    }
}
