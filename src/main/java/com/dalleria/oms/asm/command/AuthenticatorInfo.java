package com.dalleria.oms.asm.command;

import com.priretec.fido.model.AuthData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

import java.util.Arrays;

/**
 * 인증장치 Data Model
 * <br><b>상세 : 인증장치에 대한 설명, Icon, 버전, 인증 정책에 대한 설정 정보를 담고 있음</b><br>
 */
public class AuthenticatorInfo {

	/** ASM에 등록된 인증 장치 고유 Index */
	private Short authenticatorIndex;

	/** 인증장치의 설명 */
	private String description;

	/** Assertion Scheme */
	private String assertionScheme;

	/** ASM에서 지원하는 Version Data {@link Version Version Object 참조} */ 
	private Version[] asmVersions;

	/** 인증장치 AAID (Authenticator Attestation ID) */
	private String aaid;

	/** Authentication 알고리즘 */
	private Short authenticationAlgorithm;

	/** 지원하는 attestation 타입 리스트 */
	private Short[] attestationTypes;

	/** 사용자 검증 및 인증 방식 */
	private Integer userVerification;

	/** 키 보호 유형 */
	private Short keyProtection ;

	/** 매칭 보호 타입 */
	private Short matcherProtection;

	/** Authenticator 부착 타입 */
	private Integer attachmentHint;

	/** 인증장치가 2차 인증기인지 여부 */
	private Boolean isSecondFactorOnly;

	/** 인증장치가 로밍 인증기인지 여부 */
	private Boolean isRoamingAuthenticator;

	/** 인증장치의 Tc 디스플레이 지원 타입 */
	private Short tcDisplay;

	/** Tc 디스플레이 PNG 속성 리스트 {@link AuthData AuthData Object 참조}*/
	private AuthData [] tcDisplayPNGCharacteristics;

	/** Authenticator 타이틀 */
	private String title;
	/** 인증장치 아이콘 */
	private String icon;
	
	/** 인증장치 사용자 등록상태 여부 */
	private Boolean isUserEnrolled;
	
	/** 인증장치 설정 활성화 여부 */
	private Boolean hasSettings;
	
	/** 인증장치 supported extension id list. */
	private String[] supportedExtensionIDs;

	/** transaction 확장 settings 컨텐츠 타입 설정 */
	private String tcDisplayContentType;
	
