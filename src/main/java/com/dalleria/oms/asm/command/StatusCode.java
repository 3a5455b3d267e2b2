/*
 * Defines short status values as interface constants. Every field in an interface is implicitly
 * public, static and final, so the explicit modifiers on the later lines change nothing. Classes
 * can read the values as StatusCode.UAF_ASM_Status_Ok or by implementing the interface.
 */
package com.dalleria.oms.asm.command;

public interface StatusCode {
	/**
	 * The first four are small codes from 0 to 3, and the custom codes below all lie at 239 or
	 * above.
	 */
	short UAF_ASM_Status_Ok = (short) 0;
	short UAF_ASM_Status_Error = (short) 0x01;
	short UAF_ASM_Status_Access_Denied = (short) 0x02;
	short UAF_ASM_Status_User_Cancelled = (short) 0x03;
	
	/**
	 * 10000 and 6034 both fit in a short, whose maximum is 32767, so these casts keep the values
	 * unchanged.
	 */
	public static final short UAF_ASM_Status_Custom_SPassFail = (short)10000; 
	
	public static final short UAF_ASM_Status_Custom_KeyNotFound = (short)239; 
	public static final short UAF_ASM_Status_Custom_Lockout = (short)243; 
	public static final short UAF_ASM_Status_Custom_KeystoreKeyGenFail = (short)244;
	public static final short UAF_ASM_Status_Custom_KeystoreNoSuchAlgorithm = (short)245;
	public static final short UAF_ASM_Status_Custom_KeystoreInvalidKey = (short)246;
	public static final short UAF_ASM_Status_Custom_KeystoreKeyPermanentlyInvalidated = (short)247;
	public static final short UAF_ASM_Status_Custom_KeystoreKeyNotFoundPrivateKey = (short)248;
	public static final short UAF_ASM_Status_Custom_DbHError = (short)251; 
	public static final short UAF_ASM_Status_Custom_LicensRerror = (short)252; 
	public static final short UAF_ASM_Status_Custom_WrapKey = (short)253;
	public static final short UAF_ASM_Status_Custom_TryOvered = (short)254;
	public static final short UAF_ASM_Status_Custom_InvaildParam = (short)6034;
}
