/*
 * Parses a DER-style sequence of tagged elements into public byte-array fields. The constructor
 * calls parseSequence at the given offset. parseSequence reads the outer sequence header, then
 * calls parseElement repeatedly until the header plus the content length has been consumed, and
 * the total goes into totalLength. Each parseElement call matches the element's inner header
 * against a fixed set of DerConstants prefixes and copies that element's octet-string payload into
 * its field, skipping elements it does not recognise. Fields whose element never appears stay
 * null.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.command2.ConfigCmdResp;

public class EnvelopeParser {

	/**
	 * Shared decoder for sequence, octet-string and boolean headers; it is created in the
	 * constructor before any parsing starts.
	 */
	public Asn1Codec reader;

	/**
	 * Reader over the payload of the SIGNED_HEADER element; null until such an element is parsed.
	 */
	DerReader publicKeyInfo = null;
	
	public byte[] algorithmParams = null;
	public byte[] encryptedKey = null;	
	public byte[] encryptedData = null;	
	public byte[] macData = null; 	
	public byte[] keyData = null;
	public byte[] digestData = null;
	public byte[] signature = null;
	
	/**
	 * Set only from the ENVELOPED_HEADER and SIGNED_HEADER elements; the other branches parse
	 * their boolean and drop its value.
	 */
	boolean hasCritical = false;		// boolean of critical-option is exists
	boolean hasOptionalFlag = false;		// boolean of optional-option is exists
	
	/**
	 * Bytes consumed from the constructor's offset through the end of the outer sequence, as
	 * returned by parseSequence.
	 */
	int totalLength;

	public EnvelopeParser(byte[] buffer, int offset) throws CryptoException  {
		reader = new Asn1Codec();
		totalLength = this.parseSequence(buffer, offset);
	}
	
	/**
	 * Returns the number of bytes consumed from offset, including the outer header. Example: a
	 * 2-byte header with content length 30 stops the loop once 32 bytes are consumed. Because the
	 * loop is do-while, at least one element is parsed even when the content length is zero.
	 */
	public int parseSequence(byte[] buffer, int offset) throws CryptoException {
		int sequenceLength, bufferLength, ret = 0;		
 		int curOffset = offset;
		
		ParseResult parsedSequence = reader.parseSequence(buffer,curOffset);
		sequenceLength = parsedSequence.length;			
		curOffset += parsedSequence.consumed;
		
		// parse elements until the whole sequence has been consumed
		do {
			curOffset += this.parseElement(buffer, curOffset);
			
			// Aborts with CryptoException if the running offset ever goes negative.
			if (curOffset < 0) {
				throw new CryptoException(ConfigCmdResp.xorDecode(""));
			}
			
			bufferLength = curOffset - offset;
			ret = bufferLength;
			
		} while(bufferLength< parsedSequence.consumed + sequenceLength);
		return ret;
	}
	
	/**
	 * Parses one element starting at its sequence header and returns how many bytes it consumed.
	 * The header checks run in order and the first prefix match wins, with a mismatchIndex result
	 * of 0 counting as a match. A later element of the same kind overwrites the field set by an
	 * earlier one.
	 */
	public int parseElement(byte[] buffer, int offset) throws CryptoException {
		ParseResult parsedSequence;
		DerReader innerReader = null;
		int curOffset = offset;
		
		parsedSequence = reader.parseSequence(buffer,curOffset);
		curOffset += parsedSequence.consumed;
		
		if(	reader.mismatchIndex(	DerConstants.VERSION_HEADER,
				0,
				buffer, curOffset, DerConstants.VERSION_HEADER.length) == 0) {

			// Known elements advance by their own header, optional boolean and octet string rather
			// than by the wrapping sequence length, so any bytes after the octet string inside the
			// wrapper are left for the next call.
			curOffset += DerConstants.VERSION_HEADER.length;
						
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			algorithmParams = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, algorithmParams, 0, algorithmParams.length);
			
			
		}else if(	reader.mismatchIndex(	DerConstants.SERIAL_HEADER,
				0,
				buffer, curOffset, DerConstants.SERIAL_HEADER.length) == 0) {

			curOffset += DerConstants.SERIAL_HEADER.length;
			
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			
			encryptedKey = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, encryptedKey, 0, encryptedKey.length);
			
			
		}
		
		else if(	reader.mismatchIndex(	DerConstants.ENVELOPED_HEADER,
				0,
				buffer, curOffset, DerConstants.ENVELOPED_HEADER.length) == 0) {
			
			// An optional DER BOOLEAN may follow the prefix; a next byte of 1, the BOOLEAN tag, is
			// taken as its start, and the parsed result sets hasCritical.
			curOffset += DerConstants.ENVELOPED_HEADER.length;
			
			// critical boolean flag
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				this.hasCritical = parsedBoolean.complete;
				curOffset += parsedBoolean.consumed;
			}
			
		
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			
			encryptedData = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, encryptedData, 0, encryptedData.length);
			
			
		}
		else if(	reader.mismatchIndex(	DerConstants.SIGNED_HEADER,
				0,
				buffer, curOffset, DerConstants.SIGNED_HEADER.length) == 0) {
									
			curOffset += DerConstants.SIGNED_HEADER.length;
			
			// optional boolean flag
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				this.hasOptionalFlag = parsedBoolean.complete;
				curOffset += parsedBoolean.consumed;
			}
				
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			// This payload is not copied into a byte field but wrapped in a DerReader, which is
			// kept in publicKeyInfo for later reading.
			innerReader = new DerReader(parsedOctetString.payload);
			publicKeyInfo = innerReader;
			
		}
		
		else if(	reader.mismatchIndex(	DerConstants.DIGEST_HEADER,
				0,
				buffer, curOffset, DerConstants.DIGEST_HEADER.length) == 0) {
	
			
			curOffset += DerConstants.DIGEST_HEADER.length;
			
			// The boolean here is parsed only to step past it and its value is not kept; the
			// ENCRYPTED_HEADER, MAC_HEADER and ATTRIBUTES_HEADER branches do the same.
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				curOffset += parsedBoolean.consumed;
			}
			
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			macData = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, macData, 0, macData.length);
			
		}
		else if(	reader.mismatchIndex(	DerConstants.ENCRYPTED_HEADER,
				0,
				buffer, curOffset, DerConstants.ENCRYPTED_HEADER.length) == 0) {
			
			curOffset += DerConstants.ENCRYPTED_HEADER.length;
			
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				curOffset += parsedBoolean.consumed;
			}
			
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			keyData = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, keyData, 0, keyData.length
					);
			
			
		}
		
		else if(	reader.mismatchIndex(	DerConstants.MAC_HEADER,
				0,
				buffer, curOffset, DerConstants.MAC_HEADER.length) == 0) {
			
			curOffset += DerConstants.MAC_HEADER.length;
			
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				curOffset += parsedBoolean.consumed;
			}
			
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			digestData = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, digestData, 0, digestData.length);
			
		}		
		else if(	reader.mismatchIndex(	DerConstants.ATTRIBUTES_HEADER,
				0,
				buffer, curOffset, DerConstants.ATTRIBUTES_HEADER.length) == 0) {
			
			curOffset += DerConstants.ATTRIBUTES_HEADER.length;
			
			if(buffer[curOffset] == 1) {
				ParseResult parsedBoolean = reader.parseBoolean(buffer, curOffset);
				curOffset += parsedBoolean.consumed;
			}
		
			ParseResult parsedOctetString = reader.parseOctetString(buffer, curOffset);
			curOffset += parsedOctetString.consumed;
			
			signature = new byte[parsedOctetString.payload.length];
			System.arraycopy(parsedOctetString.payload, 0, signature, 0, signature.length);
					
		}else {
			
			// unknown element: skip it
			curOffset += parsedSequence.length;
			
		}
		// For an unknown element this difference is its sequence header plus its declared length,
		// so the element is skipped whole.
		return curOffset - offset;
	}
}
