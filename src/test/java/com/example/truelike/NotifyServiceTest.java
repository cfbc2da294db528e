package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.truelike.activity.AboutActivity;
import com.example.truelike.activity.MainActivity;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import camera.CameraStandIn;

/** Job 9, the notify service: the nvt camera's messages reach the open screen, and a lost connection is told. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    private CameraStandIn camera;
    private ServiceController<SocketService> service;

    /** Opens the start screen with the nvt camera found by the probe, and creates the service it starts. */
    private MainActivity connect() throws Exception {
        camera = TestSupport.camera("nvt");
        MainActivity main = MainActivityTest.launch(true);
        Utils.g_deviceType = Utils.LuDeviceCenterType_nvt;
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(SocketService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SocketService.class, started).create();
        TestSupport.waitFor("the notify connection", () -> camera.notifyClientCount() == 1);
        return main;
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
    }

    @Test
    public void cameraMessagesReachTheOpenScreen() throws Exception {
        connect();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Two messages back to back: the battery one leaves the screen, the disconnect one closes it.
        camera.setBattery(2);
        camera.notifyStatus(CameraStandIn.NOTIFY_RECORD, 6);
        TestSupport.waitFor("the screen to close", about::isFinishing);
        assertEquals(about.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionIsToldOnTheStartScreen() throws Exception {
        MainActivity main = connect();
        camera.stop();
        String notice = main.getString(R.string.disconnect);
        TestSupport.waitFor("the disconnect notice", () -> notice.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SocketService.isConnected);
    }
}
