package com.dalleria.common.http;

import com.dalleria.common.json.GsonHolder;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.logger.RSLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 채널 바인딩 정보를 관리한다.
 *
 */
public class ChannelBinding2 {

	private static final String TAG = "RaonChannelBinding";
	String digest;
	String data;
	String sessionId;
	String token;

	/**
	 * Session ID세션 아아디를 얻는다.
	 *
	 * @return Session ID를 리턴한다.
	 */
	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * Session ID세션 아아디를 설정한다.
	 *
	 * @param sessionId
	 *            Session ID; 세션아이디
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Message Digest를 얻는다.
	 *
	 * @return Message Digest를 리턴한다.
	 */
	public String getDigest() {
		return this.digest;
	}

	/**
	 * 채널 바인딩 Internal Data를 얻는다.
	 *
	 * @return Binding Data를 리턴한다.
	 */
	public String getData() {
		return this.data;
	}

	/**
	 * Message Digest를 설정한다.
	 *
	 * @param digest
	 *            Message Digest
	 */
	public void setDigest(String digest) {
		this.digest = digest;
	}

	/**
	 * Data를 해시 계산한다.
	 *
	 * @param data
	 *            해시 계산을 하고 싶은 데이터
	 * @return 해시 계산된 값을 리턴한다. 알고리즘 오류 시 null
	 */
	private byte[] hash(byte[] data) {
		try {
			MessageDigest tmpDigest = MessageDigest.getInstance(RSLogger.decrypt(""));
			tmpDigest.update(data);
			return tmpDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(TAG, Base64Utils.unmask(""), e.getMessage());
		}
		return null;
	}

	/**
	 * 채널 바인딩 정보를 Json 문자열로 전환한다.
	 *
	 * @return Json 문자열로 된 채널 바인딩 정보를 리턴한다.
	 */
	public String toJson() {
		return GsonHolder.gson.toJson(this);
	}

	/**
	 * 토큰 정보 설정한다.
	 *
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 토큰 정보를 리턴한다.
	 *
	 */
	public String getToken() {
		return this.token;
	}

	/**
	 * 채널 바인딩 Internal Data를 설정한다.
	 *
	 * @param data
	 *            바인딩할 Internal Data
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Message Digest를 생성한다.
	 *
	 * @param data
	 *            Digest 값을 구하고자 하는 Data
	 */
	public void bind(byte[] data) {
		byte[] hashedData = hash(data);
		if (hashedData != null) {
			this.digest = Base64Utils.encodeToString(hashedData);
		}
		this.data = Base64Utils.encodeToString(data);
	}

	/**
	 * JSON 문자열 방식의 채널 바인딩 데이터를 객체로 생성한다.
	 *
	 * @param json
	 *            JSON 방식의 데이터
	 */
	public void fromJson(String json) {
		ChannelBinding2 tmpCB = GsonHolder.gson.fromJson(json, this.getClass());
		this.digest = tmpCB.getDigest();
		this.data = tmpCB.getData();
		this.sessionId = tmpCB.getSessionId();
		this.token = tmpCB.getToken();
	}
}
