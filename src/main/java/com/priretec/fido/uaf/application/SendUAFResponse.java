package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.touchen.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.oms.asm.context.CustomChallengeContext;

/**
 * 서버로 프로토콜메시지를 전송하기 위한 데이터를 기술한 객체
 */
public class SendUAFResponse {

	/**
	 * application context는 정의되지 않은 예기치 않은 특징으로 클라이언트에 의해 유지됨.
	 */
	private String 								context;
	
    /**
     * RP Server로 보내진 UAF response 리스트.
     * 이것은 Reg 또는 Auth Response 프로토콜 메시지의 어레이로 구성됨. UAFProtocolMessage는 각각의 authenticator Tag로 전송된다.
     */
	private String 								uafResponse;
	
	AdditionalBioCertResponseContext bioCert;
	CustomChallengeContext customChallenge;
	AdditionalSPassResponseContext spass;
	

	
	
    public String getContext() {
		return context;
	}
    
    public String getUafResponse() {
    	return uafResponse;
    }
    
    public void setContext(String ctx) {
    	this.context = ctx;
    }
    
    
    public String getResultValue() {
    	
                        
        JsonParser parser = new JsonParser();
        JsonArray jsonArry = parser.parse(uafResponse).getAsJsonArray();
        JsonObject jObject = jsonArry.get(0).getAsJsonObject();
        JsonObject firstObj = jObject.getAsJsonObject(RaonResultCode.decodeText(""));
        
        return firstObj.get(MetadataTOCJwt.decodeString("")).getAsString();
    }
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(RaonResultCode.decodeText("")).append(uafResponse).append(MetadataTOCJwt.decodeString("")).append(context).append(RaonResultCode.decodeText(""));
		return sb.toString();
	}
	
	public void setUafResponse(String uafReponse) {
		this.uafResponse = uafReponse;
	}

	

	
	
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
    
    
    /**
	 * SendUAFResponse 객체에 CustomChallengeContext를 설정한다.
	 * @param challenge
	 */
    public void setCustomChallenge(CustomChallengeContext challenge)
	{
		this.customChallenge = challenge;
	}
	
	/**
	 * SendUAFResponse 객체에 CustomChallengeContext를 조회한다.
	 */
	public CustomChallengeContext getCustomChallenge()
	{
		return this.customChallenge;
	}
	
	
	/**
	 * SendUAFResponse 객체에 SPassResponseContext를 설정한다.
	 * @param spass
	 */
    public void setSpass(AdditionalSPassResponseContext spass)
	{
		this.spass = spass;
	}
	
	/**
	 * SendUAFResponse 객체에 SPassResponseContext를 조회한다.
	 */
	public AdditionalSPassResponseContext getSpass()
	{
		return this.spass;
	}
	
	/**
	 * SendUAFResponse 객체에 AdditionalBioCertResponseContext를 설정한다.
	 * @param bioCert
	 */
    public void setBioCert(AdditionalBioCertResponseContext bioCert)
	{
		this.bioCert = bioCert;
	}
	
	/**
	 * SendUAFResponse 객체에 AdditionalBioCertResponseContext를 조회한다.
	 */
	public AdditionalBioCertResponseContext getBioCert()
	{
		return this.bioCert;
	}
    
    
    
    public static SendUAFResponse fromJSON(String json) throws Exception {
        
        SendUAFResponse data;
        
        try {
        
        	data = GJson.gson.fromJson(json, SendUAFResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(MetadataTOCJwt.decodeString(""));
		}
        
        return data;
    }
}
