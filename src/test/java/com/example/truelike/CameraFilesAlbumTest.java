/*
 * Drives MainActivity's album tab under Robolectric, checking how it lists the downloaded files
 * from the phone's video, image and audio folders and what its rows and action bar do with them.
 * Each test calls album(), which writes four files with set modification times into the folders
 * phone() prepared, opens the app on the album tab and waits until the pager has an adapter and
 * the audio tab shows a row. The CameraFilesTest helpers find rows and pages by tab index (0
 * videos, 1 images, 2 audio) and run the main looper after taps. read and gallery fetch bytes back
 * through content URIs, so the tests compare contents rather than names. Tests that need a camera
 * start a CameraStandIn and stop it in finally.
 */
package com.example.truelike;

import static com.example.truelike.CameraFilesTest.confirm;
import static com.example.truelike.CameraFilesTest.idle;
import static com.example.truelike.CameraFilesTest.menu;
import static com.example.truelike.CameraFilesTest.menuTitle;
import static com.example.truelike.CameraFilesTest.page;
import static com.example.truelike.CameraFilesTest.row;
import static com.example.truelike.CameraFilesTest.shown;
import static com.example.truelike.CameraFilesTest.tap;
import static com.example.truelike.CameraFilesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.truelike.activity.ImagePager2Activity;
import com.example.truelike.activity.MainActivity;
import com.example.truelike.util.FileUtil;
import com.mykj.zfxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;

import camera.CameraStandIn;

