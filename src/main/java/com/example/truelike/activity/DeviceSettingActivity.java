/*
 * Shows a connected camera's settings and sends changes to it over HTTP, with a separate request
 * path for the mstar device type. onCreate builds the views and the UIHandler, then starts a
 * version lookup. onResume starts threads that fetch the recording resolution and the card's free
 * and total capacity. Each worker thread runs a blocking request and posts a numbered message to
 * the shared handler, which updates labels, shows toasts or closes screens on the UI thread. Name
 * and password edits come back through onActivityResult, and the other rows open their own screens
 * with the current label passed in.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.truelike.util.Commend;
import com.example.truelike.util.DownloadManager1;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.view.CheckSwitchButton;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Request code shared by the name and password screens; onActivityResult tells them apart only
	 * by result code.
	 */
	final int REQUEST_CODE = 1;
	
	final int RESULT_CODE_NAME = 10439581;
	
	final int RESULT_CODE_PASSWORD =  10439582;
	
	
	/**
	 * Holds this activity, so the dialog callbacks and the handler can reach resources and start
	 * screens.
	 */
	private Context context;
	private TextView resumeSetting_layout;
	private RelativeLayout settingnamelayout, settingpwdlayout;
	private RelativeLayout paizhao_fenbianlv_layout,luxiang_fenbianlv_layout,xunhuanluying_layout;
	private RelativeLayout yuyan_layout, setting_advanced_layout;
	private TextView paizhao_fenbianlv_text, luxiang_fenbianlv_text;
	private TextView xunhuanluying_text;
	private TextView yuyan_text;
	private TextView versionid_des_text;
	private TextView geshihua_layout;
	private CheckSwitchButton yidongzence_CheckSwith;
	private CheckSwitchButton yinping_CheckSwith;
	private CheckSwitchButton shuiying_CheckSwith;
	/**
	 * Refers to the list object Commend holds after Commend.init runs; for mstar cameras onCreate
	 * replaces its contents with three entries.
	 */
	private List<GraphicItem> recordResolutiondatalist;
	/**
	 * Read from the "isRecord" extra; when true, leaving this screen sends RecordStart to the
	 * camera, provided no downloads are queued.
	 */
	private boolean isRecord;
	private String devicename;
	private ProgressDialog loadingDialog;
	private UIHandler handler;
	private TextView tf_card_free_text;
	private TextView tf_card_total_text;
	/**
	 * onCheckedChanged sends a request only while this is false; it starts false and is set back
	 * to false there.
	 */
	private boolean  initChecked = false;
	/**
	 * Counts version lookups on the non-mstar path; a failed reply starts another lookup only
	 * while this is below 3.
	 */
	private int getCurrentVersionTimes = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ActionBar actionBar = getActionBar();
		Resources resources = getResources();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(resources
				.getDrawable(R.drawable.actionBarColor));
		actionBar.setTitle(context.getResources().getString(
				R.string.Camera_Settings));
		setContentView(R.layout.device_setting);
		Intent intent = this.getIntent();
		isRecord = intent.getBooleanExtra("isRecord", false);
        // getExtras() must be non-null here, so the starting intent has to carry extras.
        devicename = intent.getExtras().getString("divicename");
		initViews();
		
		TextView deviceNameText = (TextView) findViewById(R.id.device_name_text);
		deviceNameText.setText(devicename);
		

		// Created on the main thread, so the no-argument Handler constructor binds it to the UI
		// looper and every worker message is handled there; it must exist before any worker thread
		// below or in onResume starts.
		handler = new UIHandler();
		Commend.init();
		recordResolutiondatalist = Commend.recordResolutiondatalist;
		
		// For mstar cameras the list holds string ids that UIHandler case 0 matches against the
		// mstar reply, e.g. "720P60" shows "720P". Because the field shares Commend's list, this
		// clear also empties Commend.recordResolutiondatalist.
		if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
			//录像分辨率 
			recordResolutiondatalist.clear();
			recordResolutiondatalist.add(new GraphicItem("1080P30", "1080FHD",false));	
			recordResolutiondatalist.add(new GraphicItem("720P60", "720P",false));
			recordResolutiondatalist.add(new GraphicItem("480P60", "480P",false));
		}
		
		// Runs once per creation; the thread posts message 1 with the version text.
		new Thread(new getCurrVersion()).start();
	
		
		
	}

	
	public void initViews() {
		settingnamelayout =(RelativeLayout)findViewById(R.id.setting_name_layout);
		settingnamelayout.setOnClickListener(this);
		
		settingpwdlayout = (RelativeLayout)findViewById(R.id.setting_password_layout);
		settingpwdlayout.setOnClickListener(this);
		
		paizhao_fenbianlv_layout = (RelativeLayout)findViewById(R.id.paizhao_fenbianlv_layout);
		paizhao_fenbianlv_layout.setOnClickListener(this);
		paizhao_fenbianlv_text = (TextView)findViewById(R.id.paizhao_fenbianlv_text);
		
		luxiang_fenbianlv_layout = (RelativeLayout)findViewById(R.id.luxiang_fenbianlv_layout);
		luxiang_fenbianlv_layout.setOnClickListener(this);
		luxiang_fenbianlv_text = (TextView)findViewById(R.id.luxiang_fenbianlv_text);
		
		xunhuanluying_layout = (RelativeLayout)findViewById(R.id.xunhuanluying_layout);
		xunhuanluying_layout.setOnClickListener(this);
		xunhuanluying_text = (TextView)findViewById(R.id.xunhuanluying_text);
		
		// Each switch reports to onCheckedChanged, which sends the new state to the camera at
		// once.
		yidongzence_CheckSwith = (CheckSwitchButton)findViewById(R.id.yidongzence_CheckSwith);
		yidongzence_CheckSwith.setOnCheckedChangeListener(this);
		yinping_CheckSwith = (CheckSwitchButton)findViewById(R.id.yinping_CheckSwith);
		yinping_CheckSwith.setOnCheckedChangeListener(this);
		shuiying_CheckSwith = (CheckSwitchButton)findViewById(R.id.shuiying_CheckSwith);
		shuiying_CheckSwith.setOnCheckedChangeListener(this);
		
		yuyan_layout = (RelativeLayout)findViewById(R.id.yuyan_layout);
		yuyan_layout.setOnClickListener(this);
		yuyan_text = (TextView)findViewById(R.id.yuyan_text);
		
		versionid_des_text = (TextView)findViewById(R.id.versionid_des_text);
		
		geshihua_layout = (TextView)findViewById(R.id.geshihua_layout);
		geshihua_layout.setOnClickListener(this);
		
		resumeSetting_layout = (TextView)findViewById(R.id.resumeSetting_layout);
		resumeSetting_layout.setOnClickListener(this);
		
		setting_advanced_layout = (RelativeLayout)findViewById(R.id.setting_advanced_layout);
		setting_advanced_layout.setOnClickListener(this);
		
	    tf_card_total_text = (TextView)findViewById(R.id.tf_card_total_text);
		tf_card_free_text = (TextView)findViewById(R.id.tf_card_free_text);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case android.R.id.home:
			// The RecordStart request runs only when isRecord is set and all three download queues
			// are empty; it runs on its own thread and finish() does not wait for it.
			if (isRecord && DownloadManager1.downloadFiles.size() <= 0 
					&& DownloadManager2.downloadFiles.size()<=0
					&& DownloadManager3.downloadFiles.size()<=0) {
				
					new Thread(new openRecordThread()).start();
			}
			finish();
			break;
		default:
			return  super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);	
	}
	
	
	
	/**
	 * Returns true for every key code, so no key reaches the superclass; Back applies the same
	 * recording check as the home button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			if (isRecord && DownloadManager1.downloadFiles.size() <= 0 
					&& DownloadManager2.downloadFiles.size()<=0
					&& DownloadManager3.downloadFiles.size()<=0) {
				
					new Thread(new openRecordThread()).start();
			}
			finish();
			break;
			
		default:
			break;
		}
		
		return true;
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, so the labels refresh after a sub-screen
		// such as the resolution picker closes.
		new Thread(new getstatusThread()).start();
		new Thread(new getFreeCapitailThread()).start();
		new Thread(new getTotalCapitailThread()).start();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("dddd","onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		// Both result codes take the same path: the player and main screens are finished, a
		// disconnect toast shows and a new MainActivity starts. PlayerActivity.instance and
		// MainActivity.instance must be non-null here.
		if (requestCode == REQUEST_CODE) {
			if(resultCode == RESULT_CODE_NAME){
				
				PlayerActivity.instance.finish();
				MainActivity.instance.finish();
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
					startActivity(new Intent(DeviceSettingActivity.this, MainActivity.class));
					finish();	
				
			}else if(resultCode == RESULT_CODE_PASSWORD){
				
				PlayerActivity.instance.finish();
				MainActivity.instance.finish();
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
					startActivity(new Intent(DeviceSettingActivity.this, MainActivity.class));
					finish();	
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		Log.i("info", "SettingOnlcikc:"+v.getId());
		switch (v.getId()) {
		case R.id.setting_name_layout:{
			// Started for a result so the outcome returns through onActivityResult with
			// REQUEST_CODE; the password row below works the same way.
			intent = new Intent(context, DeviceSettingNameActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("devicename", devicename);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent,REQUEST_CODE);
			break;
		}
		case R.id.setting_password_layout:{
			intent = new Intent(context, DeviceSettingPwdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("devicename", devicename);
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent,REQUEST_CODE);
			break;
		}
		case R.id.paizhao_fenbianlv_layout:{
			intent = new Intent(context, DevicePhotoResolution.class);
			Bundle bundle = new Bundle();
			// The current label text goes to the picker under the key "fenbianlv"; the cycle and
			// language rows reuse that key.
			bundle.putString("fenbianlv", paizhao_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
		case R.id.luxiang_fenbianlv_layout:{
			intent = new Intent(context, DeviceRecordResolution.class);
			Bundle bundle = new Bundle();
			bundle.putString("fenbianlv", luxiang_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
		case R.id.xunhuanluying_layout:{
			intent = new Intent(context, DeviceRecordCycle.class);
			Bundle bundle = new Bundle();
			bundle.putString("fenbianlv", xunhuanluying_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
		case R.id.yuyan_layout:{
			intent = new Intent(context, DeviceLanguage.class);
			Bundle bundle = new Bundle();
			bundle.putString("fenbianlv", yuyan_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		}
		
		case R.id.geshihua_layout:{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The positive button carries the cancel label and does nothing; formatting runs from
			// the negative, confirm-labelled button.
			builder.setMessage(
					context.getResources().getString(R.string.cofrim_format))
					.setPositiveButton(
							context.getResources().getString(R.string.cancer),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.confirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A new spinner is built for each format and stays up until
									// UIHandler gets message 6 on success or 3 on failure, since
									// the user cannot cancel it.
									initDialog();
									loadingDialog.show();
									
									if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
										new Thread(new setStatusThread(HttpUtils.MstarFormatSD)).start();
									}else{
										new Thread(new setStatusThread(HttpUtils.Format)).start();
									}
								}
							}).show();

		}
		break;

	case R.id.resumeSetting_layout:{
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Same button layout as the format dialog; confirming sends the power-off request with no
		// loading dialog, and its reply is handled like any other setting as message 2 or 3.
		builder.setMessage(
				context.getResources().getString(R.string.confirm_close))
				.setPositiveButton(
						context.getResources().getString(R.string.cancer),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setNegativeButton(
						context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){

									new Thread(new setStatusThread(HttpUtils.MstarPoweroff)).start();
								}else{
									new Thread(new setStatusThread(HttpUtils.remote_shutdown)).start();
								}
							}
						}).show();

	}
		break;
	
		case R.id.setting_advanced_layout:{
			intent = new Intent(context, DeviceHighSetting.class);
			context.startActivity(intent);
			break;
		}
		default:
			break;
		}
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	
		Log.i("info", "onCheckedChanged:"+initChecked);
		
		if(!initChecked){
			
		
		initChecked = false;
		
		// Motion detection and audio go through setStatusThread, whose reply comes back as message
		// 2, which closes this screen and restarts MainActivity, or message 3, which shows a
		// failure toast.
		switch (buttonView.getId()) {
		case R.id.yidongzence_CheckSwith:{
			
			Log.i("info", "onCheckedChanged yidongzence_CheckSwith");
			
			if(isChecked){
				//设置开关到打开
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionON)).start();
			}else{
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionOFF)).start();
				// 设置开关到关闭
			}
		}
			break;
		case R.id.yinping_CheckSwith:{
			
			Log.i("info", "onCheckedChanged yinping_CheckSwith");
			
			if(isChecked){
				
				new Thread(new setStatusThread(HttpUtils.setYinpingOFF)).start();

			}else{
				
				new Thread(new setStatusThread(HttpUtils.setYinpingON)).start();
			}
		}
			break;
		case R.id.shuiying_CheckSwith:{
			
			Log.i("info", "onCheckedChanged shuiying_CheckSwith");
			
			// The watermark switch goes through setScreenOpenThread, which posts no message, so no
			// toast or screen change follows.
			if(isChecked){
				//设置开关到打开
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingON)).start();
			}else{
				
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingOFF)).start();
				// 设置开关到关闭
			}
		}
			break;
		
		default:
			break;
		}}
		
	}

	@Override
	public void doAction(int state) {
		// Only states 3 and 6 act: the disconnect toast shows while the app is in the foreground,
		// then result code 22 with "result" set to "AA" goes back to the caller and this screen
		// closes.
		if (state == 3 || state == 6) {
			if (Utils.isAppOnForeground(this)) {
				xToast.makeText(
						this,
						getResources().getString(
								R.string.disconnect)).show();
			}
			
			Intent intent = new Intent();
			intent.putExtra("result", "AA");
			setResult(22, intent);			
			finish();

		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}	

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}

	/**
	 * Called just before show() in the format confirmation, so loadingDialog stays null until the
	 * first format.
	 */
	public void initDialog() {
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(context.getResources().getString(
				R.string.operation_wait));
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * Sends one setting URL and maps the reply to a handler message: 6 for a successful format, 2
	 * for any other success, 3 for failure. For mstar cameras the reply is not parsed and result
	 * stays 0, so every mstar request is reported as a success.
	 */
	class setStatusThread extends Thread {

		String url;

		public setStatusThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {

			String xmlString = HttpUtils
					.submitGetData(url);
			int result = 0;
			
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
				result = 0;
			}else{
			
			// A reset also starts a fresh status fetch, which refreshes the recording-resolution
			// label through message 0.
			if(url.equals(HttpUtils.SetReset)){
				new Thread(new getstatusThread()).start();
			}
			ParseXml parseXml = new ParseXml();
			// On the non-mstar path the parsed reply code decides the outcome, and only 0 counts
			// as success.
			result = parseXml.readStringXmlOut(xmlString);
			}
			
			if (result == 0) {
				if(url.equals(HttpUtils.Format) || url.equals(HttpUtils.MstarFormatSD)){
					
					handler.sendEmptyMessage(6);
					
				}else{
					
					handler.sendEmptyMessage(2);
					
				}
				
				
				
			} else {
				handler.sendEmptyMessage(3);
			}
		}

	}
	
