package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.dalleria.oms.auth.utility.crypto.oms_tb;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener {

    /*******************************[ DEFINE ]******************************************************/
    private byte[] MAGIC_CODE;
    private PassService mPassService;
    private boolean isActivateAuthencator;
    private String USE_AUTHENTICATOR;
    private View mIrisView;
    private String mResultText;
    /*******************************[ DEFINE ]******************************************************/

    byte[] mWrappedData;



    /*******************************[ Prepare For Binding ]*****************************************/
    private void prepareBind() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + getAuthenticateArgs().toString());
        mPassService.prepareForBind(getAuthenticateArgs(), getPrepareForBindListener());

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }


    /*******************************[ Prepare For UNbinding ]***************************************/
    private void prepareUnBind() {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        mResultText += oms_ca.m("");
        mResultText += RandomKeyGenerator.m("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += oms_ca.m("");

        mPassService.prepareForUnbind(getAuthenticateArgs(), getPrepareForUnbindListener());

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }


    /*******************************[ SAMPLE Function ]*********************************************/

    private void registAuthenticator(int authType) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        if (mPassService == null) {
            mPassService = PassService.getInstance(getApplicationContext());
            try {
                mPassService.initialize();
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
            }
        }

        if (authType == 1) {
            if (mPassService.isSupportedAuthenticator("Fingerprint") && !mPassService.isEnabledAuthenticator("Fingerprint")) {
                mPassService.registerAuthenticator("Fingerprint");

                isActivateAuthencator = true;
            }
        }
        else if(authType == 2) {
            if (mPassService.isSupportedAuthenticator("Iris") && !mPassService.isEnabledAuthenticator("Iris")) {
                mPassService.registerAuthenticator("Iris");

                isActivateAuthencator = true;
            }
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }


    private void removeAll() {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        if (mPassService == null) {
            OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        } else {
            List<SCertificate> certificate = (List<SCertificate>) (List) mPassService.getCertificate(null);
            for (SCertificate v : certificate) {
                mPassService.deleteCertificate(v.getCertificate());
            }
        }

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
    }

    private void revoke() {
        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        X509Certificate certificate = null;
        AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();
        if (certInfo == null) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            onSPassError(1011);

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return;
        }

        String strCert = certInfo.getCertificate();
        if (strCert != null) {
            certificate = convertToX509Certificate(strCert);
        }
        else {
            onSPassError(1011);
        }

        mPassService.revokeCertificate(getRevokeCertListener(), certificate, 1301, SPassConfig.CA_INFO_ADDRESS, MAGIC_CODE);

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
    }

