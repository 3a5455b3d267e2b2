/*
 * Sets up a screen's shared top bar: the constructor wires the back and close buttons straight
 * away, and init_top_title then sets the title texts. Both lookups go through the activity passed
 * in, so its content view must already be set. Back returns code 103 with the bundle unchanged,
 * and close marks the bundle with STATUS "0" and returns code 101.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmetec.keiscustom.dalleria.kswireless2.util.KSW_Res;

public class KSW_Init_UI {

	/**
	 * The activity is used for view lookups and is the one finished by the buttons; the bundle is
	 * whatever the activity received and is passed back as its result.
	 */
	Activity activity = null;
	Bundle bundle = null;
	
	public KSW_Init_UI(Activity activity, Bundle bundle) {
		
		this.activity = activity;
		this.bundle = bundle;
		
		init_top_back();
	}
	
	private void init_top_back() {
		
		ImageButton btn_back = (ImageButton) activity.findViewById(KSW_Res.getResource("btn_back", "id", activity));
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent extraIntent = new Intent();
				extraIntent.putExtra("BUNDLE", bundle );
				activity.setResult(103, extraIntent);
				activity.finish();
				
			}
		});
		
		ImageButton btn_close = (ImageButton) activity.findViewById(KSW_Res.getResource("btn_close", "id", activity));
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent extraIntent = new Intent();
				// This modifies the same Bundle instance the activity holds, not a copy, before it
				// is returned with code 101.
				bundle.putString("STATUS", "0");
				extraIntent.putExtra("BUNDLE", bundle );
				activity.setResult(101, extraIntent);
				activity.finish();
				
			}
		});
	}
	
	public void init_top_title(String topTitle, String stepTitle) {
		
		TextView txt_topTitle = (TextView) activity.findViewById(KSW_Res.getResource("txt_top_title_public", "id", activity));
		txt_topTitle.setText(topTitle);
		
		// Only null skips the step view; an empty string still sets it and clears any earlier
		// text.
		if(stepTitle != null) {
			TextView txt_topTitleStep = (TextView) activity.findViewById(KSW_Res.getResource("txt_top_title_step_public", "id", activity));
			txt_topTitleStep.setText(stepTitle);
		}
	}
}
