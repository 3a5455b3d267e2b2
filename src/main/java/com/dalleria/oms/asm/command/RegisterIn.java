/*
 * Holds the four arguments that RegisterRequest carries: appID, username, attestationType and
 * finalChallenge. Gson maps each field by name to a JSON key; fromJson reads them, and toJson22
 * and toPrettyJson write them. Plain getters and setters expose each field.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.SensorReading;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class RegisterIn {
    private String appID;
    private String username;
    /**
     * If the key is absent this stays 0, and it is written as a plain JSON number.
     */
    private short attestationType;
    private String finalChallenge;

    /**
     * A syntax error becomes a plain Exception. A well-formed object with missing keys still
     * succeeds, leaving the strings null and attestationType 0, so callers must check required
     * fields themselves.
     */
    public static RegisterIn fromJson(String json) throws Exception { 
        Gson gson = new GsonBuilder().create();
        RegisterIn obj;
		try {
			obj = gson.fromJson(json, RegisterIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(SensorReading.decode(""));
		}
        return obj; 
    }
    
    public String getAppID() {
		return appID;
	}
	
    
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

	public String getUsername() {
		return username;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}


	/**
	 * Output follows the field order appID, username, attestationType, finalChallenge, and the
	 * short is printed as a decimal number.
	 */
	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.insert(0, AppRegistration.unscramble("")); 
        sb.append(appID); 
        sb.append(SensorReading.decode("")); 
        sb.append(username); 
        sb.append(AppRegistration.unscramble("")); 
        sb.append(attestationType); 
        sb.append(SensorReading.decode("")); 
        sb.append(finalChallenge); 
        sb.append(AppRegistration.unscramble("")); 
        return sb.toString();
    }
	
	public void setUsername(String username) {
		this.username = username;
	}
	

    /**
     * Null strings are left out, but attestationType is always written, as 0 if it was never set.
     */
    public String toJson22() { 
        return new GsonBuilder().create().toJson(this); 
    }

	public short getAttestationType() {
		return attestationType;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAttestationType(short attestationType) {
		this.attestationType = attestationType;
	}
    
    
}
