/*
 * Derives device-bound identifiers, app-signature digests and wrap-key material, and wraps SHA-256
 * and AES helpers. The identifier getters share one store, the default SharedPreferences, through
 * storeValue and getStoredValue: each checks its own key first and only queries TelephonyManager
 * or Settings.Secure on a miss, then writes the result back, so a non-empty value is reused until
 * preferences are cleared. getDeviceID builds on getImei and GetSimSerial at API 28 and below and
 * on getDeviceUUID above it. GetRealWrapKey falls back to getDeviceID when getImei yields nothing
 * usable.
 */
package com.dalleria.oms.asm.utility;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.dalleria.common.logger.OnePassLogger;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Holds only static members, so every caller in the process shares the preference keys and the
 * samsungPassLoaded flag.
 */
public class ASMUtility {
    private static final String LOG_TAG = "ASMUtility";

    /**
     * Written by getImei after a telephony lookup and read as its second choice.
     */
    private static final String sdkImeiKey = "onepass_sdk_imei";
    /**
     * Only ever read here, and checked before sdkImeiKey, so a value written under it elsewhere
     * overrides the cached telephony IMEI.
     */
    private static final String omsImeiKey = "onepass_oms_imei";
    /**
     * Despite the name, getDeviceUUID stores the derived UUID text under this key, not the raw
     * Android ID.
     */
    private static final String androidIdKey = "onepass_sdk_androidid";
    private static final String simSerialKey = "onepass_sdk_simserail";
    /**
     * Holds the Base64 text that getDeviceID returns, so the cached and freshly derived results
     * are the same bytes.
     */
    private static final String deviceIdKey = "onepass_sdk_deviceid";

