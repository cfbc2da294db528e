package com.example.truelike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.truelike.activity.DownLoadFileActivity;
import com.example.truelike.activity.ImagePager2Activity;
import com.example.truelike.service.SocketService;
import com.example.truelike.util.DownloadManager1;
import com.example.truelike.util.DownloadManager2;
import com.example.truelike.util.DownloadManager3;
import com.example.truelike.util.FileUtil;
import com.example.truelike.util.HttpUtils;
import com.example.truelike.util.Utils;
import com.example.truelike.vo.DownloadFile;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import camera.CameraStandIn;

/** Job 5, the camera files screen (DownLoadFileActivity): list, thumbnails, select, download, delete, open, leave. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {

    private static final String[] TYPES = {"nvt", "mstar"};
    private static final long T0 = 1760000000000L;
    private CameraStandIn camera;
    private ActivityController<DownLoadFileActivity> screen;

    @After
    public void tearDown() {
        close();
    }

    private void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        if (camera != null) {
            camera.stop();
            camera = null;
        }
    }

    /**
     * Empty folders at the storage paths MainActivity sets after the privacy terms, and the type the
     * device tab found. As on a phone, the app's external files lie under the external storage, which
     * FileProvider reads once for all tests.
     */
    static void phone(String type) {
        Context c = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(c.getExternalFilesDir(null).toPath().getParent().getParent().getParent());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        for (String dir : new String[]{"Images", "Videos", "Audio"}) {
            for (File f : c.getExternalFilesDir(dir).listFiles()) {
                f.delete();
            }
        }
        FileUtil.IMAGE_FILE_PATH = c.getExternalFilesDir("Images") + "/";
        FileUtil.VIDEO_FILE_PATH = c.getExternalFilesDir("Videos") + "/";
        FileUtil.AUDIO_FILE_PATH = c.getExternalFilesDir("Audio") + "/";
        // the managers are singletons that keep the folder of the test that made them
        DownloadManager1.getInstance().rootPath = FileUtil.IMAGE_FILE_PATH;
        DownloadManager2.getInstance().rootPath = FileUtil.VIDEO_FILE_PATH;
        DownloadManager3.getInstance().rootPath = FileUtil.AUDIO_FILE_PATH;
        Utils.g_deviceType = "nvt".equals(type) ? Utils.LuDeviceCenterType_nvt : Utils.LuDeviceCenterType_mstar;
    }

    static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A file on the card, in the camera's folder for its kind, made minutes after T0. */
    private File card(String name, byte[] bytes, int minutes) throws Exception {
        boolean nvt = Utils.g_deviceType == Utils.LuDeviceCenterType_nvt;
        String dir = name.endsWith(".MP4") ? (nvt ? "CARDV/MOVIE" : "SD/Normal")
                : name.endsWith(".JPG") ? (nvt ? "CARDV/PHOTO" : "SD/Photo") : (nvt ? "CARDV/AUDIO" : "SD/Audio");
        File f = new File(camera.card(), dir + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        f.setLastModified(T0 + minutes * 60000L);
        return f;
    }

    private void open(String type) throws Exception {
        phone(type);
        camera = TestSupport.camera(type);
    }

    /** Opens the screen with the intent of the live view's file button, and waits for its tabs. */
    private DownLoadFileActivity show() {
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadFileActivity.class);
        intent.putExtra("currSSIDddd", "\"" + camera.ssid() + "\"");
        screen = Robolectric.buildActivity(DownLoadFileActivity.class, intent).setup();
        DownLoadFileActivity a = screen.get();
        ViewPager pager = a.findViewById(R.id.pager);
        TestSupport.waitFor("the tabs", () -> pager.getAdapter() != null);
        idle();
        return a;
    }

    /** Runs the main looper with its clock moving, so that lists lay out their rows. */
    static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** A page of the camera's file list, or of the album tab, whose pages are the album fragment's own. */
    static View page(FragmentActivity a, int tab) {
        String tag = "android:switcher:" + R.id.pager + ":" + tab;
        Fragment page = a.getSupportFragmentManager().findFragmentByTag(tag);
        return (page != null ? page : a.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentByTag(tag)).getView();
    }

    static View row(FragmentActivity a, int tab, int i) {
        return ((ListView) page(a, tab).findViewById(R.id.downloadlistview)).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tap(View v, int id) {
        tap(v.findViewById(id));
    }

    static void tap(View v) {
        v.performClick();
        idle();
    }

    /** Answers the confirm dialog; its confirm is the negative button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    static void waitText(FragmentActivity a, int tab, int i, int text) {
        TestSupport.waitFor(a.getString(text), () -> {
            idle();
            return a.getString(text).equals(text(row(a, tab, i), R.id.download_alreay_text));
        });
    }

    static void waitToast(Context c, int text) {
        TestSupport.waitFor("toast " + c.getString(text), () -> c.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean asked(String path) {
        return camera.requests().contains(path);
    }

    /** The path the camera serves a card file at. */
    private String path(File f) {
        return "/" + camera.card().toPath().relativize(f.toPath());
    }

    @Test
    public void listsTheCardInThreeTabsWithThumbnailsFromTheCamera() throws Exception {
        for (String type : TYPES) {
            open(type);
            String stamp = type + System.nanoTime();
            File video = card(stamp + ".MP4", new byte[1572864], 2);
            File photo = card(stamp + ".JPG", jpeg(0xFF2040C0), 1);
            DownLoadFileActivity a = show();
            View v = row(a, 0, 0), p = row(a, 1, 0);
            assertEquals(video.getName(), text(v, R.id.file_name_text));
            String time = new SimpleDateFormat("nvt".equals(type) ? "yyyy/MM/dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss")
                    .format(new Date(video.lastModified()));
            assertEquals(time, text(v, R.id.file_time_text));
            assertEquals("1.5Mb", text(v, R.id.file_size_text));
            assertEquals(a.getString(R.string.undownload), text(v, R.id.download_alreay_text));
            assertEquals(photo.getName(), text(p, R.id.file_name_text));
            // thumbnails: nvt asks cmd 4001 for both kinds, mstar shows the photo itself
            TestSupport.waitFor("the photo's thumbnail", () -> {
                idle();
                return ((ImageView) row(a, 1, 0).findViewById(R.id.file_thumb_img)).getDrawable() instanceof BitmapDrawable;
            });
            TestSupport.waitFor("the photo's thumbnail request",
                    () -> asked("nvt".equals(type) ? path(photo) + "?custom=1&cmd=4001" : path(photo)));
            if ("nvt".equals(type)) {
                TestSupport.waitFor("the video's thumbnail request", () -> asked(path(video) + "?custom=1&cmd=4001"));
            } else {
                assertFalse(asked(path(video) + "?custom=1&cmd=4001"));
            }
            assertFalse(shown(page(a, 0), R.id.nofileview));
            assertTrue(shown(page(a, 2), R.id.nofileview));
            assertEquals(a.getString(R.string.no_file), text(page(a, 2), R.id.nofileview));
            close();
        }
    }

    @Test
    public void mstarListIsReadPageByPageUntilAShortOrUnreadablePageAndShownNewestFirst() throws Exception {
        open("mstar");
        for (String kind : new String[]{"M%s.MP4", "P%s.JPG", "R%s.WAV"}) {
            for (int i = 0; i < 50; i++) {
                // names run against time, so that only the sort puts the newest first
                card(String.format(kind, String.format("%02d", 50 - i)), new byte[16], i);
            }
            // the newest, alone on the second page, has a name XML can't carry: that page can't be read
            card(String.format(kind, "\u0001"), new byte[16], 60);
        }
        DownLoadFileActivity a = show();
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(50, ((ListView) page(a, tab).findViewById(R.id.downloadlistview)).getAdapter().getCount());
        }
        assertEquals("M01.MP4", text(row(a, 0, 0), R.id.file_name_text));
        assertEquals("M02.MP4", text(row(a, 0, 1), R.id.file_name_text));
        List<String> dirs = new ArrayList<>();
        for (String r : camera.requests()) {
            if (r.contains("Playback") || r.contains("action=dir")) {
                dirs.add(r.replaceAll(".*(Playback&value=\\w+|property=\\w+).*?(from=\\d+)?$", "$1 $2").trim());
            }
        }
        assertEquals("[Playback&value=enter, property=MOVIE from=0, property=MOVIE from=50, property=PHOTO from=0,"
                + " property=PHOTO from=50, property=AUDIO from=0, property=AUDIO from=50, Playback&value=exit]", dirs.toString());
    }

    @Test
    public void selectOneSelectAllCancelAndChangingTabsClearsTheOthers() throws Exception {
        open("nvt");
        card("A.MP4", new byte[16], 1);
        card("B.MP4", new byte[16], 2);
        card("C.JPG", jpeg(0xFF808080), 3);
        DownLoadFileActivity a = show();
        View videos = page(a, 0);
        tap(row(a, 0, 0), R.id.file_thumb_img);
        assertTrue(shown(row(a, 0, 0), R.id.select_tag_img));
        assertTrue(shown(videos, R.id.down_menu));
        assertEquals(a.getString(R.string.already_selected) + 1, text(videos, R.id.downloadselectnumber));
        assertEquals(a.getString(R.string.photo_select_all), menuTitle(a));
        tap(row(a, 0, 1), R.id.file_thumb_img);
        assertEquals(a.getString(R.string.photo_select_cancer), menuTitle(a));

        tap(menu(a));
        assertFalse(shown(videos, R.id.down_menu));
        assertFalse(shown(row(a, 0, 1), R.id.select_tag_img));
        assertEquals(a.getString(R.string.photo_select_all), menuTitle(a));
        tap(menu(a));
        assertEquals(a.getString(R.string.already_selected) + 2, text(videos, R.id.downloadselectnumber));
        assertTrue(shown(row(a, 0, 0), R.id.select_tag_img) && shown(row(a, 0, 1), R.id.select_tag_img));
        assertEquals(a.getString(R.string.photo_select_cancer), menuTitle(a));

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertFalse(shown(videos, R.id.down_menu));
        assertEquals(a.getString(R.string.photo_select_all), menuTitle(a));
        tap(menu(a));
        assertTrue(shown(row(a, 1, 0), R.id.select_tag_img));
        assertFalse(shown(row(a, 0, 0), R.id.select_tag_img));
    }

    @Test
    public void downloadsTheSelectedFilesWithProgressAndTakesAWaitingOneOutOfTheQueue() throws Exception {
        for (String type : TYPES) {
            open(type);
            byte[] big = new byte[5 << 20];
            new Random(5).nextBytes(big);
            card("V1.MP4", big, 2);
            File second = card("V2.MP4", new byte[4096], 1);
            DownLoadFileActivity a = show();
            camera.holdFiles();
            tap(menu(a));
            tap(page(a, 0), R.id.downloadBtn);
            confirm();
            TestSupport.waitFor("the first file's progress", () -> {
                idle();
                return ((ProgressBar) row(a, 0, 0).findViewById(R.id.download_progressbar)).getProgress() > 0;
            });
            assertTrue(shown(row(a, 0, 0), R.id.download_progress_layout));
            assertTrue(text(row(a, 0, 0), R.id.download_progress_text).matches("[1-9][0-9]?%"));
            assertEquals(a.getString(R.string.waitdownload), text(row(a, 0, 1), R.id.download_alreay_text));
            tap(row(a, 0, 1), R.id.download_btn_img);
            assertEquals(a.getString(R.string.undownload), text(row(a, 0, 1), R.id.download_alreay_text));
            camera.releaseFiles();
            waitText(a, 0, 0, R.string.alreadydownload);
            assertArrayEquals(big, Files.readAllBytes(new File(FileUtil.VIDEO_FILE_PATH + "V1.MP4").toPath()));
            assertFalse(new File(FileUtil.VIDEO_FILE_PATH + "V2.MP4").exists());
            assertFalse(asked(path(second)));
            close();
        }
    }

    @Test
    public void rowButtonDownloadsOneFileAndStopsARunningOne() throws Exception {
        for (String type : TYPES) {
            open(type);
            byte[] photo = jpeg(0xFFE02020), audio = new byte[256 << 10];
            card("P1.JPG", photo, 1);
            card("R1.WAV", audio, 1);
            DownLoadFileActivity a = show();
            tap(row(a, 1, 0), R.id.download_btn_img);
            waitText(a, 1, 0, R.string.alreadydownload);
            assertArrayEquals(photo, Files.readAllBytes(new File(FileUtil.IMAGE_FILE_PATH + "P1.JPG").toPath()));

            camera.holdFiles();
            tap(row(a, 2, 0), R.id.download_btn_img);
            File part = new File(FileUtil.AUDIO_FILE_PATH + "R1.WAV");
            TestSupport.waitFor("half the file", () -> {
                idle();
                return part.length() == audio.length / 2 && shown(row(a, 2, 0), R.id.download_progress_layout);
            });
            tap(row(a, 2, 0), R.id.download_btn_img);
            camera.releaseFiles();
            waitText(a, 2, 0, R.string.undownload);
            assertFalse(part.exists());
            close();
        }
    }

    @Test
    public void deletesTheSelectedFilesOnTheCameraAndReportsARefusal() throws Exception {
        for (String type : TYPES) {
            open(type);
            File d1 = card("D1.MP4", new byte[16], 1), d2 = card("D2.MP4", new byte[16], 2), d3 = card("D3.MP4", new byte[16], 3);
            DownLoadFileActivity a = show();
            tap(row(a, 0, 0), R.id.file_thumb_img);
            tap(row(a, 0, 2), R.id.file_thumb_img);
            tap(page(a, 0), R.id.deleteBtn);
            confirm();
            waitToast(a, R.string.delete_success);
            idle();
            assertFalse(d3.exists() || d1.exists());
            ListView list = page(a, 0).findViewById(R.id.downloadlistview);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("D2.MP4", text(row(a, 0, 0), R.id.file_name_text));

            assertTrue(d2.delete());
            tap(row(a, 0, 0), R.id.file_thumb_img);
            tap(page(a, 0), R.id.deleteBtn);
            confirm();
            waitToast(a, R.string.delete_fail);
            assertEquals(1, list.getAdapter().getCount());
            close();
        }
    }

    @Test
    public void aRefusalBeforeTheLastDeleteFailsTheDeleteAndKeepsTheRows() throws Exception {
        for (String type : TYPES) {
            open(type);
            String[] kinds = {".MP4", ".JPG", ".WAV"};
            File[] dirs = new File[3];
            for (int tab = 0; tab < 3; tab++) {
                dirs[tab] = card("G1" + kinds[tab], new byte[16], 1).getParentFile();
                card("G2" + kinds[tab], new byte[16], 2);
            }
            DownLoadFileActivity a = show();
            for (int tab = 0; tab < 3; tab++) {
                // the camera refuses the first request and deletes the second
                ShadowToast.reset();
                assertTrue(new File(dirs[tab], text(row(a, tab, 0), R.id.file_name_text)).delete());
                tap(row(a, tab, 0), R.id.file_thumb_img);
                tap(row(a, tab, 1), R.id.file_thumb_img);
                tap(page(a, tab), R.id.deleteBtn);
                confirm();
                waitToast(a, R.string.delete_fail);
                assertEquals(2, ((ListView) page(a, tab).findViewById(R.id.downloadlistview)).getAdapter().getCount());
            }
            close();
        }
    }

    @Test
    public void selectAllBeforeTheListsLoadDoesNothingAndARecreatedScreenKeepsItsPage() throws Exception {
        phone("mstar");
        // a camera that takes the requests and doesn't answer yet; the wait can be cancelled
        try (ServerSocket mute = new ServerSocket()) {
            mute.setReuseAddress(true);
            mute.bind(new InetSocketAddress(HttpUtils.MSTAR_HOST, 80));
            screen = Robolectric.buildActivity(DownLoadFileActivity.class).setup();
            TestSupport.waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(screen.get()).clickMenuItem(R.id.download_selectall);
        }
        TestSupport.waitFor("the tabs", () -> ((ViewPager) screen.get().findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(screen.get().getString(R.string.photo_select_all), menuTitle(screen.get()));
        camera = TestSupport.camera("mstar");
        card("W1.MP4", new byte[16], 1);
        card("W2.JPG", new byte[16], 1);
        // turned, the screen loads its lists again and Select All acts on the page it shows
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(1);
        DownLoadFileActivity a = screen.recreate().get();
        TestSupport.waitFor("the tabs again", () -> ((ViewPager) a.findViewById(R.id.pager)).getAdapter() != null);
        idle();
        tap(menu(a));
        assertTrue(shown(row(a, 1, 0), R.id.select_tag_img));
        assertFalse(shown(row(a, 0, 0), R.id.select_tag_img));
    }

    @Test
    public void aFileOnThePhoneIsMarkedDownloadedAndOpensInThePagerOrThePlayer() throws Exception {
        open("nvt");
        byte[] photo = jpeg(0xFF20C020), video = new byte[4096];
        card("O1.JPG", photo, 1);
        card("O2.JPG", jpeg(0xFF000000), 2);
        File mp4 = card("O3.MP4", video, 3);
        Files.write(new File(FileUtil.IMAGE_FILE_PATH + "O1.JPG").toPath(), photo);
        Files.write(new File(FileUtil.VIDEO_FILE_PATH + "O3.MP4").toPath(), video);
        DownLoadFileActivity a = show();
        assertEquals(a.getString(R.string.alreadydownload), text(row(a, 0, 0), R.id.download_alreay_text));
        assertEquals(a.getString(R.string.alreadydownload), text(row(a, 1, 1), R.id.download_alreay_text));
        assertEquals(a.getString(R.string.undownload), text(row(a, 1, 0), R.id.download_alreay_text));
        assertFalse(asked(path(mp4)));

        row(a, 1, 1).performClick();
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePager2Activity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("dataPosition", -1));
        ImagePager2Activity viewer = Robolectric.buildActivity(ImagePager2Activity.class, pager).setup().get();
        idle();
        ViewPager images = viewer.findViewById(R.id.pager);
        assertEquals(1, images.getCurrentItem());
        // the page of the tapped photo shows it, the page of the one not downloaded stays empty
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < images.getChildCount(); i++) {
            BitmapDrawable d = (BitmapDrawable) ((ImageView) images.getChildAt(i)).getDrawable();
            colors.add(d == null ? 0 : d.getBitmap().getPixel(5, 5) & 0xF0F0F0);
        }
        assertTrue(colors.toString(), colors.contains(0x20C020) && colors.contains(0));

        row(a, 0, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.mykj.zfxf.fileprovider", play.getData().getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(play.getData())) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    @Test
    public void backUpAndTheCamerasDisconnectCloseTheScreen() throws Exception {
        open("nvt");
        DownLoadFileActivity back = show();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        close();
        open("nvt");
        DownLoadFileActivity up = show();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        close();
        open("nvt");
        DownLoadFileActivity lost = show();
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        try {
            TestSupport.waitFor("the notify connection", () -> camera.notifyClientCount() == 1);
            // the camera restarts its Wi-Fi, which drops the connection
            HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
            TestSupport.waitFor("the screen to close", lost::isFinishing);
            assertEquals(11, shadowOf(lost).getResultCode());
            assertEquals("AA", shadowOf(lost).getResultIntent().getStringExtra("result"));
        } finally {
            service.destroy();
        }
    }

    /** A download of a card file as the adapters hand it to a manager; id is the row. */
    private DownloadFile task(File f, String name, int id) {
        DownloadFile d = new DownloadFile();
        d.downloadID = id;
        d.filename = name;
        d.filepath = "A:" + path(f).replace('/', '\\');
        d.totalSize = (int) f.length();
        d.timecode = "1";
        return d;
    }

    /** The manager's last report for each download id, as its handler receives them. */
    private static Handler reports(Map<Integer, String> last) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DownloadFile d = (DownloadFile) msg.obj;
                last.put(d.downloadID, d.downloadState + ":" + d.downloadSize);
            }
        };
    }

    @Test
    public void aNameLeadingOutOfTheFolderIsNotWrittenThere() throws Exception {
        open("nvt");
        Map<Integer, String> last = new ConcurrentHashMap<>();
        DownloadManager1.getInstance().setHandler(reports(last));
        DownloadManager2.getInstance().setHandler(reports(last));
        DownloadManager3.getInstance().setHandler(reports(last));
        DownloadManager1.getInstance().startDownload(task(card("E1.JPG", jpeg(0xFF000000), 1), "../E1.JPG", 91));
        DownloadManager2.getInstance().startDownload(task(card("E2.MP4", new byte[64], 1), "../E2.MP4", 92));
        DownloadManager3.getInstance().startDownload(task(card("E3.WAV", new byte[64], 1), "../E3.WAV", 93));
        TestSupport.waitFor("the three reports", () -> "0:0".equals(last.get(91)) && "0:0".equals(last.get(92))
                && "3:100".equals(last.get(93)));
        File outside = new File(FileUtil.IMAGE_FILE_PATH).getParentFile();
        assertFalse(new File(outside, "E1.JPG").exists() || new File(outside, "E2.MP4").exists() || new File(outside, "E3.WAV").exists());
        assertTrue(new File(FileUtil.AUDIO_FILE_PATH + "E3.WAV").exists());
    }

    /** The three managers (images, videos, audio), each reporting to last. */
    private static Object[] managers(Map<Integer, String> last) {
        DownloadManager1.getInstance().setHandler(reports(last));
        DownloadManager2.getInstance().setHandler(reports(last));
        DownloadManager3.getInstance().setHandler(reports(last));
        return new Object[]{DownloadManager1.getInstance(), DownloadManager2.getInstance(), DownloadManager3.getInstance()};
    }

    private static void call(Object manager, String method, DownloadFile... d) {
        ReflectionHelpers.callInstanceMethod(manager, method, d.length == 0 ? new ReflectionHelpers.ClassParameter[0]
                : new ReflectionHelpers.ClassParameter[]{ReflectionHelpers.ClassParameter.from(DownloadFile.class, d[0])});
    }

    /** Waits for the download to end, finished (3) or reset (0), and gives its last report. */
    private static String end(Map<Integer, String> last, int id) {
        TestSupport.waitFor("the end of download " + id, () -> String.valueOf(last.get(id)).matches("[03]:.*"));
        return last.remove(id);
    }

    @Test
    public void aFailedShortOrNamelessDownloadEndsAndTheSameFileCanBeFetchedAgain() throws Exception {
        open("nvt");
        Map<Integer, String> last = new ConcurrentHashMap<>();
        Object[] managers = managers(last);
        byte[] small = jpeg(0xFF0000FF), big = new byte[3 << 20];
        String[] ext = {".JPG", ".MP4", ".WAV"}, dirs = {FileUtil.IMAGE_FILE_PATH, FileUtil.VIDEO_FILE_PATH, FileUtil.AUDIO_FILE_PATH};
        for (int m = 0; m < 3; m++) {
            // the card no longer has the file: the download is reset, and once it is back the same one downloads it
            File gone = card("G" + m + ext[m], small, 1);
            DownloadFile retry = task(gone, gone.getName(), 70 + m);
            assertTrue(gone.delete());
            call(managers[m], "startDownload", retry);
            assertEquals("0:0", end(last, 70 + m));
            card(gone.getName(), small, 1);
            call(managers[m], "startDownload", retry);
            assertEquals("3:100", end(last, 70 + m));
            assertArrayEquals(small, Files.readAllBytes(new File(dirs[m] + gone.getName()).toPath()));
            // the stream ends before the size the list gave
            File cut = card("C" + m + ext[m], big, 1);
            DownloadFile shorter = task(cut, cut.getName(), 75 + m);
            shorter.totalSize *= 2;
            call(managers[m], "startDownload", shorter);
            assertEquals("0:0", end(last, 75 + m));
            assertFalse(new File(dirs[m] + cut.getName()).exists());
            // a name without an extension
            File plain = card("P" + m, small, 1);
            call(managers[m], "startDownload", task(plain, plain.getName(), 80 + m));
            assertEquals("3:100", end(last, 80 + m));
            assertTrue(new File(dirs[m] + plain.getName()).exists());
        }
    }

    @Test
    public void stopAllEndsTheRunningDownloadAndAStopWithNoneRunningKeepsNoneFromTheNext() throws Exception {
        open("nvt");
        Map<Integer, String> last = new ConcurrentHashMap<>();
        Object[] managers = managers(last);
        byte[] big = new byte[5 << 20], small = jpeg(0xFF00FF00);
        String[] ext = {".JPG", ".MP4", ".WAV"}, dirs = {FileUtil.IMAGE_FILE_PATH, FileUtil.VIDEO_FILE_PATH, FileUtil.AUDIO_FILE_PATH};
        for (int m = 0; m < 3; m++) {
            File running = card("R" + m + ext[m], big, 1), next = card("N" + m + ext[m], small, 2);
            File part = new File(dirs[m] + running.getName());
            camera.holdFiles();
            call(managers[m], "startDownload", task(running, running.getName(), 60 + m));
            TestSupport.waitFor("half the file", () -> part.length() == big.length / 2);
            call(managers[m], "stopAllDownloadTask");
            camera.releaseFiles();
            assertEquals("0:0", end(last, 60 + m));
            assertFalse(part.exists());
            assertFalse((Boolean) ReflectionHelpers.getStaticField(managers[m].getClass(), "isDownloading"));
            call(managers[m], "stopIngDownload");
            call(managers[m], "startDownload", task(next, next.getName(), 65 + m));
            assertEquals("3:100", end(last, 65 + m));
            assertArrayEquals(small, Files.readAllBytes(new File(dirs[m] + next.getName()).toPath()));
        }
    }

    @Test
    public void progressIsAPercentAndAStopRemovesThePartBeforeTheNextDownload() throws Exception {
        open("nvt");
        byte[] big = new byte[5 << 20];
        new Random(3).nextBytes(big);
        Map<Integer, String> last = new ConcurrentHashMap<>();
        DownloadManager1.getInstance().setHandler(reports(last));
        DownloadManager2.getInstance().setHandler(reports(last));
        for (int m : new int[]{1, 2}) {
            Consumer<DownloadFile> start = m == 1 ? DownloadManager1.getInstance()::startDownload
                    : DownloadManager2.getInstance()::startDownload;
            Runnable stop = m == 1 ? DownloadManager1.getInstance()::stopIngDownload : DownloadManager2.getInstance()::stopIngDownload;
            String ext = m == 1 ? ".JPG" : ".MP4", dir = m == 1 ? FileUtil.IMAGE_FILE_PATH : FileUtil.VIDEO_FILE_PATH;
            File stopped = card("S" + m + ext, big, 1), next = card("N" + m + ext, big, 2);
            camera.holdFiles();
            start.accept(task(stopped, stopped.getName(), m * 10));
            // the first report comes after 1 MB (images) or 2 MB (videos); the camera holds the second half
            TestSupport.waitFor("progress", () -> String.valueOf(last.get(m * 10)).matches("2:([2-4][0-9]|50)"));
            assertTrue(new File(dir + stopped.getName()).exists());
            stop.run();
            camera.releaseFiles();
            TestSupport.waitFor("the stop", () -> "0:0".equals(last.get(m * 10)));
            assertFalse(new File(dir + stopped.getName()).exists());
            start.accept(task(next, next.getName(), m * 10 + 1));
            TestSupport.waitFor("the next download", () -> "3:100".equals(last.get(m * 10 + 1)));
            assertArrayEquals(big, Files.readAllBytes(new File(dir + next.getName()).toPath()));
        }
    }

    /** The action bar's select-all item. */
    static TextView menu(Activity a) {
        return a.getWindow().getDecorView().findViewById(R.id.download_selectall);
    }

    static String menuTitle(Activity a) {
        return menu(a).getText().toString();
    }
}
