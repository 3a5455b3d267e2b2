/*
 * Names the registration info table and its columns, and reads single columns from a Cursor by
 * column name. Default values come from the Request and GetInfoCommand string tables.
 */
package com.dalleria.oms.asm.model;

import android.database.Cursor;

import com.dalleria.oms.auth.command.Request;
import com.dalleria.oms.auth.command2.GetInfoCommand;

public class RegisterInfoTable {

    public static final String keyHandleColumn = "keyhandle";

    public static final String callerIdColumn = "callerid";

    public static final String registerInfoTable = "registerinfotbl";

    public static final String appIdColumn = "appid";

    public static final String timestampColumn = "currenttimestamp";

    public static final String keyIdColumn = "keyid";

    public static final String personaIdColumn = "personaid";

    public static final String aaidColumn = "aaid";

    /**
     * Each getter looks up the column index on every call, so the cursor must be positioned on a
     * row and its query must include that column.
     */
    public static String getKeyHandle(Cursor c) {
        int keyHandleIndex = c.getColumnIndex(keyHandleColumn);
        return c.getString(keyHandleIndex);
    }

    public static String getPersonaId(Cursor c) {
        int personaIdIndex = c.getColumnIndex(personaIdColumn);
        return c.getString(personaIdIndex);
    }

    public static String getCallerId(Cursor c) {
        int callerIdIndex = c.getColumnIndex(callerIdColumn);
        return c.getString(callerIdIndex);
    }

    public static String getAppId(Cursor c) {
        int appIdIndex = c.getColumnIndex(appIdColumn);
        return c.getString(appIdIndex);
    }

    public static String getAaid(Cursor c) {
        int aaidIndex = c.getColumnIndex(aaidColumn);
        return c.getString(aaidIndex);
    }

    /**
     * The timestamp is read as a long; every other column here is read as a string.
     */
    public static long getTimestamp(Cursor c) {
        int timestampIndex = c.getColumnIndex(timestampColumn);
        return c.getLong(timestampIndex);
    }

    /**
     * The default caller ID and AAID both come from Request's string table, and the default key
     * and app IDs from GetInfoCommand's.
     */
    public static String defaultCallerId() {
        return Request.decodeString("");
    }

    public static String defaultAaid() {
        return Request.decodeString("");
    }

    public static String defaultKeyId() {
        return GetInfoCommand.decodeString("");
    }

    public static String defaultAppId() {
        return GetInfoCommand.decodeString("");
    }

    public static String getKeyId(Cursor c) {
        int keyIdIndex = c.getColumnIndex(keyIdColumn);
        return c.getString(keyIdIndex);
    }

}
