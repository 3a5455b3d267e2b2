package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selvetra.ks.b_2;
import com.selvetra.ks.d;
import com.selvetra.ks.m;
import com.selvetra.ks.s;
import com.selvetra.ks.w;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * Builds the plaintext sid + k1 + k2_dk1 + k2_dk2 + dummy + data and passes it to w.b together
 * with the decoded server certificate. The keyset for each SID is kept encrypted in KSW_EncDecDB.
 */
public class KSW_Enc {
	/**
	 * 핵심보안 모바일 라이브러리에서 사용될 iv의 길이입니다.
	 */
	private final int IV_LEN = 16;

	/**
	 * 핵심보안 모바일 라이브러리에서 사용될 key의 길이입니다.
	 */
	private final int KEY_LEN = 16;

	/**
	 * 핵심보안 모바일 라이브러리에서 사용될 mac의 길이입니다.
	 */
	private final int MACKEY_LEN = 20;

	/**
	 * 모바일소스에 들어가는 dummy 데이터의 길이입니다.
	 */
	private final int DUMMY_LEN = 8;

	/**
	 * 핵심보안 모바일 라이브러리에서 사용되는 KDF 길이입니다.
	 */
	private final int KDF_LEN = 20;

	/**
	 * 암호화 DB 생성 시 사용될 iv의 길이입니다.
	 */
	private final int ENC_DB_IV_LEN = 32;

	/**
	 * 암호화 DB 생성 시 사용될 key의 길이입니다.
	 */
	private final int ENC_DB_KEY_LEN = 32;

	/**
	 * 고유 IV, Key 생성에 사용되는 Context입니다.
	 */
	private Context context = null;

	/**
	 * API 29 이상에서 고유 IV 생성에 사용되는 값입니다 (프로세스마다 하나).
	 */
	static final String PROCESS_UUID = UUID.randomUUID().toString();

	/**
	 * 암호화 DB 생성 시 사용될 mac의 길이입니다.
	 */
	private final int ENC_DB_MAC_KEY_LEN = 32;

	/**
	 * This constructor sets neither the SID nor the server certificate. encFnc reads whatever
	 * KSW_EncDecManager holds and fails with -4001 or -4002 when those are empty.
	 */
	public KSW_Enc(Context context) {
		this.context = context;
	}

	/**
	 * 키셋으로 사용될 난수를 생성합니다.
	 * 
	 * @param len
	 *            생성될 난수의 길이
	 * @return 생성된 난수
	 * @throws KSW_Exception
	 */
	private byte[] createRandom(int len) throws KSW_Exception {
		SecureRandom sr;
		try {
			// A missing SHA1PRNG provider is reported as -4034.
			sr = SecureRandom.getInstance("SHA1PRNG");

		} catch (NoSuchAlgorithmException ex) {
			// 난수생성 오류 [-4034]
			throw new KSW_Exception(-4034);
		}
		return sr.generateSeed(len);
	}

	/**
	 * sid, rn_data (iv), k1, k2, dummy, data값을 이용해서 모바일소스를 생성합니다.
	 * 
	 * @param sid
	 *            sid
	 * @param enc_rn_k1
	 *            rn_data (iv)
	 * @param enc_rn_k2_dk1
	 *            k1
	 * @param enc_rn_k2_dk2
	 *            k2
	 * @param rn_dummy
	 *            dummy
	 * @param data
	 *            data
	 * @return 생성된 모바일소스
	 */
	private byte[] createSourceData(byte[] sid, byte[] enc_rn_k1,
			byte[] enc_rn_k2_dk1, byte[] enc_rn_k2_dk2, byte[] rn_dummy,
			byte[] data) {
		// For example, 20 sid + 16 + 16 + 20 key bytes + 8 dummy + 10 data bytes gives a 90-byte
		// source.
		byte[] output = new byte[sid.length + enc_rn_k1.length
				+ enc_rn_k2_dk1.length + enc_rn_k2_dk2.length + rn_dummy.length
				+ data.length];

		System.arraycopy(sid, 0, output, 0, sid.length);
		System.arraycopy(enc_rn_k1, 0, output, sid.length, enc_rn_k1.length);
		// Exactly IV_LEN (16) bytes are copied from enc_rn_k2_dk1 while its full length is
		// reserved, so it must hold at least 16 bytes. Any further reserved bytes stay zero.
		System.arraycopy(enc_rn_k2_dk1, 0, output, sid.length + enc_rn_k1.length, IV_LEN);
		System.arraycopy(enc_rn_k2_dk2, 0, output, sid.length + enc_rn_k1.length
				+ enc_rn_k2_dk1.length, enc_rn_k2_dk2.length);
		System.arraycopy(rn_dummy, 0, output, sid.length + enc_rn_k1.length
				+ enc_rn_k2_dk1.length + enc_rn_k2_dk2.length,
				rn_dummy.length);
		System.arraycopy(data, 0, output, sid.length + enc_rn_k1.length
				+ enc_rn_k2_dk1.length + enc_rn_k2_dk2.length + rn_dummy.length,
				data.length);

		return output;
	}
	
