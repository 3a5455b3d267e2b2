package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import com.selvetra.ks.f;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 인증서 목록의 한 줄: KSW_CertItemAdapter 가 읽는 policy, subjectName, issuerName, expiredTime,
 * expiredImg 값을 담는다.
 */
public class KSW_CertItem extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public KSW_CertItem(f userCert) throws UnsupportedEncodingException {
		put("policy", "공동인증서(" + userCert.k() + ")");
		put("subjectName", userCert.o());
		put("issuerName", "발급자 : " + userCert.e());
		put("expiredTime", "만료일 : " + userCert.c());
		put("expiredImg", Integer.valueOf(userCert.q()));
	}
}
