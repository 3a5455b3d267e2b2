package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    private String APP_ID;
    private String SERVICE_EVENT_ID;
    private String SERVICE_USER_ID;

    private PassService mPassService 		= null;
    private int mVerifyType;
    private AdditionalInfoContext mAdditionalInfoContext= null;
    private String mReg 					= null;
    private ResultReceiver mResultReceiver 	= null;

    private String mJob = null;

    private byte[] MAGIC_CODE;

    private String mResultText;
    private IrisManager mIris;
    private boolean isActivateAuthencator;
    private boolean isFinish;

    @Override
    protected void onPause() {
        super.onPause();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        if(mSPassFingerDialog != null) {
            if(mSPassFingerDialog.isShowing() == true) {
                if(isActivateAuthencator == false && isFinish == false) {
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + isActivateAuthencator);
                    onCancel();
                }
                mSPassFingerDialog.dismiss();
            }
        }

        if(mIris != null) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + mIris.isEnabled());
            if(mIris.isEnabled() == true) {
                if(isActivateAuthencator == false && isFinish == false) {
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + isActivateAuthencator);
                    onCancel();
                }
            }
        }

        if(mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }

        dismissLodingView();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        if(mSPassFingerDialog != null) {
            mSPassFingerDialog.dismiss();
        }

        if(mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }

        dismissLodingView();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
    }

    //====================================================================
    // SPass Error
    //====================================================================
    public void onSPassError(int error) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        // an error arriving after the activity already finished is ignored
        if(isFinish == true) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // info
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
            return;
        }

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -2);
        bundle.putShort(RandomKeyGenerator.m(""), (short)error);
        resultIntent.putExtra("data", bundle);


        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")); // debug
    }

    public void onSPassVerifyError() {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")); // debug

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -1);

        resultIntent.putExtra("data", bundle);

        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")); // debug
    }

    //====================================================================
    // onClick
    //====================================================================
    @Override
    public void onClick(View v) {
        int getId = v.getId();
        if(getId == getResourceId(RandomKeyGenerator.m(""), oms_ca.m(""))) {
            onCancel();

        } else if(getId == getResourceId(RandomKeyGenerator.m(""), oms_ca.m(""))) {
            Button excute = (Button)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
            if(excute != null) {
                excute.setEnabled(false);
            }
            doExcute();

        } else if(getId == getResourceId(RandomKeyGenerator.m(""), oms_ca.m(""))) {
            Button excute = (Button)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
            if(excute != null) {
                excute.setEnabled(false);
            }
            doExcute();
        }
    }

    //====================================================================
    // issuePassportCertificate
    //====================================================================
    public void issue() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        AdditionalIssueInfoContext additionalIssureInfoContext = null;

        String refNumber = null;
        int caCode = -1;
        String caAddress = null;
        String issueCode = null;

        if(mAdditionalInfoContext != null && mAdditionalInfoContext.getIssueInfoContext() != null) {
            additionalIssureInfoContext = mAdditionalInfoContext.getIssueInfoContext();

            refNumber = additionalIssureInfoContext.getRefNumber();

            String _caCode = additionalIssureInfoContext.getCaCode();
            if(_caCode != null) {
                caCode = Integer.parseInt(_caCode);
            }

            caAddress = additionalIssureInfoContext.getCaAddress();
            issueCode = additionalIssureInfoContext.getAuthCode();
        }

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + refNumber + RandomKeyGenerator.m("") + caCode + oms_ca.m("") + caAddress); // info
        mPassService.issueCertificate(getIssueCertListener(), oms_ca.m(""), refNumber, issueCode, caCode, caAddress, MAGIC_CODE);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
    }

    //====================================================================
    // onCreate
    //====================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        String authCode = getIntent().getStringExtra("appid");
        OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("") + authCode);
        if(authCode != null) {
            MAGIC_CODE = authCode.getBytes();
        }

        mAdditionalInfoContext = AdditionalInfoContext.fromJSON(getIntent().getStringExtra("additionalinfo"));
        if(mAdditionalInfoContext != null) {
            mJob = mAdditionalInfoContext.getJobType();
        }

        mVerifyType = getIntent().getIntExtra("veriyType", 1);

        mReg = getIntent().getStringExtra("reg");

        mResultReceiver = getIntent().getParcelableExtra("receiver");

        if(mAdditionalInfoContext != null) {
            OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            SERVICE_EVENT_ID = mAdditionalInfoContext.getServiceEventId();
            SERVICE_USER_ID = mAdditionalInfoContext.getServiceUserId();
            APP_ID = mAdditionalInfoContext.getServiceAppId();

        }

        if(SERVICE_EVENT_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            onSPassError(1001);
            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }

        if(SERVICE_USER_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            onSPassError(1002);
            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }

        if(APP_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            onSPassError(1003);
            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }


        if(InitializePass(mVerifyType) == false) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            onSPassError(1012);
            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }
    }

    //====================================================================
    // Attributes
    //====================================================================

    private SPassFingerDialog mSPassFingerDialog = null;
    private SPassIrisDialog mSPassIrisDialog = null;

    public boolean isPassEvaluate(Context context) {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")); // debug

        boolean result = false;

        mResultText += oms_ca.m("");

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            int status = passService.getState();
            switch (status) {
                case 0:
                case 48:
                case 16:
                case 17:
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + PassStatus.stringValueOf(status)); // info
                    mResultText += RandomKeyGenerator.m("") + PassStatus.stringValueOf(status) + oms_ca.m("");
                    result = true;
                    break;
                default:
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // info
                    mResultText += RandomKeyGenerator.m("") + PassStatus.stringValueOf(status);
                    break;
            }

        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("")); // debug

        return result;
    }

    public boolean isSupportedSPassFingerprint(Context context) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        if(context == null) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
            return false;
        }

        if(isAllowedSPass() == false) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
            return false;
        }

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            if(passService.isSupportedAuthenticator("Fingerprint")) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
                return true;
            } else {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
                return false;
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        return false;
    }

    public boolean isSupportedSPassIrisprint(Context context) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        if(isAllowedSPass() == false) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
            return false;
        }

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            if(passService.isSupportedAuthenticator("Iris")) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
                return true;
            } else {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
                return false;
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        return false;
    }

    public void onCancel() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        resultIntent.putExtra("data", bundle);


        if(mVerifyType == 1) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        } else if(mVerifyType == 2) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        }


        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("")); // debug
    }

}
