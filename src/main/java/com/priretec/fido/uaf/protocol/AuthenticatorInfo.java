/*
 * Describes one authenticator's capabilities and display data as a flat set of fields that travel
 * as JSON. fromJson parses into a temporary instance and copies every field onto this one. toJson
 * writes the fields with a pretty-printing Gson, so the output is indented over several lines.
 * Boxed Short and Integer fields stay null when they are absent, while the boolean flags fall back
 * to false.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.GsonBuilder;

public class AuthenticatorInfo implements UAFObject {
	/**
	 * Boxed, so an index missing from the JSON stays null instead of becoming 0. Gson leaves null
	 * fields out of its output by default.
	 */
	private Short authenticatorIndex;
	private Version[] asmVersions;
	/**
	 * Gson uses field names as JSON keys, so this flag travels as "isUserEnrolled" even though the
	 * accessors are isUserEnrolled() and setUserEnrolled(). The same holds for isSecondFactorOnly
	 * and isRoamingAuthenticator.
	 */
	private boolean isUserEnrolled;
	/**
	 * The getter is hasSettings() with no "get" prefix, and the JSON key is "hasSettings".
	 */
	private boolean hasSettings;
	private String aaid;
	private String assertionScheme;
	private Short authenticationAlgorithm;
	/**
	 * The setter stores the caller's array itself, with no copy.
	 */
	private Short[] attestationTypes;
	private Integer userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	/**
	 * This is an Integer, unlike the neighbouring Short fields, and it is also null when absent.
	 */
	private Integer attachmentHint;
	private boolean isSecondFactorOnly;
	private boolean isRoamingAuthenticator;
	private String[] supportedExtensionIDs;
	private Short tcDisplay;
	private String tcDisplayContentType;
	/**
	 * Each descriptor appears as a nested JSON object. The field stays null when the key is
	 * absent.
	 */
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String title;
	private String description;
	private String icon;
	/**
	 * The accessors hand out and take the array itself.
	 */
	private String[] keyID;

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public Version[] getAsmVersions() {
		return asmVersions;
	}

	public String[] getKeyID() {
		return keyID;
	}

	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}

	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}

	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}

	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAaid() {
		return aaid;
	}

	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public boolean hasSettings() {
		return hasSettings;
	}

	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public String getIcon() {
		return icon;
	}

	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public Short[] getAttestationTypes() {
		return attestationTypes;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getTitle() {
		return title;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	public String getDescription() {
		return description;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(
			DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	@Override
	public void validate() {

	}

	@Override
	public void fromJson(String json) {
		AuthenticatorInfo uafAuthenticatorMetaInfo = null;

		// getClass() is final, so super.getClass() still returns the runtime class. Parsing into a
		// separate object means that if parsing throws, this instance is left as it was. Pretty
		// printing has no effect on parsing.
		uafAuthenticatorMetaInfo = (AuthenticatorInfo) new GsonBuilder().setPrettyPrinting()
				.create().fromJson(json, super.getClass());

		// Every field is copied, nulls included, so keys missing from the JSON overwrite what this
		// instance held.
		authenticatorIndex = uafAuthenticatorMetaInfo.getAuthenticatorIndex();

		asmVersions = uafAuthenticatorMetaInfo.getAsmVersions();

		// A missing flag parses as false and clears any true value held here.
		isUserEnrolled = uafAuthenticatorMetaInfo.isUserEnrolled();

		hasSettings = uafAuthenticatorMetaInfo.hasSettings();

		aaid = uafAuthenticatorMetaInfo.getAaid();

		assertionScheme = uafAuthenticatorMetaInfo.getAssertionScheme();

		authenticationAlgorithm = uafAuthenticatorMetaInfo
				.getAuthenticationAlgorithm();

		attestationTypes = uafAuthenticatorMetaInfo.getAttestationTypes();

		userVerification = uafAuthenticatorMetaInfo.getUserVerification();

		keyProtection = uafAuthenticatorMetaInfo.getKeyProtection();

		matcherProtection = uafAuthenticatorMetaInfo.getMatcherProtection();

		attachmentHint = uafAuthenticatorMetaInfo.getAttachmentHint();

		isSecondFactorOnly = uafAuthenticatorMetaInfo.isSecondFactorOnly();

		isRoamingAuthenticator = uafAuthenticatorMetaInfo
				.isRoamingAuthenticator();

		supportedExtensionIDs = uafAuthenticatorMetaInfo
				.getSupportedExtensionIDs();

		tcDisplay = uafAuthenticatorMetaInfo.getTcDisplay();

		tcDisplayContentType = uafAuthenticatorMetaInfo
				.getTcDisplayContentType();

		tcDisplayPNGCharacteristics = uafAuthenticatorMetaInfo
				.getTcDisplayPNGCharacteristics();

		title = uafAuthenticatorMetaInfo.getTitle();

		description = uafAuthenticatorMetaInfo.getDescription();

		icon = uafAuthenticatorMetaInfo.getIcon();

		// The arrays are taken by reference from the temporary object, which is then discarded.
		keyID = uafAuthenticatorMetaInfo.getKeyID();

	}

	@Override
	public String toJson() {
		// Builds a new Gson on each call. Null fields are omitted, while the primitive booleans
		// always appear.
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

}
