/*
 * Static fields shared across the process: the KSW_Enc constructor sets SID and SERVERCERT, and
 * encFnc reads them, failing with -4001 or -4002 when either is empty.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

public class KSW_EncDecManager {
	
	private static String RESULT = "";
	private static String SID = "";
	private static String SERVERCERT = "";
	private static String INPUTDATA = "";
	
	public static String getINPUTDATA() {
		return INPUTDATA;
	}
	public static String getRESULT() {
		return RESULT;
	}
	public static String getSERVERCERT() {
		return SERVERCERT;
	}
	public static String getSID() {
		return SID;
	}
	public static void setINPUTDATA(String iNPUTDATA) {
		INPUTDATA = iNPUTDATA;
	}
	public static void setRESULT(String rESULT) {
		RESULT = rESULT;
	}
	public static void setSERVERCERT(String sERVERCERT) {
		SERVERCERT = sERVERCERT;
	}
	public static void setSID(String sID) {
		SID = sID;
	}
	
	/**
	 * Leaves RESULT and INPUTDATA untouched; encFnc then fails with -4001 until the certificate is
	 * set again.
	 */
	public static void clear() {
		SID = "";
		SERVERCERT = "";
	}
}
