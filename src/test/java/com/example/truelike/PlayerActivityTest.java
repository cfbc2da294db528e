package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasario.ctl.liveRtsp;
import com.example.truelike.activity.DeviceSettingActivity;
import com.example.truelike.activity.DownLoadFileActivity;
import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.DownloadManager1;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import camera.CameraStandIn;

/** Job 4, the live view: stream, clock, battery, recording, audio, photo, resolution, brightness, menu, events. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Each looped test runs nvt first, then mstar, and closes between the two passes.
     */
    private static final String[] TYPES = {"nvt", "mstar"};
    /**
     * Either set by a test before open(), so it can preset the battery, the card or recording, or
     * created by open() itself; close() stops it and sets it to null, so every opening without a
     * preset gets a new, empty card.
     */
    private CameraStandIn camera;
    /**
     * Null whenever no activity is open; close() acts only when it is set.
     */
    private ActivityController<PlayerActivity> player;

    @After
    public void tearDown() {
        close();
    }

    private void close() {
        if (player != null) {
            // Lifecycle calls in the order Android makes them, ending in destroy so the activity's
            // threads and connections can stop.
            player.pause().stop().destroy();
            // liveRtsp is reached through getInstance rather than through the activity, so its
            // video is stopped here as well.
            liveRtsp.getInstance().StopVideo();
            // Clearing both fields lets close() run twice (at the end of a loop pass and again in
            // tearDown) without stopping anything twice.
            player = null;
        }
        if (camera != null) {
            camera.stop();
            camera = null;
        }
    }

    /** Opens the live view as the device tab does once its probe found the camera's type. */
    private PlayerActivity open(String type) throws Exception {
        if (camera == null) {
            camera = TestSupport.camera(type);
        }
        // The activity reads its protocol from this static field rather than from an intent, so it
        // must be set before the activity is built.
        Utils.g_deviceType = "nvt".equals(type) ? Utils.LuDeviceCenterType_nvt : Utils.LuDeviceCenterType_mstar;
        // These static lists keep their contents from one test to the next in the same run; they
        // are cleared so earlier downloads cannot show up in this view.
        DownloadManager1.downloadFiles.clear();
        DownloadManager2.downloadFiles.clear();
        DownloadManager3.downloadFiles.clear();
        // Resetting here means waitToast can only be satisfied by a toast from this opening.
        ShadowToast.reset();
        // setup() takes the activity through create, start, resume and visible, so the stream
        // starts as it would on a device.
        player = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity activity = player.get();
        // Each test starts only once frames from the camera's stream are on screen.
        TestSupport.waitFor("the test pattern", () -> showsPattern(activity));
        return activity;
    }

    /** The colour bars of the stand-in's test pattern are on the display. */
    static boolean showsPattern(PlayerActivity activity) {
        View view = activity._displayManager;
        // The view is drawn off screen into a bitmap of its current size, so the check sees what
        // the display view would paint.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // Samples a quarter of the way down, at 3/16, 9/16 and 13/16 of the width. With a
        // 1600-pixel view that is x = 300, 900 and 1300, which must be yellow, magenta and blue.
        int w = view.getWidth(), y = view.getHeight() / 4;
        return near(frame.getPixel(w * 3 / 16, y), 0xFFFF00) && near(frame.getPixel(w * 9 / 16, y), 0xFF00FF)
                && near(frame.getPixel(w * 13 / 16, y), 0x0000FF);
    }

    /**
     * Compares blue (shift 0), green (8) and red (16) and ignores alpha; each channel may be off
     * by up to 48. For example, 0xFFF0D020 against yellow 0xFFFF00 differs by 15, 47 and 32, so it
     * counts as near.
     */
    private static boolean near(int color, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 255) - (rgb >> shift & 255)) > 48) {
                return false;
            }
        }
        return true;
    }

    private static int icon(View view, int id) {
        // Robolectric's drawable shadow reports the resource id the drawable was loaded from, so
        // icons are compared as R.drawable ids rather than as pixels.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int icon(PlayerActivity activity, int id) {
        // Searches from the decor view so any id in the activity's window is found.
        return icon(activity.getWindow().getDecorView(), id);
    }

    /** The resolution list marks the given row, and only that one. */
    private static boolean marks(PlayerActivity activity, int row) {
        ListView list = activity.findViewById(R.id.fenbianlv_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Asking the adapter for a new view of each position checks every row, including rows
            // that are not on screen.
            int mark = icon(list.getAdapter().getView(i, null, list), R.id.leftbar_item_img);
            // A row fails when its checked state and "is the given row" disagree. With row 1 of
            // three, rows 0 and 2 must be unchecked and row 1 checked.
            if ((mark == R.drawable.comm_img_checkbox_full) != (i == row)) {
                return false;
            }
        }
        return true;
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(PlayerActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a control and waits until its wait dialog closes (some answers come after a delay). */
    private static void tapAndWait(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.waitFor("the wait dialog to close", () -> {
            // Advancing the paused looper by 100 ms runs messages posted with a delay; the plain
            // idle inside waitFor runs only messages that are already due.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private static void waitToast(PlayerActivity activity, int text) {
        // Only the most recent toast counts, so the expected text must be the last one shown when
        // it is checked.
        TestSupport.waitFor("toast " + activity.getString(text),
                () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void touch(PlayerActivity activity, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x = 100, stamped with the current uptime for both its down and
        // event time.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private static void touchTwice(PlayerActivity activity) {
        // Two full taps at the same spot; the menu test uses these both to open the menu and to
        // close it again.
        for (int i = 0; i < 2; i++) {
            touch(activity, MotionEvent.ACTION_DOWN, 200);
            touch(activity, MotionEvent.ACTION_UP, 200);
        }
    }

    @Test
    public void liveViewShowsThePatternClockBatteryAndTheCameraResolutionAndBackStopsIt() throws Exception {
        for (String type : TYPES) {
            boolean nvt = "nvt".equals(type);
            camera = TestSupport.camera(type);
            // Camera-side state is set before opening, so the view has to read it from the camera
            // rather than show a default.
            camera.setBattery(2);
            // Sets the camera's resolution through the app's own request helper. The list must
            // later mark row 2 on nvt and row 1 (720P60) on mstar.
            HttpUtils.submitGetData(nvt ? HttpUtils.SetRecordSize + 2 : HttpUtils.MstarChangeMovieSize("720P60"));
            SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
            // Taken before opening; the wait below also accepts the current time, in case the
            // minute changes while the view starts.
            String opened = clock.format(new Date());
            PlayerActivity activity = open(type);
            touchTwice(activity);
            ShadowLooper.idleMainLooper();
            TestSupport.waitFor("the clock", () -> text(activity, R.id.player_time).equals(opened)
                    || text(activity, R.id.player_time).equals(clock.format(new Date())));
            TestSupport.waitFor("the battery icon", () -> icon(activity, R.id.player_battery) == R.drawable.battery_2);
            TestSupport.waitFor("the camera's resolution marked", () -> marks(activity, nvt ? 2 : 1));
            // The photo button is visible on mstar only.
            assertEquals(!nvt, shown(activity, R.id.player_paizhao));
            // Opening the view makes exactly one stream connection to the camera.
            assertEquals(1, camera.streamClientCount());

            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
            // The camera drops a stream client only when its sender ends, so this proves the back
            // key closed the connection and did not just hide the view.
            TestSupport.waitFor("the stream to stop", () -> camera.streamClientCount() == 0);
            // Closes before the next type, whose camera needs the same ports.
            close();
        }
    }

    /** The threads running PlayerActivity's clock loop. */
    private static Set<Thread> clockThreads() {
        Set<Thread> threads = new HashSet<>();
        // A thread counts when any frame of its current stack belongs to PlayerActivity's
        // localtimeUpdate class; the set keeps each thread once.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("PlayerActivity$localtimeUpdate")) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }

    @Test
    public void theClockThreadEndsWhenTheViewIsClosedWithoutBack() throws Exception {
        // Threads of this kind left from earlier tests in the same run are taken away, so the
        // count below sees only this opening's thread.
        Set<Thread> before = clockThreads();
        open("nvt");
        Set<Thread> clocks = clockThreads();
        clocks.removeAll(before);
        // Exactly one new clock thread per opening.
        assertEquals(1, clocks.size());
        // Closes through the lifecycle only, with no back key, which is the case under test.
        close();
        for (Thread clock : clocks) {
            clock.interrupt(); // cuts its minute's sleep short
            // Waits up to five seconds; a thread still alive after that fails the test.
            clock.join(5000);
            assertFalse(clock.isAlive());
        }
    }

    @Test
    public void recordStartsAndStopsOnTheCamera() throws Exception {
        for (String type : TYPES) {
            PlayerActivity activity = open(type);
            // Both types start recording from the same button; the camera's state is checked, not
            // only the screen.
            tapAndWait(activity, R.id.player_luxiang);
            assertTrue(camera.isRecording());
            assertTrue(shown(activity, R.id.record_flag_2));
            assertEquals(R.drawable.luxiang_press, icon(activity, R.id.player_luxiang));
            // A string comparison is enough because the counter is a fixed-width, zero-padded
            // HH:MM:SS text. For example, "00:00:10" compares at or above "00:00:02".
            TestSupport.waitFor("the counter", () -> text(activity, R.id.record_flag_time2).compareTo("00:00:02") >= 0);
            tapAndWait(activity, R.id.player_luxiang);
            assertFalse(camera.isRecording());
            assertFalse(shown(activity, R.id.record_flag_2));
            assertEquals(R.drawable.luxiang_none, icon(activity, R.id.player_luxiang));
            // After recording stops, the view must be drawing the stream's pattern again.
            TestSupport.waitFor("the stream again", () -> showsPattern(activity));
            close();
        }
    }

    @Test
    public void audioButtonTogglesTheCameraSettingAndItsIcon() throws Exception {
        for (String type : TYPES) {
            boolean nvt = "nvt".equals(type);
            PlayerActivity activity = open(type);
            tapAndWait(activity, R.id.menu_luyin);
            // The camera keeps this setting as "1" under cmd 2007 on nvt and as "ON" under
            // NightMode on mstar.
            assertEquals(nvt ? "1" : "ON", camera.setting(nvt ? "2007" : "NightMode"));
            assertEquals(R.drawable.menu_luyin_red, icon(activity, R.id.menu_luyin_image));
            tapAndWait(activity, R.id.menu_luyin);
            // Only nvt's value is checked after the second tap; on mstar only the icon is checked.
            if (nvt) {
                assertEquals("0", camera.setting("2007"));
            }
            assertEquals(R.drawable.menu_luyin, icon(activity, R.id.menu_luyin_image));
            close();
        }
    }

    @Test
    public void mstarPhotoButtonWritesAPhotoOnTheCard() throws Exception {
        PlayerActivity activity = open("mstar");
        tapAndWait(activity, R.id.player_paizhao);
        // The camera's card is new and empty for this test, so the single file in SD/Photo is the
        // photo this tap took.
        File[] photos = new File(camera.card(), "SD/Photo").listFiles();
        assertEquals(1, photos.length);
        waitToast(activity, R.string.tip_setting_success);
    }

    @Test
    public void twoTouchesShowTheMenuWhereTheResolutionListSetsTheCamera() throws Exception {
        for (String type : TYPES) {
            boolean nvt = "nvt".equals(type);
            PlayerActivity activity = open(type);
            touchTwice(activity);
            assertTrue(shown(activity, R.id.player_menu_layout));
            // The resolution list is reached from the menu that the two touches opened.
            activity.findViewById(R.id.menu_fenbian).performClick();
            assertTrue(shown(activity, R.id.fenbianlv_list_layout));
            ListView list = activity.findViewById(R.id.fenbianlv_list);
            // Selects position 1 (with id 1); on nvt the camera must then hold "1" under cmd 2002,
            // and on mstar "720P60" as Camera.Menu.VideoRes.
            list.performItemClick(null, 1, 1);
            TestSupport.waitFor("the camera's record size", () -> (nvt ? "1" : "720P60")
                    .equals(camera.setting(nvt ? "2002" : "Camera.Menu.VideoRes")));
            assertTrue(marks(activity, 1));
            // Two more touches hide both the menu and the list.
            touchTwice(activity);
            assertFalse(shown(activity, R.id.player_menu_layout));
            assertFalse(shown(activity, R.id.fenbianlv_list_layout));
            close();
        }
    }

    @Test
    public void verticalSwipeChangesTheBrightnessKeptForTheNextOpening() throws Exception {
        PlayerActivity activity = open("nvt");
        // Swipes upward from y = 400 to y = 200 in 50-pixel steps (350, 300, 250, 200).
        touch(activity, MotionEvent.ACTION_DOWN, 400);
        for (int y = 350; y >= 200; y -= 50) {
            touch(activity, MotionEvent.ACTION_MOVE, y);
        }
        touch(activity, MotionEvent.ACTION_UP, 200);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        // An upward swipe of 200 pixels must raise the window brightness above half.
        assertTrue(brightness > 0.5f);
        close();
        // A new activity must start with the same brightness, so the value is kept beyond the
        // activity that set it.
        activity = open("nvt");
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void fileAndSettingsButtonsOpenTheirScreens() throws Exception {
        camera = TestSupport.camera("nvt");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The Wi-Fi shadow reports the camera's SSID as the current connection, so the name the
        // settings screen receives can be compared with the camera's.
        shadowOf(wifi).setSSID(camera.ssid());
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        PlayerActivity activity = open("nvt");
        activity.findViewById(R.id.player_file).performClick();
        // Both buttons start their screens for a result; each intent is taken from the shadow's
        // queue in order.
        Intent files = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DownLoadFileActivity.class.getName(), files.getComponent().getClassName());
        // Opening the file screen must end the live stream on the camera.
        TestSupport.waitFor("the stream to stop", () -> camera.streamClientCount() == 0);
        activity.findViewById(R.id.menu_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The extra key is spelled "divicename", as the activity uses it.
        assertEquals(camera.ssid(), settings.getStringExtra("divicename"));
    }

    @Test
    public void cameraEventsReachTheScreenThroughSocketService() throws Exception {
        PlayerActivity activity = open("nvt");
        // Only nvt has the notify socket (port 3333); the service must connect to it before the
        // camera pushes any events.
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        try {
            TestSupport.waitFor("the notify connection", () -> camera.notifyClientCount() == 1);
            camera.startRecording();
            TestSupport.waitFor("the record flag", () -> shown(activity, R.id.record_flag_2));
            camera.stopRecording();
            TestSupport.waitFor("the record flag to go", () -> !shown(activity, R.id.record_flag_2));
            camera.startRecording();
            TestSupport.waitFor("the record flag", () -> shown(activity, R.id.record_flag_2));
            // A full card must produce both the toast and the end of the record flag.
            camera.fillCard();
            waitToast(activity, R.string.sdcardfull);
            TestSupport.waitFor("the record flag to go", () -> !shown(activity, R.id.record_flag_2));
            camera.setBattery(4);
            // Camera level 4 maps to the battery_0 icon; the first test maps level 2 to battery_2.
            TestSupport.waitFor("the battery icon", () -> icon(activity, R.id.player_battery) == R.drawable.battery_0);
            // Status 3 for cmd 3020 must make the view show the disconnect toast and finish.
            camera.notifyStatus(3020, 3);
            waitToast(activity, R.string.disconnect);
            assertTrue(activity.isFinishing());
        } finally {
            // Destroyed even on failure, so the service's connection does not outlive the test.
            service.destroy();
        }
    }

    @Test
    public void nvtCaptureWhileRecordingAsksToStopFirst() throws Exception {
        camera = TestSupport.camera("nvt");
        // Recording is already on before the view opens, so the view has to pick it up from the
        // camera.
        camera.startRecording();
        PlayerActivity activity = open("nvt");
        TestSupport.waitFor("the record flag", () -> shown(activity, R.id.record_flag_2));
        // the button is hidden on nvt; its handler still answers
        tapAndWait(activity, R.id.player_paizhao);
        waitToast(activity, R.string.tip_setting_needstop);
        // The capture command is never sent while recording; the URI is matched exactly as the
        // camera logged it.
        assertFalse(camera.requests().contains("/?custom=1&cmd=1001"));
    }

    @Test
    public void cardErrorAnswerShowsItsToast() throws Exception {
        camera = TestSupport.camera("nvt");
        // The card has no free space before opening, so the camera refuses the record command.
        camera.fillCard();
        PlayerActivity activity = open("nvt");
        tapAndWait(activity, R.id.player_luxiang);
        waitToast(activity, R.string.card_full);
        assertFalse(camera.isRecording());
        assertFalse(shown(activity, R.id.record_flag_2));
    }

    @Test
    public void mstarViewClosesWhenTheStreamStops() throws Exception {
        PlayerActivity activity = open("mstar");
        // Runs the looper for 3.5 s of wall time, in 100 ms sleeps, to show that the view stays
        // open while the stream keeps running.
        long end = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertFalse(activity.isFinishing());
        // Stopping the camera closes its stream listener and sockets; camera is cleared so close()
        // does not stop it again.
        camera.stop();
        camera = null;
        TestSupport.waitFor("the view to close", activity::isFinishing);
    }
}
