/*
 * Carries one transaction's content type, content string and AuthData display characteristics, and
 * converts it to and from JSON with Gson. fromJSON and both serializers build a fresh default Gson
 * on each call, so JSON keys are the field names and null fields are left out of the output.
 * Objects come from fromJSON, the three-argument constructor or the setters, and nothing checks
 * the values.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.model.AuthData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.model.AuthenticatorInfo2;
import com.dalleria.oms.auth.utility.crypto.SignedEnvelope;

public class Transaction
{

    private String contentType;
    private String content;
    private AuthData tcDisplayPNGCharacteristics;

    public Transaction()
    {
    }

    public static Transaction fromJSON(String json)
        throws Exception
    {
        Gson gson = (new GsonBuilder()).create();
        Transaction transaction;
        try
        {
            // Gson returns null for null or empty input rather than throwing, so callers can get
            // null back. Only JsonSyntaxException is turned into a plain Exception, which carries
            // no cause; any other Gson error passes through as it is.
            transaction = (Transaction)gson.fromJson(json, com.dalleria.oms.asm.command.Transaction.class);
        }
        catch(JsonSyntaxException e)
        {
            throw new Exception(SignedEnvelope.decodeLiteral(""));
        }
        return transaction;
    }

    public String getContentType()
    {
        return contentType;
    }

    public String toJSON()
    {
        return (new GsonBuilder()).create().toJson(this);
    }

    public String toPrettyJSON()
    {
        GsonBuilder gsonbuilder = new GsonBuilder();
        gsonbuilder.setPrettyPrinting();
        return gsonbuilder.create().toJson(this);
    }

    public String toString()
    {
        // The three field values are joined with fragments from the two decode helpers, and a null
        // field prints as the text null.
        return (new StringBuilder()).insert(0, AuthenticatorInfo2.decodeString("")).append(contentType).append(SignedEnvelope.decodeLiteral("")).append(content).append(AuthenticatorInfo2.decodeString("")).append(tcDisplayPNGCharacteristics).append(SignedEnvelope.decodeLiteral("")).toString();
    }

    /**
     * The last argument is stored in tcDisplayPNGCharacteristics, so toJSON writes it under that
     * field name, not under the parameter's name.
     */
    public Transaction(String contentType, String content, AuthData displayPNGCharacteristics)
    {
        this.contentType = contentType;
        this.content = content;
        tcDisplayPNGCharacteristics = displayPNGCharacteristics;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getContent()
    {
        return content;
    }

    public AuthData getTcDisplayPNGCharacteristics()
    {
        return tcDisplayPNGCharacteristics;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setTcDisplayPNGCharacteristics(AuthData displayPNGCharacteristics)
    {
        tcDisplayPNGCharacteristics = displayPNGCharacteristics;
    }
}
