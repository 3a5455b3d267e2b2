/*
 * Carries the fields of one signing request (ids, type, date, transaction data, its view text and
 * a charset) between JSON and Android Parcels. fromJSON builds an instance with the shared
 * JsonConfig Gson and logs before and after, turning a Gson syntax error into a checked Exception.
 * toJSON and toJsonObject go back through the same Gson. writeToParcel and the Parcel constructor
 * must keep one shared field order, and two helpers turn the date and the transaction data into
 * bytes.
 */
package com.dalleria.oms.asm.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.fido.crypto.SignatureChecker;
import com.priretec.fido.model.ShortPair;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.JsonConfig;

public class MultiSignDataContext implements Parcelable {
    private static final String CLASS_NAME = "MultiSignData";

    /**
     * Each field stays null until Gson, a Parcel or a setter fills it, since the no-argument
     * constructor sets nothing.
     */
    private String tranData;
    private String viewTranData;
    private String signType;
    private String tranType;
    private String signReqDt;
    private String signReqId;
    private String tranDataCharSet;


    // Parcelable Creator 구현
    public static final Parcelable.Creator<MultiSignDataContext> CREATOR = new Parcelable.Creator<MultiSignDataContext>() {
        @Override
        public MultiSignDataContext createFromParcel(Parcel in) {
            return new MultiSignDataContext(in);
        }

        @Override
        public MultiSignDataContext[] newArray(int size) {
            return new MultiSignDataContext[size];
        }
    };

    // Parcelable: 객체를 Parcel로 변환
    @Override
    public int describeContents() {
        // 0 is right because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Seven strings are written in a fixed order that the Parcel constructor reads back one
        // for one. Reordering, adding or dropping a field here without the same change there
        // shifts every later value into the wrong field.
        parcel.writeString(signReqId);
        parcel.writeString(signType);
        parcel.writeString(signReqDt);
        parcel.writeString(tranType);
        parcel.writeString(tranDataCharSet);
        parcel.writeString(tranData);
        parcel.writeString(viewTranData);
    }

    public MultiSignDataContext() {
        //Empty
    }

    // Parcel로부터 데이터를 읽어오기 위한 객체 생성자
    protected MultiSignDataContext(Parcel in) {
        // The reads follow writeToParcel's order exactly, and a null string written there comes
        // back as null.
        signReqId = in.readString();
        signType = in.readString();
        signReqDt = in.readString();
        tranType = in.readString();
        tranDataCharSet = in.readString();
        tranData = in.readString();
        viewTranData = in.readString();
    }

    /**
     * Gson returns null for null or empty input, so callers can get null rather than an exception.
     * The raw input is appended to the info log before parsing.
     */
    public static MultiSignDataContext fromJSON(String string) throws Exception {
        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), SignatureChecker.xorDecode(""));

        OnePassLogger.i(CLASS_NAME, ShortPair.xorDecode(""),
                SignatureChecker.xorDecode("") + string);

        MultiSignDataContext context;

        try {
            context = JsonConfig.GSON.fromJson(string, MultiSignDataContext.class);
        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, ShortPair.xorDecode(""), SignatureChecker.xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), SignatureChecker.xorDecode(""));
            // Only JsonSyntaxException is caught, and it is rethrown as a plain Exception carrying
            // the same message. Callers catching JsonSyntaxException will not see it, and other
            // runtime errors from Gson pass through unchanged.
            throw new Exception(e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, ShortPair.xorDecode(""), SignatureChecker.xorDecode(""));

        return context;
    }

    public String getSignReqDt() {
        return signReqDt;
    }

    public byte[] getSignReqDtToByte() {
        // Encodes with the platform default charset, not tranDataCharSet, and yields null when the
        // date is unset.
        return signReqDt != null ? signReqDt.getBytes() : null;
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

    public byte[] getTranDataToByte() {
        // Decodes tranData with Base64URLHelper, while getTranData still returns the encoded
        // string.
        return Base64URLHelper.decode(tranData);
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

    public String toJSON() {
        // Serializes the current field values with the same Gson instance fromJSON uses.
        return JsonConfig.GSON.toJson(this);
    }

    public JsonElement toJsonObject() {
        return JsonConfig.GSON.toJsonTree(this);
    }
}
