/*
 * Carries relying-party context supplied by the app: facet ID, user name, device ID, registration
 * data from the RP server, transaction text and a transaction ID. It is filled through setters or
 * the static fromJSON factory, and serialized by toJSON with the shared GJson.gson instance.
 * isEmpty tells whether any user-supplied data is present.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.MetadataService;
import com.google.gson.JsonSyntaxException;

/**
 * 최종사용자 계정(이메일,전화번호), deviceID, registration data, 트랜젝션 내용과 같은 추가적인 정보를 App로 부터 가져오는 객체
 *
 */
public class RpContext {
	
	/**
	 * RP서버 아이디
	 */
    private String      facetId;
    
    /**
     * 최종 사용자 계정(이메일,전화번호)
     */
    private String      userName;
    
    /**
     * device Id
     */
    private String 		deviceId;
    
	/**
	 * RP 서버로 부터 수신한 등록된 데이터
	 */
    private String      registrationData;
    
    /**
     * 사용자로 부터 인증된 트렌젝션 내용
     */
    private String      transactionText;
    
    /**
     * UAFrequest op를 매칭시킬려면 사용자 정의 식별자
     */
    private String      trID;

    
    public void setFacetId(String fId) {
    	this.facetId = fId;
    }
    
    
    public String getTrID() {
		return trID;
	}
    
    public void setRegistrationData(String regidt) {
    	this.registrationData = regidt;
    }
    
    public void setDeviceId(String deviceId) {
    	this.deviceId = deviceId;
    }
    
    public String getDeviceId() {
    	return deviceId ;	
    }
    
    public String getTransactionText() {
    	return transactionText;	
    }
    
    public String getUserName() {
    	return userName;
    }
    
    public String getRegistrationData() {
    	return registrationData;
    }
    
    public void setTrID(String trID) {
    	this.trID = trID;
    }
    
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
    
    public String getFacetId() {
		return facetId;
	}
    
    
    public void setTransactionText(String transText) {
    	this.transactionText = transText;
    }
    
    public void setUserName(String userName) {
    	this.userName = userName;
    }
    
    


	public static RpContext fromJSON(String Json) throws Exception {
        
        RpContext data;
        
        try {
        
        	// Gson returns null for null or empty input instead of throwing, so this factory can
        	// hand back null.
        	data = GJson.gson.fromJson(Json, RpContext.class);
		} catch (JsonSyntaxException e) {
			// A JsonSyntaxException is replaced by a checked Exception with a decoded message, and
			// the original exception is not kept.
			throw new Exception(MetadataService.decodeString(""));
		}
        
        return data;
    }
	
	/**
	 * facetId and trID are not checked, so an object carrying only those still reports empty. Each
	 * of the four listed fields must be null, and an empty string counts as present.
	 */
	public boolean isEmpty() {
        return (deviceId == null) 
                && (userName == null) 
                && (registrationData == null) 
                && (transactionText == null);
                
    }
}
