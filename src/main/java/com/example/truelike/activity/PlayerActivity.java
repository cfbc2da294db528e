/*
 * Shows a live RTSP video feed from a connected camera device and lets the user start or stop
 * recording, toggle audio, take a photo and change the recording resolution through HTTP requests.
 * onCreate builds the views, starts background threads for the clock, battery, device time sync
 * and record-state polling, and initializes liveRtsp once per process. onResume registers the
 * socket broadcast receiver, queries the device's record state and starts playback. Worker threads
 * talk to the device through HttpUtils and mostly report back by posting numbered messages to
 * UiHandler, which changes views on the main thread. Each request takes the JSON helpers when
 * m_deviceType equals Utils.LuDeviceCenterType_mstar and parses XML replies with ParseXml
 * otherwise, while shared flags such as isRecordVideo, isLock, isDestroyed and isCysnTime
 * coordinate the threads and end their loops.
 */
package com.example.truelike.activity;

import ac10.Studio.Core.IVideoDataCallCack;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.truelike.adapter.LeftBarListAdapter;
import com.example.truelike.util.Commend;
import com.example.truelike.util.DownloadManager1;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.GestureUtils;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.util.WiFiUtil;
import com.example.truelike.view.xToast;
import com.example.truelike.vo.GraphicItem;
import com.example.truelike.vo.LeftBarItemInfo;
import com.brasario.ctl.liveRtsp;
import com.mykj.zfxf.R;
import com.ui.displayview.IOnDisplayManagerViewListener;
import com.ui.displayview.xDisplayManagerView;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.WeakHandler;

import x1.Studio.Xml.ParseXml;

/**
 * Implementing IVideoDataCallCack lets liveRtsp call OnCallbackFunForDataServer for every received
 * frame, and IOnDisplayManagerViewListener delivers onTouchStart from the display view, which
 * drives the menu toggling.
 */
public class PlayerActivity extends Activity implements IVideoDataCallCack, IOnDisplayManagerViewListener {

    public static final String TAG = "VideoPlayerActivity";
    /**
     * Action of the broadcasts that SocketReceiver handles; the intent carries an "action" extra
     * of "RcvStr" or "HeartBeat" and, for "RcvStr", a "content" extra.
     */
    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    /**
     * Static, so it outlives each activity instance and InitRTSP runs only on the first onCreate
     * in the process; later instances reuse the already initialized liveRtsp singleton.
     */
    private static boolean _isInitLiveRtsp = false;

    public xDisplayManagerView _displayManager;
    liveRtsp liveAPI;

    private ListView fenbianlv_list;
    private RelativeLayout menuLayout;
    private ListView leftBar_4_list, leftBar_5_list;
    private LinearLayout fenbianlv_list_layout;
    private LinearLayout menu_file, menu_setting, menu_fenbian, menu_luyin;
    private ImageView player_back, player_battery, menu_luyin_image, player_luxiang, player_icon;
    private RelativeLayout record_flag_2;
    private TextView record_flag_time2, player_time, player_luxiang_time;
    private ProgressBar loadingPb;
    private ProgressDialog loadingDialog;
    private Dialog oneKey_dialog;
    private List<GraphicItem> recordResolutiondatalist;
    private int Width, Height;
    private GestureDetector gestureDetector;
    private GestureUtils.Screen screen;
    private AudioManager audiomanage;
    private Context context;

    private int mUiVisibility = -1;
    boolean IsLandScape = false;
    private boolean isAutoStopRecord = false;
    public boolean _isRunRecordThread = false;
    /**
     * True while the device is recording. RecordThread, isRecord, isRecordDeal9 and noRecord set
     * it; it blocks the file, settings and resolution actions and keeps the RecodtimeUpdate loop
     * running.
     */
    private boolean isRecordVideo = false;
    private boolean isRecordAudio = false;
    private boolean isShowBrightnessSeekBar = false;
    private boolean isShowVoiceSeekBar = false;
    private boolean isConnect = false;
    private List<LeftBarItemInfo> list_4 = new ArrayList<LeftBarItemInfo>();
    private List<LeftBarItemInfo> list_5 = new ArrayList<LeftBarItemInfo>();
    private int currentVolume, maxVolume;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mSarNum;
    private int mSarDen;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final int SURFACE_SIZE = 3;
    private boolean showMenu = false;
    /**
     * Keeps the localtimeUpdate loop alive; back, the back button, backToMain and onDestroy clear
     * it.
     */
    private boolean isCysnTime = true;
    private boolean isShowFenbianlist = false;
    /**
     * Set by capture and cleared at the end of CaptrueThread, so a second tap is ignored while a
     * capture is in progress.
     */
    private boolean m_isCapture = false;
    int m_deviceType = Utils.g_deviceType;
    SocketReceiver socketReceiver;
    public int touchCount = 1;//触摸计数，每第二次触摸切换菜单
    /**
     * Length in seconds after which the record counter wraps, read from the device in
     * RecordTimeDevideThread; 0 means no wrapping.
     */
    private int RecodTimeDevide = 0;
    /**
     * Set while a RecordThread is pending and cleared at the end of its run; record() does nothing
     * while it is set, and UiHandler case 3 uses it so a repeated start result starts only one
     * thread.
     */
    private boolean isLock = false;
    private Object object = new Object();
    /**
     * Elapsed recording seconds shown in the record time views; RecodtimeUpdate increments it and
     * isRecord or a 1023 message overwrite it with the device's value.
     */
    private int time = 0;
    private boolean isRecordIng = false;
    /**
     * Ends the battery and record-state polling loops after their current sleep, and stops
     * RecodtimeUpdate.
     */
    public boolean isDestroyed = false;
    private boolean isDeal9 = false;
    /**
     * Counts 300 ms ticks of reOpenThread since the last video frame; each frame callback and
     * onResume reset it to 0.
     */
    private int disconnectTime = 0;
    /**
     * Set in onPause to end the reOpenThread loop, cleared in onResume before a new one is
     * started.
     */
    private boolean rebreak = false;
    private Timer timer;
    /**
     * Weakly references this activity; onDestroy removes it from the libvlc EventHandler
     * singleton.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 11 and 22 from the child activities close this screen as well; any other
        // result returns here, where onResume starts playback again.
        if (resultCode == 11) {
            finish();
        } else if (resultCode == 22) {
            finish();
        }
    }

    /**
     * Points at the most recently created instance, set at the start of onCreate.
     */
    public static PlayerActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        instance = this;
        super.onCreate(savedInstanceState);
        context = this;
        // The no-title feature must be requested before setContentView, which is why both window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_surface);

