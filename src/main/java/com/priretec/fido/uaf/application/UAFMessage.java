package com.priretec.fido.uaf.application;

public class UAFMessage {
    private String uafProtocolMessage;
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
        return GJson.gson.toJson(this);
    }

    public static UAFMessage fromJson(String string) {
        return GJson.gson.fromJson(string, UAFMessage.class);
    }
}
