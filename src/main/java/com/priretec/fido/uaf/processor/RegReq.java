package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.ChannelBinding;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.TrustedFacets;

/**
 * <pre> 
 * 등록 요청에 대한 모든 정보를 갖고 있는 클래스.
 * 
 * regReq의 인터페이스를 살펴보면 다음과 같다.
 * 
 * getFinalChallengeParams()   : FinalChallengeParameter 데이터를 반환한다.
 * getFacetId()                : FacetId 데이터를 반환한다.
 * getPolicy()                 : Policy 데이터를 반환한다.
 * getRegistrationRequest()    : RegistrationRequest를 반환한다.
 * getAppId()                  : AppId 데이터를 반환한다.
 * getChallenge()              : 요청의 Challenge 값을 반환한다.
 * parseRequest()              : Registration Request JSON 데이터를 파싱하여 RegistrationRequest 를 구성한다.
 * prepareRegistration()       : Registration 수행에 역할을 한다.
 * setAuthInfos()              : Authenticator 정보 설정한다.
 * loadTrustedFacets()         : FacetList 설정한다.
 * 
 * 
 * prepareRegistration() 메서드는 다음과 같은 순서로 수행된다.
 * 
 * 1. 요청에 대한 validation을 시도한다.
 * 2. Policy에 맞는 인증기 목록을 준비한다.
 * 3. 현재 facetId가 TrustedFacets에 있는지 확인한다.
 * 4. 최종적인 FinalChallangeParameter의 String 이 만들어진다. FinalChallangeParameter는  ChannelBinding과 Challange등의 정보를 가진다.
 * </pre> 
 */
public class RegReq {
	private RegistrationRequest regReq = new RegistrationRequest();

	private TrustedFacets trustedFacets;
	private boolean trustedFacetsUnreadable = false;
	private AuthenticatorInfo[] authInfos;
	
	private String fcp;
	private String facetId;
	public String getFinalChallengeParams() {
		return fcp;
	}
	
	/**
	 * Registration Request JSON 데이터를 파싱하여 RegistrationRequest 를 구성한다.
	 * 
	 * @param jsonReq String of JSON data
	 */
	public void parseRequest(String jsonReq) throws UAFException {
		try {
			regReq.fromJson(jsonReq);
		}
		catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	
	/**
	 * 'trusted facets' 목록을 읽는다. 실패하면 스택 트레이스를 출력하고, 이후 facet 확인에서 요청을 거부한다.
	 * @param  tfjson String of 'trusted facets' in JSON
	 */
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
	 * getter
	 * @return FacetId string
	 */
	public String getFacetId() {
		return facetId;
	}

	
	/**
	 * ASM의 등록 가능 인증기 정보 전달.
	 * @param authenticatorInfos AuthenticatorInfo[] to set
	 */
	public void setAuthInfos(AuthenticatorInfo[] authenticatorInfos) {
		authInfos = new AuthenticatorInfo[ authenticatorInfos.length ];
		authInfos = authenticatorInfos;
	}

	/**
	 * getter
	 */
	public String getChallenge() {
		return regReq.getChallenge();
	}
	
	/**
	 * getter
	 * @return appId string or null
	 */
	public String getAppId() {
		return regReq.getHeader().getAppID();
	}

	/**
	 * getter
	 * @return Policy instance
	 */
	public Policy getPolicy() {
		return regReq.getPolicy();
	}

	/**
	 * getter
	 * @return RegistrationRequest instance
	 */
	public RegistrationRequest getRegistrationRequest() {
		return regReq;
	}
	
	/**
	 * Registration conditions 세팅 수행
	 * @param facetId String of facet id
	 * @param channelBindingsJSON String of Client data
	 * @return AuthenticatorInfo[][]
	 */
	public AuthenticatorInfo[][] prepareRegistration(String facetId, String channelBindingsJSON) throws InvalidException, UAFException {
		regReq.validate();
		AuthenticatorInfo[][] matchedAuths = regReq.getPolicy().filterAuthenticators(authInfos);
		
		// Check that facetId is in whitelist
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

		String appId = regReq.getHeader().getAppID();
		if (appId != null) {
			fcParam.setAppID(appId);
		}
		else {
			fcParam.setAppID(facetId);
		}
		fcParam.setChallenge(regReq.getChallenge());
		fcParam.setFacetID(facetId);
		this.facetId = facetId;
		fcParam.setChannelBinding(cb);
		fcp = fcParam.toJson();
		
		return matchedAuths;	
	}
}
