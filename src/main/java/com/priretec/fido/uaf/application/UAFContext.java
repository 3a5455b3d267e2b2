/*
 * Stores an RpContext and a FidoContext as nested JSON strings inside one outer JSON object.
 * toJson renders each live object into its string field before Gson serializes the instance, and
 * fromJson reverses this.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.util.ETRICertificate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class UAFContext {
    /**
     * Transient, so Gson skips the live objects and only the two string fields below reach the
     * JSON.
     */
    private transient RpContext rpc = new RpContext();
    private transient FidoContext fidoc = new FidoContext();

    private String fidoContext;
    private String rpContext;

    /**
     * Parses into a temporary instance, then turns each nested string back into a live object. A
     * nested context that fails to parse is only printed, and the current object stays in place.
     * The string fields of this instance are not updated.
     */
    public void fromJson(String string) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        UAFContext obj;
        try {
            obj = gson.fromJson(string, UAFContext.class);
        } catch (JsonSyntaxException e) {
            throw new Exception(ETRICertificate.unscrambleText(""));
        }
        if (obj.getRpContext() != null) {
            try {
                this.rpc = RpContext.fromJSON(obj.getRpContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (obj.getFidoContext() != null) {
            try {
                this.fidoc = FidoContext.fromJSON(obj.getFidoContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty context leaves its string field at its earlier value rather than clearing
     * it.
     */
    public String toJson() {
        if (rpc != null && !rpc.isEmpty())
            this.rpContext = rpc.toJSON();
        if (fidoc != null && !fidoc.isEmpty())
            this.fidoContext = fidoc.toJSON();
        return GJson.gson.toJson(this);
    }

    public String getFidoContext() {
        return this.fidoContext;
    }

    public String getRpContext() {
        return this.rpContext;
    }

    public RpContext getRpc() {
        return rpc;
    }

    public void setRpc(RpContext rpc) {
        this.rpc = rpc;
    }

    public FidoContext getFidoc() {
        return fidoc;
    }

    public void setFidoc(FidoContext fidoc) {
        this.fidoc = fidoc;
    }
}
