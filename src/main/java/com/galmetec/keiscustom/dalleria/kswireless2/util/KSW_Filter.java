/*
 * Holds process-wide static settings that KSW_CertificateListLoader reads. The issuer and policy
 * filters start empty, which means no filtering, and getCertificateList resets both to empty after
 * each listing. The selected f starts as null.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.util;

import com.selvetra.ks.f;

public class KSW_Filter {
	private static f selectedUserCert = null;
	private static String issuerCertFilter = "";
	private static String policyOidCertFilter = "";
	
	
	public static String getIssuerCertFilter() {
		return issuerCertFilter;
	}
	public static String getPolicyOidCertFilter() {
		return policyOidCertFilter;
	}
	public static f getSelectedUserCert() {
		return selectedUserCert;
	}
	
	public static void setIssuerCertFilter(String issuerCertFilter) {
		KSW_Filter.issuerCertFilter = issuerCertFilter;
	}
	public static void setPolicyOidCertFilter(String policyOidCertFilter) {
		KSW_Filter.policyOidCertFilter = policyOidCertFilter;
	}
	public static void setSelectedUserCert(f selectedUserCert) {
		KSW_Filter.selectedUserCert = selectedUserCert;
	}
	
	
	
}
