package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;

/**
 * <pre> 
 * DeregReq 클래스는 서버로부터 받은 요청 데이터를 갖는다.
 * 각각의 정보는 DeregistrationRequest 객체내에서 처리된다.
 *
 * DeregReq의 인터페이스를 살펴보면 다음과 같다.
 * getDeregisterAuthenticators : 디레그 인증기 정보를 반환한다.
 * getDeregistrationRequest    : DeregistrationRequest 값을 반환한다.
 * parseRequest()              : Deregistration Request JSON 데이터를 파싱하여 DeregistrationRequest 를 구성한다.
 * </pre>
 */
public class DeregReq {
	private DeregistrationRequest deregReq = new DeregistrationRequest();

	public DeregistrationRequest getRequest() {
		return deregReq;
	}

	public void parseRequest(String requestJSON) throws UAFException {
		try {
			deregReq.fromJson(requestJSON);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}

	public String getFacetId() {
		return deregReq.getHeader().getAppID();
	}

	public DeregisterAuthenticator[] validateAndGetAuthenticators() throws InvalidException {
		deregReq.validate();
		return deregReq.getAuthenticators();
	}

	public DeregisterAuthenticator[] getDeregisterAuthenticators() {
		return deregReq.getAuthenticators();
	}

	public DeregistrationRequest getDeregistrationRequest() {
		return deregReq;
	}

}
