/*
 * Drives the main screen's "add device" button under Robolectric and checks where the device probe
 * leads. The setup puts the phone on a Wi-Fi network and grants fine location. Each test then
 * starts zero, one or two cameras from TestSupport.camera and clicks the button through addDevice.
 * It reads the started intent together with the static Utils.g_deviceType, the "lastDeviceType"
 * preference and Tabbar_device_fragment.g_ConnectSSID. Cameras are stopped in finally blocks so a
 * failed assertion does not leave one running into the next test. Two more tests cover the screen
 * going away mid-probe and the notice shown without the location permission.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.TextView;

import com.example.truelike.activity.MainActivity;
import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.activity.guide.ConnectManageActivity;
import com.example.truelike.fragment.Tabbar_device_fragment;
import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import camera.CameraStandIn;

/** Job 2, the device tab: "add device" probes the camera and opens its live view, or the model picker. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A new user whose phone has joined the camera's Wi-Fi and granted the location permission. */
    @Before
    public void phoneOnTheCameraWiFi() {
        // Without this grant the click shows the permission notice checked in the last test
        // instead of probing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DashCam-StandIn");
        // The WifiInfo from the shadow is installed as the WifiManager's current connection, and
        // the first test expects its name, quoted, in g_ConnectSSID.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Clicks "add device" and returns the intent of the screen the probe opens. */
    private static Intent addDevice(MainActivity activity) {
        activity.findViewById(R.id.adddeviceMode).performClick();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries the started
        // intent out of the condition; the wait ends once any activity has been started.
        TestSupport.waitFor("the probe's screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // By the time the next screen is started, the most recently created dialog must already be
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return next[0];
    }

    private int lastDeviceType() {
        return Utils.getIntFromPrefrence(app, "lastDeviceType");
    }

    @Test
    public void nvtCameraOpensTheLiveViewAndIsRemembered() throws Exception {
        CameraStandIn camera = TestSupport.camera("nvt");
        try {
            MainActivity activity = MainActivityTest.launch(true);
            assertEquals(PlayerActivity.class.getName(), addDevice(activity).getComponent().getClassName());
            assertEquals(Utils.LuDeviceCenterType_nvt, Utils.g_deviceType);
            assertEquals(Utils.LuDeviceCenterType_nvt, lastDeviceType());
            // The expected value keeps the double quotes that Android's WifiInfo puts around an
            // SSID that decodes as UTF-8.
            assertEquals("\"DashCam-StandIn\"", Tabbar_device_fragment.g_ConnectSSID);
        } finally {
            camera.stop();
        }
    }

    @Test
    public void mstarCameraOpensTheLiveViewAndIsProbedFirstNextTime() throws Exception {
        CameraStandIn mstar = TestSupport.camera("mstar"), nvt = null;
        try {
            TestSupport.acceptPrivacy();
            // The activity is built by hand rather than through MainActivityTest.launch, so the
            // same controller can pause and resume it later.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(PlayerActivity.class.getName(), addDevice(main.get()).getComponent().getClassName());
            assertEquals(Utils.LuDeviceCenterType_mstar, Utils.g_deviceType);
            assertEquals(Utils.LuDeviceCenterType_mstar, lastDeviceType());

            // Back from the live view with both cameras answering: the remembered type is asked first.
            nvt = TestSupport.camera("nvt");
            // Pausing and resuming clears g_deviceType back to none, so the next click has to
            // probe again.
            main.pause().resume();
            assertEquals(Utils.LuDeviceCenterType_none, Utils.g_deviceType);
            assertEquals(PlayerActivity.class.getName(), addDevice(main.get()).getComponent().getClassName());
            assertEquals(Utils.LuDeviceCenterType_mstar, Utils.g_deviceType);
            // An empty request log on the nvt camera shows the remembered mstar type was probed
            // and accepted before nvt was tried.
            assertTrue(nvt.requests().isEmpty());
        } finally {
            mstar.stop();
            if (nvt != null) {
                nvt.stop();
            }
        }
    }

    @Test
    public void noCameraOpensTheModelPicker() {
        MainActivity activity = MainActivityTest.launch(true);
        assertEquals(ConnectManageActivity.class.getName(), addDevice(activity).getComponent().getClassName());
        assertEquals(Utils.LuDeviceCenterType_none, Utils.g_deviceType);
        // The preference reads 0 rather than a device type, so a failed probe stored nothing.
        assertEquals(0, lastDeviceType());
        assertNull(Tabbar_device_fragment.g_ConnectSSID);
    }

    @Test
    public void aProbeEndingAfterTheScreenIsGoneOpensNothing() throws Exception {
        TestSupport.acceptPrivacy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Tabbar_device_fragment tab = (Tabbar_device_fragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content);
        main.get().findViewById(R.id.adddeviceMode).performClick();
        // no camera answers, and the screen is gone (turned, or closed by the system) before the answer is handled
        for (int i = 0; i < 1500 && !((Handler) tab.handler).hasMessages(2); i++) {
            Thread.sleep(20);
        }
        main.pause().stop().destroy();
        // The queued message is handled only now, after destroy, and must open no screen.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void withoutLocationANoticeAsksAndConfirmRequestsThePermissions() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = MainActivityTest.launch(true);
        activity.findViewById(R.id.adddeviceMode).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.need_all_permission),
                ((TextView) notice.findViewById(R.id.dialog_title1)).getText().toString());

        // In this notice the negative button is the one that requests the permissions.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