/**
 * Wraps one setting between a screen-off and a screen-on request, sent in that order on this
 * thread; all three replies are ignored.
 */
class setScreenOpenThread extends Thread {
		
		String url;
		
		public setScreenOpenThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			// 先熄灭屏幕
			HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
			HttpUtils.submitGetData(url);
			HttpUtils.submitGetData(HttpUtils.StartUpScreen);
			
			
			
			
			
			
		}
		
	}
	
	
	/**
	 * Dispatches on msg.what: 0 sets the resolution label, 1 the version label, 2 reports success
	 * and restarts MainActivity, 3 shows the failure toast, 4 and 5 set total and free card
	 * capacity in megabytes, 6 ends a format.
	 */
	class UIHandler extends Handler {

		

		public UIHandler() {
		}

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("UIHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			Bundle data = null;
			switch (msg.what) {
			case 0:{		
				if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
					// msg.obj holds the mstar movie size string; the loop stops at the first item
					// whose id equals it, and no match leaves the label unchanged.
					String movieSize = String.valueOf(msg.obj);
					for(int i=0;i<recordResolutiondatalist.size();i++){
						GraphicItem model = recordResolutiondatalist.get(i);
						if(model.getId().equals(movieSize)){
							luxiang_fenbianlv_text.setText(model.getName());
							break;
						}
					}	
				}else{
				data = msg.getData();
				// The value under key 2002 is compared numerically with each item id, so every id
				// in Commend's list must parse as an integer or Integer.valueOf throws.
				int recordSize = data.getInt("2002");
				Log.i("DeviceSetting", ""+recordSize);
				for (GraphicItem model : Commend.recordResolutiondatalist) {  
					if (Integer.valueOf(model.getId()) == recordSize) {
						luxiang_fenbianlv_text.setText(model.getName());
						break;
					}
				}
				}
				break;
			}
			case 1:{	
				data = msg.getData();
				String	 version = data.getString("version");
				versionid_des_text.setText(version);
				break;
			}
			case 2:{	
				// Reached after any non-format setting succeeds: the player and main screens are
				// finished and a new MainActivity replaces this one.
				PlayerActivity.instance.finish();
				MainActivity.instance.finish();
				xToast.makeText(
						context,
						context.getResources().getString(
								R.string.tip_setting_success)).show();
					startActivity(new Intent(DeviceSettingActivity.this, MainActivity.class));
					finish();
				
				
				break;
			}
				
		
			case 3:{
				// A failed format closes its loading dialog here as well.
				if (loadingDialog != null)
					loadingDialog.dismiss();
				xToast.makeText(context,
						context.getResources().getString(R.string.tip_setting_fail)).show();
				break;
			}  
			case 4:{
				int totalCapacity = msg.arg1;
				tf_card_total_text.setText(String.valueOf(totalCapacity)+"M");
				break;
			}
			case 5:{
				int freeCapacity = msg.arg1;
				tf_card_free_text.setText(String.valueOf(freeCapacity)+"M");
				break;
			}
			case 6:{
				
				// Only reached after a format confirmed through the dialog, which created
				// loadingDialog. Free space is then fetched again so the label reflects the card
				// after formatting.
				loadingDialog.dismiss();
				
				new Thread(new getFreeCapitailThread()).start();
					xToast.makeText(
							context,
							context
									.getResources()
									.getString(R.string.tip_setting_success))
							.show();
					}
				default:
				break;
			}
		}
	}

	
	/**
	 * Fetches the current recording resolution and posts it as message 0: the mstar path puts the
	 * size string in msg.obj, the other path puts an int in the Bundle under "2002".
	 */
	class getstatusThread extends Thread {

		@Override
		public void run() {

			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){

				
				try {
					String movieSize = HttpUtils.mstarGetMovieSize();
					
					// A null size skips the message, and a JSONException is only logged, so the
					// label keeps its last text.
					if(movieSize != null){
					Message msg = new Message();
					msg.what = 0;
					msg.obj = movieSize;
					handler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
			}else{
				
			String xmlString = HttpUtils
					.submitGetData(HttpUtils.getStatus);
			
			Log.i("info", xmlString);
			
			Map<Integer, Integer> map = ParseXml.parse(xmlString);
			Message msg = new Message();
			msg.what = 0;
			Bundle data = new Bundle();
			// A failed request or a reply without key 2002 leaves the label as it is.
			if (map.get(2002) == null)
				return;
			data.putInt("2002", map.get(2002));
			msg.setData(data);
			handler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * Started when this screen is left with isRecord set; the reply is ignored.
	 */
	class openRecordThread extends Thread {
		@Override
		public void run() {
			HttpUtils.submitGetData(HttpUtils.RecordStart);
		}
	}
	
	
	class getFreeCapitailThread extends Thread {

		@Override
		public void run() {
			
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
				
				try {
					long freeCapacity = HttpUtils.mstarFreeCapacity();
					Message msg = new Message();
					msg.what = 5;
					// Dividing by 1024 twice gives the megabyte figure shown with "M"; e.g.
					// 31,914,983,424 gives 30436, and any value below 1,048,576 gives 0.
					msg.arg1 = (int) (freeCapacity / 1024 /1024);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}else{
			
			String xmlString = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
			Log.i("info", "xml:"+xmlString);
			ParseXml parseXml = new ParseXml();
			long freeCapacity = parseXml.readStringXmlOutLong(xmlString);
			Message msg = new Message();
			msg.what = 5;
			msg.arg1 = (int) (freeCapacity/1024/1024);
			
			// A zero reading gets one more request after 300 ms; the second value is posted
			// whatever it is, including 0 again.
			if(msg.arg1 == 0)
			{
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String xmlString2 = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
				Log.i("info", "xml2:"+xmlString2);
				long freeCapacity2 = parseXml.readStringXmlOutLong(xmlString2);
				msg.arg1 = (int) (freeCapacity2/1024/1024);
			}
			
			handler.sendMessage(msg);
			}
		}
	}
	
	class getTotalCapitailThread extends Thread {

		@Override
		public void run() {
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
				
				try {
					long freeCapacity = HttpUtils.mstarFreeCapacity();
					Message msg = new Message();
					msg.what = 4;
					msg.arg1 = (int) (freeCapacity / 1024 /1024);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}else{
			String xmlString = HttpUtils.submitGetData(HttpUtils.getTotalCapacity);
			Log.i("info", "xml:"+xmlString);
			ParseXml parseXml = new ParseXml();
			// Same megabyte conversion as the free-space thread, posted as message 4 with no
			// retry.
			long totalCapacity = parseXml.readStringXmlOutLong(xmlString);
			Message msg = new Message();
			msg.what = 4;
			msg.arg1 = (int) (totalCapacity/1024/1024);
			
			handler.sendMessage(msg);
			}
		}
	}
	
    /**
     * Reads the device version and posts it as message 1. The mstar path posts the value as
     * returned; on the other path a null or empty string starts another lookup on a new thread.
     */
    class getCurrVersion extends Thread{
		
		@Override
		public void run() {
			String xmlstring;
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
				
				try {
					String version = HttpUtils.mstarGetDeviceVersion();
					
					Message msg = new Message();
					msg.what = 1;
					Bundle  data = new Bundle();
					data.putString("version", version);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else{
				xmlstring = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
				
				ParseXml parseXml = new ParseXml();
				String version = parseXml.readStringXmlOutString(xmlstring);
				if(version!= null && !"".equals(version)){
			
					Message msg = new Message();
					msg.what = 1;
					Bundle  data = new Bundle();
					data.putString("version", version);
					msg.setData(data);
					handler.sendMessage(msg);
					
				}else{
				
					// retry a limited number of times
					if(getCurrentVersionTimes<3){
						new Thread(new getCurrVersion()).start();}
					
					// The counter is raised after the new lookup starts. Starting from 1 and with
					// failures seen one after another, failures at 1 and 2 each start a retry and
					// a failure at 3 stops.
					getCurrentVersionTimes++;
				
		          }
			}
			
		}
	}
	
	
}
