/*
 * Builds lists of f objects from h.h(context) and keeps the latest list in a static field that
 * every call overwrites. getCertificateList(Context) narrows that list by the issuer and policy
 * filters held in KSW_Filter and moves the entry whose n() equals the text in the ".lastestdn"
 * file to the front. It then resets both filters to empty, so a filter applies to one listing
 * only. The other two methods reload the full list and pick entries by n().
 */
package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.content.Context;
import android.util.Log;

import com.selvetra.ks.f;
import com.selvetra.ks.h;
import com.selvetra.ks.m;
import com.galmetec.keiscustom.dalleria.kswireless2.Exception.KSW_Exception;

import java.util.Vector;

import lombok.SneakyThrows;

public class KSW_CertificateListLoader {
	private static KSW_CertificateListLoader instance = null;
	private static Vector<f> userCerts = null;

	private KSW_CertificateListLoader() {

	}

	/**
	 * Creates the instance on the first call and returns that same instance afterward.
	 */
	public static KSW_CertificateListLoader getInstance() {
		if (instance == null) {
			instance = new KSW_CertificateListLoader();
		}
		return instance;
	}

	@SneakyThrows
	public Vector<f> getCertificateList(Context context) {
		try {
			Vector<f> tempCerts = null;
			// A null or empty issuer filter means no issuer narrowing; the policy filter below
			// then works on whatever this step produced.
			if (KSW_Filter.getIssuerCertFilter() != null
					&& !KSW_Filter.getIssuerCertFilter().equals(""))
				tempCerts = h.j(h.h(context),KSW_Filter.getIssuerCertFilter());
			else
				tempCerts = h.h(context);

			if (KSW_Filter.getPolicyOidCertFilter() != null
					&& !KSW_Filter.getPolicyOidCertFilter().equals(""))
				userCerts = h.l(tempCerts,
						KSW_Filter.getPolicyOidCertFilter());
			else
				userCerts = tempCerts;

			KSW_FileManager mgr = new KSW_FileManager(context);

			// 마지막으로 사용한 인증서를 목록의 맨 앞으로 옮긴다.
			String lastDn = mgr.readFile(".lastestdn");
			if (lastDn != null) {
				for (int i = 0; i < userCerts.size(); i++) {
					f c = userCerts.get(i);
					// A match is removed and reinserted at index 0; when readFile returns null,
					// the order stays as loaded.
					if (lastDn != null && c.n().equals(lastDn)) {
						userCerts.remove(i);
						userCerts.add(0, c);
					}
				}
			}
			
			KSW_Filter.setIssuerCertFilter("");
			KSW_Filter.setPolicyOidCertFilter("");
			return userCerts;
		} catch (m ke) {
			throw new m(-4214);
		}
	}

	@SneakyThrows
	public f getCertificate(String dn, Context context) {
		try {
			f result = null;
			userCerts = h.h(context);

			for (int i = 0; i < userCerts.size(); i++) {
				f c = userCerts.get(i);
				Log.e("JBT", c.o());
				// If several entries match, the last one wins; a null dn yields null.
				if (dn != null && c.n().equals(dn)) {
					result = c;
				}
			}

			return result;
		} catch (m ke) {
			throw new KSW_Exception(-4214);
		}
	}

	@SneakyThrows
	public Vector<f> getCertificateList(String dn,
			Context context) {
		try {
			userCerts = h.h(context);

			Vector<f> result = new Vector<f>();

			for (int i = 0; i < userCerts.size(); i++) {
				f c = userCerts.get(i);

				if (dn != null && c.n().equals(dn)) {
					result.add(c);
				}
			}

			return result;
		} catch (m te) {
			throw new m(-4214);
		}
	}
}
