/*
 * Builds the encrypted JSON envelope used by every request type. Subclasses hold the fields and
 * name the command. toJSON serializes the whole runtime object with Gson, including subclass
 * fields. It encrypts that text under a fresh AES key, then wraps the key with RSA.
 */
package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonConfig;
import com.dalleria.oms.bioserver.BioServerCrypto;

import org.json.JSONObject;

abstract public class BaseRequestContext {
	public final String COMMAND = "command";
	public final String ENC_DATA = "";
	public final String ENC_KEY = "";
	
	abstract public String getCommand();
	
	/**
	 * A new 16-byte key is made on every call, and getBytes() uses the platform default charset.
	 * The command name sits in clear beside the two Base64URL-encoded values. If any step throws,
	 * the stack trace is printed and null is returned, so callers must check for null.
	 */
	public String toJSON() {
		try {
			String data = JsonConfig.GSON.toJson(this);
			byte[] secretKey = BioServerCrypto.generateRandomBytes(16);
			byte[] encData = BioServerCrypto.encryptAes(secretKey, data.getBytes());
			byte[] encKey = BioServerCrypto.encryptRsa(secretKey);
			
			JSONObject jsonData = new JSONObject();
			jsonData.put(COMMAND, getCommand());
			jsonData.put(ENC_DATA, Base64URLHelper.encodeToString(encData));
			jsonData.put(ENC_KEY, Base64URLHelper.encodeToString(encKey));
			
			return jsonData.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
