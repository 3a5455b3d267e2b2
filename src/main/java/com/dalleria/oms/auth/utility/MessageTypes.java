/*
 * Holds compile-time constants: a debug switch and the names of request and response message
 * types, split between authenticator-level and ASM-level messages.
 */
package com.dalleria.oms.auth.utility;

public class MessageTypes {

    /**
     * Fixed at false; as a static final boolean constant it is inlined wherever it is read.
     */
    public static final boolean
        debugEnabled = false;

    /**
     * Lists the file name first, then request and response name pairs for each authenticator
     * command, then the matching ASM-level pairs; each string is used exactly as spelled.
     */
    public static final String
        bulkFileName = "bulk.txt",
        authnrDeregReq = "AuthnrDeregReq",
        authnrDeregResp = "AuthnrDeregResp",
        authnrGetInfoReq = "AuthnrGetInfoReq",
        authnrGetInfoResp = "AuthnrGetInfoResp",
        authnrOpenSettingsReq = "AuthnrOpenSettingsReq",
        authnrOpenSettingsResp = "AuthnrOpenSettingsResp",
        authnrRegReq = "AuthnrRegReq",
        authnrRegResp = "AuthnrRegResp",
        authnrSignReq = "AuthnrSignReq",
        authnrSignResp = "AuthnrSignResp",


        asmAuthReq = "AsmAuthReq",
        asmAuthResp = "AsmAuthResp",
        asmDeregReq = "AsmDeregReq",
        asmDeregResp = "AsmDeregResp",
        asmGetInfoReg = "AsmGetInfoReg",
        asmGetInfoResp = "AsmGetInfoResp",
        asmGetRegsReq = "AsmGetRegsReq",
        asmGetRegsResp = "AsmGetRegsResp",
        asmOpenSettingsReq = "AsmOpenSettingsReq",
        asmOpenSettingsResp = "AsmOpenSettingsResp",
        asmRegReq = "AsmRegReq",
        asmRegResp = "AsmRegResp"
        ;
}
