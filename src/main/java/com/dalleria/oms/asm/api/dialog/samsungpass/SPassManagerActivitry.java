package com.dalleria.oms.asm.api.dialog.samsungpass;
import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Size;
import android.view.View;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.utility.crypto.oms_ca;
import com.dalleria.oms.auth.utility.crypto.oms_ua;
import com.dalleria.oms.auth.utility.crypto.oms_wa;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener
{
    private static final String CLASS_NAME = "SPassManagerActivitry";

    private String mJob;

    private int             mVerifyType;
    private byte[]          MAGIC_CODE;

    private String APP_ID;
    private String SERVICE_USER_ID;
    private String SERVICE_EVENT_ID;

    private final String SIGNTYPE_P7 = "";
    private final String SIGNTYPE_P1 = "";
    private final String TRANSTYPE_PDF = "";

    private AdditionalInfoContext   mAdditionalInfoContext;
    private String mResultText                          = null;
    private FingerprintManager mFingerPrint             = null;
    private PassService mPassService                    = null;
    private IrisManager mIris                           = null;
    private String mServiceType;
    private SPassProgressbarDialog  mSPassProgressbarDialog;
    private SPassFingerDialog       mSPassFingerDialog;
    private SPassIrisDialog         mSPassIrisDialog;


    public static final int BIND = 0;
    public static final int AUTH = 1;
    public static final int UNBIND = 2;

    int         current_Request             = -1;
    private String USE_AUTHENTICATOR            = "Fingerprint";
    private String APP_VERSION                  = "";
    private String ADDITIONAL_DATA              = "AUTHADDITIONALDATA";
    private String SERVICE_BIZ_CODE             = "";
    private int    currentType                  = -1;

    public  String AUTH_TOKEN                   = null;
    private int     mStateCode                  = -1;

    private String  mReg                        = null;

    private static final String KEY_NAME        = "RAON_PASSFINGER_WARP";
    private static final String MESSAGE         = "secret message12";
    static Mac          mac;
    static KeyStore     mKeyStore;
    static KeyGenerator mKeyGenerator;

    private android.view.View           mIrisView                   = null;
    private boolean                     isActivateAuthencator       = false;
    private boolean                     isFinish                    = false;
    private int                         mFingerVerifyCount          = 0;
    private final int                   MAX_COUNT                   = 5;
    private ResultReceiver              mResultReceiver             = null;

    byte[] encryptedMessage;
    byte[] mWrappedData;
    public static String CERTIFICATE;
    public static String SIGN_DATA;
    public static String[] SIGN_DATA_LIST;
    public static  ResponseMultiSignDataContext[] SIGN_DATA_MULTI;

    private void activatePassLicense() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        if(mPassService.hasPassLicense()) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
            startPassService();
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        } else {
            mPassService.activateLicense(new ActivateLicenseListener() {
                public void onFinished(int i) {
                    OnePassLogger.d(CLASS_NAME, oms_ua.m(""), oms_wa.m(""));
                    OnePassLogger.i(CLASS_NAME, oms_ua.m(""),
                            oms_wa.m("") + LicenseErrorCode.stringValueOf(Integer.valueOf(i)) + oms_ua.m(""));
                    // 176 : 라이선스 활성화 성공 코드
                    if(i != 176) {
                        SPassManagerActivitry.this.onSPassError(1022);
                    } else {
                        SPassManagerActivitry.this.startPassService();
                    }

                    OnePassLogger.d(CLASS_NAME, oms_wa.m(""), oms_ua.m(""));
                }
            });
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        }
    }

    private void activatePassService() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + this.USE_AUTHENTICATOR);
        this.mPassService.registerAuthenticator(this.USE_AUTHENTICATOR);
        this.isActivateAuthencator = true;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
    }

    private void confirmSamsungAccount() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        this.mPassService.confirmSamsungAccount(new SAConfirmListener() {
            public void onFinished(int i, String s) {
                OnePassLogger.d(CLASS_NAME, oms_ua.m(""), Base64URLHelper.m(""));
                OnePassLogger.i(CLASS_NAME, oms_ua.m(""),
                        Base64URLHelper.m("") + ErrorCode.stringValueOf(Integer.valueOf(i)) + oms_ua.m(""));
                if(i == 0) {
                    SPassManagerActivitry.this.activatePassLicense();
                } else {
                    SPassManagerActivitry.this.onSPassError(1023);
                }

                OnePassLogger.d(CLASS_NAME, Base64URLHelper.m(""), oms_ua.m(""));
            }
        });
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
    }

    private X509Certificate convertToX509Certificate(String b64Cert) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        byte[] cert = Base64.decode(b64Cert, Base64.NO_WRAP);
        X509Certificate x509Cert = null;

        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            x509Cert = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(cert));
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + x509Cert.getSubjectDN().getName());
        } catch (CertificateException e) {
            this.dismissLodingView();
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        return x509Cert;
    }

    private void createKeyStore() {
        OnePassLogger.d(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));

        try {
            mKeyStore = KeyStore.getInstance(oms_ca.m(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
            this.onSPassError(1013);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
            return;
        }

        // 1 이면 키를 새로 만든 뒤 다시 초기화한다.
        switch(this.initCipher()) {
            case 0:
                break;
            case 1:
                boolean keyCreated = this.createKey();
                if(!keyCreated) {
                    OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
                    return;
                }

                this.initCipher();
                break;
            default:
                this.onSPassError(1013);
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
    }

    private void deleteCert() {
        OnePassLogger.d(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));
        AdditionalCertInfoContext cert = this.getSpecifiedCertInfo();
        if(cert == null) {
            OnePassLogger.e(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));
            this.onSPassError(1011);
            OnePassLogger.d(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));
        } else {
            String certB64 = cert.getCertificate();
            if(certB64 != null) {
                this.mPassService.deleteCertificate(this.convertToX509Certificate(certB64));
            }

            OnePassLogger.d(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));
        }
    }

    private void doExcute() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        if(this.mVerifyType == 1) {
            this.registAuthenticator(1);
            // 지문 등록 여부를 sdk 를 통해서 확인한다.
            this.isPassEnrollmentFingerPrint(this);
        } else if(this.mVerifyType == 2) {
            this.registAuthenticator(2);
            // 홍채 등록 여부를 sdk 를 통해서 확인한다.
            this.isPassEnrollmentIrisPrint(this);
        }


        // Iris 감지하는 영역.
        this.mIrisView = this.findViewById(this.getResourceId(RandomKeyGenerator.m(""), oms_ca.m("")));

        // sdk 에서 제공해 주는 API 를 사용해 디바이스가 지원해 주는 Iris View 의 Height 값을 읽어서 레이아웃 높이를 설정한다.
        if(this.mIris != null) {
            Size irisViewSize = this.mIris.getMinimumIrisViewSize();
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""),
                    oms_ca.m("") + irisViewSize.getWidth() + RandomKeyGenerator.m("") + irisViewSize.getHeight());
            testDisplay();
            setIrisPreviewHeight( irisViewSize.getHeight() );

        }

        Intent intent = this.getIntent();

        mServiceType = intent.getStringExtra("serviceType");
        if( mServiceType != null )
        {
            // 등록
            if( mServiceType.equals(oms_ca.m("")) )
            {
                this.bind();
            }
            // 인증
            else if( mServiceType.equals(RandomKeyGenerator.m("")) )
            {
                this.authenticate();
            }
            // unbind
            else if( mServiceType.equals(oms_ca.m("")) )
            {
                this.unBind();
            }
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
    }

    private void doFinish(Intent intent) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        this.isFinish = true;
        if(this.mVerifyType == 2 && this.mIris != null) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + this.mIris.cancelIdentify());
        }

        ResultReceiver resultReceiver = this.mResultReceiver;
        if(resultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        } else {
            resultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
            this.mResultReceiver = null;
            this.finish();
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        }
    }

    private AuthenticateArgs getAuthenticateArgs() {
        OnePassLogger.d(CLASS_NAME, oms_ca.m(""), RandomKeyGenerator.m(""));
        AdditionalData additionalData = AdditionalData.newBuilder(this.APP_ID, this.APP_VERSION)
                .setVersionSpecificData("")
                .setKeyScheme("")
                .setCertificateScheme(oms_ca.m(""))
                .build();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        return AuthenticateArgs.newBuilder(this.APP_ID, this.APP_VERSION, this.SERVICE_USER_ID, this.SERVICE_EVENT_ID, this.SERVICE_BIZ_CODE,
                        this.USE_AUTHENTICATOR).setAdditionalData(additionalData.toJson()).build();
    }

    private String getCertToString(X509Certificate certificate) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
        String certStr = null;
        if(certificate != null) {
            try {
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + certificate.getSubjectDN().getName());
                certStr = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
            } catch (CertificateEncodingException e) {
                this.dismissLodingView();
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m("") + e.getMessage());
            }

            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.m(""), oms_ca.m(""));
            return certStr;
        } else {
            return null;
        }
    }




}
