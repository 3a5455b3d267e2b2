/*
 * Keeps process-wide SDK settings and session state in private static fields, so every caller in
 * the process reads and writes the same values through static setters and getters. Values read
 * before their setter runs fall back to the field defaults declared at the bottom of the class.
 * Several setters log the incoming value at info level, wrapped by debug entries. Two getters
 * derive their result: getTitle falls back to a string resource, and getFontSize clamps negative
 * sizes to zero. Integer extras live in a map that is created on the first putExtra, and getExtra
 * returns sentinels for the missing cases.
 */
package com.dalleria.touchen.onepass.sdk.job;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.priretec.fido.uaf.protocol.AuthCriteria;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.structs.AaidPolicy;

import java.util.HashMap;
import java.util.Map;

public class OnePassDataManager {

    private static final String LOG_TAG = "OPDataManager";
    /**
     * Holds the reference last passed to setBundle and returns it as is from getBundle; stays null
     * until set.
     */
    private static Bundle bundle;
    /**
     * Created lazily by putExtra, so a null value means no extra has ever been stored.
     */
    private static Map<String, Object> extras;
    private static AdditionalInfoContext additionalInfo;

    /**
     * Logs the new id at info level before storing it, so the log shows the value even if a later
     * step fails.
     */
    public static void setAppId(String appId) {
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + appId);
        OnePassDataManager.appId = appId;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    public static void setMaxItems(int maxItems) {
        OnePassDataManager.maxItems = maxItems;
    }

    public static void setLabels(String[] labels) {
        OnePassDataManager.labels = labels;
    }

    /**
     * The context is only used when no title has been set; a null title makes the result come from
     * a string resource looked up by name through ByteArrayUtil.getResourceId.
     */
    public static String getTitle(Context context) {
        if (title == null) {
            return context.getString(ByteArrayUtil.getResourceId(SdkCodeException.decodeString(""), AuthCriteria.unmask(""), context));
        } else {
            return title;
        }
    }

