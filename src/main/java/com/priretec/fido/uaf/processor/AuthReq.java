package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.ChannelBinding;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.TrustedFacets;

/**
 * <pre> 
 * AuthReq 클래스는  인증 요청에 대한 정보를 가진다.
 * 
 * getChallenge()              : Challenge 데이터를 반환한다
 * getFinalChallengeParams()   : FinalChallengeParameter 데이터를 반환한다.
 * getFacetId()                : FacetId 데이터를 반환한다.
 * getAuthRequest()            : AuthenticationRequest를 반환한다.
 * getAppId()                  : AppId 데이터를 반환한다.
 * parseRequest()              : Authentication Request JSON 데이터를 파싱하여 AuthenticationRequest 를 구성한다.
 * prepareAuthentication()     : Authentication 수행에 역할을 한다.
 * setAuthInfos()              : Authenticator 정보 설정한다.
 * loadTrustedFacets()         : FacetList 설정한다.
 * </pre> 
 */
public class AuthReq {
	private AuthenticationRequest authReq = new AuthenticationRequest();
	private TrustedFacets trustedFacets;
	private boolean trustedFacetsUnreadable = false;
	private String fcp;
	private String facetId;
	private AuthenticatorInfo[] authInfos = null;
	
	public AuthenticationRequest getAuthRequest() {
		return authReq;
	}
	
	public String getChallenge() {
		return authReq.getChallenge();
	}
	
	public String getAppId() {
		return authReq.getHeader().getAppID();
	}
	public String getFacetId() {		
		return facetId;
	}
	
	public String getFinalChallengeParams() {
		return fcp;
	}
	
	public boolean hasOptionalPolicy() {
		return authReq.getPolicy().hasOptional();
	}
	
	/**
	 * Authentication Request JSON 데이터를 파싱하여 AuthenticationRequest 를 구성한다.
	 * 
	 */
	public void parseRequest(String requestJSON) throws UAFException {
		try {
			authReq.fromJson(requestJSON);
		}
		catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	public void loadTrustedFacets(String tfjson) {
		try {
			trustedFacets = TrustedFacets.fromJson(tfjson);
			trustedFacetsUnreadable = false;
		} catch (UAFException e) {
			trustedFacets = null;
			trustedFacetsUnreadable = true;
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Authentication 수행에 역할을 한다. 구체적인 수행과정은 다음과 같다.
	 * 
	 *	1) 요청에 대한 validation을 시도한다.
	 *	2) 현재 facetId가 TrustedFacets에 있는지 확인한다.
	 *	3) 최종적인 FinalChallangeParameter의 String 이 만들어진다. FinalChallangeParameter는  ChannelBinding과 Challange등의 정보를 가진다.
	 *	4) Policy에 맞는 인증기 목록을 반환한다. Policy에 허용 목록이 없으면 null을 반환한다.
	 * 
	 */
	public AuthenticatorInfo[][] prepareAuthentication(String facetId, String channelBindingsJSON) throws InvalidException, UAFException {
		authReq.validate();
		
		if (trustedFacets != null) {
			if ( !trustedFacets.matchInFacetList(facetId) ) {
				throw new UAFException(-14);
			}
		}
		else if (trustedFacetsUnreadable) {
			throw new UAFException(-14);
		}
		ChannelBinding cb = new ChannelBinding();
		if (channelBindingsJSON != null) {
			cb.fromJson( channelBindingsJSON );
		}
		
		FinalChallengeParams fcParam = new FinalChallengeParams();

		String appId = authReq.getHeader().getAppID();
		if (appId != null) {
			fcParam.setAppID(appId);
		}
		else {
			fcParam.setAppID(facetId);
		}
		fcParam.setChallenge(authReq.getChallenge());
		fcParam.setFacetID(facetId);
		this.facetId = facetId;
		fcParam.setChannelBinding(cb);
		fcp = fcParam.toJson();
		
		Policy prevPolicy = authReq.getPolicy();
		if (prevPolicy.getAccepted() ==null) {
			return null;
		}
		return prevPolicy.filterAuthenticators(authInfos);

	}

	public void setAuthInfos(AuthenticatorInfo[] aInfos) {
		authInfos = aInfos;
	}
}
