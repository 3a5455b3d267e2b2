package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.model.TokenInfoTable;

import java.util.Calendar;

/**
 * Parses DER-encoded certificate data field by field and keeps the parsed fields.
 */
public class CertParser
{
    public static final String EMPTY_G = "";

    public static final String EMPTY_K = "";

	public static final String EMPTY_I = "";

    /** Version number read in {@link #readVersion}, plus one. */
    public int version;

    /** Tag of the value read in {@link #readTaggedValue}. */
    public int tag;

    /** Payload of the value read in {@link #readTaggedValue}. */
    public byte[] value = null;

    /** Raw header bytes of the value read in {@link #readTaggedValue}. */
    public byte[] rawValue = null;

    public String name = EMPTY_I;

    ContentInfoParser tagReader = null;

    ContentInfoParser sizeReader = null;

    /** Raw bytes of the block read in {@link #readFirstBlock}. */
    byte[] firstBlock = null;

    /** Raw bytes of the block read in {@link #readSecondBlock}. */
    byte[] secondBlock = null;

    /** Start of the validity period, shifted by nine hours. */
    public byte[] notBeforeDate = null;

    /** End of the validity period, shifted by nine hours. */
    public byte[] notAfterDate = null;

    public byte[] serial = null;

    public byte[] keyBytes = null;

    public byte[] issuerBytes = null;

    EnvelopeParser extensions = null;

    /** Bit string that follows the certificate body. */
    byte[] trailer = null;

    public Asn1Codec decoder = new Asn1Codec();

    public CertParser() {
    }

    /**
     * Skips the explicit header if present, otherwise a whole sequence.
     *
     * @return bytes consumed
     */
    public int readOptionalHeader(byte[] src, int pos) throws CryptoException {
        byte[] explicitHdr = DerConstants.EXPLICIT_HEADER;
        if (this.decoder.mismatchIndex(explicitHdr, 0, src, pos, explicitHdr.length) == 0) {
            return explicitHdr.length;
        } else {
            ParseResult parsed = this.decoder.parseSequence(src, pos);
            return parsed.consumed + parsed.length;
        }
    }

    /**
     * Parses the certificate body sequence and up to three trailing tagged values.
     *
     * @return bytes consumed from {@code startIdx}
     */
    public int parseCertificate(byte[] src, int startIdx) throws CryptoException {
        ParseResult seq = this.decoder.parseSequence(src, startIdx);
        int pos = startIdx + seq.consumed;
        final int endIdx = seq.length;
        {
            pos += readVersion(src, pos);
            pos += readTaggedValue(src, pos);
            pos += skipOptionalTags(src, pos);
            pos += readFirstBlock(src, pos);
            pos += readValidityDates(src, pos);
            pos += readSecondBlock(src, pos);
            pos += readSerial(src, pos);
            if(pos-startIdx < endIdx)
            {
                pos += parseValue(src, pos);
            }
            if(pos-startIdx < endIdx)
            {
                pos += parseValue(src, pos);
            }
            if(pos-startIdx < endIdx)
            {
                pos += parseValue(src, pos);
            }
        }
        return pos - startIdx;
    }