/** Job 6, the album tab: downloaded files by type, newest first; select all, delete, share, save to gallery, open. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesAlbumTest {

    /**
     * old and recent differ in length and content, so a byte comparison shows which file an intent
     * points at; photo is a real JPEG so a thumbnail can be decoded from it.
     */
    private final byte[] old = {1, 2, 3}, recent = {4, 5, 6, 7}, photo = CameraFilesTest.jpeg(0xFFC02080);

    /**
     * dir must end with a separator because the name is appended directly. The time is set after
     * writing because the write itself updates the modification time, which the album sorts by.
     */
    private static void put(String dir, String name, byte[] bytes, long time) throws Exception {
        File f = new File(dir + name);
        Files.write(f.toPath(), bytes);
        f.setLastModified(time);
    }

    /**
     * Kept so a test can pause and resume the activity after album() returns.
     */
    private ActivityController<MainActivity> main;

    /** Files downloaded earlier (the newest named last), then the app opened on its album tab. */
    private MainActivity album() throws Exception {
        // Privacy terms come first; phone then empties the three folders and repoints FileUtil's
        // paths, so the files below land where the album reads.
        TestSupport.acceptPrivacy();
        CameraFilesTest.phone("nvt");
        put(FileUtil.VIDEO_FILE_PATH, "A.MP4", old, 1700000000000L);
        // B is 600000 ms, ten minutes, newer than A, so newest-first puts B at row 0 and A at row
        // 1 of the video tab.
        put(FileUtil.VIDEO_FILE_PATH, "B.MP4", recent, 1700000600000L);
        put(FileUtil.IMAGE_FILE_PATH, "P.JPG", photo, 1700000000000L);
        put(FileUtil.AUDIO_FILE_PATH, "R.WAV", old, 1700000000000L);
        // Clears toasts from earlier tests so waitToast matches only ones raised here.
        ShadowToast.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        a.findViewById(R.id.found_layout).performClick();
        idle();
        // A row on tab 2 is taken as the sign that the pages are filled; without this wait, row()
        // could return null.
        TestSupport.waitFor("the album's pages", () -> {
            idle();
            ViewPager pager = a.findViewById(R.id.pager);
            return pager.getAdapter() != null && row(a, 2, 0) != null;
        });
        return a;
    }

    /**
     * Goes through the content resolver, so both file URIs and FileProvider URIs resolve;
     * try-with-resources closes the stream.
     */
    private static byte[] read(Context c, Uri uri) throws Exception {
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void listsTheDownloadedFilesNewestFirstAndOpensThem() throws Exception {
        MainActivity a = album();
        assertEquals("B.MP4", text(row(a, 0, 0), R.id.file_name_text));
        assertEquals("A.MP4", text(row(a, 0, 1), R.id.file_name_text));
        // A file already on the phone carries the downloaded label.
        assertEquals(a.getString(R.string.alreadydownload), text(row(a, 0, 1), R.id.download_alreay_text));
        assertEquals("P.JPG", text(row(a, 1, 0), R.id.file_name_text));
        assertEquals("R.WAV", text(row(a, 2, 0), R.id.file_name_text));
        TestSupport.waitFor("the photo's thumbnail", () -> {
            idle();
            return ((ImageView) row(a, 1, 0).findViewById(R.id.file_thumb_img)).getDrawable() instanceof BitmapDrawable;
        });

        // Row 1 is A.MP4; its URI reading back as old proves the intent points at the tapped file
        // and not just any video.
        row(a, 0, 1).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertArrayEquals(old, read(a, play.getData()));
        // Audio opens the same way as video, through a viewer intent on its file.
        row(a, 2, 0).performClick();
        assertArrayEquals(old, read(a, shadowOf(a).getNextStartedActivity().getData()));
        // Images open in ImagePager2Activity instead, with file URIs passed in dataArray.
        row(a, 1, 0).performClick();
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePager2Activity.class.getName(), pager.getComponent().getClassName());
        assertEquals("file://" + FileUtil.IMAGE_FILE_PATH + "P.JPG", pager.getStringArrayExtra("dataArray")[0]);
    }

    @Test
    public void selectAllFromTheActionBarAndDeleteRemovesTheFiles() throws Exception {
        MainActivity a = album();
        assertEquals(a.getString(R.string.photo_select_all), menuTitle(a));
        // The first tap marks every row and turns the item into cancel; the second clears all
        // marks and hides the bottom menu.
        tap(menu(a));
        assertTrue(shown(row(a, 0, 0), R.id.select_tag_img) && shown(row(a, 0, 1), R.id.select_tag_img));
        assertEquals(a.getString(R.string.photo_select_cancer), menuTitle(a));
        tap(menu(a));
        assertFalse(shown(row(a, 0, 0), R.id.select_tag_img) || shown(page(a, 0), R.id.down_menu));
        assertEquals(a.getString(R.string.photo_select_all), menuTitle(a));

        // Tapping the thumbnail selects only A (row 1); after deleting, the file must be gone from
        // disk and B left alone in the list.
        tap(row(a, 0, 1), R.id.file_thumb_img);
        tap(page(a, 0), R.id.deleteBtn);
        confirm();
        CameraFilesTest.waitToast(a, R.string.delete_success);
        idle();
        assertFalse(new File(FileUtil.VIDEO_FILE_PATH + "A.MP4").exists());
        assertEquals(1, count(a, 0));
        assertEquals("B.MP4", text(row(a, 0, 0), R.id.file_name_text));
    }

    @Test
    public void shareSendsTheFileOrOffersToLeaveTheCamerasWifiFirst() throws Exception {
        MainActivity a = album();
        // Away from the camera's Wi-Fi, share goes straight to a chooser that wraps ACTION_SEND
        // with the file as EXTRA_STREAM.
        tap(row(a, 0, 0), R.id.download_btn_img);
        TestSupport.waitFor("the share chooser", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertArrayEquals(recent, read(a, send.getParcelableExtra(Intent.EXTRA_STREAM)));

        // on the camera's Wi-Fi (nvt 192.168.1.x, mstar 192.72.1.x) it offers to restart the camera's Wi-Fi
        String[][] wifis = {{"nvt", "168", "/?custom=1&cmd=3018"},
                {"mstar", "72", "/cgi-bin/Config.cgi?action=set&property=Net&value=reset"}};
        // For each type the phone's address is placed in that camera's subnet. Share then asks
        // first, and confirming opens Wi-Fi settings and sends the camera its Wi-Fi reset request.
        for (String[] w : wifis) {
            CameraStandIn camera = TestSupport.camera(w[0]);
            try {
                WifiInfo wifi = ShadowWifiInfo.newInstance();
                shadowOf(wifi).setInetAddress(InetAddress.getByName("192." + w[1] + ".1.100"));
                shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
                tap(row(a, 1, 0), R.id.download_btn_img);
                TestSupport.waitFor("the Wi-Fi question", () -> ShadowDialog.getLatestDialog().isShowing());
                confirm();
                assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
                TestSupport.waitFor("the camera's Wi-Fi restart", () -> camera.requests().contains(w[2]));
            } finally {
                camera.stop();
            }
        }
    }

    /**
     * Counts adapter items, not laid-out children, so rows off screen still count.
     */
    private static int count(MainActivity a, int tab) {
        return ((ListView) page(a, tab).findViewById(R.id.downloadlistview)).getAdapter().getCount();
    }

    @Test
    public void aRebuiltAlbumViewShowsItsPagesAndTheNewScanReachesThemOnTheMainThread() throws Exception {
        MainActivity a = album();
        // C is 1200000 ms after A and so newer than B; a new scan must put it first.
        put(FileUtil.VIDEO_FILE_PATH, "C.MP4", recent, 1700001200000L);
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment album = fm.findFragmentById(R.id.content);
        // Detaching and attaching the fragment rebuilds its view without recreating the activity.
        fm.beginTransaction().detach(album).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(album).commit();
        fm.executePendingTransactions();
        // the new view's scan is done, but until the main thread takes it the pages keep what they show
        Handler scan = ReflectionHelpers.getField(album, "mHandler");
        // Polls up to 1500 times at 20 ms, about 30 s, for message 1 to be queued on the
        // fragment's handler. The main looper does not run meanwhile, so the message stays
        // unhandled.
        for (int i = 0; i < 1500 && !scan.hasMessages(1); i++) {
            Thread.sleep(20);
        }
        // Still 2, because the queued result has not reached the main thread yet; only after
        // idle() does the count become 3.
        assertEquals(2, count(a, 0));
        TestSupport.waitFor("the rebuilt album's pages", () -> {
            idle();
            return ((ViewPager) a.findViewById(R.id.pager)).getAdapter() != null;
        });
        assertEquals(3, count(a, 0));
        assertTrue(row(a, 0, 0).isShown());
        assertEquals("C.MP4", text(row(a, 0, 0), R.id.file_name_text));
        assertEquals("P.JPG", text(row(a, 1, 0), R.id.file_name_text));
    }

    @Test
    public void aFolderThatCannotBeReadListsNothingAndTheOthersStay() throws Exception {
        MainActivity a = album();
        // a file has taken the audio folder's name, so the folder can be neither made nor read
        File audio = new File(FileUtil.AUDIO_FILE_PATH);
        // The folder is emptied first because File.delete cannot remove a non-empty directory; a
        // plain file of the same name then takes its place.
        new File(audio, "R.WAV").delete();
        audio.delete();
        audio.createNewFile();
        // Pausing and resuming makes the album read its folders again.
        main.pause().resume();
        idle();
        assertEquals(0, count(a, 2));
        assertEquals(2, count(a, 0));
        assertEquals("P.JPG", text(row(a, 1, 0), R.id.file_name_text));
    }

    /** The gallery's copy of the named file, read back through the media store. */
    private static byte[] gallery(Context c, Uri collection, String name) throws Exception {
        try (Cursor q = c.getContentResolver().query(collection, null, MediaStore.MediaColumns.DISPLAY_NAME + "=?",
                new String[]{name}, null)) {
            assertTrue(name, q.moveToFirst());
            return read(c, ContentUris.withAppendedId(collection, q.getLong(q.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))));
        }
    }

    @Test
    public void saveToGalleryCopiesTheFileAndShowsItsToast() throws Exception {
        MainActivity a = album();
        // A video's row button saves it directly; for the photo, the thumbnail selects it and the
        // page's download button saves the selection.
        tap(row(a, 0, 0), R.id.save_btn_img);
        CameraFilesTest.waitToast(a, R.string.photos_save_to_album_ok);
        assertArrayEquals(recent, gallery(a, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "B.MP4"));

        // Reset so the second wait cannot match the toast from the first save.
        ShadowToast.reset();
        tap(row(a, 1, 0), R.id.file_thumb_img);
        tap(page(a, 1), R.id.downloadBtn);
        CameraFilesTest.waitToast(a, R.string.photos_save_to_album_ok);
        assertArrayEquals(photo, gallery(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "P.JPG"));
    }
}
