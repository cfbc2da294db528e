/*
 * Lists the photo, video and audio files on a connected device in three tabbed pages and lets the
 * user select files in the current page. A background thread fetches the lists over HTTP, either
 * as one XML listing or, for other device types, page by page inside a playback session followed
 * by a sort. It then hands off to a main-thread handler: message 2 shows a progress dialog and
 * message 1 installs the pager and dismisses it, so 2 must come first. The page index and the
 * `checked` flag hold the select-all state of the current page and keep the menu title in step. A
 * broadcast receiver closes the screen with result code 11 on result 3 or 6 from the device
 * socket.
 */
package com.example.truelike.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.example.truelike.fragment.DownLoadAudioFrag;
import com.example.truelike.fragment.DownLoadImageFrag;
import com.example.truelike.fragment.DownLoadVideoFrag;
import com.example.truelike.fragment.DownloadVideoFragCallback;
import com.example.truelike.util.DownloadManager1;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.util.WiFiUtil;
import com.example.truelike.view.PagerSlidingTabStrip;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

public class DownLoadFileActivity extends FragmentActivity implements DownloadVideoFragCallback {
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private DisplayMetrics dm;
    private Context context;
    private ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
    private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
    private ArrayList<SDCardFileEntity> audioList = new ArrayList<SDCardFileEntity>();
    private DownLoadImageFrag imageFragment;
    private DownLoadVideoFrag videoFragment;
    private DownLoadAudioFrag audioFragment;
    public downLoadHandler handler;
    public ProgressDialog dialog;
    private boolean isRecord;
    private SocketReceiver receiver;
    private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    public int currPageIndex = 0;
    private boolean checked = false;

