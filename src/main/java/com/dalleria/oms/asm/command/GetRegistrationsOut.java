/*
 * Holds an array of AppRegistration entries, parsed from and written to JSON with Gson, and logs
 * through OnePassLogger while doing so. fromJson logs on entry, on failure and on success, and
 * setAppRegs logs around the assignment. GetRegistrationsResponse uses this class as its
 * responseData.
 */
package com.dalleria.oms.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.common.logger.OnePassLogger;

import java.util.Arrays;

public class GetRegistrationsOut {
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private static final String CLASS_NAME = "GetRegistrationsOut";
	private AppRegistration[] appRegs;
	
    /**
     * Only the explicit fromJson path logs. When GetRegistrationsResponse parses, Gson fills
     * appRegs directly by reflection, and none of these log lines run.
     */
    public static GetRegistrationsOut fromJson(String json) throws Exception { 
    	OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), SignatureChecker.xorDecode(""));
        Gson gson = new GsonBuilder().create();
        GetRegistrationsOut obj;
		try {
			obj = gson.fromJson(json, GetRegistrationsOut.class);
		} catch (JsonSyntaxException e) {
			// The parser's message is appended to the error log so the cause can be traced there.
			// The thrown Exception carries only a fixed text.
			OnePassLogger.e(CLASS_NAME, AppRegistration.unscramble(""), SignatureChecker.xorDecode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), SignatureChecker.xorDecode(""));
			throw new Exception(AppRegistration.unscramble(""));
		}
        OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), AppRegistration.unscramble(""));
        return obj; 
    }  
    
    public String toJson21() { 
        return new GsonBuilder().create().toJson(this); 
    }
 
	@Override
	public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.insert(0, SignatureChecker.xorDecode(""));
    	// Each AppRegistration is printed by its own toString, and a null array prints as null.
    	sb.append(Arrays.toString(appRegs));
    	sb.append(AppRegistration.unscramble("")); 
    	return sb.toString();
    }
    
	public AppRegistration[] getAppRegs() {
		return appRegs;
	}
	
	public void setAppRegs(AppRegistration[] appRegs) {
		OnePassLogger.d(CLASS_NAME, SignatureChecker.xorDecode(""), AppRegistration.unscramble(""));
		// toString runs before the assignment, so this info line shows the array being replaced,
		// or null if none was set before.
		OnePassLogger.i(CLASS_NAME, SignatureChecker.xorDecode(""), this.toString());
		this.appRegs = appRegs;
		OnePassLogger.d(CLASS_NAME, AppRegistration.unscramble(""), SignatureChecker.xorDecode(""));
	}
    public String toPrettyJson() {
    	return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }
}
