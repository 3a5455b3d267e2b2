package com.galmetec.keiscustom.dalleria.kswireless2.util;

import com.selvetra.ks.d;
import com.selvetra.ks.n;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;

/**
 * KSW_Encoder 클래스는 base64, hex_lower, hex_upper 결과값을 만들기 위한 인코더입니다.
 * 
 *
 */
public class KSW_Encoder {
	/**
	 * 원하는 타입으로 인코딩된 값을 반환하는 메소드입니다.
	 * 
	 * @param origin
	 *            암호화된 데이터
	 * @param encoding
	 *            인코딩 옵션
	 * @return 인코딩된 결과물
	 * @throws KSW_Exception 
	 */
	public static String makeEncodedValue(byte[] origin, String encoding) throws KSW_Exception {
		String encodedVaule = null;

		if (origin != null) {
			if (!encoding.equals("hex_lower") && !encoding.equals("hex_upper")) {
				try {
					encodedVaule = new String(d.b(origin));	
					
				} catch (Exception e) {
					throw new KSW_Exception(-4031);
				}
			} else if (encoding.equals("hex_lower")) {
				encodedVaule = n.b(origin);
			} else if (encoding.equals("hex_upper")) {
				encodedVaule = n.c(origin);
			}
		}
		return encodedVaule;
	}
}
