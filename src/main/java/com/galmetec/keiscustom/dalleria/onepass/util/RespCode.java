/*
 * Holds named integer codes and command-name strings as compile-time constants. Several codes
 * share a value, so a code alone cannot tell those constants apart, and two equal constants cannot
 * both be case labels in one switch statement.
 */
package com.galmetec.keiscustom.dalleria.onepass.util;

public class RespCode {
    /**
     * REG, INITDEVICE and INITAUTHNR are all 20001, so a switch can list only one of them as a
     * case label.
     */
    public static final int REG = 20001;
    public static final int INITDEVICE = 20001;
    public static final int INITAUTHNR = 20001;
    public static final int PUSH = 20003;
    public static final int QR = 20002;

    public static final int AUTH = 40001;
    public static final int SIGN = 70002;
    public static final int MULTISIGN = 70005;

    /**
     * DREG and DELETETOKEN share 30001.
     */
    public static final int DREG = 30001;
    public static final int DELETETOKEN = 30001;
    public static final int SAVETOKEN = 10001;
    public static final int GETTOKEN = 10002;

    public static final int UPDATECERT = 70004;
    /**
     * INITISSUE and REGPUSH share 60001.
     */
    public static final int INITISSUE = 60001;
    public static final int ISSUE = 70001;
    public static final int REGPUSH = 60001;
    public static final int REVOKE = 70003;

    /**
     * Each string is "command_" followed by the constant's name after CMD_, in lower case, and all
     * fourteen are distinct.
     */
    public static final String CMD_ALLOWED_AAID = "command_allowed_aaid";
    public static final String CMD_AUTHCHANGE_CONFIRM = "command_authchange_confirm";
    public static final String CMD_CHANGE_PATTERN = "command_change_pattern";
    public static final String CMD_CHANGE_PINNUMBER = "command_change_pinnumber";
    public static final String CMD_DREG_CONFIRM = "command_dreg_confirm";
    public static final String CMD_INITISSUE_CONFIRM = "command_initissue_confirm";
    public static final String CMD_ISSUE_CONFIRM = "command_issue_confirm";
    public static final String CMD_P7SIGN_CONFIRM = "command_p7sign_confirm";
    public static final String CMD_REG_CONFIRM = "command_reg_confirm";
    public static final String CMD_REVOKE_CONFIRM = "command_revoke_confirm";
    public static final String CMD_TOKEN_DELETE_CONFIRM = "command_token_delete_confirm";
    public static final String CMD_TOKEN_GET_CONFIRM = "command_token_get_confirm";
    public static final String CMD_TOKEN_SAVE_CONFIRM = "command_token_save_confirm";
    public static final String CMD_UPDATE_CONFIRM = "command_update_confirm";

}
