package com.priretec.fido.uaf.application;

/**
 * 문맥 데이터를 저장하기 위해 RP 서버가 보유할 수 있는 authenticator에 사용되는 특정 토큰 데이터
 */
public class Token {
	
	public static final String Cookie = "HTTP_COOKIE";
	public static final String OpenID = "OPENID_CONNECT";
	public static final String Oauth = "OAUTH";
	public static final String Oauth2 = "OAUTH2";
	public static final String Saml11 = "SAML1_1";
	public static final String Saml2 = "SAML2";
	public static final String Jwt = "";
	
	private String type; // may be one of the Token.type definitions
	private String value;
	
	public Token() {}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
	
	public Token(String v){
		this.value = v;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

		
}
