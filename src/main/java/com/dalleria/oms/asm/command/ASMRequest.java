package com.dalleria.oms.asm.command;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;

import java.util.Arrays;

/**
 * ASM 서비스 중 ASM 요청 Base Model
 */
public class ASMRequest {
	
	/** 요청 Command Version ({@link Version } Type) */
	private Version asmVersion			= new Version(); 
	/** asm에 등록된 인증장치를 식별하는 index */
	private Short authenticatorIndex;
	/** 요청 확장 데이터 */
	private Extension[] exts;
	/** 요청 타입 */
	private String requestType;

	/**
	 * 기본 생성자, 요청 Command Version을 1.0으로 설정
	 */
	public ASMRequest() {
		asmVersion.setMajor((short) 1);
		asmVersion.setMinor((short) 0);
	}

	/**
	 * JSON Body Data를 ASMRequest Instance로 변환
	 * @param jsonData : ASMRequest pojo가 JSON 형식으로 포맷팅된 String
	 * @return 변환된 ASMRequest Command Pojo Instance
	 * @throws Exception
	 */
	public static ASMRequest fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(jsonData, ASMRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Base64Codec.decodeString(""));
		}
	}
	
	/**
	 * Pojo Data를 보기 좋게 정렬된 JSON Body String Data로 변환
	 * @return JSON String
	 */
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		return gson.toJson(this);
	}
	public String toJson12() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}
	
	/**
	 * ASMRequest Command Instance 내용 출력<br>
	 */
	public String toString() {
		return  new StringBuilder().insert(0, AuthenticatorInfoTable.decodeString("")).append(this.requestType).append(Base64Codec.decodeString("")).append(this.asmVersion).append(AuthenticatorInfoTable.decodeString("")).append(this.authenticatorIndex).append(Base64Codec.decodeString("")).append(Arrays.toString(this.exts)).append(AuthenticatorInfoTable.decodeString("")).toString();
	}

	/**
	 * ASM에 요청 Command Version ({@link Version } Type Data)  반환
	 */
	public com.dalleria.oms.asm.command.Version getAsmVersion() {
		return this.asmVersion;
	}
	
	/**
	 * 인증장치 Index 접근 Getter  
	 * 
	 */
	public Short getAuthenticatorIndex() {
		return this.authenticatorIndex;
	}
	
	/**
	 * ASM 요청 확장 데이터 객체 Getter
	 */
	public Extension[] getExts() {
		return this.exts;
	}
	
	/**
	 * ASM 요청 타입 Getter
	 */
	public String getRequestType() {
		return requestType;
	}
	
	/**
	 * 인증장치 Index Setter
	 * 
	 * @param authenticatorIndex : 설정할 index
	 */
	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}
	
	
	/**
	 * Extensions 셋업
	 * 
	 * @param exts : 셋업할 Extension
	 */
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}
	
	/**
	 * ASMRequest의 타입 셋업
	 * 
	 * @param requestType
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
}
