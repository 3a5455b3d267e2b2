package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonConfig;

// 확장 정보
public class ExtensionContext {
    /** 처리해야 할 커맨드. */
    private String command;

    /** 인증서 정보 */
    private String certificate;

    // 전자서명결과
    /** 전자서명 값. */
    private String signedData;

    /** 전자서명 값 list. */
    private String[] signedDataList;

    /** 멀티 전자서명 정보. */
    private ResponseMultiSignDataContext[] multiSignedData;

    /**
     * 생성자..
     */
    public ExtensionContext() {
    }

    /**
     * certificate를 반환한다.
     *
     * @return certificate
     */
    public String getCertificate() {
        return certificate;
    }

    /**
     * command를 반환한다.
     *
     * @return command
     */
    public String getCommand() {
        return command;
    }

    /**
     * MultiSignedData를 반환한다.
     *
     * @return MultiSignedData
     */
    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }

    /**
     * 확장정보를 반환.
     *
     * @return object
     */
    public Object getObject() {
        return JsonConfig.GSON.toJsonTree(this);
    }

    /**
     * signedData를 반환한다.
     *
     * @return signedData
     */
    public String getSignedData() {
        return signedData;
    }

    /**
     * SignedDataList를 반환한다.
     *
     * @return SignedDataList
     */
    public String[] getSignedDataList() {
        return signedDataList;
    }

    /**
     * Certificate를 설정함
     *
     * @param certificate
     *            the certificate
     */
    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    /**
     * command를 설정함
     *
     * @param command
     *            the command
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * MultiSignedData를 설정함
     *
     * @param multiSignedData
     *            the multiSignedData
     */
    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    /**
     * SignedData를 설정함
     *
     * @param signedData
     *            the signedData
     */
    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    /**
     * SignedDataList를 설정함
     *
     * @param signedDataList
     *            the signed data list
     */
    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    /**
     * ExtensionContext를 JSON으로 변환하여 반환한다.
     *
     * @return ExtensionContext을 JSON으로 변환
     */
    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }

    /**
     * ExtensionContext를 JSON으로 변환한 뒤 Base64URL 인코딩하여 반환한다.
     *
     * @return Extension String
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeToString(toJSON().getBytes());
    }
}