/*******************************[ 인증 인터페이스: Sign ]***************************************/

    /**
     *  Authenticate Start
     *
     */
    private void sAuthenticate() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        mResultText += RandomKeyGenerator.m("");
        mResultText += oms_ca.m("");
        mResultText += USE_AUTHENTICATOR;
        mResultText += RandomKeyGenerator.m("");

        if (USE_AUTHENTICATOR.equals("Fingerprint")) {

            if(SpassManager.GetIsSystemUI()) {
                mPassService.authenticate(getAuthenticateArgs(), getAuthenticateListener());
            }
            else {
                mPassService.authenticate("Fingerprint", getAuthenticateListener(), mWrappedData);
            }
        } else if (USE_AUTHENTICATOR.equals("Iris")) {

            if (mWrappedData != null) {
                OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
                onSPassError(1004);
            }

            mPassService.authenticate("Iris", getAuthenticateListener(), mWrappedData);

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        }
    }

    /*******************************[ 인증 인터페이스: Binding ]************************************/
    private void sBind() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        if (USE_AUTHENTICATOR.equals("Fingerprint")) {

            if (SpassManager.GetIsSystemUI()) {
                //  SystemUI
                mPassService.bind(getAuthenticateArgs(), getBindListener());
            }
            else {
                //  FINGERPRINT
                mPassService.bind(getBindListener(), mWrappedData);
            }
        }
        else if (USE_AUTHENTICATOR.equals("Iris")) {
            if (mWrappedData != null) {
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
                onSPassError(1004);
            }

            mPassService.bind(getBindListener(), mWrappedData);
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }


    /*******************************[ Unbind ]******************************************************/

    private void sUnBind() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        mResultText += RandomKeyGenerator.m("");
        mResultText += oms_ca.m("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += RandomKeyGenerator.m("");

        if (USE_AUTHENTICATOR.equals("Fingerprint")) {

            if(SpassManager.GetIsSystemUI()) {
                //  SystemUI
                mPassService.unbind(getAuthenticateArgs(), getUnbindListener());
            }
            else {
                //  FINGERPRINT
                mPassService.unbind(getUnbindListener(), mWrappedData);
            }
        }
        else if (USE_AUTHENTICATOR.equals("Iris")) {

            if (mWrappedData != null) {
                OnePassLogger.i("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
                onSPassError(1004);
            }

            mPassService.unbind(getUnbindListener(), mWrappedData);

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        }
    }


    /**
     * Fills the certificate views from the Samsung Pass certificate that matches
     * the specified certificate; hides the view and returns false when none is found.
     */
    private boolean setCertificateInfo() {

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

        X509Certificate certificate = null;

        AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();
        if (certInfo != null) {
            String strCert = certInfo.getCertificate();
            if (strCert != null && !strCert.isEmpty()) {
                certificate = convertToX509Certificate(strCert);
            }
        }

        if (certificate == null) {
            OnePassLogger.w("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

            View imageView = findViewById(getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return false;
        }

        SCertificate specifiedCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, certificate.getSubjectDN().getName());
        if (specifiedCertificate == null || specifiedCertificate.getCertificate() == null) {
            OnePassLogger.w("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));

            View imageView = findViewById(getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return false;
        }

        try {
            X509Certificate passCert = specifiedCertificate.getCertificate();
            oms_tb uCert = new oms_tb(passCert.getEncoded(), "");

            String passIssueBy = uCert.D();
            String passIssueFor = uCert.K();
            String dispIssued = uCert.L();

            Date d = passCert.getNotAfter();

            SimpleDateFormat sdf = new SimpleDateFormat(oms_ca.m(""));
            String issDate = sdf.format(d);

            ImageView passImageView = (ImageView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));

            TextView textHeadViewTitle = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
            TextView textViewIssuedFor = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
            TextView textViewIssueDate = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
            TextView textViewIssueBy = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));

            if (textHeadViewTitle != null) {
                textHeadViewTitle.setText(passIssueFor);
            }
            if (textViewIssuedFor != null) {
                textViewIssuedFor.setText(passIssueBy);
            }
            if (textViewIssueDate != null) {
                textViewIssueDate.setText(issDate);
            }
            if (textViewIssueBy != null) {
                textViewIssueBy.setText(dispIssued);
            }

            //  The image background is named by the text of a title view
            if (passImageView != null) {

                int iTemp = uCert.f_5();
                if (iTemp > 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
                    String strCIImage = passTextView.getText().toString();

                    passImageView.setBackgroundResource(getResourceId(RandomKeyGenerator.m(""), strCIImage));
                }
                else if (iTemp == 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(oms_ca.m(""), RandomKeyGenerator.m("")));
                    if (passTextView != null) {
                        passImageView.setBackgroundResource(getResourceId(oms_ca.m(""), passTextView.getText().toString()));
                    }
                }
                else if (iTemp < 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));
                    if (passTextView != null) {
                        passImageView.setBackgroundResource(getResourceId(RandomKeyGenerator.m(""), passTextView.getText().toString()));
                    }
                }
            }
        }
        catch (Exception certException) {
            OnePassLogger.e("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m("") + certException.getMessage());

            OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
            return false;
        }

        OnePassLogger.d("SPassManagerActivitry", oms_ca.m(""), RandomKeyGenerator.m(""));
        return true;
    }


    /**
     * Resizes the iris preview to the screen width and the given height.
     */
    private void setIrisPreviewHeight(int height) {

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + height);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams previewViewParams = mIrisView.getLayoutParams();

        previewViewParams.width = dm.widthPixels;
        previewViewParams.height = height;

        mIrisView.setLayoutParams(previewViewParams);
        mIrisView.invalidate();
        ViewParent vp = mIrisView.getParent();
        if (vp != null) {
            View parentRelativeLayout = (View)vp;
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m("") + parentRelativeLayout.getClass().getName());
            parentRelativeLayout.invalidate();
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.m(""), oms_ca.m(""));
    }
}
