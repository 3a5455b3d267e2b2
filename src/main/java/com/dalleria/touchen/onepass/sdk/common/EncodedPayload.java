/*
 * Holds two strings that a shared Gson instance from GsonHolder writes to and reads from JSON.
 * getDecodedBytes base64url-decodes rawValue, while setRawValueEncoded and getDecodedValue encode
 * into and decode out of encodedValue.
 */
package com.dalleria.touchen.onepass.sdk.common;

import com.dalleria.common.json.GsonHolder;

import com.priretec.fido.uaf.util.Base64URLHelper;

public class EncodedPayload {

    private String rawValue;
    private String encodedValue;

    public String toJson() {
        return GsonHolder.gson.toJson(this);
    }

    public static EncodedPayload fromJson(String str) {
        return GsonHolder.gson.fromJson(str, EncodedPayload.class);
    }

    public byte[] getDecodedBytes() {
        return Base64URLHelper.decodeUrl(rawValue);
    }

    public String getEncodedValue() {
        return encodedValue;
    }

    public String getRawValue() { return rawValue; }

    public void setEncodedValue(String encodedValue) {
        this.encodedValue = encodedValue;
    }

    public void setRawValueEncoded(String rawValue) {
        // Only encodedValue changes here and rawValue keeps its old value. The bytes use the
        // platform default charset, which getDecodedValue also uses when it turns them back into a
        // String.
        this.encodedValue = Base64URLHelper.encodeUrlToString(rawValue.getBytes());
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getDecodedValue() {
        return new String(Base64URLHelper.decodeUrl(encodedValue));
    }
}