    /**
     * Hashes the whole input in one update and returns the 32-byte digest. If SHA-256 is
     * unavailable the catch only logs and control falls through to the ProtocolException at the
     * end, so callers never receive null from this method.
     */
    public static byte[] hashWithSHA256(byte[] toBeHashed) throws ProtocolException {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        try {
            MessageDigest hasher = MessageDigest.getInstance("SHA-256");
            hasher.update(toBeHashed);
            byte[] digest = hasher.digest();

            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            return digest;
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
    }

    /**
     * Passes a null clientId, so at API 28 and below the IMEI part of the identifier comes from
     * getImei rather than from the caller.
     */
    public static byte[] getDeviceID(Context context) {
        return getDeviceID(null, context);
    }

    /**
     * Resolves the IMEI in three steps: a non-empty value under omsImeiKey wins, then one under
     * sdkImeiKey, and only when both are empty is TelephonyManager queried and the result cached
     * under sdkImeiKey.
     */
    private static String getImei(Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        String imei = getStoredValue(omsImeiKey, context);

        if (imei != null && !imei.isEmpty()) {
            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return imei;
        }

        // retrieve stored value if exists
        imei = getStoredValue(sdkImeiKey, context);

        if (imei != null && !imei.isEmpty()) {
            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return imei;
        } else {
            // Starting from empty text means a failed lookup stores "", which the isEmpty check
            // treats as a miss, so the next call queries telephony again.
            imei = "";

            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(AuthenticatorInfoTable.decodeString(""));
                // Appending "" turns a null device id into the text "null"; being non-empty, that
                // text is cached and returned on later calls.
                imei = manager.getDeviceId() + "";
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            }

            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            // store the value for later use
            storeValue(sdkImeiKey, imei, context);
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return imei;
    }

    /**
     * Once a value is stored under deviceIdKey it is returned whatever clientId is passed, so
     * clientId only influences the first derivation, and only at API 28 and below.
     */
    public static byte[] getDeviceID(String clientId, Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        // retrieve stored value if exists
        byte[] deviceId = null;

        /**
         *   1. Preference 에서 먼저 디바이스 아이디를 조회하여, 있다면 그것을 사용
         *   2. 없다면, UUID 생성 명세에 따라 만들어서 preference 에 저장 및, 이것을 사용
         */

        String storedDeviceId = getStoredValue(deviceIdKey, context);

        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        if (storedDeviceId != null && !storedDeviceId.isEmpty()) {
            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d( LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return storedDeviceId.getBytes();
        }

        try {
            UUID uuid = null;

            // API 28 and below mix the IMEI, SIM serial and Android ID hashes; newer levels reuse
            // the UUID persisted by getDeviceUUID.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {

                String imei = clientId;

                // Only null triggers the IMEI lookup; an empty clientId is hashed as it stands.
                if (imei == null) {
                    imei = getImei(context);
                }

                OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                String simSerial = GetSimSerial(context);
                OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                // Appending "" keeps androidId non-null for hashCode below; a missing setting
                // becomes the text "null".
                String androidId = Settings.Secure.getString(context.getContentResolver(), AuthenticatorInfoTable.decodeString("")) + "";

                OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                // The IMEI hash is shifted into the upper 32 bits of the low half, and the Android
                // ID hash is widened into the high half.
                long least = ((long) imei.hashCode()) << 32;
                long most = ((long) androidId.hashCode());

                // Casting an int to long sign-extends, so a negative hash fills its upper 32 bits
                // with ones; for the SIM hash that ORs over the IMEI bits. Example: IMEI hash 1,
                // Android ID hash 5 and SIM hash 2 give 00000000-0000-0005-0000-000100000002.
                uuid = new UUID(most, least | simSerial.hashCode());
            }
            else {
                // Parsing the stored text means a malformed value throws here and ends in the
                // catch below.
                uuid = UUID.fromString(getDeviceUUID(context));
            }

            String keyId = uuid.toString();
            byte[] keyIdBytes = keyId.getBytes();
            // A 36-character UUID encodes to 48 Base64 characters; NO_WRAP leaves out the trailing
            // newline, so the string stored below matches byte for byte when read back.
            deviceId = Base64.encode(keyIdBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
        }

        // Persisting the result means the derivation above runs once per preferences lifetime;
        // later calls take the early return.
        storeValue(deviceIdKey, new String(deviceId), context);
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return deviceId;
    }

    /**
     * Same cache-then-query pattern as getImei with a single key: an empty result is stored but
     * treated as a miss next time, while a null serial becomes "null" and sticks.
     */
    public static String GetSimSerial(Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

// retrieve stored value if exists
        String simSerial = getStoredValue(simSerialKey, context);

        if (simSerial != null && !simSerial.isEmpty()) {
            return simSerial;
        } else {
            simSerial = "";

            try {
                // The service is looked up by a decoded name and cast; a wrong type or a refused
                // query both land in the catch with simSerial still "".
                TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(AuthenticatorInfoTable.decodeString(""));
                simSerial = telemamanger.getSimSerialNumber() + "";
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            }

            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            // store the value for later use
            storeValue(simSerialKey, simSerial, context);
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return simSerial;
    }

    /**
     * Returns a persistent UUID string. On a cache miss it builds a name-based UUID
     * (UUID.nameUUIDFromBytes, MD5-based version 3) from the Android ID, or, when the Android ID
     * equals a decoded constant, from the telephony device id, using a random UUID if that is null
     * or anything throws.
     */
    public static String getDeviceUUID(Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        UUID uuid = null;

        String androidId = getStoredValue(androidIdKey, context);

        if (androidId == null || androidId.isEmpty()) {

            androidId = Settings.Secure.getString(context.getContentResolver(), AuthenticatorInfoTable.decodeString(""));

            try {
                // A null Android ID passes this test and then throws on getBytes, so it ends in
                // the catch with a random UUID.
                if (!AuthenticatorInfoTable.decodeString("").equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes(AuthenticatorInfoTable.decodeString("")));
                } else {
                    String deviceId = ((TelephonyManager) context.getSystemService(AuthenticatorInfoTable.decodeString(""))).getDeviceId();
                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes(AuthenticatorInfoTable.decodeString(""))) : UUID.randomUUID();
                }
            } catch (Exception e) {
                OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
                // A random UUID stays stable only because it is stored below; clearing preferences
                // yields a different one and so a different device id above API 28.
                uuid = UUID.randomUUID();
            }

            // store the value for later use; it is read back as a UUID
            storeValue(androidIdKey, uuid.toString(), context);

        } else {
            // UUID.toString prints lowercase canonical text, so parsing and reprinting the stored
            // value returns it unchanged.
            uuid = UUID.fromString(androidId);
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return uuid.toString();
    }

    /**
     * Writes into the default SharedPreferences with commit, which writes synchronously, so the
     * value is persisted before the caller goes on.
     */
    private static void storeValue(String key, String value, Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        OnePassLogger.i( LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + key);
        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
    }

    /**
     * Returns "" rather than null for a missing key, so the isEmpty checks in callers treat absent
     * and empty stored values alike.
     */
    private static String getStoredValue(String key, Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + key);

        String value = "";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.contains(key)) {
            value = preferences.getString(key, "");
        }

        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return value;
    }

