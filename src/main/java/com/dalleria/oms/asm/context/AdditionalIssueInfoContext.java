/*
 * Holds the details needed to issue a certificate: plain text, an auth code, a ref number, CA code
 * and address, OCSP address and issue type. fromJSON and toJSON convert it through the shared
 * JsonConfig.GSON, and every field may be null because nothing fills in defaults.
 */
package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonConfig;

public class AdditionalIssueInfoContext {
    /** 평문 */
    private String plain;
    /** 인증번호 */
    private String authCode;
    /** ref번호 */
    private String refNumber;
    /** ca코드 */
    private String caCode;
    /** ca 주소 */
    private String caAddress;
    /** ocsp 주소 */
    private String ocspAddress;
    /** 발급 종류 */
    private String issueType;

    /**
     * JSON String을 AdditionalIssueInfoContext 객체와 매핑하여 반환한다.
     *
     * @param str
     *          JSON String
     * @return
     *          AdditionalIssueInfoContext 객체
     */
    public static AdditionalIssueInfoContext fromJSON(String str) {
        // The fields are set from the JSON keys; keys the input lacks stay null.
        return JsonConfig.GSON.fromJson(str, AdditionalIssueInfoContext.class);
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCaAddress() {
        return caAddress;
    }

    public String getCaCode() {
        return caCode;
    }

    /**
     * No setter exists for issueType, so it holds a value only when fromJSON read one.
     */
    public String getIssueType() {
        return issueType;
    }

    public String getOcspAddress() {
        return ocspAddress;
    }

    public String getPlain() {
        return plain;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCaAddress(String caAddress) {
        this.caAddress = caAddress;
    }

    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }

    public void setOcspAddress(String ocspAddress) {
        this.ocspAddress = ocspAddress;
    }

    public void setPlain(String plain) {
        this.plain = plain;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    /**
     * AdditionalIssueInfoContext 객체를 JSON String 형태로 반환한다.
     *
     * @return
     *          JSON String
     */
    public String toJSON() {
        // Shares JsonConfig.GSON with fromJSON, so both directions follow the same settings.
        return JsonConfig.GSON.toJson(this);
    }
}
