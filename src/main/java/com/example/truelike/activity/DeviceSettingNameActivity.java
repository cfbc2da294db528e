/*
 * Lets the user rename a device. The current name arrives in the "devicename" extra and is shown
 * for editing. Pressing save starts a worker thread that sends the new name to the device over
 * HTTP. The request used depends on Utils.g_deviceType, and the worker also updates the local
 * device table and clears the stored connection state. The worker reports to handler with what 1
 * (success) or 2 (failure). The handler runs on the main thread, closes the progress dialog, shows
 * a toast, and on success sets RESULT_CODE and finishes.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.truelike.fragment.Tabbar_device_fragment;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.TableDeviceInfoUtil;
import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.mykj.zfxf.R;

import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Xml.ParseXml;

public class DeviceSettingNameActivity extends BaseActivity{
	private Button saveBtn;
	private EditText nameText;
	private String oldName;
	private String newname;
	updateNameHandler handler;
	private Context context;
	ProgressDialog dialog;
	/**
	 * Result code set on the intent returned to the caller after a successful rename.
	 */
	final int RESULT_CODE = 10439581; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		//设置键盘不自动跳出
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
		ActionBar actionBar = getActionBar();
		Resources resources = getResources();
	    actionBar.setDisplayShowTitleEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.actionBarColor));
		context = this;
		
	    actionBar.setTitle(getResources().getString((R.string.setting_lable_device_name)));
	    
		setContentView(R.layout.device_setting_devicename);
		handler = new updateNameHandler();
	    
	    nameText = (EditText)findViewById(R.id.edit_name);
	    saveBtn = (Button)findViewById(R.id.saveDeviceName);
	    // Requires the launching intent to carry extras with a "devicename" string. That old name
	    // is later passed as the second argument of updateName.
	    oldName = getIntent().getExtras().getString("devicename");
	    nameText.setText(oldName);
	    // Selecting the whole prefilled name lets the first keystroke replace it.
	    Selection.selectAll(nameText.getText());
	    saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newname = nameText.getText().toString();
				// Only an exact empty string is rejected, so a name made of spaces is still sent.
				if("".equals(newname)){
					xToast.makeText(context, context.getResources().getString(R.string.please_enter_name)).show();
					return;
				}
				
				// A new dialog is built on each press, so the handler dismisses the one currently
				// shown. It must exist before the worker starts, because the handler calls dismiss
				// on it.
				initDialog();
				dialog.setMessage(context.getResources().getString(R.string.updateing));
				dialog.show();
				
				// The blocking HTTP calls run off the UI thread. updateNameThread is used only as
				// the Runnable of this new Thread.
				new Thread(new updateNameThread(newname)).start();
			}
		});
	    nameText.setFocusable(true);
	    nameText.setFocusableInTouchMode(true);
	    nameText.requestFocus();
	    // Requests the keyboard 300 ms after creation, even though the window opened with it
	    // hidden. The timer cancels itself after its single run.
	    final Timer timer = new Timer();
	    timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)nameText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(nameText, 0);
				timer.cancel();
			}
		}, 300);
	}
	
	class updateNameHandler extends Handler{

		public updateNameHandler() {
		}

		public updateNameHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("updateNameHandler", "handleMessage......" +msg.what);
			super.handleMessage(msg);
			// Other values of what are only logged and ignored.
			switch(msg.what){
			case 1:
				dialog.dismiss();
				xToast.makeText(context, context.getResources().getString(R.string.updatesuccess)).show();
				Thread thread = new Thread(){

					@Override
					public void run() {
						Intent intent = new Intent();
						((Activity)context).setResult(RESULT_CODE, intent);
						((Activity)context).finish();
					}
					
				};
				thread.start();
				break;
			case 2:
				xToast.makeText(context, context.getResources().getString(R.string.updatefaild)).show();
				dialog.dismiss();
				break;
			}
		}
		
	}
	
	class updateNameThread extends Thread{
		private String name;
		public updateNameThread(String name){
			this.name = name;
		}
		@Override
		public void run() {
			// The mstar branch never reads the replies, so it always posts success.
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar){
				// Uri.encode percent-escapes the name, so "My Cam" is sent as "My%20Cam".
				HttpUtils.submitGetData(HttpUtils.MstarChangeWiFiName(Uri.encode(name)));
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//重连设备
				HttpUtils.submitGetData(HttpUtils.MstarReconnectWiFi);
				
				TableDeviceInfoUtil tdiUtil = new TableDeviceInfoUtil(context);
				tdiUtil.updateName(newname, oldName);
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Clearing the SSID and device type leaves no current connection recorded after
				// the reconnect request.
				Tabbar_device_fragment.g_ConnectSSID = null;
				Utils.g_deviceType = Utils.LuDeviceCenterType_none;
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				
			}else {
				// Other devices get SetSSID with the encoded name appended. The XML reply is
				// parsed, and 0 counts as success.
				String output = HttpUtils.submitGetData(HttpUtils.SetSSID + Uri.encode(name));
		        ParseXml pxml = new ParseXml();
		        int result = pxml.readStringXmlOut(output);
		        Log.i("updateSSID", String.valueOf(result));
		        Message msg = new Message();
		        if(result == 0) {
		        	msg.what = 1;
		        	
		        	// Reconnect, table update and state reset happen only when the device accepted
		        	// the name. A refusal leaves all three unchanged.
		        	HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
					TableDeviceInfoUtil tdiUtil = new TableDeviceInfoUtil(context);
					tdiUtil.updateName(newname, oldName);
					try {
						// Waits 600 ms before clearing the connection state and posting the
						// result.
						sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Tabbar_device_fragment.g_ConnectSSID = null;
					Utils.g_deviceType = Utils.LuDeviceCenterType_none;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			//返回上个界面
			this.finish();
			break;
		}
		// The home item finishes the screen and still passes the event to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything shows an empty options menu.
		return true;
	}
	
	public void initDialog(){
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back cancels the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {				
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		// The negative button only dismisses the dialog. The worker keeps running and its result
		// still reaches handler.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancer),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int which) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
