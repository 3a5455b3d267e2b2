package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.Asn1Codec;

import java.util.Arrays;

/**
 * appID와 keyID 목록을 담는 Data Model Class
 */
public class AppRegistration {

	/** App ID */
	private String appID;
	/** UAF KeyID */
	private String[] keyIDs;
	
	/**
	 * JSON Data를 AppRegistration Instance로 변환
	 * 
	 * @param jsonData : 변환할 메시지
	 * @return 변환된 AppRegistration Instance
	 *  */
	public static AppRegistration fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		
		try {
			return gson.fromJson(jsonData, AppRegistration.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(Asn1Codec.unmaskString(""));
		}
	}
	
	public String toJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		
		return gson.toJson(this);
	}
	/**
	 * appID Getter
	 * 
	 * @return this.appID
	 */
	public String getAppID() {
		return this.appID;
	}
	/**
	 * AppRegistration Instance 내용 출력
	 */
	public String toString() {
		return new StringBuilder().insert(0, AuthenticateIn.unscramble("")).append(this.appID).append(Asn1Codec.unmaskString("")).append(Arrays.toString(this.keyIDs)).append(AuthenticateIn.unscramble("")).toString();
	}

	/**
	 * 기본 생성자
	 */
	public AppRegistration() {
	}
	
	/**
	 * appID와 keyID 목록으로 생성
	 * 
	 * @param appID : appID 값
	 * @param keyIDs : keyID 값
	 */
	public AppRegistration(String appID, String[] keyIDs) {
		this.appID = appID;
		this.keyIDs = keyIDs;
	}

	public String[] getKeyIDs() {
		return this.keyIDs;
	}
		
	/**
	 * appID Setter
	 * 
	 * @param appID : 설정할 appID 값
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}
	/**
	 * keyID[] Setter
	 * 
	 * @param keyIDs : 설정할 key ID 값 리스트 배열
	 */
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}
	
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		
		return gson.toJson(this);
	}

	/** String 디코드 메서드*/
	public static String unscramble(String str) {
		char[] chars = new char[str.length()];
		for (int i = str.length() - 1; i >= 0; i--) {
			chars[i] = (char) (str.charAt(i) ^ (98));
			i--;
			if (i < 0) break;			
			chars[i] = (char) (str.charAt(i) ^ (17));			
		}	

		return new String(chars);
	}	
}
