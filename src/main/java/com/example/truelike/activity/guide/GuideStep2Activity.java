/*
 * Second step of the setup guide: it shows the step-two instruction picture for the model given in
 * the "deviceType" extra and then hands the same model on to the third step. The background of
 * mainLayout is chosen by device language, by Utils.needHDResource and by device type 1 to 5,
 * using the same numbering as the selection screen. The next button starts GuideStep3Activity and
 * closes this step.
 */
package com.example.truelike.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

public class GuideStep2Activity extends Activity {
	/**
	 * Comes from the launching intent and defaults to 0, a value no branch matches, so the layout
	 * background stays as it is.
	 */
	private int deviceType= 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since window features can only be requested before content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_step2);
		deviceType = this.getIntent().getIntExtra("deviceType", 0);
		
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		// Chinese picks the drawables without a language suffix, Japanese the _ja ones and all
		// others the _en ones; for example deviceType 3 on an English device that needs HD gives
		// c18_2_hd_en.
		if (language.startsWith("zh")) {
			// Chooses between the _hd art and the plain art, checked separately in each language
			// branch.
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2_hd);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2_hd);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2_hd);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2_hd);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2_hd);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2);
				} 	
			}			
		} else if (language.startsWith("ja")) {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2_hd_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2_hd_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2_hd_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2_hd_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2_hd_ja);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2_ja);
				} 	
			}			
		} else {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2_hd_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2_hd_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2_hd_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2_hd_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2_hd_en);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_2_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_2_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_2_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_2_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_2_en);
				} 	
			}
		}
	}
	
	/**
	 * Only nextStep is handled; taps from any other view do nothing, and unlike step 1 there is no
	 * exit case here.
	 */
	public void btnOnClick (View view) {
		switch (view.getId()) {
		case R.id.nextStep:
			Intent intent = new Intent(GuideStep2Activity.this, GuideStep3Activity.class);
			// Passes the same model on so step 3 can pick matching pictures.
			intent.putExtra("deviceType", deviceType);
			startActivity(intent);
			finish();
			break;
		}
	}

}
