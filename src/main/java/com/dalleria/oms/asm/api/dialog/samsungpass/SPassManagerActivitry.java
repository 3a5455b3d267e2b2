/*
 * Runs one fingerprint or iris operation through the Pass SDK inside an activity and reports the
 * outcome to a ResultReceiver taken from the launching intent. onCreate reads the intent extras,
 * InitializePass checks the SDK version and state, and startPassService creates the HMAC key, lays
 * out the screen and calls doExcute, which starts bind, authenticate or unBind. Each operation
 * runs a loading view, an SDK prepare call, user identification, then sBind, sAuthenticate or
 * sUnBind, whose listener either returns a result or continues into sign, issue, revoke or
 * updateCert by job type. Every ending passes through doFinish, which delivers the result at most
 * once and sets isFinish so later errors are dropped.
 */
package com.dalleria.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.command.AppRegistration;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.context.AdditionalCertInfoContext;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.oms.asm.context.AdditionalIssueInfoContext;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.context.MultiSignDataContext;
import com.dalleria.oms.asm.context.ResponseMultiSignDataContext;
import com.dalleria.oms.asm.context.SPassAdditionalDataContext;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassCertificateException;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * Implementing View.OnClickListener lets startPassService hand this activity to the certificate
 * screen's remove button, so a tap arrives in onClick and starts doExcute only after the user
 * confirms.
 */
public class SPassManagerActivitry extends ASMSuperProcessorActivity implements View.OnClickListener
{
    /**
     * Log tag used by the first group of methods; later methods pass the same text as a literal,
     * so a rename must touch both.
     */
    private static final String CLASS_NAME = "SPassManagerActivitry";
    /**
     * Job type read from the additional info in onCreate. When it is null, the bind, authenticate
     * and unbind listeners return a result right away; the values p7Sign, issueCert, revokeCert
     * and updateCert make the listeners continue into sign, issue, revoke or updateCert instead.
     */
    private String mJob = null;
    /**
     * Read from the veriyType extra with default 1; 1 selects fingerprint and 2 selects iris for
     * the AAID lookup, the layout, the enrollment check and the iris cancel in doFinish.
     */
    private int             mVerifyType;
    /*******************************[ DEFINE ]******************************************************/
    private byte[] MAGIC_CODE;
    /**
     * APP_ID and the two service ids come from the additional info; onCreate ends the flow with
     * 1001, 1002 or 1003 when the event id, user id or app id is null, checked in that order so
     * only the first missing one is reported.
     */
    private String APP_ID;
    private String SERVICE_USER_ID;
    private String SERVICE_EVENT_ID;
    private final String SIGNTYPE_P7 = "";
    private final String SIGNTYPE_P1 = "";
    private final String TRANSTYPE_PDF = "";
    /**
     * Parsed from the additionalinfo extra in onCreate and used as the source of the job type, the
     * service ids, the certificate list, the transactions to sign and the issue parameters.
     */
    private AdditionalInfoContext mAdditionalInfoContext= null;
    /**
     * Trace text that is only appended to and logged; it is never put into a result bundle. It
     * starts as null, so Java string concatenation begins it with the text null.
     */
    private String mResultText                          = null;
    /**
     * Set only by isPassEnrollmentFingerPrint when both the Pass service and the fingerprint
     * manager report the authenticator as supported and enabled; SPassFingerDialog receives it as
     * is.
     */
    private FingerprintManager mFingerPrint             = null;
    /**
     * SDK entry point for every bind, authenticate, sign and certificate call; InitializePass
     * assigns it, and registAuthenticator creates it when it is still null.
     */
    private PassService mPassService                    = null;
    /**
     * Set only by isPassEnrollmentIrisPrint; a non-null value enables iris view sizing in
     * doExcute, the identification cancel in doFinish and the cancel check in onPause.
     */
    private IrisManager mIris                           = null;
    /**
     * serviceType extra read in doExcute; it decides which of bind, authenticate and unBind runs.
     */
    private String mServiceType;
    /**
     * Created lazily by createLodingView and set back to null by dismissLodingView, so each
     * loading phase after a dismiss builds a new dialog.
     */
    private SPassProgressbarDialog  mSPassProgressbarDialog;
    //====================================================================
    // Attributes
    //====================================================================

    private SPassFingerDialog mSPassFingerDialog = null;
    /**
     * Iris dialog used only when the layout shows a visible guide button; otherwise identification
     * runs directly on mIrisView.
     */
    private SPassIrisDialog mSPassIrisDialog = null;
    /**
     * The same values 0, 1 and 2 are written as literals into currentType by bind, authenticate
     * and unBind and are compared as literals in the success callbacks.
     */
    public static final int BIND = 0;
    public static final int AUTH = 1;
    public static final int UNBIND = 2;
    int         current_Request             = -1;
    /**
     * Authenticator name handed to the SDK; InitializePass sets it from the verify type, and
     * sAuthenticate, sBind, sUnBind and the prepare listeners branch on it, doing nothing for any
     * other value.
     */
    private String USE_AUTHENTICATOR            = "Fingerprint";
    private String APP_VERSION                  = "";
    private String ADDITIONAL_DATA              = "AUTHADDITIONALDATA";
    /**
     * Reset by bind, authenticate and unBind before getAuthenticateArgs reads it, so every
     * operation builds its arguments from the same biz code.
     */
    private String SERVICE_BIZ_CODE             = "";
    /**
     * Operation the identification callbacks resume after a successful scan: 0 runs sBind, 1
     * sAuthenticate and 2 sUnBind; while it is -1 a successful scan starts nothing.
     */
    private int    currentType                  = -1;
    /**
     * Service token copied from the SDK result before a success bundle is built; listeners that
     * continue into sign, issue or revoke store it first so the final bundle can carry it.
     */
    public  String AUTH_TOKEN                   = null;
    private int     mStateCode                  = -1;
    /**
     * reg extra from onCreate; any non-null value makes startPassService skip the operation
     * screen, and only the value reg also registers the authenticator.
     */
    private String  mReg                        = null;
    /**
     * Keystore alias for the HMAC key; initCipher and createKey repeat the same literal instead of
     * using this constant, so all three must change together.
     */
    private static final String KEY_NAME        = "RAON_PASSFINGER_WARP";
    /**
     * Fixed message whose MAC is returned in every success bundle; the listeners and sign repeat
     * the literal.
     */
    private static final String MESSAGE         = "secret message12";
    /**
     * Static, so one Mac, keystore and generator are shared by all instances of this activity;
     * createKeyStore and initCipher must have initialized mac before any success path calls
     * doFinal.
     */
    static Mac          mac;
    static KeyStore     mKeyStore;
    static KeyGenerator mKeyGenerator;
    /**
     * Area where iris identification renders; doExcute looks it up and setIrisPreviewHeight and
     * setIrisViewVisible resize or show it.
     */
    private android.view.View           mIrisView                   = null;
    /**
     * Raised after an authenticator registration. onStart then reports 1026 and clears it, and
     * onPause does not treat a pause during registration as a user cancel.
     */
    private boolean                     isActivateAuthencator       = false;
    /**
     * Set first thing in doFinish; onSPassError returns early while it is true, so only the first
     * error reaches the caller.
     */
    private boolean                     isFinish                    = false;
    private int                         mFingerVerifyCount          = 0;
    private final int                   MAX_COUNT                   = 5;
    /**
     * Receiver from the receiver extra; doFinish sends to it once and then clears it, so later
     * finishes only log.
     */
    private ResultReceiver              mResultReceiver             = null;
    /**
     * MAC of the fixed message from the most recent doFinal; it is put in the success bundle next
     * to the token.
     */
    byte[] encryptedMessage;
    /*******************************[ DEFINE ]******************************************************/

    byte[] mWrappedData;
	/**
	 * Static results written by sign and the issue and update listeners; they live beyond this
	 * activity and are not cleared here, so values from an earlier run stay until overwritten.
	 */
	public static String CERTIFICATE = null;
	public static String SIGN_DATA = null;
	public static String [] SIGN_DATA_LIST = null;
	public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI = null;