	/**
	 * 고유한 IV 값을 얻습니다.
	 * SIM serial 정보를 통한 고유한 데이터를 생성한 후
	 * 앞의 16byte 만을 잘라서 사용합니다.
	 * @return 고유한 IV byte값
	 */
	private byte[] getUniqueIv(){
		
		String infoString = "";
		
		// 안드로이드 OS Q(10.0, 29) 이상 단말에서의 오류 처리
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		    // On API 29 and above, the input is one random UUID per process instead of the SIM
		    // serial: the keysets live in memory only, and KSW_Dec derives the same IV from it.
		    infoString += PROCESS_UUID;
		} else {
			TelephonyManager mTelephonyMgr;   
			mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null serial becomes the text "null" through concatenation.
			infoString += mTelephonyMgr.getSimSerialNumber();
		}
		
		byte infoByte[] = infoString.getBytes();
		byte srcByte[] = new byte[KDF_LEN];
		byte dstByte[] = new byte[IV_LEN];
						
		// This fills a 20-byte buffer, and only its first 16 bytes are returned.
		b_2.a(srcByte, infoByte, infoString.length());			
	    
	    System.arraycopy(srcByte, 0, dstByte, 0, IV_LEN);
	    
	    return dstByte;
	}
	
	/**
	 * 고유한 Key 값을 얻습니다.
	 * 안드로이드 ID를 통한 고유한 데이터를 생성한 후
	 * 앞의 16byte 만을 잘라서 사용합니다.
	 * @return 고유한 KEY byte값
	 */
	private byte[] getUniqueKey() {
		
		String infoString = "";
		
		// A null ANDROID_ID likewise becomes "null".
		infoString += Settings.Secure.getString(context.getContentResolver(),  
		          Settings.Secure.ANDROID_ID);
		
		byte infoByte[] = infoString.getBytes();
		byte srcByte[] = new byte[KDF_LEN];
		byte dstByte[] = new byte[KEY_LEN];
						
		b_2.a(srcByte, infoByte, infoString.length());			
	    
	    System.arraycopy(srcByte, 0, dstByte, 0, KEY_LEN);
	    
	    return dstByte;		  
	}

	/*
	 * SID, 서버인증서 정보 체크 (Exception처리), 서버인증서 base64 decoding
	 * 핵심보안 모바일 암호화 데이터베이스에서 키셋을 가져오거나 (key = sid)
	 * 없으면 rn_k1, rn_k2(dk1, dk2)를 난수로 생성하여 데이터베이스에 추가
	 * 모바일소스 생성 후 서버인증서로 암호화, 필요 시 base64 encoding
	 */
	public byte[] encFnc(byte[] bInput, boolean isBase64) throws KSW_Exception {
		// Both values are process-wide statics, set by the three-argument constructor or directly
		// on KSW_EncDecManager.
		String SID = KSW_EncDecManager.getSID();
		String SERVERCERT = KSW_EncDecManager.getSERVERCERT();
		
		// 암호화에 필요한 정보가 없는 경우 [Exception]
		if(SERVERCERT == null || SERVERCERT.equals("")) 
			throw new KSW_Exception(-4001);
		if(SID == null || SID.equals(""))
			throw new KSW_Exception(-4002);
		
		// SID의 길이가 20byte인지 판단 [Exception]
		if(SID.length() != 20)
			throw new KSW_Exception(-4215);
		
		byte[] bSID = SID.getBytes();
		// The dummy block is left as zero bytes.
		byte[] bDummy = new byte[DUMMY_LEN];

		// base64 데이터인지 체크하여 정상 base64 데이터인 경우에만 복호화할 수 있도록 적용
		// base64는 4byte의 배수이어야만 함
		if(SERVERCERT.getBytes().length % 4 != 0)
			throw new KSW_Exception(-4032);

		byte[] bServerCert;
		try {
			// Any failure from d.a is reported as -4032, the same code as a bad length.
			bServerCert = d.a(SERVERCERT);        
		}catch(Exception e) {
			throw new KSW_Exception(-4032);
		}
		
		// enc_rn_k1, enc_rn_k2(dk1, dk2)
		byte[] enc_rn_k1 = null;
		byte[] enc_rn_k2_dk1 = null;
		byte[] enc_rn_k2_dk2 = null;
		
		byte[] dec_rn_k1 = null;
		byte[] dec_rn_k2_dk1 = null;
		byte[] dec_rn_k2_dk2 = null;

		// A sid missing from the database starts a new keyset. Otherwise the stored keyset is
		// reused, so every call with the same sid shares k1, k2_dk1 and k2_dk2.
		byte[] db_value = KSW_EncDecDB.getInstance().getValue(SID);
		KSW_EncDecDB.getInstance().getValue(SID);

		KSW_EncDecCrypto encDecCrypto = new KSW_EncDecCrypto();
		// 신규 KeySet인 경우
		if (db_value == null) {

			// The plain keys are 16, 16 and 20 bytes long, and only their encrypted forms are
			// stored.
			dec_rn_k1 = this.createRandom(IV_LEN);
			dec_rn_k2_dk1 = this.createRandom(KEY_LEN);
			dec_rn_k2_dk2 = this.createRandom(MACKEY_LEN);
			
			// With iv and key null, KSH_SEED_CBC_Encrypt_DB derives its IV and key from these
			// device values.
			enc_rn_k1 = encDecCrypto.KSH_SEED_CBC_Encrypt_DB(dec_rn_k1, null, null, getUniqueIv(), getUniqueKey());
			enc_rn_k2_dk1 = encDecCrypto.KSH_SEED_CBC_Encrypt_DB(dec_rn_k2_dk1, null, null, getUniqueIv(), getUniqueKey());
			enc_rn_k2_dk2 = encDecCrypto.KSH_SEED_CBC_Encrypt_DB(dec_rn_k2_dk2, null, null, getUniqueIv(), getUniqueKey());

			// 키셋이 존재하지 않는경우 핵심보안 모바일 암호화 데이터베이스에 키셋 추가 (K1, K2)
			KSW_EncDecDB.getInstance().insertValue(SID, enc_rn_k1,
					enc_rn_k2_dk1, enc_rn_k2_dk2);

			// 기존 KeySet인 경우
		} else {

			// 키셋이 존재하는경우 핵심보안 모바일 암호화 데이터베이스에 키셋 추출 (iv, key, macKey);
			enc_rn_k1 = new byte[ENC_DB_IV_LEN];
			enc_rn_k2_dk1 = new byte[ENC_DB_KEY_LEN];
			enc_rn_k2_dk2 = new byte[ENC_DB_MAC_KEY_LEN];
			
			// The fields are sliced at 32-byte offsets in the order k1, k2_dk1, k2_dk2, matching
			// KSW_EncDecDB.getValue.
			System.arraycopy(db_value, 0, enc_rn_k1, 0, ENC_DB_IV_LEN);
			System.arraycopy(db_value, ENC_DB_IV_LEN, enc_rn_k2_dk1, 0, ENC_DB_KEY_LEN);
			System.arraycopy(db_value, ENC_DB_IV_LEN+ENC_DB_KEY_LEN, enc_rn_k2_dk2, 0, ENC_DB_MAC_KEY_LEN);	
			
			dec_rn_k1 = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(enc_rn_k1, null, null, getUniqueIv(), getUniqueKey());
			dec_rn_k2_dk1 = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(enc_rn_k2_dk1, null, null, getUniqueIv(), getUniqueKey());
			dec_rn_k2_dk2 = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(enc_rn_k2_dk2, null, null, getUniqueIv(), getUniqueKey());
			
		}
		
		// 모바일소스 생성 (sid + dec_rn_k1 + dec_rn_k2_dk1 + dec_rn_k2_dk2 + dummy + data)
		byte[] dataSource = createSourceData(bSID, dec_rn_k1, dec_rn_k2_dk1,
				dec_rn_k2_dk2, bDummy, bInput);

		// 암호화 수행
		w ks_enc_w = new w();
		
		byte[] output = null;
		try {
			// A library m exception becomes -4003, and a null result becomes -4218.
			output = ks_enc_w
					.b(dataSource, bServerCert);
		}catch(m e) {
			// 라이브러리 암호화 예외 발생시 [-4003]
			throw new KSW_Exception(-4003);
		}
		
		if(output == null) 
			throw new KSW_Exception(-4218);
		
		try {
			// d.b is applied only when isBase64 is true, and its failure is reported as -4031.
			return isBase64 ? d.b(output) : output;
		}catch(Exception e) {
			throw new KSW_Exception(-4031);
		}
	}

	/**
	 * 서버인증서와 SID 정보를 저장합니다.
	 * 
	 * Param 1. Context context 2. String serverCert 3. String sid
	 */
	public KSW_Enc(Context context, String serverCert, String sid) {
		// The context is kept for getUniqueIv and getUniqueKey.
		this.context = context;
		
		// 서버인증서를 변환한 후 base64 encoding하여 저장
		try {
			// If s.a or d.b throws m, SERVERCERT is cleared so that encFnc fails with -4001.
			// The SID is set either way.
			byte[] diffus = s.a(serverCert);
			KSW_EncDecManager.setSERVERCERT(new String(d.b(diffus)));
		} catch (m e2) {
			KSW_EncDecManager.setSERVERCERT("");
		}
		
		// This overwrites the SID seen by every other KSW_Enc and every caller of
		// KSW_EncDecManager.
		KSW_EncDecManager.setSID(sid);

	}

	public String encFnc(String strInput) throws KSW_Exception {
		return encFnc(strInput, true);
	}
	
	public String encFnc(String strInput, boolean isBase64) throws KSW_Exception {
		// The input and output strings use the platform default charset.
		byte[] bInput = strInput.getBytes();
		byte[] output = encFnc(bInput, isBase64);
		return new String(output);
	}
	
	public byte[] encFnc(byte[] bInput) throws KSW_Exception {
		return this.encFnc(bInput, true);
	}
}
