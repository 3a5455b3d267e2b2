package com.dalleria.oms.auth.utility.crypto;

/**
 * <p>CipherEnvelope</p>
 * <p>암호화 Envelope 클래스</p>
 * 
 *
 */
public class CipherEnvelope {
	public byte[] key = null;
	private byte[] iv = null;
	private byte[] nonce = null;
	/**
	 * 암호화 Envelope Random Byte
	 */
	public byte[] randomSeed;

	public CipherEnvelope(String key) {
		this.key = Base64Codec.decode(key);
	}

	public CipherEnvelope(byte[] key) {
		this.key = key;
	}

	/**
	 * 데이터 암호화
	 * @param data
	 * @return 암호화된 값
	 * @throws CryptoException
	 */
	public String encrypt(byte[] data) throws CryptoException {
		return this.encrypt(data, null);
	}

	/**
	 * 데이터 암호화
	 * @param data
	 * @param seed
	 * @return 암호화된 값
	 * @throws CryptoException
	 */
	public String encrypt(byte[] data, byte[] seed) throws CryptoException {
		if (data == null) {
			throw new CryptoException(Asn1Codec.unmaskString(""));
		}

		if (seed != null && seed.length != 20) {
			throw new CryptoException(PkcsSigner.xorTransform(""));
		}

		SeedByteGenerator randomBytes = new SeedByteGenerator();
		iv = randomBytes.generate(16);
		nonce = randomBytes.generate(16);



		// 160[bit] = 20[byte]
		if (seed == null) {
			randomSeed = randomBytes.generate(20);
		} else {
			randomSeed = new byte[seed.length];
			System.arraycopy(seed, 0, randomSeed, 0, seed.length);
		}

		byte[] newData = new byte[20 + iv.length + nonce.length + data.length];
		System.arraycopy(randomSeed, 0, newData, 0, 20);
		System.arraycopy(nonce, 0, newData, 20, nonce.length);
		System.arraycopy(iv, 0, newData, 20 + nonce.length, iv.length);
		System.arraycopy(data, 0, newData, 20 + nonce.length + iv.length,
				data.length);

		return (new SignCipher()).signToText(newData, key);
	}

	/**
	 * 데이터 복호화
	 * @param encryptedData Base64로 encoding된 암호화된 값
	 * @return 복호화된 값
	 * @throws CryptoException
	 */
	public byte[] decrypt(byte[] encryptedData) throws CryptoException {
		encryptedData = Base64Codec2.decode(encryptedData);

		AesCipher cipher = new AesCipher();
		byte[] oldData = cipher.decrypt(encryptedData, nonce, iv);

		byte pad = oldData[oldData.length - 1];
		if (pad > 16 ) {	// 패딩 길이는 블록 크기(16)를 넘을 수 없음
			throw new CryptoException(Asn1Codec.unmaskString(""));
		}

		byte[] newData = new byte[oldData.length - pad];

		System.arraycopy(oldData, 0, newData, 0, oldData.length - pad);

		return newData;
	}
}
