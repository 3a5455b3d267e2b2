package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

/**
 * 사용자 인증 성공 후 인증 결과를 출력하는 Response Data 포맷 Data Model Class
 *  */
public class AuthenticateOut {
	
	/** 인증 결과로 출력되는 FIDO UAF Assertion 데이터 */
	private String assertion;
		
	/** Assertion Scheme */
	private String assertionScheme;
	
	/**
	 * Authentication Response 데이터 변환 메소드
	 */
	public static AuthenticateOut fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		
		try {
			return gson.fromJson(jsonData, AuthenticateOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(LockStatusContext.decode(""));
		}
	}
	
	/**
	 * assertion setter
	 * 
	 * @param assertion String 
	 */
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		return gson.toJson(this);
	}
		
	/**
	 * Assertion Scheme getter
	 * 
	 * @return this.assertionScheme
	 */
	public String getAssertionScheme() {
		return this.assertionScheme;
	}
	/**
	 * AuthenticateOut Instance 내용 출력
	 */
	public String toString() {
		return new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(assertion).append(LockStatusContext.decode("")).append(assertionScheme).append(RandomKeyGenerator.unscramble("")).toString();
	}
	
	public String toJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
			
		return gson.toJson(this);
	}

	/**
	 * assertion getter
	 * 
	 * @return this.assertion
	 */
	public String getAssertion() {
		return this.assertion;
	}
	
	/**
	 * assertionScheme setter
	 * 
	 * @param assertionScheme : String
	 */
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
}