	/**
	 * JSON Body Data를 AuthenticatorInfo Instance로 변환
	 * @param jsonData : {@link AuthenticatorInfo AuthenticatorInfo Class} pojo가 JSON 형식으로 포맷팅된 String
	 * @return 변환된 AuthenticatorInfo Pojo Instance
	 * @throws Exception
	 */
	public static AuthenticatorInfo fromJson(String jsonData) throws Exception {
		Gson gson = new GsonBuilder().create();
		
		try {
			 return gson.fromJson(jsonData, AuthenticatorInfo.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(RandomKeyGenerator.unscramble(""));
		}
	}
	
	/**
	 * 키 보호 유형 Getter
	 * 
	 * @return keyProtection short(BIT Filed)
	 */
	public short getKeyProtection() {
		return this.keyProtection;
	}

	/**
	 * 인증장치의 설명 Getter
	 * 
	 * @return description String
	 */
	public String getDescription() {
		return this.description;
	}
	/**
	 * 멤버변수 JSON 포맷 변환 출력용 method
	 */
	public String toJson() {		
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();		
		return gson.toJson(this);
	}
	
	/**
	 * Assertion Scheme Getter
	 * 
	 * @return assertionScheme : String 값
	 */
	public String getAssertionScheme() {
		return this.assertionScheme;
	}

	/**
	 * 인증장치 AAID Getter
	 * 
	 * @return aaid : String 값
	 */
	public String getAaid() {
		return this.aaid;
	}

	/**
	 * Authentication 알고리즘 Getter
	 * 
	 * @return authenticationAlgorithm : 설정된 2 바이트 BIT값
	 */
	public short getAuthenticationAlgorithm() {
		return this.authenticationAlgorithm;
	}

	/**
	 * ContentType(MiME) Getter
	 * 
	 * @return this.tcDisplayContentType
	 */
	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	/**
	 * 인증 장치 Instance 출력용 method
	 */
	public String toString() {		
		return (new StringBuilder().insert(0, RandomKeyGenerator.unscramble("")).append(this.authenticatorIndex).append(Base64URLHelper.unscramble("")).append(Arrays.toString(this.asmVersions)).append(RandomKeyGenerator.unscramble("")).append(this.isUserEnrolled).append(Base64URLHelper.unscramble("")).append(this.hasSettings).append(RandomKeyGenerator.unscramble("")).append(this.aaid).append(Base64URLHelper.unscramble("")).append(assertionScheme).append(RandomKeyGenerator.unscramble("")).append(this.authenticationAlgorithm).append(Base64URLHelper.unscramble("")).append(Arrays.toString(this.attestationTypes)).append(RandomKeyGenerator.unscramble("")).append(this.userVerification).append(Base64URLHelper.unscramble("")).append(keyProtection).append(RandomKeyGenerator.unscramble("")).append(matcherProtection).append(Base64URLHelper.unscramble("")).append(this.attachmentHint).append(RandomKeyGenerator.unscramble("")).append(this.isSecondFactorOnly).append(Base64URLHelper.unscramble("")).append(isRoamingAuthenticator).append(RandomKeyGenerator.unscramble("")).append(Arrays.toString(this.supportedExtensionIDs)).append(Base64URLHelper.unscramble("")).append(this.tcDisplay).append(RandomKeyGenerator.unscramble("")).append(this.tcDisplayContentType).append(Base64URLHelper.unscramble("")).append(Arrays.toString(this.tcDisplayPNGCharacteristics)).append(RandomKeyGenerator.unscramble("")).append(this.title).append(Base64URLHelper.unscramble("")).append(this.description).append(RandomKeyGenerator.unscramble("")).append(icon).append(Base64URLHelper.unscramble("")).toString());		
	}
	
	/**
	 * 인증장치 의 타이틀 Getter
	 * 
	 * @return title : String
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 매칭 보호 타입 Getter
	 * 
	 * @return matcherProtection short [Bit Filed 값 조회]
	 */
	public short getMatcherProtection() {
		return this.matcherProtection;
	}

	/**
	 * 컨텐츠 타입 Setter (ContentType(MiME))
	 * 
	 * @param tcDisplayContentType : 설정할 ContentType
	 */
	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	/**
	 * 인증장치 고유 Index Getter
	 * 
	 * @return authenticatorIndex : 인증장치 고유 Index
	 */
	public short getAuthenticatorIndex() {
		return this.authenticatorIndex;
	}

	/**
	 * 인증장치의 설정 활성화 여부 Getter
	 * 
	 * @return hasSettings : boolean
	 */
	public boolean getHasSettings() {
		return hasSettings;
	}

	/**
	 * 사용자 검증 및 인증 방식 Getter
	 * 
	 * @return userVerification : BIT Field
	 */
	public int getUserVerification() {
		return this.userVerification;
	}

	/**
	 * 인증장치 고유 Index Setter
	 * 
	 * @param authenticatorIndex : 설정할 Index
	 */
	public void setAuthenticatorIndex(short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	/**
	 * 인증장치 로밍 여부 Getter
	 * 
	 * @return isRoamingAuthenticator
	 */
	public boolean isRoamingAuthenticator() {
		return this.isRoamingAuthenticator;
	}

	/**
	 * 인증장치 AAID Setter
	 * 
	 * @param aaid : AAID String
	 */
	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	/**
	 * 인증장치 사용자 등록 여부 Getter
	 * 
	 * @return isUserEnrolled
	 */
	public boolean isUserEnrolled() {
		return this.isUserEnrolled;
	}

	/**
	 * 인증장치 아이콘 Setter
	 * 
	 * @param icon : 설정할 아이콘 값
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * 인증장치 키 보호 타입 Setter
	 * 
	 * @param keyProtection : Bit Filed 값
	 */
	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}

	/**
	 * 매칭 보호 타입 Setter
	 * 
	 * @param matcherProtection : Bit Filed 값
	 */
	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	/**
	 * ASM 버전 Getter
	 * 
	 * @return this.asmVersions
	 */
	public Version[] getAsmVersions() {
		return this.asmVersions;
	}

	/**
	 * ASM Assertion Scheme Setter
	 * 
	 * @param assertionScheme : Assertion Scheme
	 */
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	/**
	 * 인증장치 로밍 등록 Setter
	 * 
	 * @param isRoamingAuthenticator : 로밍 여부 boolean
	 */
	public void setIsRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	/**
	 * 사용자 등록 여부 Setter
	 * 
	 * @param isUserEnrolled : 등록 여부 Boolean
	 */
	public void setIsUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	/**
	 * 부착 타입 Getter
	 * 
	 * @return attachmentHint : Bitfiled 값
	 */
	public int getAttachmentHint() {
		return this.attachmentHint;
	}

	/**
	 * 인증장치 설정 활성화 설정값
	 * 
	 * @param hasSettings : setting 활성화 여부(true, false)
	 */
	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}
	/**
	 * 인증장치 타이틀 정보 Setter
	 * 
	 * @param title : String
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 멤버변수 보기 좋게 정렬된 JSON 포맷 변환 출력용 method
	 */
	
