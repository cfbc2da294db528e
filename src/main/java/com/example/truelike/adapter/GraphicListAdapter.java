/*
 * Shows a list of GraphicItem entries as rows, each with a name and a checkbox image that reflects
 * the item's selected flag.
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

public class GraphicListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<GraphicItem> list;

	public GraphicListAdapter( Context context,	List<GraphicItem> list) {
		this.inflater = LayoutInflater.from(context);		
		this.list = list;
	}
	

	public int getCount() {
		return list.size();
	}
	
	public Object getItem(int position) {
		// Returns the position itself, not the GraphicItem, so callers must look items up in their
		// own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no view state
		// carries over between positions.
		convertView = inflater.inflate(R.layout.graphic_level_line, null);
		GraphicItem item = list.get(position);

		TextView nameText = (TextView) convertView.findViewById(R.id.dev_line_text);
		ImageView iv_dev_choice_cb = (ImageView) convertView.findViewById(R.id.dev_choice_cb);

		nameText.setText(item.getName());
		// The filled or empty gray checkbox image is chosen each time the row is built.
		if (item.isSelect()) {
			iv_dev_choice_cb.setImageResource(R.drawable.comm_img_checkbox_full);
		} else {
			iv_dev_choice_cb.setImageResource(R.drawable.comm_img_checkbox_empty_gray);
		}
		return convertView;
	}
}