    /**
     * Returns a digest of this package's signing certificate.
     *
     * @return byte[]     the digest, [NULL] if failed
     */
    public static byte[] getCallerID(Context context) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        //get package name and uid
        String callerPkgName;
        int callerUid;
        // The package examined is the context's own; if its ApplicationInfo cannot be found the
        // method returns null before any signature work.
        try {
            callerPkgName = context.getPackageName();
            callerUid = context.getPackageManager().getApplicationInfo(callerPkgName, PackageManager.GET_META_DATA).uid;

        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return null;
        }

        // check pkgname
        String[] pkgs;
        // A shared uid can map to several packages; only pkgs[0] is inspected below, so the digest
        // belongs to that first package's certificate.
        pkgs = context.getPackageManager().getPackagesForUid(callerUid);
        if (pkgs == null) {
            OnePassLogger.w(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return null;
        }

        byte[] byHash = null;

        // parse the signing certificate & hash its encoding
        try {
            // get pkg signature
            PackageManager pm = context.getPackageManager();
            // Only the first signing certificate is used; it is parsed and re-encoded, so the
            // digest covers the certificate's encoded form under an algorithm named by a decoded
            // string.
            PackageInfo pi = pm.getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);
            byte[] signBytes = pi.signatures[0].toByteArray();

            // parse the certificate
            ByteArrayInputStream inputStream = new ByteArrayInputStream(signBytes);
            CertificateFactory factory = CertificateFactory.getInstance(AuthenticatorInfoTable.decodeString(""));
            X509Certificate cert = (X509Certificate) factory.generateCertificate(inputStream);

            // hash the encoded certificate
            MessageDigest md = MessageDigest.getInstance(AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            // Any failure from signature lookup through hashing leaves byHash null, so null is the
            // only failure signal callers get.
            byHash = md.digest(cert.getEncoded());

        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        }

        return byHash;
    }

