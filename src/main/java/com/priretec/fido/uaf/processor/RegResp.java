package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AAIDList;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.priretec.fido.uaf.protocol.ServerData;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * <pre>
 * RegResp 클래스는 Registration Response에 대한 정보를 가진다.
 * 
 * RegResp의 인터페이스를 살펴보면 다음과 같다.
 * 
 * getAaid(): aaid를 반환한다.
 * getUsername() : UserName을 반환한다.
 * getFinalChallengeParams() : FinalChallengeParams를 반환한다.
 * hasUsername() : UserName이 존재하는지 체크한다.
 * isSupportedAuthenticator() : 지원하는 인증기인지 알려준다. 
 * verifyAssertions();  : 각 Assertion의 서명을 검증한다.
 * disableChannelBinding(); : Channel Binding을 사용하지 않는다.
 * disablePathValidation()  : PathValidation을 사용하지 않는다.
 * setServerPolicy();       : ServerPolicy를 set한다.
 * setFcpFromServer();      : 서버로부터 받은 FinalChallengeParams를 set한다.
 * setMStatements();        : MStatement를 set한다.
 * getAssertions();         : Assertions를 가져온다.
 * parseResponse();         : RegistrationResponse 객체를 생성한다.
 * getAaidList();           : 클라이언트로 부터 받은 응답중에 AAID를 추출한다.
 * verifyServerData();      : Server Data를 검증한다.
 * 
 * 
 * parseResponse(String response) 는 다음 작업을 수행한다.
 * 
 * 1) RegistrationResponse의 인스턴스 생성
 * 2) 전달되어온 문자열을 파싱함.
 * 3) validate Response를 진행함.
 * 4) 동작이 "Reg"가 아니면 예외를 던짐.
 * 5) FinalChallangeParams 생성 후 응답의 fcp 정보로 채우고 validate함.
 * 6) Assertion이 없으면 예외를 던짐.
 * 7) Assertion을 꺼내서 verifyAssertions()를 통해서 검증함 : 검증이 실패하면 Exception을 던짐.
 * </pre> 
 */
public class RegResp {
	private RegistrationResponse regResp = null;
	private FinalChallengeParams fcp;
	private FinalChallengeParams fcpFromServer;
	private Policy serverPolicy;
	private boolean pathValidationOn = true;
	private boolean channelBindingOn = true;
	private ArrayList<AuthenticatorRegistrationAssertion> assertions;
	private Map<String, MetadataStatement> mStatements;	
	
	public RegResp() {
		assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	}
	
	public String getAaid() {
		return regResp.getHeader().getAppID();
	}
	
	public String getUsername() {
		return regResp.getHeader().getUsername();
	}	
	
	public FinalChallengeParams getFinalChallengeParams() {
		return fcp;
	}	
	
	public boolean hasUsername() {
		return regResp.getHeader().getUsername() !=null;
	}
	
	public boolean isSupportedAuthenticator(short[] inputFec, short maskedInput) {		
		for (int i=0; i<inputFec.length; i++) {
			short iv = (short)(inputFec[i]&maskedInput);
					
			if (iv == 0x3E07 || iv == 0x3E08) {
				return true;
			}
		}
		return false;
	}
	
	/* Registration Assertion의 개수를 반환한다. */	
	public int getAssertionCount() {
		return regResp.getAssertions().length;
	}
	
	
	/**
	 * 
	 * 클라이언트가 전달 받아온 등록 결과값을 설정한다.
	 * */
	public void parseResponse(String response) throws UAFException {
		regResp = new RegistrationResponse();
		try {
			regResp.fromJson(response);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
		try {
			regResp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400, e.getMessage());
		}
		
		if ( !regResp.getHeader().getOp().equals("Reg") ) {
			throw new UAFException(1400, FileHelper.unscrambleFileText(""));
		}
		
		String fcParams = regResp.getFcParams();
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
			throw new UAFException(1400, RaonResultCode.decodeText(""));
		}
		
		addAssertions( regResp.getAssertions() );
		verifyAssertions();
	}
	
	public AAIDList getAaidList() {
		AAIDList aaidList = new AAIDList();
		for (AuthenticatorRegistrationAssertion assertion : assertions) {
			aaidList.addAaid( assertion.getAaid() );
		}
		return aaidList;
	}
	
	public String getChallenge() {
		return fcp.getChallenge();
	}
	
	public int verifyServerData(String appId, String serverData) {
		ServerData sdata = new ServerData(appId, getChallenge());
		boolean verifyResult = sdata.verify(regResp.getHeader().getUsername(), serverData);
		if (!verifyResult) {
			return 1491;
		}
		return 0;
	}
	
	private void addAssertions(com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion[] asset) {
		for (int i = 0; i < asset.length; i++) {
			assertions.add( asset[i] );
		}
	}
	
	public void setMStatements(Map<String, MetadataStatement> ms) {
		mStatements = ms;
	}

	/**
	 * RegisterResponse에 포함된 각 assertion의 서명을 검증한다.
	 * 검증에 실패하면 UAFException을 던진다.
	 */
	int verifyAssertions() throws UAFException {
		for(int i=0; i<assertions.size(); i++) {
			AuthenticatorRegistrationAssertion assertion = assertions.get(i);
			// verify signature check
			if ( !assertion.verifySignature() ) {
				throw new UAFException(1400, FileHelper.unscrambleFileText(""));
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
	
	public void disablePathValidation() {
		pathValidationOn = false;
	}
	
	public void setServerPolicy(Policy pl) {
		serverPolicy = pl;
	}

	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions.toArray( new AuthenticatorRegistrationAssertion[ assertions.size() ] );
	}

}
