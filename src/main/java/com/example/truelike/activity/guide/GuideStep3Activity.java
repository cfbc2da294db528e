/*
 * Third step of the setup guide: it shows the step-three picture for the chosen model, sends the
 * user to the system Wi-Fi settings, and moves on to step four once they come back. The flow
 * depends on lifecycle order: btnOnClick sets toWiFiSetting and opens the settings screen, this
 * activity is paused behind it, and on return onResume sees the flag, starts GuideStep4Activity
 * with the same deviceType and finishes. onSaveInstanceState and onCreate carry the flag under the
 * "toWiFiSetting" key.
 */
package com.example.truelike.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

public class GuideStep3Activity extends Activity {
	private int deviceType= 0;
	/**
	 * Only the nextStep button sets this, and it is kept across a recreation. It tells onResume
	 * that the settings screen has been opened.
	 */
	private boolean toWiFiSetting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_step3);
		// Not written to the saved state; after a recreation getIntent returns the launching
		// intent again, so the extra is read back here.
		deviceType = this.getIntent().getIntExtra("deviceType", 0);
		// The bundle is null on a first launch, so the flag starts false; the key has to match the
		// one written in onSaveInstanceState.
		toWiFiSetting = savedInstanceState != null && savedInstanceState.getBoolean("toWiFiSetting");
		
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		// Background choice follows the same language, HD and device type pattern as the earlier
		// steps; for example deviceType 1 on a Chinese device without HD gives pd50_3.
		if (language.startsWith("zh")) {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3_hd);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3_hd);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3_hd);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3_hd);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3_hd);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3);
				} 
			}			
		} else if (language.startsWith("ja")) {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3_hd_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3_hd_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3_hd_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3_hd_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3_hd_ja);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3_ja);
				} 	
			}			
		} else {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3_hd_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3_hd_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3_hd_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3_hd_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3_hd_en);
				}
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_3_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_3_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_3_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_3_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_3_en);
				}			
			}
		}
	}
	
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate on first display; the flag is still false then,
		// so the picture stays until the user taps next.
		super.onResume() ;
		// Returning from the Wi-Fi settings moves on to the next step
		if (toWiFiSetting) {
			Intent intent = new Intent(GuideStep3Activity.this, GuideStep4Activity.class);
			intent.putExtra("deviceType", deviceType);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs before the system may destroy this activity, for example while the settings screen
		// covers it; without this line a recreated instance would start with the flag false and
		// stay on step 3.
		outState.putBoolean("toWiFiSetting", toWiFiSetting);
	}
	
	public void btnOnClick (View view) {
		switch (view.getId()) {
		case R.id.exitBtn:
			// Leaves the guide without opening settings or going to step 4.
			finish();
			break;
		case R.id.nextStep:
			// Must be set before leaving, because the flag is the only thing onResume checks to
			// tell a return from settings apart from a first display.
			toWiFiSetting = true;
			// This activity is not finished here, so returning from settings resumes it, and that
			// resume starts step 4.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			break;
		}
	}

}
