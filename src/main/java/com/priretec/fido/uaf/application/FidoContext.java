/*
 * Carries the extra data an app hands in for a FIDO operation, such as user, device, facet,
 * transaction and policy details. It is built either with the static fromJSON factory or with the
 * setters, and written back out by toJSON. Both directions go through the shared GJson.gson
 * instance. isEmpty reports whether the app supplied any of the core fields.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.structs.op_decoder;

/**
 * App로 부터 유입된 추가적인 정보를 담는 객체
 */
public class FidoContext {

	/**
	 * 유저계정(이메일, 전화번호)
	 */
    private String userID;				
    
    /**
     * 디바이스 아이디
     */
    private String deviceID;
    
    /**
     * facet ID
     */
    private String facetId;
    
    /**
     * 수행되어야 하는 거래
     */
    private String transactionText;		
    
    /**
     * UAFrequest에 매칭될 수 있도록 사용자 정의된 식별자 
     */
    private String trID;				
    
 
    
    /**
     * 어떤 authenticator가 등록될 수 있고 인증에 사용될 수 있는지를 나타내는 결정path
     */
    private String policyID;

    /**
     * javascript, SSL client certificate 또는 토큰 바인딩 등 채널을 바인딩하는 기법들.
     */
    private String channelBinding;
        

    public static FidoContext fromJSON(String Json) throws Exception {
        
        try {
        	// Returns a new object rather than filling an existing one. Gson returns null instead
        	// of throwing for null or empty input, so callers must check the result.
        	return GJson.gson.fromJson(Json, FidoContext.class);
        } catch(JsonSyntaxException e) {
            // Malformed JSON becomes a checked Exception whose message comes from op_decoder. Only
            // that message is carried, not the original JsonSyntaxException.
            throw new Exception(op_decoder.decodeString(""));
        }
    }

    public String getUserID() {
        return userID;
    }

    public void setPolicyID(String policyID) {
        this.policyID = policyID;
    }

    public String getTransactionText() {
		return transactionText;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }
    

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    public String getPolicyID() {
        return policyID;
    }

    public String getChannelBinding() {
        return channelBinding;
    }
    
    public void setFacetId(String facetId) {
    	this.facetId = facetId;
    }
    
    public String getDeviceID() {
    	return deviceID;
    }
    
    public void setTrID(String trID) {
    	this.trID = trID;
    }
    
    public String getFacetId() {
    	return facetId;
    }
    
    public void setDeviceID(String deviceID) {
    	this.deviceID = deviceID;
    }
    
    public void setUserID(String userID) {
    	this.userID = userID;
    }
    
    public void setChannelBinding(String channelBinding) {
    	this.channelBinding = channelBinding;
    }
    
    
    public String getTrID() {
		return trID;
	}

	/**
	 * facetId and trID are not checked, so an object holding only those two still counts as empty.
	 * Each of the five listed fields must be null, and an empty string counts as present.
	 */
	public boolean isEmpty() {
        return (userID == null) 
                && (deviceID == null) 
                && (policyID == null) 
                && (transactionText == null) 
                && (channelBinding == null);
    }
}
