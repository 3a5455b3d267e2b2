/*
 * Holds one item of a multi-item signing request as seven strings and moves it between JSON,
 * through the shared GsonHolder.gson instance, and Android Parcels. fromJSON, toJSON and
 * toJsonObject convert whole objects, while writeToParcel and the Parcel constructor copy the
 * fields one by one in an order both must share. RequestSignContext nests an array of these in its
 * multiSignData field.
 */
package com.dalleria.touchen.onepass.sdk.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.json.GsonHolder;
import com.dalleria.touchen.onepass.sdk.OPAuthentication;
import com.dalleria.touchen.onepass.sdk.structs.SignDataContext;

public class MultiSignDataContext implements SignDataContext, Parcelable {
    private String signReqId;
    private String signType;
    private String signReqDt;
    private String tranType;
    private String tranDataCharSet;
    private String tranData;
    private String viewTranData;
    private static final String CLASS_NAME = "MultiSignData";
    public static final Parcelable.Creator<MultiSignDataContext> CREATOR = new MultiSignDataCreator();

    /**
     * Parses JSON with Gson. A JsonSyntaxException is logged and rethrown as a plain Exception
     * carrying only its message, so callers cannot catch the Gson type. Null or empty input gives
     * null rather than an exception.
     */
    public static MultiSignDataContext fromJSON(String value) throws Exception {

        final String METHOD_NAME = OPAuthentication.decodeXor("");

        OnePassLogger.d(CLASS_NAME, METHOD_NAME, DiscoveryData.decodeXor(""));
        OnePassLogger.i(CLASS_NAME, METHOD_NAME, DiscoveryData.decodeXor("") + value);

        MultiSignDataContext context = null;

        try {
            context = GsonHolder.gson.fromJson(value, MultiSignDataContext.class);
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, METHOD_NAME, DiscoveryData.decodeXor("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, METHOD_NAME, DiscoveryData.decodeXor(""));
            throw new Exception(e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, METHOD_NAME, DiscoveryData.decodeXor(""));

        return context;
    }

    public String getSignReqDt() {
        return signReqDt;
    }

    /**
     * Encodes signReqDt with the platform default charset; a null value stays null instead of
     * throwing.
     */
    public byte[] getSignReqDtToByte() {
        return null != signReqDt ? signReqDt.getBytes() : null;
    }

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    public String getTranData() {
        return tranData;
    }

    public String getTranDataCharSet() {
        return tranDataCharSet;
    }

    /**
     * Unlike getSignReqDtToByte, this does not encode the characters but returns what
     * Base64URLHelper.decodeUrl produces from tranData.
     */
    public byte[] getTranDataToByte() {
        return Base64URLHelper.decodeUrl(tranData);
    }

    public String getTranType() {
        return tranType;
    }

    public String getViewTranData() {
        return viewTranData;
    }

    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public void setTranDataCharSet(String tranDataCharSet) {
        this.tranDataCharSet = tranDataCharSet;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public void setViewTranData(String viewTranData) {
        this.viewTranData = viewTranData;
    }

    /**
     * Gson serializes the instance fields by reflection, so a new field appears here automatically
     * but must be added to writeToParcel and the Parcel constructor by hand.
     */
    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }

    public JsonElement toJsonObject() {
        return GsonHolder.gson.toJsonTree(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel strings carry no names, so this order must match the reads in the Parcel
        // constructor or fields land in the wrong slots.
        dest.writeString(signReqId);
        dest.writeString(signType);
        dest.writeString(signReqDt);
        dest.writeString(tranType);
        dest.writeString(tranDataCharSet);
        dest.writeString(tranData);
        dest.writeString(viewTranData);
    }

    /**
     * writeString and readString keep nulls, so fields left unset before writing are still null
     * after the round trip.
     */
    protected MultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        signReqDt = in.readString();
        tranType = in.readString();
        tranDataCharSet = in.readString();
        tranData = in.readString();
        viewTranData = in.readString();
    }

    public MultiSignDataContext() {
    }
}
