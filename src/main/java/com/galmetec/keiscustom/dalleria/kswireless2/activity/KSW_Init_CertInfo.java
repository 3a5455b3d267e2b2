/*
 * Fills the certificate summary views of an activity that has already set its content view, using
 * the certificate that KSW_Filter reports as selected. The certificate is fetched once in the
 * constructor, so init shows the selection as it was when this object was made. Values are
 * prefixed with fixed labels, and the icon is chosen by the sign of an integer from the
 * certificate.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvetra.ks.f;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Filter;
import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

public class KSW_Init_CertInfo {

	f userCert = null;
	Activity activity = null;
	
	public KSW_Init_CertInfo(Activity activity) {
		
		this.activity = activity;
		// Fetched here instead of in init, so a later change of selection is not picked up by this
		// instance.
		userCert = KSW_Filter.getSelectedUserCert();
	}
	
	public void init() {
		
		ImageView img_cert = (ImageView) activity.findViewById(KSW_Res.getResource("img_cert", "id", activity));
		
		TextView txt_explain = (TextView) activity.findViewById(KSW_Res.getResource("txt_explain", "id", activity));
		
		TextView txt_subject = (TextView) activity.findViewById(KSW_Res.getResource("txt_subject", "id", activity));
		
		TextView txt_issuer = (TextView) activity.findViewById(KSW_Res.getResource("txt_issuer", "id", activity));
		
		TextView txt_expiredday = (TextView) activity.findViewById(KSW_Res.getResource("txt_expiredday", "id", activity));
		
		txt_explain.setText("공동인증서(" + userCert.k() + ")");
		txt_subject.setText(userCert.o());
		txt_issuer.setText("발급자 : " + userCert.e());
		txt_expiredday.setText("만료일 : " + userCert.c());
		
		// Zero, negative and positive values map to the same three icons as in
		// KSW_CertItemAdapter.
		int expiredImg = userCert.q();
		if(expiredImg == 0)
			img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_expire", "drawable", activity));
		else if(expiredImg < 0)
			img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_expired", "drawable", activity));
		else if(expiredImg > 0)
			img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_normal", "drawable", activity));
		
	}
}
