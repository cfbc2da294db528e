/*
 * Robolectric tests for ListViewAdapter, the list of dated rows that each hold a grid of
 * thumbnails. row() writes real PNG files into external storage and wraps them as one
 * PhotoListViewEntity. show() puts an adapter on a ListView, makes that list the activity's
 * content and idles the main looper so the rows are laid out. grid() and tap() reach a row's
 * GridView and click its cells. One test follows taps to the image pager and to the video viewer.
 * The other clears the static Commend.deleteFileList, toggles select mode and rebuilds the grids
 * after a row is deleted.
 */
package com.example.truelike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.truelike.activity.ImagePagerActivity;
import com.example.truelike.adapter.ListViewAdapter;
import com.example.truelike.util.Commend;
import com.example.truelike.vo.BitmapEntity;
import com.example.truelike.vo.PhotoListViewEntity;
import com.mykj.zfxf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Part 10: the album's date rows and their grids (ListViewAdapter, BitmapAdapter), select mode and the viewers. */
@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own resumed activity to host
     * the list and record the intents it starts.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a row of files for date, named date_i; type 1 gives .png names and any other type
     * gives .mp4, though every file holds the same PNG data. For example row("20240103", 2, 2,
     * false) writes 20240103_0.mp4 and 20240103_1.mp4.
     */
    PhotoListViewEntity row(String date, int files, int type, boolean select) throws Exception {
        ArrayList<BitmapEntity> grid = new ArrayList<>();
        // on a phone the album's folders lie under external storage, which the file provider shares
        File dir = Environment.getExternalStorageDirectory();
        for (int i = 0; i < files; i++) {
            File f = new File(dir, date + "_" + i + (type == 1 ? ".png" : ".mp4"));
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                // Only the first file is red, so a thumbnail that shows red at its corner must
                // come from file 0.
                b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            grid.add(new BitmapEntity(f.getName(), f.getPath(), type));
        }
        return new PhotoListViewEntity(date, grid, select);
    }

    ListView show(ListViewAdapter adapter) {
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Until the looper runs, the list has no laid-out children and getChildAt would return
        // null.
        ShadowLooper.idleMainLooper();
        return list;
    }

    static GridView grid(ListView list, int row) {
        // The row index is a child position of the list, so it only reaches rows that are on
        // screen.
        return (GridView) list.getChildAt(row).findViewById(R.id.GridView1);
    }

    static void tap(GridView grid, int i) {
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    @Test
    public void rowsShowTheirGridsAndATapOpensTheViewer() throws Exception {
        ArrayList<PhotoListViewEntity> rows = new ArrayList<>(Arrays.asList(row("20240102", 3, 1, false), row("20231231", 1, 1, false)));
        ListView list = show(new ListViewAdapter(activity, rows, 1, activity.getLayoutInflater()));
        // The stored date 20240102 is shown split up as 2024-01-02.
        assertEquals("2024-01-02", ((TextView) list.getChildAt(0).findViewById(R.id.gridTextView)).getText().toString());
        assertEquals(3, grid(list, 0).getChildCount());
        assertEquals(1, grid(list, 1).getChildCount());
        ImageView thumb = grid(list, 0).getChildAt(0).findViewById(R.id.gridview_item_img);
        assertEquals(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(0, 0));

        // Outside select mode, tapping an image cell starts ImagePagerActivity; the pager then
        // holds all three images of the row and opens at the tapped position 1.
        tap(grid(list, 0), 1);
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pages = viewer.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        rows = new ArrayList<>(Arrays.asList(row("20240103", 2, 2, false)));
        list = show(new ListViewAdapter(activity, rows, 2, activity.getLayoutInflater()));
        // the provider keeps the roots of the first test that used it; each test has new folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        tap(grid(list, 0), 1);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getData().toString(), video.getData().toString().endsWith("20240103_1.mp4"));
    }

    @Test
    public void selectModeTogglesAndAfterDeleteUpdateRebuildsTheGrids() throws Exception {
        Commend.deleteFileList.clear();
        // Every row is built with select set to true, so taps mark files instead of opening them.
        ArrayList<PhotoListViewEntity> rows = new ArrayList<>(Arrays.asList(
                row("20240101", 1, 1, true), row("20240102", 2, 1, true), row("20240103", 3, 1, true)));
        ListViewAdapter adapter = new ListViewAdapter(activity, rows, 1, activity.getLayoutInflater());
        ListView list = show(adapter);
        // Tapping cells 0, 1, 0 marks file 0, marks file 1, then unmarks file 0. Only
        // 20240102_1.png stays listed, and only cell 1 shows its tag.
        tap(grid(list, 1), 0);
        tap(grid(list, 1), 1);
        tap(grid(list, 1), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("20240102_1.png"), Commend.deleteFileList);
        assertEquals(View.GONE, grid(list, 1).getChildAt(0).findViewById(R.id.select_tag_img).getVisibility());
        assertEquals(View.VISIBLE, grid(list, 1).getChildAt(1).findViewById(R.id.select_tag_img).getVisibility());
        // In select mode no viewer is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The adapter works on this same list, so removing the middle row here and calling
        // afterDeleteUpdate moves the 20240103 row, with its three files, into position 1.
        rows.remove(1);
        adapter.afterDeleteUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals("2024-01-03", ((TextView) list.getChildAt(1).findViewById(R.id.gridTextView)).getText().toString());
        assertEquals(3, grid(list, 1).getChildCount());
    }
}
