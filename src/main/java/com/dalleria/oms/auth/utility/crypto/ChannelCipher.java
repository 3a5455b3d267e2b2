/*
 * Runs one side of a keyed handshake and then protects records on the channel it sets up.
 * initialize loads a certificate and a password-unwrapped private key. encodeMessage then parses a
 * server hello. If the certificate digest in that hello differs from ours, it returns a resume
 * message that carries our certificate. Otherwise it decrypts the session key with RSA, expands it
 * with HMAC into MAC keys, AES keys and IVs, and returns a client hello closed by a finished HMAC.
 * encryptRecord and decryptResponse use those per-instance keys, the nonce and the two sequence
 * counters, so a client hello must be built before either is called.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.LockStatusContext;

import java.security.SecureRandom;

import lombok.SneakyThrows;

public class ChannelCipher {
	
	/**
	 * Static, so setBlockSize on any instance changes the nonce length for every instance's next
	 * client hello; the value is written into the message as one byte.
	 */
	public static int blockSize = 20;
	static final String emptyPrefix = "";
	static final String emptySuffix = "";
	/**
	 * Read once when the class loads, from the system property named by the decoded string; the
	 * two-argument constructor puts it between the directory and the file parts.
	 */
	static final String homeDir = System.getProperty(LockStatusContext.decode(""));
	public boolean initialized = false;
	byte[] header;
	byte[] sessionId;
	byte[] nonce;
	private byte[] certBytes;
	private byte[] certHash;
	
	private IntArrayParser certificate;
	byte[] sessionKey;
	byte[] pendingKey;
	byte[] macKeyOut;
	byte[] macKeyIn;
	byte[] encKeyOut;
	byte[] encKeyIn;
	byte[] ivOut;
	byte[] ivIn;
	/**
	 * Highest sequence number decryptResponse has accepted; buildClientHello resets it to 0, so
	 * the first record received must carry at least 1.
	 */
	int lastSeq;
	/**
	 * Sequence number of the last record sent; encryptRecord increments it before use, so the
	 * first record after a handshake carries 1.
	 */
	int sendSeq;
	public Asn1Codec codec = new Asn1Codec();
	
	/**
	 * Returns the 20-byte SHA-1 of the whole array; used for the certificate hash and for the
	 * finished transcript.
	 */
	public byte[] computeDigest(byte[] data) {
		Sha1Digest digest = new Sha1Digest();
		byte[] output = new byte[20];
		digest.update(data, 0, data.length);
		digest.digestTo(output, 0);
		return output;
	}
	
	/**
	 * Needs parseServerHello to have run first, because it reads sessionId, header and sessionKey.
	 * peerKey is the full server hello record, and its 5-byte outer header is skipped in the
	 * transcript.
	 */
	public byte[] buildClientHello(byte[] peerKey) {
		// With blockSize 20 and a session id of at most 32 bytes, the body is at most
		// 3+32+1+20+3+20+20 = 99 bytes before the finished MAC adds 20.
		byte[] message = new byte[200];
		int pos = 0;
		message[pos++] = 2;   // ClientHello header
		message[pos++] = 0;
		message[pos++] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, message, pos, sessionId.length);
		pos += sessionId.length;
		SeedByteGenerator rng = new SeedByteGenerator();
		nonce = rng.generate(blockSize);
		message[pos++] = (byte) blockSize;
		System.arraycopy(nonce, 0, message, pos, blockSize);
		pos += blockSize;
		System.arraycopy(header, 0, message, pos, 3); // server hello header mirror
		pos += 3;
		byte[] senderRandom = rng.generate(20);
		System.arraycopy(senderRandom, 0, message, pos, 20);
		pos += 20;
		// The seed for key expansion is sidLen||sessionId||nonceLen||nonce||senderRandom; the
		// three mirrored header bytes are not part of it.
		byte[] prefix = new byte[1+sessionId.length+1+nonce.length+senderRandom.length];
		prefix[0] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, prefix, 1, sessionId.length);
		int off = 1+sessionId.length;
		prefix[off++] = (byte) nonce.length;
		System.arraycopy(nonce, 0, prefix, off, nonce.length);
		off += nonce.length;
		System.arraycopy(senderRandom, 0, prefix, off, senderRandom.length);
		// The HMAC of the seed under the session key becomes the key for expandKeyStream.
		byte[] tag = computeHmac(sessionKey, prefix);
		// 104 = 20+20+16+16+16+16 bytes of key material; expandKeyStream rounds this up to 120,
		// and the last 16 bytes go unused.
		byte[] keyMaterial = expandKeyStream(104, tag, prefix);
		macKeyOut = new byte[20];
		macKeyIn = new byte[20];
		encKeyOut = new byte[16];
		encKeyIn = new byte[16];
		ivOut = new byte[16];
		ivIn = new byte[16];
		System.arraycopy(keyMaterial, 0, macKeyOut, 0, 20);
		System.arraycopy(keyMaterial, 20, macKeyIn, 0, 20);
		System.arraycopy(keyMaterial, 40, encKeyOut, 0, 16);
		System.arraycopy(keyMaterial, 56, encKeyIn, 0, 16);
		System.arraycopy(keyMaterial, 72, ivOut, 0, 16);
		System.arraycopy(keyMaterial, 88, ivIn, 0, 16);
		// Both counters restart because the keys have just changed.
		lastSeq = 0;
		sendSeq = 0;
		// The transcript is the server hello without its 5-byte header, followed by this body up
		// to but not including the finished MAC.
		byte[] transcript = new byte[peerKey.length-5+pos];
		System.arraycopy(peerKey, 5, transcript, 0, peerKey.length-5);
		System.arraycopy(message, 0, transcript, peerKey.length-5, pos);
		byte[] finishedHash = computeDigest(transcript);
		byte[] finishedHmac = computeHmac(macKeyIn, finishedHash);
		System.arraycopy(finishedHmac, 0, message, pos, 20);
		pos += 20;
		// The 5-byte outer header is type 2, then 2, 0, then the body length as a big-endian
		// 16-bit value.
		byte[] outer = new byte[pos+5];
		outer[0] = 2;
		outer[1] = 2;
		outer[2] = 0;
		outer[3] = (byte) ((pos >> 8) & 255);
		outer[4] = (byte) (pos & 255);
		System.arraycopy(message, 0, outer, 5, pos);
		return outer;
	}

	/**
	 * Builds an HMAC chain: A1 = HMAC(key, data); each output block is HMAC(key, A_i||data); then
	 * A_{i+1} = HMAC(key, A_i). The output is rounded up to a multiple of 20, so length 104 gives
	 * aligned 4 and 120 bytes, and length 40 gives 40. A length of 0 yields an empty array, and
	 * the first copy then throws ArrayIndexOutOfBoundsException.
	 */
	public byte[] expandKeyStream(int length, byte[] key, byte[] data) {
		byte[] next = computeHmac(key, data);
		int aligned = length % 20;
		int blocks = length + ((20-aligned)==20? 0 : 20-aligned);
		byte[] out = new byte[blocks];
		byte[] input = new byte[data.length+20];
		int offset = 0;
		while(true) {
			System.arraycopy(next, 0, input, 0, 20);
			System.arraycopy(data, 0, input, 20, data.length);
			byte[] block = computeHmac(key, input);
			System.arraycopy(block, 0, out, offset, 20);
			offset += 20;
			if(blocks <= offset) {
				break;
			}
			next = computeHmac(key, next);
		}
		return out;
	}
	
	/**
	 * parseServerHello returns -100 when the certificate hash in the hello is not ours; in that
	 * case a resume message is sent instead of a client hello.
	 */
	public byte[] encodeMessage(byte[] data) throws CryptoException {
		boolean isResume = this.parseServerHello(data) == -100;
		if(isResume) {
			return buildSessionResume();
		}else {
			return buildClientHello(data);
		}
	}
	
	@SneakyThrows
	public byte[] decryptResponse(byte[] response) {
		if(response==null||response.length==0) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		if(response[0]!=3) {
			throw new CryptoException(LockStatusContext.decode(""));
		}
		if(response[1]!=2) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		int dataLen = ((response[3] & 255) << 8)|(response[4]&255);
		if(dataLen+5!=response.length) {
			throw new CryptoException(LockStatusContext.decode(""));
		}
		byte len = response[5];
		if(nonce.length != len) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		for(int i=0;i<len;i++) {
			if(response[6+i]!=nonce[i]) {
				throw new CryptoException(LockStatusContext.decode(""));
			}
		}
		int offset = 6+len;
		// The MAC covers the bytes from the nonce-length byte up to the MAC itself, which is
		// dataLen-20 bytes.
		int contentLength = dataLen-20;
		byte[] content = new byte[contentLength];
		System.arraycopy(response, 5, content, 0, contentLength);
		byte[] contentHmac = computeHmac(macKeyOut, content);
		for(int i=0;i<20;i++) {
			if(contentHmac[i]!=response[5+contentLength+i]) {
				throw new CryptoException(Sha1Digest.xorDecode(""));
			}
		}
		int cipherLen = ((response[offset] & 255) << 8)|(response[offset+1]&255);
		offset += 2;
		byte[] cipher = new byte[cipherLen];
		System.arraycopy(response, offset, cipher, 0, cipherLen);
		AesCipher aes = new AesCipher();
		byte[] plain = aes.decrypt(cipher, ivOut, encKeyOut);
		// The last plaintext byte is the padding count written by encryptRecord; a count above 16
		// is rejected.
		if(plain[plain.length-1]>16) {
			throw new CryptoException(LockStatusContext.decode("")+plain[plain.length-1]);
		}else {
			// The first four plaintext bytes hold a big-endian sequence number. It must be
			// strictly greater than lastSeq, which rejects replayed or reordered records.
			int seq = 0;
			for(int i=0;i<4;i++) {
				seq = ((seq) << 8 )|(plain[i]&255);
			}
			if(seq<=lastSeq) {
				throw new CryptoException(Sha1Digest.xorDecode(""));
			}
			lastSeq = seq;
			// The next two bytes give the payload length; the padding after the payload is
			// dropped.
			int realLen = ((plain[4]&255) << 8) |(plain[5]&255);
			byte[] realData = new byte[realLen];
			System.arraycopy(plain, 6, realData, 0, realLen);
			return realData;
		}
	}
	
	/**
	 * A new Hmac is made on every call, so no state carries over between calls.
	 */
	public byte[] computeHmac(byte[] key, byte[] data) {
		Hmac hmac = new Hmac(key);
		hmac.update(data);
		return hmac.doFinal();
	}
	
	/**
	 * Runs only once per instance. initialized is set last, so if the key unwrap returns null the
	 * method throws and leaves the instance uninitialized, which lets a later call retry.
	 */
	public void initialize(String certData, String encKeyData, String password) throws CryptoException {
		if(!initialized) {
			certBytes = Base64Codec.decode(certData);
			byte[] encKey = Base64Codec.decode(encKeyData);
			PasswordValidator pbe = new PasswordValidator();
			byte[] decryptedKey = pbe.unwrapString(encKey, password);
			if(decryptedKey == null) {
				throw new CryptoException(Sha1Digest.xorDecode(""));
			}
			setCertificate(decryptedKey);
			certHash = computeDigest(certBytes);
			initialized = true;
		}
	}
	
	/**
	 * Writes the static field, so the change applies to all instances.
	 */
	public void setBlockSize(int s) {
		blockSize = s;
	}
	
	public int getBlockSize() {
		return blockSize;
	}
	
	/**
	 * Resume record type 10. The body is sidLen, sessionId, 1, a 2-byte certificate length and the
	 * certificate. For example, a 16-byte id and an 800-byte certificate give a body of 820 bytes,
	 * so bytes 3 and 4 are 0x03 and 0x34.
	 */
	private byte[] buildSessionResume() {
		byte[] message = new byte[6+sessionId.length+1+2+certBytes.length];
		int pos = 5;
		message[pos++] = (byte) sessionId.length;
		System.arraycopy(sessionId, 0, message, pos, sessionId.length);
		pos += sessionId.length;
		message[pos++] = 1;
		message[pos++] = (byte) ((certBytes.length >> 8) & 255);
		message[pos++] = (byte) (certBytes.length & 255);
		System.arraycopy(certBytes, 0, message, pos, certBytes.length);
		pos += certBytes.length;
		message[0] = 10;
		message[1] = 2;
		message[2] = 0;
		int length = (pos-5);
		message[3] = (byte) ((length >>> 8) & 255);
		message[4] = (byte) (length & 255);
		return message;
	}
	
	public void setCertificate(byte[] keyData) throws CryptoException {
		certificate = new IntArrayParser(keyData);
	}
	
	/**
	 * Fills the existing sessionKey array in place, so sessionKey must already hold an array and
	 * its length is kept. The result is that key encrypted with RSA under the public key parsed
	 * from our own certificate.
	 */
	public byte[] generateSessionKey() throws CryptoException {
		CryptoValue cert = new CryptoValue(certBytes);
		PublicKeyDecoder pubkey = cert.parseN();
		new SecureRandom().nextBytes(sessionKey);
		RsaPadding rsa = new RsaPadding();
		return rsa.encryptWithPublicKey(pubkey, sessionKey);
	}
	
	/**
	 * Expected layout: [1,2,x,lenHi,lenLo][2][x][sidLen][sid][suite 1][1][33][0][certHash
	 * 20][keyLen][encrypted key]. Returns 1 after recovering sessionKey. Returns -100 when the
	 * hash differs, and in that case sessionKey is left untouched.
	 */
	public int parseServerHello(byte[] input) throws CryptoException {
		if(input == null) {
			throw new CryptoException(LockStatusContext.decode(""));
		}
		if(input[0] != 1) {
			throw new CryptoException(Sha1Digest.xorDecode("") + input[0]);
		}
		if(input[1] != 2) {
			throw new CryptoException(LockStatusContext.decode("") + input[1]);
		}
		int len = ((input[3] & 255) << 8) | (input[4] & 255);
		// The declared body length must be between 1 and 1024.
		if(len <= 0 || len > 1024) {
			throw new CryptoException(Sha1Digest.xorDecode("") + len);
		}
		if(input[5] != 2) {
			throw new CryptoException(LockStatusContext.decode("") + input[5]);
		}
		int sessionIdLen = input[7] & 255;
		int offset = sessionIdLen + 8;
		sessionId = new byte[sessionIdLen];
		if(sessionIdLen > 32) {
			throw new CryptoException(Sha1Digest.xorDecode("") + sessionIdLen);
		}
		System.arraycopy(input, 8, sessionId, 0, sessionIdLen);
		int selectedCipherSuite = input[offset++] & 255;
		if(selectedCipherSuite != 1) {
			throw new CryptoException(LockStatusContext.decode("") + selectedCipherSuite);
		}
		if(input[offset++] != 1) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		if(input[offset++] != 33 ||input[offset++] != 0) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		// The bytes just checked were 1, 33 and 0, so header always holds {1,33,0};
		// buildClientHello mirrors these bytes back.
		header = new byte[3];
		header[0] = input[offset-3];
		header[1] = input[offset-2];
		header[2] = input[offset-1];
		// A nonzero result means the server holds a different certificate, so the caller sends a
		// resume message carrying ours.
		int compareResult = codec.compare(certHash, 0, input, offset, 20);
		if(compareResult != 0) {
			return -100;
		}else {
			offset += 20;
			int f = input[offset++] & 255;
			byte[] encryptedKey = new byte[f];
			System.arraycopy(input, offset, encryptedKey, 0, encryptedKey.length);
			RsaPadding rsa = new RsaPadding();
			sessionKey = rsa.decryptWithPrivateKey(certificate, encryptedKey);
			return 1;
		}
	}
	
	@SneakyThrows
	public byte[] encryptRecord(byte[] rawData) {
		if(rawData == null||rawData.length==0) {
			throw new CryptoException(Sha1Digest.xorDecode(""));
		}
		// Payloads must be shorter than 0x8000 bytes so the length fits in its two bytes.
		if(rawData.length >= 0x8000) {
			throw new CryptoException(LockStatusContext.decode(""));
		}
		int paddedLength = rawData.length+2+4;
		// The padding count is between 1 and 16, and every padding byte equals it. 10 bytes of
		// data gives 16 used bytes and therefore 16 padding bytes; 11 bytes gives 17 and therefore
		// 15, so both produce 32 bytes.
		int remainder = 16-paddedLength%16;
		byte[] content = new byte[rawData.length+6+remainder];
		sendSeq = sendSeq + 1;
		content[0] = (byte) ((sendSeq >> 24) & 255);
		content[1] = (byte) ((sendSeq >> 16) & 255);
		content[2] = (byte) ((sendSeq >> 8) & 255);
		content[3] = (byte) (sendSeq & 255);
		content[4] = (byte) ((rawData.length >> 8) & 255);
		content[5] = (byte) (rawData.length & 255);
		System.arraycopy(rawData, 0, content, 6, rawData.length);
		for(int i=0;i<remainder;i++) {
			content[rawData.length+6+i] = (byte) remainder;
		}
		AesCipher aes = new AesCipher();
		byte[] encrypted = aes.encrypt(content, ivIn, encKeyIn);
		// The total is 5 header + 1 nonce length + nonce + 2 cipher length + cipher + 20 MAC.
		byte[] outer = new byte[nonce.length+8+encrypted.length+20];
		outer[5] = (byte) nonce.length;
		System.arraycopy(nonce, 0, outer, 6, nonce.length);
		int offset = nonce.length+6;
		outer[offset++] = (byte) ((encrypted.length >> 8) & 255);
		outer[offset++] = (byte) (encrypted.length & 255);
		System.arraycopy(encrypted, 0, outer, offset, encrypted.length);
		offset += encrypted.length;
		// The MAC covers everything from the nonce-length byte through the ciphertext.
		byte[] macData = new byte[nonce.length+3+encrypted.length];
		System.arraycopy(outer, 5, macData, 0, macData.length);
		byte[] mac = computeHmac(macKeyIn, macData);
		System.arraycopy(mac, 0, outer, offset, 20);
		offset += 20;
		outer[0] = 3;
		outer[1] = 2;
		outer[2] = 0;
		// The length field excludes the 5-byte header.
		int length = offset - 5;
		outer[3] = (byte)((length >> 8) & 255);
		outer[4] = (byte)(length & 255);
		return outer;
	}
	
	/**
	 * Base64-decodes a server hello, runs encodeMessage on it and returns the reply
	 * Base64-encoded.
	 */
	public String decryptText(String encData) throws CryptoException {
		byte[] encrypted = Base64Codec2.decode(encData);
		return new String(Base64Codec2.encode(this.encodeMessage(encrypted)));
	}
	
	public String encryptRecordToString(byte[] payload) {
		byte[] encrypted = this.encryptRecord(payload);
		return new String(Base64Codec2.encode(encrypted));
	}
	
	public byte[] decryptRecord(String encData) {
		byte[] encrypted = Base64Codec2.decode(encData);
		return decryptResponse(encrypted);
	}
	
	public ChannelCipher(String certPath, String keyPath, String password) throws CryptoException {
		initialize(certPath, keyPath, password);
	}
	
	public ChannelCipher(String dirPath, String password) throws CryptoException {
		// Passes the concatenated strings to initialize as its certificate and key data.
		this.initialize(dirPath+homeDir+emptyPrefix, dirPath+homeDir+emptySuffix, password);
	}
}
