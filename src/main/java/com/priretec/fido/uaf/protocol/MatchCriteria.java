/*
 * Describes which authenticators qualify. It holds lists of aaids, key IDs, four-character vendor
 * prefixes, assertion schemes, algorithms and attestation types, plus boxed numeric requirements.
 * The add methods create each list on first use, and the matches and contains methods test one
 * candidate value against the stored requirement. Those test methods unbox or iterate the stored
 * field without a null check, so the requirement must be set before it is tested. Converts to and
 * from JSON with Util.gson, and fromJson turns a syntax error into InvalidException(-13).
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Util;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class MatchCriteria implements UAFObject {
	private ArrayList<String> aaid;
	private ArrayList<String> keyIDs;
	private ArrayList<String> vendorID;
	private ArrayList<String> assertionSchemes;
	private Extension[] exts;

	private Long userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Short tcDisplay;
	private Long attachmentHint;
	private ArrayList<Short> authenticationAlgorithms;
	private Short authenticatorVersion;
	private ArrayList<Short> attestationTypes;

	public MatchCriteria() {
	}

	/**
	 * ANDs the available bits with the required mask and accepts only when exactly one bit from
	 * 0x1 to 0x10 remains. For example, with required 0x6: avail 0x2 gives 0x2, true; avail 0x6
	 * gives 0x6, two bits, false; avail 0x8 gives 0, false.
	 */
	public boolean matchesKeyProtection(long avail) {
		long required = this.keyProtection.shortValue();

		int ret = (int) (avail & required);
		if(ret ==0x0001 || ret == 0x0002 || ret == 0x0004 || ret == 0x0008 || ret == 0x0010)
		{
			return true;
		}

		return false;
		
	}

	public boolean hasAaid() {
		return aaid == null ? false : true;
	}

	/**
	 * Only the first four characters are compared, matching what addVendorID stores. A shorter
	 * argument throws StringIndexOutOfBoundsException, and vendorID must not be null.
	 */
	public boolean matchesVendorId(String vendorIdStr) {
		String tmp = vendorIdStr.substring(0, 4);
		if (this.vendorID.contains(tmp) == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * aaid must not be null; callers can test hasAaid first.
	 */
	public boolean containsAaid(String aaidStr) {
		for (int i = 0; i < aaid.size(); i++) {
			if (aaid.get(i).equals(aaidStr)) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<String> getAaid() {
		return aaid;
	}

	public ArrayList<Short> getAttestationTypes() {
		return attestationTypes;
	}

	/**
	 * Returns true when the stored version is less than or equal to the argument; for example,
	 * stored 2 and argument 3 give true. A null authenticatorVersion throws on unboxing.
	 */
	public boolean isAuthenticatorVersionAtMost(short authVersion) {
		if (this.authenticatorVersion.shortValue() <= authVersion) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the key IDs that appear both here and in the argument, in the order of the stored
	 * list. An argument value that appears twice is added once per copy. It returns null, not an
	 * empty array, when the argument is null or nothing matches. For example, stored [A, B] and
	 * input [B, C, A] give [A, B]. keyIDs must not be null.
	 */
	public String[] filterKeyIDs(String[] arrayKeyIDs) {
		if(arrayKeyIDs == null){
			return null;
		}

		ArrayList <String> ret = new ArrayList <String> ();
		int len = keyIDs.size();
		
		for(int i = 0;i<len;i++){
			for(int j = 0;j<arrayKeyIDs.length;j++){
				if(keyIDs.get(i).equals(arrayKeyIDs[j])){
					ret.add(arrayKeyIDs[j]);
				}
			}
		}
		
		if(ret.size()>0) return ret.toArray(new String[ret.size()]);
		else return null;
	}

	public ArrayList<String> getVendorID() {
		return vendorID;
	}

	public boolean matchesUserVerification(long avail) {
		long required = this.userVerification.longValue();

		// The && binds tighter than ||. The check passes when both masks are identical, or when
		// neither has bit 0x400 and they share at least one bit. For example, required 0x6 and
		// avail 0x2 give true, but required 0x402 and avail 0x2 give false.
		return (required == avail)
				|| // same bits
				(((required & 0x400L) == 0) && ((avail & 0x400L) == 0))
				&& ((required & avail) != 0); // user verification methods
	}

	/**
	 * Same single-bit rule as matchesKeyProtection, but only 0x1, 0x2 and 0x4 are accepted.
	 */
	public boolean matchesMatcherProtection(long avail) {
		int required = (int) ((long) this.matcherProtection.shortValue());
		int result = (int) (avail & required);
		if(result ==0x0001 || result == 0x0002 || result == 0x0004)
		{
			return true;
		}

		return false;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	/**
	 * Each stored type is ANDed with the argument, and the check passes when the result is exactly
	 * 0x3e07 or 0x3e08. For example, stored 0x3e07 with argument 0x3e07 gives true, while with
	 * argument 0x3e08 the result is 0x3e00, false. With no list, the result is false.
	 */
	public boolean supportsAttestationType(short type) {
		Short[] types = this.getAttestationTypesArray();
		if (types == null)
			return false;

		for (int i = 0; i < types.length; i++) {
			long result = types[i].shortValue() & type;
			if(result == 0x3e07 || result == 0x3e08)
			{
				return true;
			}
		}

		return false;
	}

	public void addKeyID(String keyID) {
		if(this.keyIDs == null) this.keyIDs = new ArrayList<String>();
		this.keyIDs.add(keyID);
	}

	public boolean matchesTcDisplay(short avail) {
		// Auto-unboxing here throws NullPointerException when tcDisplay is unset. Acceptance
		// requires exactly one common bit from 0x1 to 0x10.
		short required = this.tcDisplay;

		int result = (int) (avail & required);
		if(result ==0x0001 || result == 0x0002 || result == 0x0004 || result == 0x0008|| result == 0x0010)
		{
			return true;
		}

		return false;
	}

	/**
	 * Duplicates are kept, and a null array throws NullPointerException.
	 */
	public void addAaids(String[] inputAaids) {
		if(this.aaid == null) this.aaid = new ArrayList<String>();
		for(int i=0;i<inputAaids.length;i++){
			this.aaid.add(inputAaids[i]);
		}

	}

	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	/**
	 * Same single-bit rule as matchesKeyProtection, over the nine values 0x1 to 0x100. The cast
	 * keeps only the low 32 bits of the AND.
	 */
	public boolean matchesAttachmentHint(long avail) {
		long required = (long) this.attachmentHint;

		int result = (int) (avail & required);
		if(result ==0x0001 || result == 0x0002 || result == 0x0004 || result == 0x0008|| result == 0x0010|| result == 0x0020|| result == 0x00040|| result == 0x0080|| result == 0x0100)
		{
			return true;
		}
		return false;
	}

	public void addAaid(String inputAaid) {
		if(this.aaid == null) this.aaid = new ArrayList<String>();
		this.aaid.add(inputAaid);

	}

	public String[] getAssertionSchemesArray() {
		if(this.assertionSchemes != null){
			return this.assertionSchemes.toArray(new String[assertionSchemes.size()]);
		}
		else{
			return null;
		}
	}

	/**
	 * Exact value match against the stored list, which must not be null.
	 */
	public boolean matchesAuthenticationAlgorithm(short typeRequest) {
		ArrayList <Short> arr = this.authenticationAlgorithms;
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i).shortValue() == typeRequest) {
				return true;
			}
		}
		return false;
	}

	public boolean containsAssertionScheme(String scheme) {
		for (int i = 0; i < this.assertionSchemes.size(); i++) {
			if (this.assertionSchemes.get(i).equals(scheme)) {
				return true;
			}
		}

		return false;
	}

	public String[] getAaidArray() {
		String [] arrString = null;
		if(this.aaid != null){
			arrString = this.aaid.toArray(new String[this.aaid.size()]);
		}

		return arrString;
	}

	/**
	 * Only the first four characters are kept, so a shorter argument throws
	 * StringIndexOutOfBoundsException.
	 */
	public void addVendorID(String vId) {
		String tmp;
		if(this.vendorID == null) this.vendorID = new ArrayList<String>();

		tmp = vId.substring(0, 4);

		this.vendorID.add(tmp);

	}

	/**
	 * Stops at the first type that supportsAttestationType accepts. A null array or a null element
	 * throws NullPointerException.
	 */
	public boolean supportsAnyAttestationType(Short[] attestationTypes) {
		for (int i = 0; i < attestationTypes.length; i++) {
			if (supportsAttestationType(attestationTypes[i].shortValue())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A null argument is ignored. An empty array leaves a null list as null, so getKeyIDArray
	 * still returns null afterwards.
	 */
	public void addKeyIDs(String[] keyID) {
		if(keyID == null) return;
		if (this.keyIDs == null && keyID.length > 0) this.keyIDs = new ArrayList<String>();

		for (int i = 0; i < keyID.length; i++) {
			this.keyIDs.add(keyID[i]);
		}
	}

	/**
	 * Unlike the other array getters, this one has no null check, so it throws when no vendor ID
	 * has been added.
	 */
	public String[] getVendorIDArray() {
		return this.vendorID.toArray(new String[this.vendorID.size()]);
	}

	public String[] getKeyIDArray() {
		if(this.keyIDs != null)
			return this.keyIDs.toArray(new String[this.keyIDs.size()]);
		else
			return null;
	}

	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	public Extension[] getExts() {
		return exts;
	}

	public void setUserVerification(long userVerification) {
		this.userVerification = userVerification;
	}

	public ArrayList<Short> getAuthenticationAlgorithms() {
		return authenticationAlgorithms;
	}

	public ArrayList<String> getKeyIDs() {
		return keyIDs;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public Long getUserVerification() {
		return userVerification;
	}

	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public void setAuthenticatorVersion(short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public void setAttachmentHint(long attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public Long getAttachmentHint() {
		return attachmentHint;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public Short[] getAuthenticationAlgorithmsArray() {
		if(this.authenticationAlgorithms != null){
			return this.authenticationAlgorithms.toArray(new Short[this.authenticationAlgorithms.size()]);
		}
		else{
			return null;
		}
	}

	/**
	 * The list is created even for an empty input array, unlike addKeyIDs.
	 */
	public void addAssertionSchemes(String[] ass) {

		if(this.assertionSchemes == null) this.assertionSchemes = new ArrayList<String>();
		for(int i=0;i<ass.length;i++){
			this.assertionSchemes.add(ass[i]);
		}
	}

	public void addAuthenticationAlgorithms(Short[] keys) {
		if(this.authenticationAlgorithms == null) this.authenticationAlgorithms = new ArrayList<Short>();
		for(int i = 0;i<keys.length;i++){
			this.authenticationAlgorithms.add(keys[i]);
		}
	}

	public Short[] getAttestationTypesArray() {
		if(this.attestationTypes != null){
			return this.attestationTypes.toArray(new Short[this.attestationTypes.size()]);
		}
		else{
			return null;
		}
	}

	public ArrayList<String> getAssertionSchemes() {
		return assertionSchemes;
	}

	public void addAttestationTypes(Short[] keys) {
		if(this.attestationTypes == null) this.attestationTypes = new ArrayList<Short>();
		for(int i = 0;i<keys.length;i++){
			this.attestationTypes.add(keys[i]);
		}

	}

	public void setKeyProtection(short keyProtectionRequest) {
		this.keyProtection = keyProtectionRequest;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String inputData) throws InvalidException {
		MatchCriteria tmp = null;
		try {
			tmp = Util.gson.fromJson(inputData, MatchCriteria.class);
		} catch(JsonSyntaxException jse) {
			throw new InvalidException(-13);
		}

		this.aaid = tmp.getAaid();
		this.vendorID = tmp.getVendorID();
		this.keyIDs = tmp.getKeyIDs();

		this.userVerification = tmp.getUserVerification();
		this.keyProtection = tmp.getKeyProtection();
		this.matcherProtection = tmp.getMatcherProtection();
		this.attachmentHint = tmp.getAttachmentHint();
		this.tcDisplay = tmp.getTcDisplay();
		this.authenticationAlgorithms = tmp.getAuthenticationAlgorithms();
		this.assertionSchemes = tmp.getAssertionSchemes();
		this.attestationTypes = tmp.getAttestationTypes();
		this.authenticatorVersion = tmp.getAuthenticatorVersion();
		this.exts = tmp.getExts();
	}

	/**
	 * No checks are made, so the matches methods rely on callers having set the requirements they
	 * test.
	 */
	@Override
	public void validate() { }
}
