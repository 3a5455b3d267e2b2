/*
 * Holds a request's scalar settings, string and short arrays, AuthData and ShortPair arrays, and a
 * two-dimensional ResponseEnvelope array, all mapped to and from JSON by Gson reflection. Getters
 * and setters pass array references across unchanged, so a caller mutating an array it got or gave
 * changes this object. Unlike the other model classes here, toJson disables HTML escaping.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.model.TokenInfoTable;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

import java.util.Arrays;

public class ServiceRequest {

    /**
     * Keys missing from the JSON leave Strings and arrays null, the shorts and revision at 0, and
     * enabled false.
     */
    private String title;

    private short timeout;

    private String name;

    private boolean enabled;

    private short limit;

    private String endpoint;

    private short mode;

    private short[] codes;

    private short retries;

    private AuthData[] entries;

    private short priority;

    private String token;

    private ShortPair[] items;

    private short level;

    private String[] labels;

    /**
     * Read from JSON as an array of arrays of objects; each envelope and its parts are filled by
     * Gson in this parse, not through ResponseEnvelope.fromJson.
     */
    private ResponseEnvelope[][] records;

    /**
     * The only int among the numeric scalars; the others are short.
     */
    private int revision;

    private String message;

    public static ServiceRequest fromJson(String json) throws Exception {

        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            // A syntax error in any nested value is caught here too and rethrown as a plain
            // Exception with a message from ConfigCmdResp.
            return gson.fromJson(json, ServiceRequest.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ConfigCmdResp.xorDecode(""));
        }
    }

    public String getTitle() {
        return title;
    }

    public short getRetries() {
        return retries;
    }

    public short getTimeout() {
        return timeout;
    }

    public short getLimit() {
        return limit;
    }

    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString so their elements are printed instead of an array
        // identity; a null array prints as null.
        return TokenInfoTable.decodeString("") + title
                + ConfigCmdResp.xorDecode("") + name
                + TokenInfoTable.decodeString("") + timeout
                + ConfigCmdResp.xorDecode("") + Arrays.toString(items)
                + TokenInfoTable.decodeString("") + endpoint
                + ConfigCmdResp.xorDecode("") + level
                + TokenInfoTable.decodeString("") + limit
                + ConfigCmdResp.xorDecode("") + Arrays.toString(codes)
                + TokenInfoTable.decodeString("") + Arrays.toString(records)
                + ConfigCmdResp.xorDecode("") + mode
                + TokenInfoTable.decodeString("") + retries
                + ConfigCmdResp.xorDecode("") + revision
                + TokenInfoTable.decodeString("") + enabled
                + ConfigCmdResp.xorDecode("") + priority
                + TokenInfoTable.decodeString("") + token
                + ConfigCmdResp.xorDecode("") + Arrays.toString(entries)
                + TokenInfoTable.decodeString("") + Arrays.toString(labels)
                + ConfigCmdResp.xorDecode("") + message
                + TokenInfoTable.decodeString("");
    }

    public short getMode() {
        return mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLimit(short limit) {
        this.limit = limit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
    }

    public void setRetries(short retries) {
        this.retries = retries;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMode(short mode) {
        this.mode = mode;
    }

    public short getPriority() {
        return priority;
    }

    public String toJson() {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public int getRevision() {
        return revision;
    }

    public String[] getLabels() {
        // Returns the stored array itself, so edits made by the caller show up in this object.
        return labels;
    }

    public short[] getCodes() {
        return codes;
    }

    public short getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public AuthData[] getEntries() {
        return entries;
    }

    public ShortPair[] getItems() {
        return items;
    }

    public ResponseEnvelope[][] getRecords() {
        return records;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setLabels(String[] labels) {
        // Stores the given array without copying; later changes made by the caller are visible
        // here.
        this.labels = labels;
    }

    public void setCodes(short[] codes) {
        this.codes = codes;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEntries(AuthData[] entries) {
        this.entries = entries;
    }

    public void setItems(ShortPair[] items) {
        this.items = items;
    }

    public void setRecords(ResponseEnvelope[][] records) {
        this.records = records;
    }
}
