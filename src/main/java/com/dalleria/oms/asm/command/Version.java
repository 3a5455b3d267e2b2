/*
 * Holds a major/minor version pair as shorts and converts it to and from JSON with a fresh default
 * Gson on each call. A key missing from the input JSON leaves its field at 0, because the
 * no-argument constructor sets nothing.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.crypto.SignatureChecker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.auth.utility.crypto.CryptoException2;

public class Version
{

    private short major;
    private short minor;

    public Version()
    {
    }

    public static Version fromJSON(String json)
        throws Exception
    {
        Gson gson = (new GsonBuilder()).create();
        Version version;
        try
        {
            // Null or empty input gives null instead of an exception; malformed JSON becomes a
            // plain Exception whose message comes from SignatureChecker.xorDecode.
            version = (Version)gson.fromJson(json, com.dalleria.oms.asm.command.Version.class);
        }
        catch(JsonSyntaxException e)
        {
            throw new Exception(SignatureChecker.xorDecode(""));
        }
        return version;
    }

    public short getMinor()
    {
        return minor;
    }

    public String toString()
    {
        // Prints major and then minor, each set between fragments from the two decode helpers.
        return (new StringBuilder()).insert(0, CryptoException2.decodeString("")).append(major).append(SignatureChecker.xorDecode("")).append(minor).append(CryptoException2.decodeString("")).toString();
    }

    public Version(short major, short minor)
    {
        this.major = major;
        this.minor = minor;
    }

    public void setMajor(short major)
    {
        this.major = major;
    }

    public String toPrettyJSON()
    {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.setPrettyPrinting();
        return gsonbuilder.create().toJson(this);
    }

    public short getMajor()
    {
        return major;
    }

    public void setMinor(short minor)
    {
        this.minor = minor;
    }

    public String toJSON()
    {
        return (new GsonBuilder()).create().toJson(this);
    }
}
