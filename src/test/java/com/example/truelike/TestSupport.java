package com.example.truelike;

import static org.junit.Assert.fail;

import android.content.Context;

import com.example.truelike.util.HttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

/** What the tests share: the camera stand-in at the address the app uses, and waiting for the app's threads. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the camera stand-in of the given type ("nvt" or "mstar") on a new, empty card. */
    public static CameraStandIn camera(String type) throws IOException {
        File card = Files.createTempDirectory("card").toFile();
        return CameraStandIn.start(type, "nvt".equals(type) ? HttpUtils.NVT_HOST : HttpUtils.MSTAR_HOST, card);
    }

    /** Marks the privacy terms as accepted, so MainActivity opens without its dialog. */
    public static void acceptPrivacy() {
        RuntimeEnvironment.getApplication().getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE)
                .edit().putBoolean("isAcceptPrivacy", true).commit();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
