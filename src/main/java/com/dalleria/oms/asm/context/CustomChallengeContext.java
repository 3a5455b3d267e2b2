package com.dalleria.oms.asm.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonConfig;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext {
    /**
     * 서버 챌린지 정보
     */
    private String serverChallenge;

    /**
     * 확장 정보
     */
    private String extension;

    /**
     * customData 정보
     */
    private String customData;

    /**
     * customChallenge 버전 정보
     */
    private String customChallengeVersion;

    /** constructor */
    public CustomChallengeContext() {
    }
    
    /**
     * JSON String을 CustomChallengeContext 객체와 매핑하여 반환한다.
     *
     * @param str the str
     * @return CustomChallengeContext
     */
    public static CustomChallengeContext fromJSON(String str) {
        return JsonConfig.GSON.fromJson(str, CustomChallengeContext.class);
    }

    /**
     * customData, extension, serverChallenge 값을 이용하여 customChallenge 값을 생성한다.
     * 예) CustomChallenge = BASE64URL(HMAC-SHA256(serverChallenge,  customData || extension))
     * 
     * @return custom challenge
     */
    public String getCustomChallenge() {
        try {
            return Base64URLHelper.encodeToString(getCustomChallengeBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * customData, extension, serverChallenge 값을 이용하여 customChallenge 값을 생성한다.
     * 예) CustomChallenge = HMAC-SHA256(serverChallenge,  customData || extension)
     * 
     * @return custom challenge bytes
     */
    public byte[] getCustomChallengeBytes() {
        byte[] data = null;
        try {
            SecretKeySpec key = new SecretKeySpec(serverChallenge.getBytes("UTF-8"), "HmacSHA256");
            Mac instance = Mac.getInstance("HmacSHA256");
            instance.init(key);
            if(null != customData && customData.length() != 0) instance.update(customData.getBytes());
            if(null != extension && extension.length() != 0) instance.update(extension.getBytes());
            data = instance.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * custom challenge 버전을 반환한다.
     * 
     * @return custom challenge version
     */
    public String getCustomChallengeVersion() {
        return customChallengeVersion;
    }

    /** 
     * customData를 반환한다.
     * 
     * @return custom data 
     */
    public String getCustomData() { return this.customData; }

    /** 
     * customData 의 base64 decoding value를 반환한다.
     * 
     * @return the custom data msg.
     */
    public String getCustomDataMsg() {
        String rtn = null;
        try {
            if(null != customData && customData.trim().length() != 0 ) 
                return new String (Base64URLHelper.decode(this.customData), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            rtn = null;
        }
        return rtn;
    }

    /** 
     * extension을 반환한다.
     * 
     * @return extension
     */
    public String getExtension() { return this.extension; }

    /** 
     * extension 의 base64 decoding value를 반환한다.
     * 
     * @return the extension msg.
     */
    public String getExtensionMsg() {
        String rtn = null;
        try {
            if(null != extension && extension.trim().length() != 0 ) 
                return new String (Base64URLHelper.decode(this.extension), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            rtn = null;
        }
        return rtn;
    }

    /** 
     * server challenge를 반환한다.
     * 
     * @return server challenge 
     */
    public String getServerChallenge() { return this.serverChallenge; }

    /**
     * challenge byte를 반환한다.
     * 
     * @return server challenge bytes 
     */
    public byte[] getServerChallengeBytes() { return Base64URLHelper.decode(this.serverChallenge); }

    /** 
     * custom challenge 버전을 설정한다.
     * 
     */
    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    /** 
     * customData를 설정한다.
     * 
     */
    public void setCustomData(String customData) { this.customData = customData; }

    /** 
     * 메시지를 base64 encoding 하여 customData 로 설정한다.
     * 
     */
    public void setCustomDataMsg(String customDataMsg) { 
        try {
            this.customData = Base64URLHelper.encodeToString(customDataMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** 
     * extension을 설정한다.
     * 
     */
    public void setExtension(String extension) { this.extension = extension; }

    /** 
     * 메시지를 base64 encoding 하여 extension 으로 설정한다.
     * 
     */
    public void setExtensionMsg(String extensionMsg) { 
        try {
            this.extension = Base64URLHelper.encodeToString(extensionMsg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** 
     * server challenge를 설정한다.
     * 
     * @param serverChallenge the server challenge
     */
    public void setServerChallenge(String serverChallenge) { this.serverChallenge = serverChallenge; }

    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }

    /**
     * 전달받은 customchallenge값을 생성한 customChallenge 값과 비교 검증한다.
     *
     * @param customchallenge
     *            the customchallenge
     * @return true, if successful
     */
    public boolean verifyCustomChallenge(String customchallenge) {
        if(customchallenge == null)
            return false;
        boolean bVerifyCustomChallenge = true;

        try{
            bVerifyCustomChallenge = customchallenge.equals(getCustomChallenge());
        }catch(Exception e){
            e.printStackTrace();
            bVerifyCustomChallenge = false;
        }

        return bVerifyCustomChallenge;
    }

}