    @SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        // The pages are built again from the lists loaded below, so the fragments of a screen
        // re-created by a rotation or a restore are not restored with it.
        super.onCreate(null);
        context = DownLoadFileActivity.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Initialize the action bar
        ActionBar actionBar = getActionBar();
        Resources resource = getResources();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setBackgroundDrawable(resource.getDrawable(R.drawable.actionBarColor));
        actionBar.setTitle(context.getResources().getString(R.string.file_download));
        setContentView(R.layout.download_activity);
        // Created on the main thread with no Looper argument, so messages from the loader thread
        // are handled on the main thread; it must exist before the thread below is started.
        handler = new downLoadHandler();
        dm = getResources().getDisplayMetrics();
        pager = (ViewPager) findViewById(R.id.pager);
        // With a limit of 3 and exactly three pages, all three fragments are created as soon as
        // the adapter is set, so the page and menu handlers can reach every fragment field.
        pager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(new pageChangeListener());
        new Thread(new initfileList()).start();
        isRecord = getIntent().getBooleanExtra("isRecord", false);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SOCKER_RCV);
        receiver = new SocketReceiver();
        registerReceiver(receiver, filter);
    }

    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(Color.parseColor("#45c01a"));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
        // 取消点击Tab时的背景色
        tabs.setTabBackground(0);
    }

    /**
     * Runs the UI steps the loader thread asks for: 2 before loading, 1 once the three lists are
     * filled.
     */
    class downLoadHandler extends Handler {
        public downLoadHandler() {

        }

        public downLoadHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            Log.d("downLoadHandler", "handleMessage......:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The adapter is only set after loading, so the fragments are built with the
                    // filled lists.
                    pager.setAdapter(new MyPagerAdapter(
                            getSupportFragmentManager()));
                    // A re-created screen shows the page it showed before.
                    currPageIndex = pager.getCurrentItem();
                    tabs.setViewPager(pager);
                    setTabsValue();
                    // Dismisses the dialog made by message 2; this relies on message 2 having been
                    // handled first, which the loader's send order gives.
                    dialog.dismiss();
                    break;
                case 2:
                    // A new dialog is made for each message 2, replacing the field.
                    initDialog();
                    dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Called by a fragment when its own selection becomes all or not all, so the flag and menu
     * title follow selections made inside the page.
     */
    @Override
    public void willSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            checked = true;
            // The menu item exists only after onCreateOptionsMenu, hence the null checks here and
            // below.
            if (mSelectAllItem != null)
                mSelectAllItem.setTitle(R.string.photo_select_cancer);
        } else {
            checked = false;
            if (mSelectAllItem != null)
                mSelectAllItem.setTitle(R.string.photo_select_all);
        }
    }

    /**
     * Page order is video, image, audio, matching the indexes used by currPageIndex and the menu
     * handler.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = {
                context.getResources().getString(R.string.video_file),
                context.getResources().getString(R.string.image_file),
                context.getResources().getString(R.string.audio_file)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is made once and kept in a field, so the same instance is returned on
            // later calls and can be reached from the menu and page listener.
            switch (position) {
                case 0:
                    if (videoFragment == null) {
                        videoFragment = new DownLoadVideoFrag(videoList, false, DownLoadFileActivity.this);
                    }
                    return videoFragment;
                case 1:
                    if (imageFragment == null) {
                        imageFragment = new DownLoadImageFrag(imageList,
                                false, DownLoadFileActivity.this);
                    }
                    return imageFragment;
                case 2:
                    if (audioFragment == null) {
                        audioFragment = new DownLoadAudioFrag(audioList, false, DownLoadFileActivity.this);
                    }
                    return audioFragment;
            }
            // Only positions 0 to 2 exist, since getCount returns 3.
            return null;
        }
    }

    class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Leaving a page clears the selection in the two other pages and resets select-all, so
            // a later select-all only acts on the page in view.
            currPageIndex = position;
            switch (position) {
                case 0:
                    imageFragment.selectCancer();
                    audioFragment.selectCancer();
                    break;
                case 1:
                    videoFragment.selectCancer();
                    audioFragment.selectCancer();
                    break;
                case 2:
                    imageFragment.selectCancer();
                    videoFragment.selectCancer();
                    break;
            }
            if (mSelectAllItem != null)
                mSelectAllItem.setTitle(R.string.photo_select_all);
            checked = false;
        }

    }

    class initfileList extends Thread {
        public void run() {
            // Shows the progress dialog before any network call.
            handler.sendEmptyMessage(2);
            if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
                String sd = HttpUtils.submitGetData(HttpUtils.getSDFiles);
                Log.i("DownLoadFile", "xml:" + sd);
                ParseXml parseXml = new ParseXml();
                Map<String, ArrayList<SDCardFileEntity>> map = parseXml.readDownLoadFileFromXml(sd);
                // Replaces the lists created with the fields by the parsed ones.
                imageList = map.get("imageList");
                videoList = map.get("videoList");
                audioList = map.get("audioList");
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The three listings are read between this enter request and the exit request
                // further down.
                HttpUtils.submitGetData(HttpUtils.MstarEnterPlayback);
                // Each list is fetched page by page until a page comes back short or unreadable
                int length = 0;
                do {
                    length = 0;
                    // The offset passed is the number of files already held, so each request asks
                    // for the next page. Say the page size were 50 and the device held 120 videos:
                    // requests at 0, 50 and 100 return 50, 50 and 20, and the loop stops after the
                    // third. A null list leaves the count at 0 and also stops it.
                    String videoSd =
                            HttpUtils.submitGetData(HttpUtils.MstarLoadFileUrl("dir", videoList.size(), "MOVIE"));
                    ParseXml videoparseXml = new ParseXml();
                    Map<String, ArrayList<SDCardFileEntity>> videoMap = videoparseXml.readMstarDownLoadFileFromXml(
                            videoSd);
                    ArrayList<SDCardFileEntity> videolist = videoMap.get("videoList");
                    if (videolist != null) {
                        for (SDCardFileEntity videoEntity : videolist) {
                            videoList.add(videoEntity);
                        }
                        length = videolist.size();
                    }
                } while (length >= HttpUtils.MstarFilePageSize);
                // Same paging as for videos, for photos.
                int photoLength = 0;
                do {
                    photoLength = 0;
                    String photoSd =
                            HttpUtils.submitGetData(HttpUtils.MstarLoadFileUrl("dir", imageList.size(), "PHOTO"));
                    ParseXml photoparseXml = new ParseXml();
                    Map<String, ArrayList<SDCardFileEntity>> photoMap = photoparseXml.readMstarDownLoadFileFromXml(
                            photoSd);
                    ArrayList<SDCardFileEntity> photolist = photoMap.get("imageList");
                    if (photolist != null) {
                        for (SDCardFileEntity photoEntity : photolist) {
                            imageList.add(photoEntity);
                        }
                        photoLength = photolist.size();
                    }
                } while (photoLength >= HttpUtils.MstarFilePageSize);
                // Same paging as for videos, for audio files.
                int audioLength = 0;
                do {
                    audioLength = 0;
                    String audioSd =
                            HttpUtils.submitGetData(HttpUtils.MstarLoadFileUrl("dir", audioList.size(), "AUDIO"));
                    ParseXml audioparseXml = new ParseXml();
                    Map<String, ArrayList<SDCardFileEntity>> audioMap = audioparseXml.readMstarDownLoadFileFromXml(
                            audioSd);
                    ArrayList<SDCardFileEntity> audiolist = audioMap.get("audioList");
                    if (audiolist != null) {
                        for (SDCardFileEntity audioEntity : audiolist) {
                            audioList.add(audioEntity);
                        }
                        audioLength = audiolist.size();
                    }
                } while (audioLength >= HttpUtils.MstarFilePageSize);
                HttpUtils.submitGetData(HttpUtils.MstarExitPlayback);
                // Each list is sorted in descending timecode order before the pages are built.
                SortComparator c = new SortComparator();
                Collections.sort(imageList, c);
                Collections.sort(videoList, c);
                Collections.sort(audioList, c);
            }
            Message msg = new Message();
            msg.what = 1;
            // Tells the handler the lists are ready; always sent, even when a list came back
            // empty.
            handler.sendMessage(msg);
        }
    }

    /**
     * Subtracting the first timecode from the second gives descending order: for timecodes 5 and
     * 9, compare(5, 9) returns 9 - 5 = 4, so the entry with 9 comes first.
     */
    public class SortComparator implements Comparator<SDCardFileEntity> {
        @Override
        public int compare(SDCardFileEntity obj1, SDCardFileEntity obj2) {
            return Integer.valueOf(obj2.getTimecode()) - Integer.valueOf(obj1.getTimecode());
        }

    }

    public void initDialog() {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        // The dialog can be closed with the back key but not by a touch outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Set in onCreateOptionsMenu; stays null until the menu is built.
     */
    MenuItem mSelectAllItem = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectall, menu);
        mSelectAllItem = menu.findItem(R.id.download_selectall);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Recording is restarted only when all three download managers have empty queues;
                // the screen closes either way.
                if (isRecord && (DownloadManager1.downloadFiles.size() <= 0 && DownloadManager2.downloadFiles.size() <= 0 && DownloadManager3.downloadFiles.size() <= 0)) {
                    new Thread(new openRecordThread()).start();
                }
                finish();
                break;
            case R.id.download_selectall:
                // The pages exist only once the lists are loaded, so until then there is nothing
                // to select.
                if (videoFragment == null)
                    break;
                // Toggles the current page: when select-all is on it clears that page's selection,
                // otherwise it selects all of it, then flips the flag and the menu title to match.
                if (checked) {
                    if (currPageIndex == 0)
                        videoFragment.selectCancer();
                    else if (currPageIndex == 1)
                        imageFragment.selectCancer();
                    else if (currPageIndex == 2)
                        audioFragment.selectCancer();
                    checked = false;
                } else {
                    if (currPageIndex == 0)
                        videoFragment.selectAll();
                    else if (currPageIndex == 1)
                        imageFragment.selectAll();
                    else if (currPageIndex == 2)
                        audioFragment.selectAll();
                    checked = true;
                }
                if (mSelectAllItem != null)
                    mSelectAllItem.setTitle(checked ? R.string.photo_select_cancer : R.string.photo_select_all);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key presses here, including ones not handled
        // below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same rule as the Up button: restart recording only with no queued downloads.
                if (isRecord && (DownloadManager1.downloadFiles.size() <= 0 && DownloadManager2.downloadFiles.size() <= 0 && DownloadManager3.downloadFiles.size() <= 0)) {
                    new Thread(new openRecordThread()).start();
                }
                finish();
                break;
            case KeyEvent.KEYCODE_HOME:
                Utils.reConnectBack(DownLoadFileActivity.this);
                break;
        }
        return true;
    }

    /**
     * Result 6 is also used below for a lost heartbeat; either 3 or 6 hands the caller result code
     * 11 with an extra of "AA" and closes the screen.
     */
    public void doAction(int result) {
        if (result == 3 || result == 6) {
            Intent intent = new Intent();
            intent.putExtra("result", "AA");
            DownLoadFileActivity.this.setResult(11, intent);
            finish();
        }
    }

    public class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SOCKER_RCV)) {
                // The "action" extra picks between a device message, which is parsed into a result
                // code, and a heartbeat event, which is treated as a disconnect.
                String tag = intent.getExtras().getString("action");
                if (tag.equals("RcvStr")) {
                    String rcvStr = intent.getExtras().getString("content");
                    Log.i("DownLoadFile", "SocketReceiver:" + rcvStr);
                    ParseXml parseXml = new ParseXml();
                    int result = parseXml.readStringXmlOut(rcvStr);
                    doAction(result);
                } else if (tag.equals("HeartBeat")) {
                    Log.i("DownLoadFile", "Device disConnect......");
                    doAction(6);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("info", "DownloadFileActivity onDestroy");
        try {
            // Any exception from unregistering is ignored so that super.onDestroy still runs.
            this.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    class openRecordThread extends Thread {
        public void run() {
            // Only the nvt device type gets the record-start request; for other types the thread
            // does nothing.
            if (Utils.g_deviceType == Utils.LuDeviceCenterType_nvt) {
                HttpUtils.submitGetData(HttpUtils.RecordStart);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the task on top belongs to a home app, the screen closes and, unless connectId is
        // -99999999, the stored network is enabled again through WiFiUtil.
        if (isHome()) {
            finish();
            if (Utils.connectId != -99999999) {
                try {
                    WiFiUtil.enadbleNetWork(DownLoadFileActivity.this, Utils.connectId);
                } catch (Exception e) {
                }
            }
        }
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Also closes the screen when it stops because the display went off.
        if (!mPowerManager.isScreenOn()) {
            finish();
        }
    }

    /**
     * Collects the package name of every activity that answers the home intent.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * Compares the package of the top activity in the most recent running task with the home
     * packages; with no home packages found it returns false.
     */
    public boolean isHome() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> rti = manager.getRunningTasks(1);
        List<String> home = getHomes();
        if (home != null && home.size() > 0) {
            return home.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
}
