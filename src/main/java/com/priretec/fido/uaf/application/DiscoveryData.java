package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.protocol.Version;
import com.priretec.fido.uaf.util.Util;

/**
 * UAF Client SDK에서 Discover시 필요한 기본정보를 기술하는 객체
 */
public class DiscoveryData {
    /**
     * 서버와 클라이언트간에 호완성을 보장하는 최초의 버전.
     */
    private Version[]       supportedUAFVersions;
    
    /**
     * UAF 클라이언트 공급자
     */
    private String          clientVendor;
    
    /**
     * UAF 클라이언트 버전
     */
    private Version         clientVersion;
    
    /**
     * 유효한 authenticator 리스트
     */
    private Authenticator[] availableAuthenticators;

    /**
     * JSON 문자열을 이용하여 DiscoveryData 객체를 초기화 한다.
     * @param data	JSON 문자열
     */
    public void fromJSON(String data) {
    	DiscoveryData obj = Util.gson.fromJson(data, this.getClass());
    	this.supportedUAFVersions = obj.getSupportedUAFVersions();
    	this.clientVendor = obj.getClientVendor();
    	this.clientVersion = obj.getClientVersion();
    	this.availableAuthenticators = obj.getAvailableAuthenticators();
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public String getClientVendor() {
        return clientVendor;
    }

    public Version getClientVersion() {
        return clientVersion;
    }

    public Version[] getSupportedUAFVersions() {	
        return supportedUAFVersions;
    }
    
    
    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
		this.availableAuthenticators = availableAuthenticators;
	}

	public void setClientVendor(String clientVendor) {
		this.clientVendor = clientVendor;
	}

	public void setClientVersion(Version clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}

	/**
     * DiscoveryData를 JSON 문자열로 반환한다.
     * @return JSON 문자열
     */
    public String toJSON() {
        return Util.gson.toJson(this);
    }
    
    /**
	 * XOR 연산을 기반의 복호화 작업을 수행한다.
	 * @param Input	암호화 원문
	 * @return 복호화된 값
	 */

	public static String decodeXor(String Input) {
		char[] c = new char[Input.length()];
		for (int i = Input.length() - 1; i >= 0; i--) {

			c[i] = (char) (Input.charAt(i) ^ 0x69);
			i--;
			if (i < 0) {
				break;
			}
			c[i] = (char) (Input.charAt(i) ^ 0x45);
		}
		return new String(c);
	}
	
}