        initPlayerView();
        setupView();
        // Commend.init fills the shared resolution list that recordResolutiondatalist then refers
        // to, so the clear and adds below change Commend.recordResolutiondatalist itself.
        Commend.init();
        recordResolutiondatalist = Commend.recordResolutiondatalist;
        // The mstar type replaces the list with three fixed entries whose ids are strings sent to
        // the device unchanged; other types keep the Commend entries, whose ids are parsed as
        // integers elsewhere, and hide the capture button.
        if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
            recordResolutiondatalist.clear();
            recordResolutiondatalist.add(new GraphicItem("1080P30", "1080FHD", false));
            recordResolutiondatalist.add(new GraphicItem("720P60", "720P", false));
            recordResolutiondatalist.add(new GraphicItem("480P60", "480P", false));
        } else {
            ((ImageView) findViewById(R.id.player_paizhao)).setVisibility(View.GONE);
        }
        leftBar4Adapter = new LeftBarListAdapter(this, recordResolutiondatalist);
        fenbianlv_list.setAdapter(leftBar4Adapter);

        // localtimeUpdate, batteryLevelThread, SetTimeThread and RecordStateThread are used as
        // Runnables, each wrapped in a new Thread.
        new Thread(new localtimeUpdate()).start();
        new Thread(new batteryLevelThread()).start();
        new Thread(new SetTimeThread()).start();
        new Thread(new RecordStateThread()).start();

        // crate the video client object, and set the call back object
        liveAPI = liveRtsp.getInstance();
        if (!_isInitLiveRtsp) {
            liveAPI.InitRTSP();
            _isInitLiveRtsp = true;
        }
        // Registers this activity as the frame callback and hands it the display view that frames
        // are drawn into.
        liveAPI.setCallBackData(this, _displayManager);

        screen = GestureUtils.getScreenPix(this);
        // Restores the brightness that onScroll saved as the text of a float between 0 and 1; an
        // empty or missing value keeps the window default.
        String brightness = Utils.getValueFromPrefrence(context, "playerScreenBrightness");
        if (brightness != null && !"".equals(brightness)) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = Float.valueOf(brightness);
            getWindow().setAttributes(attributes);
        }
    }

    private void initPlayerView() {
        _displayManager = (xDisplayManagerView) findViewById(R.id.displayManagerView);
        // One display in a one-cell layout, set exclusive, so the whole view shows the single live
        // stream.
        _displayManager.setLayout(1);
        _displayManager.setDisplayNum(1);
        _displayManager.setOnDisplayManagerViewListener(this);
        _displayManager.setExclusive(true);
    }

    /**
     * Returns at once; StartVideo runs on its own thread and nothing signals back when it has
     * started.
     */
    public void startPlayer() {
        Log.d(TAG, "----startPlayer---start--");
        new Thread(new startThread()).start();
        Log.d(TAG, "----startPlayer---end----");
    }

    public void stopPlayer() {
        Log.d(TAG, "----stopPlayer----start--");
        // The current display is cleared on the calling thread before StopVideo runs, so the last
        // frame disappears immediately.
        _displayManager.currentDisplay().clear();
        new Thread(new stopThread()).start();
        Log.d(TAG, "----stopPlayer----end--");
    }

    private void setupView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        Height = dm.heightPixels;
        // Keeps the screen on while the player is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read once here; maxVolume and currentVolume are not updated later in this class.
        currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        record_flag_2 = (RelativeLayout) findViewById(R.id.record_flag_2);
        record_flag_time2 = (TextView) findViewById(R.id.record_flag_time2);
        player_icon = (ImageView) findViewById(R.id.player_icon);

        menuLayout = (RelativeLayout) findViewById(R.id.player_menu_layout);
        menu_luyin_image = (ImageView) findViewById(R.id.menu_luyin_image);
        player_luxiang = (ImageView) findViewById(R.id.player_luxiang);
        player_luxiang_time = (TextView) findViewById(R.id.player_luxiang_time);
        player_time = (TextView) findViewById(R.id.player_time);
        player_battery = (ImageView) findViewById(R.id.player_battery);
        player_back = (ImageView) findViewById(R.id.player_back);
        player_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isCysnTime lets the clock thread exit after its next wake-up, up to 60
                // seconds later.
                isCysnTime = false;
                stopPlayer();
                finish();
            }
        });

        menu_file = (LinearLayout) findViewById(R.id.menu_file);
        menu_fenbian = (LinearLayout) findViewById(R.id.menu_fenbian);
        menu_setting = (LinearLayout) findViewById(R.id.menu_setting);
        menu_luyin = (LinearLayout) findViewById(R.id.menu_luyin);

        ImageView player_file = (ImageView) findViewById(R.id.player_file);
        player_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFenbianmenu();
                // The file browser is refused while recording; otherwise playback stops first and
                // the browser opens with request code 1, whose result comes back to
                // onActivityResult.
                if (!isRecordVideo) {
                    stopPlayer();
                    Intent it = new Intent(context, DownLoadFileActivity.class);
                    String currSSID = WiFiUtil.getConnectedSSID(context);
                    it.putExtra("currSSIDddd", currSSID);
                    PlayerActivity.this.startActivityForResult(it, 1);
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });

        menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFenbianmenu();
                if (!isRecordVideo) {
                    stopPlayer();
                    Intent it = new Intent(context, DeviceSettingActivity.class);
                    String currSSID = WiFiUtil.getConnectedSSID(context);
                    Bundle bundle = new Bundle();
                    // Drops the first and last character of the SSID string, so a quoted value
                    // such as "CAM" is passed on as CAM.
                    bundle.putString("divicename", currSSID.substring(1, currSSID.length() - 1));
                    it.putExtras(bundle);
                    PlayerActivity.this.startActivityForResult(it, 2);
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });

        fenbianlv_list_layout = (LinearLayout) findViewById(R.id.fenbianlv_list_layout);
        fenbianlv_list = (ListView) findViewById(R.id.fenbianlv_list);

        menu_fenbian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the resolution list; isShowFenbianlist mirrors its visibility so
                // setFenbianmenu and menu hiding know whether to close it.
                if (!isShowFenbianlist) {
                    fenbianlv_list_layout.setVisibility(View.VISIBLE);
                    isShowFenbianlist = true;
                } else {
                    fenbianlv_list_layout.setVisibility(View.GONE);
                    isShowFenbianlist = false;
                }
            }
        });

        fenbianlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isRecordVideo) {
                    // Single selection: every item is cleared, the tapped one is marked and the
                    // adapter redrawn before the new size is sent on an updateStatus thread; for
                    // the non-mstar types the id must parse as an integer.
                    for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                        recordResolutiondatalist.get(i).setSelect(false);
                    }
                    GraphicItem item = recordResolutiondatalist.get(position);
                    item.setSelect(true);
                    leftBar4Adapter.notifyDataSetChanged();
                    if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                        String size = item.getId();
                        new updateStatus(size).start();
                    } else {
                        int size = Integer.valueOf(item.getId());
                        new updateStatus(size).start();
                    }
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });

        gestureDetector = new GestureDetector(this, onGestureListener);
        screen = GestureUtils.getScreenPix(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, and its return value decides whether the event
        // is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only nearly vertical moves, with horizontal distance under one pixel, change
            // brightness. distanceY is the previous position minus the current one, so a positive
            // value means the finger moved up. Each event steps by 0.02, e.g. 0.50 becomes 0.52. A
            // value of -1, the window default, jumps to 0.5 first. Going up, a value above 0.98 is
            // set back to 0.98, so it alternates between 0.98 and 1.0; going down, it alternates
            // between 0.02 and about 0.
            if (distanceX > -1 && distanceX < 1) {//上下滑动
                if (distanceY > 1) {//上滑
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    if (attributes.screenBrightness == -1) {
                        attributes.screenBrightness = (float) 0.5;
                    } else if (attributes.screenBrightness > 0.98) {
                        attributes.screenBrightness = (float) 0.98;
                    } else {
                        attributes.screenBrightness = (float) (attributes.screenBrightness + 0.02);
                    }
                    getWindow().setAttributes(attributes);
                    // Saved on every step as text so onCreate can restore it next time.
                    Utils.setValueToPrefrence(context, "playerScreenBrightness", attributes.screenBrightness + "");
                } else if (distanceY < -1) {//下滑
                    WindowManager.LayoutParams attributes = getWindow().getAttributes();
                    if (attributes.screenBrightness == -1) {
                        attributes.screenBrightness = (float) 0.5;
                    } else if (attributes.screenBrightness < 0.02) {
                        attributes.screenBrightness = (float) 0.02;
                    } else {
                        attributes.screenBrightness = (float) (attributes.screenBrightness - 0.02);
                    }
                    getWindow().setAttributes(attributes);
                    Utils.setValueToPrefrence(context, "playerScreenBrightness", attributes.screenBrightness + "");
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    /**
     * Closes the resolution list if it is open; each menu action calls it first so the list never
     * stays open behind a dialog or another screen.
     */
    public void setFenbianmenu() {
        if (isShowFenbianlist) {
            fenbianlv_list_layout.setVisibility(View.GONE);
            isShowFenbianlist = false;
        }
    }

    @Override
    public void onResume() {
        // The counter is reset before reOpenThread starts, so its ten ticks are counted from this
        // resume.
        disconnectTime = 0;

        // Refreshes the recording segment length on every resume; only the nvt type actually
        // queries the device.
        new RecordTimeDevideThread().start();
        socketReceiver = new SocketReceiver();
        IntentFilter fil = new IntentFilter();
        fil.addAction(SOCKER_RCV);
        // Registered here and unregistered in onPause, so socket messages are handled only while
        // the activity is in the foreground.
        registerReceiver(socketReceiver, fil);
        rebreak = false;
        // The frame watchdog runs only for the mstar type, and rebreak was cleared just above so
        // its loop can run.
        if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
            new reOpenThread().start();
        }
        Log.d(TAG, "onResume");
        if (isAutoStopRecord) {
            new RecordThread(true, false, true, false).start();
        } else {
            // Queries the record state and the current resolution first, then starts the stream;
            // both queries run on their own threads, so their results may arrive after playback
            // has started.
            playInitVideo();
            startPlayer();
        }
        super.onResume();
    }

    private void playVideo() {
        System.out.println("playVideo..............");
        startPlayer();
    }

    private void stopVideo() {
        System.out.println("stopVideo..............");
        stopPlayer();
    }

    /**
     * The queries start their own threads, so this catch covers only starting them and not their
     * network work.
     */
    private void playInitVideo() {
        try {
            Log.d(TAG, "playInitVideo.........mLibVLC before:");
            getRecordStatus();
            getCurrentStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the system brightness setting, in the platform's 0 to 255 range; 0 is returned if the
     * setting cannot be read.
     */
    public int getScreenBrightness() {
        int value = 0;
        ContentResolver cr = getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The polling loops see isDestroyed only after their current sleep, so the battery loop
        // can run up to 30 seconds more and the record-state loop up to 3.
        isDestroyed = true;
        isCysnTime = false;
        EventHandler.getInstance().removeHandler(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Ends the reOpenThread loop; an exception from unregisterReceiver is swallowed so onPause
        // still reaches super.onPause.
        rebreak = true;
        Log.d(TAG, "onPause");
        try {
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // When the screen is off, or the app is no longer in the foreground, playback stops and
        // the activity finishes; otherwise, as when a child activity was opened from here, it
        // stays alive. Utils.reConnectBack runs in every case.
        super.onStop();
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = manager.isScreenOn();
        Log.d(TAG, "onStop---" + isScreenOn);
        if (!isScreenOn) {
            stopPlayer();
            finish();
        } else {
            //home等唤醒一些其他activity情况，停止之前的播放界面,toast或者diaog的也在这里
            if (!Utils.isAppOnForeground(this)) {
                stopPlayer();
                finish();
            }
        }
        Utils.reConnectBack(this);
    }

    /**
     * Whole seconds only; a sign is added for negative input. Example: 3725000 ms gives 3725 s, so
     * sec 5, minutes 62, min 2, hours 1, printed as "1:02:05"; 65000 ms has no hours and prints
     * "1:05".
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        long seconds = Math.abs(millis) / 1000;
        int sec = (int) (seconds % 60);
        long minutes = seconds / 60;
        int min = (int) (minutes % 60);
        long hours = minutes / 60;

        // Locale.US makes the "00" pattern print ASCII digits whatever the device locale is.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (hours > 0) {
            return (negative ? "-" : "") + (int) hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            return (negative ? "-" : "") + min + ":" + format.format(sec);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling; only back acts, by
        // stopping playback and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isCysnTime = false;
            stopPlayer();
            finish();
        }
        return true;
    }

    /**
     * Posts message 0 with arg1 set to the recording seconds or -1. For the mstar type, a time of
     * 0 also becomes -1. For other types, a positive GetRecordStatus value is used as is,
     * otherwise an isOnRecord reply of 2 gives 0, which UiHandler treats as recording from zero,
     * and anything else stays -1.
     */
    private void getRecordStatus() {
        new Thread() {
            @Override
            public void run() {
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    try {
                        int recordTime = HttpUtils.mstarGetRecordTime();
                        Message mes = new Message();
                        mes.what = 0;
                        mes.arg1 = recordTime != 0 ? recordTime : -1;
                        UiHandler.sendMessage(mes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ParseXml parsexml = new ParseXml();
                    Message mes = new Message();
                    mes.what = 0;
                    mes.arg1 = -1;
                    int recordTime = parsexml.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.GetRecordStatus));
                    if (recordTime > 0) {
                        mes.arg1 = recordTime;
                    } else if (parsexml.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.isOnRecord)) == 2) {
                        mes.arg1 = 0;
                    }
                    UiHandler.sendMessage(mes);
                }
            }
        }.start();
    }

    /**
     * Posts message 1 with the device's current resolution so UiHandler can mark the matching list
     * item: the mstar type puts the size string in obj, other types put the integer stored under
     * key 2002 of the parsed reply in arg2. Nothing is posted when the value is missing.
     */
    private void getCurrentStatus() {
        new Thread() {
            @Override
            public void run() {
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    try {
                        String movieSize = HttpUtils.mstarGetMovieSize();
                        if (movieSize != null) {
                            Message mes = new Message();
                            mes.what = 1;
                            mes.obj = movieSize;
                            UiHandler.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String status = HttpUtils.submitGetData(HttpUtils.GetCurrentStatus);
                    Log.i("AudioStatus", status);
                    new ParseXml();
                    Map map = ParseXml.parse(status);
                    Log.i("AudioStatus", map + "---");
                    Integer recordSize = (Integer) map.get(2002);
                    if (recordSize != null) {
                        Message mes = new Message();
                        mes.what = 1;
                        mes.arg2 = recordSize;
                        UiHandler.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    private LeftBarListAdapter leftBar4Adapter;

    /**
     * touchCount goes 1 to 2 on one touch, and the next touch toggles the menu and resets it to 1.
     * So the menu changes only on every second touch. Opening the menu also starts a 10000 ms
     * timer that sends message 4 to hide it again.
     */
    @Override
    public void onTouchStart() {
        // touchCount counts calls here; the existing comment above explains the two-step toggle.
        Log.i("info", "onTouchStart");
        if (touchCount == 2) {
            if (!showMenu) {
                Log.i("info", "VISIBLE");
                menuLayout.setVisibility(View.VISIBLE);
                if (isRecordVideo) {
                    record_flag_2.setVisibility(View.GONE);
                }
                //设置菜单显示为true
                showMenu = true;
                // A daemon Timer, so it does not keep the process alive; a new one is made each
                // time the menu opens, and closing the menu cancels it so a pending hide message
                // is dropped.
                timer = new Timer(true);
                TimerTask task = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = 4;
                        UiHandler.sendMessage(message);
                    }
                };
                timer.schedule(task, 10000);
            } else {
                Log.i("info", "GONE");
                menuLayout.setVisibility(View.GONE);
                if (isRecordVideo) {
                    record_flag_2.setVisibility(View.VISIBLE);
                }
                showMenu = false;
                timer.cancel();
                if (isShowFenbianlist) {
                    fenbianlv_list_layout.setVisibility(View.GONE);
                    isShowFenbianlist = false;
                }
            }
            touchCount = 1;
        } else {
            touchCount++;
        }
    }

    /**
     * Created during construction on the main thread, so its messages run on the main thread and
     * may touch views. Codes: 0 record state, 1 resolution, 2 result of an operation, 3 socket
     * result, 4 menu auto-hide, 5 record state with restart, 312 and 313 dialog and exit, 1022 to
     * 1025 menu, record time, clock and battery.
     */
    Handler UiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String dtr = null;
            switch (msg.what) {
                case 0:
                    // -1 clears the recording display; any value of 0 or more shows recording and
                    // restarts the counter from that second.
                    if (msg.arg1 == -1) {
                        noRecord();
                    } else if (msg.arg1 > -1) {
                        isRecord(msg.arg1);
                    }
                    break;
                case 1:
                    // Matches the device's value against the list ids, as strings for the mstar
                    // type and as integers for other types; exactly the equal entries are marked
                    // selected and all others cleared.
                    if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                        dtr = String.valueOf(msg.obj);
                        for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                            if (recordResolutiondatalist.get(i).getId().equals(dtr)) {
                                recordResolutiondatalist.get(i).setSelect(true);
                            } else {
                                recordResolutiondatalist.get(i).setSelect(false);
                            }
                        }
                    } else {
                        int currentStreamType = msg.arg2;
                        for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                            if (Integer.valueOf(recordResolutiondatalist.get(i).getId()).intValue() == currentStreamType) {
                                recordResolutiondatalist.get(i).setSelect(true);
                            } else {
                                recordResolutiondatalist.get(i).setSelect(false);
                            }
                        }
                    }
                    leftBar4Adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Ends the wait dialog shown by record, audio or capture, then maps the device
                    // result to a toast: 0 success, -26 no_sd_card, -11 card_full, -36 card_error,
                    // -37 card_error_format, 10 tip_setting_needstop, anything else
                    // tip_setting_fail.
                    loadingDialog.dismiss();
                    if (msg.arg1 == 0) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_success)).show();
                    } else if (msg.arg1 == -26) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.no_sd_card)).show();
                    } else if (msg.arg1 == -11) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_full)).show();
                    } else if (msg.arg1 == -36) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error)).show();
                    } else if (msg.arg1 == -37) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error_format)).show();
                    } else if (msg.arg1 == 10) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                    } else {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_fail)).show();
                    }
                    break;
                case 3:
                    int result = msg.arg1;
                    Log.d(TAG, "result:" + result);
                    // Result 1 starts recording once, guarded by isLock; 2 stops it; 3 and 6 show
                    // the disconnect toast and leave; -25 starts another battery query; -11 stops
                    // an active recording and shows the card-full toast. Any other value is
                    // ignored.
                    if (1 == result) {
                        if (!isLock) {
                            isLock = true;
                            new RecordThread(true, false, true, false).start();
                        }
                    } else if (2 == result) {
                        new RecordThread(false, false, true, false).start();
                    } else if (3 == result) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
                        backToMain();
                    } else if (6 == result) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
                        backToMain();
                    } else if (-25 == result) {
                        new batteryLevelThread().start();
                    } else if (-11 == result) {
                        //卡满
                        if (isRecordVideo) {
                            new RecordThread(!isRecordVideo, false, true, false).start();
                        }
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.sdcardfull)).show();
                    }
                    break;
                case 4:
                    // Sent by the menu timer 10000 ms after the menu opened; it hides the menu and
                    // any open resolution list and shows the record marker again while recording.
                    menuLayout.setVisibility(View.GONE);
                    if (isRecordVideo) {
                        record_flag_2.setVisibility(View.VISIBLE);
                    }
                    showMenu = false;
                    timer.cancel();
                    if (isShowFenbianlist) {
                        fenbianlv_list_layout.setVisibility(View.GONE);
                        isShowFenbianlist = false;
                    }
                    break;
                case 5:
                    // Same state handling as case 0, but through isRecordDeal9; playback is then
                    // restarted and isDeal9 cleared.
                    if (msg.arg1 == -1) {
                        noRecord();
                    } else if (msg.arg1 > -1) {
                        isRecordDeal9(msg.arg1);
                    }
                    startPlayer();
                    isDeal9 = false;
                    break;
                case 312:
                    oneKey_dialog.cancel();
                    break;
                case 313:
                    // Sent on a socket heartbeat and by reOpenThread when frames stop; stops
                    // playback and closes the screen.
                    backToMain();
                    break;
                case 1022:
                    //关闭菜单
                    menuLayout.setVisibility(View.GONE);
                    showMenu = false;
                    break;
                case 1023:
                    // The time becomes the local counter as well, so RecodtimeUpdate continues
                    // from the device's value.
                    time = msg.arg1;
                    String dtr2 = gettimeStr(time);
                    player_luxiang_time.setText(dtr2);
                    record_flag_time2.setText(dtr2);
                    player_icon.setImageResource(R.drawable.top_icon_red);
                    break;
                case 1024:
                    // arg1 is the HHmm number, padded to four digits and split, e.g. 905 becomes
                    // "0905" and then "09:05", and 1432 becomes "14:32".
                    dtr = String.valueOf(msg.arg1);
                    int c = 4 - dtr.length();
                    for (int i = 0; i < c; i++) {//长度不足4，前面占0
                        dtr = "0" + dtr;
                    }
                    dtr = dtr.substring(0, 2) + ":" + dtr.substring(2);
                    player_time.setText(dtr);
                    break;
                case 1025:
                    int batteryLevel = msg.arg1;
                    // Levels 0 to 5 choose battery_4 down to battery_empty; any other value, such
                    // as the initial -1, leaves the icon unchanged.
                    if (batteryLevel == 0) {
                        player_battery.setImageResource(R.drawable.battery_4);
                    } else if (batteryLevel == 1) {
                        player_battery.setImageResource(R.drawable.battery_3);
                    } else if (batteryLevel == 2) {
                        player_battery.setImageResource(R.drawable.battery_2);
                    } else if (batteryLevel == 3) {
                        player_battery.setImageResource(R.drawable.battery_1);
                    } else if (batteryLevel == 4) {
                        player_battery.setImageResource(R.drawable.battery_0);
                    } else if (batteryLevel == 5) {
                        player_battery.setImageResource(R.drawable.battery_empty);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    // 播放事件监听类
    private static class VideoPlayerEventHandler extends WeakHandler<PlayerActivity> {
        /**
         * Holds the activity weakly so a pending event cannot keep a finished activity alive;
         * handleMessage returns when the owner is gone and otherwise only logs the event name for
         * the codes it knows.
         */
        public VideoPlayerEventHandler(PlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity activity = getOwner();
            if (activity == null) return;
            switch (msg.getData().getInt("event")) {
                case 260:
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case 261:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case 262:
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case 265:
                    Log.i(TAG, "MediaPlayerEndReached");
                    break;
                case 274:
                    Log.i(TAG, "MediaPlayerVout");
                    break;
            }
        }
    }

    /**
     * 退出界面
     */
    private void backToMain() {
        // Clearing isCysnTime first lets the clock thread end once the screen closes.
        isCysnTime = false;
        stopPlayer();
        finish();
    }

    /**
     * Splits seconds into two-digit fields. Example: 3725 gives mm 62 and second 5, then since mm
     * is over 59, hh 1 and mm 2, so "01:02:05"; 45 gives "00:00:45". Hours of 100 or more print
     * with three digits.
     */
    public String gettimeStr(int second) {
        String currtimeStr = "";
        int hh = 0;
        int mm = 0;
        if (second > 59) {
            mm = second / 60;
            second = (second) % 60;
            if (mm > 59) {
                hh = mm / 60;
                mm = mm % 60;
            }
        }
        currtimeStr = hh < 10 ? "0" + hh + "" : hh + "";
        currtimeStr += ":";
        currtimeStr += mm < 10 ? "0" + mm + "" : mm + "";
        currtimeStr += ":";
        currtimeStr += second < 10 ? "0" + second + "" : second + "";
        return currtimeStr;
    }

    @Override
    public void OnCallbackFunForDataServer(String serverIP, ByteBuffer frameData, int width, int height, int encode, int time) {
        // Each frame resets the watchdog counter, so reOpenThread only fires after frames stop
        // arriving.
        disconnectTime = 0;
    }

    @Override
    public void rtspPlayFailed() {
    }

    /**
     * Started from onCreate; each wake-up posts message 1024 with the current time for the clock
     * view.
     */
    class localtimeUpdate extends Thread {
        @Override
        public void run() {
            while (isCysnTime) {
                // Characters 8 to 11 of "yyyyMMddHHmmss" are HHmm. The loop ends when back,
                // backToMain or onDestroy clears isCysnTime. Because of the 60 s sleep, the clock
                // can lag by up to a minute.
                int timeHHmm = Integer.valueOf(sdf.format(new Date()).substring(8, 12));
                Message mes = new Message();
                mes.what = 1024;
                mes.arg1 = timeHHmm;
                UiHandler.sendMessage(mes);
                try {
                    Thread.sleep(60000);//1分钟
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class batteryLevelThread extends Thread {
        @Override
        public void run() {
            // For the mstar type it polls every 30 seconds until isDestroyed; any exception is
            // logged and the loop goes on, but an exception thrown before the sleep skips it, so
            // the next query follows at once. Other types query once, and later queries start only
            // when a socket result of -25 arrives.
            int level = -1;
            if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                while (!isDestroyed) {
                    try {
                        level = HttpUtils.mstarGetBattery();
                        Message msg = new Message();
                        msg.what = 1025;
                        msg.arg1 = level;
                        UiHandler.sendMessage(msg);
                        Thread.sleep(30000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "battery exception1 " + e.toString());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        Log.d(TAG, "battery exception2 " + e1.toString());
                    } catch (Exception e2) {
                        Log.d(TAG, "battery exception3 " + e2.toString());
                    }
                }
                Log.d(TAG, "exit battery thread...");
            } else {
                String getBatteryLevelBack = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
                ParseXml parsexml = new ParseXml();
                level = parsexml.readStringXmlOut(getBatteryLevelBack);
                Message msg = new Message();
                msg.what = 1025;
                msg.arg1 = level;
                UiHandler.sendMessage(msg);
            }
        }
    }

    class SetTimeThread extends Thread {
        @Override
        public void run() {
            //等待3秒后同步设备时间
            try {
                // The 3 second delay lets the stream start before the time requests are sent.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                HttpUtils.submitGetData(HttpUtils.MstarSyncSystemTime());
            } else {
                // Split at the space, the "yyyy-MM-dd" part is appended to SetDate and the
                // "HH:mm:ss" part to SetTime, as two separate requests.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                HttpUtils.submitGetData(HttpUtils.SetDate + time.split(" ")[0]);
                HttpUtils.submitGetData(HttpUtils.SetTime + time.split(" ")[1]);
            }
        }

    }

    /**
     * 录像状态，轮循
     *
     */

    class RecordStateThread extends Thread {
        @Override
        public void run() {
            // Only the mstar type polls; other types return at once and learn record state from
            // getRecordStatus and socket messages. Every 3 seconds a positive time while recording
            // updates the shown time through 1023, and any other reply goes through message 0,
            // with 0 turned into -1, so a recording started or stopped on the device changes the
            // display.
            if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                while (!isDestroyed) {
                    try {
                        int getTime = HttpUtils.mstarGetRecordTime();
                        if (isRecordVideo && getTime > 0) {
                            Message mes = new Message();
                            mes.what = 1023;
                            mes.arg1 = getTime;
                            UiHandler.sendMessage(mes);
                        } else {
                            Message mes = new Message();
                            mes.what = 0;
                            mes.arg1 = getTime == 0 ? -1 : getTime;
                            UiHandler.sendMessage(mes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "did exit record state thread");
            }
        }
    }

    class startThread implements Runnable {
        @Override
        public void run() {
            // The mstar type asks the device for the play address on each start; other types
            // always use the fixed HttpUtils.RTSP_URL. getBytes uses the platform default charset.
            try {
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    liveAPI.StartVideo(HttpUtils.mstarGetPlayAddress().getBytes());
                } else {
                    liveAPI.StartVideo(HttpUtils.RTSP_URL.getBytes());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class stopThread implements Runnable {
        @Override
        public void run() {
            liveAPI.StopVideo();
        }
    }

    class RecordTimeDevideThread extends Thread {
        @Override
        public void run() {
            // Only the nvt type reads the segment length; other types keep the previous value, 0
            // at start, so the record counter never wraps.
            if (m_deviceType == Utils.LuDeviceCenterType_nvt) {
                String videoTime = HttpUtils.submitGetData(HttpUtils.clyceRecodTime);
                ParseXml parsetVideoTime = new ParseXml();
                RecodTimeDevide = parsetVideoTime.readStringXmlOut(videoTime);
            }
        }
    }

    class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "RcvStr" content is parsed to an integer and handled as message 3; "HeartBeat" posts
            // 313, which closes the screen. Any other action is ignored.
            if (intent.getAction().equals(SOCKER_RCV)) {
                String msgType = intent.getExtras().getString("action");
                if (msgType.equals("RcvStr")) {
                    String rcvStr = intent.getExtras().getString("content");
                    ParseXml parsexml = new ParseXml();
                    int result = parsexml.readStringXmlOut(rcvStr);
                    Message msg = new Message();
                    Log.i("SocketReceiver", "----------------:" + result);
                    msg.what = 3;
                    msg.arg1 = result;
                    UiHandler.sendMessage(msg);
                } else if (msgType.equals("HeartBeat")) {
                    UiHandler.sendEmptyMessage(313);
                }
            }
        }
    }

    //视频数据中断约3秒后退回主界面
    class reOpenThread extends Thread {
        public void run() {
            Log.d(TAG, "--------------------reOpenThread run -----------------------");
            // Ten ticks of 300 ms, about 3 seconds without a frame, post 313 and end the loop; the
            // loop also ends when onPause sets rebreak.
            while (!rebreak) {
                if (disconnectTime >= 10) {
                    Log.d(TAG, "--------------------回到主界面-----------------------");
                    UiHandler.sendEmptyMessage(313);
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                disconnectTime++;
            }
        }
    }

    /**
     * isRecord picks start or stop, isShowResult posts the outcome as message 2, and isPlay
     * resumes the stream for the non-mstar types.
     */
    class RecordThread extends Thread {
        boolean isRecord;
        boolean isShowResult;
        boolean isPlay;
        boolean isDownloadFile;

        public RecordThread(boolean isRecord, boolean isShowResult, boolean isPlay, boolean isDownloadFile) {
            this.isShowResult = isShowResult;
            this.isRecord = isRecord;
            this.isPlay = isPlay;
            this.isDownloadFile = isDownloadFile;
        }

        /**
         * The 500 ms wait comes before any request. The mstar type sends the same MstarRecord
         * request for start and stop and updates the local state without reading a reply. Other
         * types stop the stream, send RecordStart or RecordStop and change the state only on a
         * result of 0, then optionally restart the stream after 500 ms and report the result.
         * isLock is cleared last, which lets record() accept the next tap.
         */
        public void run() {
            int result = -1;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                if (isRecord) {
                    HttpUtils.submitGetData(HttpUtils.MstarRecord);
                    // Starts the local counter from zero for the new recording.
                    isRecord(0);
                    isRecordVideo = true;
                } else {
                    HttpUtils.submitGetData(HttpUtils.MstarRecord);
                    isRecordVideo = false;
                    noRecord();
                }
                if (isShowResult) {
                    try {
                        // The 1.5 second pause keeps the wait dialog up before message 2 reports
                        // success, since no reply is checked here.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message mes2 = new Message();
                    mes2.what = 2;
                    mes2.arg1 = 0;
                    UiHandler.sendMessage(mes2);
                }
            } else {
                stopVideo();
                if (isRecord) {
                    String startRecord = HttpUtils.submitGetData(HttpUtils.RecordStart);
                    Log.i("DDDDD", "run RecordThread......Start:" + startRecord);
                    ParseXml startRecordParse = new ParseXml();
                    result = startRecordParse.readStringXmlOut(startRecord);
                    if (result == 0) {
                        isRecord(0);
                        isRecordVideo = true;
                    }
                } else {
                    Log.i("", "run RecordThread......Stop");
                    String stopRecord = HttpUtils.submitGetData(HttpUtils.RecordStop);
                    ParseXml stopRecordParse = new ParseXml();
                    result = stopRecordParse.readStringXmlOut(stopRecord);
                    if (result == 0) {
                        isRecordVideo = false;
                        noRecord();
                    }
                }
                if (isPlay) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    System.out.println("1111 will playVideo..............");
                    playVideo();
                }
                if (isShowResult) {
                    Message mes2 = new Message();
                    mes2.what = 2;
                    mes2.arg1 = result;
                    UiHandler.sendMessage(mes2);
                }
            }
            isLock = false;
        }
    }

    /**
     * Both flags are taken from the caller; audio() passes the negation of isRecordAudio and true
     * for showing the result.
     */
    class AudioThread extends Thread {
        boolean isRecord;
        boolean isShowResult;

        public AudioThread(boolean isRecord, boolean isShowResult) {
            this.isShowResult = isShowResult;
            this.isRecord = isRecord;
        }

        /**
         * When isRecord is true the non-mstar types send HttpUtils.AudioStop and then isAudio sets
         * the red icon; when false they send AudioStart and noAudio clears it. The mstar type
         * sends MstarNightPower in both cases and always reports 0. The icon changes before the
         * result is known; the result is posted as message 2 after a 1 second pause.
         */
        public void run() {
            int result = -1;
            String setResult = null;
            if (isRecord) {
                Log.i("", "run AudioThread......Start");
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    HttpUtils.submitGetData(HttpUtils.MstarNightPower);
                } else {
                    setResult = HttpUtils.submitGetData(HttpUtils.AudioStop);
                }
                isAudio();
            } else {
                Log.i("", "run AudioThread......Stop");
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    HttpUtils.submitGetData(HttpUtils.MstarNightPower);
                } else {
                    setResult = HttpUtils.submitGetData(HttpUtils.AudioStart);
                }
                noAudio();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isShowResult) {
                ParseXml parsetool = new ParseXml();
                if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                    result = 0;
                } else {
                    result = parsetool.readStringXmlOut(setResult);
                }
                Message mes3 = new Message();
                mes3.what = 2;
                mes3.arg1 = result;
                UiHandler.sendMessage(mes3);
            }
        }
    }

    class CaptrueThread extends Thread {
        /**
         * The mstar type sends the capture request and reports 0. Other types stop the stream,
         * switch the device to capture mode, and capture and switch back to record mode only when
         * the mode change returned none of the card error codes -26, -11, -36 or -37. Playback
         * resumes either way, and the result reaches message 2 after 1500 ms.
         */
        public void run() {
            int result = -1;
            if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
                HttpUtils.submitGetData(HttpUtils.MstarCapture);
                Message mes3 = new Message();
                mes3.what = 2;
                mes3.arg1 = 0;
                UiHandler.sendMessage(mes3);
            } else {
                stopVideo();
                ParseXml parse = new ParseXml();
                //先切换到capture模式
                result = parse.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue));
                if (result != -26 && result != -11 && result != -36 && result != -37) {
                    //拍照，然后切回录像模式
                    result = parse.readStringXmlOut(HttpUtils.submitGetData(HttpUtils.Captrue));
                    HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                    System.out.println("3333 playVideo..............");
                    playVideo();
                    Message mes3 = new Message();
                    mes3.what = 2;
                    mes3.arg1 = result;
                    UiHandler.sendMessageDelayed(mes3, 1500);
                } else {
                    //存储卡异常，恢复播放并提示错误
                    System.out.println("2222 playVideo..............");
                    playVideo();
                    Message mes3 = new Message();
                    mes3.what = 2;
                    mes3.arg1 = result;
                    UiHandler.sendMessageDelayed(mes3, 1500);
                }
            }
            // Cleared as soon as the requests are done, before the delayed result message has
            // closed the wait dialog.
            m_isCapture = false;
        }
    }

    class RecodtimeUpdate extends Thread {
        @Override
        public void run() {
            //开始计时
            if (_isRunRecordThread)
                return;
            // Guarded by _isRunRecordThread, so a second instance returns at once while one runs.
            // The counter rises each second; with RecodTimeDevide 180, reaching 181 resets it to
            // 1, so the display runs 1 to 180. The loop ends when recording stops or the activity
            // is destroyed, and then frees the guard.
            while (!isDestroyed && isRecordVideo) {
                _isRunRecordThread = true;
                time++;
                Log.d(TAG, "update record time " + time);
                if (RecodTimeDevide != 0) {
                    if (time == RecodTimeDevide + 1) {
                        time = 1;
                    }
                }

                Message mes = new Message();
                mes.what = 1023;
                mes.arg1 = time;
                UiHandler.sendMessage(mes);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            _isRunRecordThread = false;
        }
    }

    /**
     * One constructor stores an integer list id and the other a size string; run reads the integer
     * for the nvt type and the string otherwise.
     */
    class updateStatus extends Thread {
        int position;
        String value;

        public updateStatus(int position) {
            this.position = position;
        }

        public updateStatus(String value) {
            this.value = value;
        }

        @Override
        public void run() {
            // The nvt type appends the integer id to SetRecordSize and parses the reply without
            // using the result; any other type sends the stored string through
            // MstarChangeMovieSize.
            if (m_deviceType == Utils.LuDeviceCenterType_nvt) {
                String set = HttpUtils.submitGetData(HttpUtils.SetRecordSize + position);
                ParseXml parsetool = new ParseXml();
                parsetool.readStringXmlOut(set);
            } else {
                HttpUtils.submitGetData(HttpUtils.MstarChangeMovieSize(value));
            }
        }
    }

    public void record(View v) {
        // Ignored while isLock is set. Starting a recording while any of the three download
        // managers has queued files first shows a dialog whose confirm sets shutDownAll on each
        // busy manager; stopping never asks. Each path then locks, closes the resolution list,
        // shows a fresh wait dialog and starts a RecordThread that reports its result, which
        // dismisses the dialog.
        if (!isLock) {
            if (!isRecordVideo) {//开始录像
                if (DownloadManager1.downloadFiles.size() > 0 || DownloadManager2.downloadFiles.size() > 0 || DownloadManager3.downloadFiles.size() > 0) {//正在下载
                    Utils.alertDownloadingDialog(PlayerActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DownloadManager1.downloadFiles.size() > 0) {
                                DownloadManager1.shutDownAll = true;
                            }
                            if (DownloadManager2.downloadFiles.size() > 0) {
                                DownloadManager2.shutDownAll = true;
                            }
                            if (DownloadManager3.downloadFiles.size() > 0) {
                                DownloadManager3.shutDownAll = true;
                            }
                            isLock = true;
                            setFenbianmenu();
                            initDialog();
                            loadingDialog.show();
                            new RecordThread(!isRecordVideo, true, true, false).start();
                        }
                    });
                } else {
                    isLock = true;
                    setFenbianmenu();
                    initDialog();
                    loadingDialog.show();
                    new RecordThread(!isRecordVideo, true, true, false).start();
                }
            } else {//停止录像
                isLock = true;
                setFenbianmenu();
                initDialog();
                loadingDialog.show();
                new RecordThread(!isRecordVideo, true, true, false).start();
            }
        }
    }

    public void audio(View v) {
        // Has no lock, so taps during a running AudioThread start another one based on the not yet
        // updated isRecordAudio.
        setFenbianmenu();
        initDialog();
        loadingDialog.show();
        new AudioThread(!isRecordAudio, true).start();
    }

    public void capture(View v) {
        // For the non-mstar types nothing is captured while recording; message 2 with arg1 10
        // arrives after 1500 ms, dismisses the dialog and shows tip_setting_needstop.
        if (m_isCapture) {
            return;
        }
        m_isCapture = true;
        Log.d(TAG, "need capture....");
        setFenbianmenu();
        initDialog();
        loadingDialog.show();
        if (m_deviceType == Utils.LuDeviceCenterType_mstar) {
            new CaptrueThread().start();
        } else {
            if (isRecordVideo) {
                Message mes3 = new Message();
                mes3.what = 2;
                mes3.arg1 = 10;
                UiHandler.sendMessageDelayed(mes3, 1500);
            } else {
                new CaptrueThread().start();
            }
        }
    }

    //左侧子菜单点击事件
    public void leftSubOnclick(View v) {
        // Shows the tapped view's numeric id in a toast.
        int viewId = v.getId();
        xToast.makeText(PlayerActivity.this, viewId + " Onclick").show();
    }

    public void initDialog() {
        // A new dialog is built for each operation; it cannot be cancelled by the user, so only a
        // message 2 from the matching thread dismisses it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * time and isRecordVideo are set before the counter thread starts, so counting resumes from
     * the device's value.
     */
    private void isRecord(final int i) {
        // Called both from worker threads and from UiHandler; the fields are set directly while
        // view changes go through runOnUiThread.
        time = i;
        isRecordVideo = true;
        runOnUiThread(new Runnable() {
            public void run() {
                player_luxiang.setImageResource(R.drawable.luxiang_press);
                isRecordVideo = true;
                if (!showMenu) {
                    record_flag_2.setVisibility(View.VISIBLE);
                }
            }
        });
        // A new counter thread is started on every call; if one is already running, the new one
        // returns at once and the running one continues from the updated time.
        new RecodtimeUpdate().start();
    }

    private void isRecordDeal9(final int i) {
        // Unlike isRecord, the counter starts only when recording was not already shown, and
        // isRecordVideo is set only inside the UI runnable.
        time = i;
        if (!isRecordVideo) {
            new RecodtimeUpdate().start();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                player_luxiang.setImageResource(R.drawable.luxiang_press);
                isRecordVideo = true;
                if (!showMenu) {
                    record_flag_2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void noRecord() {
        // Besides resetting the display, clearing isRecordVideo makes RecodtimeUpdate leave its
        // loop at its next check.
        runOnUiThread(new Runnable() {
            public void run() {
                player_luxiang.setImageResource(R.drawable.luxiang_none);
                isRecordVideo = false;
                player_luxiang_time.setText("00:00:00");
                record_flag_time2.setText("00:00:00");
                player_icon.setImageResource(R.drawable.top_icon);
                record_flag_2.setVisibility(View.GONE);
            }
        });
    }

    private void isAudio() {
        // The flag is changed on the UI thread together with the icon, so audio() sees the new
        // state only after this runnable has run.
        runOnUiThread(new Runnable() {
            public void run() {
                isRecordAudio = true;
                menu_luyin_image.setImageResource(R.drawable.menu_luyin_red);
            }
        });
    }

    private void noAudio() {
        // Mirrors isAudio: clears the flag and restores the normal audio icon on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                isRecordAudio = false;
                menu_luyin_image.setImageResource(R.drawable.menu_luyin);
            }
        });
    }

    public synchronized void executeBroadcastReceiver(int messageType) {
    }
}
