/*
 * Shows local video, image and audio files in three swipeable tabs and forwards select-all actions
 * to the visible tab. onCreateView shows a blocking spinner and starts a worker thread. That
 * thread lists the three media directories, builds one entity per file and sorts each list newest
 * first. UiHandler then copies the results into the shared lists on the main thread, attaches the
 * pager adapter on the first load and closes the spinner. MyPagerAdapter builds the child pages
 * lazily, and each page keeps a reference to its shared list. currPageIndex, updated by
 * pageChangeListener, decides which page selectAll and selectCancer act on.
 */
package com.example.truelike.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.truelike.activity.MainActivity;
import com.example.truelike.util.FileUtil;
import com.example.truelike.view.PagerSlidingTabStrip;
import com.example.truelike.vo.SDCardFileEntity;
import com.mykj.zfxf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements DownloadVideoFragCallback, and each child page is constructed with this fragment as
 * its third argument.
 */
public class Tabbar_album_fragment extends Fragment implements DownloadVideoFragCallback {
    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private static final String TAG = "Tabbar_album_fragment";
    private static final String mformatType = "yyyy-MM-dd HH:mm:ss";
    /**
     * The three lists are created once and afterwards only cleared and refilled, never reassigned,
     * so a page holding one of them sees every reload.
     */
    private ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
    private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();
    private ArrayList<SDCardFileEntity> audioList = new ArrayList<SDCardFileEntity>();
    /**
     * Each page stays null until MyPagerAdapter.getItem first builds it, and that instance is then
     * reused for the rest of this fragment's life.
     */
    private DownLoadImageFrag imageFragment = null;
    private DownLoadVideoFrag videoFragment = null;
    private DownLoadAudioFrag audioFragment = null;
    /**
     * The only message code UiHandler acts on, posted by loadLocalFileList once all three
     * directories are scanned.
     */
    private static final int g_didLoadFilesMsg = 1;
    private MyPagerAdapter mPagerAdapter = null;
    public View view;
    private Context context;
    public ProgressDialog dialog;
    /**
     * Index of the visible page, matching the adapter positions: 0 video, 1 image, 2 audio.
     * pageChangeListener.onPageSelected sets it.
     */
    public int currPageIndex = 0;
    public static boolean isDeviceWiFi = false;
    public boolean checked = false;
    /**
     * Created during field initialisation, so it binds to the looper of the thread constructing
     * the fragment, normally the main thread, and the loader's results are handled there.
     */
    private UiHandler mHandler = new UiHandler();
    /**
     * Host handler that receives the select-all enter and exit messages. Only the Handler
     * constructor sets it.
     */
    private Handler mainHandler = null;

    /**
     * willSelectAll sends g_enterSelectAllMsg to the given handler when checked is true and
     * g_exitSelectAllMsg when it is false. Every page change also sends g_exitSelectAllMsg.
     */
    public Tabbar_album_fragment(Handler handler) {
        this.mainHandler = handler;
    }

