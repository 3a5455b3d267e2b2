/*
 * Holds the fields of one registered key: persona, caller, app, key handle, key info, aaid and a
 * timestamp, with plain getters and setters that do no checking.
 */
package com.dalleria.oms.asm.model;

import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;

public class AuthRecord {

    private String keyInfo;

    private String callerId;

    private String appId;

    private String personaId;

    private String keyHandle;

    private String aaid;

    /**
     * No unit is imposed here; it stores whatever long the caller passes, 0 until set.
     */
    private long timestamp;

    public String getKeyInfo() {
        return keyInfo;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPersonaId() {
        return personaId;
    }

    public String getAaid() {
        return aaid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setKeyInfo(String val) {
        keyInfo = val;
    }

    public void setAaid(String val) {
        aaid = val;
    }

    public void setTimestamp(long val) {
        timestamp = val;
    }

    public void setCallerId(String val) {
        callerId = val;
    }

    public void setPersonaId(String val) {
        personaId = val;
    }

    public void setAppId(String val) {
        appId = val;
    }

    public void setKeyHandle(String val) {
        keyHandle = val;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    /**
     * Joins the fields between fixed separators in the order personaId, keyInfo, callerId, appId,
     * keyHandle, aaid, timestamp. Unset String fields print as null and an unset timestamp as 0.
     */
    @Override
    public String toString() {
        StringBuilder content = new StringBuilder().insert(0, ASMCheckUtility.decodeString(""));
        content.append(personaId)
               .append(RandomKeyGenerator.unscramble(""))
               .append(keyInfo)
               .append(ASMCheckUtility.decodeString(""))
               .append(callerId)
               .append(RandomKeyGenerator.unscramble(""))
               .append(appId)
               .append(ASMCheckUtility.decodeString(""))
               .append(keyHandle)
               .append(RandomKeyGenerator.unscramble(""))
               .append(aaid)
               .append(ASMCheckUtility.decodeString(""))
               .append(timestamp)
               .append(RandomKeyGenerator.unscramble(""));
        return content.toString();
    }

}