    /**
     * Set only to true, by isLoadedSamsungPass, and never reset, so after one successful class
     * lookup later calls skip reflection; concurrent first calls may both look up, but each can
     * only write true.
     */
    private static boolean samsungPassLoaded = false;
    /**
     * True when either Build.BRAND or Build.MANUFACTURER equals its decoded constant, ignoring
     * case; if either field is null the result is false even when the other would match.
     */
    public static boolean isSamsungDevice() {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + brand);
        OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + manufacturer);

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        if(brand != null && manufacturer != null) {
            return (0 == brand.compareToIgnoreCase(AuthenticatorInfoTable.decodeString("")) || 0 == manufacturer.compareToIgnoreCase(AuthenticatorInfoTable.decodeString("")));
        }

        return false;
    }

    /**
     * Reports whether a class named by a decoded string can be loaded. Class.forName throws rather
     * than returning null when the class is absent, so that case reaches the catch and returns
     * false.
     */
    public static boolean isLoadedSamsungPass() {

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        if(true == samsungPassLoaded)
        {
            OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""),  AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            return true; }

        try {
            Class<?> clazz = Class.forName(AuthenticatorInfoTable.decodeString(""));

            if(clazz != null) {
                OnePassLogger.i(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                samsungPassLoaded = true;
                OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                return true;
            }
        }
        catch (Exception e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return false;
    }

    /**
     * Picks key material: the IMEI bytes when getImei yields text other than empty or either of
     * two decoded values, compared ignoring case; otherwise the 48-byte Base64 device id. Both
     * sources come from cached preferences, so writing omsImeiKey or clearing preferences changes
     * the key and earlier ciphertext no longer decrypts.
     */
    public static byte[] GetRealWrapKey(Context context)
    {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        // wrap key 라고 하지만, imei 를 그냥 씁니다.
        String imei = getImei(context);
        byte[] deviceID = null;

        if (imei == null || imei.isEmpty() || AuthenticatorInfoTable.decodeString("").equalsIgnoreCase(imei) || AuthenticatorInfoTable.decodeString("").equalsIgnoreCase(imei)) { deviceID = getDeviceID(context); }
        else { deviceID = imei.getBytes(); }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return deviceID;
    };

    /**
     * Delegates to CryptoHelper2.decryptAes; pWrapKey must be the same bytes that were given to
     * encryptwithWrapKey for this data.
     */
    public static byte[] decryptwithWrapKey(byte[] pWrapKey, byte[] pData) throws ProtocolException {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return CryptoHelper2.decryptAes(pWrapKey, pData);
    }

    /**
     * Delegates to CryptoHelper2.encryptAes; the key bytes are passed unchanged, so a 15-byte IMEI
     * and a 48-byte device id are handed over as they are.
     */
    public static byte[] encryptwithWrapKey(byte[] pWrapKey, byte[] pData) throws ProtocolException {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return CryptoHelper2.encryptAes(pWrapKey, pData);
    }

    /**
     * Repeats getCallerID's steps starting from an Activity: package, uid, first package for that
     * uid, first signing certificate, digest of its encoding. Null comes back when any step fails.
     */
    public static byte[] getASMFacetID(Activity pActivity) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        //get package name and uid
        String appPkgName;
        int callerUid;
        try {
            appPkgName = pActivity.getPackageName();
            callerUid = pActivity.getPackageManager().getApplicationInfo(appPkgName, PackageManager.GET_META_DATA).uid;

        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return null;
        }

        // check pkgname
        String[] pkgs;
        pkgs = pActivity.getPackageManager().getPackagesForUid(callerUid);
        if (pkgs == null) {
            OnePassLogger.w(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return null;
        }

        byte[] byHash = null;

        // parse the signing certificate & hash its encoding
        try {
            // get pkg signature
            PackageManager pm = pActivity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);
            byte[] signBytes = pi.signatures[0].toByteArray();

            // parse the certificate
            ByteArrayInputStream inputStream = new ByteArrayInputStream(signBytes);
            CertificateFactory factory = CertificateFactory.getInstance(AuthenticatorInfoTable.decodeString(""));
            X509Certificate cert = (X509Certificate) factory.generateCertificate(inputStream);

            // hash the encoded certificate
            MessageDigest md = MessageDigest.getInstance(AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            byHash = md.digest(cert.getEncoded());

        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        }

        return byHash;
    }

    /**
     * getIdentifier takes name, type and package in that order, so resourceId is the resource's
     * name and resourceName its type: getResourceID("drawable", "logo", ctx) finds drawable/logo
     * in this app's package, and 0 means not found.
     */
    public static int getResourceID(String resourceName, String resourceId, Context context){
        return context.getResources().getIdentifier(resourceId, resourceName, context.getPackageName());
    }

    /**
     * Loads a class named by a decoded string, builds it with its no-argument constructor, then
     * invokes a public two-String method with userName and fcp and returns the result cast to
     * String. An exception thrown before invoke returns is logged, leaving result null, which the
     * final line returns.
     */
    public static String getNewFinalChallengeParmas(String userName, String fcp) {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        Object result = null;

        try {
            Class<?> packager_cls= Class.forName(AuthenticatorInfoTable.decodeString(""));

            if(packager_cls == null)
            {
                OnePassLogger.w(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                return null;
            }

            Object cls_instance = packager_cls.newInstance();
            if(cls_instance == null)
            {
                OnePassLogger.w(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                return null;
            }

            // getMethod finds only public methods, including inherited ones, whose parameters are
            // exactly String, String.
            Method mtd_process = cls_instance.getClass().getMethod(AuthenticatorInfoTable.decodeString(""), String.class, String.class);
            if(mtd_process == null)
            {
                OnePassLogger.w(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                return null;
            }

            result = mtd_process.invoke(cls_instance, userName, fcp);
            OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

            return (String) result;
        } catch (Exception e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return (String) result;
    }

    /**
     * Ignores context and returns the default-charset bytes of a fixed decoded value.
     */
    public static byte[] getPersonaId(Context context) { return AuthenticatorInfoTable.decodeString("").getBytes(); }

    /**
     * Joins the four arrays in argument order and hashes them with hashWithSHA256, giving a
     * 32-byte token; changing the order or any byte changes it. Null is returned only when hashing
     * throws ProtocolException.
     */
    public static byte[] generateKHAccessToken(byte[] pubHexData, byte[] persona_id, byte[] systemCertSn, byte[] timestamp)
    {
        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        byte[] rawData = ByteUtils.concat(pubHexData, persona_id, systemCertSn, timestamp);
        byte[] sha256 = null;

        try { sha256 = hashWithSHA256(rawData); }
        catch (ProtocolException e) {
            OnePassLogger.e(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            sha256 = null;
        }

        OnePassLogger.d(LOG_TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        return sha256;
    }
}
