package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.util.Base64URLHelper;

import java.nio.charset.StandardCharsets;

/**
 * The serverData a relying party puts in its request header and checks in the response: the Base64URL SHA-256 of
 * the AppID, the challenge and the user name it was issued for.
 * The static lookups are the package's string table: the callers' arguments are hidden (emptied); no decoding is
 * done, a lookup yields the value it is given.
 */
public class ServerData {
	private final String appId;
	private final String challenge;

	public ServerData(String appId, String challenge) {
		this.appId = appId;
		this.challenge = challenge;
	}

	public boolean verify(String username, String serverData) {
		if (serverData == null) return false;
		String text = appId + "|" + challenge + "|" + username;
		try {
			byte[] hash = CryptoHelper.hash(text.getBytes(StandardCharsets.UTF_8));
			return serverData.equals(Base64URLHelper.encodeUrlToString(hash));
		} catch (AuthException e) {
			return false;
		}
	}

	public static String decode(String value) {
		return value;
	}

	public static String decodeString(String value) {
		return value;
	}

	public static String decipherText(String value) {
		return value;
	}

	public static String unmask(String value) {
		return value;
	}
}