    /**
     * Stores the title that getTitle returns instead of the resource default; passing null brings
     * the resource fallback back.
     */
    public static void setTitle(String title) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + title);
        OnePassDataManager.title = title;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    public static void setLoaded(boolean loaded) {
        OnePassDataManager.loaded = loaded;
    }

    /**
     * @param userId the userId to set
     */
    public static void setUserId(String userId) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + userId);
        OnePassDataManager.userId = userId;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    /**
     * @return the userId
     */
    public static String getUserId() {
        return userId;
    }

    public static void setTypeface(Typeface typeface) {
        OnePassDataManager.typeface = typeface;
    }

    /**
     * Logs the current value on every read, including null when setAppId has not run.
     */
    public static String getAppId() {
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + appId);
        return appId;
    }

    public static void setAppName(String appName) {
        OnePassDataManager.appName = appName;
    }

    public static void setSessionId(String sessionId) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + sessionId);
        OnePassDataManager.sessionId = sessionId;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    public static void setBoldTypeface(Typeface boldTypeface) {
        OnePassDataManager.boldTypeface = boldTypeface;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void setShowProgress(boolean showProgress) {
        OnePassDataManager.showProgress = showProgress;
    }

    public static void setListUiHelper(IOnePassAsmListUIHelper l) {
        listUiHelper = l;
    }

    /**
     * Returns the same array reference given to setLabels, so changes a caller makes to its
     * elements show up for every other reader.
     */
    public static String[] getLabels() {
        return labels;
    }

    public static Typeface getBoldTypeface() {
        return boldTypeface;
    }

    /**
     * @param lastRequest the lastRequest to set
     */
    public static void setLastRequest(String lastRequest) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + lastRequest);
        OnePassDataManager.lastRequest = lastRequest;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    /**
     * @return the lastRequest
     */
    public static String getLastRequest() {
        // Each read writes the stored request to the info log.
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + lastRequest);
        return lastRequest;
    }

    /**
     * @return the lastResponse
     */
    public static String getLastResponse() {
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + lastResponse);
        return lastResponse;
    }

    /**
     * @return the retryCount
     */
    public static int getRetryCount() {
        // Returns 1 until setRetryCount is called, because of the field default.
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + retryCount);
        return retryCount;
    }

    /**
     * @param lastResponse the lastResponse to set
     */
    public static void setLastResponse(String lastResponse) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + lastResponse);
        OnePassDataManager.lastResponse = lastResponse;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    /**
     * @return the sessionId
     */
    public static String getSessionId() {
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + sessionId);
        return sessionId;
    }

    /**
     * @param retryCount the retryCount to set
     */
    public static void setRetryCount(int retryCount) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + retryCount);
        OnePassDataManager.retryCount = retryCount;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    public static int getMaxItems() {
        return maxItems;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean cacheEnabled) {
        OnePassDataManager.cacheEnabled = cacheEnabled;
    }

    public static byte[] getPayload() {
        return payload;
    }

    /**
     * @param foneSize the foneSize to set
     */
    public static void setFontSize(int foneSize) {
        // Only stores the value; negative sizes are kept here and clamped only when getFontSize
        // reads them.
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + foneSize);
        OnePassDataManager.fontSize = foneSize;
    }

    public static int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * @return the state
     */
    public static AaidPolicy getCriteria() {
        // Returns the AaidPolicy stored by setCriteria, held in the field named state; null until
        // set.
        return state;
    }

    /**
     * @param interval the interval to set
     */
    public static void setPollInterval(int interval) {
        pollInterval = interval;
    }

    /**
     * @param names the names to set
     */
    public static void setNames(String[] names) {
        OnePassDataManager.names = names;
    }

    public static String[] getNames() {
        return names;
    }

    /**
     * The argument is stored as the timeout value read by getTimeoutSeconds, which defaults to 30.
     */
    public static void setTimeoutSeconds(int maxRetryCount) {
        timeoutSeconds = maxRetryCount;
    }

    /**
     * @param state the state to set
     */
    public static void setCriteria(AaidPolicy state) {
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
        OnePassLogger.i(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask("") + state);

        OnePassDataManager.state = state;
        OnePassLogger.d(LOG_TAG, SdkCodeException.decodeString(""), AuthCriteria.unmask(""));
    }

    /**
     * Delegates to ByteArrayUtil.getAppInfo on each call without storing the result here.
     */
    public static String getAppInfo(Context context) {
        return ByteArrayUtil.getAppInfo(context);
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * Returns the array reference stored by setSelectedItems, with no copy.
     */
    public static String[] getSelectedItems() {
        return selectedItems;
    }

    public static boolean isShowProgress() {
        return showProgress;
    }

    /**
     * @param resultCode the resultCode to set
     */
    public static void setResultCode(int resultCode) {
        OnePassDataManager.resultCode = resultCode;
    }

    public static void setSelectedItems(String[] selectedItems) {
        OnePassDataManager.selectedItems = selectedItems;
    }

    /**
     * @return the resultCode
     */
    public static int getResultCode() {
        return resultCode;
    }

    public static IOnePassAsmListUIHelper getListUiHelper() {
        return listUiHelper;
    }

    /**
     * Keeps the caller's byte array reference, so later changes to that array are seen by
     * getPayload.
     */
    public static void setPayload(byte[] aCrl) {
        payload = aCrl;
    }

    public static int getPollInterval() {
        return pollInterval;
    }

    public static void setDialogShown(boolean dialogShown) {
        OnePassDataManager.dialogShown = dialogShown;
    }

    /**
     * @return the fontSize
     */
    public static int getFontSize(Context context) {
        // Any stored size of zero or below becomes 0; for example, after setFontSize(-4) this
        // returns 0, and after setFontSize(14) it returns 14.
        int size;

        size = fontSize;
        if (size <= 0) {
            size = 0;
        }

        return size;
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    /**
     * Creates the map on first use, then boxes the int, so every stored value is an Integer and a
     * repeated key replaces the earlier value.
     */
    public static void putExtra(String key, int value) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }

        extras.put(key, value);
    }

    /**
     * Returns -1 when no extra was ever stored and -2 when the key is absent, so a caller cannot
     * tell those cases apart from a stored value of -1 or -2.
     */
    public static int getExtra(String key) {
        if (null == extras) {
            return -1; // NOT INITIALIZED
        }

        if (!extras.containsKey(key)) {
            return -2;  // NO KEY FOUND
        }

        Object result = extras.get(key);
        // The cast unboxes the Integer that putExtra stored for this key.
        return (int)result;
    }

    public static void setAdditionalInfo(AdditionalInfoContext info) {
        additionalInfo = info;
    }
    
    public static AdditionalInfoContext getAdditionalInfo() {
        return additionalInfo;
    }

    public static void setBundle(Bundle b) { bundle = b; }

    public static void setOneTouch(boolean oneTouch) {
        // The flag is written here and no getter for it is shown.
        enabled = oneTouch;
    }
    public static Bundle getBundle() { return bundle; }

    private static Typeface typeface;
    private static Typeface boldTypeface;
    private static byte[] payload;
    private static String[] names;
    private static String[] labels;
    private static String[] selectedItems;
    private static IOnePassAsmListUIHelper listUiHelper = null;
    /**
     * Defaults apply until the matching setter runs: timeout 30, poll interval 1, retry count 1
     * and max items 10.
     */
    private static int timeoutSeconds = 30;
    private static int pollInterval = 1;
    private static String appId = null;
    private static String sessionId = null;
    private static String lastRequest = null;
    private static String lastResponse = null;
    private static String userId = null;
    private static int retryCount = 1;
    private static int resultCode = 0;
    private static int fontSize = 0;
    private static int maxItems = 10;
    private static int level;

    private static String title = null;
    private static String appName = null;
    private static boolean cacheEnabled = false;
    private static boolean loaded = false;
    /**
     * Progress display is on by default, while the cache, loaded and dialog flags all start false.
     */
    private static boolean showProgress = true;
    private static boolean dialogShown = false;
    private static boolean enabled;
    private static AaidPolicy state;
    private static String encoding = "UTF-8";
}
