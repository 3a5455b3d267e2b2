package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

import java.util.Arrays;

/**
 * 인증 처리를 위한 keyID와 Assertion Data에 대한 Data 변환 Class
 * <br><b>fromJson 변환 및 양식에 맞춘 String 변환 메서드 포함</b><br>
 */
public class AuthenticateIn {
	/** App ID */
	private String appID;
		
	/** UAF Key ID */
	private String[] keyIDs;
	
	/** transaction 리스트 데이터 객체 */
	private Transaction[] transaction;
	
	/** Final Challenge 데이터 */
	private String finalChallenge;
	
	/**
	 * 인증 처리를 위한 keyID와 Assertion Data에 대한 Data 변환
	 * @param jsonData 변환할 메시지
	 * @return 변환된 AuthenticateIn Instance
	 */
	public static AuthenticateIn fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(jsonData, AuthenticateIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(RandomKeyGenerator.unscramble(""));
		}
	}
	
	/**
	 * FinalChallenge 속성값 접근 Getter
	 * @return this.finalChallenge
	 */
	public String getFinalChallenge() {
		return this.finalChallenge;
	}
	
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		
		return gson.toJson(this);
	}
	/**
	 * appID Getter
	 * @return this.appID
	 */
	public String getAppID() {
		return this.appID;
	}

	/**
	 * AuthenticateIn Instance 내용 출력
	 */
	public String toString() {
		return new StringBuilder().insert(0, ASMCheckUtility.decodeString("")).append(this.appID).append(RandomKeyGenerator.unscramble("")).append(Arrays.toString(this.keyIDs)).append(ASMCheckUtility.decodeString("")).append(this.finalChallenge).append(RandomKeyGenerator.unscramble("")).append(Arrays.toString(this.transaction)).append(ASMCheckUtility.decodeString("")).toString();
	}
	
	/**
	 * FinalChallenge 속성값 설정 Setter
	 * @param finalChallenge : 설정할 Final Challenge
	 */
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}
	
	public String[] getKeyIDs() {
		return this.keyIDs;
	}
	
	/**
	 * Transaction 속성값 접근 Getter
	 * 
	 * @return this.transaction
	 */
	public Transaction[] getTransaction() {
		return transaction;
	}
	
	/**
	 * appID 속성값 접근 Setter
	 * 
	 * @param appID : 설정할 appID
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}
	/**
	 * keyIDs 속성값 접근 Setter
	 * 
	 * @param keyIDs : 설정할 keyIDs
	 */
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}
	/**
	 * Transaction[ ] 속성값 설정 Setter
	 * 
	 * @param transaction : 설정할 Transaction[ ]
	 */
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}
	
	public String toJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		return gson.toJson(this);
	}

	/** String 디코드 메서드*/
	public static String unscramble(String str) {
		char[] chars = new char[str.length()];
		for (int i = str.length() - 1; i >= 0; i--) {
			chars[i] = (char) (str.charAt(i) ^ (100));
			i--;
			if (i < 0) break;			
			chars[i] = (char) (str.charAt(i) ^ (4));			
		}	

		return new String(chars);
	}	
}
