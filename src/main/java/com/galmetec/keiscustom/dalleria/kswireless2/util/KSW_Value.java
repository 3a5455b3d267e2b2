package com.galmetec.keiscustom.dalleria.kswireless2.util;

/**
 * 공통 설정값 클래스 입니다.
 *
 */
public class KSW_Value {

	/** 페이지와 주고받는 값의 URL 인코딩/디코딩 문자셋 */
	private static String encoding = "UTF-8";

	public static String getEncoding() {
		return encoding;
	}
}
