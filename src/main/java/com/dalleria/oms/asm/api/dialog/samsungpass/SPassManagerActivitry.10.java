package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.priretec.fido.d.d.oms_wn;
import com.priretec.fido.j.oms_ul;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.d.oms_be;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.dalleria.oms.auth.utility.crypto.oms_i;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    static Mac mac;

    private byte[] MAGIC_CODE;
    private PassService mPassService;
    private String mJob;
    private String mResultText;
    private int mVerifyType;
    byte[] encryptedMessage;
    private String USE_AUTHENTICATOR;
    public String AUTH_TOKEN;

    private PrepareForUnbindListener getPrepareForUnbindListener() {
        return new PrepareForUnbindListener() {
            @Override
            public void onFinished(int errorCode) {
                OnePassLogger.d("SPassManagerActivitry", oms_be.m(""), oms_ul.m_4(""));
                dismissLodingView();
                mResultText = mResultText + oms_be.m("") + errorCode
                        + oms_ul.m_4("");
                mResultText = mResultText + oms_be.m("") + ErrorCode.stringValueOf(errorCode) +
                        oms_ul.m_4("");

                if(errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", oms_be.m(""), oms_ul.m_4("") + errorCode);
                    onSPassError(errorCode);
                    OnePassLogger.d("SPassManagerActivitry", oms_be.m(""), oms_ul.m_4(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText = mResultText + oms_be.m("");
                        if(SpassManager.GetIsSystemUI())
                            sUnBind();
                        else
                            startIdentifyWithFinger();
                        break;
                    case "Iris":
                        mResultText = mResultText + oms_ul.m_4("");
                        startIdentifyWithIris();
                        break;
                    default:
                        break;
                }
                OnePassLogger.d("SPassManagerActivitry", oms_be.m(""), oms_ul.m_4(""));

            }
        };
    }

    private CmpRevokeCertListener getRevokeCertListener() {
        return new CmpRevokeCertListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {

                boolean deleteCertificateResult = false;

                OnePassLogger.d("SPassManagerActivitry", oms_be.m(""), oms_i.m_4(""));
                mResultText = mResultText + oms_be.m("") + errorCode
                        + oms_i.m_4("");
                mResultText = mResultText + oms_be.m("") + errorCode +
                        oms_i.m_4("") + ErrorCode.stringValueOf(errorCode
                ) + oms_be.m("");
                OnePassLogger.i("SPassManagerActivitry", oms_i.m_4(""), oms_be.m("") + mResultText);

                AdditionalCertInfoContext specifiedCertInfo = getSpecifiedCertInfo();

                if(specifiedCertInfo == null) {
                    OnePassLogger.e("SPassManagerActivitry", oms_i.m_4(""), oms_be.m(""));
                    onSPassError(1016);
                    OnePassLogger.d("SPassManagerActivitry", oms_i.m_4(""), oms_be.m(""));
                    return;
                }


                String mCertificate = specifiedCertInfo.getCertificate();

                if(mCertificate != null) {
                    deleteCertificateResult = mPassService.deleteCertificate(convertToX509Certificate(mCertificate), MAGIC_CODE);
                    if(deleteCertificateResult == true) {
                        Intent intent= new Intent();
                        Bundle bundle = new Bundle();
                        try
                        {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        }
                        catch (Exception e)
                        {
                            OnePassLogger.e("SPassManagerActivitry", oms_i.m_4(""), oms_be.m("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", oms_i.m_4(""), oms_be.m(""));
                            return;
                        }

                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(oms_i.m_4(""), encryptedMessage);
                        bundle.putString(oms_be.m(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if(mVerifyType == 1)
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        else if(mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);
                    } else {
                        onSPassError(1016);
                    }
                } else {
                    onSPassError(1011);
                }
                OnePassLogger.d("SPassManagerActivitry", oms_i.m_4(""), oms_be.m(""));
            }
        };
    }

    private UnbindListener getUnbindListener() {
        return new UnbindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", oms_wn.m(""), ASMCheckUtility.m(""));
                mResultText = mResultText + oms_wn.m("") + errorCode
                        + ASMCheckUtility.m("");
                mResultText = mResultText + oms_wn.m("") + errorCode +
                        ASMCheckUtility.m("") + ErrorCode.stringValueOf(errorCode
                ) + oms_wn.m("");

                if(errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m("") + errorCode);
                    // status 50 is treated as a cancellation
                    if(errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                        onCancel();
                    }
                    else
                        onSPassError(errorCode);
                    OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                    return;
                }

                if(mJob != null) {
                    if(mJob.equals("revokeCert") == true) {
                        if(result != null) {
                            mResultText = mResultText + ASMCheckUtility.m("") + result.toString() +
                                    oms_wn.m("");
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                            revoke();
                        }
                    }
                }
                else {
                    if(result != null) {
                        mResultText = mResultText + ASMCheckUtility.m("") + result.toString() +
                                oms_wn.m("");
                        if(result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        Intent intent= new Intent();
                        Bundle bundle = new Bundle();
                        try
                        {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        }
                        catch (Exception e)
                        {
                            OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));
                            return;
                        }

                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(ASMCheckUtility.m(""), encryptedMessage);
                        bundle.putString(oms_wn.m(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if(mVerifyType == 1)
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        else if(mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);

                    }
                }
                OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.m(""), oms_wn.m(""));

            }
        };
    }

    private void methodLogStart(String methodName) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + methodName);
    }

    private void methodLogEnd(String methodName) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + methodName);
    }
    /**
     * 공통 Method
     */
    @Override
    public void onBackPressed() {
        onCancel();
    }


    public void onClickCancel(View view) {
        onCancel();
    }
    /**
     * Activity restart 되었을 때 처리되는 Method
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Activity resume 되었을 때 처리되는 Method
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
