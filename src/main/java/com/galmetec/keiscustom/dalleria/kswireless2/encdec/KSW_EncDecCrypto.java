package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

import com.selvetra.ks.C;
import com.selvetra.ks.G;

/**
 * Wraps G.a and G.b for the values stored in KSW_EncDecDB, deriving their IV and key from
 * device-specific input.
 */
public class KSW_EncDecCrypto {
	
	/**
	 * 키셋의 IV 길이
	 */
	private final int KSH_IV_LEN = 16;
	
	/**
	 * 키셋의 KEY 길이
	 */
	private final int KSH_KEY_LEN = 16;
	
	/**
	 * 키셋의 MAC키 생성에 사용할 KDF 길이
	 */
	private final int SHA_DIGEST_LENGTH = 20;
	
	/**
	 * 데이터베이스에 암호화하여 저장된 값을 복호화합니다.
	 * iv, key가 모두 null이면 입력값으로 iv, key를 생성합니다.
	 */
	public byte[] KSH_SEED_CBC_Decrypt_DB(byte[] in, byte[] iv , byte[] key, byte[] iv_input_temp, byte[] key_input_temp)  {

		byte[] plain = null;

		//iv, key key set 가져오기
		if(iv==null && key ==null) {
			// The derivation happens only when both iv and key are null. If just one is null, both
			// are passed on unchanged.
			iv = KSH_makeIvDB(iv_input_temp);
			key = KSH_makeKeyDB(key_input_temp);
		}
		
		//decrypt
		plain = G.a(in, iv, key);
		if(plain==null) return null;
		return plain;
		
	}
	
	/**
	 * 데이터베이스에 저장할 값을 암호화합니다.
	 * iv, key가 모두 null이면 입력값으로 iv, key를 생성합니다.
	 */
	public byte[] KSH_SEED_CBC_Encrypt_DB(byte[] in, byte[] iv, byte[] key, byte[] iv_input_temp, byte[] key_input_temp)  {

		byte[] cipher = null;

		//iv, key key set 가져오기
		if(iv==null && key ==null) {
			iv = KSH_makeIvDB(iv_input_temp);
			key = KSH_makeKeyDB(key_input_temp);
		}
		
		//encrypt
		cipher = G.b(in, iv, key);
		if(cipher==null) return null;
		return cipher;

	}
	
	/**
	 * IV를 생성하는 메소드
	 * @param input DeviceID
	 * @return 생성된 IV
	 */
	public byte[] KSH_makeIvDB(byte[] input) {
		// C.i writes into a 20-byte buffer, and the first 16 bytes become the IV.
		byte[] szSrcBuf = new byte[SHA_DIGEST_LENGTH];
		byte[] output = new byte[KSH_IV_LEN];

		C msg_4 = new C();
		msg_4.i(szSrcBuf, input);
		System.arraycopy(szSrcBuf, 0, output, 0, output.length);

		return output;
		
	}
	
	/**
	 * KEY를 생성하는 메소드
	 * @param input DeviceID
	 * @return 생성된 KEY
	 */
	public byte[] KSH_makeKeyDB(byte[] input) {
		// This is the same derivation as KSH_makeIvDB, so equal input gives an identical IV and
		// key.
		byte[] szSrcBuf = new byte[SHA_DIGEST_LENGTH];
		byte[] output = new byte[KSH_KEY_LEN];

		C msg_4 = new C();
		msg_4.i(szSrcBuf, input);

		System.arraycopy(szSrcBuf, 0, output, 0, output.length);

		return output;
		
	}
}
