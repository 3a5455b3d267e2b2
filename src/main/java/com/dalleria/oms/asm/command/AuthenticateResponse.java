package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

/**
 * ASM Interface(Authentication API) 응답 처리 기본 Data Model <br><br><b>
 * {@link AuthenticateOut AuthenticateOut Data} 포함하며 {@link ASMResponse} 상속<br></b>
 */
public class AuthenticateResponse extends ASMResponse {
	
	/** 사용자 인증 성공 후 인증 결과를 출력하는 Response Data 포맷 Data */
	private AuthenticateOut responseData;

	/**
	 * Json String 데이터를 AuthenticateResponse Instance로 변환
	 * 
	 * @param jsonData : AuthenticateResponse pojo가 JSON 형식으로 포맷팅된 String
	 * @return 변환된 AuthenticateResponse Pojo Instance
	 * @throws Exception
	 */
	public static AuthenticateResponse fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		
		try {
			 return gson.fromJson(jsonData, AuthenticateResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Sha1Digest.xorDecode(""));
		}
	}
	/**
	 *	AuthenticateResponse Pojo Data를 JSON Format String 으로 변환 
	 */
	@Override
	public String toJson13() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}

	/**
	 * Authentication Response Data Command 요약 메소드<br>
	 */
	public String toString() {		
		return new StringBuilder().insert(0, Sha1Digest.xorDecode("")).append(super.toString()).append(Sha1Digest.xorDecode("")).append(this.responseData).append(Sha1Digest.xorDecode("")).toString();
	}

	/**
	 * AuthenticateOut Data  {@link AuthenticateOut 참조} Getter
	 * 
	 * @return this.responseData
	 */
	public AuthenticateOut getResponseData() {
		return responseData;
	}
	
	/**
	 * AuthenticateOut  {@link AuthenticateOut 참조} 객체 Setter
	 * 
	 * @param responseData : 설정할 AuthenticateOut Data
	 */
	public void setResponseData(AuthenticateOut responseData) {
		this.responseData = responseData;
	}
	
	/**
	 * AuthenticateResponse Data를 보기 좋게 정렬된 JSON 포맷으로 변환 메소드
	 * @return JSON String
	 */
	@Override
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
			
		return gson.toJson(this);
	}
}