    /**
     * Reached from the success branch of confirmSamsungAccount. With a license already present it
     * goes straight to startPassService; otherwise it asks the SDK to activate one and waits for
     * the asynchronous callback.
     */
    private void activatePassLicense() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if(mPassService.hasPassLicense()) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            startPassService();
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        } else {
            mPassService.activateLicense(new ActivateLicenseListener() {
                public void onFinished(int i) {
                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                            RandomKeyGenerator.unscramble("") + LicenseErrorCode.stringValueOf(Integer.valueOf(i)) + RandomKeyGenerator.unscramble(""));
                    // 176 : 라이선스 활성화 성공 코드
                    if(i != 176) {
                        // Every code other than the success value ends the flow with 1022; the
                        // service is started only on success.
                        SPassManagerActivitry.this.onSPassError(1022);
                    } else {
                        SPassManagerActivitry.this.startPassService();
                    }

                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                }
            });
            // Logged right after the request is queued; the listener above runs later, so the
            // method returns before the license outcome is known.
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Registers the authenticator named by USE_AUTHENTICATOR and raises isActivateAuthencator, so
     * the next onStart reports 1026 instead of continuing; InitializePass calls it for states 16
     * and 17.
     */
    private void activatePassService() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.USE_AUTHENTICATOR);
        this.mPassService.registerAuthenticator(this.USE_AUTHENTICATOR);
        this.isActivateAuthencator = true;
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Asks the SDK to confirm the account asynchronously; code 0 continues into
     * activatePassLicense, and any other code ends the activity with 1023.
     */
    private void confirmSamsungAccount() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.mPassService.confirmSamsungAccount(new SAConfirmListener() {
            public void onFinished(int i, String s) {
                OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), Base64URLHelper.unscramble(""));
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                        Base64URLHelper.unscramble("") + ErrorCode.stringValueOf(Integer.valueOf(i)) + RandomKeyGenerator.unscramble(""));
                if(i == 0) {
                    SPassManagerActivitry.this.activatePassLicense();
                } else {
                    SPassManagerActivitry.this.onSPassError(1023);
                }

                OnePassLogger.d(CLASS_NAME, Base64URLHelper.unscramble(""), RandomKeyGenerator.unscramble(""));
            }
        });
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Turns a standard Base64 DER string into an X509Certificate with CertificateFactory. A parse
     * failure closes the loading view and returns null, which the callers pass on to the SDK
     * unchanged. Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not
     * caught here.
     */
    private X509Certificate convertToX509Certificate(String b64Cert) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        byte[] cert = Base64.decode(b64Cert, Base64.NO_WRAP);
        X509Certificate x509Cert = null;

        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            x509Cert = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(cert));
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + x509Cert.getSubjectDN().getName());
        } catch (CertificateException e) {
            this.dismissLodingView();
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return x509Cert;
    }

    /**
     * Prepares the static keystore and Mac used for the result MAC. initCipher returns 0 when the
     * key exists and the Mac is ready, and 1 when the key is missing or loading failed. On 1 this
     * method runs createKey and then initCipher again; any other value ends the flow with 1013.
     */
    private void createKeyStore() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        try {
            // The keystore type name is obtained at run time; an unknown type throws
            // KeyStoreException and ends the flow with 1013 before any key work, leaving the
            // static mKeyStore as it was.
            mKeyStore = KeyStore.getInstance(RandomKeyGenerator.unscramble(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            this.onSPassError(1013);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        // 1 이면 키를 새로 만든 뒤 다시 초기화한다.
        switch(this.initCipher()) {
            case 0:
                break;
            // Example: on first use the alias is absent, initCipher returns 1, createKey generates
            // the key, and the second initCipher finds it and initializes the Mac.
            case 1:
                boolean keyCreated = this.createKey();
                // On failure createKey has already set result 244 and called doFinish, so only a
                // warning is logged here.
                if(!keyCreated) {
                    OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    return;
                }

                // The second result is not checked. If the key still cannot be read, the Mac
                // created inside initCipher stays uninitialized, the later doFinal throws
                // IllegalStateException, and the callers' catch blocks report 1007, or 1005 in the
                // bind listener.
                this.initCipher();
                break;
            // 255 from an unexpected exception and -1 below API 23 both land here.
            default:
                this.onSPassError(1013);
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Deletes from the SDK the certificate recorded in the additional info for the current verify
     * type; a missing entry ends the flow with 1011. No result is sent on success.
     * getSpecifiedCertInfo only returns entries whose certificate string is non-null, so the inner
     * check always passes for its result.
     */
    private void deleteCert() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        AdditionalCertInfoContext cert = this.getSpecifiedCertInfo();
        if(cert == null) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            this.onSPassError(1011);
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        } else {
            String certB64 = cert.getCertificate();
            if(certB64 != null) {
                this.mPassService.deleteCertificate(this.convertToX509Certificate(certB64));
            }

            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Starts the operation named by the intent: it registers the authenticator for mVerifyType,
     * runs the enrollment check, sizes the iris area and dispatches on the serviceType extra.
     * startPassService calls it when no remove button is shown, and onClick calls it otherwise. A
     * missing or unknown serviceType starts nothing and leaves the activity open.
     */
    private void doExcute() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if(this.mVerifyType == 1) {
            // Registration comes first; if it registers anything, the next onStart ends the flow
            // with 1026. The enrollment check after it is called for its side effect of setting
            // mFingerPrint, which SPassFingerDialog needs; its boolean result is ignored.
            this.registAuthenticator(1);
            // 지문 등록 여부를 sdk 를 통해서 확인한다.
            this.isPassEnrollmentFingerPrint(this);
        } else if(this.mVerifyType == 2) {
            // The iris enrollment check that follows sets mIris as a side effect, and the iris
            // sizing below and identification later both depend on it being non-null.
            this.registAuthenticator(2);
            // 홍채 등록 여부를 sdk 를 통해서 확인한다.
            this.isPassEnrollmentIrisPrint(this);
        }


        // Iris 감지하는 영역.
        this.mIrisView = this.findViewById(this.getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));

        // sdk 에서 제공해 주는 API 를 사용해 디바이스가 지원해 주는 Iris View 의 Height 값을 읽어서 레이아웃 높이를 설정한다.
        if(this.mIris != null) {
            // Only the height comes from the SDK; setIrisPreviewHeight sets the width to the full
            // screen width in pixels.
            Size irisViewSize = this.mIris.getMinimumIrisViewSize();
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""),
                    RandomKeyGenerator.unscramble("") + irisViewSize.getWidth() + RandomKeyGenerator.unscramble("") + irisViewSize.getHeight());
            // Logs the screen size only; it does not change the layout.
            testDisplay();
            setIrisPreviewHeight( irisViewSize.getHeight() );

        }

        Intent intent = this.getIntent();

        // The three keys are compared in order and the first match runs. Each of bind,
        // authenticate and unBind sets currentType, which the identification callbacks later read
        // to resume the operation.
        mServiceType = intent.getStringExtra("serviceType");
        if( mServiceType != null )
        {
            // 등록
            if( mServiceType.equals(RandomKeyGenerator.unscramble("")) )
            {
                this.bind();
            }
            // 인증
            else if( mServiceType.equals(RandomKeyGenerator.unscramble("")) )
            {
                this.authenticate();
            }
            // unbind
            else if( mServiceType.equals(RandomKeyGenerator.unscramble("")) )
            {
                this.unBind();
            }
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Single exit for every outcome. isFinish is set before anything else so that any onSPassError
     * afterwards is dropped, and in iris mode a running identification is cancelled. The result
     * goes to the ResultReceiver with DIALOG_RESULT and the receiver is cleared, so a second call
     * only logs a warning. When no receiver was supplied, the activity is not finished here.
     */
    private void doFinish(Intent intent) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        this.isFinish = true;
        if(this.mVerifyType == 2 && this.mIris != null) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + this.mIris.cancelIdentify());
        }

        ResultReceiver resultReceiver = this.mResultReceiver;
        if(resultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        } else {
            // The receiver gets the intent's extras, so the result bundle sits under the data key,
            // not at the top level.
            resultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, intent.getExtras());
            this.mResultReceiver = null;
            this.finish();
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Builds fresh SDK arguments from the current fields on every call, so SERVICE_BIZ_CODE and
     * USE_AUTHENTICATOR must already hold this operation's values. bind, authenticate and unBind
     * reset the biz code, and InitializePass sets the authenticator before any of them runs.
     */
    private AuthenticateArgs getAuthenticateArgs() {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        AdditionalData additionalData = AdditionalData.newBuilder(this.APP_ID, this.APP_VERSION)
                .setVersionSpecificData("")
                .setKeyScheme("")
                .setCertificateScheme(RandomKeyGenerator.unscramble(""))
                .build();
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        // The additional data travels as JSON text inside the arguments, next to the service ids
        // and the authenticator name.
        return AuthenticateArgs.newBuilder(this.APP_ID, this.APP_VERSION, this.SERVICE_USER_ID, this.SERVICE_EVENT_ID, this.SERVICE_BIZ_CODE,
                        this.USE_AUTHENTICATOR).setAdditionalData(additionalData.toJson()).build();
    }

    /**
     * Returns the certificate's DER encoding as Base64 without line wrapping, the form
     * convertToX509Certificate reads back. A null certificate gives null. An encoding failure
     * closes the loading view and also gives null, which the issue and update listeners store into
     * CERTIFICATE as is.
     */
    private String getCertToString(X509Certificate certificate) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        String certStr = null;
        if(certificate != null) {
            try {
                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + certificate.getSubjectDN().getName());
                certStr = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
            } catch (CertificateEncodingException e) {
                this.dismissLodingView();
                OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            }

            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return certStr;
        } else {
            return null;
        }
    }

	/*****************************************************************************
    [Utility] Convert sub error code
    *****************************************************************************/
	private int getErrorCodeChange(int errorCode) {
		// On API 23 and above, remaps three fingerprint error codes: 2 becomes 7, 3 becomes 4 and
		// 12 becomes 51. Every other code, and every code on older versions, comes back unchanged.
		// The fingerprint listener then adds 2000, so error 3 is reported as 2004 and error 12 as
		// 2051.
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""),  
							new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(errorCode).toString());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (errorCode) {
				case 2:		errorCode = 7;		break;
				case 3:		errorCode = 4;		break;
				case 12:	errorCode = 51;		break;
			}
		}
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), 
							new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(errorCode).toString());
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		return errorCode;
	}

	/*****************************************************************************
    [Utility] Convert signedData(byte[]) to base64-encoded string.
    *****************************************************************************/
    private String getSignatureToString(byte[] source) {
    	// Uses the same no-wrap Base64 as the certificate helpers, so signatures and certificates
    	// share one text form in the results.
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	String base64Signature = Base64.encodeToString(source, Base64.NO_WRAP);
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	return base64Signature;
    }

    /*****************************************************************************
    [Utility] Find the additional cert info whose AAID matches the verify type.
    *****************************************************************************/
    private AdditionalCertInfoContext getSpecifiedCertInfo() {
    	// Picks the AAID for mVerifyType (1 fingerprint, 2 iris) and returns the first certificate
    	// entry in the additional info whose AAID equals it, ignoring case. Any other verify type
    	// leaves the target null, which equalsIgnoreCase never matches, so the result is null.
    	// Null is also returned when there is no additional info or no certificate list.
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	
    	AdditionalCertInfoContext[] certs;
    	
    	AdditionalCertInfoContext targetCert = null;
    	String targetAAID = null;
    	if(mAdditionalInfoContext != null && mAdditionalInfoContext.getCertInfoContext() != null){    	
    		certs = mAdditionalInfoContext.getCertInfoContext();
    		
        	if(mVerifyType == 1) 			{ targetAAID = "";	}
        	else if(mVerifyType == 2) 	{ targetAAID = "";	}
        	
        	// The loop stops at the first AAID match even when that entry has no certificate;
        	// later entries with the same AAID are never considered, and the method then returns
        	// null.
        	for (AdditionalCertInfoContext additionalCertInfoContext : certs) {
        		if (additionalCertInfoContext.getAaid().equalsIgnoreCase(targetAAID)) {
        			if (additionalCertInfoContext.getCertificate() != null) {
    					targetCert = additionalCertInfoContext;
    				}
        			break;
				}
    		}
        	
        	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    		return targetCert;
    	}
    	else {
    		OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		}
    	
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	return targetCert;
    }

    /*****************************************************************************
    [Utility] Find the single Samsung Pass certificate matching type and subject.
    *****************************************************************************/
    private SCertificate getSpecifiedCertificate(
    		String arg_passAuthType, 			// Type of target pass certificate.
    		int    arg_userIDType,
    		String arg_targetCertSubject ) {	// Subject DN name of target certificate.
    	
    	// Narrows every certificate the SDK holds to those whose authenticator type and subject DN
    	// both equal the arguments, ignoring case. Exactly one match is returned. Zero matches
    	// report 1019 and two or more report 1018; in both cases onSPassError ends the flow before
    	// null is returned. arg_userIDType is only logged.
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(arg_passAuthType).append(RandomKeyGenerator.unscramble("")).append(arg_userIDType).append(RandomKeyGenerator.unscramble("")).append(arg_targetCertSubject).toString());
    	
    	// A null filter asks the SDK for all stored certificates, so the filtering below does the
    	// selection.
    	List<SCertificate> list		= mPassService.getCertificate(null);
    	List<SCertificate> filteredList	= new ArrayList<SCertificate>();
    	
    	for (SCertificate temp : list) {
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,RandomKeyGenerator.unscramble("")).append(temp.getAuthenticatorType()).toString());
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,RandomKeyGenerator.unscramble("")).append(temp.getCertificate().getSubjectDN().getName()).toString());
			
    		if(temp.getAuthenticatorType().equalsIgnoreCase(arg_passAuthType)) {
    			if( temp.getCertificate().getSubjectDN().getName().equalsIgnoreCase(arg_targetCertSubject) ) {
    				filteredList.add(temp);
    			}
    		}
		}
    	
    	
    	int filteredListCount = filteredList.size();
    	OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0,RandomKeyGenerator.unscramble("")).append(filteredListCount).toString());
    	// Example: two certificates for the same authenticator with the same subject DN give a
    	// count of 2, which reports 1018 instead of choosing one.
    	if(filteredListCount == 1) {
    		return filteredList.get(0);
    	}
    	else if(filteredListCount >= 2) {
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    		onSPassError(1018);
    	}
    	else if(filteredListCount <= 0) { 
    		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    		onSPassError(1019);
    	}
    	
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	
    	return null;
    }

    /*****************************************************************************
    [Utility] Get parsed value.
    *****************************************************************************/
    private String getValueByKey(String rawData, String key) {
    	// Splits rawData into lines on one separator. For each line containing the key followed by
    	// a second separator, it takes the second piece of that line split on that separator,
    	// trimmed. When several lines match, the last one wins; null rawData or no match gives
    	// null.
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	
    	if( rawData == null ) {
    		OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    		
			return null;
		}
    	
		String[] oast = rawData.split(RandomKeyGenerator.unscramble(""));
		
		String value = null;
		for (String line : oast) {
			if(line.contains(new StringBuilder().insert(0, key).append(RandomKeyGenerator.unscramble("")).toString())) {
				// No break, so a later matching line overwrites an earlier value.
				value = line.split(RandomKeyGenerator.unscramble(""))[1].trim();
			}
		}
		
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		return value;
    }

    /*****************************************************************************
    [Utility] Initialize cipher for Fingerprint authentication. ( only Android's version is M:23 or later )
    *****************************************************************************/
    @TargetApi(Build.VERSION_CODES.M)
    private int initCipher(){
    	// Loads the keystore, creates a new HmacSHA256 Mac from a named provider and initializes
    	// it with the stored key. It returns 0 when ready; 1 for a missing key or any listed
    	// keystore or crypto exception; 255 for any other exception; and -1 below API 23, where
    	// nothing is done. createKeyStore treats only 1 as a reason to create the key.
    	OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    	
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				// A KeyStore must be loaded before entries can be read; without this, getKey
				// throws KeyStoreException.
				mKeyStore.load(null);
			 
				// A new Mac replaces the static one on every call, so a Mac initialized earlier is
				// discarded even when this call later fails.
				mac =  Mac.getInstance("HmacSHA256", RandomKeyGenerator.unscramble(""));
				// The alias literal must stay equal to KEY_NAME and to the alias used in
				// createKey; a null password suits keystore-held keys.
				SecretKey key = (SecretKey) mKeyStore.getKey("RAON_PASSFINGER_WARP", null);
				// A missing key returns 1 so that createKeyStore generates it and calls this
				// method again.
				if (key==null) {													// 키 없는 경우 
					OnePassLogger.w(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
					OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
					return 1;							// Process : Error Report
				}

				mac.init(key);	
				return 0;
			} 
			catch (KeyStoreException | 
				   CertificateException | 
				   UnrecoverableKeyException | 
				   IOException | 
				   NoSuchAlgorithmException | 
				   InvalidKeyException e) 
			{
				// Process : Error Report
				OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString()); 			
				OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				return 1;
			}
			catch (Exception e) {
				OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString());
				OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				// 255 is outside the values createKeyStore handles specially, so this path ends
				// the flow with 1013.
				return 255;
			}
		}
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return -1;			// Process : Error Report
	}

	/**	Checks whether a Samsung Pass AAID is in the allowed AAID list (allowed when the list is empty). */
	private static boolean isAllowedSPass() {
		// Static so it can run without an activity instance; it reads
		// ASMProcessorActivity.ALLOWED_AAID_LIST at call time, so changes to that list take effect
		// on the next check.
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		boolean isAllowed = true;
		
		boolean isEnable = false;
		if( ASMProcessorActivity.ALLOWED_AAID_LIST != null && ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0 ) {
			isEnable = true;
		}
		if( isEnable ) {
			isAllowed = false;	
			String targetAAID;
			// Stops at the first entry equal to either of the two accepted AAIDs; a non-empty list
			// holding neither of them yields false.
			for (int loop = 0; loop < ASMProcessorActivity.ALLOWED_AAID_LIST.length; loop++) {
				targetAAID = ASMProcessorActivity.ALLOWED_AAID_LIST[loop];
				OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(targetAAID).toString());
				if( ("").equals(targetAAID) ||
					("").equals(targetAAID)  ) {
					isAllowed = true;
					break;
				}
			}
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(isAllowed).toString());
			
			OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		}
		
		return isAllowed;
	}

	/*****************************************************************************
    [Utility] Check Samsung Pass service version against the minimum (20001).
    *****************************************************************************/
	private boolean isPassSupportBank() {
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		// With the 20001 minimum, a service version of 20000 fails this check, and InitializePass
		// then starts the SDK's update and ends the flow with 1017, while 20001 or higher passes.
		int passVersCode 			= mPassService.getVersion();
		int criteriaVersCode 		= 20001;
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(criteriaVersCode).append(RandomKeyGenerator.unscramble("")).append(passVersCode).toString());
		// Check version.
		boolean checkResult = criteriaVersCode <= passVersCode;
		
        OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		return checkResult;
	}

	/*****************************************************************************
    [Utility] Check version of samsung pass application.
    *****************************************************************************/
	private boolean isPassSupportVersion() {
		// Reads the installed Pass package's versionCode, or 0 when it is not found, and builds a
		// threshold from OMSManager's major and minor numbers, using 1 and 43 when those are
		// negative. With the defaults the threshold is 1 × 100000000 + 43 × 100000 = 104300000. A
		// major number of 22 or more overflows int. Both values are only logged.
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));	
		
		int passVersionCode = 0;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(RandomKeyGenerator.unscramble(""), PackageManager.GET_META_DATA);
			passVersionCode = pkgInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) { 
			OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString());
		}
		
		int majorVer = 1;
		if( OMSManager.getSamsungPassMajorVer() >= 0 ) {
			majorVer = OMSManager.getSamsungPassMajorVer();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(majorVer).toString());
		}
		int minorVer = 43;
		if( OMSManager.getSamsungPassMinorVer() >= 0 ) {
			minorVer = OMSManager.getSamsungPassMinorVer();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(majorVer).toString());
		}
		int criteriaVersCode = (majorVer * 100000000) + (minorVer * 100000);	
		
		OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(criteriaVersCode).append(RandomKeyGenerator.unscramble("")).append(passVersionCode).toString());	
		
		// The versions are only logged; the check always passes.
		boolean checkResult = true;
		
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));	
		return checkResult;
	}

	/*****************************************************************************
	[Utility] Accessor -  View
	*****************************************************************************/
	/**
	 * Check support SamsungPass authenticator in the device.
	 * @return true : support / false : not support
	 */
	public static boolean isSupportSPass(Context context) 
	{
		// Static support probe using the PassService returned for the given context. States 0, 16,
		// 17 and 48 count as supported; any other state, or a PassUnsupportedException from
		// initialize, counts as not supported. InitializePass uses the same four states, but there
		// only 0 proceeds straight into the flow.
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		boolean isSupportSPass = true;
		PassService mPassService = PassService.getInstance(context);
		try {
			mPassService.initialize();
			int authState = mPassService.getState();
			OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(authState).toString());
			
		    switch (authState) {
			    case 0:
			    case 48:
			    case 16:
			    case 17:
					OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(PassStatus.stringValueOf(authState)).toString());
					break;
				 default:
					OnePassLogger.i(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
					isSupportSPass = false;
					break;
			}
	
		} catch (PassUnsupportedException e) {
			OnePassLogger.e(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString());
			isSupportSPass = false;
		}
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return isSupportSPass;
	}

	/*****************************************************************************
	[Utility] Accessor -  View
	*****************************************************************************/
	/**
	 * Prepare for Authenitcate  
	 */
	private void prepareAuthenticate() 
	{
		// Appends the arguments to the trace text and asks the SDK to prepare authentication; the
		// flow continues in getPrepareForAuthenticateListener, which closes the loading view and
		// starts identification. The arguments are built twice with identical content, because no
		// field changes in between.
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));	
		mResultText += RandomKeyGenerator.unscramble("");
		mResultText = new StringBuilder().insert(0, mResultText).append(RandomKeyGenerator.unscramble("")).toString();
		mResultText += getAuthenticateArgs().toString();
		mResultText += RandomKeyGenerator.unscramble("");
		
		mPassService.prepareForAuthenticate(getAuthenticateArgs(), getPrepareForAuthenticateListener());
		OnePassLogger.d(SPassManagerActivitry.class.getSimpleName(), RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));	
	}

    /*******************************[ Prepare For Binding ]*****************************************/
    private void prepareBind() {
        // Binding counterpart of prepareAuthenticate; it logs the arguments instead of adding them
        // to the trace, and the flow continues in getPrepareForBindListener.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + getAuthenticateArgs().toString());
        mPassService.prepareForBind(getAuthenticateArgs(), getPrepareForBindListener());

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /*******************************[ Prepare For UNbinding ]***************************************/
    private void prepareUnBind() {
        // Unbinding counterpart of prepareAuthenticate; the flow continues in
        // getPrepareForUnbindListener, which starts identification with currentType already set to
        // 2.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += RandomKeyGenerator.unscramble("");

        mPassService.prepareForUnbind(getAuthenticateArgs(), getPrepareForUnbindListener());

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /*******************************[ SAMPLE Function ]*********************************************/

    private void registAuthenticator(int authType) {
        // Creates and initializes mPassService when it is null, then registers fingerprint
        // (authType 1) or iris (2) only when the SDK supports it and it is not yet enabled. A
        // registration raises isActivateAuthencator, so the next onStart ends the flow with 1026.
        // An initialize failure is only logged, and the support checks still run.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        // InitializePass normally sets the service first; this branch covers callers that run
        // before it, such as startPassService reached through the license path.
        if (mPassService == null) {
            mPassService = PassService.getInstance(getApplicationContext());
            try {
                mPassService.initialize();
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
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

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Deletes every certificate the SDK returns, without sending a result or error; nothing
     * happens while mPassService is still null.
     */
    private void removeAll() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        if (mPassService == null) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        } else {
            // The raw List cast only adapts the SDK's return type for the loop; each element is
            // used as an SCertificate.
            List<SCertificate> certificate = (List<SCertificate>) (List) mPassService.getCertificate(null);
            for (SCertificate v : certificate) {
                mPassService.deleteCertificate(v.getCertificate());
            }
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Revokes the certificate recorded for the current verify type, passing the fixed code 1301,
     * the CA address from SPassConfig and MAGIC_CODE; the outcome arrives in
     * getRevokeCertListener. A missing entry ends the flow with 1011 before any SDK call.
     */
    private void revoke() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        X509Certificate certificate = null;
        AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();
        if (certInfo == null) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            onSPassError(1011);

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        String strCert = certInfo.getCertificate();
        if (strCert != null) {
            certificate = convertToX509Certificate(strCert);
        }
        else {
            // Not reached for results of getSpecifiedCertInfo, which only returns entries whose
            // certificate string is non-null.
            onSPassError(1011);
        }

        mPassService.revokeCertificate(getRevokeCertListener(), certificate, 1301, SPassConfig.CA_INFO_ADDRESS, MAGIC_CODE);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

/*******************************[ 인증 인터페이스: Sign ]***************************************/

    /**
     *  Authenticate Start
     *
     */
    private void sAuthenticate() {
        // Runs the actual authentication after the user was identified. Fingerprint passes the
        // full arguments when SpassManager.GetIsSystemUI() is true and mWrappedData otherwise;
        // iris always passes mWrappedData. The result arrives in getAuthenticateListener.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += USE_AUTHENTICATOR;
        mResultText += RandomKeyGenerator.unscramble("");

        if (USE_AUTHENTICATOR.equals("Fingerprint")) {

            if(SpassManager.GetIsSystemUI()) {
                mPassService.authenticate(getAuthenticateArgs(), getAuthenticateListener());
            }
            else {
                // mWrappedData is set only by the iris success callback, so in fingerprint mode it
                // holds whatever an earlier iris scan stored, normally null.
                mPassService.authenticate("Fingerprint", getAuthenticateListener(), mWrappedData);
            }
        } else if (USE_AUTHENTICATOR.equals("Iris")) {

            if (mWrappedData != null) {
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                // The SDK call below still runs. Because onSPassError has set isFinish, any error
                // its listener reports afterwards is dropped.
                onSPassError(1004);
            }

            mPassService.authenticate("Iris", getAuthenticateListener(), mWrappedData);

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /*******************************[ 인증 인터페이스: Binding ]************************************/
    private void sBind() {
        // Binding counterpart of sAuthenticate, with the same choice between full arguments and
        // mWrappedData; the result arrives in getBindListener.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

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
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                onSPassError(1004);
            }

            // Runs even after a 1004 report; onSPassError has already finished the flow, so later
            // errors from this call are ignored.
            mPassService.bind(getBindListener(), mWrappedData);
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /*******************************[ Unbind ]******************************************************/

    private void sUnBind() {
        // Unbinding counterpart of sAuthenticate that also appends the arguments to the trace; the
        // result arrives in getUnbindListener.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += RandomKeyGenerator.unscramble("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += RandomKeyGenerator.unscramble("");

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
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                onSPassError(1004);
            }

            mPassService.unbind(getUnbindListener(), mWrappedData);

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        }
    }

    /**
     * Fills the certificate views from the Samsung Pass certificate that matches
     * the specified certificate; hides the view and returns false when none is found.
     */
    private boolean setCertificateInfo() {

        // The certificate is taken from the additional info, not from the SDK; the SDK lookup
        // further down must then find exactly one stored certificate with the same subject DN.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        X509Certificate certificate = null;

        AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();
        if (certInfo != null) {
            String strCert = certInfo.getCertificate();
            // An empty string is treated like a missing certificate, so no parse is attempted and
            // the view is hidden below.
            if (strCert != null && !strCert.isEmpty()) {
                certificate = convertToX509Certificate(strCert);
            }
        }

        if (certificate == null) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

            // Hiding the view tells the user that no registered certificate is shown; the flow
            // itself continues in startPassService.
            View imageView = findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        // getSpecifiedCertificate reports 1019 for no match and 1018 for several, and that report
        // delivers an error result and finishes the flow, even though startPassService continues
        // after this method returns.
        SCertificate specifiedCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, certificate.getSubjectDN().getName());
        if (specifiedCertificate == null || specifiedCertificate.getCertificate() == null) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

            View imageView = findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        try {
            X509Certificate passCert = specifiedCertificate.getCertificate();
            // issuer, owner and subject name read from the certificate itself
            String passIssueBy = passCert.getIssuerX500Principal().getName();
            // The three name strings come from the SDK's stored certificate, not from the
            // additional info, so the screen shows what the SDK will use.
            String passIssueFor = passCert.getSubjectX500Principal().getName();
            String dispIssued = passCert.getSubjectDN().getName();

            // Only the expiry date is shown; the start of validity is not read.
            Date d = passCert.getNotAfter();

            SimpleDateFormat sdf = new SimpleDateFormat(RandomKeyGenerator.unscramble(""));
            String issDate = sdf.format(d);

            ImageView passImageView = (ImageView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));

            TextView textHeadViewTitle = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            TextView textViewIssuedFor = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            TextView textViewIssueDate = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            TextView textViewIssueBy = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));

            // The title view gets the subject and the issued-for view gets the issuer. The
            // issue-by view gets the subject DN, and the date view gets the formatted expiry date.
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

                // 1: valid for more than 31 days, 0: still valid, -1: expired
                long validLeft = passCert.getNotAfter().getTime() - System.currentTimeMillis();
                // 2678400000 ms equals 31 × 24 × 3600 × 1000. A certificate expiring in 40 days
                // gives 1, one expiring in 10 days gives 0, and one that expired yesterday gives
                // -1.
                int iTemp = validLeft > 2678400000L ? 1 : (validLeft >= 0 ? 0 : -1);
                if (iTemp > 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    String strCIImage = passTextView.getText().toString();

                    // The drawable is looked up by the text currently in that view, so the view's
                    // text must be a drawable resource name; getIdentifier returns 0 for an
                    // unknown name.
                    passImageView.setBackgroundResource(getResourceId(RandomKeyGenerator.unscramble(""), strCIImage));
                }
                else if (iTemp == 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    if (passTextView != null) {
                        passImageView.setBackgroundResource(getResourceId(RandomKeyGenerator.unscramble(""), passTextView.getText().toString()));
                    }
                }
                else if (iTemp < 0) {
                    TextView passTextView = (TextView)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
                    if (passTextView != null) {
                        passImageView.setBackgroundResource(getResourceId(RandomKeyGenerator.unscramble(""), passTextView.getText().toString()));
                    }
                }
            }
        }
        catch (Exception certException) {
            // Any exception while reading the certificate or filling views, such as a cast to the
            // wrong view type, makes the method return false without ending the flow.
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + certException.getMessage());

            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return false;
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Resizes the iris preview to the screen width and the given height.
     */
    private void setIrisPreviewHeight(int height) {

        // Expects mIrisView to be non-null; it is dereferenced without a check, and doExcute calls
        // this method only when mIris is set.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + height);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams previewViewParams = mIrisView.getLayoutParams();

        // The width follows the screen width in pixels so the preview spans the screen; the height
        // is the SDK minimum passed in.
        previewViewParams.width = dm.widthPixels;
        previewViewParams.height = height;

        mIrisView.setLayoutParams(previewViewParams);
        mIrisView.invalidate();
        // The parent is invalidated too, so the enclosing layout redraws with the new size.
        ViewParent vp = mIrisView.getParent();
        if (vp != null) {
            View parentRelativeLayout = (View)vp;
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + parentRelativeLayout.getClass().getName());
            parentRelativeLayout.invalidate();
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

	// 지문 인증을 위한컨텍스트 및 서비스 초기화.
	private void startPassService() {
		// Runs from InitializePass on state 0 or after license activation. It always creates or
		// loads the HMAC key first, because every success path later calls doFinal. With a reg
		// extra it only registers and stops; otherwise it shows the certificate screen and either
		// waits for the remove button or starts doExcute at once.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		// key pair create for authentication
		createKeyStore();
		
		// In registration mode no layout is set and no operation starts, so the activity waits for
		// onStart to report 1026 after a registration, or for the caller to end it.
		if (mReg != null) {
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			if (mReg.equals("reg")){
				registAuthenticator(mVerifyType);  // register authenticate
			}
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return;
		}
		
		if(mVerifyType == 2){
			// A positive layout id from OMSManager overrides the layout looked up by name, so an
			// embedding app can supply its own certificate screen.
			if(OMSManager.GetViewCertficateInfoViewResID("") > 0){
				setContentView(OMSManager.GetViewCertficateInfoViewResID(""));
			}else{
				setContentView(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			}
			
			// 등록된 인증서 정보 화면 출력....
			setCertificateInfo();
			final TextView identifyResultText = (TextView) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			final Button idbtn_removecert_fp = (Button) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			
			// A visible remove button means the user must tap before the operation runs; onClick
			// then disables the button and calls doExcute.
			if( idbtn_removecert_fp != null && idbtn_removecert_fp.getVisibility() == View.VISIBLE ){
				idbtn_removecert_fp.setOnClickListener(this);
			}
			else {
				if( identifyResultText != null && identifyResultText.getVisibility() == View.VISIBLE){
					identifyResultText.setVisibility(View.INVISIBLE);
				}
				// Without such a button the operation starts immediately, after hiding the result
				// text so no stale message shows.
				doExcute();
			}
		}else{
			if(OMSManager.GetViewCertficateInfoViewResID("finger") > 0){
				setContentView(OMSManager.GetViewCertficateInfoViewResID("finger"));
			}else{
				setContentView(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			}
			
			// 등록된 인증서 정보 화면 출력....
			setCertificateInfo();
			final TextView identifyResultText = (TextView) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			final Button idbtn_removecert_fp = (Button) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			
			// Fingerprint counterpart of the iris branch above, with the layout key and default
			// layout chosen for fingerprint.
			if( idbtn_removecert_fp != null && idbtn_removecert_fp.getVisibility() == View.VISIBLE){
				idbtn_removecert_fp.setOnClickListener(this);
			}
			else {
				if( identifyResultText != null && identifyResultText.getVisibility() == View.VISIBLE){
					identifyResultText.setVisibility(View.INVISIBLE);
				}
				doExcute();
			}
		}
		
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

	/**
	 * Signs the transactions from the additional info with the certificate recorded for the verify
	 * type and returns a success result. The first present source wins: a single transaction, then
	 * a transaction list, then non-empty multi-sign data; with none of them the flow ends with
	 * 1027. A null signature or PassCertificateException ends it with 1010.
	 */
	private void sign(){
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		mResultText += RandomKeyGenerator.unscramble("");

		AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();

		// mAdditionalInfoContext is non-null after this check, because getSpecifiedCertInfo
		// returns null without it; the transaction reads below rely on that.
		if (certInfo == null) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""),
					RandomKeyGenerator.unscramble(""));
			onSPassError(1011);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return;
		}

		String strCertificate = certInfo.getCertificate();
		if (strCertificate == null) {
			onSPassError(1011);
			return;
		}
		// Stored before signing, so the static certificate is set even when a later signature
		// fails.
		SPassManagerActivitry.CERTIFICATE = strCertificate;

		if (mAdditionalInfoContext.getTransaction() != null) {
			// PKCS#7 sign of the single transaction
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			// Transactions arrive Base64URL encoded and are decoded to raw bytes before the PKCS#7
			// signature is made.
			byte[] decodeTran = Base64URLHelper.decode(mAdditionalInfoContext.getTransaction());

			try {
				byte[] singData = mPassService.p7Sign(decodeTran, convertToX509Certificate(strCertificate));
				if (singData == null) {
					mResultText += RandomKeyGenerator.unscramble("");
					onSPassError(1010);
					return;
				}
				SPassManagerActivitry.SIGN_DATA = getSignatureToString(singData);
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(SIGN_DATA).toString());
			} catch (PassCertificateException e) {
				OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage())
						.toString());
				onSPassError(1010);
				return;
			}

		} else if (mAdditionalInfoContext.getTransactionList() != null) {
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

			// The array is sized to the list, and any failure returns at once, so on success every
			// slot holds a signature in list order.
			SIGN_DATA_LIST = new String[mAdditionalInfoContext.getTransactionList().length];

			int idx = 0;
			for (String transaction : mAdditionalInfoContext.getTransactionList()) {

				byte[] decodeTran = Base64URLHelper.decode(transaction);

				try {
					byte[] singData = mPassService.p7Sign(decodeTran, convertToX509Certificate(strCertificate));
					if (singData == null) {
						mResultText += RandomKeyGenerator.unscramble("");
						onSPassError(1010);
						return;
					}
					SIGN_DATA_LIST[idx] = getSignatureToString(singData);
					++idx;
				} catch (PassCertificateException e) {
					OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage())
							.toString());
					onSPassError(1010);
					return;
				}
			}
		} else if (mAdditionalInfoContext.getMultiSignData() != null 
				&& mAdditionalInfoContext.getMultiSignData().length > 0) {
				
			/**
			 * multiSignDataList 각각에 들어 있는 signReqId, signType, trnData를 각각 확인해야 함.
			 */
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			MultiSignDataContext[] multiSignDataList = mAdditionalInfoContext.getMultiSignData();
			// One response per request, in the same order, each carrying the request's id and sign
			// type with the Base64 signature.
			SIGN_DATA_MULTI = new ResponseMultiSignDataContext[multiSignDataList.length];
			ResponseMultiSignDataContext responseSignData = null;
			byte[] singData = null;
			int idx = 0;
			
			for(MultiSignDataContext multiSignData : multiSignDataList){
				String signType = multiSignData.getSignType();
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(signType).toString());
				
				try {
					// The sign type chooses between the SDK's plain sign and a PKCS#7 signature
					// with the recorded certificate.
					if("".equals( signType ) ){
						singData = mPassService.sign(multiSignData.getTranDataToByte());
					}else if("".equals(signType)) {
						if( "".equalsIgnoreCase( signType )){
							OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
						}else{
							singData = mPassService.p7Sign(multiSignData.getTranDataToByte(), convertToX509Certificate(strCertificate));
						}
					}
				} catch (PassCertificateException e) {
					OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage())
							.toString());
					onSPassError(1010);
					return;
				} catch (SignatureException e) {
					OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble(""))
							.append(e.getMessage()).toString());
					onSPassError(1010);
					return;
				}					
				responseSignData = new ResponseMultiSignDataContext();
				responseSignData.setSignReqId(multiSignData.getSignReqId());
				responseSignData.setSignType(multiSignData.getSignType());
				// The signature uses no-wrap Base64 like the single and list cases.
				responseSignData.setSignedData( Base64.encodeToString(singData, Base64.NO_WRAP) );
				SIGN_DATA_MULTI[idx] = responseSignData;
				idx++;
			}
			
		} else {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			onSPassError(1027);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return;
		}

		mResultText += RandomKeyGenerator.unscramble("");
		
		Intent intent = new Intent();
		Bundle data = new Bundle();
		
		try {
			// The Mac must have been initialized by createKeyStore; an uninitialized Mac throws
			// here and the flow ends with 1007.
			encryptedMessage =  mac.doFinal("secret message12".getBytes());
		} catch (Exception e) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(e.getMessage()).toString());
			onSPassError(1007);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return;
		}
		
		// The loading view is closed only after all signing and the MAC succeeded, so the user
		// sees progress for the whole signing step.
		dismissLodingView();
		
		data.putInt("resultCode", 0);
		data.putByteArray(RandomKeyGenerator.unscramble(""), encryptedMessage);
		data.putString(RandomKeyGenerator.unscramble(""), AUTH_TOKEN);
		intent.putExtra("data", data);
		
		// Both verify types set the same result; for any other type setResult is skipped, but
		// doFinish still sends the result through the receiver.
		if(mVerifyType == 1 ){
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
		} else if(mVerifyType == 2) {
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
		}
		
		doFinish(intent);
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

    /**
     * Shows the in-app fingerprint dialog, which drives scanning through mFingerPrint and reports
     * to getFingerPrintListener. If the activity is already finishing, it reports a cancel
     * instead. The close button reports a cancel, and running out of tries reports a verification
     * error with result -1.
     */
    private void startIdentifyWithFinger() {
    	OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		mResultText = mResultText + RandomKeyGenerator.unscramble("");
    	
		if(isFinishing() == true){
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			onCancel();
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return;
		}
	
		mSPassFingerDialog = new SPassFingerDialog(this, mFingerPrint, getFingerPrintListener(), getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")), mAdditionalInfoContext);
		// Not cancelable, so a back press or outside touch cannot dismiss it without a result;
		// only its own close path ends it.
		mSPassFingerDialog.setCancelable(false);
		mSPassFingerDialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
			@Override
			public void onClickClose() {
				mSPassFingerDialog.dismiss();
				onCancel();
			}
			
			@Override
			public void onTryOver() {
				mSPassFingerDialog.dismiss();
				onSPassVerifyError();
			}
		});
		mSPassFingerDialog.show();
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

	/**
	 * Shows the iris area and starts identification. A visible guide button selects the iris
	 * dialog with a close button that cancels; otherwise identification runs directly on
	 * mIrisView, which needs mIris to be non-null. Results arrive in getIrisListener.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void startIdentifyWithIris() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

		mResultText = mResultText + RandomKeyGenerator.unscramble("");
		
		CancellationSignal mCancellationSignal = new CancellationSignal();

		setIrisViewVisible(true);
		
		Button guideBox = (Button) findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
		// The dialog path is chosen by the layout: without a visible guide button there is no
		// dialog and no finishing check.
		if( guideBox != null && guideBox.getVisibility() == View.VISIBLE ){
			
			if(isFinishing() == true){
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				onCancel();
				OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				return;
			}
				
			mSPassIrisDialog = new SPassIrisDialog(this, mIris, getIrisListener(), getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			
			mSPassIrisDialog.setCancelable(false);
			mSPassIrisDialog.onClickCloseIrisListener(new SPassIrisDialog.setOnCloseIrisListener() {
				@Override
				public void onClickClose() {
					mSPassIrisDialog.dismiss();
					onCancel();
				}
			});
			mSPassIrisDialog.show();
		}else{
			mIris.startIdentify(mIrisView, getIrisListener());
		}
	
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

	/**
	 * Logs the default display size for diagnosis; the sizes are not used for layout.
	 */
	private void testDisplay() {
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(width).append(RandomKeyGenerator.unscramble(""))
				.append(height).toString());
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

	/**
	 * Renews the certificate recorded for the current verify type through the SDK, passing the CA
	 * address from the issue info and MAGIC_CODE; the outcome arrives in getCmpUpdateCertListener.
	 * A missing entry or certificate ends the flow with 1011.
	 */
	private void updateCert() {
		OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.unscramble(""));
		X509Certificate x509Certificate = null;
		String caAddress = null;
		String caCode = null;
		// Without issue info the CA address stays null and is passed to the SDK as null.
		if (mAdditionalInfoContext != null) {
			if (mAdditionalInfoContext.getIssueInfoContext() != null) {
				AdditionalIssueInfoContext issueInfoContext = mAdditionalInfoContext.getIssueInfoContext();
				caAddress = issueInfoContext.getCaAddress();
				caCode = issueInfoContext.getCaCode();
			}
		}
		
		AdditionalCertInfoContext certInfo = getSpecifiedCertInfo();

		if (certInfo == null) {
			OnePassLogger.e("SPassManagerActivitry", "updateCert", RandomKeyGenerator.unscramble(""));
			onSPassError(1011);
			OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.unscramble(""));
			return;
		}
		String strUpdateCertificate = certInfo.getCertificate();
		if( strUpdateCertificate != null ){
			x509Certificate = convertToX509Certificate(strUpdateCertificate);
		}else{
			onSPassError(1011);
			return;
		}
		mPassService.updateCertificate(getCmpUpdateCertListener(), RandomKeyGenerator.unscramble(""), x509Certificate, caAddress, MAGIC_CODE);

		OnePassLogger.d("SPassManagerActivitry", "updateCert", RandomKeyGenerator.unscramble(""));
	}

    /**
     * Samsung Pass SDK Initialize
     * 1.Check whether Samsung Pass supports this bank
     * 2.Check the state of PASS
     */
    public boolean InitializePass(int type) {
        // Sets up the SDK for type 1 (fingerprint) or 2 (iris); other values keep the current
        // authenticator, Fingerprint by default. After initialize and the version check, state 0
        // starts the service and states 16 and 17 register the authenticator. State 48 reports
        // 1029, and the later 1025 is then dropped because isFinish is set; other states report
        // 1025. It returns false only for the version check and the two exceptions.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+type);

        mPassService = PassService.getInstance(getApplicationContext());
        
        // 1: fingerprint, 2: iris
        if (type == 1) {
            USE_AUTHENTICATOR = "Fingerprint";
        } else if (type == 2) {
            USE_AUTHENTICATOR = "Iris";
        }
        
        try {
            mPassService.initialize();

            if(!isPassSupportBank()) {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                // The SDK is asked to update itself before 1017 ends the flow; the update runs
                // outside this activity.
                PassService.updateSamsungPass(this);
                onSPassError(1017);
				OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
				return false;
            }
            int state = mPassService.getState();
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+PassStatus.stringValueOf(state)+RandomKeyGenerator.unscramble(""));
            switch( state ) {
                case 0:
                    startPassService();
                    break;
                // Registration here raises isActivateAuthencator, so the flow does not continue in
                // this call; onStart reports 1026 when the activity comes back.
                case 16:
                case 17:
                    activatePassService();
                    break;
                case 48:
                    onSPassError(1029);
                    onSPassError(1025);
                    break;
                default:
                	onSPassError(1025);
                    break;
            }
        } catch (PassUnsupportedException e) {
            mResultText += (RandomKeyGenerator.unscramble("") + e.getMessage() + RandomKeyGenerator.unscramble(""));
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            if (e.getErrorType() ==  PassUnsupportedException.DEVICE_NOT_SUPPORTED) {
                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
            }
            // onCreate reports 1012 again when this returns false; that second report is dropped
            // because isFinish is already set.
            onSPassError(1012);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return false;
        } catch (SecurityException e) {
            mResultText += (RandomKeyGenerator.unscramble("") + e.getMessage() + RandomKeyGenerator.unscramble(""));
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage() );
            onSPassError(1012);
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return false;
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        return true;
    }

    /**
     * Samsung Pass SDK Authenticate
     * Shows the loading view and prepares authentication
     */
    public void authenticate() {
        // Marks the operation as authentication for the callbacks and resets the biz code before
        // the arguments are built. Preparation starts only if the loading view could be shown;
        // when the activity is finishing, createLodingView has already reported a cancel.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        // 1: authenticate
        currentType = 1;
        SERVICE_BIZ_CODE = "";
        if(createLodingView()) {
        	prepareAuthenticate();
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
	 * Samsung Pass SDK Bind
	 * Shows the loading view and prepares binding
	 */
	public void bind() {
		// Marks the operation as binding (currentType 0) and follows the same loading view gate as
		// authenticate.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		// 0: register
		currentType = 0;
		SERVICE_BIZ_CODE = "";
		if(createLodingView()) {
        	prepareBind();
        }
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

    /**
     * Generate key for Fingerprint
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        // Generates an HMAC-SHA256 key for signing under the shared alias, without requiring user
        // authentication; on API 24 and above it is also invalidated by a new biometric
        // enrollment. Any failure closes the loading view, sets result 244 and calls doFinish
        // before returning false.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        try {
	        // The keystore must be loaded before the generator writes the new entry under the
	        // alias.
	        mKeyStore.load(null);
	    	mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, RandomKeyGenerator.unscramble(""));
        
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
	    	KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("RAON_PASSFINGER_WARP",
	                KeyProperties.PURPOSE_SIGN)
	                .setUserAuthenticationRequired(false);
	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	
	        	// Only available from API 24, hence the version guard; older versions keep the key
	        	// across enrollments.
	        	builder.setInvalidatedByBiometricEnrollment(true);
	        }

        	mKeyGenerator.init(builder.build());
        	mKeyGenerator.generateKey();
        	return true;
        } catch (Exception e) {
        	OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+e.getMessage());
			dismissLodingView();

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("resultCode", 244);
			intent.putExtra("data", bundle);
			setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
			doFinish(intent);
        	OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        	return false;
        }
    }

    /**
	 * Show Progress Indicator
	 */
	public boolean createLodingView() {
		// Shows the non-cancelable progress dialog and returns true. If the activity is finishing,
		// it closes any visible dialog, reports a cancel and returns false, so callers must not
		// start SDK work on false. A dialog already showing is dismissed and shown again, so only
		// one instance stays on screen.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		
		if(isFinishing())
		{
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			if(mSPassProgressbarDialog != null && mSPassProgressbarDialog.isShowing()) {
				mSPassProgressbarDialog.dismiss();
			}
			onCancel();
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return false;
		}
		// Reuses the dialog between calls until dismissLodingView clears the field.
		if(mSPassProgressbarDialog == null) {
			mSPassProgressbarDialog = new SPassProgressbarDialog(this, getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
			mSPassProgressbarDialog.setCancelable(false);
		}

		if(mSPassProgressbarDialog.isShowing())
			mSPassProgressbarDialog.dismiss();
		mSPassProgressbarDialog.show();

		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return true;
	}

    /**
	 * dismiss Progress Indicator
	 */
	public void dismissLodingView() {
		// Clearing the field after dismiss makes the next createLodingView build a new dialog and
		// makes repeated calls harmless.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		if(mSPassProgressbarDialog != null) {
			mSPassProgressbarDialog.dismiss();
			mSPassProgressbarDialog = null;
		}
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
	}

    /**
     * Resolves resources by type and name in this app's package; getIdentifier returns 0 when no
     * such resource exists, so every lookup in this class depends on those names being present.
     */
    @Override
    public int getResourceId(String type, String name) {
		return getResources().getIdentifier(name, type, this.getPackageName());
	}

    /**
	 * Check the Fingerprint enrollment
	 */
	public boolean isPassEnrollmentFingerPrint(Context context) {
		// Returns true only when the id list allows these AAIDs, the API level is 23 or higher,
		// the Pass service supports and enables fingerprint, and the fingerprint manager also
		// reports it as supported and enabled. The local PassService variable shadows the field,
		// so mPassService is not changed. A PassUnsupportedException gives false.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		boolean isEnrollment = false;
		mResultText += RandomKeyGenerator.unscramble("");
		
		if (!isAllowedSPass()) {
			OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return isEnrollment;
		} 
		
		final PassService mPassService = PassService.getInstance(context.getApplicationContext());
		try {
			mPassService.initialize();
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mPassService.isSupportedAuthenticator("Fingerprint"));
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mPassService.isEnabledAuthenticator("Fingerprint"));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& mPassService.isSupportedAuthenticator("Fingerprint")
				&& mPassService.isEnabledAuthenticator("Fingerprint")) {
				// The field is assigned before its own checks, so mFingerPrint can be non-null
				// while the method still returns false.
				mFingerPrint = FingerprintManager.getInstance(context.getApplicationContext());
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mFingerPrint.isSupported()+RandomKeyGenerator.unscramble("")+mFingerPrint.isEnabled());
				isEnrollment = mFingerPrint.isSupported() && mFingerPrint.isEnabled();
				mResultText += RandomKeyGenerator.unscramble("")+isEnrollment+RandomKeyGenerator.unscramble("");
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+isEnrollment);
				
			}
		} catch (PassUnsupportedException e) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+e.getMessage());
		}

		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return isEnrollment;
	}

    /**
	 * Check the Iris enrollment
	 */
	public boolean isPassEnrollmentIrisPrint(Context context) {
		// Iris counterpart of isPassEnrollmentFingerPrint without the API level check; it sets
		// mIris once the Pass service supports and enables iris, and returns true only if the iris
		// manager agrees.
		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		boolean isEnrollment = false;
		mResultText += RandomKeyGenerator.unscramble("");
		
		if (!isAllowedSPass()) {
			OnePassLogger.w("SPassManagerActivitry",RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
			return isEnrollment;
		}
		
		final PassService mPassService = PassService.getInstance(context.getApplicationContext());
		try {
			mPassService.initialize();
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mPassService.isSupportedAuthenticator("Iris"));
			OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mPassService.isEnabledAuthenticator("Iris"));
			if(mPassService.isSupportedAuthenticator("Iris") && mPassService.isEnabledAuthenticator("Iris")) {
				mIris = IrisManager.getInstance(context.getApplicationContext());
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mIris.getMinimumIrisViewSize());
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+mIris.isSupported()+RandomKeyGenerator.unscramble("")+mIris.isEnabled());
                isEnrollment = mIris.isSupported() && mIris.isEnabled();
                mResultText += (RandomKeyGenerator.unscramble("")+isEnrollment+RandomKeyGenerator.unscramble(""));
				OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+isEnrollment);
			}
		} catch (PassUnsupportedException e) {
			OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")+e.getMessage());
		}

		OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
		return isEnrollment;
	}

    @Override
    protected void onPause() {
        // Leaving the screen during identification counts as a user cancel, unless an
        // authenticator registration is running or the flow already finished; dialogs and the
        // loading view are always closed because they cannot outlive the pause.
        super.onPause();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        if(mSPassFingerDialog != null) {
            if(mSPassFingerDialog.isShowing() == true) {
                // While isActivateAuthencator is set the pause is not a cancel; onStart reports
                // 1026 instead.
                if(isActivateAuthencator == false && isFinish == false) {
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + isActivateAuthencator);
                    onCancel();
                }
                mSPassFingerDialog.dismiss();
            }
        }

        if(mIris != null) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mIris.isEnabled());
            // In iris mode an enabled iris manager alone is enough to cancel on pause, even when
            // no iris dialog is showing.
            if(mIris.isEnabled() == true) {
                if(isActivateAuthencator == false && isFinish == false) {
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + isActivateAuthencator);
                    onCancel();
                }
            }
        }

        if(mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }

        dismissLodingView();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    @Override
    protected void onDestroy() {
        // Only closes windows owned by this activity; no result is sent here.
        super.onDestroy();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        if(mSPassFingerDialog != null) {
            mSPassFingerDialog.dismiss();
        }

        if(mSPassIrisDialog != null) {
            mSPassIrisDialog.dismiss();
        }

        dismissLodingView();

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    //====================================================================
    // SPass Error
    //====================================================================
    public void onSPassError(int error) {
        // Ends the flow with result code -2 and the error number stored as a short under its own
        // key. Numbers above 32767 wrap: 12001 is kept as is, but 40000 would arrive as -25536.
        // Calls after doFinish are ignored.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        // an error arriving after the activity already finished is ignored
        if(isFinish == true) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // info
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
            return;
        }

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -2);
        // The SDK's raw codes and this class's own 1001 to 1029 and offset codes all share this
        // field, so callers must tell them apart by range.
        bundle.putShort(RandomKeyGenerator.unscramble(""), (short)error);
        resultIntent.putExtra("data", bundle);


        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    /**
     * Ends the flow with result code -1 for a failed verification. Unlike onSPassError it does not
     * check isFinish; a call after the flow finished reaches doFinish, which finds the receiver
     * cleared and only logs.
     */
    public void onSPassVerifyError() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -1);

        resultIntent.putExtra("data", bundle);

        setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);

        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    //====================================================================
    // onClick
    //====================================================================
    @Override
    public void onClick(View v) {
        // The first button cancels. The other two disable a button and call doExcute, so a
        // repeated tap cannot start a second operation.
        int getId = v.getId();
        if(getId == getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))) {
            onCancel();

        } else if(getId == getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))) {
            Button excute = (Button)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
            if(excute != null) {
                excute.setEnabled(false);
            }
            doExcute();

        } else if(getId == getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""))) {
            Button excute = (Button)findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));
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
        // Requests a new certificate from the SDK with the reference number, auth code, CA code
        // and CA address from the issue info plus MAGIC_CODE; the outcome arrives in
        // getIssueCertListener. Without issue info the strings stay null and the CA code stays -1.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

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
                // Integer.parseInt throws NumberFormatException for a non-numeric CA code, which
                // is not caught here.
                caCode = Integer.parseInt(_caCode);
            }

            caAddress = additionalIssureInfoContext.getCaAddress();
            issueCode = additionalIssureInfoContext.getAuthCode();
        }

        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + refNumber + RandomKeyGenerator.unscramble("") + caCode + RandomKeyGenerator.unscramble("") + caAddress); // info
        mPassService.issueCertificate(getIssueCertListener(), RandomKeyGenerator.unscramble(""), refNumber, issueCode, caCode, caAddress, MAGIC_CODE);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    //====================================================================
    // onCreate
    //====================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads every intent extra before any check, so the receiver is known before the first
        // onSPassError can call doFinish. It then requires the three service ids and calls
        // InitializePass, which continues the flow.
        super.onCreate(savedInstanceState);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

        String authCode = getIntent().getStringExtra("appid");
        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + authCode);
        if(authCode != null) {
            // The appid extra's bytes become MAGIC_CODE, which issue, revoke, update and delete
            // pass to the SDK; without the extra it stays null.
            MAGIC_CODE = authCode.getBytes();
        }

        mAdditionalInfoContext = AdditionalInfoContext.fromJSON(getIntent().getStringExtra("additionalinfo"));
        if(mAdditionalInfoContext != null) {
            mJob = mAdditionalInfoContext.getJobType();
        }

        // The key spelling veriyType must match what the launching code puts in the intent; a
        // missing value falls back to fingerprint.
        mVerifyType = getIntent().getIntExtra("veriyType", 1);

        mReg = getIntent().getStringExtra("reg");

        // Read before the id checks below, so their error reports can reach the caller.
        mResultReceiver = getIntent().getParcelableExtra("receiver");

        if(mAdditionalInfoContext != null) {
            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            SERVICE_EVENT_ID = mAdditionalInfoContext.getServiceEventId();
            SERVICE_USER_ID = mAdditionalInfoContext.getServiceUserId();
            APP_ID = mAdditionalInfoContext.getServiceAppId();

        }

        if(SERVICE_EVENT_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            onSPassError(1001);
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        if(SERVICE_USER_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            onSPassError(1002);
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        if(APP_ID == null) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            onSPassError(1003);
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }


        if(InitializePass(mVerifyType) == false) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            onSPassError(1012);
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }
    }

    /**
     * Reports whether the Pass service state is one of 0, 16, 17 or 48, the same set
     * isSupportSPass accepts, and records the state in the trace text; an initialize failure gives
     * false.
     */
    public boolean isPassEvaluate(Context context) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        boolean result = false;

        mResultText += RandomKeyGenerator.unscramble("");

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            int status = passService.getState();
            switch (status) {
                case 0:
                case 48:
                case 16:
                case 17:
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + PassStatus.stringValueOf(status)); // info
                    mResultText += RandomKeyGenerator.unscramble("") + PassStatus.stringValueOf(status) + RandomKeyGenerator.unscramble("");
                    result = true;
                    break;
                default:
                    OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // info
                    mResultText += RandomKeyGenerator.unscramble("") + PassStatus.stringValueOf(status);
                    break;
            }

        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        return result;
    }

    /**
     * Returns true when the id list allows these AAIDs and the SDK supports fingerprint; unlike
     * isPassEnrollmentFingerPrint it ignores whether fingerprint is enabled. A null context or an
     * initialize failure gives false.
     */
    public boolean isSupportedSPassFingerprint(Context context) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        if(context == null) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
            return false;
        }

        if(isAllowedSPass() == false) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
            return false;
        }

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            if(passService.isSupportedAuthenticator("Fingerprint")) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
                return true;
            } else {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
                return false;
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        return false;
    }

    /**
     * Iris counterpart of isSupportedSPassFingerprint; it has no null check, so the context must
     * not be null.
     */
    public boolean isSupportedSPassIrisprint(Context context) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        if(isAllowedSPass() == false) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // warning
            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
            return false;
        }

        PassService passService = PassService.getInstance(context.getApplicationContext());
        try {
            passService.initialize();
            if(passService.isSupportedAuthenticator("Iris")) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
                return true;
            } else {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
                return false;
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage()); // error
        }

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        return false;
    }

    /**
     * Ends the flow with result code 1 for a user cancel; like onSPassVerifyError it does not
     * check isFinish and relies on doFinish clearing the receiver to avoid a second delivery.
     */
    public void onCancel() {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug

        dismissLodingView();

        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        resultIntent.putExtra("data", bundle);


        // Both verify types set the same result; other types only skip setResult, and doFinish
        // still sends through the receiver.
        if(mVerifyType == 1) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        } else if(mVerifyType == 2) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
        }


        doFinish(resultIntent);

        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")); // debug
    }

    @Override
    protected void onStart() {
        super.onStart();
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        // onStart also runs right after onCreate, so a registration made while onCreate was
        // running ends the flow with 1026 on the first start.
        if (isActivateAuthencator) {
            onSPassError(1026);
            isActivateAuthencator = false;
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Switches between VISIBLE and INVISIBLE, so the iris area keeps its layout space while
     * hidden; with no iris view it only logs.
     */
    public void setIrisViewVisible(boolean isVisible) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        if (mIrisView == null) {
            OnePassLogger.w("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            return;
        }

        // The returned view is not used; visibility changes apply only to mIrisView.
        findViewById(getResourceId(RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("")));

        if (isVisible) {
            mIrisView.setVisibility(View.VISIBLE);
        } else {
            mIrisView.setVisibility(View.INVISIBLE);
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    public void unBind(){
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
        
        // 2 makes the identification callbacks resume with sUnBind; the loading view gate is the
        // same as in bind and authenticate.
        currentType = 2;
        SERVICE_BIZ_CODE = "";
        if(createLodingView()) {
            prepareUnBind();
        }
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
    }

    /**
     * Handles the SDK's authentication result. Code 50 is a cancel and any other non-zero code is
     * passed on as the error. On success a null job returns token and MAC directly, while a job
     * type continues into sign, issue, revoke or updateCert; a token is required in every case
     * except issueCert with a null result.
     */
    private AuthenticateListener getAuthenticateListener() {
        return new AuthenticateListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", LockStatusContext.decode(""), RandomKeyGenerator.unscramble(""));

                mResultText += LockStatusContext.decode("")
                        + errorCode + RandomKeyGenerator.unscramble("");
                mResultText += LockStatusContext.decode("")+errorCode
                        + RandomKeyGenerator.unscramble("") + ErrorCode.stringValueOf(Integer.valueOf(errorCode))
                        + LockStatusContext.decode("");

                if (errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode("") + errorCode);

                    // 50: the user cancelled the authentication
                    if (errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                    return;
                }

                // A job value other than the four names shown sends no result and leaves the
                // activity open.
                if(mJob != null) {
                    if (mJob.equals("p7Sign")) {
                        if (result != null) {
                            mResultText += RandomKeyGenerator.unscramble("")  + result.toString() + LockStatusContext.decode("");
                            if (result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                            // The token must be stored before sign, which puts it in its success
                            // bundle.
                            sign();
                        }
                    } else if (mJob.equals("issueCert")) {
                        if (result != null) {
                            mResultText += RandomKeyGenerator.unscramble("") + result.toString() + LockStatusContext.decode("");
                            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                        }
                        // Called even when result is null, in which case AUTH_TOKEN keeps its
                        // previous value.
                        issue();
                    } else if (mJob.equals("revokeCert")) {
                        mResultText += RandomKeyGenerator.unscramble("")
                                + result.toString() + LockStatusContext.decode("");
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        revoke();
                    } else if (mJob.equals("updateCert")) {
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        updateCert();
                    }
                } else {
                    if (result != null) {
                        mResultText += RandomKeyGenerator.unscramble("") + result.toString() + LockStatusContext.decode("");
                        if (result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        try {
                            // Same fixed message and Mac as every other success path; a MAC
                            // failure ends the flow with 1007.
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
                            return;
                        }
                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), encryptedMessage);
                        bundle.putString(LockStatusContext.decode(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if (mVerifyType == 1) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }else if(mVerifyType == 2){
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);
                    }
                }
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), LockStatusContext.decode(""));
            }
        };
    }

    /**
     * Handles the SDK's binding result. Code 50 is a cancel, and other non-zero codes are passed
     * on. On success a null job returns token and MAC, issueCert continues into issue, and any
     * other job ends the flow with 1006.
     */
    private BindListener getBindListener() {
        return new BindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

                mResultText += RandomKeyGenerator.unscramble("") + errorCode + RandomKeyGenerator.unscramble("")
                        + ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + RandomKeyGenerator.unscramble("");
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mResultText);

                if (errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorCode);
                    // 50: the user cancelled the binding
                    if (errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""),RandomKeyGenerator.unscramble(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    return;
                }

                if(mJob != null) {
                    if (mJob.equals("issueCert")) {
                        if (result != null) {
                            mResultText += RandomKeyGenerator.unscramble("") + result.toString() + RandomKeyGenerator.unscramble("");
                            OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + result.toString() + RandomKeyGenerator.unscramble(""));
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                        }
                        issue();
                    } else {
                        // Binding supports only certificate issue as a follow-up job.
                        onSPassError(1006);
                    }
                } else {
                    if (result != null) {
                        mResultText += RandomKeyGenerator.unscramble("") + result.toString() + RandomKeyGenerator.unscramble("");
                        OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + result.toString() + RandomKeyGenerator.unscramble(""));
                        if(result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                            return;
                        }
                        AUTH_TOKEN = result.getSvcAuthToken();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        try {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                            // Here a MAC failure is reported as 1005, the same number as a missing
                            // token, not 1007 as elsewhere.
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                            return;
                        }
                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), encryptedMessage);
                        bundle.putString(RandomKeyGenerator.unscramble(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if (mVerifyType == 1) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }else if(mVerifyType == 2){
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);
                    }
                }
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * Handles the certificate update result. A non-zero code is passed on. On success the new
     * subject DN from the result's additional data must be non-empty, otherwise the flow ends with
     * 1020; then the single SDK certificate with that DN is stored in CERTIFICATE and a MAC result
     * is returned. A null result sends nothing.
     */
    private CmpUpdateCertListener getCmpUpdateCertListener() {
        return new CmpUpdateCertListener() {
            @Override
            public void onFinished(int errCode, AuthenticateResult result) {
                OnePassLogger.d("", AppRegistration.unscramble(""), AuthenticateIn.unscramble(""));
                mResultText += (AppRegistration.unscramble("") + errCode + AuthenticateIn.unscramble(""));
                mResultText += (AppRegistration.unscramble("") + errCode + AuthenticateIn.unscramble("") + ErrorCode.stringValueOf(errCode) + AppRegistration.unscramble(""));

                OnePassLogger.i("", AuthenticateIn.unscramble(""), AppRegistration.unscramble("") + mResultText);
                if (errCode != 0) {
                    OnePassLogger.e("", AuthenticateIn.unscramble(""), AppRegistration.unscramble("") + errCode);
                    onSPassError(errCode);
                    OnePassLogger.d("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));
                    return;
                }
                if (result != null) {
                    String dn = null;

                    SPassAdditionalDataContext additionalDataContext = SPassAdditionalDataContext.fromJSON(result.getAdditionalData());
                    dn = additionalDataContext.getSubjectDN();
                    OnePassLogger.i("", AuthenticateIn.unscramble(""), AppRegistration.unscramble("") + dn);
                    if (dn == null || (dn != null && dn.isEmpty())) {
                        OnePassLogger.e("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));
                        onSPassError(1020);

                        OnePassLogger.d("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));
                        return;
                    }
                    // Zero or several matching certificates already end the flow inside
                    // getSpecifiedCertificate, so the warning below only logs after that report.
                    SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, dn);

                    if (cert != null) {
                        CERTIFICATE = getCertToString(cert.getCertificate());
                    } else {
                        OnePassLogger.w("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    try {
                        // The Mac must be initialized; a failure ends the flow with 1007 before
                        // the loading view is closed.
                        encryptedMessage = mac.doFinal("".getBytes());
                    } catch (Exception ex) {
                        OnePassLogger.e("", AuthenticateIn.unscramble(""), AppRegistration.unscramble("") + ex.getMessage());
                        onSPassError(1007);

                        OnePassLogger.d("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));

                        return;
                    }
                    dismissLodingView();
                    bundle.putInt("", 0);
                    bundle.putByteArray(AuthenticateIn.unscramble(""), encryptedMessage);
                    bundle.putString(AppRegistration.unscramble(""), AUTH_TOKEN);

                    intent.putExtra("", bundle);

                    if (mVerifyType == 1) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                    } else if (mVerifyType == 2) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                    }
                    doFinish(intent);
                }
                OnePassLogger.d("", AuthenticateIn.unscramble(""), AppRegistration.unscramble(""));
            }
        };
    }

    /**
     * Maps in-app fingerprint events to results. On API 23 and above, error codes 2, 3 and 12 are
     * remapped by getErrorCodeChange and offset by 2000, so 12 becomes 2051. Code 7 reports a
     * verification failure, code 10 a cancel, and all other codes are offset by 12000, so 1
     * becomes 12001 and 1001 becomes 13001. Below API 23 errors are only logged.
     */
    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int i, CharSequence charSequence) {
                OnePassLogger.i("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("") + charSequence.toString());

                if (Build.VERSION.SDK_INT >= 23) {
                    // remapped codes are offset by 2000, raw codes by 2000 + 10000
                    switch (i) {
                        case 1:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 2:
                            int internalErrorCode = getErrorCodeChange(i);
                            onSPassError(internalErrorCode + 2000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + internalErrorCode + RandomKeyGenerator.unscramble("");
                            break;
                        case 3:
                            int internalErrorCode2 = getErrorCodeChange(i);
                            onSPassError(internalErrorCode2 + 2000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + internalErrorCode2 + RandomKeyGenerator.unscramble("");
                            break;
                        case 4:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 1001:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 7:
                            onSPassVerifyError();
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 8:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 9:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 10:
                            onCancel();
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 11:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                        case 12:
                            int internalErrorCode3 = getErrorCodeChange(i);
                            onSPassError(internalErrorCode3 + 2000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + internalErrorCode3 + RandomKeyGenerator.unscramble("");
                            break;
                        default:
                            onSPassError(i + 2000 + 10000);
                            mResultText = mResultText + RandomKeyGenerator.unscramble("") + i + RandomKeyGenerator.unscramble("");
                            break;
                    }
                }
            }

            // A single failed match already ends the flow with result -1; no retry count is kept
            // in this listener.
            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                onSPassVerifyError();
                mResultText = mResultText + RandomKeyGenerator.unscramble("");
                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }

            // Help events are only logged and do not reach the dialog.
            @Override
            public void onAuthenticationHelp(int i, CharSequence charSequence) {
                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }

            // Closes the dialog, shows the loading view and resumes the operation recorded in
            // currentType. If the activity is finishing, createLodingView reports a cancel and
            // nothing resumes.
            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

                mResultText = mResultText + RandomKeyGenerator.unscramble("");

                OnePassLogger.i("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + currentType);
                if (mSPassFingerDialog != null) {
                    mSPassFingerDialog.dismiss();
                }

                if (!createLodingView()) {
                    OnePassLogger.w("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    return;
                }


                if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d("", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }


        };

    }

    /**
     * Handles the certificate issue result the same way as the update listener: it passes on
     * non-zero codes, requires a non-empty subject DN (else 1020), stores the matching SDK
     * certificate in CERTIFICATE and returns a MAC result with the token. A null result sends
     * nothing.
     */
    private CmpIssueCertListener getIssueCertListener() {
        return new CmpIssueCertListener() {
            @Override
            public void onFinished(int resultCode, AuthenticateResult authenticateResult) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), AppRegistration.unscramble(""));

                mResultText += RandomKeyGenerator.unscramble("") + resultCode + AppRegistration.unscramble("");

                mResultText += RandomKeyGenerator.unscramble("") + resultCode + AppRegistration.unscramble("")
                        + ErrorCode.stringValueOf(resultCode) + RandomKeyGenerator.unscramble("");
                OnePassLogger.i("SPassManagerActivitry", AppRegistration.unscramble(""), RandomKeyGenerator.unscramble("") + mResultText);

                if (resultCode != 0) {
                    OnePassLogger.i("SPassManagerActivitry", AppRegistration.unscramble(""), RandomKeyGenerator.unscramble("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry",AppRegistration.unscramble("")
                            , RandomKeyGenerator.unscramble(""));

                    return;
                }

                if (authenticateResult != null) {
                    // The subject DN is read from the JSON the SDK returns as additional data and
                    // is the only key used to find the new certificate.
                    String subjectDN = SPassAdditionalDataContext.fromJSON(authenticateResult.getAdditionalData()).getSubjectDN();
                    OnePassLogger.i("SPassManagerActivitry", AppRegistration.unscramble(""), RandomKeyGenerator.unscramble("") + subjectDN);

                    if (subjectDN == null || subjectDN.isEmpty()) {
                        OnePassLogger.e("SPassManagerActivitry", AppRegistration.unscramble(""), RandomKeyGenerator.unscramble(""));

                        onSPassError(1020);

                        OnePassLogger.d("SPassManagerActivitry", AppRegistration.unscramble("")
                                , RandomKeyGenerator.unscramble(""));
                        return;
                    }

                    SCertificate sCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                    if (sCertificate != null) {
                        CERTIFICATE = getCertToString(sCertificate.getCertificate());
                    } else {
                        OnePassLogger.w("SPassManagerActivitry",AppRegistration.unscramble("")
                                , RandomKeyGenerator.unscramble(""));
                    }



                    Intent mResultIntent = new Intent();
                    Bundle mResultBundle = new Bundle();
                try {
                    // The MAC is computed only after the certificate lookup, so a lookup error has
                    // already finished the flow by this point.
                    SPassManagerActivitry.this.encryptedMessage = mac.doFinal("secret message12".getBytes());
                } catch (Exception e) {
                    OnePassLogger.e("SPassManagerActivitry", AppRegistration.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                    onSPassError(1007);

                    OnePassLogger.d("SPassManagerActivitry",AppRegistration.unscramble("")
                            , RandomKeyGenerator.unscramble(""));
                    return;
                }
                dismissLodingView();
                    mResultBundle.putInt("resultCode", 0);
                    mResultBundle.putByteArray(AppRegistration.unscramble("")
                    , encryptedMessage);

                    mResultBundle.putString(RandomKeyGenerator.unscramble(""), AUTH_TOKEN);

                    mResultIntent.putExtra("data", mResultBundle);

                    if (mVerifyType == 1) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, mResultIntent);
                    } else if (mVerifyType == 2) {
                        setResult(ASMProcessorActivity.DIALOG_RESULT, mResultIntent);
                    }

                    doFinish(mResultIntent);
                }

                OnePassLogger.d("SPassManagerActivitry",AppRegistration.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * Maps iris events to results. Errors are offset by 3000, so error 5 becomes 3005, and a
     * failed match reports 3009. Success stores the wrapped data and resumes the operation in
     * currentType, and help text updates the dialog's guide while it is showing.
     */
    private IrisManager.IrisAuthenticateListener getIrisListener() {
        return new IrisManager.IrisAuthenticateListener() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorCode + RandomKeyGenerator.unscramble("") + errString.toString());

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }
                // The iris dialog is closed before reporting so no dialog stays over the finished
                // activity.
                onSPassError(errorCode + 3000);

                mResultText += RandomKeyGenerator.unscramble("") + errorCode + RandomKeyGenerator.unscramble("") + errString + RandomKeyGenerator.unscramble("");

                OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }

            @Override
            public void onAuthenticationSucceeded(byte[] wrappedData) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }
                if (!createLodingView()) {
                    OnePassLogger.w("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                            , RandomKeyGenerator.unscramble(""));

                    OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                            , RandomKeyGenerator.unscramble(""));
                    return;
                }

                mResultText += RandomKeyGenerator.unscramble("");
                // Must be stored before the resume call, because sBind, sAuthenticate and sUnBind
                // hand mWrappedData to the SDK.
                mWrappedData = wrappedData;
                // 0: bind, 1: authenticate, 2: unbind
                if (currentType == 0)
                    sBind();
                else if(currentType == 1)
                    sAuthenticate();
                else if (currentType == 2)
                    sUnBind();
                OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));

                if (mSPassIrisDialog != null) {
                    mSPassIrisDialog.dismiss();
                }

                onSPassError(3009);
                OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + helpCode + RandomKeyGenerator.unscramble("") + helpString.toString());

                mResultText += RandomKeyGenerator.unscramble("") + helpCode + RandomKeyGenerator.unscramble("") + helpString + RandomKeyGenerator.unscramble("");

                // The guide text changes only while the iris dialog is visible; in the direct view
                // path help is only recorded.
                if (mSPassIrisDialog != null && mSPassIrisDialog.isShowing()) {
                    mSPassIrisDialog.setIrisGuideText(helpString);
                }

                OnePassLogger.d("SPassManagerActivitry",RandomKeyGenerator.unscramble("")
                        ,RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * After the SDK prepares authentication, closes the loading view and passes on a non-zero
     * code. Fingerprint goes straight to sAuthenticate when the SDK shows its own UI, and
     * otherwise opens the in-app dialog first; iris always starts in-app identification. Other
     * authenticator names stop here.
     */
    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        return new PrepareForAuthenticateListener() {
            @Override
            public void onFinished(int resultCode) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
                dismissLodingView();
                mResultText += RandomKeyGenerator.unscramble("") + resultCode + RandomKeyGenerator.unscramble("");

                mResultText += RandomKeyGenerator.unscramble("") +
                        ErrorCode.stringValueOf(resultCode) + RandomKeyGenerator.unscramble("");

                if (resultCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                            , RandomKeyGenerator.unscramble(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText += RandomKeyGenerator.unscramble("");
                        // With system UI the SDK identifies the user itself, so no local scan
                        // precedes sAuthenticate.
                        if (SpassManager.GetIsSystemUI()) {
                            sAuthenticate();
                        } else {
                            startIdentifyWithFinger();
                        }
                        break;

                    case "Iris":
                        mResultText += RandomKeyGenerator.unscramble("");
                        startIdentifyWithIris();
                        break;
                }

                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * Binding counterpart of the prepare-for-authenticate listener; it routes to sBind with system
     * UI, or to local identification, which later calls sBind through currentType 0.
     */
    private PrepareForBindListener getPrepareForBindListener() {
        return new PrepareForBindListener() {
            @Override
            public void onFinished(int resultCode) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
                dismissLodingView();

                mResultText += RandomKeyGenerator.unscramble("") + resultCode + RandomKeyGenerator.unscramble("");

                mResultText += RandomKeyGenerator.unscramble("") +
                        ErrorCode.stringValueOf(resultCode) + RandomKeyGenerator.unscramble("");

                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble("") + mResultText);

                if (resultCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + resultCode);
                    onSPassError(resultCode);

                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                            , RandomKeyGenerator.unscramble(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText += RandomKeyGenerator.unscramble("");
                        if (SpassManager.GetIsSystemUI()) {
                            sBind();
                        } else {
                            startIdentifyWithFinger();
                        }
                        break;

                    case "Iris":
                        mResultText += RandomKeyGenerator.unscramble("");
                        startIdentifyWithIris();
                        break;
                }

                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble("")
                        , RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * Unbinding counterpart of the prepare listeners; with system UI it calls sUnBind directly,
     * otherwise local identification resumes through currentType 2.
     */
    private PrepareForUnbindListener getPrepareForUnbindListener() {
        return new PrepareForUnbindListener() {
            @Override
            public void onFinished(int errorCode) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                dismissLodingView();
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + errorCode
                        + RandomKeyGenerator.unscramble("");
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + ErrorCode.stringValueOf(errorCode) +
                        RandomKeyGenerator.unscramble("");

                if(errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + errorCode);
                    onSPassError(errorCode);
                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    return;
                }

                switch (USE_AUTHENTICATOR) {
                    case "Fingerprint":
                        mResultText = mResultText + RandomKeyGenerator.unscramble("");
                        if(SpassManager.GetIsSystemUI())
                            sUnBind();
                        else
                            startIdentifyWithFinger();
                        break;
                    case "Iris":
                        mResultText = mResultText + RandomKeyGenerator.unscramble("");
                        startIdentifyWithIris();
                        break;
                    // Any other authenticator name starts nothing and leaves the activity open.
                    default:
                        break;
                }
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));

            }
        };
    }

    /**
     * After a successful revocation, deletes the same certificate from the SDK store using
     * MAGIC_CODE and returns a MAC result with the token. A non-zero code is passed on; a missing
     * entry or a failed delete ends the flow with 1016, and a missing certificate string with
     * 1011.
     */
    private CmpRevokeCertListener getRevokeCertListener() {
        return new CmpRevokeCertListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {

                boolean deleteCertificateResult = false;

                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + errorCode
                        + RandomKeyGenerator.unscramble("");
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + errorCode +
                        RandomKeyGenerator.unscramble("") + ErrorCode.stringValueOf(errorCode
                ) + RandomKeyGenerator.unscramble("");
                OnePassLogger.i("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + mResultText);

                if(errorCode != 0) {
                    onSPassError(errorCode);
                    return;
                }

                // The entry is looked up again here, not carried over from revoke, so it must
                // still match the verify type.
                AdditionalCertInfoContext specifiedCertInfo = getSpecifiedCertInfo();

                if(specifiedCertInfo == null) {
                    OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    onSPassError(1016);
                    OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                    return;
                }


                String mCertificate = specifiedCertInfo.getCertificate();

                if(mCertificate != null) {
                    // Returning true means the local copy is gone; only then is success reported.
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
                            OnePassLogger.e("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
                            return;
                        }

                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(RandomKeyGenerator.unscramble(""), encryptedMessage);
                        bundle.putString(RandomKeyGenerator.unscramble(""), AUTH_TOKEN);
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
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble(""));
            }
        };
    }

    /**
     * Handles the SDK's unbind result. Code 50 is a cancel, and other non-zero codes are passed
     * on. On success a null job returns token and MAC, revokeCert requires a token and continues
     * into revoke, and any other job sends nothing and leaves the activity open.
     */
    private UnbindListener getUnbindListener() {
        return new UnbindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), ASMCheckUtility.decodeString(""));
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + errorCode
                        + ASMCheckUtility.decodeString("");
                mResultText = mResultText + RandomKeyGenerator.unscramble("") + errorCode +
                        ASMCheckUtility.decodeString("") + ErrorCode.stringValueOf(errorCode
                ) + RandomKeyGenerator.unscramble("");

                if(errorCode != 0) {
                    OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble("") + errorCode);
                    // status 50 is treated as a cancellation
                    if(errorCode == 50) {
                        OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                        onCancel();
                    }
                    else
                        onSPassError(errorCode);
                    OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                    return;
                }

                if(mJob != null) {
                    // A null result under revokeCert sends no result and starts no revocation.
                    if(mJob.equals("revokeCert") == true) {
                        if(result != null) {
                            mResultText = mResultText + ASMCheckUtility.decodeString("") + result.toString() +
                                    RandomKeyGenerator.unscramble("");
                            if(result.getSvcAuthToken() == null) {
                                OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                                onSPassError(1005);
                                OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                                return;
                            }
                            AUTH_TOKEN = result.getSvcAuthToken();
                            revoke();
                        }
                    }
                }
                else {
                    if(result != null) {
                        mResultText = mResultText + ASMCheckUtility.decodeString("") + result.toString() +
                                RandomKeyGenerator.unscramble("");
                        if(result.getSvcAuthToken() == null) {
                            OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                            onSPassError(1005);
                            OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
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
                            OnePassLogger.e("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));
                            return;
                        }

                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(ASMCheckUtility.decodeString(""), encryptedMessage);
                        bundle.putString(RandomKeyGenerator.unscramble(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);
                        if(mVerifyType == 1)
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        else if(mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }
                        doFinish(intent);

                    }
                }
                OnePassLogger.d("SPassManagerActivitry", ASMCheckUtility.decodeString(""), RandomKeyGenerator.unscramble(""));

            }
        };
    }

    private void methodLogStart(String methodName) {
        // Helpers that log a method name at start and end; the methods above log directly instead.
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + methodName);
    }

    private void methodLogEnd(String methodName) {
        OnePassLogger.d("SPassManagerActivitry", RandomKeyGenerator.unscramble(""), RandomKeyGenerator.unscramble("") + methodName);
    }

    /**
     * 공통 Method
     */
    @Override
    public void onBackPressed() {
        // Back navigation reports a cancel with result code 1 instead of closing silently, so the
        // caller always gets a result.
        onCancel();
    }

    /**
     * Signature fits a layout onClick attribute; a cancel button wired this way reports the same
     * cancel as the back key.
     */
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
