/*
 * Builds and parses nested DER structures whose AES and RSA steps share state kept in the
 * instance. encryptText runs PasswordValidator.unwrapData over the text, and encryptMessage then
 * nests that output with n and e through buildCompositeMessage and buildSignedMessage.
 * wrapKeyMessage builds a second layout: buildEnvelope draws a random 16-byte iv and RSA-encrypts
 * it under a key parsed from e, and buildSignedBlock draws a random 16-byte nonce and AES-encrypts
 * padded n with nonce and iv. decryptResponse walks that same nesting, recovering iv with the key
 * from setKey and nonce from the data, and leaves the unpadded plaintext in output. The fields iv,
 * nonce, output and lastResult are overwritten by each run, so calls on one instance are not
 * independent.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.utility.ASMCheckUtility;

public class MessageCipher {
	/**
	 * Private key parsed by setKey. loadIv needs it to recover iv while parsing, and throws if it
	 * was never set.
	 */
	private IntArrayParser keySpec;
	/**
	 * AES iv shared by both paths: encryptPayload sets a fresh random value, loadIv sets the
	 * recovered value, and padAndEncrypt and decryptInto read it.
	 */
	private byte[] iv = null;
	/**
	 * AES nonce: generateHandshakeKey sets a random value when building, and readHeaderBlock sets
	 * the value read from the data when parsing.
	 */
	private byte[] nonce = null;
	/**
	 * Milliseconds spent in the unwrapData call of the latest encryptText; the RSA and DER steps
	 * are not timed.
	 */
	public long elapsedMillis = 0;
	public Asn1Codec tlvCodec = new Asn1Codec();
	/**
	 * Plaintext stored by the latest decryptInto. decryptResponse returns this field rather than a
	 * local value, so its result is whatever decryptInto stored last.
	 */
	public byte[] output;
	/**
	 * Set by encryptText from the PasswordValidator; it stays null until encryptText has run once.
	 */
	SignedEnvelope lastResult;

	/**
	 * Starts at 1. enableIv and disableIv set it, and buildCompositeMessage tests it for nonzero.
	 * It has no effect on the iv field.
	 */
	int ivEnabled = 1;

	public void enableIv() {
		ivEnabled = 1;
	}

	public void disableIv() {
		ivEnabled = 0;
	}

	/**
	 * Throws instead of returning null when encryptText has not yet run.
	 */
	public SignedEnvelope getLastResult() throws CryptoException {
		if (lastResult == null)
			throw new CryptoException(Base64Codec.unscramble(""));
		return lastResult;
	}

	/**
	 * The text's bytes come from String.getBytes with the platform default charset, so the same
	 * string can give different bytes on differently configured devices. Only the unwrapData step
	 * is timed, and its result is then nested by encryptMessage.
	 */
	public byte[] encryptText(byte[] n, byte[] e, byte[] ppt,
                              String plaintext) throws CryptoException {
		byte[] ptData = plaintext.getBytes();

		if (n == null)
			throw new CryptoException(Base64Codec.unscramble(""));
		if (e == null)
			throw new CryptoException(ASMCheckUtility.decodeString(""));
		if (ppt == null)
			throw new CryptoException(Base64Codec.unscramble(""));
		PasswordValidator encryptor = new PasswordValidator();

		long startTime = System.currentTimeMillis();
		byte[] cipherData = encryptor.unwrapData(ppt, ptData);
		elapsedMillis = (System.currentTimeMillis()) - startTime;
		lastResult = encryptor.getLastResult();
		return encryptMessage(n, e, cipherData);
	}

	/**
	 * Result layout: sequence { SIGNED_DATA_HEADER bytes, tagged 0 { buildCompositeMessage output
	 * } }. The header constant is copied as bytes that are already encoded.
	 */
	public byte[] encryptMessage(byte[] n, byte[] e, byte[] cipherData)
			throws CryptoException {
		byte[] header = DerConstants.SIGNED_DATA_HEADER;

		byte[] innerSequence = buildCompositeMessage(n, e, cipherData);
		byte[] taggedInner = tlvCodec.encodeTagged(innerSequence,
				(byte) 0x00);

		byte[] combinedElements = new byte[header.length
				+ taggedInner.length];
		System.arraycopy(header, 0, combinedElements, 0,
				header.length);
		System.arraycopy(taggedInner, 0, combinedElements,
				header.length, taggedInner.length);

		byte[] encodedSequence = tlvCodec
				.encodeSequence(combinedElements);

		return encodedSequence;
	}

	/**
	 * Concatenates, in this order, a version integer 1, the algorithm set, wrapSignedBlock(n), the
	 * optional tagged e and the set from encryptAndWrap, then wraps all of it in one sequence. The
	 * array is sized from all five lengths first, so each arraycopy must advance currentPosition
	 * by exactly the number of bytes it wrote.
	 */
	public byte[] buildCompositeMessage(byte[] n, byte[] e,
                                        byte[] cipherData) throws CryptoException {
		byte[] versionHeader = getDefaultHeader();
		byte[] algorithmSet = buildAlgorithmSet();
		byte[] dataBlock = wrapSignedBlock(n);

		// the tagged key block is only included while enabled
		byte[] taggedKey;
		int taggedKeyLength;
		if (ivEnabled != 0) {
			taggedKey = tlvCodec.encodeTagged(e, (byte) 0x00);
			taggedKeyLength = taggedKey.length;
		} else {
			taggedKey = null;
			taggedKeyLength = 0;
		}

		byte[] signedSet = encryptAndWrap(n, e, cipherData);

		byte[] assembledMessage = new byte[versionHeader.length
				+ algorithmSet.length + dataBlock.length + taggedKeyLength
				+ signedSet.length];

		int currentPosition = 0;
		System.arraycopy(versionHeader, 0, assembledMessage,
				currentPosition, versionHeader.length);
		currentPosition += versionHeader.length;

		System.arraycopy(algorithmSet, 0, assembledMessage,
				currentPosition, algorithmSet.length);
		currentPosition += algorithmSet.length;

		System.arraycopy(dataBlock, 0, assembledMessage,
				currentPosition, dataBlock.length);
		currentPosition += dataBlock.length;

		// Testing the length instead of the flag keeps the copy consistent with the size already
		// allocated.
		if (taggedKeyLength != 0) {
			System.arraycopy(taggedKey, 0, assembledMessage,
					currentPosition, taggedKey.length);
			currentPosition += taggedKeyLength;
		}

		System.arraycopy(signedSet, 0, assembledMessage,
				currentPosition, signedSet.length);

		byte[] encodedSequence = tlvCodec
				.encodeSequence(assembledMessage);

		return encodedSequence;
	}

	/**
	 * Wraps buildSignedMessage's sequence in a set so it sits as the last element of the composite
	 * message.
	 */
	public byte[] encryptAndWrap(byte[] n, byte[] e,
                                 byte[] cipherData) throws CryptoException {
		byte[] assembledContent = buildSignedMessage(n, e, cipherData);
		byte[] wrappedInSet = tlvCodec.encodeSet(assembledContent);

		return wrappedInSet;
	}

	/**
	 * Expects a sequence, the ENVELOPED_DATA_HEADER bytes, a context tag, then the record read by
	 * parseRecord, which is the nesting wrapKeyMessage writes. Each helper returns how many bytes
	 * it consumed, so currentPos moves past it. setKey must be called first, because loadIv
	 * recovers iv with that key.
	 */
	public byte[] decryptResponse(byte[] responseData) throws CryptoException {
		int currentPos = 0;

		ParseResult sequenceResult = tlvCodec.parseSequence(
				responseData, currentPos);
		currentPos += sequenceResult.consumed;

		int recordConsumed = skipRecord(responseData, currentPos);
		currentPos += recordConsumed;

		ParseResult wrapperResult = tlvCodec.parseContextTag(
				responseData, currentPos);

		// Here only the context-tag parse reports failure through errorCode; the other parse
		// results are used only for their consumed counts.
		if (wrapperResult.errorCode != 0) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		currentPos += wrapperResult.consumed;

		int signedConsumed = parseRecord(responseData, currentPos);
		currentPos += signedConsumed;

		return output;
	}

	/**
	 * Requires the exact ENVELOPED_DATA_HEADER bytes at offset. A mismatchIndex result of 0 counts
	 * as a match, and anything else throws. Returns the header length so the caller can step past
	 * it.
	 */
	public int skipRecord(byte[] data, int offset)
			throws CryptoException {
		byte[] recordTag = DerConstants.ENVELOPED_DATA_HEADER;

		int comparison = tlvCodec.mismatchIndex(data, offset,
				recordTag, 0, recordTag.length);
		if (comparison != 0) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		return recordTag.length;
	}

	/**
	 * Parses a sequence, an integer whose tag must be 0, the set holding the key envelope, and
	 * then the content block. The order matters: readCipherBlock sets iv before parseContentBlock
	 * reads nonce and decrypts with both.
	 */
	public int parseRecord(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult submessageResult = tlvCodec.parseSequence(data,
				currentOffset);
		currentOffset += submessageResult.consumed;
		int versionConsumed = checkTag(data, currentOffset, 0);
		currentOffset += versionConsumed;

		int keyExchangeConsumed = readCipherBlock(data,
				currentOffset);
		currentOffset += keyExchangeConsumed;

		int signatureConsumed = parseContentBlock(data, currentOffset);
		currentOffset += signatureConsumed;

		return currentOffset - offset;
	}

	/**
	 * Steps into the set header and parses the single envelope inside it; only one element is
	 * read.
	 */
	public int readCipherBlock(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult setResult = tlvCodec.parseSet(data,
				currentOffset);
		currentOffset += setResult.consumed;

		int signedConsumed = parseSignedBlock(data, currentOffset);
		currentOffset += signedConsumed;

		return currentOffset - offset;
	}

	/**
	 * After the sequence header and the DATA_HEADER constant, reads the nonce block and then
	 * decrypts. readHeaderBlock must run first, because decryptInto uses the nonce it stores.
	 */
	public int parseContentBlock(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult sequenceResult = tlvCodec.parseSequence(data,
				currentOffset);
		currentOffset += sequenceResult.consumed;

		byte[] dataTag = DerConstants.DATA_HEADER;

		int comparison = tlvCodec.mismatchIndex(data, currentOffset,
				dataTag, 0, dataTag.length);
		if (comparison != 0) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		currentOffset += dataTag.length;

		int privateKeyConsumed = readHeaderBlock(data, currentOffset);
		currentOffset += privateKeyConsumed;

		int certInfoConsumed = decryptInto(data, currentOffset);
		currentOffset += certInfoConsumed;

		return currentOffset - offset;
	}

	/**
	 * Must be called before decryptResponse; the parsed key is kept for loadIv.
	 */
	public void setKey(byte[] privateKeyDer) throws CryptoException {
		keySpec = new IntArrayParser(privateKeyDer);
	}

	/**
	 * The return value is only the context-tag header size from parseContextTag. The encrypted
	 * body of encryptedResult.length bytes is not counted in it.
	 */
	public int decryptInto(byte[] data, int offset)
			throws CryptoException {
		ParseResult encryptedResult = tlvCodec.parseContextTag(data,
				offset);
		int currentOffset = offset + encryptedResult.consumed;

		// Written as length > data.length - currentOffset so that a large declared length cannot
		// overflow int and pass the check.
		if (encryptedResult.length < 0 || currentOffset < 0
				|| currentOffset > data.length
				|| encryptedResult.length > data.length - currentOffset) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		AesCipher handler = new AesCipher();
		byte[] encryptedData = new byte[encryptedResult.length];
		System.arraycopy(data, currentOffset, encryptedData, 0,
				encryptedResult.length);

		byte[] rawDecryptedData = handler.decrypt(encryptedData, nonce, iv);
		if (rawDecryptedData == null || rawDecryptedData.length == 0) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}
		// Strips padding as padAndEncrypt writes it, with the last byte giving the pad count.
		// Example: 32 decrypted bytes ending in 12 leave 20 bytes of output. A last byte above 16,
		// or above the data length, throws.
		int padByte = rawDecryptedData[rawDecryptedData.length - 1] & 0xFF;

		if (padByte > 16 || padByte > rawDecryptedData.length) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		output = new byte[rawDecryptedData.length - padByte];
		System.arraycopy(rawDecryptedData, 0, output, 0,
				rawDecryptedData.length - padByte);

		return currentOffset - offset;
	}

	/**
	 * Layout: sequence { integer 0, combineParts(n), KEY_ALGORITHM bytes, octet string of the
	 * RSA-encrypted iv }. Each call replaces iv with a fresh random value, which a later
	 * padAndEncrypt uses.
	 */
	public byte[] buildEnvelope(byte[] n) throws CryptoException {
		byte[] versionHeader = buildHeaderBytes(0);
		byte[] derEncodedN = combineParts(n);
		byte[] encryptedKeyBlock = DerConstants.KEY_ALGORITHM;
		byte[] publicKeyBlock = encryptPayload(n);

		byte[] assembledContent = new byte[versionHeader.length
				+ derEncodedN.length + encryptedKeyBlock.length
				+ publicKeyBlock.length];

		int currentOffset = 0;
		System.arraycopy(versionHeader, 0, assembledContent,
				currentOffset, versionHeader.length);
		currentOffset += versionHeader.length;

		System.arraycopy(derEncodedN, 0, assembledContent,
				currentOffset, derEncodedN.length);
		currentOffset += derEncodedN.length;

		System.arraycopy(encryptedKeyBlock, 0, assembledContent,
				currentOffset, encryptedKeyBlock.length);
		currentOffset += encryptedKeyBlock.length;

		System.arraycopy(publicKeyBlock, 0, assembledContent,
				currentOffset, publicKeyBlock.length);
		currentOffset += publicKeyBlock.length;

		byte[] encodedEnvelope = tlvCodec
				.encodeSequence(assembledContent);

		return encodedEnvelope;
	}

	/**
	 * Replaces nonce with 16 random bytes and returns sequence { CONTENT_ALGORITHM bytes, octet
	 * string nonce }, which readHeaderBlock parses back. The nonce must be set here before
	 * padAndEncrypt runs, as buildSignedBlock arranges.
	 */
	public byte[] generateHandshakeKey() {
		byte[] tag = DerConstants.CONTENT_ALGORITHM;

		byte[] persistentKey = new SeedByteGenerator().generate(16);
		nonce = persistentKey;

		byte[] encodedKey = tlvCodec.encodeOctetString(persistentKey);

		byte[] combinedData = new byte[tag.length + encodedKey.length];
		int currentOffset = 0;

		System.arraycopy(tag, 0, combinedData, currentOffset,
				tag.length);
		currentOffset += tag.length;

		System.arraycopy(encodedKey, 0, combinedData,
				currentOffset, encodedKey.length);

		byte[] encodedSequence = tlvCodec.encodeSequence(combinedData);

		return encodedSequence;
	}

	/**
	 * DER integer with a one-byte length: 0x02 is the INTEGER tag and 0x01 the length, followed by
	 * flag cast to a byte, so only the low 8 bits of flag are kept.
	 */
	public byte[] buildHeaderBytes(int flag) {
		byte[] headerBytes = { 0x02, 0x01, (byte) flag };
		return headerBytes;
	}

	public byte[] getDefaultHeader() {
		// Version 1 is used by the composite and signed messages; the envelope and the key message
		// use buildHeaderBytes(0).
		return buildHeaderBytes(1);
	}

	/**
	 * Puts a two-byte set header, written by hand rather than through tlvCodec, in front of
	 * DIGEST_ALGORITHM.
	 */
	public byte[] buildAlgorithmSet() {
		byte[] digestAlgorithm = DerConstants.DIGEST_ALGORITHM;

		byte[] algorithmSet = new byte[digestAlgorithm.length + 2];
		// SET tag (0x31) with a fixed length of 11
		algorithmSet[0] = 49;
		algorithmSet[1] = 11;
		System.arraycopy(digestAlgorithm, 0, algorithmSet, 2,
				digestAlgorithm.length);

		return algorithmSet;
	}

	/**
	 * Returns sequence { DATA_HEADER bytes, tagged 0 { octet string content } }. The content is
	 * embedded as it is, with no encryption.
	 */
	public byte[] wrapSignedBlock(byte[] content) {
		byte[] dataHeader = DerConstants.DATA_HEADER;

		byte[] octetStringContent = tlvCodec.encodeOctetString(content);
		byte[] taggedContent = tlvCodec.encodeTagged(octetStringContent,
				(byte) 0x00);

		byte[] assembledData = new byte[dataHeader.length
				+ taggedContent.length];

		System.arraycopy(dataHeader, 0, assembledData, 0, dataHeader.length);
		System.arraycopy(taggedContent, 0, assembledData, dataHeader.length,
				taggedContent.length);

		byte[] encodedEnvelope = tlvCodec.encodeSequence(assembledData);

		return encodedEnvelope;
	}

	/**
	 * Builds a sequence from the two raw parts CryptoValue exposes for n, getRawF first and then
	 * getRawV, each copied exactly as returned.
	 */
	public byte[] combineParts(byte[] n) throws CryptoException {
		CryptoValue cipherValue = new CryptoValue(n);
		byte[] nSequence = cipherValue.getRawF();

		byte[] modulusInt = cipherValue.getRawV();

		byte[] keyComponents = new byte[nSequence.length
				+ modulusInt.length];
		int offset = 0;
		System.arraycopy(nSequence, 0, keyComponents, offset,
				nSequence.length);
		offset += nSequence.length;
		System.arraycopy(modulusInt, 0, keyComponents, offset,
				modulusInt.length);

		byte[] encodedKey = tlvCodec.encodeSequence(keyComponents);

		return encodedKey;
	}

	/**
	 * Layout: sequence { integer 1, combineParts(e), DIGEST_ALGORITHM bytes, KEY_ALGORITHM bytes,
	 * octet string from decryptWithKey }. Note the argument order passed to decryptWithKey: n is
	 * the data, and cipherData is parsed as the key.
	 */
	public byte[] buildSignedMessage(byte[] n, byte[] e,
                                     byte[] cipherData) throws CryptoException {
		byte[] versionHeader = getDefaultHeader();
		byte[] encodedKey = combineParts(e);
		byte[] derNull = DerConstants.DIGEST_ALGORITHM;
		byte[] nonceTag = DerConstants.KEY_ALGORITHM;

		byte[] encryptedKey = decryptWithKey(n, cipherData);

		byte[] assembledMessage = new byte[versionHeader.length
				+ encodedKey.length + derNull.length + nonceTag.length
				+ encryptedKey.length];

		int currentPosition = 0;
		System.arraycopy(versionHeader, 0, assembledMessage,
				currentPosition, versionHeader.length);
		currentPosition += versionHeader.length;

		System.arraycopy(encodedKey, 0, assembledMessage,
				currentPosition, encodedKey.length);
		currentPosition += encodedKey.length;

		System.arraycopy(derNull, 0, assembledMessage,
				currentPosition, derNull.length);
		currentPosition += derNull.length;

		System.arraycopy(nonceTag, 0, assembledMessage,
				currentPosition, nonceTag.length);
		currentPosition += nonceTag.length;

		System.arraycopy(encryptedKey, 0, assembledMessage,
				currentPosition, encryptedKey.length);

		byte[] encodedSequence = tlvCodec
				.encodeSequence(assembledMessage);

		return encodedSequence;
	}

	/**
	 * Parses the second argument as a key with IntArrayParser, runs
	 * RsaPadding.encryptWithPrivateKey over data, and returns the result as an octet string. The
	 * key object is local and does not change keySpec.
	 */
	public byte[] decryptWithKey(byte[] data,
                                 byte[] privateKeyDer) throws CryptoException {
		IntArrayParser keySpecTemp = new IntArrayParser(privateKeyDer);
		RsaPadding rsaHandler = new RsaPadding();

		byte[] rsaDecryptedData = rsaHandler.encryptWithPrivateKey(keySpecTemp,
				data);

		byte[] encodedResult = tlvCodec.encodeOctetString(rsaDecryptedData);

		return encodedResult;
	}

	/**
	 * Layout: sequence { integer 0, set { buildEnvelope(e) }, buildSignedBlock(n) }.
	 * encodeEnvelope must run first, because it sets the iv that the AES step inside
	 * buildSignedBlock uses. Swapping the two calls would encrypt with whatever iv was set before.
	 */
	public byte[] buildKeyMessage(byte[] n, byte[] e)
			throws CryptoException {
		byte[] header = buildHeaderBytes(0);
		byte[] encodedData = encodeEnvelope(e);
		byte[] salt = buildSignedBlock(n);

		byte[] assembledData = new byte[header.length
				+ encodedData.length + salt.length];

		int currentPosition = 0;

		System.arraycopy(header, 0, assembledData, currentPosition,
				header.length);
		currentPosition += header.length;

		System.arraycopy(encodedData, 0, assembledData,
				currentPosition, encodedData.length);
		currentPosition += encodedData.length;

		System.arraycopy(salt, 0, assembledData, currentPosition,
				salt.length);
		currentPosition += salt.length;

		byte[] encodedSequence = tlvCodec
				.encodeSequence(assembledData);

		return encodedSequence;
	}

	/**
	 * Returns only the number of bytes the integer took; the parsed value is discarded.
	 */
	public int readLengthPrefix(byte[] data, int offset)
			throws CryptoException {
		int originalOffset = offset;

		ParseResult versionResult = tlvCodec.parseInteger(data,
				offset);
		offset += versionResult.consumed;

		return offset - originalOffset;
	}

	/**
	 * Returns the tag field of the parse result, the same field checkTag compares.
	 */
	public int readTag(byte[] data, int offset)
			throws CryptoException {
		return tlvCodec.parseInteger(data, offset).tag;
	}

	/**
	 * Layout: sequence { ENVELOPED_DATA_HEADER bytes, tagged 0 { buildKeyMessage(n, e) } }, which
	 * is the structure decryptResponse expects. The null checks run before any random iv or nonce
	 * is drawn, so a rejected call leaves those fields unchanged.
	 */
	public byte[] wrapKeyMessage(byte[] n, byte[] e)
			throws CryptoException {
		if (n == null)
			throw new CryptoException(ASMCheckUtility.decodeString(""));
		if (e == null)
			throw new CryptoException(Base64Codec.unscramble(""));
		byte[] header = DerConstants.ENVELOPED_DATA_HEADER;

		byte[] keyMessage = buildKeyMessage(n, e);
		byte[] taggedMessage = tlvCodec.encodeTagged(keyMessage,
				(byte) 0x00);

		byte[] combinedElements = new byte[header.length
				+ taggedMessage.length];
		System.arraycopy(header, 0, combinedElements, 0,
				header.length);
		System.arraycopy(taggedMessage, 0, combinedElements,
				header.length, taggedMessage.length);

		byte[] encodedSequence = tlvCodec
				.encodeSequence(combinedElements);

		return encodedSequence;
	}

	/**
	 * Parses an integer at the offset importBytes and throws unless its tag field equals
	 * expectedTag. Returns the bytes consumed so callers can advance.
	 */
	public int checkTag(byte[] inputData, int importBytes,
                        int expectedTag) throws CryptoException {
		int originalOffset = importBytes;

		ParseResult tagResult = tlvCodec.parseInteger(inputData,
				importBytes);

		if (tagResult.tag != expectedTag) {
			throw new CryptoException(
					Base64Codec.unscramble(""));
		}
		importBytes += tagResult.consumed;

		return importBytes - originalOffset;
	}

	/**
	 * Parses a sequence, an integer whose tag must be 0, skips a whole sequence through
	 * readLength, requires the KEY_ALGORITHM bytes, then calls loadIv. This follows
	 * buildEnvelope's layout, with the combineParts sequence skipped rather than read.
	 */
	public int parseSignedBlock(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult structureResult = tlvCodec.parseSequence(data,
				currentOffset);
		currentOffset += structureResult.consumed;

		int versionConsumed = checkTag(data, currentOffset, 0);
		currentOffset += versionConsumed;

		int headerContentConsumed = readLength(data, currentOffset);
		currentOffset += headerContentConsumed;

		byte[] envelopeTag = DerConstants.KEY_ALGORITHM;

		int comparison = tlvCodec.mismatchIndex(data, currentOffset,
				envelopeTag, 0, envelopeTag.length);
		if (comparison != 0) {
			throw new CryptoException(
					ASMCheckUtility.decodeString(""));
		}

		currentOffset += envelopeTag.length;

		int ivConsumed = loadIv(data, currentOffset);
		currentOffset += ivConsumed;

		return currentOffset - offset;
	}

	/**
	 * Reads a sequence, the CONTENT_ALGORITHM bytes and an octet string, and copies that string's
	 * payload into nonce, replacing any earlier value.
	 */
	public int readHeaderBlock(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult headerResult = tlvCodec.parseSequence(data,
				currentOffset);
		currentOffset += headerResult.consumed;

		byte[] algorithmTag = DerConstants.CONTENT_ALGORITHM;

		int comparison = tlvCodec.mismatchIndex(data, currentOffset,
				algorithmTag, 0, algorithmTag.length);
		if (comparison != 0) {
			throw new CryptoException(Base64Codec.unscramble(""));
		}

		currentOffset += algorithmTag.length;

		ParseResult nonceResult = tlvCodec.parseOctetString(data,
				currentOffset);
		currentOffset += nonceResult.consumed;

		nonce = new byte[nonceResult.length];
		System.arraycopy(nonceResult.payload, 0, nonce, 0,
				nonceResult.length);

		return currentOffset - offset;
	}

	/**
	 * RSA-decrypts the octet string payload with keySpec from setKey and stores the result as iv
	 * for decryptInto. Throws if setKey was never called.
	 */
	public int loadIv(byte[] data, int offset)
			throws CryptoException {
		int currentOffset = offset;

		ParseResult ivResult = tlvCodec.parseOctetString(data,
				currentOffset);
		currentOffset += ivResult.consumed;

		if (keySpec == null) {
			throw new CryptoException(
					Base64Codec.unscramble(""));
		}

		RsaPadding keyHandler = new RsaPadding();
		iv = keyHandler.decryptWithPrivateKey(keySpec, ivResult.payload);

		return currentOffset - offset;
	}

	/**
	 * Skips a whole sequence: its header bytes plus its declared content length. Example: a 2-byte
	 * header declaring 30 bytes returns 32.
	 */
	public int readLength(byte[] data, int offset)
			throws CryptoException {
		int startPos = offset;

		ParseResult lengthResult = tlvCodec.parseSequence(data,
				offset);
		offset += lengthResult.consumed;

		offset += lengthResult.length;

		return offset - startPos;
	}

	/**
	 * Draws a fresh 16-byte iv, RSA-encrypts it with the key that CryptoValue.parseN reads from n,
	 * and returns the result as an octet string. The plain iv stays in the field for the AES step.
	 */
	public byte[] encryptPayload(byte[] n) throws CryptoException {
		iv = new SeedByteGenerator().generate(16);

		CryptoValue cipherValue = new CryptoValue(n);
		PublicKeyDecoder nInteger = cipherValue.parseN();

		RsaPadding iv_rsa = new RsaPadding();
		byte[] environmentData = iv_rsa.encryptWithPublicKey(nInteger, iv);

		byte[] encryptedEnvelope = tlvCodec
				.encodeOctetString(environmentData);

		return encryptedEnvelope;
	}

	/**
	 * Layout: sequence { DATA_HEADER bytes, generateHandshakeKey(), padAndEncrypt(cipherData) }.
	 * The handshake key is built first because it sets the nonce the encryption uses.
	 */
	public byte[] buildSignedBlock(byte[] cipherData) {
		byte[] header = DerConstants.DATA_HEADER;
		byte[] handshakeKey = generateHandshakeKey();
		byte[] paddedData = padAndEncrypt(cipherData);

		byte[] assembledMessage = new byte[header.length
				+ handshakeKey.length + paddedData.length];

		int currentOffset = 0;

		System.arraycopy(header, 0, assembledMessage, currentOffset,
				header.length);
		currentOffset += header.length;

		System.arraycopy(handshakeKey, 0, assembledMessage,
				currentOffset, handshakeKey.length);
		currentOffset += handshakeKey.length;

		System.arraycopy(paddedData, 0, assembledMessage,
				currentOffset, paddedData.length);

		byte[] encodedSequence = tlvCodec
				.encodeSequence(assembledMessage);

		return encodedSequence;
	}

	/**
	 * The set wrapper matches the parseSet that readCipherBlock performs on the way back.
	 */
	public byte[] encodeEnvelope(byte[] n) throws CryptoException {
		byte[] sequenceEnvelope = buildEnvelope(n);
		byte[] setWrappedEnvelope = tlvCodec.encodeSet(sequenceEnvelope);

		return setWrappedEnvelope;
	}

	/**
	 * Pads to a multiple of 16 with every pad byte equal to the pad count, adding a full 16-byte
	 * block when the length already divides evenly. Examples: 20 bytes get 12 bytes of value 12 to
	 * reach 32, and 32 bytes get 16 bytes of value 16 to reach 48. The result is AES-encrypted
	 * with nonce and iv, which must already be set, and tagged through encodeTaggedHigh.
	 */
	public byte[] padAndEncrypt(byte[] cipherData) {
		int paddingSize = 16 - (cipherData.length % 16);
		int paddedSize = cipherData.length + paddingSize;

		byte[] paddedData = new byte[paddedSize];
		System.arraycopy(cipherData, 0, paddedData, 0,
				cipherData.length);

		for (int i = cipherData.length; i < paddedSize; i++) {
			paddedData[i] = (byte) paddingSize;
		}

		AesCipher encryptionHandler = new AesCipher();
		byte[] encryptedData = encryptionHandler.encrypt(paddedData, nonce, iv);

		byte[] taggedData = tlvCodec.encodeTaggedHigh(encryptedData,
				(byte) 0x00);

		return taggedData;
	}

}
