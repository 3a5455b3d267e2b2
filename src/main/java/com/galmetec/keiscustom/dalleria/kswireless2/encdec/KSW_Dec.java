package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.selvetra.ks.B;
import com.selvetra.ks.b_2;
import com.selvetra.ks.m;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;

import java.security.MessageDigest;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * Decrypts input laid out as sid (20) + cipher length (4) + cipher + MAC (20), using the keyset
 * stored in KSW_EncDecDB under that sid. For example, a 32-byte cipher gives 20 + 4 + 32 + 20 = 76
 * bytes after base64 decoding.
 */
public class KSW_Dec {
	
	/**
	 * 핵심보안 모바일 라이브러리의 sid 길이입니다.
	 */
	private final int SID_LEN = 20;
	
	/**
	 * 핵심보안 모바일 라이브러리의 cipher 길이입니다.
	 */
	private final int CIPHER_LEN = 4;
	
	/**
	 * 핵심보안 모바일 라이브러리의 iv 길이입니다.
	 */
	private final int IV_LEN = 16;
	
	/**
	 * 핵심보안 모바일 라이브러리의 key 길이입니다.
	 */
	private final int KEY_LEN = 16;
	
	/**
	 * 핵심보안 모바일 라이브러리의 mac 길이입니다.
	 */
	private final int MACKEY_LEN = 20;
	
	/**
	 * 암호화 DB 생성 시 사용될 iv의 길이입니다.
	 */
	private final int ENC_DB_IV_LEN = 32;
	
	/**
	 * 암호화 DB 생성 시 사용될 key의 길이입니다.
	 */
	private final int ENC_DB_KEY_LEN = 32;
	
	/**
	 * 암호화 DB 생성 시 사용될 mac의 길이입니다.
	 */
	private final int ENC_DB_MAC_KEY_LEN = 32;
	
	/**
	 * 핵심보안 모바일 라이브러리에서 사용되는 KDF 길이입니다.
	 */
	private final int KDF_LEN = 20;
	
	/**
	 * 핵심보안 모바일 라이브러리를 사용하기 위해 필요한 Context입니다.
	 */
	private Context context = null;
	
	/**
	 * 4byte 배열을 int값으로 변경해줍니다.
	 * @param b 변경할 byte 배열
	 * @return 변경된 int값
	 */
	private final int byteArrayToInt(byte[] b) { 
		// The bytes are read big-endian, so {0x00, 0x00, 0x01, 0x00} gives 256. A first byte of
		// 0x80 or more gives a negative value, which decFnc rejects.
		return b[0]<<24 & 0xff000000|
				b[1]<<16 & 0x00ff0000|
				b[2]<< 8 & 0x0000ff00|
				b[3]<< 0 & 0x000000ff;
	}
	
	/**
	 * 데이터베이스로부터 Key데이터를 가져옵니다.
	 * @param sid 암호화 모듈 키 식별자
	 * @return key byte값
	 */
	private byte[] getKeyFromDatabase(byte[] sid) {
		// The sid bytes become the lookup string through the platform default charset, so they
		// must match the SID string the keyset was stored under.
		String id = new String(sid);
		// Returns null when no entry exists for this sid; decFnc turns that into -4104.
		return KSW_EncDecDB.getInstance().getValue(id);
	}
	
	/**
	 * Mac값을 반환합니다.
	 * @param MacKey Mac을 생성하기 위한 Key
	 * @param data Mac을 생성하기 위한 source data
	 * @return mac
	 */
	private byte[] getMac(byte[] MacKey, byte[] data) {		
		com.selvetra.ks.o h = new com.selvetra.ks.o(MacKey);
		h.b(data);
		return h.a();
	}
	
	/**
	 * 고유한 IV 값을 얻습니다.
	 * SIM serial 정보를 통한 고유한 데이터를 생성한 후
	 * 앞의 16byte 만을 잘라서 사용합니다.
	 * @return 고유한 IV byte값
	 */
	private byte[] getUniqueIv(){
		
		String infoString = "";		
		// API 29 and above: the same per-process value KSW_Enc derived its IV from.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			infoString += KSW_Enc.PROCESS_UUID;
		} else {
			TelephonyManager mTelephonyMgr;   
			// Concatenating a null serial yields the text "null", so the derivation still gets a
			// non-null input.
			mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			infoString += mTelephonyMgr.getSimSerialNumber();
		}
		
