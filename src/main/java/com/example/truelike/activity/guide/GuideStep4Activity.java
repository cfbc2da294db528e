/*
 * Guide step 4 shows a device-specific instruction picture, then probes the connected device over
 * HTTP on a background thread and routes to the next guide screen by the result. onCreate picks
 * the background, calls Utils.rebindNetwork and starts ValidataWiFi. The thread writes the shared
 * statics Utils.g_deviceType and Tabbar_device_fragment.g_ConnectSSID plus the "lastDeviceType"
 * preference, then posts code 1 or 2 to ProbeHandler, which starts step 5 or step 6 on the main
 * thread. deviceType arrives as an intent extra and is only passed along, never changed.
 */
package com.example.truelike.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.example.truelike.fragment.Tabbar_device_fragment;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.util.WiFiUtil;
import com.mykj.zfxf.R;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

public class GuideStep4Activity extends Activity{

	/**
	 * Holds this activity so the probe thread can read the connected SSID and write preferences;
	 * the thread keeps the activity reachable until it ends.
	 */
	private Context context = null;
	/**
	 * Selects which picture set is shown and is forwarded unchanged to the next step; it is 0 when
	 * the extra is absent.
	 */
	private int deviceType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must precede setContentView, because Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_guide_step4);
		
		deviceType = getIntent().getIntExtra("deviceType", 0);
		
		// Picks the drawable family by locale language prefix: "zh" uses unsuffixed names, "ja"
		// the _ja names, and every other language the _en names, with the _hd variant chosen when
		// Utils.needHDResource returns true. Example: language "zh", needHDResource true,
		// deviceType 3 gives c18_4_hd; language "fr", false, deviceType 1 gives pd50_4_en. A
		// deviceType outside 1 to 5 sets no background, leaving the layout's own.
		String language = getResources().getConfiguration().locale.getLanguage();
		Log.d("language", "language = " + language);
		if (language.startsWith ("zh")) {			
			if (Utils.needHDResource(this)) {	
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4_hd);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4_hd);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4_hd);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4_hd);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4_hd);
				}		
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4);
				}						
			}		
		}else if (language.startsWith ("ja")) {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4_hd_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4_hd_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4_hd_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4_hd_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4_hd_ja);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4_ja);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4_ja);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4_ja);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4_ja);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4_ja);
				}		
			}		
		}else {
			if (Utils.needHDResource(this)) {				
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4_hd_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4_hd_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4_hd_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4_hd_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4_hd_en);
				}				
			}else {
				if (deviceType == 1) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd50_4_en);
				}else if (deviceType == 2) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd60_4_en);
				}else if (deviceType == 3) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c18_4_en);
				}else if (deviceType == 4) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.c19_4_en);
				}else if (deviceType == 5) {
					findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.pd70_4_en);
				}		
			}	
		}	
		
		// Runs before ValidataWiFi, so the probe thread is started only after this call returns.
		Utils.rebindNetwork(context);
		ValidataWiFi();
	}
	
	/**
	 * Probes on a new thread so the HTTP calls stay off the main thread; the result reaches the UI
	 * only through handler messages.
	 */
	private void ValidataWiFi(){
		new Thread(new Runnable() {				
			@Override
			public void run() {
				try {
					// Waits 2 seconds before the first request; an interrupt is only logged and
					// the probe goes on at once.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				boolean ret = false;
				// First probe: a GetVersion request whose response is non-empty and whose ParseXml
				// result is also non-empty counts as an nvt device.
				String response = HttpUtils.submitGetData(HttpUtils.GetVersion);
				if (!("".equals(response))) {
					if (!("".equals(new ParseXml().readStringXmlOutString(response)))) {
						Utils.g_deviceType = Utils.LuDeviceCenterType_nvt;
						ret = true;
					}
				}
				
				// Second probe, tried only when the first one failed: any non-null version from
				// mstarGetDeviceVersion marks an mstar device, while a JSONException leaves
				// version null and counts as failure.
				if (!ret) {
					String version = null;
					try {
						version = HttpUtils.mstarGetDeviceVersion();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (version != null) {
						Utils.g_deviceType = Utils.LuDeviceCenterType_mstar;
						ret = true;
					}
				}
				
				// On success the SSID and the detected type are stored before code 1 is sent, so
				// step 5 starts with them already set; on failure the SSID is cleared so no stale
				// value survives.
				if (ret) {
					Tabbar_device_fragment.g_ConnectSSID = WiFiUtil.getConnectedSSID(context);	
					Utils.setIntToPrefrence(context, "lastDeviceType", Utils.g_deviceType);
					handler.sendEmptyMessage(1);			
				}else {
					Tabbar_device_fragment.g_ConnectSSID = null;
					handler.sendEmptyMessage(2);
				}		
			}
		}).start();
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there rather than on the
	 * probe thread; as a field initializer it exists before onCreate starts the thread.
	 */
	private ProbeHandler handler = new ProbeHandler();
	
	/**
	 * Code 1 opens step 5 and code 2 opens step 6. Both pass deviceType on and finish this screen,
	 * so back does not return to the probe. A screen left or recreated meanwhile opens neither.
	 */
	class ProbeHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing() || isDestroyed())
				return;
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(GuideStep4Activity.this, GuideStep5Activity.class);
				intent.putExtra("deviceType", deviceType);
				startActivity(intent);
				GuideStep4Activity.this.finish();
				break;
			case 2:
				Intent intent1 = new Intent(GuideStep4Activity.this, GuideStep6Activity.class);
				intent1.putExtra("deviceType", deviceType);
				startActivity(intent1);
				GuideStep4Activity.this.finish();
				break;
			}
		}
	}
}
