/*
 * Shows each GraphicItem in the left bar list as a row with its name and a checkbox image that
 * reflects the item's selected flag. The adapter reads the caller's list directly, so the owner
 * must call notifyDataSetChanged after changing that list or an item's flag.
 */
package com.example.truelike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.truelike.vo.GraphicItem;
import com.mykj.zfxf.R;

import java.util.List;

/**
 * 左侧栏listView的适配器
 */
public class LeftBarListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<GraphicItem> list;

    public LeftBarListAdapter(Context context, List<GraphicItem> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.leftbar_item_list, null);
        GraphicItem graphicItem = list.get(i);
        TextView name = (TextView) view.findViewById(R.id.leftbar_item_text);
        name.setText(graphicItem.getName());

        ImageView img = (ImageView) view.findViewById(R.id.leftbar_item_img);
        // The checkbox image is picked from isSelect on every call, so toggling an item's flag and
        // refreshing the list redraws its state: a full box means selected and an empty gray box
        // means not.
        if (graphicItem.isSelect()) {
            img.setImageResource(R.drawable.comm_img_checkbox_full);
        } else {
            img.setImageResource(R.drawable.comm_img_checkbox_empty_gray);
        }
        return view;
    }
}
