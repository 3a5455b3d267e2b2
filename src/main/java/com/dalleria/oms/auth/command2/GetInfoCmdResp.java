/*
 * Converts a GetInfo command response between its little-endian TLV byte form and an object
 * holding a result code, a one-byte subtype and an array of authenticator info entries. parse
 * walks the bytes with a running offset and checks each tag and length in turn: first the outer
 * response tag and total length, then a status-code TLV holding a two-byte result, and only when
 * that result is zero, a subtype TLV followed by zero or more authenticator info TLVs, each handed
 * to AuthenticatorInfo2.parse. toBytes writes the same layout in reverse: computeLength first
 * calls validate and sums the field sizes, the array is allocated at that size, the fields are
 * written in parse order, and a final offset check closes it. Both directions stop after a
 * non-zero result code, so error responses carry no subtype or entries. Index overruns in either
 * direction are rethrown as ProtocolException.
 */
package com.dalleria.oms.auth.command2;

import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import com.priretec.fido.bytes.ByteUtils;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.tlv.TlvTags;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.utility.ASMCheckUtility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * GetInfoCmdResp
 * GetInfo 명령의 수행 결과 데이터
 * 1. resultCode: 결과 코드 (2 Bytes)
 * 2. subType: Success 시에만 값 존재 (1 Byte)
 * 3. entries: AuthenticatorInfo 데이터 배열 (Variable bytes)
 */
public class GetInfoCmdResp
{
    /**
     * Log tag passed as the first argument to every logger call in the class.
     */
    private static final String TAG = "GetInfoCmdResp";
    /**
     * Boxed so that null means not set; parse fills it only for a success response, and validate
     * requires it to be 1 when the result code is zero.
     */
    private Byte subType; //1 byte info

    /**
     * Stays null when the bytes end right after the subtype; parse sets it only after reading at
     * least one authenticator info TLV.
     */
    private AuthenticatorInfo2[] entries;  //data : array of entries

    /**
     * Boxed result code: zero means success, and any other value makes parse and toBytes stop
     * right after it; validate rejects null.
     */
    private Short resultCode;

    public GetInfoCmdResp() {
    }

