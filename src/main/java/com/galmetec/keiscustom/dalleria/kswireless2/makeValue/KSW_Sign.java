package com.galmetec.keiscustom.dalleria.kswireless2.makeValue;

import android.content.Context;

import com.selvetra.ks.D;
import com.selvetra.ks.KsException;
import com.selvetra.ks.f;
import com.selvetra.ks.m;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_CertificateListLoader;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Encoder;

import java.util.Vector;

// 서명값 관련 클래스입니다.
public class KSW_Sign {
	private String passWord = null;
	private String plainText = null;
	private String encoding = null;

	Vector<?> userCerts = null;
	f userCert = null;

	/**
	 * KSW_Sign 생성자 입니다.
	 * 
	 * @param userCert
	 *            사용자 인증서(패스워드 입력 플러그인에서 선택한 인증서)
	 * @param passWord
	 *            인증서 비밀번호(패스워드 입력 플러그인에서 입력한 비밀번호)
	 * @param plainText
	 *            서명 원문
	 * @param encoding
	 *            (인코딩 옵션)
	 */
	public KSW_Sign(f userCert, String passWord,String plainText, String encoding) {
		this.userCert = userCert;
		this.passWord = passWord;
		this.plainText = plainText;
		this.encoding = encoding;
	}

	/**
	 * 코스콤 전자서명 본문포함 서명 입니다.
	 * 
	 * @return 인코딩된 서명값
	 * @throws KSW_Exception
	 */
	public String koscom_Full() throws KSW_Exception {
		try {
			byte[] signByte = D.n(userCert, plainText, passWord);
			return KSW_Encoder.makeEncodedValue(signByte, encoding);
		} catch (m e) {
			if (Integer.parseInt(e.getMessage()) == KsException.ERR_PASSWORD) {
				throw new KSW_Exception(-4209);
			} else {
				throw new KSW_Exception(-4213);
			}
		}
	}

	/**
	 * 코스콤 전자서명 본문제외 서명 입니다.
	 * 
	 * @return 인코딩된 서명값
	 * @throws KSW_Exception
	 */
	public String koscom_Simple() throws KSW_Exception {
		try {
			byte[] signByte = D.k(userCert, plainText, passWord);
			return KSW_Encoder.makeEncodedValue(signByte, encoding);
		} catch (m e) {
			if (Integer.parseInt(e.getMessage()) == KsException.ERR_PASSWORD) {
				throw new KSW_Exception(-4209);
			} else {
				throw new KSW_Exception(-4213);
			}
		}
	}

	/**
	 * CMS 본문포함 서명 입니다.
	 * 
	 * @return 인코딩된 서명값
	 * @throws KSW_Exception
	 */
	public String sign_Cms() throws KSW_Exception {
		try {
			byte[] signByte = D.e(userCert, plainText, passWord);
			return KSW_Encoder.makeEncodedValue(signByte, encoding);
		} catch (m e) {
			if (e.getMessage().contains(String.valueOf(KsException.ERR_PASSWORD))) {
				throw new KSW_Exception(-4209);
			} else {
				throw new KSW_Exception(-4213);
			}
		}
	}

	/**
	 * CMS 본문제외 서명 입니다.
	 * 
	 * @return 인코딩된 서명값
	 * @throws KSW_Exception
	 */
	public String sign_Simple() throws KSW_Exception {
		try {
			byte[] signByte = D.c(userCert, plainText, passWord);
			return KSW_Encoder.makeEncodedValue(signByte, encoding);
		} catch (m e) {
			if (Integer.parseInt(e.getMessage()) == KsException.ERR_PASSWORD) {
				throw new KSW_Exception(-4209);
			} else {
				throw new KSW_Exception(-4213);
			}
		}
	}
	
	/**
	 * 다른 클래스에서 서명을 요청 했을때 사용자의 인증서를 자동으로 선택하기 위한 생성자 입니다.
	 * 
	 * @param signCert
	 *            팝업창을 띄우지않고 사용자 자동으로 선택할 사용자의 인증서 입니다.
	 * @param passWord
	 *            인증서 비밀번호
	 * @param plainText
	 *            서명원문
	 * @param encoding
	 *            (인코딩 옵션)
	 * @param context
	 *            컨텍스트 입니다.
	 */
	public KSW_Sign(String signCert, String passWord, String plainText,
			String encoding, Context context) {
		KSW_CertificateListLoader loader = KSW_CertificateListLoader
				.getInstance();
		this.userCert = loader.getCertificate(signCert, context);
		this.passWord = passWord;
		this.plainText = plainText;
		this.encoding = encoding;
	}
}
