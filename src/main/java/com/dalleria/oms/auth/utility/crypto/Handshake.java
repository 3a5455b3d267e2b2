/*
 * Builds and reads DER-encoded handshake structures through Asn1Codec, and picks a decryption
 * routine from the protocol version found in a message. For sending, encodeClientHello wraps a
 * fixed header and a fresh random block, and encryptRecord joins that hello to an encrypted,
 * envelope-encoded payload. For receiving, decryptMessage runs parseMessageType, whose nested
 * parsers fill protocolVersion, suiteId, cipherId, clientRandom, bufferSize and peerKey.
 * decryptPayload then reads those fields. Because the fields are shared mutable state, a message
 * must be parsed on the same instance before its payload is decrypted.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.asm.context.LockStatusContext;

public class Handshake
{
	public Asn1Codec codec;
	public int protocolVersion;
	public int cipherId;
	public int suiteId;
	public byte[] peerKey;
	public byte[] clientRandom;
	public int bufferSize;

	public byte[] encodeClientHello()
	{
		// The hello is the PROTOCOL_15_HEADER bytes followed by the encoded random block, all
		// inside one outer sequence. Building the body also replaces clientRandom.
		byte[] header = DerConstants.PROTOCOL_15_HEADER;
		byte[] body = buildClientRandom();

		byte[] combined = new byte[header.length + body.length];
		System.arraycopy(header, 0, combined, 0, header.length);
		System.arraycopy(body, 0, combined, header.length, body.length);

		return codec.encodeSequence(combined);
	}

	public int parseKeyExchange(byte[] input, int offset)
		throws CryptoException
	{
		int seqStart = offset;
		ParseResult seqInfo = codec.parseSequence(input, seqStart);
		// Adding only the sequence header's consumed count steps inside the sequence, so the next
		// parses read its children. The method returns pos - offset, the total bytes it read,
		// which the caller adds to its own position.
		int pos = seqStart + seqInfo.consumed;

		ParseResult oidResult = codec.parseOid(input, pos);
		byte[] oidBytes = oidResult.payload;
		pos += oidResult.consumed;

		// cipherId becomes 4 when mismatchIndex returns 0 against VERSION_4_HEADER from index 2,
		// or 15 when it does so against PROTOCOL_15_HEADER. Any other OID throws. The octet string
		// after the OID becomes peerKey.
		if (codec.mismatchIndex(oidBytes, 0, DerConstants.VERSION_4_HEADER, 2, oidBytes.length) == 0)
		{
			cipherId = 4;
		}
		else if (codec.mismatchIndex(oidBytes, 0, DerConstants.PROTOCOL_15_HEADER, 2, oidBytes.length) == 0)
		{
			cipherId = 15;
		}
		else
		{
			throw new CryptoException(SignatureChecker.xorDecode(""));
		}

		ParseResult keyInfo = codec.parseOctetString(input, pos);
		this.peerKey = keyInfo.payload;
		pos += keyInfo.consumed;

		return pos - offset;
	}

	public int parseServerHelloBlock(byte[] input, int offset)
		throws CryptoException
	{
		int seqStart = offset;
		ParseResult seqInfo = codec.parseSequence(input, seqStart);
		int pos = seqStart + seqInfo.consumed;

		// Reached only from the version-13 path of parseMessageType. The header block sets
		// suiteId, clientRandom and bufferSize first, then the key exchange block sets cipherId
		// and peerKey.
		pos += parseHelloHeader(input, pos);
		pos += parseKeyExchange(input, pos);

		return pos - offset;
	}

	public int parseRandom(byte[] input, int offset)
		throws CryptoException
	{
		int seqStart = offset;
		ParseResult seqInfo = codec.parseSequence(input, seqStart);
		int pos = seqStart + seqInfo.consumed;

		// Overwrites clientRandom and bufferSize with the received values, so a later
		// decryptPayload uses the received random rather than one generated locally.
		ParseResult randomResult = codec.parseOctetString(input, pos);
		this.clientRandom = randomResult.payload;
		pos += randomResult.consumed;

		ParseResult bufferResult = codec.parseInteger(input, pos);
		this.bufferSize = bufferResult.tag;
		pos += bufferResult.consumed;

		return pos - offset;
	}

	public int parseHelloHeader(byte[] input, int offset)
		throws CryptoException
	{
		int seqStart = offset;
		ParseResult seqInfo = codec.parseSequence(input, seqStart);
		int pos = seqStart + seqInfo.consumed;

		ParseResult oidResult = codec.parseOid(input, pos);
		byte[] oidBytes = oidResult.payload;
		pos += oidResult.consumed;

		// Only one OID is accepted here. A zero result from mismatchIndex against SUITE_HEADER
		// fixes suiteId at 12, and anything else throws.
		if (codec.mismatchIndex(oidBytes, 0, DerConstants.SUITE_HEADER, 2, oidBytes.length) != 0)
		{
			throw new CryptoException(SignatureChecker.xorDecode(""));
		}

		this.suiteId = 12;
		pos += parseRandom(input, pos);

		return pos - offset;
	}

	public byte[] buildClientRandom()
	{
		byte[] random = new SeedByteGenerator().generate(8);
		this.clientRandom = random;

		byte[] encodedRandom = codec.encodeOctetString(random);
		byte[] encodedBuffer = codec.encodeInteger(this.bufferSize);

		byte[] combined = new byte[encodedRandom.length + encodedBuffer.length];
		System.arraycopy(encodedRandom, 0, combined, 0, encodedRandom.length);
		System.arraycopy(encodedBuffer, 0, combined, encodedRandom.length, encodedBuffer.length);

		return codec.encodeSequence(combined);
	}

	public Handshake()
	{
		// The defaults are protocolVersion 15 and bufferSize 1024. encodeClientHello encodes that
		// bufferSize until a parse overwrites it.
		this.codec = new Asn1Codec();
		this.protocolVersion = 15;
		this.bufferSize = 1024;
	}

	public SignedEnvelope decryptMessage(byte[] input, byte[] key)
		throws CryptoException
	{
		int pos = 0;
		// Skips the outer sequence header, parses the type block to set the version and random,
		// then decrypts the octet string that follows. A null payload is logged and gives a null
		// result instead of an exception.
		ParseResult seqInfo = codec.parseSequence(input, pos);
		pos += seqInfo.consumed;

		pos += parseMessageType(input, pos);

		byte[] payload = decryptPayload(input, pos, key);
		SignedEnvelope result = null;

		if (payload != null)
		{
			result = new SignedEnvelope(payload);
		}
		else
		{
			DebugLog.logError(
				SignatureChecker.xorDecode(""),
				LockStatusContext.decode(""));
		}

		return result;
	}

	public int parseMessageType(byte[] input, int offset)
		throws CryptoException
	{
		int seqStart = offset;
		ParseResult seqInfo = codec.parseSequence(input, seqStart);
		int pos = seqStart + seqInfo.consumed;

		ParseResult oidResult = codec.parseOid(input, pos);
		byte[] oidBytes = oidResult.payload;
		pos += oidResult.consumed;

		// Version 13 carries a server hello block with suite and key exchange, versions 4 and 15
		// carry only the random block, and any other OID throws.
		if (codec.mismatchIndex(oidBytes, 0, DerConstants.VERSION_13_HEADER, 2, oidBytes.length) == 0)
		{
			this.protocolVersion = 13;
			pos += parseServerHelloBlock(input, pos);
		}
		else if (codec.mismatchIndex(oidBytes, 0, DerConstants.VERSION_4_HEADER, 2, oidBytes.length) == 0)
		{
			this.protocolVersion = 4;
			pos += parseRandom(input, pos);
		}
		else if (codec.mismatchIndex(oidBytes, 0, DerConstants.PROTOCOL_15_HEADER, 2, oidBytes.length) == 0)
		{
			this.protocolVersion = 15;
			pos += parseRandom(input, pos);
		}
		else
		{
			throw new CryptoException(LockStatusContext.decode(""));
		}

		return pos - offset;
	}

	public byte[] decryptPayload(byte[] input, int offset, byte[] key)
		throws CryptoException
	{
		int pos = offset;
		ParseResult payloadResult = codec.parseOctetString(input, pos);
		byte[] payload = payloadResult.payload;
		pos += payloadResult.consumed;

		byte[] result = null;

		// Versions 4 and 15 use a plain KeyDerivingCipher with the protocol version. Version 13
		// builds the cipher from peerKey, uses cipherId as its version and calls decryptLogged.
		// Any other value, including one set through setProtocolVersion, throws.
		switch (this.protocolVersion)
		{
		case 4:
			DebugLog.logError(
				LockStatusContext.decode(""),
				SignatureChecker.xorDecode(""));
			{
				KeyDerivingCipher deriving = new KeyDerivingCipher();
				deriving.setVersion(this.protocolVersion);
				result = deriving.decrypt(payload, key, this.clientRandom, this.bufferSize);
			}
			break;
		case 15:
			DebugLog.logError(
				LockStatusContext.decode(""),
				SignatureChecker.xorDecode(""));
			{
				KeyDerivingCipher deriving = new KeyDerivingCipher();
				deriving.setVersion(this.protocolVersion);
				result = deriving.decrypt(payload, key, this.clientRandom, this.bufferSize);
			}
			break;
		case 13:
			DebugLog.logError(
				LockStatusContext.decode(""),
				SignatureChecker.xorDecode(""));
			{
				KeyDerivingCipher deriving = new KeyDerivingCipher(this.peerKey);
				deriving.setVersion(this.cipherId);
				result = deriving.decryptLogged(payload, key, this.clientRandom, this.bufferSize);
			}
			break;
		default:
			throw new CryptoException(LockStatusContext.decode(""));
		}

		return result;
	}

	public byte[] encryptRecord(byte[] plaintext, byte[] key, byte[] aad)
		throws CryptoException
	{
		// encodeClientHello runs first because it regenerates clientRandom. encryptMessage then
		// passes that value to the cipher, so the random sent in the hello is the one used to
		// encrypt.
		byte[] clientHello = encodeClientHello();
		SignedEnvelope envelope = new SignedEnvelope();
		byte[] encoded = envelope.encode(plaintext, aad);
		byte[] encrypted = encryptMessage(encoded, key);

		byte[] combined = new byte[clientHello.length + encrypted.length];
		System.arraycopy(clientHello, 0, combined, 0, clientHello.length);
		System.arraycopy(encrypted, 0, combined, clientHello.length, encrypted.length);

		return codec.encodeSequence(combined);
	}

	public byte[] encryptMessage(byte[] input, byte[] key)
		throws CryptoException
	{
		KeyDerivingCipher deriving = new KeyDerivingCipher();
		byte[] encrypted = deriving.encryptPadded(input, key, this.clientRandom, this.bufferSize);
		return codec.encodeOctetString(encrypted);
	}

	public void setProtocolVersion(int version)
	{
		this.protocolVersion = version;
	}

	public int getProtocolVersion()
	{
		return this.protocolVersion;
	}
}
