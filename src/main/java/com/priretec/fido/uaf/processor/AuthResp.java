package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AAIDList;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.ServerData;
import com.priretec.fido.uaf.protocol.Transaction;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.Deregister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre> 
 * AuthResp 클래스는 Authentication Response에 대한 정보를 가진다.
 * 
 * AuthResp의 인터페이스를 살펴보면 다음과 같다.
 * getAssertionCount()   : Assertion Count를 반환한다.
 * getAaid()             : Aaid를 반환한다.
 * getUsername()         : Username을 반환한다.
 * getFinalChallengeParams() : FinalChallengeParams를 반환한다.
 * hasUsername()         : UserName이 존재하는지 체크한다.
 * setPubkeyMap()        : pubkeyMap을 set한다.
 * verifyAssertions()    : 각 Assertion의 서명을 검증한다.
 * disableChannelBinding()  : Channel Binding을 사용하지 않는다.
 * setTransactions()        : 트렌젝션을 Set한다.
 * setFcpFromServer()       : 서버로부터 받은 FinalChallengeParams를 set한다.
 * setMStatements()         : MStatement를 set한다.
 * getAssertions()          : Assertions를 가져온다.
 * parseResponse()          : AuthenticationResponse 객체를 생성한다.
 * getAaidList()            : 클라이언트로 부터 받은 응답중에 AAID를 추출한다.
 * getAssertionIds()        : 클라이언트로 부터 받은 응답 중에  assertionId를 추출한다.
 * getAssertionMap()        : 클라이언트로 부터 받은 응답 중에 assertion map을 추출한다.
 * verifyServerData()       : Server Data를 검증한다.
 * 
 * parseResponse(String response) 는 다음 작업을 수행한다.
 * 
 * 1) AuthenticationResponse의 인스턴스 생성
 * 2) 전달되어온 문자열을 파싱함.
 * 3) validate Response를 진행함.
 * 4) FinalChallangeParams 생성 후 응답의 fcp 정보로 채우고 validate함.
 * 5) Assertion이 없으면 예외를 던짐.
 * 6) Assertion을 꺼내서 verifyAssertions()를 통해서 검증함 : 검증이 실패하면 Exception을 던짐.
 * </pre> 
 */
public class AuthResp {
	private AuthenticationResponse authResp = null;
	private FinalChallengeParams fcp;
	private FinalChallengeParams fcpFromServer;
	private ArrayList<AuthenticatorSignAssertion> assertions;	
	private byte[][] cachedTRHashList; 
	private boolean channelBindingOn = true;
	private Map<String, MetadataStatement> mStatements;
	private Map<String, AuthPubKey> pubkeyMap;
	
	public AuthResp() {
		assertions = new ArrayList<AuthenticatorSignAssertion>();
	}
	
	public String getAaid() {
		return authResp.getHeader().getAppID();
	}
	
	public String getUsername() {
		return authResp.getHeader().getUsername();
	}	
	
	public FinalChallengeParams getFinalChallengeParams() {
		return fcp;
	}	
	
