/*
 * Groups an int, an AuthnInfo, a SensorReading and a ValueRecord into one object that Gson
 * converts to and from pretty-printed JSON, parsing the nested objects in the same pass.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.Base64URLHelper;

public class ResponseEnvelope {

    /**
     * Exposed as getCode and setCode, yet Gson uses field names, so the JSON key is count.
     */
    private int count;

    /**
     * Likewise serialized under the key header although the accessors say AuthnInfo.
     */
    private AuthnInfo header;

    private SensorReading meta;

    private ValueRecord reading;

    public static ResponseEnvelope fromJson(String json) throws Exception {

        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // Nested values are built by Gson reflection, not by the nested classes' own fromJson,
            // so a syntax error anywhere surfaces with this class's message.
            return gson.fromJson(json, ResponseEnvelope.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(Base64URLHelper.unscramble(""));
        }
    }

    @Override
    public String toString() {
        // Nested objects appear through their own toString, or as null when unset.
        return SensorReading.decode("")
                + count
                + Base64URLHelper.unscramble("") + header
                + SensorReading.decode("") + meta
                + Base64URLHelper.unscramble("") + reading
                + SensorReading.decode("");
    }

    public SensorReading getMeta() {
        return meta;
    }

    public AuthnInfo getAuthnInfo() {
        return header;
    }

    public ValueRecord getReading() {
        return reading;
    }

    public int getCode() {
        return count;
    }

    public void setMeta(SensorReading meta) {
        this.meta = meta;
    }

    public void setAuthnInfo(AuthnInfo header) {
        this.header = header;
    }

    public void setReading(ValueRecord reading) {
        this.reading = reading;
    }

    public void setCode(int code) {
        this.count = code;
    }

    public String toJson() {
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }
}
