package com.galmetec.keiscustom.dalleria.kswireless2.makeValue;

import com.selvetra.ks.KsException;
import com.selvetra.ks.f;
import com.selvetra.ks.i;
import com.selvetra.ks.m;

public class KSW_Manage {
	// 사용자의 인증서 객체
	f userCert = null;

	/**
	 * 인증서 비밀번호를 변경 및 사용자인증 하는 클래스입니다.
	 * 
	 * @param userCert
	 *            인증서 객체
	 */
	public KSW_Manage(f userCert) {
		this.userCert = userCert;
	}

	/**
	 * 비밀번호 변경 함수입니다.
	 * 
	 * @param currentPassword
	 *            현재 비밀번호
	 * @param newPassword
	 *            새로운 비밀번호
	 * @param confirmPassword
	 *            새로운 비밀번호 확인
	 * @return 결과 코드 (성공 시 0)
	 */
	public int changePassword(String currentPassword, String newPassword,
			String confirmPassword) {
		int result = 0;

		if (currentPassword.equals("")) {
			result = -4201;
		} else if (!i.d(userCert.j(), currentPassword)) {
			result = -4202;
		} else if (currentPassword.equals(newPassword)
				|| currentPassword.equals(confirmPassword)) {
			result = -4203;
		} else if (newPassword.equals("")) {
			result = -4204;
		} else if (confirmPassword.equals("")) {
			result = -4205;
		} else if (!newPassword.equals(confirmPassword)) {
			result = -4206;
		} else {
			result = i.b(userCert.j(), currentPassword,newPassword);

			if (result != 0)
				result = -4207;
		}

		return result;
	}

	/**
	 * 사용자 인증 함수입니다.
	 * 
	 * @param idn
	 *            본인확인 번호
	 * @param password
	 *            비밀번호
	 * @return 결과 코드 (성공 시 0)
	 */
	public int verifyIdn(String idn, String password) {
		int result = 0;

		if (password.equals("")) {
			result = -4208;
		} else if (idn.equals("")) {
			result = -4210;
		} else {
			result = i.n(userCert.j(), password,idn);

			if (result == 0)
				result = result;
			else if (result == KsException.ERR_PASSWORD)
				result = -4209;
			else if (result == m.ERR_IDENTITY_MISMATCH)
				result = -4211;
			else
				result = -4212;
		}

		return result;
	}
}
