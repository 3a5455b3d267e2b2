/*
 * Holds a UAF protocol message string plus arbitrary extra data, and converts it to and from JSON
 * through the shared Util.gson instance.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.util.Util;

public class UAFMessage {
    private String uafProtocolMessage;
    /**
     * Typed Object, so after fromJson it holds whatever generic structure Gson builds, not the
     * caller's original class.
     */
    private Object additionalData;

    public void setUafProtocolMessage(String message) {
        this.uafProtocolMessage = message;
    }

    public String getUafProtocolMessage() {
        return this.uafProtocolMessage;
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Object additionalData) {
        this.additionalData = additionalData;
    }

    public String toJson() {
        return Util.gson.toJson(this);
    }

    public static UAFMessage fromJson(String string) {
        return Util.gson.fromJson(string, UAFMessage.class);
    }
}
