/*
 * Lets the user set a new Wi-Fi password on the device. Both fields must match, and the password
 * must be at least 8 characters, before a worker thread sends it over HTTP. The worker chooses its
 * request by Utils.g_deviceType and posts what 1 or 2 to handler. On 1, the handler closes the
 * dialog, shows a toast, and starts a thread that requests reconnection, stores the password with
 * oldName in the device table, clears the device type and connected SSID, sets RESULT_CODE and
 * finishes. Unlike renaming, the reconnect and table steps run after the handler sees success, not
 * inside the worker.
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

public class DeviceSettingPwdActivity extends BaseActivity {
	private EditText newpwd;
	private EditText confirmPwd;
	private Button saveBtn;
	private String newpwdStr;
	private String confirmpwdStr;
	private String oldName;
	/**
	 * Holds the validated password for both the worker and the success thread, which writes it to
	 * the table.
	 */
	private String password;
	private Context context;
	ProgressDialog dialog;
	updatePwdHandler handler;
	/**
	 * Result code set on the intent returned to the caller after a successful change.
	 */
	final int RESULT_CODE = 10439582; 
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
		actionBar.setTitle(getResources().getString((R.string.setting_lable_device_password)));
		setContentView(R.layout.device_setting_devicepwd);
		
		// Requires a "devicename" extra. It is used only as the first argument of updatePwd.
		oldName = getIntent().getExtras().getString("devicename");
		newpwd = (EditText)findViewById(R.id.edit_new_password);
		confirmPwd = (EditText)findViewById(R.id.edit_confire_password);
		saveBtn = (Button)findViewById(R.id.saveDevicepwd);
		handler = new updatePwdHandler();
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newpwdStr = newpwd.getText().toString();
				confirmpwdStr = confirmPwd.getText().toString();
				// Length is checked before the match check. "abc" fails here with error2 even when
				// confirmed, while "abcdefgh" goes on to the match check. The empty check is
				// already covered by the length test.
				if("".equals(newpwdStr) || newpwdStr.length()<8){
					xToast.makeText(context, context.getResources().getString(R.string.update_password_error2)).show();
					return;
				}
				// Exact, case-sensitive comparison with the confirmation field.
				if(!newpwdStr.equals(confirmpwdStr)){
					xToast.makeText(context, context.getResources().getString(R.string.update_password_error1)).show();
					return;
				}
				password = newpwdStr;
				
				// The dialog must exist before the worker starts, because both handler cases
				// dismiss it.
				initDialog();
				dialog.setMessage(context.getResources().getString(R.string.updateing));
				dialog.show();
				
				new Thread(new updatePwdThread(password)).start();
			}
		});
		newpwd.setFocusable(true);
		newpwd.setFocusableInTouchMode(true);
		newpwd.requestFocus();
		// Requests the keyboard for the new-password field 300 ms after creation. The timer then
		// cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)newpwd.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(newpwd, 0);
				timer.cancel();
			}
		}, 300);
		
	}
	
	class updatePwdHandler extends Handler{

		public updatePwdHandler() {
		}

		public updatePwdHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Log.d("updatePwdHandler", "handleMessage......" +msg.what);
			super.handleMessage(msg);
			// 1 means the device accepted the password, and 2 that the XML reply was nonzero.
			// Other values are ignored after logging.
			switch(msg.what){
			case 1:
				xToast.makeText(context, context.getResources().getString(R.string.updatesuccess)).show();
				dialog.dismiss();
				Thread thread = new Thread(){

					@Override
					public void run() {
						// Uses the same device-type test as the worker to pick the matching
						// reconnect request.
						if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar) {
							HttpUtils.submitGetData(HttpUtils.MstarReconnectWiFi);
						} else 
							HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						TableDeviceInfoUtil tdiUtil =  new TableDeviceInfoUtil(context);
						// The password is stored locally only after success was reported.
						tdiUtil.updatePwd(oldName, password);
						Intent intent = new Intent();
						// Clearing the type and SSID leaves no current connection recorded after
						// the reconnect.
						Utils.g_deviceType = Utils.LuDeviceCenterType_none;
						Tabbar_device_fragment.g_ConnectSSID = null;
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
	class updatePwdThread extends Thread{
		private String pwd;
		public updatePwdThread(String pwd){
			this.pwd = pwd;
		}
		@Override
		public void run() {
			// The mstar branch does not read the reply and always posts success after a 100 ms
			// pause.
			if(Utils.g_deviceType == Utils.LuDeviceCenterType_mstar) {
				HttpUtils.submitGetData(HttpUtils.MstarChangeWiFiPassword(Uri.encode(pwd)));
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}else {
				// Other devices get SetPassword with the encoded password appended. The parsed XML
				// result 0 counts as success.
				String output = HttpUtils.submitGetData(HttpUtils.SetPassword + Uri.encode(pwd));
				ParseXml pxml = new ParseXml();
				int result = pxml.readStringXmlOut(output);
				Log.i("updatePWD", String.valueOf(result));
				Message msg = new Message();
				if(result == 0) {
					msg.what = 1;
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
			// The home item finishes the screen and still passes the event to the superclass.
			break;
		}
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
