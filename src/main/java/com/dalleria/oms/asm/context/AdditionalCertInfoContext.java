package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.JsonConfig;

public class AdditionalCertInfoContext {
    /**
     * 인증서 정보를 담은 aaid
     */
    private String aaid;

    /**
     * 인증서 파일 정보
     */
    private String certificate;

    /**
     * 발급 종류 정보
     */
    private String issueType;

    /**
     * 인증서 키의 토큰 일련번호
     */
    private String tokenSN;

    /**
     * JSON String을 AdditionalCertInfoContext 객체와 매핑하여 반환한다.
     *
     * @param str
     *          JSON String
     * @return
     *          AdditionalCertInfoContext 객체
     */
    public static AdditionalCertInfoContext fromJSON(String str) {
        return JsonConfig.GSON.fromJson(str, AdditionalCertInfoContext.class);
    }

    public String getAaid() {
        return aaid;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getIssueType() {
        return issueType;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    /**
     * AdditionalCertInfoContext 객체를 JSON String 형태로 반환한다.
     *
     * @return
     *          JSON String
     */
    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }
}
