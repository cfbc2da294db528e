/*
 * Hosts a three-tab screen (device, gallery, settings) whose fragments share one content
 * container, with setChioceItem switching between them. The device and settings fragments are
 * rebuilt on every switch, while the gallery fragment is created once and then only hidden or
 * shown. On creation the activity picks a background for the locale and screen, opens Wi-Fi,
 * queries the device table, starts SocketService, registers a heartbeat receiver, and either shows
 * the privacy dialog or sets the FileUtil storage paths. Fragments receive the UiHandler in their
 * constructors, and the handler and receiver use it to drive select-all titles, sub-page titles,
 * language switching, recording and disconnect toasts. The back key returns sub-pages to the
 * settings tab; otherwise two presses within two seconds stop the service and end the process.
 */
package com.example.truelike.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.truelike.fragment.Tabbar_album_fragment;
import com.example.truelike.fragment.Tabbar_device_fragment;
import com.example.truelike.fragment.Tabbar_more_fragment;
import com.example.truelike.service.ServiceOperationThread;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.Commend;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.TableDeviceInfoUtil;
import com.example.truelike.util.Utils;
import com.example.truelike.util.WiFiUtil;
import com.example.truelike.view.xToast;
import com.mykj.zfxf.R;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on the three tab layouts, and publishes itself through the public static
 * instance field.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView course_image, found_image, settings_image;
	private ActionBar actionBar;
	private TextView course_text, found_text, settings_text;
	/**
	 * ARGB colours: white fills every tab background, gray marks unselected tab text and blue
	 * marks the selected tab text.
	 */
	private int white = 0xffffffff;
	private int gray = 0xff7B7C7C;
	private int blue = 0xff0AB2FB;

	private RelativeLayout course_layout, found_layout, settings_layout;
	private Tabbar_device_fragment mDeviceFragment;
	private Tabbar_album_fragment mAlbumFragment;
	private Tabbar_more_fragment mMoreFragment;

	/**
	 * Assigned at the very start of onCreate, so it refers to the most recently created
	 * MainActivity.
	 */
	public static MainActivity instance;
	FragmentManager fManager;
	private Context context;
	private UiHandler handler;

	private ProgressDialog dialog;

	final int RESULT_CODE = 10439581;
	final int REQUEST_CODE = 1;

	public String TAG = "MainActivity";
	public boolean isOnline = false;
    public final String isAcceptPrivacyKey = "isAcceptPrivacy";

	/**
	 * What codes the UiHandler accepts to keep the select-all menu title and the checked flag in
	 * step with the gallery fragment: 100001 means everything is selected, 100000 means the
	 * selection was cleared.
	 */
	public final static int g_enterSelectAllMsg = 100001;
	public final static int g_exitSelectAllMsg = 100000;

	/**
	 * True while the gallery is in select-all state; both the menu item and UiHandler messages
	 * 100001/100000 flip it.
	 */
	private boolean checked = false;

	/**
	 * Stays null until the framework calls onCreateOptionsMenu, which is why the handler checks it
	 * before setting the title.
	 */
	MenuItem mSelectAllItem = null;
	/**
	 * 0 to 2 are the tabs and 3 to 5 are settings sub-pages; the menu visibility and the back-key
	 * logic read this value.
	 */
	private int currFragmentIndex;

	ActionBar mActionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context must be set before the locale block, because Utils.needHDResource receives it.
		instance = this;
		Log.i("MainActivity", "-------------onCreate---------------");
		context = this;
		// The action bar shows the title, hides the home icon, and takes its background from the
		// actionBarColor drawable.
		actionBar = getActionBar();
		Log.i("MainActivity",
				"-------------actionBar---------------：" + actionBar);
		Resources resource = getResources();
		Drawable drawable = resource.getDrawable(R.drawable.actionBarColor);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(drawable);

		// The tabs are built anew and kept in fields, so the fragments of a re-created screen are
		// not restored with it.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_linerlayout);
		// Chooses a background by language prefix: "zh" gets the default images, "ja" the _ja
		// images, and every other language the _en images, each in an HD or a normal variant.
		Locale myLocale = getResources().getConfiguration().locale;
		String language = myLocale.getLanguage();
		Log.d("language", "language = " + language);
		if (language.startsWith("zh")) {
			if (Utils.needHDResource(context)) {
				linearLayout.setBackgroundResource(R.drawable.main_bg_hd);
			} else {
				linearLayout.setBackgroundResource(R.drawable.main_bg);
			}
		} else if (language.startsWith("ja")) {
			if (Utils.needHDResource(context)) {
				linearLayout.setBackgroundResource(R.drawable.main_bg_hd_ja);
			} else {
				linearLayout.setBackgroundResource(R.drawable.main_bg_ja);
			}
		} else {
			if (Utils.needHDResource(context)) {
				linearLayout.setBackgroundResource(R.drawable.main_bg_hd_en);
			} else {
				linearLayout.setBackgroundResource(R.drawable.main_bg_en);
			}
		}

		// Created before setChioceItem(0), because building the device fragment passes this
		// handler to its constructor.
		handler = new UiHandler();
		fManager = getSupportFragmentManager();
		initViews();
		// Starts on the device tab, which adds the device fragment and runs a device-table query
		// as part of the switch.
		setChioceItem(0);
		// 打开WIFI
		WiFiUtil.OpenWifi(this);
		// 设备扫描
		TableDeviceInfoUtil tableDevice = new TableDeviceInfoUtil(this);
		tableDevice.query();
		// 启动Socket Service
		final Intent intent = new Intent();
		// SocketService keeps running after this activity stops; only exitBy2Click stops it.
		intent.setClass(this, SocketService.class);
		this.startService(intent);

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.startScan();
		PowerManager pManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// The screen state is only logged.
		boolean isScreenOn = pManager.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
		Log.i("MainActivity", "-------------isScreenOn---------------"
				+ isScreenOn);

		// Listens for SOCKER_RCV broadcasts until onDestroy unregisters the receiver.
		socketReceiver = new SocketReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MainActivity.SOCKER_RCV);
		this.registerReceiver(socketReceiver, intentFilter);

        // The flag is stored in a preferences file that shares its name with the key, and defaults
        // to false, so the dialog appears until the user accepts once.
        SharedPreferences sharedPreferences = getSharedPreferences(isAcceptPrivacyKey,MODE_PRIVATE);
        boolean hasAlerted = sharedPreferences.getBoolean(isAcceptPrivacyKey,false);
        Log.d(TAG,"hasAlerted " + hasAlerted);
        if(!hasAlerted) {
            showPriDialog();
        } else {
            // On later launches the paths are set here; on the first launch only the dialog's
            // accept button sets them. Every path ends in "/" so callers can append a file name
            // directly.
            FileUtil.ROOT_PATH = getExternalFilesDir("") .getAbsolutePath() + "/";
            FileUtil.IMAGE_FILE_PATH = getExternalFilesDir("Images").getAbsolutePath() + "/";
            FileUtil.VIDEO_FILE_PATH = getExternalFilesDir("Videos").getAbsolutePath() + "/";
            FileUtil.AUDIO_FILE_PATH = getExternalFilesDir("Audio").getAbsolutePath() + "/";
            FileUtil.APP_LOG_PATH = getExternalFilesDir("Logs").getAbsolutePath() + "/";
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The gallery fragment exists only after tab 1 has been opened once; when it exists, its
		// local file list is reloaded on every resume.
		if (mAlbumFragment != null) {
			mAlbumFragment.loadLocalFileList();
		}
	}

    /**
     * The dialog cannot be cancelled, so the user must pick a button: accept stores the flag and
     * sets the paths, reject finishes the activity.
     */
    private void showPriDialog() {
        View dialogView = initDialogView();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.lu_privacy_dialog_title))
                .setView(dialogView)
                .setPositiveButton(getString(R.string.lu_privacy_dialog_accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // commit writes the preference synchronously, so the flag is on disk
                        // before the paths are set.
                        SharedPreferences sharedPreferences = context.getSharedPreferences(isAcceptPrivacyKey, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(isAcceptPrivacyKey, true);
                        editor.commit();

                        FileUtil.ROOT_PATH = MainActivity.this.getExternalFilesDir("") .getAbsolutePath() + "/";
                        FileUtil.IMAGE_FILE_PATH = MainActivity.this.getExternalFilesDir("Images").getAbsolutePath() + "/";
                        FileUtil.VIDEO_FILE_PATH = MainActivity.this.getExternalFilesDir("Videos").getAbsolutePath() + "/";
                        FileUtil.AUDIO_FILE_PATH = MainActivity.this.getExternalFilesDir("Audio").getAbsolutePath() + "/";
                        FileUtil.APP_LOG_PATH = MainActivity.this.getExternalFilesDir("Logs").getAbsolutePath() + "/";
                    }
                })
                .setNegativeButton(getString(R.string.lu_privacy_dialog_reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        MainActivity.this.finish();
                    }
                })
                .create();
        // AlertDialog buttons exist only once the dialog is shown, so the negative button is
        // coloured gray in the show callback.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        });
        Log.d(TAG,"start show privacy alert");
        alertDialog.show();
    }

    /**
     * Builds the dialog body. The scroll area is sized to half the screen height (for example 1920
     * px gives 960), and the tip text gets two clickable titles.
     */
    private View initDialogView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.pri_dialog, null);
        View scrollView = rootView.findViewById(R.id.scrollView);
        int setHeight = (int) (height * 0.5f);
        scrollView.getLayoutParams().height = setHeight;
        scrollView.requestLayout();

        String serviceStr =  String.format("《%s》", getString(R.string.lu_privacy_dialog_service));
        String privacyStr = String.format("《%s》", getString(R.string.lu_privacy_dialog_privacy));
        // The tip string receives both bracketed titles as %s arguments; lastIndexOf then locates
        // each title in the formatted text so a span can be placed over it.
        String privacyInfoStr = String.format(getString(R.string.lu_privacy_dialog_tip),serviceStr, privacyStr);
        SpannableString privacySpan = new SpannableString(privacyInfoStr);

        // onClick is overridden, so the URL given to the span is never opened.
        URLSpan serviceURLSpan = new URLSpan(""){
            @Override
            public void onClick(View widget) {
                // HelpActivity reads this static field when it opens: 3 from the service link
                // here, 2 from the privacy link below.
                HelpActivity.helpType = 3;
                Intent webViewIntent = new Intent(context, HelpActivity.class);
                MainActivity.this.startActivity(webViewIntent);
            }
        };

        URLSpan privacyURLSpan = new URLSpan(""){
            @Override
            public void onClick(View widget) {
                HelpActivity.helpType = 2;
                Intent webViewIntent = new Intent(context, HelpActivity.class);
                MainActivity.this.startActivity(webViewIntent);
            }
        };

        // If a title is absent from the text, lastIndexOf returns -1 and setSpan throws; the catch
        // then skips that span and any span after it, leaving the text without those links.
        int serviceIndex = privacyInfoStr.lastIndexOf(serviceStr);
        int privacyIndex = privacyInfoStr.lastIndexOf(privacyStr);
        try {
            // The span runs from the opening bracket to just past the closing one, for example
            // from 10 to 16 for a four-character title at index 10.
            privacySpan.setSpan(serviceURLSpan,serviceIndex,serviceIndex + serviceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            privacySpan.setSpan(privacyURLSpan,privacyIndex,privacyIndex + privacyStr.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }

        TextView privacyTextView = (TextView) rootView.findViewById(R.id.privacy_textview);
        privacyTextView.setText(privacySpan);
        // Padding values are raw pixels, not dp.
        privacyTextView.setPadding(30,15,30,10);
        // Without LinkMovementMethod, taps on the text would not reach the spans' onClick methods.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Both values are computed and not used.
		PowerManager pManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pManager.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
		boolean isTopActivity = Utils.isAppOnForeground(this);

	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch ignores it so super.onDestroy still runs.
		try {
			this.unregisterReceiver(socketReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The framework calls this again after each updateActionBarMenu call, so the select-all
		// item appears only while the gallery tab (index 1) is current.
		this.getMenuInflater().inflate(R.menu.menu_selectall, menu);
		mSelectAllItem = menu.findItem(R.id.download_selectall);
		Log.d(TAG, "current index " + currFragmentIndex);
		if (currFragmentIndex == 1) {
			mSelectAllItem.setVisible(true);
		} else {
			mSelectAllItem.setVisible(false);
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.download_selectall:
			// Toggles selection in the gallery fragment, and the title always names the next
			// action: "cancel" after selecting all, "select all" after clearing.
			if (checked) {
				mAlbumFragment.selectCancer();
				item.setTitle(R.string.photo_select_all);
				checked = false;
			} else {
				mAlbumFragment.selectAll();
				item.setTitle(R.string.photo_select_cancer);
				checked = true;
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult  requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
	}

	/**
	 * The course, found and settings views are the device, gallery and settings tabs; their labels
	 * are set from resources here.
	 */
	public void initViews() {
		course_image = (ImageView) findViewById(R.id.course_image);
		found_image = (ImageView) findViewById(R.id.found_image);
		settings_image = (ImageView) findViewById(R.id.setting_image);

		course_text = (TextView) findViewById(R.id.course_text);
		found_text = (TextView) findViewById(R.id.found_text);
		settings_text = (TextView) findViewById(R.id.setting_text);

		course_layout = (RelativeLayout) findViewById(R.id.course_layout);
		found_layout = (RelativeLayout) findViewById(R.id.found_layout);
		settings_layout = (RelativeLayout) findViewById(R.id.setting_layout);

		course_layout.setOnClickListener(this);
		found_layout.setOnClickListener(this);
		settings_layout.setOnClickListener(this);

		course_text.setText(context.getResources().getString(
				R.string.menu_device));
		found_text.setText(context.getResources().getString(
				R.string.menu_Gallery));
		settings_text.setText(context.getResources().getString(
				R.string.menu_Settings));
	}

	@Override
	public void onClick(View v) {
		// Maps the tab layouts to indices 0, 1 and 2.
		switch (v.getId()) {
		case R.id.course_layout:
			setChioceItem(0);
			break;
		case R.id.found_layout:
			setChioceItem(1);
			break;
		case R.id.setting_layout:
			setChioceItem(2);
			break;
		}
	}

	/**
	 * The index argument is not read; invalidating the options panel makes the framework rebuild
	 * the menu from currFragmentIndex.
	 */
	public void updateActionBarMenu(int index) {
		getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Indices 0 to 2 set tab titles without an up arrow, and 3 to 5 set sub-page titles with an up
	 * arrow; any other value leaves the bar unchanged.
	 */
	public void updateActionBar(int index) {

		switch (index) {
		case 0:
			getActionBar().setTitle(
					context.getResources().getString(R.string.title_devicelist));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 1:
			getActionBar().setTitle(
					context.getResources().getString(R.string.title_Gallery));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 2:
			getActionBar().setTitle(
					context.getResources().getString(R.string.title_Setting));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			break;
		case 3:
			getActionBar()
					.setTitle(
							context.getResources().getString(R.string.title_cuncu));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			break;
		case 4:
			getActionBar().setTitle(
					context.getResources().getString(R.string.title_commSetting));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			break;
		case 5:
			getActionBar().setTitle(
					context.getResources().getString(R.string.title_language));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			break;
		}
	}

	/**
	 * Order matters: the index and titles update first, then all highlights clear, then existing
	 * fragments are queued for hide or remove before the chosen tab is added. For 3, 4 and 5 no
	 * case matches, so the transaction only hides or removes fragments and no tab stays
	 * highlighted.
	 */
	public void setChioceItem(int index) {
		currFragmentIndex = index;
		updateActionBar(index);

		updateActionBarMenu(currFragmentIndex);
		FragmentTransaction fTransaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(fTransaction);

		switch (index) {
		case 0:
			course_image.setImageResource(R.drawable.footicon1_press);
			course_text.setTextColor(blue);
			// hideFragments has already queued removal of any old device fragment, so a fresh
			// fragment holding the handler is added on every visit.
			if (mDeviceFragment == null) {
				mDeviceFragment = new Tabbar_device_fragment(handler);
				fTransaction.add(R.id.content, mDeviceFragment);
			} else {
				fTransaction.remove(mDeviceFragment);
				mDeviceFragment = new Tabbar_device_fragment(handler);
				fTransaction.add(R.id.content, mDeviceFragment);
			}

			//页面装载时执行设备搜索
			TableDeviceInfoUtil tableDevice = new TableDeviceInfoUtil(this);
			tableDevice.query();
			break;

		case 1:
			found_image.setImageResource(R.drawable.footicon2_press);
			found_text.setTextColor(blue);
			Log.i("MainActivity", "mAlbumFragment:" + mAlbumFragment);
			// Reusing the same gallery fragment through show keeps its state between visits,
			// unlike the other two tabs.
			if (mAlbumFragment == null) {
				mAlbumFragment = new Tabbar_album_fragment(handler);
				fTransaction.add(R.id.content, mAlbumFragment);
			} else {
				fTransaction.show(mAlbumFragment);
			}
			// The refresh flag is only logged and reset here.
			if (Commend.fresh_Local_Image) {
				Log.i("FRESHLocalImgage", "2222222");
				Commend.fresh_Local_Image = false;
			}
			break;
		case 2:
			settings_image.setImageResource(R.drawable.footicon3_press);
			settings_text.setTextColor(blue);
			// Like the device tab, the settings tab gets a new fragment on every visit, so
			// sub-page changes start from a fresh fragment.
			if (mMoreFragment == null) {
				mMoreFragment = new Tabbar_more_fragment(handler);
				fTransaction.add(R.id.content, mMoreFragment);
			} else {
				fTransaction.remove(mMoreFragment);
				mMoreFragment = new Tabbar_more_fragment(handler);
				fTransaction.add(R.id.content, mMoreFragment);
			}
			break;
		}
		// commit schedules the transaction; the fragment manager applies the hide, remove and add
		// steps later on the main thread.
		fTransaction.commit();
	}

	/**
	 * 隐藏所有的Fragment，并移除设备页和设置页的Fragment。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {

		if (mDeviceFragment != null) {

			transaction.hide(mDeviceFragment);
			transaction.remove(mDeviceFragment);

		}

		if (mAlbumFragment != null) {

			// The gallery fragment is only hidden, never removed, which lets case 1 show the same
			// instance again.
			transaction.hide(mAlbumFragment);
		}
		if (mMoreFragment != null) {
			transaction.hide(mMoreFragment);
			transaction.remove(mMoreFragment);
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	public void clearChioce() {
		course_image.setImageResource(R.drawable.footicon1);
		course_layout.setBackgroundColor(white);
		course_text.setTextColor(gray);

		found_image.setImageResource(R.drawable.footicon2);
		found_layout.setBackgroundColor(white);
		found_text.setTextColor(gray);

		settings_image.setImageResource(R.drawable.footicon3);
		settings_layout.setBackgroundColor(white);
		settings_text.setTextColor(gray);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key code, so the default back handling never finishes the
		// activity; exitBy2Click decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return true;
	}

	private void exitBy2Click() {
		// Back from a settings sub-page (3 to 5) rebuilds the settings tab instead of counting
		// toward exit.
		if (currFragmentIndex == 3 || currFragmentIndex == 4
				|| currFragmentIndex == 5) {
			setChioceItem(2);
			return;
		}
		// The first press arms isExit and shows a toast, and a Timer thread disarms it after 2000
		// ms. A second press at 1.5 s exits; a second press at 2.5 s only shows the toast again.
		if (isExit == false) {
			isExit = true; // 准备退出
			xToast.makeText(this, getResources().getString(R.string.exit))
					.show();

			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2000毫秒后取消退出状态
		} else {
			// SocketService.stop is raised before the service is stopped, and System.exit then
			// ends the process.
			SocketService.stop = true;
			// 停止Socket Service
			final Intent i = new Intent();
			i.setClass(this, SocketService.class);
			this.stopService(i);
			System.exit(0); // 否则退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * The no-argument constructor is called on the main thread in onCreate, so it binds to the
	 * main looper and handleMessage can touch views directly.
	 */
	class UiHandler extends Handler {
		public UiHandler(Looper looper) {
			super(looper);
		}

		public UiHandler() {

		}

		public void handleMessage(Message msg) {
			Log.d("UiHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);

			switch (msg.what) {
			case g_enterSelectAllMsg:
				checked = true;
				if (mSelectAllItem != null) {
					mSelectAllItem.setTitle(R.string.photo_select_cancer);
				}
				break;
			case g_exitSelectAllMsg:
				checked = false;
				if (mSelectAllItem != null) {
					mSelectAllItem.setTitle(R.string.photo_select_all);
				}
				break;
			// Updates the gallery title and menu without switching fragments.
			case 1:
				updateActionBar(1);
				updateActionBarMenu(1);
				break;

			// Message 4 opens sub-page 3 and message 6 opens sub-page 5; both go through
			// setChioceItem, which clears the tab highlights.
			case 4:
				setChioceItem(3);
				break;

			case 6: {

				setChioceItem(5);
				break;
			}

			case 7: {
				// arg1 0 selects Chinese and any other value selects English. The default locale
				// and the base resources are updated, then the app's launch activity is restarted
				// with CLEAR_TOP and this one finishes, so the screens are rebuilt in the new
				// language.
				if (msg.arg1 == 0) {
					Locale locale = Locale.CHINESE;
					Locale.setDefault(locale);
					Configuration config = getBaseContext().getResources()
							.getConfiguration();
					config.locale = Locale.CHINESE;
					getBaseContext()
							.getResources()
							.updateConfiguration(
									config,
									getBaseContext().getResources()
											.getDisplayMetrics());
				} else {
					Locale locale = Locale.ENGLISH;
					Locale.setDefault(locale);
					Configuration config = getBaseContext().getResources()
							.getConfiguration();
					config.locale = Locale.ENGLISH;
					getBaseContext()
							.getResources()
							.updateConfiguration(
									config,
									getBaseContext().getResources()
											.getDisplayMetrics());
				}
				Intent eintent = getPackageManager()
						.getLaunchIntentForPackage(getPackageName());
				eintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(eintent);
				finish();
				break;
			}
			// arg1 selects the action: 1 starts and 2 stops recording, 3 and 6 disconnect Wi-Fi
			// and set isOnline, -33 sends HttpUtils.RecordStop. Other values, including -11 and
			// -32, do nothing.
			case 2:
				// 录像控制及断开设备
				int recode_State = msg.arg1;
				Log.d("info", "handleMessage......:" + msg.arg1);
				if (recode_State == 1) {
					new Thread(new ServiceOperationThread(HttpUtils.RecordStart))
							.start();

				} else if (recode_State == 2) {
					new Thread(new ServiceOperationThread(HttpUtils.RecordStop))
							.start();

				} else if (recode_State == 3) {
					WiFiUtil.disconnect(context);
					isOnline = true;
				}

                else if (recode_State == 6) {
                    WiFiUtil.disconnect(context);
                    isOnline = true;
                }
				else if (recode_State == -11) {
				}
				else if (recode_State == -32 || recode_State == -33) {
					if (recode_State == -33) {
						new Thread() {
							@Override
							public void run() {
								try {
									HttpUtils.submitGetData(HttpUtils.RecordStop);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
				break;
			// Sent by SocketReceiver when a HeartBeat broadcast arrives.
			case 110:
				// 收到心跳广播时提示连接断开
				xToast.makeText(MainActivity.this,
						MainActivity.this.getResources().getString(R.string.disconnect))
						.show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Read and written by both the UI thread and the Timer thread in exitBy2Click.
	 */
	private Boolean isExit = false;

	SocketReceiver socketReceiver;

	public final static String SOCKER_ACTION = "com.jia.Socket.Control";

	/**
	 * The only action SocketReceiver is registered for.
	 */
	public final static String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

	private void openAssignFolder(String path) {
		File file = new File(path);

		if (!file.exists()) {
			return;
		}

		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "*/*");

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignores actions other than SOCKER_RCV and reads the "action" extra; only "HeartBeat"
	 * forwards message 110 to the UiHandler.
	 */
	public class SocketReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(MainActivity.SOCKER_RCV)) {
				return;
			}

			String order = intent.getExtras().getString("action");
			if (order.equals("HeartBeat")) {
				Log.i("MainActivity", "-------------HeartBeat---:");
				handler.sendEmptyMessage(110);
			}
		}
	}
}
