/*
 * Holds server endpoint settings as static fields: a base URL, several path suffixes and a few
 * boolean switches. Each get...Url method joins the current base URL with its path at call time,
 * so one setBaseUrl call changes every derived URL and nothing has to be rebuilt. The setters only
 * assign values, and setBaseUrl also logs the new base URL.
 */
package com.dalleria.touchen.onepass.sdk.job;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.uaf.protocol.ServerData;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.common.logger.OnePassLogger;

public class ServerConfig {
    /**
     * Each path starts with a slash and is appended directly to baseUrl, so a base URL ending in a
     * slash would produce a double slash.
     */
    private static String tokenPath = "/interfToken/processRequest.do";
    private static String baseUrl = "https://auth-server.example:8445";
    private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";
    private static String deviceBizPath = "/interfDeviceBiz/processRequest.do";
    private static boolean autoRetry = true;
    /**
     * No default is assigned, so getDeviceUrl returns null until setDeviceUrl is called.
     */
    private static String deviceUrl;
    private static boolean strict = true;
    private static String bizPath = "/interfBiz/processRequest.do";
    private static boolean debug = false;
    private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";
    private static String key = "";
    /**
     * Public and mutable, so any class can change it without going through a setter.
     */
    public static int mode = 0;
    private static boolean cached = false;
    private static boolean verbose = true;
    public static void setDebug(boolean debug) {
        ServerConfig.debug = debug;
    }

    public static void setDeviceBizPath(String s){
        deviceBizPath = s;
    };

    public static String getDeviceBizPath(){
        return deviceBizPath;
    }

    /**
     * Logs the new base URL before it replaces the old one; all get...Url methods then use the new
     * value.
     */
    public static void setBaseUrl(String baseUrl) {
        OnePassLogger.i(ServerData.unmask(""),
                StatusCode.unmask(""),
                ServerData.unmask("") + baseUrl);
        ServerConfig.baseUrl = baseUrl;
    }

    public static boolean isCached() {
        return cached;
    }

    public static boolean isStrict() {
        return strict;
    }

    public static void setCached(boolean b) {
        cached = b;
    }

    public static void setBizPath(String path) {
        ServerConfig.bizPath = path;
    }

    public static void setKey(String key) {
        ServerConfig.key = key;
    }

    public static void setDeviceUrl(String url) {
        deviceUrl = url;
    }

    public static String getKey() {
        return key;
    }

    public static void setUafResponsePath(String uafResponsePath) {
        ServerConfig.uafResponsePath = uafResponsePath;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setTokenPath(String tokenPath) {
        ServerConfig.tokenPath = tokenPath;
    }

    public static void setStrict(boolean strict) {
        ServerConfig.strict = strict;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean verbose) {
        ServerConfig.verbose = verbose;
    }

    public static boolean isAutoRetry() {
        return autoRetry;
    }

    public static String getDeviceUrl() {
        return deviceUrl;
    }

    public static void setAutoRetry(boolean autoRetry) {
        ServerConfig.autoRetry = autoRetry;
    }
    public static void setUafRequestPath(String uafRequestPath) {
        ServerConfig.uafRequestPath = uafRequestPath;
    }

    /**
     * With the default path, the result is the current base URL followed by
     * "/interfToken/processRequest.do".
     */
    public static String getTokenUrl() {
        return getBaseUrl() + tokenPath;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getBizUrl() {
        return getBaseUrl() + bizPath;
    }

    public static String getUafResponseUrl() {
        return getBaseUrl() + uafResponsePath;
    }

    public static String getUafRequestUrl() {
        return getBaseUrl() + uafRequestPath;
    }
    /**
     * Built the same way as the other URLs: getBaseUrl() plus deviceBizPath, which
     * setDeviceBizPath can replace.
     */
    public static String getDeviceBizUrl() {
        return getBaseUrl() + deviceBizPath;
    }

}
