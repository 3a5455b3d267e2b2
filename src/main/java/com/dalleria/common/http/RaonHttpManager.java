package com.dalleria.common.http;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class RaonHttpManager {
	private static byte[] certificationCA; // 인증서
	private static SSLSocketFactory sslSocketFactory = null;
	private static int connectionTimeoutSec = 10; // 타임아웃 기본값
	private static HashMap<String, String> requestProperty = null;
	private static int readTimeoutSec = 30;
	
	public static byte[] getCertificationCA() {
		return certificationCA;
	}
	
	public static int getConnectionTimeoutSec() {
		return connectionTimeoutSec;
	}
	
	public static int getReadTimeoutSec() {
		return readTimeoutSec;
	}
	
	public static HashMap<String, String> getRequestProperty() {
		return requestProperty;
	}
	
	public static SSLSocketFactory getSSLSocketFactory(){
		return sslSocketFactory;
	}
	
	/**
	 * Set Host Certification CA
	 * 
	 * @param ca
	 * 		byte array type Certification
	 */
	public static void setCertificationCA(byte[] ca) {
		certificationCA = ca;
	}
	
	/**
	 * Set Connection Timeout Sec
	 * 
	 * @param sec
	 * 		connection timeout sec, default:10
	 */
	public static void setConnectionTimeoutSec(int sec) {
		connectionTimeoutSec = sec;
	}
	
	/**
	 * Set Read Timeout Sec
	 * 
	 * @param sec
	 * 		Read timeout sec, default:30
	 */
	public static void setReadTimeoutSec(int sec) {
		readTimeoutSec = sec;
	}
	
	/**
	 * Set Request Http(s) Property
	 * ex:"Content-Tyep", "x-json;charset=UTF-8"
	 * @param key
	 * 		property key name
	 * @param value
	 * 		property value
	 */
	public static void setRequestProperty(String key, String value) {
		if(requestProperty == null) {
			requestProperty = new HashMap<String, String>();			
		}
		
		requestProperty.put(key, value);
	}
	
	/***************************************************************
	 * Method : setSSLSocketFactory
	 * 설명 : SSL Socket Factory setting.
	 * 매개변수 : factory : SSL Socket Factory
	 * 리턴값 : 없음
	 **************************************************************/
	public static void setSSLSocketFactory(SSLSocketFactory factory) {
		sslSocketFactory = factory;
	}
}
