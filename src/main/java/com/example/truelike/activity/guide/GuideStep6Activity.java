/*
 * Guide step 6 is the screen step 4 opens when neither device probe answered; it shows a device-
 * and locale-specific picture and waits for the user. onCreate only sets the background, and
 * btnOnClick closes the screen when the nextStep view is pressed. No timers, threads or shared
 * state are used here.
 */
package com.example.truelike.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

public class GuideStep6Activity extends Activity{

	/**
	 * Read from the intent extra with default 0; only values 1 to 5 change the background.
	 */
	private int deviceType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_guide_step5_2);
		
		deviceType = getIntent().getIntExtra("deviceType", 0);
		
		// Chooses among the _6 drawables the same way steps 4 and 5 do: a "zh" language prefix
		// gets unsuffixed names, "ja" the _ja names, others _en, with _hd when
		// Utils.needHDResource returns true. Example: language "en", needHDResource true,
		// deviceType 5 gives pd70_6_hd_en; deviceType 0 sets nothing.
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		if (language.startsWith ("zh")) {			
			if (Utils.needHDResource(this)) {	
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6_hd);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6_hd);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6_hd);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6_hd);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6_hd);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6);
				}				
			}	
		}else if (language.startsWith ("ja")) {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6_hd_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6_hd_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6_hd_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6_hd_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6_hd_ja);
				}			
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6_ja);
				}			
			}		
		}else {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6_hd_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6_hd_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6_hd_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6_hd_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6_hd_en);
				}			
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_6_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_6_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_6_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_6_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_6_en);
				}				
			}		
		}	
	}
	
	/**
	 * Public with a single View parameter, the shape Android requires for a method named by a
	 * layout onClick attribute. It switches on the clicked view's id, so one handler can serve
	 * several buttons; only nextStep does anything.
	 */
	public void btnOnClick(View v) {
		switch (v.getId()) {
		case R.id.nextStep:
			// Only finishes this screen and starts nothing, so the user lands on whatever activity
			// is below it in the task.
			GuideStep6Activity.this.finish();
			break;
		default:
			break;
		}
	}
}
