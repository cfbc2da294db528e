/*
 * Robolectric tests for the start of MainActivity. launch() may first store the privacy acceptance
 * through TestSupport, then builds the activity through resume and idles the main looper; MoreTest
 * and NotifyServiceTest reuse it. On a first launch the privacy dialog shows: accepting stores a
 * flag and sets FileUtil's three storage paths, and rejecting finishes the screen. Further tests
 * cover the tabs, the fragment shown after a recreate and the two back presses that leave. Some
 * checks read static state, FileUtil's paths and SocketService.stop, which the tests reset before
 * relying on it.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.truelike.activity.MainActivity;
import com.example.truelike.fragment.Tabbar_album_fragment;
import com.example.truelike.fragment.Tabbar_device_fragment;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.FileUtil;
import com.mykj.zfxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Job 1, the start: privacy dialog on the first launch, the three tabs, back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * With accepted false nothing is stored first, so the activity shows its privacy dialog.
     */
    static MainActivity launch(boolean accepted) {
        if (accepted) {
            TestSupport.acceptPrivacy();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstLaunchAsksAndAcceptStoresTheFlagAndSetsThePaths() {
        // Cleared first, so the check below shows the paths are only set once the dialog is
        // accepted.
        FileUtil.IMAGE_FILE_PATH = null;
        MainActivity activity = launch(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(FileUtil.IMAGE_FILE_PATH);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The flag is kept in a preferences file and under a key that are both named
        // isAcceptPrivacy.
        assertTrue(activity.getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE)
                .getBoolean("isAcceptPrivacy", false));
        // Each path is the app's external files folder of that kind, with a trailing slash added.
        assertEquals(activity.getExternalFilesDir("Images").getAbsolutePath() + "/", FileUtil.IMAGE_FILE_PATH);
        assertEquals(activity.getExternalFilesDir("Videos").getAbsolutePath() + "/", FileUtil.VIDEO_FILE_PATH);
        assertEquals(activity.getExternalFilesDir("Audio").getAbsolutePath() + "/", FileUtil.AUDIO_FILE_PATH);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rejectClosesTheScreen() {
        MainActivity activity = launch(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The negative button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchShowsTheDeviceTabWithoutTheDialog() {
        MainActivity activity = launch(true);
        // Once acceptance is stored, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(shown instanceof Tabbar_device_fragment);
        assertEquals(activity.getString(R.string.title_devicelist), activity.getActionBar().getTitle());
    }

    @Test
    public void tabsShowTheAlbumPagesAndTheAppVersion() {
        MainActivity activity = launch(true);
        // found_layout opens the album tab; its fragment is then found by type among all of the
        // manager's fragments.
        activity.findViewById(R.id.found_layout).performClick();
        ShadowLooper.idleMainLooper();
        Tabbar_album_fragment album = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tabbar_album_fragment) album = (Tabbar_album_fragment) f;
        }
        ViewPager pager = (ViewPager) album.getView().findViewById(R.id.pager);
        // The pager's adapter may only be set after the click returns, so the test waits for it
        // before counting pages.
        TestSupport.waitFor("the album's pages", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 1 of the three is titled with the image_file string.
        assertEquals(activity.getString(R.string.image_file), pager.getAdapter().getPageTitle(1));
        assertEquals(activity.getString(R.string.title_Gallery), activity.getActionBar().getTitle());

        // setting_layout opens the more tab, which shows the app version.
        activity.findViewById(R.id.setting_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.appVersion)).getText().toString());
    }

    @Test
    public void aRecreatedScreenOpensTheDeviceTabAloneAfterTheAlbum() {
        TestSupport.acceptPrivacy();
        // The controller is kept so the same activity can be recreated.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.found_layout).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.waitFor("the album's pages", () -> ((ViewPager) main.get().findViewById(R.id.pager)).getAdapter() != null);
        // recreate destroys and rebuilds the activity; although the album was showing, only the
        // device fragment comes back.
        main.recreate();
        ShadowLooper.idleMainLooper();
        List<Fragment> tabs = new ArrayList<>(main.get().getSupportFragmentManager().getFragments());
        // Empty slots in the fragment list are dropped before counting.
        tabs.removeIf(f -> f == null);
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof Tabbar_device_fragment);
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity activity = launch(true);
        // The first back press only shows the exit toast.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // Reset, so the check at the end proves that the second press sets it.
        SocketService.stop = false;
        // System.exit would end the JVM that runs the tests, so this manager turns it into a
        // SecurityException carrying the status. The empty checkPermission allows every other
        // check, including removing the manager afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Removed in finally so later tests run without it, even if the press throws something
            // else.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        assertTrue(SocketService.stop);
    }
}
