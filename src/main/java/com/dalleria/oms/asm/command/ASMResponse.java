package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.Base64Codec;
import com.dalleria.oms.auth.utility.crypto.Sha1Digest;

import java.util.Arrays;

/**
 * ASM 서비스 중 ASM 요청에 대한 응답 Data
 * <br><b>상세 : ASM에 요청한 {@link ASMRequest ASMRequest Command} 에 대한 응답 Response Data Model</b><br>
 */
public class ASMResponse {

	/** Response 참조용 확장 데이터 */
	private Extension[] exts;
	/** Response 처리 상태 Code */
	private short statusCode;

	/**
	 * JSON Data를 ASMResponse Instance로 변환
	 * @param jsonData : Command Response pojo가 JSON 형식으로 포맷팅된 String
	 * @return 변환된 ASMResponse Pojo Instance
	 * @throws Exception
	 */
	public  static ASMResponse fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		
		try {
			 return gson.fromJson(jsonData, ASMResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Sha1Digest.xorDecode(""));
		}
	}
	public String toJson13() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		return gson.toJson(this);
	}

	/**
	 * ASMResponse Instance 내용 출력<br>
	 */
	public String toString() {
		return new StringBuilder().insert(0, Base64Codec.decodeString("")).append(this.statusCode).append(Sha1Digest.xorDecode("")).append(Arrays.toString(this.exts)).append(Base64Codec.decodeString("")).toString();
	}


	/**
	 * ASMResponse 속성 중 관리 Extension Data Object Getter
	 * 
	 * @return this.exts
	 */
	public Extension[] getExts() {
		return this.exts;
	}

	/**
	 * ASMResponse 속성 중 응답 결과에 대한 상태값 Getter
	 * 
	 * @return this.statusCode
	 */
	public short getStatusCode() {
		return this.statusCode;
	}

	/**
	 * ASMResponse 속성 중 관리 Extension Data Object Setter
	 * 
	 * @param exts : 설정할 Extension
	 */
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	/**
	 * ASMResponse 속성 중 응답 결과에 대한 상태값 Setter
	 * 
	 * @param statusCode : 설정할 상태값
	 */
	public void setStatusCode(short statusCode) {
		this.statusCode = statusCode;
	}

	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
			
		return gson.toJson(this);
	}
}
