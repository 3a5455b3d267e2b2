/*
 * Holds the final challenge parameters: appID, challenge, facetID and a ChannelBinding. toJson
 * produces the Gson JSON encoded through Base64URLHelper, and fromJson reverses both steps.
 * verifyAgainst checks a received instance against an expected one, whose trustedFacets must be
 * set by setTrustedFacets because that field is never serialized. getNewFinalChallengeParams
 * decodes an encoded value, replaces only its challenge and encodes it again.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataService;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.FileHelper;
import com.priretec.fido.uaf.util.ObjectCheck;
import com.priretec.fido.uaf.util.Util;
import com.dalleria.common.logger.OnePassLogger;

import java.io.UnsupportedEncodingException;

public class FinalChallengeParams implements UAFObject {
	private static final String CLASS_NAME = "FinalChallengeParams";

	private String appID;
	private String challenge;
	private String facetID;
	private ChannelBinding channelBinding;
	/**
	 * transient fields are skipped by Gson, so this is never written to JSON and fromJson leaves
	 * it unchanged.
	 */
	private transient TrustedFacets trustedFacets;

	/**
	 * Bounds used by validate: appID and facetID are at most 512 characters, and challenge is
	 * between 8 and 64 characters.
	 */
	private final int appIDMaxSize = 512;
	private final int challengeMaxSize = 64;
	private final int challengeMinSize = 8;
	private final int facetIDMaxSize = 512;

	public FinalChallengeParams() {
	}

	/**
	 * Every other field of oldFCP carries over unchanged. The method returns null when fromJson
	 * throws InvalidException.
	 */
	public static String getNewFinalChallengeParams(String oldFCP,
			String newChallenge) {
		FinalChallengeParams newFCP = new FinalChallengeParams();
		try {
			newFCP.fromJson(oldFCP);
			newFCP.setChallenge(newChallenge);
		} catch (InvalidException ie) {
			return null;
		}

		return newFCP.toJson();
	}

	public String getAppID() {
		return appID;
	}

	public ChannelBinding getChannelBinding() {
		return channelBinding;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setFacetID(String facetID) {
		this.facetID = facetID;
	}

	public void setChannelBinding(ChannelBinding channelBinding) {
		this.channelBinding = channelBinding;
	}

	public String getFacetID() {
		return facetID;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	@Override
	public String toJson() {
		// The JSON text is turned into UTF-8 bytes and then encoded, so the result is a single
		// encoded string rather than readable JSON. It is null only if the UTF-8 conversion fails.
		String jsonStr = Util.gson.toJson(this);
		String base64 = null;
		
		try {
			base64 = Base64URLHelper.encodeUrlToString(jsonStr.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), e.getMessage());
		}
		
		return base64;
	}

	@Override
	public void fromJson(String inputData) throws InvalidException {
		// The input must be the encoded form produced by toJson. It is decoded to bytes, read as
		// UTF-8 and only then parsed by Gson.
		byte[] decodedInputData = Base64URLHelper.decodeUrl(inputData);
		String decodedString = null;
		
		try {
			decodedString = new String(decodedInputData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME, FileHelper.unscrambleFileText(""), e.getMessage());
		}
		
		FinalChallengeParams tmp = Util.gson.fromJson(decodedString, this.getClass());
		this.appID = tmp.getAppID();
		this.challenge = tmp.getChallenge();
		this.facetID = tmp.getFacetID();
		this.channelBinding = tmp.getChannelBinding();
	}

	public boolean verifyAgainst(FinalChallengeParams challengeParams,
			boolean b) throws UAFException {
		if (!this.appID.equals(challengeParams.getAppID())) {
			throw new UAFException(1498,
					MetadataService.unmask(""));
		}

		if (!this.challenge.equals(challengeParams.getChallenge())) {
			throw new UAFException(1498,
					FileHelper.unscrambleFileText(""));
		}

		// Verify if the facets are allowed.
		if (!challengeParams.getTrustedFacets().isTrustedFacet(this.facetID)) {
			throw new UAFException(1498,
					MetadataService.unmask(""));	
		}

		if (b) {
			// matches skips fields that are null in the received binding, so only the values the
			// received side carries are compared.
			if (!this.channelBinding.matches(challengeParams.getChannelBinding())) {
				throw new UAFException(1490);
			}
		}

		return true;
	}

	@Override
	public void validate() throws InvalidException {
		ObjectCheck chkObj = new ObjectCheck(this.getClass().getName());
		chkObj.setObj(appID);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		chkObj.checkMaxLength(this.appIDMaxSize);

		chkObj.setObj(challenge);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		chkObj.checkMaxLength(this.challengeMaxSize);
		chkObj.checkMinLength(this.challengeMinSize);

		chkObj.setObj(facetID);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		chkObj.checkMaxLength(this.facetIDMaxSize);

		chkObj.setObj(channelBinding);
		chkObj.checkNotNull();
		chkObj.checkNotEmpty();
		
	}

	public void setTrustedFacets(TrustedFacets trustedFacets) {
		this.trustedFacets = trustedFacets;
	}

	public TrustedFacets getTrustedFacets() {
		return this.trustedFacets;
	}
}
