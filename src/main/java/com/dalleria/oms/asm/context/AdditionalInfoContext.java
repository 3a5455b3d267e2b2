/*
 * Gathers the extra data for one request in a single mutable object: plain strings, string arrays,
 * arrays of nested MultiSignDataContext and AdditionalCertInfoContext objects, one
 * AdditionalIssueInfoContext and two Android Bundles. It is filled either by fromJSON or by the
 * setters, and read back through the getters or toJSON. Both directions go through the shared
 * JsonConfig.GSON instance, so a change to that instance's settings alters parsing and output
 * alike. No method checks or defaults any value, so every reference field may be null.
 */
package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.JsonConfig;

public class AdditionalInfoContext {
    /** 서비스 app id */
    private String serviceAppId;

    /** 서비스 user id */
    private String serviceUserId;

    /** 서비스 event id */
    private String serviceEventId;

    /**  service url */
    private String serviceURL;

    /** 패키지명 */
    private String packageNm;

    /** TC 정보  */
    private String transaction;

    /** onScreen 정보 */
    private String[] onScreen;

    /** transaction list */
    private String[] transactionList;

    /** 멀티 전자서명을 위한 정보 */
    private MultiSignDataContext[] multiSignData;

    /** 발급에 필요한 추가 정보 */
    private AdditionalIssueInfoContext issueInfoContext;

    /** 인증서 정보 */
    private AdditionalCertInfoContext[] certInfoContext;

    /** 발급 추가 정보 */
    private Bundle addIssueInfo;

    /** 인증서 추가 정보 */
    private Bundle addCertInfo;

    /** job */
    private String job;

    /** jobType */
    private String jobType;

    /** device id */
    private String deviceId;

    /** custom challenge */
    private String customChallenge;

    /** trId */
    private String trId;

    /** JSON String을 AdditionalInfoContext 객체와 매핑하여 반환한다.
     * @param str JSON String
     * @return AdditionalInfoContext 객체
     */
    public static AdditionalInfoContext fromJSON(String str) {
        // Nested objects and arrays in the input are built into their context types in the same
        // pass; a key absent from the input leaves that field null.
        return JsonConfig.GSON.fromJson(str, AdditionalInfoContext.class);
    }

    /**
     * The Bundle is returned as stored, so changes the caller makes to it also show up in later
     * reads and in toJSON.
     */
    public Bundle getAddCertInfo() {
        return addCertInfo;
    }

    public Bundle getAddIssueInfo() {
        return addIssueInfo;
    }

    /**
     * Returns the array itself, so a caller that changes an element also changes this object.
     */
    public AdditionalCertInfoContext[] getCertInfoContext() {
        return certInfoContext;
    }

    public String getCustomChallenge() {
        return customChallenge;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AdditionalIssueInfoContext getIssueInfoContext() {
        return issueInfoContext;
    }

    public String getJob() {
        return job;
    }

    public String getJobType() {
        return jobType;
    }

    /**
     * May be null when the input had no multi-sign data, so callers must check before taking its
     * length.
     */
    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    /**
     * The array is handed out as it is stored, without a copy.
     */
    public String[] getOnScreen() {
        return onScreen;
    }

    public String getPackageNm() {
        return packageNm;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public String getServiceEventId() {
        return serviceEventId;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public String getTrId() {
        return trId;
    }

    public String getTransaction() {
        return transaction;
    }

    public String[] getTransactionList() {
        return transactionList;
    }

    public void setAddCertInfo(Bundle addCertInfo) {
        this.addCertInfo = addCertInfo;
    }

    public void setAddIssueInfo(Bundle addIssueInfo) {
        this.addIssueInfo = addIssueInfo;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up here and in
     * toJSON.
     */
    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        this.certInfoContext = certInfoContext;
    }

    public void setCustomChallenge(String customChallenge) {
        this.customChallenge = customChallenge;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        this.issueInfoContext = issueInfoContext;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    /**
     * Stores the caller's array as it is; passing null clears the multi-sign data.
     */
    public void setMultiSignData(MultiSignDataContext[] multiSignData) {
        this.multiSignData = multiSignData;
    }

    /**
     * The array is kept by reference, so its later contents are what toJSON writes.
     */
    public void setOnScreen(String[] onScreen) {
        this.onScreen = onScreen;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public void setServiceEventId(String serviceEventId) {
        this.serviceEventId = serviceEventId;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    /**
     * The value passed in as transList is stored in transactionList, and getTransactionList
     * returns it.
     */
    public void setTransactionList(String[] transList) {
        this.transactionList = transList;
    }

    /**
     * AdditionalInfoContext 객체를 JSON String 형태로 반환한다.
     * @return JSON String
     */
    public String toJSON() {
        // Writes the current field values through the same JsonConfig.GSON that fromJSON reads
        // with, so output and parsing follow one configuration.
        return JsonConfig.GSON.toJson(this);
    }
}
