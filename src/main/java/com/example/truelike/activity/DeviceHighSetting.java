/*
 * Advanced device settings screen: five rows show current values read from the device, and a WDR
 * switch writes its state back. Each onResume starts a thread that fetches the status over HTTP,
 * parses it into integer codes and posts message 0 to UIHandler, which translates the codes into
 * labels through the Commend tables and sets the switch. Tapping a row opens its detail screen
 * with the row's current label; toggling the switch sends the on or off URL on a thread whose
 * parsed reply posts message 2 or 3 for a success or failure toast. initChecked keeps the switch
 * update from message 0 from being sent back to the device.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.truelike.util.Commend;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.view.CheckSwitchButton;
import com.example.truelike.view.xToast;
import com.mykj.zfxf.R;

import java.util.Arrays;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

public class DeviceHighSetting extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context context;
	private RelativeLayout puguang_layout, tv_zhishi_layout,
			lignt_pinglv_layout, stopcar_jiankong_layout, Gsensor_layout;
	private TextView puguang_text, tv_zhishi_text, lignt_pinglv_text,
			stopcar_jiankong_text, Gsensor_text;
	private CheckSwitchButton wdr_CheckSwith;
	/**
	 * True only while UIHandler sets the switch from device data; onCheckedChanged ignores changes
	 * made then.
	 */
	private boolean initChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar bar = getActionBar();
		Resources resource = getResources();
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setBackgroundDrawable(resource
				.getDrawable(R.drawable.actionBarColor));
		String title = context.getResources().getString(
				R.string.title_highSetting);
		bar.setTitle(title);
		setContentView(R.layout.graphic_level2_line);
		initViews();
		// Created on the UI thread, so the worker threads' messages are handled there; it exists
		// before onResume starts the first fetch.
		handler = new UIHandler();
		Commend.initlevel2();
	}

	@Override
	protected void onResume() {

		// Refetches on every resume, so a value changed on a detail screen shows when the user
		// comes back.
		new Thread(new getstatusThread()).start();
		super.onResume();

	}

	public void initViews() {

		puguang_layout = (RelativeLayout) findViewById(R.id.puguang_layout);
		tv_zhishi_layout = (RelativeLayout) findViewById(R.id.tv_zhishi_layout);
		lignt_pinglv_layout = (RelativeLayout) findViewById(R.id.lignt_pinglv_layout);
		stopcar_jiankong_layout = (RelativeLayout) findViewById(R.id.stopcar_jiankong_layout);
		Gsensor_layout = (RelativeLayout) findViewById(R.id.Gsensor_layout);
		tv_zhishi_layout.setOnClickListener(this);
		lignt_pinglv_layout.setOnClickListener(this);
		stopcar_jiankong_layout.setOnClickListener(this);
		Gsensor_layout.setOnClickListener(this);
		puguang_layout.setOnClickListener(this);

		puguang_text = (TextView) findViewById(R.id.puguang_text);
		tv_zhishi_text = (TextView) findViewById(R.id.tv_zhishi_text);
		lignt_pinglv_text = (TextView) findViewById(R.id.lignt_pinglv_text);
		stopcar_jiankong_text = (TextView) findViewById(R.id.stopcar_jiankong_text);
		Gsensor_text = (TextView) findViewById(R.id.Gsensor_text);
		wdr_CheckSwith = (CheckSwitchButton) findViewById(R.id.wdr_CheckSwith);
		wdr_CheckSwith.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each row opens its detail screen and passes the label currently shown, not the numeric code,
	 * under the extra fenbianlv.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {

		case R.id.puguang_layout:
			intent = new Intent(context, DeviceHighSettingExposure.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", puguang_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.tv_zhishi_layout:
			intent = new Intent(context, DeviceHighSettingTV.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", tv_zhishi_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.lignt_pinglv_layout:
			intent = new Intent(context, DeviceHighSettingFrequency.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", lignt_pinglv_text.getText()
					.toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.stopcar_jiankong_layout:
			intent = new Intent(context, DeviceHighSettingStopcar.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", stopcar_jiankong_text.getText()
					.toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.Gsensor_layout:
			intent = new Intent(context, DeviceHighSettingGsensor.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", Gsensor_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sends one setting URL and reports the outcome to handler: a parsed result of 0 posts message
	 * 2 (success), anything else message 3 (failure).
	 */
	class setStatusThread extends Thread {
		String url;

		public setStatusThread(String s) {
			this.url = s;
		}

		@Override
		public void run() {
			String result = HttpUtils.submitGetData(url);
			ParseXml parsexml = new ParseXml();
			int rev = parsexml.readStringXmlOut(result);
			if (rev == 0)
				handler.sendEmptyMessage(2);
			else
				handler.sendEmptyMessage(3);
		}

	}

	/**
	 * Fetches all settings in one request and posts them as message 0, with each value stored
	 * under its numeric key as a string.
	 */
	class getstatusThread extends Thread {
		@Override
		public void run() {

			String result = HttpUtils.submitGetData(HttpUtils.getStatus);
			Log.i("info", result);
			// A failed request or a reply missing any of the six keys read below leaves the labels
			// as they are.
			Map<Integer, Integer> settingData = ParseXml.parse(result);
			if (!settingData.keySet().containsAll(Arrays.asList(3009, 3037, 3038, 2011, 2005, 2004)))
				return;
			Message msg = new Message();
			msg.what = 0;
			Bundle b = new Bundle();
			b.putInt("3009", settingData.get(3009));
			b.putInt("3037", settingData.get(3037));
			b.putInt("3038", settingData.get(3038));
			b.putInt("2011", settingData.get(2011));
			b.putInt("2005", settingData.get(2005));
			b.putInt("2004", settingData.get(2004));
			msg.setData(b);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Receives messages from both worker threads; assigned in onCreate.
	 */
	UIHandler handler;

	class UIHandler extends Handler {

		public UIHandler() {
			super();
		}

		public UIHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			Log.d("UIHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			// 0 shows fetched settings, 2 and 3 show the toast for a write that succeeded or
			// failed; other values are ignored.
			switch (msg.what) {

			case 0:
				Bundle b = msg.getData();
				// Keys: 3009 TV type, 3037 light frequency, 3038 parking monitor, 2011 G-sensor,
				// 2004 WDR, 2005 exposure, matching the rows they fill.
				int TV = b.getInt("3009");
				int lightPinlv = b.getInt("3037");
				int stopcarLook = b.getInt("3038");
				int Gsensor = b.getInt("2011");
				int wdr = b.getInt("2004");
				int exposure = b.getInt("2005");
				// Each code is looked up in its Commend table and the entry's name is shown as the
				// label.
				puguang_text.setText(Commend.HS_Exposure.get(exposure)
						.getName());
				tv_zhishi_text.setText(Commend.HS_TVtype.get(TV).getName());
				lignt_pinglv_text.setText(Commend.HS_Ligntlv.get(lightPinlv)
						.getName());
				// Only the parking monitor and G-sensor labels vary by locale: country CN and TW
				// have their own tables, all others use the default ones.
				if (getResources().getConfiguration().locale.getCountry().equals(
						"CN")
						) {
					stopcar_jiankong_text
							.setText(Commend.HS_StopCarlook_cn.get(stopcarLook)
									.getName());
					Gsensor_text.setText(Commend.HS_Gsensor_cn.get(Gsensor)
							.getName());
				} else if(getResources().getConfiguration().locale.getCountry().equals(
				"TW")){
					stopcar_jiankong_text
							.setText(Commend.HS_StopCarlook_tw.get(stopcarLook)
									.getName());
					Gsensor_text.setText(Commend.HS_Gsensor_tw.get(Gsensor)
									.getName());
				}
				else {
					stopcar_jiankong_text.setText(Commend.HS_StopCarlook.get(
							stopcarLook).getName());
					Gsensor_text.setText(Commend.HS_Gsensor.get(Gsensor)
							.getName());
				}
				// Suppress onCheckedChanged while showing the device state
				initChecked = true;
				// WDR code 0 means off; any other value turns the switch on.
				if (wdr == 0) {
					wdr_CheckSwith.setChecked(false);
				} else {
					wdr_CheckSwith.setChecked(true);
				}
				initChecked = false;
				break;

			case 2:
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_success)).show();
				break;
			case 3:
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_fail)).show();
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Skips the change made by UIHandler so showing device state does not write it back.
		if (initChecked)
			return;

		initChecked = false;

		// Only the WDR switch is handled; a checked switch sends setWDRON, an unchecked one
		// setWDROFF.
		if (buttonView.getId() == R.id.wdr_CheckSwith) {
			Log.i("info", "onCheckedChanged wdr_CheckSwith");
			if (isChecked) {
				new Thread(new setStatusThread(HttpUtils.setWDRON)).start();
			} else {
				new Thread(new setStatusThread(HttpUtils.setWDROFF)).start();
			}
		}
	}

}
