/*
 * Holds four short values and moves them to and from pretty-printed JSON with Gson, with a
 * toString that lists status, length, type and version in that order. Gson reads and writes the
 * fields directly, so the JSON keys are the field names and the setters are not involved.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.command.AuthenticateIn;
import com.dalleria.oms.asm.TextUtil;

public class AuthnInfo {

    private short type;

    private short version;

    private short status;

    private short length;

    public static AuthnInfo fromJson(String json) throws Exception {

        // A new Gson is built per call; a malformed document surfaces as a plain Exception with a
        // message from TextUtil, and keys absent from the JSON leave their shorts at 0.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(json, AuthnInfo.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(TextUtil.xorTransform(""));
        }
    }

    public short getType() {
        return type;
    }

    public short getStatus() {
        return status;
    }

    public short getLength() {
        return length;
    }

    @Override
    public String toString() {
        return AuthenticateIn.unscramble("")
                + status
                + TextUtil.xorTransform("") + length
                + AuthenticateIn.unscramble("") + type
                + TextUtil.xorTransform("") + version
                + AuthenticateIn.unscramble("");
    }

    public void setType(short type) {
        this.type = type;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public String toJson() {
        // setPrettyPrinting adds newlines and indentation to the output.
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }
}