    /**
     * Returns after the result code when it is non-zero, leaving subType and entries null; throws
     * ProtocolException on null input, an unexpected tag or length, trailing bytes, or a read past
     * the end of the array.
     */
    public static GetInfoCmdResp parse(byte[] data) throws ProtocolException {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));

        try {
            GetInfoCmdResp resp = new GetInfoCmdResp();
            if (data == null) {
                //Log Parse data is null
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                throw new ProtocolException();
            }

            // Running read offset, advanced by exactly the size of each field consumed; every read
            // below depends on it being in step.
            int nextPosition = 0;

            short tlvHeader = LittleEndianCodec.readShort(data, nextPosition);
            if (tlvHeader != TlvTags.TAG_UAFV1_GETINFO_CMD_RESPONSE) {
                //Log Wrong TAG for GetInfoCmdResp
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            nextPosition += 2;

            // The length field counts the bytes after the 4-byte outer header, so it must equal
            // data.length minus 4; for example, an error response has a 2-byte status tag, a
            // 2-byte length and a 2-byte result, so the field is 6 and the total is 10.
            int tlvLength = LittleEndianCodec.readShort(data, nextPosition);

            if (tlvLength + 4 != data.length) {
                //Log wrong length of GetInfoCmdResp
                OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(ASMCheckUtility.decodeString(""));
            }
            nextPosition += 2;

            short cmdNum = LittleEndianCodec.readShort(data, nextPosition);
            if (cmdNum != TlvTags.TAG_STATUS_CODE) {
                //Log Wrong command tag
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            nextPosition += 2;

            // The status-code TLV must carry exactly two bytes of value, the result code.
            short resultCodeDataLength = LittleEndianCodec.readShort(data, nextPosition);
            if (resultCodeDataLength != 2) {
                //Log wrong length for result code
                OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(ASMCheckUtility.decodeString(""));
            }
            nextPosition += 2;

            short tempResultCode = LittleEndianCodec.readShort2(data, nextPosition);
            resp.setResultCode(tempResultCode); //set operation resultcode
            nextPosition += 2;

            // A non-zero result code returns at once, without reading anything after it.
            if (tempResultCode != 0) {
                //Error response

                OnePassLogger.w(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString("") + tempResultCode);
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));

                return resp;
            }


            //expected Payload is Tlv containing one and only 1 byte payload : GetInfoCmdResp - Subtype ( 1 )
            short getInfoSubTypeTlv = LittleEndianCodec.readShort(data, nextPosition);
            // The subtype tag is compared against the same literal that toBytes writes, so both
            // methods must change together.
            if (getInfoSubTypeTlv != 10254) {
                //Log Wrong subtype TAG for GetInfoCmdResp
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            nextPosition += 2;

            // The subtype value must be exactly one byte long.
            int payloadTlvLength = LittleEndianCodec.readShort(data, nextPosition);
            if (payloadTlvLength != 1) {
                //Log wrong length for subtype payload length
                OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(ASMCheckUtility.decodeString(""));
            }
            nextPosition += 2;

            // Direct array read, so truncated input throws ArrayIndexOutOfBoundsException here,
            // which the catch below turns into ProtocolException.
            byte tempSubType = data[nextPosition];
            resp.setSubType(tempSubType);
            nextPosition += 1;

            //Result has only 1 subtype data tlv item
            if (nextPosition == data.length) {
                //Log result ends
                OnePassLogger.i(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                return resp;
            }

            // Reaching this point means bytes follow the subtype; the first of them must start an
            // authenticator info TLV, which also ensures the do-while below begins on a valid tag.
            short infoTlvStart =LittleEndianCodec.readShort(data, nextPosition);
            if (infoTlvStart!= TlvTags.TAG_AUTHENTICATOR_INFO) {
                //Log Wrong TAG for GetInfoCmdResp's authenticatorInfo
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            ArrayList<AuthenticatorInfo2> authenticatorInfoList = new ArrayList<AuthenticatorInfo2>();
            do
            {
                //nextposition가 현재 첫번째 tlv의 시작지점
                int tlvLengthWithHeader = LittleEndianCodec.readShort(data, nextPosition + 2) + 4; //tag, length(= 4bytes)
                // Each entry is its own TLV: the length field at offset plus 2, plus the 4 header
                // bytes, gives the slice size; for example, a length field of 20 copies 24 bytes
                // starting at nextPosition, header included, and moves the offset on by 24.
                byte[] tempBytes = ByteUtils.copyRange(data, nextPosition, tlvLengthWithHeader);
                // A ProtocolException from the entry parser is not caught here and leaves parse
                // directly.
                AuthenticatorInfo2 info = AuthenticatorInfo2.parse(tempBytes); //raw data Authenticatorinfo
                authenticatorInfoList.add(info);
                nextPosition +=tlvLengthWithHeader;
                //data의 끝이 아니면서 다음 entry가 있다고 생각했을 때도 do-while을 다시 수행하도록
            } while (nextPosition!=data.length && (LittleEndianCodec.readShort(data, nextPosition) == TlvTags.TAG_AUTHENTICATOR_INFO));
            // The loop ends at the end of the data, or at the first following TLV whose tag is not
            // authenticator info; in that case the offset stops short of data.length and the check
            // below rejects the leftover bytes.
            resp.setEntries(authenticatorInfoList.toArray(new AuthenticatorInfo2[0])); //set Authenticator List

            if (nextPosition !=data.length) {
                //Log Invalid final nextPosition
                OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(ASMCheckUtility.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            return resp;
        }
        catch (IndexOutOfBoundsException e)
        {
            //Log Wrong position by broken 'data'...

            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            // Callers only ever see ProtocolException; the overrun's message is logged, not
            // carried in the thrown exception.
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    /**
     * Produces the layout that parse reads; validation runs inside computeLength before the array
     * is allocated, so an invalid object throws before any byte is written.
     */
    public byte[] toBytes() throws ProtocolException {
        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {
            short totalLength = computeLength();
            byte[] data = new byte[totalLength];

            int nextPosition = 0;

            LittleEndianCodec.writeShort2(TlvTags.TAG_UAFV1_GETINFO_CMD_RESPONSE, data, nextPosition);
            nextPosition += 2;

            // The outer length excludes the 4-byte header, matching the check in parse.
            LittleEndianCodec.writeShort((short)(totalLength - 4), data, nextPosition);
            nextPosition += 2;

            //GetInfo cmd type
            LittleEndianCodec.writeShort2(TlvTags.TAG_STATUS_CODE, data, nextPosition);
            nextPosition += 2;

            //result data size(=2)
            LittleEndianCodec.writeShort((short)2, data, nextPosition);
            nextPosition += 2;

            //result code value
            LittleEndianCodec.writeShort(resultCode.shortValue(), data, nextPosition);
            nextPosition += 2;

            // Error responses end after the result code at 10 bytes, matching computeLength's
            // early return.
            if (resultCode != 0)
            {
                OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString("") + resultCode);
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));

                return data;
            }



            //Tagging: TLV tag - subtype
            LittleEndianCodec.writeShort2((short)10254, data, nextPosition);
            nextPosition += 2;

            //Tagging: payload tlv length
            LittleEndianCodec.writeShort((short)1, data, nextPosition);
            nextPosition += 2;

            //subtype payload
            data[nextPosition] = subType;
            nextPosition += 1;



            // When entries is null, computeLength stops after the subtype, so the array is already
            // full here and entries is never read; a success response with no entries is 15 bytes.
            if (nextPosition == totalLength)
            {
                //Log result ends
                OnePassLogger.i(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                return data;
            }



            // Each entry's toBytes writes its own TLV header; its byte count must match its
            // calcLength, or the check below fails.
            for (int i = 0; i < entries.length; i++) {
                byte[] entry = entries[i].toBytes();
                LittleEndianCodec.copyInto(entry, data, nextPosition);

                nextPosition += entry.length;
            }


            // Catches a shortfall between the sum of calcLength values and the bytes actually
            // written; writing past the end lands in the catch below instead.
            if (nextPosition != totalLength)
            {
                //Log Invalid final nextPosition
                OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(ASMCheckUtility.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            return data;
        }
        catch (IndexOutOfBoundsException e)
        {
            //Log Wrong position by broken 'data'...
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString("") + e.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    /**
     * Sums sizes in the same field order toBytes writes them: 10 bytes for the outer header,
     * status tag, length and result code, plus 5 for the subtype TLV on success, plus each entry's
     * calcLength; a validation failure is logged and rethrown unchanged.
     */
    private short computeLength() throws ProtocolException {
        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {
            validate();
        } catch (ProtocolException e) {
            //Log Invalid param
            OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw e;
        }

        short length = 4; // Tlv header

        //CmdNum: GetInfo
        length += 2;

        //Result Data length Field
        length += 2;

        //Result values
        length += 2; //No payload tlv header if error

        // Matches the early return in toBytes for an error result.
        if (resultCode != 0) {
            OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString("") + resultCode);
            OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return length;
        }

        //add subtypetlv(4+1)
        length += 5;
        // A null entries array is a valid success response carrying only the subtype; an empty
        // array gives the same length.
        if (this.entries == null) {
            OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return length;
        }



        for (int i = 0; i < entries.length; i++) {
            short tempLength = entries[i].calcLength();
            length += tempLength;
        }

        OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return length;
    }

    /**
     * Package-private; returns true or throws. A non-zero result skips the subtype and entry
     * checks, since neither is serialized in that case.
     */
    boolean validate() throws ProtocolException {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));

        if (resultCode == null) {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }

        if (resultCode != 0) {
            OnePassLogger.w(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString("") + resultCode);
            OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return true;
        }

        // A success response must carry subtype 1.
        if (subType != 1) {//!0x1
            OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(ASMCheckUtility.decodeString(""));
        }

        // A null array is accepted, but a null element is rejected with its index in the message,
        // and an element's own validate failure is rethrown with the index prepended.
        if (entries != null) {

            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == null) {
                    OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), i + ASMCheckUtility.decodeString(""));
                    OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
                    throw new ProtocolException(i + AuthenticatorInfoTable.decodeString(""));
                }

                try {
                    entries[i].validate();
                } catch (ProtocolException e) {
                    //Invalid entries values
                    OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString("") + e.getMessage());
                    OnePassLogger.e(TAG, ASMCheckUtility.decodeString(""), i + AuthenticatorInfoTable.decodeString(""));
                    OnePassLogger.d(TAG, ASMCheckUtility.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                    throw new ProtocolException(i + ASMCheckUtility.decodeString("") + e.getMessage());
                }
            }
        }

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), ASMCheckUtility.decodeString(""));
        return true;
    }

    @Override
    public String toString() {
        // Concatenates the result code, the subtype and the entries through Arrays.toString, so
        // unset fields print as null.
        return ASMCheckUtility.decodeString("") + resultCode +
                AuthenticatorInfoTable.decodeString("") + subType +
                ASMCheckUtility.decodeString("") + Arrays.toString(entries) +
                AuthenticatorInfoTable.decodeString("");
    }



    public Byte getSubType() {
        return subType;
    }

    public AuthenticatorInfo2[] getEntries() {
        return entries;
    }

    public Short getResultCode() {
        return resultCode;
    }

    public void setSubType(Byte subType) {
        this.subType = subType;
    }

    /**
     * Stores the array reference as given, so later changes to that array change what toBytes
     * writes.
     */
    public void setEntries(AuthenticatorInfo2[] entries) {
        this.entries = entries;
    }

    public void setResultCode(Short resultCode) {
        this.resultCode = resultCode;
    }

}
