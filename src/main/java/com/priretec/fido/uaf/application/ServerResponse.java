package com.priretec.fido.uaf.application;

import com.dalleria.oms.asm.context.CustomChallengeContext;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 서버로부터 수신받을 응답 데이터를 담을 객체
 */
public class ServerResponse {

    /**
     * HTTP 통신에 대한 상태코드
     */
    private int statusCode;
	
	/**
	 * HTTP session에 유지되는 Opaque 문맥값.
	 */
    private String sessionKey;
    
	/**
	 * 선택적으로 토큰을 추가. 
	 * OAuth, OAuth2, OpenID Connect, SAML1.1, SAML2.0, HTTP_COOKIE
	 */
    private Token[]	additionalTokens	=	null;
    
    /**
     * authenticator 등록시, RP Server가 FIDO server로 부터 응답받음
     */
    private String postData;
    
    /**
     *	401 Http Response가 사용될 경우 제공되는 추가적인 String 데이터 문장
     */
    private String description;
    
    /**
     * 다음 Operation에 사용될 새로운 UAF Request
     */
    private String newUAFRequest;
    
    /**
     * HTTP 리다이렉션에 대한 URL 위치
     */
    private String location;
    
    /**
     * 클라이언트에게 KeyID를 전달하기 위한 변수
     */
    private String[]	expiredKeyIds;
    
    /**
     * 커스텀 챌린지 정보를 담을 변수
     */
    CustomChallengeContext customChallenge;

    
    
    public String getLocation()	{
    	return	this.location;
    }
    
    public int getStatusCode() {
    	return statusCode;
    }
    
    public void setLocation(String loc)	{
    	this.location	=	loc;
    }
    
    public String getNewUAFRequest() {
    	return newUAFRequest;
    }

    
    public String getDescription() {
    	return description;
    }
    
    public String getSessionKey() {
    	return sessionKey;
    }
    
    public void setNewUAFRequest(String uafRequest) {
    	this.newUAFRequest = uafRequest;
    }

    
    public void setStatusCode(int statusCode) {
    	this.statusCode = statusCode;
    }
    
    
    public String getPostData() {
    	return postData;
    }

    
    public void setSessionKey(String skey) {
    	this.sessionKey = skey;
    }
    
    public void setPostData(String pdata) {
    	this.postData = pdata;
    }

    
    public void setDescription(String desc) {
    	this.description = desc;
    }

    

    
    public String toJSON() {
        return GJson.gson.toJson(this);
    }
    
    /**
     * JSON 데이터에서 객체화
     */
    public static ServerResponse fromJSON(String Json) {
        
        return GJson.gson.fromJson(Json, ServerResponse.class);
    }
    
	public Token[] getAdditionalTokens() {
		return additionalTokens;
	}
	
	public void setAdditionalTokens(Token[] additionalTokens) {
		this.additionalTokens=additionalTokens;
	}
	
	private Object[] appendElement(Object aElement, Object[] inputArray) { 
        java.util.List list = new ArrayList(Arrays.asList(inputArray)); 
        list.add(aElement); 
         // 입력 배열과 같은 타입의 배열로 반환한다
         return (Object[])list.toArray(Arrays.copyOf(inputArray, list.size()));
    }
	
	/**
	 * 추가 토큰을 적재
	 * @param tk
	 */
	public void addAdditionalToken(Token tk) 
	{
		if(this.additionalTokens == null) 
		{
			this.additionalTokens =  new Token[1];
			this.additionalTokens[0] = tk;
		} else {
			this.additionalTokens = (Token[]) this.appendElement(tk, this.additionalTokens);
		}
		
	}
	
	/**
	 * 커스텀 챌린지 객체를 설정한다.
	 * @param challenge
	 */
    public void setCustomChallenge(CustomChallengeContext challenge)
	{
		this.customChallenge = challenge;
	}
	
	/**
	 * 커스텀 챌린지 객체를 반환한다.
	 */
	public CustomChallengeContext getCustomChallenge()
	{
		return this.customChallenge;
	}
	
	/**
	 * expiredKeyIds를 반환한다.
	 */
	public String[] getExpiredKeyIds() {
		return expiredKeyIds;
	}

	/**
	 * expiredKeyIds을 설정한다.
	 * @param expiredKeyIds
	 */
	public void setExpiredKeyIds(String[] expiredKeyIds) {
		this.expiredKeyIds = expiredKeyIds;
	}
	
}
