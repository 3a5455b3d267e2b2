package com.galmetec.keiscustom.dalleria.kswireless2.util;

import com.selvetra.ks.G;
import com.selvetra.ks.b_2;
import com.selvetra.ks.d;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class KSW_AutoSignManager {

	private static String dn = "";
	private static String pw = "";
	private static String index = "";
	


	public static String getDn() {
		return dn;
	}

	public static String getPw() {
		// 패스워드 키 생성 및 IV 값 생성
		byte[] key_seed = new byte[20];
		byte[] iv_seed = new byte[20];
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		

		if (pw == null || pw.equals("") || index==null||index.equals("")) {
			return "";
		}else{
			
			byte[] index_seed = d.a(index);

			// key 생성
			b_2.b(key_seed, index_seed, index_seed.length);

			// iv_seed 생성
			b_2.c(iv_seed, key_seed, 20);

			// key_seed 에서 key 부분 생성
			System.arraycopy(key_seed, 0, key, 0, 16);

			// iv_seed 에서 iv 부분 생성
			System.arraycopy(iv_seed, 0, iv, 0, 16);
			
			
			// 패스워드 복호화
			byte[] password = G.a(
					d.a(pw), iv, key);
			return new String(password);
		}

	}

	public static void clear() {
		index = "";
		dn = "";
		pw = "";
	}

	public static void setDn(String dn) {
		KSW_AutoSignManager.dn = dn;
	}

	public static void setPw(String pw) {
		

		// 패스워드 암호화를 위한 seed 키 생성
		SecureRandom random = null;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
		}

		// 128 bit 키 생성위한 20byte 생성
		byte[] key_seed = random.generateSeed(20);

		// index, key, iv 생성을 위한 buffer
		byte[] key_seed2 = new byte[20];
		byte[] key_hash = new byte[20];
		byte[] iv_seed = new byte[20];
		byte[] key = new byte[16];
		byte[] iv = new byte[16];

		b_2.a(key_seed2, key_seed, key_seed.length);
		
		index = new String(d.b(key_seed2));

		// key 생성
		b_2.b(key_hash, key_seed2, 20);

		// iv_seed 생성
		b_2.c(iv_seed, key_hash, 20);

		// key_hash 에서 key 부분 생성
		System.arraycopy(key_hash, 0, key, 0, 16);

		// iv_seed 에서 iv 부분 생성
		System.arraycopy(iv_seed, 0, iv, 0, 16);

		byte[] b = pw.getBytes();
		// 패스워드 암호화
		b = G.b(b, iv, key);
		KSW_AutoSignManager.pw = new String(d.b(b));

	}
}
