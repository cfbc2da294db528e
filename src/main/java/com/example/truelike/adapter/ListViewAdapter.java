/*
 * Lists photos or videos grouped into rows, each with a date heading and a GridView of that
 * group's BitmapEntity items. Each row's grid uses a BitmapAdapter cached in adapterMap by row
 * position, so the select methods can redraw every cached grid at once. In select mode a tap
 * toggles an item and keeps Commend.deleteFileList in step. Otherwise type 1 opens
 * ImagePagerActivity at the tapped picture and type 2 hands the video to an external player. After
 * a delete, afterDeleteUpdate drops every cached grid adapter so rows rebuild from current data.
 */
package com.example.truelike.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.example.truelike.activity.ImagePagerActivity;
import com.example.truelike.util.Commend;
import com.example.truelike.vo.BitmapEntity;
import com.example.truelike.vo.BitmapTempEntity;
import com.example.truelike.vo.PhotoListViewEntity;
import com.mykj.zfxf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *存放片的listview适配器
 */
public class ListViewAdapter extends BaseAdapter {

    /**
     * When false, the next getView builds a new grid adapter even if one is cached, then sets this
     * back to true. afterDeleteUpdate sets it false and also clears the cache.
     */
    private boolean reuseAdapters = true;
    private Context context;
    private ArrayList<PhotoListViewEntity> listViewdatas;
    /**
     * Grid adapters keyed by row position as a string, so row 3 is stored under "3". getView fills
     * it lazily and the select methods read it.
     */
    private HashMap<String, BitmapAdapter> adapterMap;
    LayoutInflater inflater;
    /**
     * 1 opens taps as images and 2 as videos. Any other value sets no tap listener outside select
     * mode.
     */
    private int type;

    public ListViewAdapter(Context context, ArrayList<PhotoListViewEntity> listViewdatas, int type, LayoutInflater inflater) {
        this.context = context;
        this.listViewdatas = listViewdatas;
        this.type = type;
        this.inflater = inflater;
        this.adapterMap = new HashMap<String, BitmapAdapter>();
    }

    @Override
    public int getCount() {
        return listViewdatas.size();
    }

    @Override
    public Object getItem(int i) {
        return listViewdatas.get(i);
    }