	public String toPrettyJson() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.setPrettyPrinting().create();
		
		return gson.toJson(this);
	}
	/**
	 * 지원되는 attestation 타입 리스트 Getter
	 * 
	 * @return attestationTypes
	 */
	public Short[] getAttestationTypes() {
		return this.attestationTypes;
	}
	/**
	 * Tc 디스플레이 지원 타입 Setter
	 * 
	 * @param tcDisplay : Bit Filed 값
	 */
	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}
	
	/**
	 * 인증장치 아이콘 Getter
	 * 
	 * @return icon
	 */
	public String getIcon() {
		return this.icon;
	}

	/**
	 * 사용자 검증 및 인증 방식 Setter
	 * 
	 * @param userVerification : Bit Filed 값
	 */
	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}

	/**
	 *  인증장치 supported extension id list.
	 * 
	 * @return 설정된 supportedExtensionIDs
	 */
	public String[] getSupportedExtensionIDs() {
		return this.supportedExtensionIDs;
	}

	/**
	 * 인증장치의 Tc 디스플레이 지원 타입 Getter
	 * 
	 * @return tcDisplay
	 */
	public short getTcDisplay() {
		return this.tcDisplay;
	}

	/**
	 * 인증장치의 Tc 디스플레이 PNG 속성 리스트 Getter
	 * 
	 * @return tcDisplayPNGCharacteristics : {@link AuthData AuthData Instance 참조}
	 */
	public AuthData[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}
	/**
	 * 인증장치가 2차 인증기인지 여부 Getter
	 * 
	 * @return isSecondFactorOnly
	 */
	public boolean isSecondFactorOnly() {
		return this.isSecondFactorOnly;
	}

	/**
	 * ASM Version Array setter
	 * 
	 * @param asmVersions : {@link Version Version Object 참조}
	 */
	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}
	
	/**
	 * 부착 타입 Setter
	 * 
	 * @param AttachmentHint : Bitfiled 값
	 */
	public void setAttachmentHint(int AttachmentHint) {
		this.attachmentHint = AttachmentHint;
	}
	/**
	 * 인증 장치가 지원 되는 attestation 타입 Setter
	 * 
	 * @param attestationTypes : 설정할 ATTESTATION Type
	 */
	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}
	
	/**
	 * 인증장치의 알고리즘 Setter [Bit Field]
	 * 
	 * @param authenticationAlgorithm : 설정할 알고리즘
	 */
	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}
	
	
	/**
	 * 인증 장치 정보 설명 Setter
	 * 
	 * @param description : 설명에 대한 String 값
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	
	/**
	 * 인증장치 2차 설정 Setter
	 * 
	 * @param isSecondFactorOnly : true/false 값으로 설정
	 */
	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}
	
	
	/**
	 * 인증장치 supported extension id list.
	 * 
	 * @param supportedExtensionIDs
	 */
	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}
	
	
	/**
	 * 인증 장치 정보의 Tc 디스플레이 PNG 속성 리스트 세팅
	 * 
	 * @param tcDisplayPNGCharacteristics : {@link AuthData AuthData Object 참조}
	 */
	public void setTcDisplayPNGCharacteristics(
			AuthData[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

}