    /**
     * Leaves mainHandler null.
     */
    public Tabbar_album_fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.download_activity, container, false);
        context = view.getContext();
        pager = (ViewPager) view.findViewById(R.id.pager);
        // With three pages, a limit of 3 keeps every page alive on both sides of the current one,
        // so swiping never destroys a page held in the page fields.
        pager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(new pageChangeListener());
        // The dialog must exist before show. It cannot be cancelled, so it stays up until
        // UiHandler dismisses it after the scan.
        initDialog();
        dialog.show();

        // Directory listing and file stat calls run off the main thread, and their results come
        // back only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLocalFileList();
            }
        }).start();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart...");
    }

    /**
     * Progress dialog initialization
     */
    public void initDialog() {
        // Built once and reused by later calls, such as when the view is created again.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.operation_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Called once, after setViewPager in UiHandler. dp and sp values are converted to pixels with
     * the current display metrics: on a density of 3, the 4 dp indicator becomes 12 px.
     */
    private void setTabsValue() {
        // Set the Tab can automatically fill the width of the screen scrolling
        DisplayMetrics dm = getResources().getDisplayMetrics();
        tabs.setShouldExpand(true);
        // Set the Tab divider line color
        tabs.setDividerColor(Color.TRANSPARENT);
        // Set the underline height of the Tab
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // Set the Tab Indicator height
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // Set Tab text size
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // Set the Tab Indicator Color
        tabs.setIndicatorColor(Color.parseColor("#45c01a"));
        // Set the text color after the Tab is selected
        tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
        tabs.setTabBackground(0);
    }

    public void willSelectAll(boolean checked) {
        if (checked)
            mainHandler.sendEmptyMessage(MainActivity.g_enterSelectAllMsg);
        else
            mainHandler.sendEmptyMessage(MainActivity.g_exitSelectAllMsg);
    }

    /**
     * Routes to the page at currPageIndex: 0 video, 1 image, 2 audio. Any other index does
     * nothing, and the target page must already have been built by the adapter.
     */
    public void selectAll() {
        if (currPageIndex == 0) {
            videoFragment.selectAll();
        } else if (currPageIndex == 1) {
            imageFragment.selectAll();
        } else if (currPageIndex == 2) {
            audioFragment.selectAll();
        }
    }

    /**
     * Uses the same routing as selectAll and clears the selection on the visible page only.
     */
    public void selectCancer() {
        if (currPageIndex == 0) {
            videoFragment.selectCancer();
        } else if (currPageIndex == 1) {
            imageFragment.selectCancer();
        } else if (currPageIndex == 2) {
            audioFragment.selectCancer();
        }
    }

    /**
     * Runs on the worker thread. It fills new lists and hands them to mHandler, which refills the
     * three shared lists in place on the main thread, where the child fragments read them.
     */
    public void loadLocalFileList() {
        Log.d("filelist", "loadLocalFileList");
        ArrayList<SDCardFileEntity> videos = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> images = new ArrayList<SDCardFileEntity>();
        ArrayList<SDCardFileEntity> audios = new ArrayList<SDCardFileEntity>();
        String filepath = FileUtil.VIDEO_FILE_PATH;
        File muxdir = new File(filepath);
        // Creating a missing directory lets listFiles return an empty array on the first run. A
        // directory that cannot be created or read gives null, and its files are skipped.
        if (!muxdir.exists()) {
            muxdir.mkdirs();
        }
        File[] muxFiles = muxdir.listFiles();
        for (int i = 0; muxFiles != null && i < muxFiles.length; i++) {
            // listFiles also returns subdirectories, and each one becomes an entity just like a
            // file.
            SDCardFileEntity sdCardFileInfo = entityByFile(muxFiles[i]);
            videos.add(sdCardFileInfo);
        }

        String picfilepath = FileUtil.IMAGE_FILE_PATH;
        File picdir = new File(picfilepath);
        if (!picdir.exists()) {
            picdir.mkdirs();
        }
        File[] picFiles = picdir.listFiles();

        for (int i = 0; picFiles != null && i < picFiles.length; i++) {
            SDCardFileEntity sdCardFileInfo = entityByFile(picFiles[i]);
            images.add(sdCardFileInfo);
        }

        String audiopath = FileUtil.AUDIO_FILE_PATH;
        File audiodir = new File(audiopath);
        if (!audiodir.exists()) {
            audiodir.mkdirs();
        }
        File[] audioFiles = audiodir.listFiles();

        for (int i = 0; audioFiles != null && i < audioFiles.length; i++) {
            SDCardFileEntity sdCardFileInfo = entityByFile(audioFiles[i]);
            audios.add(sdCardFileInfo);
        }

        // One comparator instance serves all three sorts because it holds no state, and each list
        // ends up newest first.
        SortComparator sc = new SortComparator();
        Collections.sort(images, sc);
        Collections.sort(videos, sc);
        Collections.sort(audios, sc);

        // The three lists travel in one Object array, ordered video, image, audio, which is the
        // order UiHandler reads them back.
        mHandler.obtainMessage(g_didLoadFilesMsg, new Object[]{videos, images, audios}).sendToTarget();

    }

    /**
     * Builds a record for a file already on the device. The file name doubles as the local name,
     * the download status is set to 3, and the timecode is the modification time in whole seconds.
     * For example, 1700000000123 ms gives "1700000000", which SortComparator later parses as an
     * int.
     */
    private SDCardFileEntity entityByFile(File f) {
        String filename = f.getName();
        SDCardFileEntity sdCardFileInfo = new SDCardFileEntity();
        sdCardFileInfo.setName(filename);
        sdCardFileInfo.setLocalname(filename);
        sdCardFileInfo.setLocalpath(f.getAbsolutePath());
        Long filenameTimecode = f.lastModified() / 1000;
        sdCardFileInfo.setTimecode(filenameTimecode.toString());
        String timestr = getFileLastModifiedTime(f);
        sdCardFileInfo.setTime(timestr);
        Long fileSize = getFileSize(f);
        sdCardFileInfo.setSize(fileSize.toString());
        sdCardFileInfo.setDownloadStatus(3);
        sdCardFileInfo.setLocalFile(true);
        return sdCardFileInfo;
    }

    // Get file size
    public static long getFileSize(File file) {
        // A file that no longer exists, for example one removed during the scan, reports size 0.
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }

        return size;
    }

    // Get file last modified time
    public static String getFileLastModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        // A new formatter on each call avoids sharing one, because SimpleDateFormat is not
        // thread-safe and this runs on the worker thread. The time is rendered in the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat(mformatType);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The titles are read when the adapter is constructed, which needs the context set in
         * onCreateView. Their count fixes the page count at three.
         */
        private final String[] titles = {context.getResources().getString(R.string.video_file), context.getResources().getString(R.string.image_file), context.getResources().getString(R.string.audio_file)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position ranges from 0 to 2, as getCount bounds it.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each case builds its page once, passing its shared list, true and this fragment. It
            // then clears the selection on whichever of the other two pages already exist.
            switch (position) {
                case 0:
                    if (videoFragment == null) {
                        videoFragment = new DownLoadVideoFrag(videoList, true, Tabbar_album_fragment.this);
                    }
                    if (imageFragment != null) imageFragment.selectCancer();
                    if (audioFragment != null) audioFragment.selectCancer();
                    return videoFragment;
                case 1:
                    if (imageFragment == null) {
                        imageFragment = new DownLoadImageFrag(imageList, true, Tabbar_album_fragment.this);
                    }
                    if (videoFragment != null) videoFragment.selectCancer();
                    if (audioFragment != null) audioFragment.selectCancer();
                    return imageFragment;
                case 2:
                    if (audioFragment == null) {
                        audioFragment = new DownLoadAudioFrag(audioList, true, Tabbar_album_fragment.this);
                    }
                    if (imageFragment != null) imageFragment.selectCancer();
                    if (videoFragment != null) videoFragment.selectCancer();
                    return audioFragment;
            }
            // Reached only for a position outside 0 to 2, which getCount keeps the pager from
            // requesting.
            return null;
        }

    }

    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.d("downLoadHandler", "handleMessage......:" + msg.what);
            super.handleMessage(msg);
            // Any other message code is ignored.
            if (msg.what == g_didLoadFilesMsg) {
                // found holds the video, image and audio lists, in the order loadLocalFileList
                // packed them.
                Object[] found = (Object[]) msg.obj;
                videoList.clear();
                videoList.addAll((ArrayList<SDCardFileEntity>) found[0]);
                imageList.clear();
                imageList.addAll((ArrayList<SDCardFileEntity>) found[1]);
                audioList.clear();
                audioList.addAll((ArrayList<SDCardFileEntity>) found[2]);
                // Pages built by an earlier scan get the refreshed lists. Only imageFragment is
                // tested. The other two are expected to exist once it does, because all pages stay
                // instantiated.
                if (imageFragment != null) {
                    imageFragment.setDataList(imageList);
                    videoFragment.setDataList(videoList);
                    audioFragment.setDataList(audioList);
                }
                // The first scan of each view, a rebuilt view's included, gives its pager the
                // adapter and binds the tabs. The pages belong to this fragment, so a rebuilt view
                // gets them back.
                if (pager.getAdapter() == null) {
                    mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                    pager.setAdapter(mPagerAdapter);
                    tabs.setViewPager(pager);
                    setTabsValue();
                }
                // Closes the spinner once the results are applied, whether or not the adapter was
                // attached just now.
                dialog.dismiss();
            }
        }
    }

    class pageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Set first, so a later selectAll targets the new page. The other two pages then lose
            // their selection, and the host gets g_exitSelectAllMsg, the same as willSelectAll(false).
            currPageIndex = position;
            switch (position) {

                case 0:
                    imageFragment.selectCancer();
                    audioFragment.selectCancer();
                    mainHandler.sendEmptyMessage(MainActivity.g_exitSelectAllMsg);
                    break;
                case 1:
                    videoFragment.selectCancer();
                    audioFragment.selectCancer();
                    mainHandler.sendEmptyMessage(MainActivity.g_exitSelectAllMsg);
                    break;
                case 2:
                    imageFragment.selectCancer();
                    videoFragment.selectCancer();
                    mainHandler.sendEmptyMessage(MainActivity.g_exitSelectAllMsg);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Orders entries by timecode, descending. For timecodes "100" and "250", compare returns 250 -
     * 100 = 150, which is positive, so the 100 entry sorts after the 250 one. Equal timecodes
     * return 0 and keep their scan order, because Collections.sort is stable.
     */
    public class SortComparator implements Comparator<SDCardFileEntity> {

        @Override
        public int compare(SDCardFileEntity firstVar, SDCardFileEntity secondVar) {
            return Integer.valueOf(secondVar.getTimecode()) - Integer.valueOf(firstVar.getTimecode());
        }
    }
}
