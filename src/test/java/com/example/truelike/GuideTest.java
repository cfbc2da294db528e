/*
 * Walks the connection guide screen by screen under Robolectric. Each screen is built with
 * Robolectric.buildActivity and a button is clicked. next then reads the intent that was started
 * and checks its target class, and the following screen is built from that intent. The
 * "deviceType" extra carries the model from the picker through every step. Step 4 probes for a
 * camera, leading to step 5 and the live view when one answers or to step 6 when none does. The
 * helpers drawable and shown compare images by resource id, and assertC19Images repeats that check
 * for one model under the locale and screen qualifiers set by each test's @Config.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import com.example.truelike.activity.PlayerActivity;
import com.example.truelike.activity.guide.ConnectManageActivity;
import com.example.truelike.activity.guide.GuideStep1Activity;
import com.example.truelike.activity.guide.GuideStep2Activity;
import com.example.truelike.activity.guide.GuideStep3Activity;
import com.example.truelike.activity.guide.GuideStep4Activity;
import com.example.truelike.activity.guide.GuideStep5Activity;
import com.example.truelike.activity.guide.GuideStep6Activity;
import com.example.truelike.util.Utils;
import com.mykj.zfxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import camera.CameraStandIn;

/** Job 3, the connection guide: the model picker, steps 1 to 6, and the images each picks. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** The activity that {@code from} started, checked to be {@code to}. */
    static Intent next(Activity from, Class<?> to) {
        // Consumes the next started intent, so a second call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the returned activity has its views and click
        // listeners ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent guide(int deviceType) {
        return new Intent().putExtra("deviceType", deviceType);
    }

    /** Opens step 4 for the model, checks its image and returns the step its camera probe leads to. */
    static Intent probe(int deviceType, String image, Class<?> to) {
        GuideStep4Activity step4 = open(GuideStep4Activity.class, guide(deviceType));
        // Step 4's background must already be the given model's image while the probe runs.
        assertEquals(drawable(image), shown(step4.findViewById(R.id.mainLayout).getBackground()));
        // peek, not get, leaves the intent in place for next to consume and check below.
        TestSupport.waitFor("the probe", () -> shadowOf(step4).peekNextStartedActivity() != null);
        // Step 4 finishes itself when it hands over to the step its probe chose.
        assertTrue(step4.isFinishing());
        Intent intent = next(step4, to);
        assertEquals(deviceType, intent.getIntExtra("deviceType", 0));
        return intent;
    }

    @Test
    public void pickerAndGuideLeadToTheLiveViewWhenTheCameraAnswers() throws Exception {
        CameraStandIn camera = TestSupport.camera("nvt");
        try {
            ConnectManageActivity picker = Robolectric.buildActivity(ConnectManageActivity.class).setup().get();
            picker.findViewById(R.id.btn_pd60).performClick();
            assertTrue(picker.isFinishing());
            Intent intent = next(picker, GuideStep1Activity.class);
            // The pd60 button passes model 2 on to step 1.
            assertEquals(2, intent.getIntExtra("deviceType", 0));

            GuideStep1Activity step1 = open(GuideStep1Activity.class, intent);
            step1.findViewById(R.id.nextStep).performClick();
            GuideStep2Activity step2 = open(GuideStep2Activity.class, next(step1, GuideStep2Activity.class));
            step2.findViewById(R.id.nextStep).performClick();
            ActivityController<GuideStep3Activity> step3 =
                    Robolectric.buildActivity(GuideStep3Activity.class, next(step2, GuideStep3Activity.class)).setup();
            step3.get().findViewById(R.id.nextStep).performClick();
            // Step 3's button opens the system Wi-Fi settings and keeps step 3 alive so the user
            // can come back to it.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(step3.get()).getNextStartedActivity().getAction());
            assertFalse(step3.get().isFinishing());
            // Coming back from settings runs restart and resume; that return is what makes step 3
            // finish and start step 4 with the same model.
            step3.pause().stop().restart().start().resume();
            assertTrue(step3.get().isFinishing());
            assertEquals(2, next(step3.get(), GuideStep4Activity.class).getIntExtra("deviceType", 0));

            // Set to -1 so the assertion after the probe proves that step 4 stored the nvt type.
            Utils.g_deviceType = -1;
            GuideStep5Activity step5 = open(GuideStep5Activity.class, probe(2, "pd60_4_en", GuideStep5Activity.class));
            assertEquals(Utils.LuDeviceCenterType_nvt, Utils.g_deviceType);
            // Step 5 waits before opening the live view: nothing is started after 500 ms, but the
            // live view is started by 1000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(null, shadowOf(step5).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next(step5, PlayerActivity.class);
            assertTrue(step5.isFinishing());
        } finally {
            camera.stop();
        }
    }

    @Test
    public void mstarCameraAlsoLeadsToStep5() throws Exception {
        CameraStandIn camera = TestSupport.camera("mstar");
        try {
            // As above, -1 shows that the probe stored the mstar type.
            Utils.g_deviceType = -1;
            probe(3, "c18_4_en", GuideStep5Activity.class);
            assertEquals(Utils.LuDeviceCenterType_mstar, Utils.g_deviceType);
        } finally {
            camera.stop();
        }
    }

    @Test
    public void noCameraLeadsToStep6WhoseButtonClosesTheGuide() {
        ConnectManageActivity picker = Robolectric.buildActivity(ConnectManageActivity.class).setup().get();
        // The picker's home (up) item finishes it.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertTrue(picker.isFinishing());
        GuideStep1Activity step1 = open(GuideStep1Activity.class, guide(5));
        // Step 1's exit button closes the guide without starting another screen.
        step1.findViewById(R.id.exitBtn).performClick();
        assertTrue(step1.isFinishing());
        assertEquals(null, shadowOf(step1).getNextStartedActivity());

        // With no camera running, step 4's probe falls through to step 6.
        GuideStep6Activity step6 = open(GuideStep6Activity.class, probe(5, "pd70_4_en", GuideStep6Activity.class));
        step6.findViewById(R.id.nextStep).performClick();
        assertTrue(step6.isFinishing());
        assertEquals(null, shadowOf(step6).getNextStartedActivity());
    }

    static int drawable(String name) {
        // getIdentifier returns 0 when the package has no drawable of that name, so a misspelt
        // image name compares as 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.mykj.zfxf");
    }

    static int shown(Drawable drawable) {
        // The shadow records the resource id a drawable was loaded from, which lets images be
        // compared as ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The c19 picker button and guide pages (step 4 aside: it probes) show c19[_step][screen][language]. */
    static void assertC19Images(String screen, String language) {
        ConnectManageActivity picker = Robolectric.buildActivity(ConnectManageActivity.class).setup().get();
        assertEquals(drawable("c19" + language), shown(((ImageView) picker.findViewById(R.id.btn_c19)).getDrawable()));
        // The array is indexed by step minus one; the null in step 4's slot skips that step,
        // because opening step 4 starts a probe.
        Class<?>[] steps = {GuideStep1Activity.class, GuideStep2Activity.class, GuideStep3Activity.class,
                null, GuideStep5Activity.class, GuideStep6Activity.class};
        for (int step = 1; step <= 6; step++) {
            if (steps[step - 1] != null) {
                Activity page = open(steps[step - 1].asSubclass(Activity.class), guide(4));
                // For example, screen "_hd" and language "_ja" expect c19_2_hd_ja on step 2, while
                // the picker button expects c19_ja.
                assertEquals("step " + step, drawable("c19_" + step + screen + language),
                        shown(page.findViewById(R.id.mainLayout).getBackground()));
            }
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h780dp")
    public void chineseTallScreenImages() {
        // Chinese images carry no language suffix, and w360dp-h780dp selects the _hd tall-screen
        // set.
        assertC19Images("_hd", "");
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void chineseImages() {
        assertC19Images("", "");
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h780dp")
    public void japaneseTallScreenImages() {
        assertC19Images("_hd", "_ja");
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseImages() {
        assertC19Images("", "_ja");
    }

    @Test
    @Config(qualifiers = "fr-w360dp-h780dp")
    public void otherLanguageTallScreenImages() {
        assertC19Images("_hd", "_en");
    }

    @Test
    public void otherLanguageImages() {
        // Robolectric's default qualifiers give the English, normal-height set.
        assertC19Images("", "_en");
    }
}
