package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.content.Context;

/**
 * 리소스 이름으로 리소스 ID를 찾는 클래스 입니다.
 *
 */
public class KSW_Res {

	/**
	 * 리소스 ID를 반환하는 함수 입니다.
	 *
	 * @param name 리소스 이름
	 * @param type 리소스 타입 (layout, id, drawable ...)
	 * @param context 컨텍스트
	 * @return 리소스 ID (없으면 0)
	 */
	public static int getResource(String name, String type, Context context) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