		byte infoByte[] = infoString.getBytes();
		byte srcByte[] = new byte[KDF_LEN];
		byte dstByte[] = new byte[IV_LEN];
						
		// This fills a KDF_LEN (20) byte buffer, and only its first IV_LEN (16) bytes are kept
		// below.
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
		
		// A null ANDROID_ID also becomes the text "null" through string concatenation.
		infoString += Settings.Secure.getString(context.getContentResolver(),  
		          Settings.Secure.ANDROID_ID);
		
		byte infoByte[] = infoString.getBytes();
		byte srcByte[] = new byte[KDF_LEN];
		byte dstByte[] = new byte[KEY_LEN];
						
		// Same 20-to-16 byte truncation as in getUniqueIv, keeping KEY_LEN bytes.
		b_2.a(srcByte, infoByte, infoString.length());			
	    
	    System.arraycopy(srcByte, 0, dstByte, 0, KEY_LEN);
	    
	    return dstByte;		  
	}

	/**
	 * MAC 값을 검증합니다.
	 * @param input 원 데이터
	 * @param MacKey MAC 값을 생성하기 위한 Key
	 * @param enc_len 암호화된 데이터의 길이
	 * @return MAC 값 일치 여부
	 */
	private boolean macVerify(byte[] input, byte[] MacKey, int enc_len) {		
		// The MAC covers the sid, the length field and the cipher. For an enc_len of 32 that is
		// bytes 0 to 55, and the stored MAC is read from bytes 56 to 75.
		int mac_len = SID_LEN + CIPHER_LEN;		
		byte[] temp = new byte[mac_len + enc_len];
		System.arraycopy(input, 0, temp, 0, mac_len + enc_len);
		
		byte[] macData = getMac(MacKey, temp);	
		byte[] macData2 = new byte[MACKEY_LEN];
		System.arraycopy(input, mac_len + enc_len, macData2, 0, MACKEY_LEN);	 
		
		// Returns false when the two arrays differ in length as well as in content.
		return MessageDigest.isEqual(macData, macData2);		
	}
	
	public KSW_Dec(Context context) {
		this.context = context;
	}
	
	/**
	 * 입력 데이터 null, length 체크 (Exception처리)
	 * base64 encoding된 데이터인지 체크 (length = 4byte의 배수이어야 함) => base64 decoding
	 * sid, cipher len 추출
	 * memory 할당 가능성 체크 (Exception처리)
	 * 암호화된 데이터 추출
	 * 핵심보안 모바일 암호화 데이터베이스에서 key data 추출 (sid 이용) (Exception처리)
	 * mac key, iv, key 추출
	 * mac값 검증
	 * mac key, iv, key를 이용하여 복호화
	 * padding 체크
	 * data 복사
	 * 결과값 리턴 
	 * @param input 복호화할 데이터
	 * @param isBase64 입력 데이터가 base64 인코딩되어 있는지 여부
	 * @return 복호화된 데이터
	 * @throws KSW_Exception
	 */
	@SneakyThrows
	public byte[] decFnc(byte[] input, boolean isBase64) {
        // sid, cipher length, DB 키셋 버퍼
		byte[] sid = new byte[SID_LEN];
		byte[] iv = new byte[ENC_DB_IV_LEN];
		byte[] key = new byte[ENC_DB_KEY_LEN];
		byte[] macKey = new byte[ENC_DB_MAC_KEY_LEN];
		byte[] cipher_len_array = new byte[CIPHER_LEN];
		
		// 복호화 데이터가 없는 경우 [Exception]
		if(input == null || input.length == 0)            		
    		throw new KSW_Exception(-4218);
		
		// base64 데이터인지 체크하여 정상 base64 데이터인 경우에만 복호화할 수 있도록 적용
		// base64는 4byte의 배수이어야만 함
		if(isBase64) {
			// The length is checked on the encoded form before decoding, and a decode failure maps
			// to the same -4032.
			if(input.length % 4 != 0)
				throw new KSW_Exception(-4032);
			
			try {
				input = Base64.decode(input, Base64.DEFAULT);        
			}catch(Exception e) {
				throw new KSW_Exception(-4032);
			}
		}
		
		// An ArrayIndexOutOfBoundsException anywhere in this block is reported as -4227. This
		// covers input shorter than its declared fields and a padding byte larger than the output.
		try {	    
			// sid 추출
		    System.arraycopy(input, 0, sid, 0, SID_LEN);
		    // cipher length 추출
		    System.arraycopy(input, SID_LEN, cipher_len_array, 0, CIPHER_LEN);
		    // int타입의 cipher_len 계산
		    int cipher_len = byteArrayToInt(cipher_len_array);
		    
		    // 메모리 할당 가능성 체크 [Exception]
		    if((long) cipher_len > Runtime.getRuntime().freeMemory() || cipher_len < 0) 
		    	throw new KSW_Exception(-4012);
		    // The check above stops a negative or oversized length from reaching this allocation.
		    byte[] cipher = new byte[cipher_len];
		    // 암호화된 데이터 추출
		    System.arraycopy(input, SID_LEN + CIPHER_LEN, cipher, 0, cipher_len);		    
		
	        // key, Mac key, IV 추출		
	        byte[] db_value = getKeyFromDatabase(sid);
	        
	        // 데이터베이스에 sid값이 존재하지 않을 경우 해당 존재하지 않는다는 Exception 발생 [-4104]
	        if(db_value == null) 
	        	throw new KSW_Exception(-4104);
	        	
			// The stored value holds three 32-byte encrypted fields in the order iv, key, macKey,
			// matching KSW_EncDecDB.getValue.
			System.arraycopy(db_value, 0, iv, 0, ENC_DB_IV_LEN);		
			System.arraycopy(db_value, ENC_DB_IV_LEN, key, 0, ENC_DB_KEY_LEN);
			System.arraycopy(db_value, ENC_DB_IV_LEN+ENC_DB_KEY_LEN, macKey, 0, ENC_DB_MAC_KEY_LEN);		
			
			// iv and key are passed as null, so KSH_SEED_CBC_Decrypt_DB derives its own IV and key
			// again from the device values returned by getUniqueIv and getUniqueKey.
			KSW_EncDecCrypto encDecCrypto = new KSW_EncDecCrypto();
			key = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(key, null, null,
					getUniqueIv(), getUniqueKey());
			iv = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(iv, null, null,
					getUniqueIv(), getUniqueKey());
			macKey = encDecCrypto.KSH_SEED_CBC_Decrypt_DB(macKey, null, null,
					getUniqueIv(), getUniqueKey());
			
			// mac check [-4022]
			if(!macVerify(input, macKey, cipher_len))
				throw new KSW_Exception(-4022);
			

			//복호화 수행
			B ks_enc_B = new B();
			
			// The MAC is checked before this point, so altered input fails with -4022 without
			// being decrypted.
			byte[] output = null;
			try {
				// A library m exception becomes -4023.
				output = ks_enc_B.a(cipher, iv, key);
			}catch(m e) {
				throw new KSW_Exception(-4023);
			}
			
			// 검증 & 처리
			// padding 체크 [-4021]
			for(int i = (output[output.length - 1] & 0xFF), j = 1; j <= (output[output.length - 1] & 0xFF); ++j) {
				// Each of the last n bytes must equal n, where n is the last byte. An output
				// ending in 03 03 03 passes and loses 3 bytes, and a last byte of 0 removes
				// nothing.
				if((output[output.length - j] & 0xFF) != i)
					throw new KSW_Exception(-4021);
			}
			
			// padding 제거하고 data 복사한 배열 생성
			byte[] decData = new byte[output.length - (output[output.length - 1] & 0xFF)];
			System.arraycopy(output, 0, decData, 0, decData.length);
			
			return decData;
		}catch(ArrayIndexOutOfBoundsException e) {
			// 입력 데이터 길이 오류 [Exception]
			throw new KSW_Exception(-4227);
		}

	}
	
	// 인자값의 default 값을 true로 하며,
	// false를 넣어주는 경우 base64 verify 및 decode 부분을 제외하고 복호화할 수 있도록 함
	public String decFnc(String strInput) throws KSW_Exception {
		// Declares the KSW_Exception that decFnc(byte[], boolean) throws through @SneakyThrows, so the
		// page's callers can catch it.
		return decFnc(strInput, true);
	}
	
	public String decFnc(String strInput, boolean isBase64) {
		// Both the input and the result use the platform default charset.
		byte[] input = strInput.getBytes();
		byte[] output = decFnc(input, isBase64);
		return new String(output);
	}
	
	public byte[] decFnc(byte[] input) {
		return this.decFnc(input, true);
	}
}
