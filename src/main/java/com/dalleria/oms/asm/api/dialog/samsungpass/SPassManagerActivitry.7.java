package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import com.priretec.fido.j.oms_ul;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.o.oms_tc;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.dalleria.oms.auth.utility.crypto.oms_la;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    public String AUTH_TOKEN;

    private int mVerifyType;
    private String mJob;
    private String mResultText;
    private int currentType;

    private View mIrisView;
    byte[] encryptedMessage;
    static Mac mac ;

    private boolean isActivateAuthencator;

    private String SERVICE_BIZ_CODE;




    @Override
    protected void onStart() {
        super.onStart();
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        if (isActivateAuthencator) {
            onSPassError(1026);
            isActivateAuthencator = false;
        }
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
    }



    public void setIrisViewVisible(boolean isVisible) {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        if (mIrisView == null) {
            OnePassLogger.w("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }

        findViewById(getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));

        if (isVisible) {
            mIrisView.setVisibility(View.VISIBLE);
        } else {
            mIrisView.setVisibility(View.INVISIBLE);
        }
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
    }

    public void unBind(){
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
        
        currentType = 2;
        SERVICE_BIZ_CODE = "";
        if(createLodingView()) {
            prepareUnBind();
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }

    private AuthenticateListener getAuthenticateListener() {
        return new AuthenticateListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", LockStatusContext.m(""), oms_la.m_4(""));

                mResultText += LockStatusContext.m("")
                        + errorCode + oms_la.m_4("");
                mResultText += LockStatusContext.m("")+errorCode
                        + oms_la.m_4("") + ErrorCode.stringValueOf(Integer.valueOf(errorCode))
                        + LockStatusContext.m("");

                if (errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m("") + errorCode);

                    // 50: the user cancelled the authentication
                    if (errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                    return;
                }

                if(mJob != null) {
                    if (mJob.equals("p7Sign")) {
                        if (result != null) {
                            mResultText += oms_la.m_4("")  + result.toString() + LockStatusContext.m("");
                            if (result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                            sign();
                        }
                    } else if (mJob.equals("issueCert")) {
                        if (result != null) {
                            mResultText += oms_la.m_4("") + result.toString() + LockStatusContext.m("");
                            OnePassLogger.i("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                        }
                        issue();
                    } else if (mJob.equals("revokeCert")) {
                        mResultText += oms_la.m_4("")
                                + result.toString() + LockStatusContext.m("");
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        revoke();
                    } else if (mJob.equals("updateCert")) {
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        updateCert();
                    }
                } else {
                    if (result != null) {
                        mResultText += oms_la.m_4("") + result.toString() + LockStatusContext.m("");
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        try {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
                            return;
                        }
                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(oms_la.m_4(""), encryptedMessage);
                        bundle.putString(LockStatusContext.m(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if (mVerifyType == 1) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }else if(mVerifyType == 2){
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);
                    }
                }
                OnePassLogger.d("SPassManagerActivitry", oms_la.m_4(""), LockStatusContext.m(""));
            }
        };
    }


    private BindListener getBindListener() {
        return new BindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", oms_tc.m(""), oms_ul.m_4(""));

                mResultText += oms_tc.m("") + errorCode + oms_ul.m_4("")
                        + ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + oms_tc.m("");
                OnePassLogger.i("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m("") + mResultText);

                if (errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m("") + errorCode);
                    // 50: the user cancelled the binding
                    if (errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", oms_ul.m_4(""),oms_tc.m(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m(""));
                    return;
                }

                if(mJob != null) {
                    if (mJob.equals("issueCert")) {
                        if (result != null) {
                            mResultText += oms_ul.m_4("") + result.toString() + oms_tc.m("");
                            OnePassLogger.i("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m("") + result.toString() + oms_ul.m_4(""));
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", oms_tc.m(""), oms_ul.m_4(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", oms_tc.m(""), oms_ul.m_4(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                        }
                        issue();
                    } else {
                        onSPassError(1006);
                    }
                } else {
                    if (result != null) {
                        mResultText += oms_tc.m("") + result.toString() + oms_ul.m_4("");
                        OnePassLogger.i("SPassManagerActivitry", oms_tc.m(""), oms_ul.m_4("") + result.toString() + oms_tc.m(""));
                        if(result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        try {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m("") + e.getMessage());
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m(""));
                            return;
                        }
                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(oms_ul.m_4(""), encryptedMessage);
                        bundle.putString(oms_tc.m(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if (mVerifyType == 1) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }else if(mVerifyType == 2){
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);
                    }
                }
                OnePassLogger.d("SPassManagerActivitry", oms_ul.m_4(""), oms_tc.m(""));
            }
        };
    }
}
