/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), which no registry serves.
 * It answers as a device without Samsung Pass: no licence, service and authenticators not supported.
 */
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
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

import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The Samsung Pass service: the service application must be installed, licensed and hold registered authenticators. */
public class PassService {
    /** Package of the Samsung Pass service application. */
    static final String SERVICE_PACKAGE = "com.samsung.android.authfw";

    private final Context context;
    private final Set<String> registeredAuthenticators = new HashSet<>();
    /**
     * Nothing in this stub ever adds to this list, so getCertificate always returns an empty list
     * and deleteCertificate always returns false, whereas the SDK reports the certificates the
     * Samsung Pass service holds.
     */
    private final List<SCertificate> certificates = new ArrayList<>();
    private boolean initialized;

    private PassService(Context context) {
        this.context = context;
    }

    public static PassService getInstance(Context context) {
        return new PassService(context);
    }

    static PackageInfo servicePackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void initialize() throws PassUnsupportedException {
        if (servicePackage(context) == null) {
            throw new PassUnsupportedException("Samsung Pass is not installed on this device",
                    PassUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        initialized = true;
    }

    public int getState() {
        if (!initialized) {
            return PassStatus.NOT_SUPPORTED;
        }
        return hasPassLicense() ? PassStatus.READY : PassStatus.NEED_TO_ACTIVATE;
    }

    public int getVersion() {
        PackageInfo info = servicePackage(context);
        return info == null ? 0 : info.versionCode;
    }

    /** No licence is ever granted here: the licence check stays in force. */
    public boolean hasPassLicense() {
        return false;
    }

    public void activateLicense(ActivateLicenseListener listener) {
        listener.onFinished(LicenseErrorCode.NO_LICENSE);
    }

    public void confirmSamsungAccount(SAConfirmListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public boolean isSupportedAuthenticator(String type) {
        // Fixed false in this stub, whatever the type, so registerAuthenticator never adds
        // anything and isEnabledAuthenticator stays false; the SDK asks the service which
        // authenticators the device supports.
        return false;
    }

    public boolean isEnabledAuthenticator(String type) {
        return registeredAuthenticators.contains(type);
    }

    public void registerAuthenticator(String type) {
        if (isSupportedAuthenticator(type)) {
            registeredAuthenticators.add(type);
        }
    }

    public List<SCertificate> getCertificate(String authenticatorType) {
        List<SCertificate> result = new ArrayList<>();
        for (SCertificate c : certificates) {
            if (authenticatorType == null || authenticatorType.equalsIgnoreCase(c.getAuthenticatorType())) {
                result.add(c);
            }
        }
        return result;
    }

    public boolean deleteCertificate(X509Certificate certificate) {
        for (SCertificate c : certificates) {
            if (c.getCertificate().equals(certificate)) {
                return certificates.remove(c);
            }
        }
        return false;
    }

    /** Deletes a certificate that this app (its app code) stored. */
    public boolean deleteCertificate(X509Certificate certificate, byte[] appCode) {
        // The app code is ignored in this stub, so any stored certificate equal to the given one
        // would be removed, not only one stored under this app code.
        return deleteCertificate(certificate);
    }

    public byte[] p7Sign(byte[] data, X509Certificate certificate) throws PassCertificateException {
        throw new PassCertificateException("no Samsung Pass certificate for " + (certificate == null ? null : certificate.getSubjectDN()));
    }

    public byte[] sign(byte[] data) throws PassCertificateException, SignatureException {
        throw new PassCertificateException("no Samsung Pass certificate");
    }

    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void authenticate(AuthenticateArgs args, AuthenticateListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void authenticate(String authenticatorType, AuthenticateListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void bind(AuthenticateArgs args, BindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void bind(BindListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void unbind(AuthenticateArgs args, UnbindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void unbind(UnbindListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void issueCertificate(CmpIssueCertListener listener, String authenticatorType, String refNumber, String authCode,
            int caCode, String caAddress, byte[] appCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void revokeCertificate(CmpRevokeCertListener listener, X509Certificate certificate, int reason, String caAddress,
            byte[] appCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void updateCertificate(CmpUpdateCertListener listener, String authenticatorType, X509Certificate certificate,
            String caAddress, byte[] appCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    /** Opens the store page of the service application; there is none to open without Samsung Pass. */
    public static boolean updateSamsungPass(Context context) {
        // This stub opens no page: it only reports whether the service package is installed.
        return servicePackage(context) != null;
    }
}
