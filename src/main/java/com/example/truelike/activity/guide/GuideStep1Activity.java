/*
 * First step of the device setup guide: it shows a full-screen instruction picture for the model
 * chosen on the selection screen and passes that model on to the second step. The model arrives as
 * the integer "deviceType" extra. The picture set on mainLayout depends on three things: the
 * device language (Chinese, Japanese or any other), whether Utils.needHDResource asks for
 * high-resolution art, and the device type from 1 to 5. The exit button closes the guide, and the
 * next button starts GuideStep2Activity with the same device type and closes this step.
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

public class GuideStep1Activity extends Activity {
	/**
	 * Model number from the launching intent; it is 0 when the extra is missing, and then no
	 * branch below matches and the layout's own background stays.
	 */
	private int deviceType= 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_step1);
		deviceType = this.getIntent().getIntExtra("deviceType", 0);
		
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		// Chinese uses the unsuffixed drawables, Japanese the _ja ones and every other language
		// the _en ones; for example deviceType 5 on a Japanese device without HD gives pd70_1_ja.
		if (language.startsWith("zh")) {
			// The answer picks between the _hd drawables and the plain ones; the same check is
			// repeated in each language branch.
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1_hd);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1_hd);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1_hd);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1_hd);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1_hd);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1);
				} 	
			}			
		} else if (language.startsWith("ja")) {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1_hd_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1_hd_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1_hd_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1_hd_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1_hd_ja);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1_ja);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1_ja);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1_ja);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1_ja);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1_ja);
				} 	
			}			
		} else {
			if (Utils.needHDResource(this)) {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1_hd_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1_hd_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1_hd_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1_hd_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1_hd_en);
				} 
			} else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_1_en);
				} else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_1_en);
				} else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_1_en);
				} else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_1_en);
				} else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_1_en);
				} 	
			}
		}
	}

	public void btnOnClick (View view) {
		switch (view.getId()) {
		case R.id.exitBtn:
			finish();
			break;
		// Forwards the device type so step 2 shows pictures for the same model; finish removes
		// this step from the back stack, so Back from step 2 does not return here.
		case R.id.nextStep:
			Intent intent = new Intent(GuideStep1Activity.this, GuideStep2Activity.class);
			intent.putExtra("deviceType", deviceType);
			startActivity(intent);
			finish();
			break;
		}
	}
}
