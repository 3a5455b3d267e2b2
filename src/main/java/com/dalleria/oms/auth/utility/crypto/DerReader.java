/*
 * Walks a DER SEQUENCE whose elements are SEQUENCEs that each start with an OID, and keeps the
 * OIDs and an IA5String it meets. The constructor calls readSequenceEnd, which runs
 * readIndefiniteEnd on each inner element. readIndefiniteEnd reads the leading OID into firstField
 * and, if bytes remain, opens a nested SEQUENCE and loops skipElement. skipElement reads another
 * OID into secondField and passes the next element to readTagHeader. Each read method returns the
 * bytes it consumed from its start offset, and the caller adds that to its position. The fields
 * are overwritten on each element, so after construction they hold the last values seen.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.model.ShortPair;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

public class DerReader {
    byte[] firstField = null;
    byte[] secondField = null;
    byte[] thirdField = null;
    public Asn1Codec decoder = new Asn1Codec();
    /**
     * Holds the bytes consumed by the outer SEQUENCE, header included.
     */
    int totalLength;

    public DerReader(byte[] data) throws CryptoException {
        this.totalLength = this.readSequenceEnd(data, 0);
    }

    public int readIndefiniteEnd(byte[] data, int start) throws CryptoException {
        ParseResult header = this.decoder.parseSequence(data, start);
        int length = header.length;
        int position = header.consumed + start;
        int read = this.readFirstField(data, position);
        position += read;
        read = position - start;
        // Stops once the bytes read cover the sequence header plus its declared length.
        if (read >= length + header.consumed) {
            return read;
        } else {
            header = this.decoder.parseSequence(data, position);
            position += header.consumed;

            do {
                read = this.skipElement(data, position);
                position += read;
                // A negative position ends parsing with CryptoException instead of reading from a
                // bad offset.
                if (position < 0) {
                    throw new CryptoException(ShortPair.xorDecode(""));
                }

                read = position - start;
            } while(read < length + header.consumed);

            return read;
        }
    }

    public int readSequenceEnd(byte[] data, int start) throws CryptoException {
        ParseResult header = this.decoder.parseSequence(data, start);
        int length = header.length;
        int read = header.consumed;
        int position = read + start;

        // With a 2-byte header and a declared length of 10, the loop runs until 12 bytes from
        // start are consumed.
        do {
            read = this.readIndefiniteEnd(data, position);
            position += read;
            if (position < 0) {
                throw new CryptoException(ConfigCmdResp.xorDecode(""));
            }

            read = position - start;
        } while(read < length + header.consumed);

        return read;
    }

    public int readTagHeader(byte[] data, int start) throws CryptoException {
        int tag = this.decoder.toUnsigned(data[start]);
        // Tag 48 (0x30, SEQUENCE) is skipped by its header plus length. Tag 22 (0x16, IA5String)
        // has its payload copied into thirdField. Any other tag throws.
        if (tag == 48) {
            ParseResult sequence = this.decoder.parseSequence(data, start);
            int position = sequence.consumed + start;
            int end = sequence.length + position;
            return end - start;
        } else if (tag == 22) {
            ParseResult ia5String = this.decoder.parseIa5String(data, start);
            int length = ia5String.length;
            this.thirdField = new byte[length];
            System.arraycopy(ia5String.payload, 0, this.thirdField, 0, length);
            // Treats the IA5String's consumed count as the whole element size.
            int end = ia5String.consumed + start;
            return end - start;
        } else {
            throw new CryptoException(ShortPair.xorDecode(""));
        }
    }

    public int skipElement(byte[] data, int start) throws CryptoException {
        ParseResult header = this.decoder.parseSequence(data, start);
        int position = header.consumed + start;
        position += this.readSecondField(data, position);
        position += this.readTagHeader(data, position);
        return position - start;
    }

    public int readFirstField(byte[] data, int start) throws CryptoException {
        ParseResult oid = this.decoder.parseOid(data, start);
        int length = oid.length;
        this.firstField = new byte[length];
        System.arraycopy(oid.payload, 0, this.firstField, 0, length);
        return oid.consumed;
    }

    public int readSecondField(byte[] data, int start) throws CryptoException {
        ParseResult oid = this.decoder.parseOid(data, start);
        int length = oid.length;
        this.secondField = new byte[length];
        System.arraycopy(oid.payload, 0, this.secondField, 0, length);
        return oid.consumed;
    }
}
