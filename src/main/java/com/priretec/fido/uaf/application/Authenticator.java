/*
 * Holds the descriptive data for one authenticator as a plain mutable bean with no validation or
 * defaults. Values arrive either through the setters or through fromJSON, which parses a JSON
 * string with the shared GJson.gson instance and copies each parsed value onto this object. toJSON
 * writes the current state back out through that same instance. Every field is a reference type,
 * so any of them may be null when it was never set or was absent from the JSON.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.protocol.Version;

/**
 * 인증장치에 대한 동적인 정보를 기술하는 객체
 */
public class Authenticator {
	
    /**
     * 서버가 등록한 Authenticator를 식별하는 데이터
     */
    private String                              title;             
    
    /**
     * Authenticator별 인증식별자
     */
    private String                              aaid;
    
    /**
     * Authenticator의 설명
     */
    private String                              description;    
    
    /**
     * Authenticator가 UAF 스펙을 지원하는 버전리스트
     */
    private Version[]                           supportedUAFVersions;
       
    /**
     * UAF 스펙으로 서명된 assertion의 문법을 나타내는 데이터
     */
    private String 								assertionScheme;
    
    /**
     * Authenticator가 사용하는 인증 알고리즘
     */
    private Short 								authenticationAlgorithm;
    
    /**
     * Authenticator가 지원하는 attestation 유형
     */
    private Short[]								attestationTypes;    
    
    /**
     * Authenticator의 사용자 검증 메소드
     */
    private Integer      						userVerification;
    
    /**
     * Authenticator의 개인키 보호
     */
    private Short								keyProtection;
    
    /**
     * Authenticator의 생체정보 매칭
     */
    private Short								matcherProtection;
    
    /**
     * Authenticator가 부트스트래핑할 때 필요한 힌트
     */
    private Integer    							attachmentHint;
    
    /**
     * Authenticator가 두개의 인증장치를 조정할 수 있는 확신
     */
    private Boolean   				    		isSecondFactorOnly;
    
    /**
     * Authenticator의 transaction confirmation display capability flags
     */
    private Short                             	tcDisplay;
    
    /**
     * Authenticator의 TransactionConfirmationDisplay에서 사용되는 컨탠츠 타입
     */
    private String                             	tcDisplayContentType;
    
    /**
     * Authenticator의 이미지 특성 DisplayPNGCharacteristicsDescriptor 배열
     */
    private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
    
    /**
     * url로 제공되는 photo
     */
    private String                              icon;
    
    /**
     * Authenticator가 DiscoveryData에 의해 지원하는 확장리스트
     */
    private String[]                            supportedExtensionIDs;


    /**
     * JSON 문자열을 이용하여 Authenticator 객체를 구성한다.
     * @param data	JSON 문자열
     */
    public void fromJSON(String data) {    	
    	// Gson can only build new objects, so the JSON is parsed into a separate instance of the
    	// runtime class and then copied field by field onto the receiver. A malformed string lets
    	// Gson's unchecked JsonSyntaxException propagate. A null or empty input makes fromJson
    	// return null, so the first getter call below then throws NullPointerException.
    	Authenticator obj = GJson.gson.fromJson(data, this.getClass());
    	// Every field is overwritten, even with null. A key missing from the JSON clears whatever
    	// this object held before, so fromJSON replaces the whole state rather than merging into
    	// it.
    	this.title = obj.getTitle();
    	this.aaid = obj.getAaid();
    	this.description = obj.getDescription();
    	// Arrays are taken over by reference from the temporary parsed object, which is then
    	// dropped, so this object ends up as their only holder.
    	this.supportedUAFVersions = obj.getSupportedUAFVersions();
    	this.assertionScheme = obj.getAssertionScheme();
    	this.authenticationAlgorithm = obj.getAuthenticationAlgorithm();
    	this.attestationTypes = obj.getAttestationTypes();
    	this.userVerification = obj.getUserVerification();
    	this.keyProtection = obj.getKeyProtection();
    	this.matcherProtection = obj.getMatcherProtection();
    	this.attachmentHint = obj.getAttachmentHint();
    	this.isSecondFactorOnly = obj.getIsSecondFactorOnly();
    	this.tcDisplay = obj.getTcDisplay();
    	this.tcDisplayContentType = obj.getTcDisplayContentType();
    	this.tcDisplayPNGCharacteristics = obj.getTcDisplayPNGCharacteristics();
    	this.icon = obj.getIcon();
    	// Keep this copy list in step with the field declarations. A field added to the class but
    	// not copied here will be parsed and then silently lost.
    	this.supportedExtensionIDs = obj.getSupportedExtensionIDs();    	    	    	
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public Integer getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Returns the stored array itself, not a copy, as the other array getters also do. Element
     * changes made by the caller show up in this object and in later toJSON output.
     */
    public Short[] getAttestationTypes() {
        return attestationTypes;
    }

    public Short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the boxed value, which is null when the key was absent. Unboxing it straight into a
     * primitive boolean would then throw NullPointerException, and the same holds for the Short
     * and Integer getters.
     */
    public Boolean getIsSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public Short getKeyProtection() {
        return keyProtection;
    }

    public Short getMatcherProtection() {
        return matcherProtection;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public Version[] getSupportedUAFVersions() {
        return supportedUAFVersions;
    }

    public Short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUserVerification() {
        return userVerification;
    }
    
	public void setAaid(String aaid) {
		this.aaid = aaid;
	}



	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}



	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}



	/**
	 * Stores the caller's array reference without copying, so later changes the caller makes to
	 * that array are seen through this object.
	 */
	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}



	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public void setIcon(String icon) {
		this.icon = icon;
	}



	public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}



	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}



	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}



	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}



	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
	}



	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}



	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}



	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}



	/**
     * Authenticator 객체를 JSON 문자열로 반환한다.
     * @return JSON 문자열
     */
    public String toJSON() {
        // Serializes the fields of this object with the shared GJson.gson instance. Passing the
        // result to fromJSON on another object goes through the same instance and restores these
        // values.
        return GJson.gson.toJson(this);
    }
 
}
