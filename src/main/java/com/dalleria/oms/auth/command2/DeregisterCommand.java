package com.dalleria.oms.auth.command2;

import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.bytes.LittleEndianCodec;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.model.AuthenticatorInfoTable;

import java.util.Arrays;

public class DeregisterCommand {
    private static final String TAG = "DeregisterCmd";

    public static DeregisterCommand parse(byte [] deregisterCommand) throws ProtocolException {

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {
            DeregisterCommand dc = new DeregisterCommand();
            if(deregisterCommand == null) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException();
            }
            short magic = LittleEndianCodec.readShort(deregisterCommand, 0);
            if(magic != 13316) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            if(LittleEndianCodec.readShort(deregisterCommand, 2) + 4 != deregisterCommand.length) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            int offset = 4;
            short extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            if(extension != 10253) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            offset += 2;
            short verLen = LittleEndianCodec.readShort(deregisterCommand,offset);
            if(verLen != 1) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            dc.setFlag(deregisterCommand[offset+2]);
            offset += verLen+2;
            // extension 10244
            extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            if(extension == 10244){
                offset += 2;
                short optionsLen = LittleEndianCodec.readShort(deregisterCommand,offset);
                dc.setOptions(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, optionsLen));
                offset += optionsLen+2;
                extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            }

            // keyhandle
            if (extension != 11785) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }
            offset += 2;
            verLen = LittleEndianCodec.readShort(deregisterCommand, offset);
            dc.setKeyHandle(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, verLen));
            offset += verLen+2;

            // extension 10245
            extension = LittleEndianCodec.readShort(deregisterCommand,offset);
            if(extension != 10245) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException();
            }
            offset += 2;
            verLen = LittleEndianCodec.readShort(deregisterCommand,offset);
            dc.setPayload(LittleEndianCodec.copyRange(deregisterCommand, offset + 2, verLen));
            offset += verLen+2;

            if(offset != deregisterCommand.length) {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return dc;

        } catch (IndexOutOfBoundsException ioobe) {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+ioobe.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    public byte [] encode() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try {

            short encodedDeregisterCommandLen = this.encodedLength();
            byte [] encodedDeregisterCommand = new byte[encodedDeregisterCommandLen];

            LittleEndianCodec.writeShort2((short) 13316, encodedDeregisterCommand, 0);

            LittleEndianCodec.writeShort((short)(encodedDeregisterCommandLen - 4),encodedDeregisterCommand, 2);
            int offset = 4;
            LittleEndianCodec.writeShort2((short) 10253, encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short)1, encodedDeregisterCommand, offset);
            offset += 2;

            encodedDeregisterCommand[offset] = this.flag;
            offset += 1;

            if(options != null)
            {
                LittleEndianCodec.writeShort2((short) 10244, encodedDeregisterCommand, offset);
                offset += 2;
                LittleEndianCodec.writeShort((short)options.length,encodedDeregisterCommand, offset);
                offset += 2;
                LittleEndianCodec.copyInto(options,encodedDeregisterCommand, offset);
                offset += options.length;
            }

            LittleEndianCodec.writeShort2((short) 11785, encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short)keyHandle.length,encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.copyInto(keyHandle,encodedDeregisterCommand, offset);
            offset += keyHandle.length;

            LittleEndianCodec.writeShort2((short) 10245, encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.writeShort((short)payload.length,encodedDeregisterCommand, offset);
            offset += 2;
            LittleEndianCodec.copyInto(payload,encodedDeregisterCommand, offset);
            offset += payload.length;

            if(offset != encodedDeregisterCommandLen)
            {
                OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
                throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
            }

            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            return encodedDeregisterCommand;

        } catch (IndexOutOfBoundsException ioobe) {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+ioobe.getMessage());
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
    }

    short encodedLength() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        try
        {
            validate();
        }
        catch (ProtocolException e)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString("")+e.getMessage());
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw e;
        }

        // magic + len
        short len = (short) 4;

        // authenticator index
        len += 5;

        // options
        if (options != null)
        {
            len += (4 + options.length);
        }

        // key handle
        len += (4 + keyHandle.length);

        // payload
        len += (4 + payload.length);

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return len;
    }

    boolean validate() throws ProtocolException
    {
        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));

        if (flag == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (keyHandle == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }
        if (payload == null)
        {
            OnePassLogger.e(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
            throw new ProtocolException(AuthenticatorInfoTable.decodeString(""));
        }

        OnePassLogger.d(TAG, AuthenticatorInfoTable.decodeString(""), AuthenticatorInfoTable.decodeString(""));
        return true;
    }


    private Byte flag;
    private byte[] keyHandle;
    private byte[] payload;
    private byte[] options;

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getKeyHandle() {
        return keyHandle;
    }

    public void setKeyHandle(byte[] keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getOptions() {
        return options;
    }

    public Byte getFlag() {
        return flag;
    }

    public void setOptions(byte[] options) {
        this.options = options;
    }

    public void setFlag(Byte flag) {
        this.flag = flag;
    }

    @Override
    public String toString()
    {
        return AuthenticatorInfoTable.decodeString("")+flag+AuthenticatorInfoTable.decodeString("")+Arrays.toString(options)+AuthenticatorInfoTable.decodeString("")+Arrays.toString(keyHandle)+AuthenticatorInfoTable.decodeString("")+Arrays.toString(payload)+AuthenticatorInfoTable.decodeString("");
    }
}
