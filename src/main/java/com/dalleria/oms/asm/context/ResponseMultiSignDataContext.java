/*
 * Holds the result of one signing request, with an id, a type, signed data as text and signed data
 * as raw bytes, and moves it through Parcels and JSON. The Parcel constructor must read fields in
 * the order writeToParcel writes them. fromJSON parses with the shared Gson without catching
 * anything, unlike MultiSignDataContext.fromJSON.
 */
package com.dalleria.oms.asm.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.dalleria.oms.asm.utility.JsonConfig;

public class ResponseMultiSignDataContext implements Parcelable {
    private String signType;
    private String signedData;
    private String signReqId;
    private byte[] signedByteData;


    // Parcelable Creator 구현
    public static final Parcelable.Creator<ResponseMultiSignDataContext> CREATOR = new Parcelable.Creator<ResponseMultiSignDataContext>() {
        @Override
        public ResponseMultiSignDataContext createFromParcel(Parcel in) {
            return new ResponseMultiSignDataContext(in);
        }

        @Override
        public ResponseMultiSignDataContext[] newArray(int size) {
            return new ResponseMultiSignDataContext[size];
        }
    };

    // Parcelable: 객체를 Parcel로 변환
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Three strings and then a byte array are written. The Parcel constructor reads them in
        // this same order, so any change must be made in both places.
        parcel.writeString(signReqId);
        parcel.writeString(signType);
        parcel.writeString(signedData);
        parcel.writeByteArray(signedByteData);
    }

    public ResponseMultiSignDataContext() {
        //Empty
    }

    // Parcel로부터 데이터를 읽어오기 위한 객체 생성자
    protected ResponseMultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        signedData = in.readString();
        // createByteArray pairs with writeByteArray and gives back null when null was written, so
        // an unset byte field stays null after the round trip.
        signedByteData = in.createByteArray();
    }



    public static ResponseMultiSignDataContext fromJSON(String string) {
        // Malformed JSON surfaces as Gson's unchecked JsonSyntaxException, and null or empty input
        // yields null.
        return JsonConfig.GSON.fromJson(string, ResponseMultiSignDataContext.class);
    }

    public String getSignReqId() {
        return signReqId;
    }

    public String getSignType() {
        return signType;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object
     * and in later parcels or JSON.
     */
    public byte[] getSignedByteData() {
        return signedByteData;
    }

    public String getSignedData() {
        return signedData;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setSignedByteData(byte[] signedByteData) {
        this.signedByteData = signedByteData;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }


    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }

    public JsonElement toJsonObject() {
        return JsonConfig.GSON.toJsonTree(this);
    }
}
