package com.galmetec.keiscustom.dalleria.kswireless2.makeValue;

import android.content.Context;

import com.selvetra.ks.D;
import com.selvetra.ks.f;
import com.selvetra.ks.i;
import com.selvetra.ks.m;
import com.selvetra.ks.s;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Encoder;

/**
 * 기타 함수 제공 클래스
 * 
 */
public class KSW_Util {
	f userCert = null;
	private String passWord = null;
	private String encoding = null;

	public KSW_Util(f userCert, String passWord, String encoding) {
		this.userCert = userCert;
		this.passWord = passWord;
		this.encoding = encoding;
	}

	/**
	 * 패스워드 입력창에서 입력한 패스워드가 맞는지 확인하는 함수입니다.
	 * 
	 * @return 비밀번호 일치 여부
	 */
	public boolean checkPwd() {
		return i.c(userCert,passWord);
	}

	/**
	 * 암호화된 VID를 사용한 암호화 입니다.
	 * 
	 * @param encodedVid
	 *            암호화된 VID
	 * @param data
	 *            암호화할 정보
	 * @return 인코딩된 결과값
	 * @throws KSW_Exception 
	 */
	public String eVid1(String encodedVid, String data) throws KSW_Exception {
		byte[] vid = null;

		try {
			vid = s.a(encodedVid);

		} catch (m e) {
			throw new KSW_Exception(-4217);
		}

		// 인증서 비밀번호로 키를 가져온다.
		byte[] key = i.j(userCert.j(),passWord);
		if (key == null)
			return null;

		// EVid방식의 Key 재생성 함수 호출
		byte[] sessionKey = new byte[10000]; // 충분히 큰 버퍼를 적재
		int resKey = D.g(sessionKey, data.getBytes(),
				data.getBytes().length, key, key.length, vid, vid.length);

		byte[] sessionKey2 = new byte[resKey];
		System.arraycopy(sessionKey, 0, sessionKey2, 0, sessionKey2.length);

		return KSW_Encoder.makeEncodedValue(sessionKey2, encoding);
	}

	/**
	 * 암호화된 VID를 사용한 암호화 입니다.
	 * 
	 * @param encodedVid
	 *            암호화된 VID
	 * @return 인코딩된 결과값
	 * @throws KSW_Exception 
	 */
	public String eVid2(String encodedVid) throws KSW_Exception {
		byte[] vid = null;

		try {
			vid = s.a(encodedVid);

		} catch (m e) {
			throw new KSW_Exception(-4217);
		}

		// 인증서 비밀번호로 키를 가져온다.
		byte[] key = i.i(userCert, passWord);
		if (key == null)
			return null;

		// EVid방식의 Key 재생성 함수 호출
		byte[] sessionKey = new byte[10000]; // 충분히 큰 버퍼를 적재

		int resKey = D.h(sessionKey,key, key.length, vid, vid.length);

		byte[] sessionKey2 = new byte[resKey];
		System.arraycopy(sessionKey, 0, sessionKey2, 0, sessionKey2.length);
		
		return KSW_Encoder.makeEncodedValue(sessionKey2, encoding);
	}

	/**
	 * 코스콤 표준 VID 함수 입니다.
	 * 
	 * @return 인코딩된 결과값
	 * @throws KSW_Exception 
	 */
	public String ksbVid1() throws KSW_Exception {

		byte[] sessionKey = i.i(userCert, passWord);

		return KSW_Encoder.makeEncodedValue(sessionKey, encoding);
	}

	/**
	 * 코스콤 표준 VID 함수 입니다.
	 * 
	 * @return 인코딩된 결과값
	 * @throws KSW_Exception 
	 */
	public String ksbVid2() throws KSW_Exception {

		byte[] sessionKey = i.i(userCert, passWord);

		return KSW_Encoder.makeEncodedValue(sessionKey, encoding);
	}

	/**
	 * R 값을 인코딩하여 반환하는 함수 입니다.
	 * 
	 * @return 인코딩된 결과값
	 * @throws KSW_Exception 
	 */
	public String r() throws KSW_Exception {

		byte[] vid = i.i(userCert,passWord);

		return KSW_Encoder.makeEncodedValue(vid, encoding);
	}
	
	/**
	 * 다른 클래스에서 SSL 또는 서명을 요청 했을때 사용자의 인증서를 자동으로 선택하기 위한 생성자 입니다.
	 * 
	 * @param signCert
	 *            팝업창을 띄우지않고 사용자 자동으로 선택할
	 *            사용자의 인증서 입니다.
	 * @param passWord
	 *            인증서 비밀번호
	 * @param encoding
	 *            (인코딩 옵션)
	 * @param context
	 *            컨텍스트 입니다.
	 */
	public KSW_Util(String signCert, String passWord, String encoding, Context context) {
		KSW_CertificateListLoader loader = KSW_CertificateListLoader.getInstance();
		this.userCert = loader.getCertificate(signCert, context);
		this.passWord = passWord;
		this.encoding = encoding;

	}

}