	public boolean hasUsername() {
		return authResp.getHeader().getUsername() !=null;
	}
	
	
	/* Authentication Assertion의 개수를 반환한다. */	
	public int getAssertionCount() {
		return authResp.getAssertions().size();
	}
	
	
	/**
	 * 
	 * 클라이언트가 전달 받아온 인증 결과값을 설정한다.
	 * */
	public void parseResponse(String response) throws UAFException {
		authResp = new AuthenticationResponse();
		try {
			authResp.fromJson(response);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		try {
			authResp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		if ( !authResp.getHeader().getOp().equals("") ) {
			throw new UAFException(1400, SdkCodeException.decodeString(""));
		}
		
		String fcParams = authResp.getFcParams();
		fcp = new FinalChallengeParams();
		try {
			fcp.fromJson(fcParams);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		try {
			fcp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		if ( getAssertionCount() == 0 ) {
			throw new UAFException(1400, Deregister.decodeXor(""));
		}
		
		addAssertions( authResp.toAssertionArray() );
		verifyAssertions();
	}
	
	public AAIDList getAaidList() {
		AAIDList aaidList = new AAIDList();
		for (AuthenticatorSignAssertion assertion : assertions) {
			aaidList.addAaid( assertion.getAaid() );
		}
		return aaidList;
	}
	
	public String getChallenge() {
		return fcp.getChallenge();
	}
	
	public String[] getAssertionIds() {
		if ( assertions.size() < 1) return null;
		
		String[] ids = new String[assertions.size()];
		for (int i = 0; i < assertions.size(); i++) {
			ids[i] = assertions.get(i).getAssertionId();
		}
		return ids;
	}
	
	public Map<String, String> getAssertionMap() {
		Map<String, String> assertionMap = new HashMap<String, String>();
		for (int i = 0; i < assertions.size(); i++) {
			assertionMap.put( assertions.get(i).getAaid(), assertions.get(i).getAssertionId() );
		}
		return assertionMap;
	}
	
	public int verifyServerData(String appId, String serverData) {
		ServerData sdata = new ServerData(appId, getChallenge());
		boolean verifyResult = sdata.verify(authResp.getHeader().getUsername(), serverData);
		if (!verifyResult) {
			return 1491;
		}
		return 0;
	}
	
	public void addAssertions(AuthenticatorSignAssertion[] asset) {
		for (int i = 0; i < asset.length; i++) {
			assertions.add( asset[i] );
		}
	}
	
	public void setPubkeyMap(Map<String, AuthPubKey> pm) {
		pubkeyMap = pm;
	}	
	
	int verifyAssertions() throws UAFException {
		if (fcpFromServer != null) {
			fcp.verifyAgainst(fcpFromServer, channelBindingOn);
		}
		byte[] fchHash = authResp.digestFcParams();
		for(int i=0; i<assertions.size(); i++) {
			AuthenticatorSignAssertion assertion = assertions.get(i);
			AuthPubKey pubKey = pubkeyMap == null ? null : pubkeyMap.get(assertion.getAssertionId());
			if (pubKey != null) {
				assertion.setPublicKey(pubKey.getPublicKey());
				assertion.setPublicKeyFormat(pubKey.getPublicKeyFormat());
				assertion.setSignAlgorithm(pubKey.getSignAlgorithm());
			}
			assertion.setFchHash(fchHash);
			assertion.setCachedTRHashList(cachedTRHashList);

			// verify signature check
			if ( !assertion.verifySignature() ) {
				throw new UAFException(1400, Deregister.decodeXor(""));
			}
			
		}
		return 0;
	}
	
	public void setFcpFromServer(FinalChallengeParams fcpParams) {
		fcpFromServer = fcpParams;
	}
	
	public void disableChannelBinding() {
		channelBindingOn = false;
	}
	
	public void setMStatements(Map<String, MetadataStatement> ms) {
		mStatements = ms;
	}
	
	
	public void setTransactions(Transaction[] tr) {
		if (tr != null) {
			ArrayList<byte[]> trHashList = new ArrayList<byte[]>();
			for (int i=0; i<tr.length; i++) {
				trHashList.add( tr[i].getHash() );
				trHashList.add( tr[i].getContentHash() );
			}
			cachedTRHashList = trHashList.toArray( new byte[ trHashList.size() ][] );
		}
	}	
	
	public AuthenticatorSignAssertion[] getAssertions() {
		return assertions.toArray( new AuthenticatorSignAssertion[ assertions.size() ] );
	}

	/* 뒤에서부터 두 글자씩, 마지막 위치는 0x4b, 그 앞 위치는 0x6e로 XOR 하여 문자열을 복원한다. */
	public static String unscramble(String text) {
		int length = text.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0) {
			char ch = text.charAt(i);
			int prev = i - 1;
			chars[i] = (char) (ch ^ 0x4b);
			if (prev < 0) {
				break;
			}
			i = prev - 1;
			chars[prev] = (char) (text.charAt(prev) ^ 0x6e);
		}
		return new String(chars);
	}
}
