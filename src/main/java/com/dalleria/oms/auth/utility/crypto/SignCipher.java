/*
 * Loads a password-protected private key, either from Base64 text or from a file in a directory,
 * and passes it to the inherited setKey. Its wrapper methods hand data, certificate and key bytes
 * to the inherited encryptText, buildKeyedEnvelope or decryptResponse and return the result as
 * Base64 or lowercase hex text. sealPayload instead builds its own length-prefixed frame around a
 * record from MessageEncoder.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.priretec.fido.crypto.SignatureChecker;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

public class SignCipher extends MessageCipher{
	
	static final String SIGN_KEY_FILE = "signPri.key";
	static final String SIGN_CERT_FILE = "signCert.der";
	/**
	 * Read once when the class loads, from the system property named by the decoded string; the
	 * directory constructor inserts it between the directory and the key file name.
	 */
	static final String homeDir = System.getProperty(SignatureChecker.xorDecode(""));
	boolean initialized = false;
	
	public SignCipher() {
		
	}
	
	public byte[] signWithKeys(byte[] data, byte[] cert, byte[] key, String password) throws CryptoException {
		return this.encryptText(data, cert, key, password);
	}
	
	public byte[] signBytes(byte[] data, byte[] cert) throws CryptoException {
		return this.buildKeyedEnvelope(data, cert);
	}
	
	/**
	 * Only null is rejected here; any other checks are left to the inherited decryptResponse.
	 */
	public byte[] signPayload(byte[] data) throws CryptoException {
		if(data == null) {
			throw new CryptoException(ConfigCmdResp.xorDecode(""));
		}
		return super.decryptResponse(data);
	}
	
	/**
	 * The input is hex text held as bytes; it is decoded to raw bytes before signPayload.
	 */
	public byte[] signEncoded(byte[] encData) throws CryptoException { //encoding --> hex data
		byte[] encrypted = HexCodec.fromHex(encData);
		return this.signPayload(encrypted);
	}
	
	public byte[] signWithKeyFiles(byte[] data, String encCert, String encKey, String password) throws CryptoException {
		byte[] cert = Base64Codec.decode(encCert);
		byte[] key = Base64Codec.decode(encKey);
		return this.encryptText(data, cert, key, password);
	}
	
	/**
	 * The Base64 key is unwrapped with the password. A null result means the unwrap failed and
	 * throws before setKey, so no key is installed.
	 */
	public SignCipher(String certData, String keyData, String password) throws CryptoException {
		if(initialized) {
			return;
		}
		byte[] key = Base64Codec.decode(keyData);
		PasswordValidator pKey = new PasswordValidator();
		byte[] keyData1 = pKey.unwrapString(key, password);
		if(keyData1 == null) {
			throw new CryptoException(SignatureChecker.xorDecode(""));
		}
		setKey(keyData1);
		initialized = true;
	}
	
	/**
	 * Reads the certificate and the key from fixed file names under dirPath, joined by the decoded
	 * separator strings.
	 */
	public byte[] signWithDirectory(byte[] data, String dirPath, String password) throws CryptoException {
		byte[] certData = Base64Codec.readFile(dirPath + ConfigCmdResp.xorDecode("") + SIGN_CERT_FILE);
		byte[] keyData = Base64Codec.readFile(dirPath + SignatureChecker.xorDecode("") + SIGN_KEY_FILE);
		return this.encryptText(data, certData, keyData, password);
	}
	
	public String signToString(byte[] data, byte[] cert, byte[] key, String password) throws CryptoException {
		byte[] result = Base64Codec2.encode(this.signWithKeys(data, cert, key, password));
		return new String(result);
	}
	
	public String signInDirectoryToString(byte[] data, String dirPath, String password) throws CryptoException {
		byte[] sd = this.signWithDirectory(data, dirPath, password);
		byte[] result = Base64Codec2.encode(sd);
		return new String(result);
	}
	
	public String signFilesToString(byte[] data, String encCert, String encKey, String password) throws CryptoException {
		byte[] signed = this.signWithKeyFiles(data, encCert, encKey, password);
		byte[] result = Base64Codec2.encode(signed);
		return new String(result);
	}
	
	public String signToEncoded(byte[] data, byte[] cert, byte[] key, String password) throws CryptoException{
		byte[] result = this.signWithKeys(data, cert, key, password);
		return HexCodec.toHexLower(result);
	}
	
	public String signFilesToEncoded(byte[] data, String encCert, String encKey, String password) throws CryptoException {
		return HexCodec.toHexLower(this.signWithKeyFiles(data, encCert, encKey, password));
	}
	
	public String signDirToEncoded(byte[] data, String dirPath, String password) throws CryptoException {
		return HexCodec.toHexLower(this.signWithDirectory(data, dirPath, password));
	}
	
	public String signToText(byte[] data, byte[] receiverPublicKey) throws CryptoException {
		byte[] sd = this.signBytes(data, receiverPublicKey);
		byte[] result = Base64Codec2.encode(sd);
		return new String(result);
	}
	
	public String signPayloadToEncoded(byte[] data, byte[] receiverPublicKey) throws CryptoException {
		byte [] sd = this.signBytes(data, receiverPublicKey);
		return HexCodec.toHexLower(sd);
	}
	
	/**
	 * Reads signPri.key from dirPath + homeDir. Failure handling is the same as in the
	 * three-argument constructor.
	 */
	public SignCipher(String dirPath, String password) throws CryptoException {
		if(initialized) {
			return;
		}
		byte[] keyData = Base64Codec.readFile(dirPath + homeDir + SIGN_KEY_FILE);
		PasswordValidator pKey = new PasswordValidator();
		byte[] keyData1 = pKey.unwrapString(keyData, password);
		if(keyData1 == null) {
			throw new CryptoException(ConfigCmdResp.xorDecode(""));
		}
		setKey(keyData1);
		initialized = true;
	}
	
	public byte[] signFromString(String str) throws CryptoException {
		byte[] sdString = HexCodec.fromHexString(str);
		return this.signPayload(sdString);
	}
	
	/**
	 * Reads the same two files as signWithDirectory but hands them to sealPayload along with the
	 * key id.
	 */
	public byte[] signDirectoryWithPassword(byte[] data, String dirPath, String decodingKeyId, String password) throws CryptoException {
		byte[] certByte = Base64Codec.readFile(dirPath + ConfigCmdResp.xorDecode("") + SIGN_CERT_FILE);
		byte[] keyByte = Base64Codec.readFile(dirPath + SignatureChecker.xorDecode("") + SIGN_KEY_FILE);
		return this.sealPayload(data, certByte, keyByte, decodingKeyId, password);
	}
	
	public byte[] signDirectoryWithOptions(byte[] data, String dirPath, String decodingKeyId) throws CryptoException {
		// Passes a null password through to sealPayload.
		byte[] signed = this.signDirectoryWithPassword(data, dirPath, decodingKeyId, null);
		return signed;
	}
	
	/**
	 * Frame: 1 || data length (2 bytes) || data || record length (2 bytes) || record. For example,
	 * 3 bytes of data and a 10-byte record give 18 bytes, with bytes 1–2 equal to 0,3 and bytes
	 * 6–7 equal to 0,10. Both lengths must stay below 65536 to fit their fields.
	 */
	public byte[] sealPayload(byte[] data, byte[] cert, byte[] key, String decodingKeyId, String password) throws CryptoException {
		// The record is built from the certificate, the inherited lastResult and the password.
		byte[] record = new MessageEncoder().buildRecord(cert, super.lastResult, password);
		byte[] result = new byte[5+data.length+record.length];
		result[0] = 1;
		result[1] = (byte) ((data.length>>>8) & 255);
		result[2] = (byte) (data.length&255);
		System.arraycopy(data, 0, result, 3, data.length);
		int off = 3+data.length;
		result[off++] = (byte) ((record.length >>> 8) & 255);
		result[off++] = (byte) ((record.length) & 255);
		System.arraycopy(record, 0, result, off, record.length);
		return result;
	}
}
