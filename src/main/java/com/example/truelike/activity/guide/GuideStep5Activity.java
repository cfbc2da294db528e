/*
 * Guide step 5 shows a device- and locale-specific picture for one second, then opens
 * PlayerActivity and closes itself. onCreate queues a delayed message on OpenPlayerHandler, which
 * does the switch on the main thread. deviceType only chooses the picture and is not handed to the
 * player. Step 4 opens this screen when the device probe succeeded.
 */
package com.example.truelike.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

public class GuideStep5Activity extends Activity{

	/**
	 * Read from the intent extra, 0 when absent; values 1 to 5 pick a picture, anything else
	 * leaves the layout's own background.
	 */
	private int deviceType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since Android refuses window features after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_guide_step5_1);
		
		deviceType = getIntent().getIntExtra("deviceType", 0);
		
		// Same choice as step 4 with the _5 drawables: a "zh" prefix uses unsuffixed names, "ja"
		// the _ja ones, all other languages _en, with _hd chosen when Utils.needHDResource is
		// true. Example: language "ja", needHDResource false, deviceType 2 gives pd60_5_ja.
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		if (language.startsWith ("zh")) {			
			if (Utils.needHDResource(this)) {	
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5_hd);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5_hd);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5_hd);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5_hd);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5_hd);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5);
				}				
			}	
		}else if (language.startsWith ("ja")) {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5_hd_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5_hd_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5_hd_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5_hd_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5_hd_ja);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5_ja);
				}			
			}		
		}else {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5_hd_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5_hd_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5_hd_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5_hd_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5_hd_en);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_5_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_5_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_5_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_5_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_5_en);
				}				
			}	
		}	
		
		// Posts code 1 after 1000 ms on the main looper; nothing here removes it, so it stays
		// queued if the screen goes away and handleMessage's own check decides whether it acts.
		handler.sendEmptyMessageDelayed(1, 1000);
	}
	
	/**
	 * Created at construction on the main thread, so the delayed message is handled there; as a
	 * field it exists before onCreate posts to it.
	 */
	private OpenPlayerHandler handler = new OpenPlayerHandler();
	
	class OpenPlayerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen left or recreated within the second opens no player.
			if (msg.what == 1 && !isFinishing() && !isDestroyed()) {
				// Finishing right after the start keeps this screen off the back stack, so back
				// from the player does not return here.
				Intent intent = new Intent(GuideStep5Activity.this, PlayerActivity.class);		
				startActivity(intent);
				GuideStep5Activity.this.finish();	
			}
		}
	}
}
