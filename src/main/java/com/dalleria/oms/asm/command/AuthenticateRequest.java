package com.dalleria.oms.asm.command;

import com.priretec.fido.crypto.SignatureChecker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

/**
 * 인증장치 인증시 사용되는 Authenticate 관련 Command Data
 * <br><b>상세 : {@link AuthenticateIn} 을 인자로 가지는 Command Data</b>
 */
public class AuthenticateRequest extends ASMRequest {
	
	/** Authenticate In Data Model {@link AuthenticateIn 참조} */
	private AuthenticateIn args;
	
	public AuthenticateRequest() {
		this.setRequestType("");
	}
	public static AuthenticateRequest fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();		

		try {
			 return gson.fromJson(jsonData, AuthenticateRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SignatureChecker.xorDecode(""));
		}
	}
	/**
	 * 보기 좋게 정렬된 JSON 포맷으로 변환
	 */
	@Override
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		
		return gson.toJson(this);
	}
	/**
	 * JSON 포맷으로 변환
	 */
	@Override
	public String toJson12() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		return gson.toJson(this);
	}
	

	/**
	 * Authenticate Request Data 요약 메소드<br>
	 */
	public String toString() {		
		return new StringBuilder().insert(0, AuthenticatorInfoTable.decodeString("")).append(super.toString()).append(SignatureChecker.xorDecode("")).append(args).append(AuthenticatorInfoTable.decodeString("")).toString();
	}

	/**
	 * Authentication In Pojo Getter
	 *  
	 * @return this.args,  {@link AuthenticateIn AuthenticateIn Class Data} 참조
	 */
	public AuthenticateIn getArgs() {
		return this.args;
	}
	
	/**
	 * Authentication In Pojo Setter
	 * 
	 * @param args : {@link AuthenticateIn AuthenticateIn Class Data} 참조
	 */
	public void setArgs(AuthenticateIn args) {
		this.args = args;
	}
}
