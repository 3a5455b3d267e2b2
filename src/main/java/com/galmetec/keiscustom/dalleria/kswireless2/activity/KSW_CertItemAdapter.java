/*
 * Renders each KSW_CertItem in a list row from the ksw_certitem layout. It reads each item as a
 * HashMap by the keys policy, subjectName, issuerName, expiredTime and expiredImg. Recycled rows
 * are reused, and every child view is null-checked, so a layout may leave any of them out.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

import java.util.ArrayList;
import java.util.HashMap;

public class KSW_CertItemAdapter extends ArrayAdapter<KSW_CertItem> {

	Context context = null;
	ArrayList<KSW_CertItem> certItem = null;
	
	public KSW_CertItemAdapter(Context context, int paramInt,
			ArrayList<KSW_CertItem> certItem) {
		super(context, paramInt, certItem);
		this.context = context;
		this.certItem = certItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		// Inflates a new row only when the list offers no recycled view.
		if(convertView == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(KSW_Res.getResource("ksw_certitem", "layout", this.context), null);
		}
		
		// Assigning to a raw HashMap compiles only because KSW_CertItem is a HashMap subtype.
		HashMap item = certItem.get(position);
		if(item != null) {
			
			TextView txt_explain = (TextView) v.findViewById(KSW_Res.getResource("txt_explain", "id", this.context));
			TextView txt_subject = (TextView) v.findViewById(KSW_Res.getResource("txt_subject", "id", this.context));
			TextView txt_issuer = (TextView) v.findViewById(KSW_Res.getResource("txt_issuer", "id", this.context));
			TextView txt_expiredday = (TextView) v.findViewById(KSW_Res.getResource("txt_expiredday", "id", this.context));
			ImageView img_cert = (ImageView) v.findViewById(KSW_Res.getResource("img_cert", "id", this.context));
			
			if(txt_explain != null)
				txt_explain.setText((String) item.get("policy"));
			
			if(txt_subject != null) {
				String temp = (String) item.get("subjectName");
				// Long names are cut to 15 characters plus "...": a 20-character name shows as 18
				// characters, while a name of exactly 15 characters is shown unchanged.
				if(temp.length() > 15) {
					txt_subject.setText(temp.substring(0, 15) + "...");
				} else {
					txt_subject.setText(temp);
				}
				
			}
			
			if(txt_issuer != null) {
				txt_issuer.setText((String) item.get("issuerName"));
			}
			
			if(txt_expiredday != null) {
				txt_expiredday.setText((String) item.get("expiredTime"));
			}
			
			if(img_cert != null) {
				
				// The sign of expiredImg picks the icon: zero gives the expire icon, a negative
				// value the expired icon, and a positive value the normal icon, the same rule
				// KSW_Init_CertInfo applies.
				int expiredImg = (Integer)item.get("expiredImg");
				if(expiredImg == 0)
					img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_expire", "drawable", this.context));
				else if(expiredImg < 0)
					img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_expired", "drawable", this.context));
				else if(expiredImg > 0)
					img_cert.setBackgroundResource(KSW_Res.getResource("ksw_icon_cert_normal", "drawable", this.context));
			}
		}
		return v;
	}
}