    /**
     * Only asks each cached grid adapter to redraw. It changes no entity or delete-list state
     * itself.
     */
    public void setSelect() {
        for (String name : adapterMap.keySet()) {
            BitmapAdapter adapter = adapterMap.get(name);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Besides redrawing every cached grid, this empties the shared delete list, so file names
     * picked through changeSelectListener are dropped.
     */
    public void selectCancer() {
        for (String name : adapterMap.keySet()) {
            BitmapAdapter adapter = adapterMap.get(name);
            adapter.notifyDataSetChanged();
        }
        Commend.deleteFileList.clear();
    }

    public void selectAll() {
        for (String name : adapterMap.keySet()) {
            BitmapAdapter adapter = adapterMap.get(name);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the map means every row gets a fresh BitmapAdapter built from its current grid data
     * on its next getView.
     */
    public void afterDeleteUpdate() {//删除成功后更新
        reuseAdapters = false;//不缓存
        adapterMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        PhotoListViewEntity listViewEntity = listViewdatas.get(i);
        Log.i("info", "getView:" + i + "-" + listViewEntity.getGridviewdatas().size());
        // Holder pattern: views are inflated and looked up once. Recycled rows then reach their
        // GridView and TextView through the view's tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.photo_gridview, null);
            holder = new ViewHolder();
            holder.gridview = (GridView) view.findViewById(R.id.GridView1);
            holder.textView = (TextView) view.findViewById(R.id.gridTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Example: row 2 with reuseAdapters true reuses the adapter under "2". After
        // afterDeleteUpdate, the first row drawn takes the else branch and resets the flag. Later
        // rows find the map empty and build their own adapters.
        BitmapAdapter adapter = adapterMap.get(String.valueOf(i));
        //如果需要缓存就缓存，如果不需要就不用
        if (reuseAdapters){
            if (adapter == null) {
                adapter = new BitmapAdapter(context, listViewEntity.getGridviewdatas(), inflater);
                adapterMap.put(String.valueOf(i), adapter);
            }
        }else {
            adapter = new BitmapAdapter(context, listViewEntity.getGridviewdatas(), inflater);
            adapterMap.put(String.valueOf(i), adapter);
            reuseAdapters = true;
        }

        holder.gridview.setAdapter(adapter);
        // Setting the listener on every bind replaces any listener a recycled grid kept from an
        // earlier row or mode.
        if (listViewEntity.isSelectMode()) {
            holder.gridview.setOnItemClickListener(new changeSelectListener(listViewEntity.getGridviewdatas(), adapter));
        } else {
            if (type == 1) {
                // Each image or video listener gets its own copy of the row's items, made by
                // convertList at bind time.
                holder.gridview.setOnItemClickListener(new imageListener(convertList(listViewEntity.getGridviewdatas())));//大图显示
            } else if (type == 2) {
                holder.gridview.setOnItemClickListener(new videoListener(convertList(listViewEntity.getGridviewdatas())));
            }
        }

        // The date must have at least 8 characters, read as four, two and two, so "12345678" shows
        // as "1234-56-78". A shorter string throws StringIndexOutOfBoundsException.
        holder.textView.setText(listViewEntity.getDate().substring(0,
                4) + "-" + listViewEntity.getDate().substring(4, 6) + "-" + listViewEntity.getDate().substring(6, 8));
        return view;
    }

    /**
     * Copies the name, path and type of each entity into a new BitmapTempEntity list, in the same
     * order. An empty input gives an empty list.
     */
    public ArrayList<BitmapTempEntity> convertList(ArrayList<BitmapEntity> list){
        ArrayList<BitmapTempEntity> tempList = new ArrayList<BitmapTempEntity>();
        for (int i = 0; i < list.size(); i++) {
            BitmapEntity bitmapEntity =list.get(i);
            BitmapTempEntity bitmapTempEntity = new BitmapTempEntity();

            bitmapTempEntity.setFileName(bitmapEntity.getFileName());
            bitmapTempEntity.setFilePath(bitmapEntity.getFilePath());
            bitmapTempEntity.setType(bitmapEntity.getType());
            tempList.add(bitmapTempEntity);
        }
        return  tempList;
    }

    class videoListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapTempEntity> list;

        public videoListener(ArrayList<BitmapTempEntity> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            Intent it = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the external player open the content URI that FileProvider
            // returns.
            it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String filePath = list.get(i).getFilePath();
            File file = new File(filePath);
            Uri videoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                videoUri = Uri.fromFile(file);
            }
            it.setDataAndType(videoUri, "video/*");
            context.startActivity(it);
        }
    }

    class imageListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapTempEntity> list;

        public imageListener(ArrayList<BitmapTempEntity> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            int size = list.size();
            String dataArray[] = new String[size];
            for (int j = 0; j < size; j++) {
                dataArray[j] = "file://" + list.get(j).getFilePath();
            }
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("dataArray", dataArray);
            intent.putExtra("dataPosition", i);
            context.startActivity(intent);
        }
    }

    class changeSelectListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapEntity> list;
        BitmapAdapter adapter;

        public changeSelectListener(ArrayList<BitmapEntity> list, BitmapAdapter adapter) {
            this.list = list;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            // Toggles the flag and keeps the shared delete list in step by file name: selecting
            // adds the name and deselecting removes it. Only this row's grid then redraws.
            BitmapEntity entity = list.get(i);
            if (entity.isSelect()) {
                entity.setSelect(false);
                Commend.deleteFileList.remove(entity.getFileName());
            } else {
                entity.setSelect(true);
                Commend.deleteFileList.add(entity.getFileName());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        public GridView gridview;
        public TextView textView;
    }
}
