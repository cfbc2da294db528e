/*
 * Robolectric tests drive the camera settings screen and the screens it opens against cam, a
 * camera object that serves requests and records the settings and request lines it receives. Each
 * test first calls open, which reports the camera's SSID as the current Wi-Fi, starts the live
 * view, taps its settings button and builds DeviceSettingActivity from the intent that tap
 * started. The helpers child, pick and confirm then tap rows, build the screens those taps start
 * and confirm dialogs. Tests check both the labels on screen and what cam stored or logged.
 * Utils.g_deviceType, cam and the two controllers are shared per test and are released in
 * tearDown.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.truelike.activity.BaseActivity;
import com.example.truelike.activity.DeviceHighSetting;
import com.example.truelike.activity.DeviceHighSettingExposure;
import com.example.truelike.activity.DeviceHighSettingFrequency;
import com.example.truelike.activity.DeviceHighSettingGsensor;
import com.example.truelike.activity.DeviceHighSettingStopcar;
import com.example.truelike.activity.DeviceHighSettingTV;
import com.example.truelike.activity.DeviceLanguage;
import com.example.truelike.activity.DevicePhotoResolution;
import com.example.truelike.activity.DeviceRecordCycle;
import com.example.truelike.activity.DeviceRecordResolution;
import com.example.truelike.activity.DeviceSettingActivity;
import com.example.truelike.activity.DeviceSettingNameActivity;
import com.example.truelike.activity.DeviceSettingPwdActivity;
import com.example.truelike.activity.MainActivity;
import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.util.TableDeviceInfoUtil;
import com.example.truelike.util.Utils;
import com.example.truelike.vo.DeviceListViewEntity;
import com.mykj.zfxf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import camera.CameraStandIn;

/** Job 7, the camera settings: DeviceSettingActivity, opened from the live view, and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {

    /**
     * Set by open and stopped in tearDown; tests that stop it themselves set it to null so
     * tearDown skips it.
     */
    private CameraStandIn cam;
    /**
     * Only this controller and cam are released in tearDown; the settings controller is left as it
     * is.
     */
    private ActivityController<PlayerActivity> player;
    private ActivityController<DeviceSettingActivity> settings;

    @After
    public void tearDown() {
        // Guards cover a test that fails inside open before these fields are assigned.
        if (player != null) {
            player.pause().stop().destroy();
        }
        if (cam != null) {
            cam.stop();
        }
    }

    /** Opens the settings as the live view's settings button does, connected to the camera's Wi-Fi. */
    private DeviceSettingActivity open(String type) throws IOException {
        // Taken from TestSupport for the given type, either "nvt" or "mstar", before any activity
        // starts.
        cam = TestSupport.camera(type);
        TestSupport.acceptPrivacy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Static global read by the app. Any type other than "nvt" selects mstar, and each open
        // sets it again so a previous test's value never carries over.
        Utils.g_deviceType = type.equals("nvt") ? Utils.LuDeviceCenterType_nvt : Utils.LuDeviceCenterType_mstar;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(cam.ssid());
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The app's WifiManager now reports an SSID equal to cam.ssid(), so the live view treats
        // the phone as joined to that camera.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        player = Robolectric.buildActivity(PlayerActivity.class).setup();
        // The settings screen is opened by a real tap on the live view rather than built directly,
        // so it gets whatever extras the live view puts in its intent.
        player.get().findViewById(R.id.menu_setting).performClick();
        settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(player.get()).getNextStartedActivityForResult().intent).setup();
        DeviceSettingActivity s = settings.get();
        // These three labels fill from camera replies off the main thread, so every test begins
        // only after they are non-empty.
        TestSupport.waitFor("the card space", () -> !text(s, R.id.tf_card_total_text).isEmpty()
                && !text(s, R.id.tf_card_free_text).isEmpty() && !text(s, R.id.luxiang_fenbianlv_text).isEmpty());
        return s;
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if it is
        // absent from v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the row and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> child(Activity parent, int row, Class<T> type) {
        // performClick runs the row's listener, which queues its startActivity on the parent's
        // shadow.
        parent.findViewById(row).performClick();
        Intent intent = shadowOf(parent).getNextStartedActivity();
        // Fails here with a readable class-name mismatch when a row starts a different screen. The
        // screen is then built from that exact intent so its extras reach onCreate.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the row's list screen, checks which row is marked, picks one and comes back when it closes. */
    private static void pick(ActivityController<? extends Activity> parent, int row, Class<? extends Activity> type,
            String marked, int position) {
        // The list screen is built from the intent the row tap started, so it shows the same
        // choice the parent has.
        Activity list = child(parent.get(), row, type).get();
        ListView view = list.findViewById(R.id.graphiclistview);
        String rows = "";
        for (int i = 0; i < view.getCount(); i++) {
            View line = view.getAdapter().getView(i, null, view);
            ImageView box = line.findViewById(R.id.dev_choice_cb);
            // A row counts as marked when its checkbox drawable was inflated from the
            // full-checkbox resource; any other drawable counts as unmarked.
            boolean on = shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.comm_img_checkbox_full;
            // Each row adds "text," or "*text,", so a list whose second row is marked reads e.g.
            // "1080P,*720P,1440P,".
            rows += (on ? "*" : "") + text(line, R.id.dev_line_text) + ",";
        }
        // Matching a whole comma-bounded entry keeps "5M" from matching inside "15M". A marked
        // argument without "*" (e.g. "12M") requires that row to be present and not marked,
        // because a marked row would read "*12M". The failure message is the whole rows string.
        assertTrue(rows, rows.startsWith(marked + ",") || rows.contains("," + marked + ","));
        // Position is zero-based, so 1 picks the second row.
        shadowOf(view).performItemClick(position);
        TestSupport.waitFor("the list to close", list::isFinishing);
        // After the list closes, the parent goes through pause and resume as it would on return,
        // so its resume logic runs before the caller checks labels or cam.
        parent.pause().resume();
    }

    /** The toast shows, made on the main thread, whose looper runs it. */
    private static void toast(int id) {
        String text = org.robolectric.RuntimeEnvironment.getApplication().getString(id);
        // Polls because the toast may come from a worker thread's callback; only the most recent
        // toast is compared, so a later toast hides an earlier one.
        TestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Reads the private mHandler field of the latest Toast reflectively. If that field is
        // absent this throws rather than passing.
        Handler shows = ReflectionHelpers.getField(ShadowToast.getLatestToast(), "mHandler");
        assertEquals(Looper.getMainLooper(), shows.getLooper());
    }

    /**
     * Polls because cam records the value when the request arrives, which happens asynchronously
     * after the click.
     */
    private void waitSetting(String key, String value) {
        TestSupport.waitFor(key + "=" + value, () -> value.equals(cam.setting(key)));
    }

    /** Confirms the dialog the row opens (its negative button carries the confirm label). */
    private static void confirm(Activity a, int row) {
        a.findViewById(row).performClick();
        // The cast assumes the latest dialog is an AlertDialog; clicking a row that opens none
        // leaves getLatestDialog returning an older dialog or null.
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(a.getString(R.string.confirm), ok.getText().toString());
        ok.performClick();
    }

    /** The screen closed and a fresh MainActivity was started, the live view closed with it. */
    private void backToMain(Activity a) {
        // Consumes the next started intent of a, so a second call on the same activity needs a
        // second start.
        TestSupport.waitFor("the screen to close", a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.get().isFinishing());
    }

    private static String mb(long bytes) {
        // Shifts by 20 to whole mebibytes and drops the remainder. 3 << 20 = 3145728 gives "3M",
        // and 1048575 gives "0M", matching how the screen is expected to round down.
        return (bytes >> 20) + "M";
    }

    private static TableDeviceInfoUtil table(String name) {
        // Each call creates a new helper on the application context and inserts one row whose name
        // and SSID are both name and whose password is "12345678". Callers read query().get(0) as
        // that row, which assumes no other row is stored.
        TableDeviceInfoUtil table = new TableDeviceInfoUtil(org.robolectric.RuntimeEnvironment.getApplication());
        DeviceListViewEntity row = new DeviceListViewEntity();
        row.setDeviceName(name);
        row.setSSID(name);
        row.setPassWord("12345678");
        table.insert(row);
        return table;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void showsNameVersionCardSpaceAndRecordResolution() throws Exception {
        DeviceSettingActivity s = open("nvt");
        assertEquals(cam.ssid(), text(s, R.id.device_name_text));
        // The version arrives later than the labels open waits for, so it needs its own poll.
        TestSupport.waitFor("the version", () -> "STANDIN_V1.0".equals(text(s, R.id.versionid_des_text)));
        assertEquals(mb(cam.totalSpace()), text(s, R.id.tf_card_total_text));
        assertEquals(mb(cam.freeSpace()), text(s, R.id.tf_card_free_text));
        assertEquals("1080P", text(s, R.id.luxiang_fenbianlv_text));
    }

    @Test
    public void listScreensMarkTheValueSendThePickedRowAndClose() throws Exception {
        DeviceSettingActivity s = open("nvt");
        pick(settings, R.id.luxiang_fenbianlv_layout, DeviceRecordResolution.class, "*1080P", 1);
        // For nvt, cam stores the picked position as a string under a numeric key; row 1 stores
        // "1".
        assertEquals("1", cam.setting("2002"));
        TestSupport.waitFor("the new resolution", () -> "720P".equals(text(s, R.id.luxiang_fenbianlv_text)));
        pick(settings, R.id.paizhao_fenbianlv_layout, DevicePhotoResolution.class, "12M", 3);
        assertEquals("3", cam.setting("1002"));
        pick(settings, R.id.xunhuanluying_layout, DeviceRecordCycle.class, "1 min", 2);
        assertEquals("2", cam.setting("2003"));
        pick(settings, R.id.yuyan_layout, DeviceLanguage.class, "English", 4);
        assertEquals("4", cam.setting("3008"));
        // the screen reads none of these three back: the rows picked stay marked
        pick(settings, R.id.paizhao_fenbianlv_layout, DevicePhotoResolution.class, "*5M", 7);
        assertEquals("7", cam.setting("1002"));
        pick(settings, R.id.xunhuanluying_layout, DeviceRecordCycle.class, "*5 min", 0);
        pick(settings, R.id.yuyan_layout, DeviceLanguage.class, "*Deutsch", 6);
    }

    @Test
    public void switchesFormatAndShutDownReachTheCamera() throws Exception {
        DeviceSettingActivity s = open("nvt");
        // Writes a 3 MiB file of zeros into cam's card directory so the free space drops by
        // exactly 3 << 20 bytes.
        Files.write(new File(cam.card(), "a.MP4").toPath(), new byte[3 << 20]);
        // Pause and resume make the screen read the card space again; without it the free label
        // keeps the value open waited for.
        settings.pause().resume();
        // Expected free space is total minus 3 MiB, rounded down by mb.
        TestSupport.waitFor("the free space", () -> mb(cam.totalSpace() - (3 << 20)).equals(text(s, R.id.tf_card_free_text)));
        confirm(s, R.id.geshihua_layout);
        TestSupport.waitFor("the new free space", () -> mb(cam.totalSpace()).equals(text(s, R.id.tf_card_free_text)));
        // Formatting must empty cam's card directory, not just refresh the label.
        assertEquals(0, cam.card().list().length);
        toast(R.string.tip_setting_success);
        assertFalse(s.isFinishing());

        s.findViewById(R.id.shuiying_CheckSwith).performClick();
        // Requests are joined with spaces, and the pattern requires, in this order, a 2015 with
        // par 0, then 2008 with par 1, then 2015 with par 1. The trailing space after par=0 and
        // par=1 also keeps e.g. par=10 from matching. Other requests may sit in between.
        TestSupport.waitFor("the stamp", () -> String.join(" ", cam.requests())
                .matches(".*cmd=2015&par=0 .*cmd=2008&par=1 .*cmd=2015&par=1.*"));
        s.findViewById(R.id.yinping_CheckSwith).performClick();
        waitSetting("2007", "1");
        s.findViewById(R.id.yidongzence_CheckSwith).performClick();
        waitSetting("2006", "1");
        // After the three switches the test expects the settings screen to be finishing,
        // MainActivity started and the live view finishing; the shut-down row is still clicked on
        // that same activity afterwards.
        backToMain(s);

        confirm(s, R.id.resumeSetting_layout);
        TestSupport.waitFor("the camera to turn off", cam::isOff);
    }

    @Test
    public void renameAndPasswordUpdateTheCameraAndTheDeviceRow() throws Exception {
        DeviceSettingActivity s = open("nvt");
        String old = cam.ssid();
        TableDeviceInfoUtil table = table(old);
        DeviceSettingPwdActivity p = child(s, R.id.setting_password_layout, DeviceSettingPwdActivity.class).get();
        // Both fields hold the same seven-character value, and the test expects
        // update_password_error2.
        type(p, R.id.edit_new_password, "1234567");
        type(p, R.id.edit_confire_password, "1234567");
        p.findViewById(R.id.saveDevicepwd).performClick();
        toast(R.string.update_password_error2);
        // Only the new-password field changes, so the two fields now differ and
        // update_password_error1 is expected. cam must still hold "12345678".
        type(p, R.id.edit_new_password, "ab&cd #1234");
        p.findViewById(R.id.saveDevicepwd).performClick();
        toast(R.string.update_password_error1);
        assertEquals("12345678", cam.password());
        // Both fields match and the value contains "&" and a space, so the request must carry them
        // and cam must store the exact text.
        type(p, R.id.edit_confire_password, "ab&cd #1234");
        p.findViewById(R.id.saveDevicepwd).performClick();
        toast(R.string.updatesuccess);
        TestSupport.waitFor("the screen to close", p::isFinishing);
        assertEquals("ab&cd #1234", cam.password());
        assertEquals("ab&cd #1234", table.query().get(0).getPassWord());
        // The test pins the exact result code the password screen sets when it closes.
        assertEquals(10439582, shadowOf(p).getResultCode());

        DeviceSettingNameActivity n = child(s, R.id.setting_name_layout, DeviceSettingNameActivity.class).get();
        // The name field starts filled with the current SSID.
        assertEquals(old, text(n, R.id.edit_name));
        type(n, R.id.edit_name, "");
        n.findViewById(R.id.saveDeviceName).performClick();
        toast(R.string.please_enter_name);
        type(n, R.id.edit_name, "New Cam&1");
        n.findViewById(R.id.saveDeviceName).performClick();
        TestSupport.waitFor("the screen to close", n::isFinishing);
        toast(R.string.updatesuccess);
        assertEquals("New Cam&1", cam.ssid());
        // The exact request line must appear in cam's log.
        assertTrue(cam.requests().contains("/?custom=1&cmd=3018"));
        assertEquals("New Cam&1", table.query().get(0).getDeviceName());
        assertEquals("New Cam&1", table.query().get(0).getSSID());
        // Exactly one request containing cmd=3003 must have reached cam over the whole test, both
        // screens included.
        assertEquals(1, cam.requests().stream().filter(r -> r.contains("cmd=3003")).count());
        // Robolectric does not deliver results on its own, so the name screen's result code and
        // intent are handed to the settings screen, whose handling then closes it and starts
        // MainActivity.
        shadowOf(s).receiveResult(n.getIntent(), shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        backToMain(s);
    }

    @Test
    public void aRefusedNameShowsTheFailureAndKeepsTheScreen() throws Exception {
        DeviceSettingActivity s = open("nvt");
        DeviceSettingNameActivity n = child(s, R.id.setting_name_layout, DeviceSettingNameActivity.class).get();
        // With cam stopped before Save, the rename request cannot be answered; cam is nulled so
        // tearDown does not stop it twice.
        cam.stop();
        cam = null;
        n.findViewById(R.id.saveDeviceName).performClick();
        toast(R.string.updatefaild);
        assertFalse(n.isFinishing());
    }

    @Test
    public void aLostCameraKeepsTheLabelsAndAFailedFormatClosesItsSpinner() throws Exception {
        DeviceSettingActivity s = open("nvt");
        ActivityController<DeviceHighSetting> h = child(s, R.id.setting_advanced_layout, DeviceHighSetting.class);
        TestSupport.waitFor("the status", () -> "Off".equals(text(h.get(), R.id.Gsensor_text)));
        cam.stop();
        cam = null;
        // the status reads that resuming starts must end without an uncaught exception
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces the process-wide default handler; the finally block restores it even if a join
        // is interrupted.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (!before.contains(t)) {
                thrown.add(e);
            }
        });
        try {
            h.pause().resume();
            settings.pause().resume();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t)) {
                    // Waits at most five seconds per new thread. Threads started after this loop
                    // began are not joined.
                    t.join(5000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Comparing with "[]" prints every collected throwable when the list is not empty.
        assertEquals("[]", thrown.toString());
        // Runs posted main-thread work so any label update the failed reads queued would show
        // before the asserts.
        ShadowLooper.idleMainLooper();
        assertEquals("Off", text(h.get(), R.id.Gsensor_text));
        assertEquals("1080P", text(s, R.id.luxiang_fenbianlv_text));
        confirm(s, R.id.geshihua_layout);
        toast(R.string.tip_setting_fail);
        // The dialog the failed format showed must be dismissed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advancedSettingsShowTheStatusAndSendThePickedValues() throws Exception {
        open("nvt");
        ActivityController<DeviceHighSetting> h = child(settings.get(), R.id.setting_advanced_layout, DeviceHighSetting.class);
        int[] rows = {R.id.puguang_layout, R.id.tv_zhishi_layout, R.id.lignt_pinglv_layout, R.id.stopcar_jiankong_layout, R.id.Gsensor_layout};
        int[] labels = {R.id.puguang_text, R.id.tv_zhishi_text, R.id.lignt_pinglv_text, R.id.stopcar_jiankong_text, R.id.Gsensor_text};
        Class<?>[] screens = {DeviceHighSettingExposure.class, DeviceHighSettingTV.class, DeviceHighSettingFrequency.class,
                DeviceHighSettingStopcar.class, DeviceHighSettingGsensor.class};
        String[] keys = {"2005", "3009", "3037", "3038", "2011"};
        // The arrays run in parallel by index, five entries each. For i = 0 the label first reads
        // "-2", the list marks "*-2", position 3 is picked, cam stores "3" under "2005" and the
        // label must become "+1".
        String[] before = {"-2", "NTSC", "50Hz", "Off", "Off"}, after = {"+1", "PAL", "60Hz", "Medium", "High"};
        int[] picked = {3, 1, 1, 2, 3};
        TestSupport.waitFor("the status", () -> "Off".equals(text(h.get(), R.id.Gsensor_text)));
        for (int i = 0; i < rows.length; i++) {
            assertEquals(before[i], text(h.get(), labels[i]));
            // The cast is unchecked; every entry of screens is an Activity subclass.
            pick(h, rows[i], (Class<? extends Activity>) screens[i], "*" + before[i], picked[i]);
            assertEquals(String.valueOf(picked[i]), cam.setting(keys[i]));
            int label = labels[i];
            String value = after[i];
            TestSupport.waitFor(value, () -> value.equals(text(h.get(), label)));
        }
        CompoundButton wdr = h.get().findViewById(R.id.wdr_CheckSwith);
        wdr.performClick();
        waitSetting("2004", "1");
        toast(R.string.tip_setting_success);
        // Both toggles show the same text, so without a reset the second toast() would pass at
        // once on the first toast.
        ShadowToast.reset();
        wdr.performClick();
        // The second click turns the switch back, so cam must record "0" under the same key.
        waitSetting("2004", "0");
        toast(R.string.tip_setting_success);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void taiwanGetsItsOwnParkingGsensorAndLoopRecordingNames() throws Exception {
        open("nvt");
        ActivityController<DeviceHighSetting> h = child(settings.get(), R.id.setting_advanced_layout, DeviceHighSetting.class);
        TestSupport.waitFor("the status", () -> "關閉".equals(text(h.get(), R.id.Gsensor_text)));
        assertEquals("關閉", text(h.get(), R.id.stopcar_jiankong_text));
        pick(h, R.id.stopcar_jiankong_layout, DeviceHighSettingStopcar.class, "*關閉", 1);
        assertEquals("1", cam.setting("3038"));
        // No "*" here: the row given must be listed and unmarked, and position 0 is picked.
        pick(settings, R.id.xunhuanluying_layout, DeviceRecordCycle.class, "1分鐘", 0);
        assertEquals("0", cam.setting("2003"));
    }

    @Test
    public void mstarReadsAndSetsTheCameraItsOwnWay() throws Exception {
        DeviceSettingActivity s = open("mstar");
        TestSupport.waitFor("the version", () -> "STANDIN_V1.0".equals(text(s, R.id.versionid_des_text)));
        assertEquals(mb(cam.freeSpace()), text(s, R.id.tf_card_free_text));
        // In mstar mode the label shows "1080FHD" where nvt shows "1080P".
        assertEquals("1080FHD", text(s, R.id.luxiang_fenbianlv_text));
        pick(settings, R.id.luxiang_fenbianlv_layout, DeviceRecordResolution.class, "*1080FHD", 1);
        // mstar stores a named value under a property-style key instead of a position index.
        assertEquals("720P60", cam.setting("Camera.Menu.VideoRes"));
        TestSupport.waitFor("the new resolution", () -> "720P".equals(text(s, R.id.luxiang_fenbianlv_text)));

        // A one-kilobyte file is enough here, because only the card emptying is checked, not the
        // space labels.
        Files.write(new File(cam.card(), "a.MP4").toPath(), new byte[1024]);
        confirm(s, R.id.geshihua_layout);
        TestSupport.waitFor("the card to empty", () -> cam.card().list().length == 0);
        toast(R.string.tip_setting_success);

        confirm(s, R.id.resumeSetting_layout);
        TestSupport.waitFor("the camera to turn off", cam::isOff);
        // Shut-down is followed by the same finishing checks as in the nvt test.
        backToMain(s);

        // The row is created after cam is off, using the SSID cam still reports.
        TableDeviceInfoUtil table = table(cam.ssid());
        DeviceSettingNameActivity n = child(s, R.id.setting_name_layout, DeviceSettingNameActivity.class).get();
        type(n, R.id.edit_name, "New Cam&1");
        n.findViewById(R.id.saveDeviceName).performClick();
        TestSupport.waitFor("the screen to close", n::isFinishing);
        assertEquals("New Cam&1", cam.ssid());
        assertEquals("New Cam&1", table.query().get(0).getDeviceName());
        // The mstar rename must also send a request whose query holds property=Net&value=reset.
        assertTrue(String.join(" ", cam.requests()).contains("property=Net&value=reset"));
    }

    @Test
    public void theDisconnectBroadcastClosesTheScreens() throws Exception {
        DeviceSettingActivity s = open("nvt");
        DeviceHighSetting h = child(s, R.id.setting_advanced_layout, DeviceHighSetting.class).get();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The extras mimic a socket message: action "RcvStr" with an XML payload naming a command
        // and status.
        Intent status = new Intent(BaseActivity.SOCKER_RCV).putExtra("action", "RcvStr")
                .putExtra("content", "<Function><Cmd>3019</Cmd><Status>-25</Status></Function>");
        app.sendBroadcast(status);
        // Broadcast receivers run on the main looper, so it is idled before checking state.
        ShadowLooper.idleMainLooper();
        // This status message alone must leave both screens open.
        assertFalse(s.isFinishing() || h.isFinishing());
        app.sendBroadcast(new Intent(BaseActivity.SOCKER_RCV).putExtra("action", "HeartBeat"));
        ShadowLooper.idleMainLooper();
        // A "HeartBeat" action must close the advanced screen and the settings screen together.
        assertTrue(h.isFinishing());
        assertTrue(s.isFinishing());
        // The settings screen must set this exact result code and a "result" extra of "AA" as it
        // finishes.
        assertEquals(22, shadowOf(s).getResultCode());
        assertEquals("AA", shadowOf(s).getResultIntent().getStringExtra("result"));
    }
}
