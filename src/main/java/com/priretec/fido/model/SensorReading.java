/*
 * Holds four Double and three Short readings that Gson maps to and from pretty-printed JSON, plus
 * a static decode that XORs characters with alternating masks. The fields are boxed, so a key
 * missing from the JSON leaves null rather than 0, and every getter can return null.
 */
package com.priretec.fido.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.command.AuthChange;

public class SensorReading {

    private Short z;

    private Double accuracy;

    private Double x;

    private Double y;

    private Short sensorType;

    private Double magnitude;

    private Short status;

    public static SensorReading fromJson(String json) throws Exception {

        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            return gson.fromJson(json, SensorReading.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ASMCheckUtility.decodeString(""));
        }
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public Double getMagnitude() {
        return magnitude;
    }

    public Short getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return AuthChange.decodeString("")
                + x
                + ASMCheckUtility.decodeString("") + magnitude
                + AuthChange.decodeString("") + y
                + ASMCheckUtility.decodeString("") + sensorType
                + AuthChange.decodeString("") + z
                + ASMCheckUtility.decodeString("") + status
                + AuthChange.decodeString("");
    }

    public Short getSensorType() {
        return sensorType;
    }

    /**
     * Setters take primitives and box them, so once set a field cannot be cleared back to null
     * through them.
     */
    public void setX(double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setSensorType(short sensorType) {
        this.sensorType = sensorType;
    }

    public Double getX() {
        return x;
    }

    public Short getZ() {
        return z;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }

    public void setZ(short z) {
        this.z = z;
    }

    public String toJson() {
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    // Undoes the alternating 0x5f / 0x76 XOR mask, working from the end of the string.
    public static String decode(String s) {
        final char[] str = new char[s.length()];
        // Walks from the last index two characters at a time, the last getting 0x5f and the one
        // before 0x76: for length 4, indices 3 and 1 use 0x5f and 2 and 0 use 0x76; for length 3,
        // indices 2 and 0 use 0x5f.
        for (int i = s.length() - 1; i >= 0; i--) {
            str[i] = (char) (s.charAt(i) ^ '_');
            // False only for odd lengths at index 0, which then takes 0x5f alone.
            if (i - 1 >= 0) {
                str[i - 1] = (char) (s.charAt(i - 1) ^ 'v');
                i--;
            }
        }
        // Since XOR undoes itself, decode(decode(s)) equals s: 'a' (0x61) at a 0x5f position
        // becomes '>' (0x3e) and back.
        return new String(str);
    }
}