    /**
     * Parses one context-tagged value: tag 1 is the key block, 2 the issuer block, 3 the extensions.
     *
     * @return bytes consumed from {@code off}
     */
    public int parseValue(byte[] buf, int off) throws CryptoException {
        ParseResult result = this.decoder.parseContextTag(buf, off);
        int index = off + result.consumed ;
        int keyOff = 0;
        switch(result.errorCode)
        {
            case 1:
                keyOff += this.readKeyBlock(buf, index);
                break;
            case 2:
                keyOff += this.readIssuerBlock(buf, index);
                break;
            case 3:
                this.extensions = new EnvelopeParser(buf, index);
                keyOff += this.extensions.totalLength;
                break;
            default:
                throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        return index+ keyOff - off;
    }

    /**
     * Reads the bit string that follows the certificate body.
     *
     * @return bytes consumed from {@code off}
     */
    public int parseTrailer(byte[] buf, int off) throws CryptoException {
        int pos = off;

        ParseResult r= this.decoder.parseBitString(buf, pos);
        pos += r.consumed ;
        int keyLen = r.length;
        this.trailer = new byte[keyLen];
        System.arraycopy(r.payload, 0, this.trailer, 0, keyLen);

        return pos - off;
    }

    /**
     * Reads the second content block and keeps its raw bytes.
     *
     * @return bytes consumed from {@code pos}
     */
    public int readSecondBlock(byte[] src, int pos) throws CryptoException {
        int blockEnd;
        this.sizeReader = new ContentInfoParser(src, pos);
        blockEnd = this.sizeReader.getTotalLength();
        this.secondBlock = new byte[blockEnd];
        System.arraycopy(src, pos, this.secondBlock, 0, blockEnd);
        return this.sizeReader.getTotalLength();
    }

    /**
     * Reads a sequence that starts with the expected header and holds a bit string.
     *
     * @return bytes consumed from {@code off}
     */
    public int readSerial(byte[] src, int off) throws CryptoException {
            int pos = off;
            ParseResult seq = this.decoder.parseSequence(src, pos );
            pos += seq.consumed;

            byte[] header = DerConstants.SERIAL_HEADER;
            if( this.decoder.mismatchIndex(header, 0, src, pos, header.length)!=0)
            {
                throw new CryptoException(ContentInfoParser.decodeString(""));
            }
            pos += header.length;

            ParseResult r= this.decoder.parseBitString(src, pos);
            pos += r.consumed ;

            int length = r.length;
            this.serial= new byte[length];
            System.arraycopy(r.payload, 0, this.serial, 0, length);
        return pos - off;
    }

    /**
     * Skips one of three known headers, otherwise a whole sequence.
     *
     * @return bytes consumed from {@code off}
     */
    public int skipOptionalTags(byte[] buf, int off) throws CryptoException {
        int pos = off;
        byte[] h1 = DerConstants.EXPLICIT_HEADER;
        if (this.decoder.mismatchIndex(h1, 0, buf, pos, h1.length) == 0) {
            this.name = EMPTY_G;
            return h1.length;
        }
        byte[] h2 = DerConstants.OPTIONAL_HEADER;
        if (this.decoder.mismatchIndex(h2, 0, buf, pos, h2.length) == 0) {
            this.name = EMPTY_G;
            return h2.length;
        }
        byte[] h3 = DerConstants.ALT_OPTIONAL_HEADER;
        if (this.decoder.mismatchIndex(h3, 0, buf, pos, h3.length) == 0) {
            this.name = EMPTY_G;
            return h3.length;
        }
        this.name = EMPTY_G;
        ParseResult sq = this.decoder.parseSequence(buf, pos);
        return sq.consumed + sq.length;
    }

    /**
     * Reads an integer value and keeps its payload, tag and raw header bytes.
     *
     * @return bytes consumed from {@code pos}
     */
    public int readTaggedValue(byte[] src, int pos) throws CryptoException {
        ParseResult inner = this.decoder.parseInteger(src, pos);
        this.value = inner.payload;
        this.tag = inner.tag;
        int byteLen = inner.consumed;
        this.rawValue = new byte[byteLen];
        System.arraycopy(src, pos, this.rawValue, 0, byteLen);
        return byteLen;
    }

    /**
     * Reads the not-before and not-after dates of the validity sequence.
     *
     * @return bytes consumed from {@code off}
     */
    public int readValidityDates(byte[] buf, int off) throws CryptoException {
        int pos = off;

        ParseResult vq = this.decoder.parseSequence(buf, pos);
        pos += vq.consumed;

        this.notBeforeDate = readSizedBytes(buf, pos);
        this.notBeforeDate = normalizeDate(this.notBeforeDate);
        pos = pos + (this.notBeforeDate.length + 2);

        this.notAfterDate = readSizedBytes(buf, pos);
        this.notAfterDate = normalizeDate(this.notAfterDate);
        pos = pos + (this.notAfterDate.length + 2);

        return pos - off;
    }

    /**
     * Reads the first content block and keeps its raw bytes.
     *
     * @return bytes consumed from {@code pos}
     */
    public int readFirstBlock(byte[] src, int pos) throws CryptoException {
        int blockEnd;
        this.tagReader = new ContentInfoParser(src, pos);
        blockEnd = this.tagReader.getTotalLength();
        this.firstBlock = new byte[blockEnd];
        System.arraycopy(src, pos, this.firstBlock, 0, blockEnd);
        return this.tagReader.getTotalLength();
    }

    /**
     * Reads the bit string of context tag 2.
     *
     * @return bytes consumed from {@code off}
     */
    public int readIssuerBlock(byte[] src, int off) throws CryptoException {
        int pos = off;
        ParseResult r= this.decoder.parseBitString(src, pos);
        pos += r.consumed ;

        int keyLen = r.length;
        this.issuerBytes = new byte[keyLen];
        System.arraycopy(r.payload, 0, this.issuerBytes, 0, keyLen);
        return pos - off;
    }

    /**
     * Reads the bit string of context tag 1.
     *
     * @return bytes consumed from {@code off}
     */
    public int readKeyBlock(byte[] src, int off) throws CryptoException {
        int pos = off;
        ParseResult r= this.decoder.parseBitString(src, pos);
        pos += r.consumed ;

        int keyLen = r.length;
        this.keyBytes= new byte[keyLen];
        System.arraycopy(r.payload, 0, this.keyBytes, 0, keyLen);
        return pos - off;
    }

    /**
     * Parses a whole certificate: outer sequence, body, header and trailing bit string.
     */
    public void parse(byte[] src) throws CryptoException
    {
        int pos = 0;
        ParseResult seq = this.decoder.parseSequence(src, pos);
        pos += seq.consumed;
        pos += parseCertificate(src, pos);
        pos += readOptionalHeader(src, pos);
        pos += parseTrailer(src, pos);
    }

    /**
     * Reads the version, which must be under context tag 0.
     *
     * @return bytes consumed from {@code off}
     */
    public int readVersion(byte[] src, int off) throws CryptoException {
        int pos = off;
        ParseResult tagged = this.decoder.parseContextTag(src, pos);
        if( tagged.errorCode != 0 )
        {
            throw new CryptoException(TokenInfoTable.decodeString(""));
        }
        pos += tagged.consumed;

        ParseResult inner = this.decoder.parseInteger(src, pos);
        this.version = inner.tag + 1;
        pos += inner.consumed;

        return pos - off;
    }

    /**
     * Reads a UTCTime field (tag 23) with a one-byte length.
     *
     * @return the field value
     */
    public byte[] readSizedBytes(byte[] src, int pos) throws CryptoException {
        byte tag = src[pos++];
        if (tag != 23) {
            throw new CryptoException(ContentInfoParser.decodeString(""));
        }
        int len = src[pos++];
        byte[] b = new byte[len];
        System.arraycopy(src, pos, b, 0, len);
        return b;
    }

    public CertParser(byte[] src) throws CryptoException {
        parse( src);
    }

    /**
     * Shifts a YYMMDDHHMMSS date by nine hours, rolling over day, month and year.
     * @param date date bytes
     * @return shifted date followed by 'Z'
     */
    private byte[] normalizeDate(byte[] date) {
        String strICA_ValidDateNumeric = new String(date);
        String strVal = "";
        int iYear = Integer.parseInt(ContentInfoParser.decodeString("")+strICA_ValidDateNumeric.substring(0,2));
        int iMonth = Integer.parseInt(strICA_ValidDateNumeric.substring(2,4));
        int iDay = Integer.parseInt(strICA_ValidDateNumeric.substring(4,6));
        int iHour = Integer.parseInt(strICA_ValidDateNumeric.substring(6,8));
        int iMin = Integer.parseInt(strICA_ValidDateNumeric.substring(8,10));
        int iSec = Integer.parseInt(strICA_ValidDateNumeric.substring(10,12));

        // 한국시간으로 변경 + 9시간
        iHour = iHour + 9;
        boolean timeZoneCheck = false;
        if(iHour >= 24)
        {
            iHour = iHour - 24;
            timeZoneCheck = true;
        }
        int iLastDay = 29;
        if(iMonth == 1 || iMonth == 3 || iMonth == 5 || iMonth == 7 || iMonth == 8 || iMonth == 10 || iMonth == 12)
        {
            iLastDay = 31;
        }
        else
        {
            if(iMonth == 2)
            {
                if(iYear % 4 == 0 && iYear % 100 != 0 || iYear % 400 == 0)
                {
                    iLastDay = 29;
                }
                else
                {
                    iLastDay = 28;
                }
            }
            else
            {
                iLastDay = 30;
            }
        }

        iDay = (timeZoneCheck) ? iDay + 1 : iDay;

        if(iDay - iLastDay > 0)
        {
            iDay = iDay - iLastDay;
            iMonth ++;
        }
        if(iMonth - 12 > 0)
        {
            iMonth = 1;
            iYear ++;
        }

        // year
        strVal = Integer.toString(iYear%100);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric = strVal;

        // month
        strVal = Integer.toString(iMonth);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric += strVal;
        // day
        strVal = Integer.toString(iDay);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric += strVal;
        // hour
        strVal = Integer.toString(iHour);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric += strVal;
        // min
        strVal = Integer.toString(iMin);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric += strVal;
        // sec
        strVal = Integer.toString(iSec);
        if(strVal.length() == 1)
        {
            strVal = "" + strVal;
        }
        strICA_ValidDateNumeric += strVal;
        strICA_ValidDateNumeric += 'Z';


        return strICA_ValidDateNumeric.getBytes();
    }

    /**
     * Checks whether today falls within the validity period.
     * @return 1 if within the period, 0 otherwise
     */
    public int checkValidity() {
        int cYear = 2000 + (notBeforeDate[0] - 48) * 10 + (notBeforeDate[1] - 48);
        int cMonth = (notBeforeDate[2] - 48) * 10 + (notBeforeDate[3] - 48);
        int cDay = (notBeforeDate[4] - 48) * 10 + (notBeforeDate[5] - 48);

        int vYear = 2000 + (notAfterDate[0] - 48) * 10 + (notAfterDate[1] - 48);
        int vMonth = (notAfterDate[2] - 48) * 10 + (notAfterDate[3] - 48);
        int vDay = (notAfterDate[4] - 48) * 10 + (notAfterDate[5] - 48);

        Calendar cal = Calendar.getInstance();
        int cdYear = cal.get(Calendar.YEAR);
        int cdMonth = cal.get(Calendar.MONTH)+1;
        int cdDay = cal.get(Calendar.DAY_OF_MONTH);

        if (cdYear > cYear || (cdYear == cYear && (cdMonth > cMonth || (cdMonth == cMonth && cdDay >= cDay)))) {
            if (cdYear < vYear || (cdYear == vYear && (cdMonth < vMonth || (cdMonth == vMonth && cdDay <= vDay)))) {
                return 1;
            }
            else {
                return 0;
            }
        }
        else {
            return 0;
        }
    }

}
