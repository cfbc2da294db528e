/*
 * getView reuses row views through a ViewHolder kept in the view tag. It takes the image from
 * getThumb, which decodes each path once and keeps the result in thumbs, and shows
 * R.drawable.picture_no when that result is null.
 */
package com.example.truelike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.truelike.vo.BitmapEntity;
import com.mykj.zfxf.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The thumbnail grid of one date in the album list. A selected item shows the select tag.
 */
public class BitmapAdapter extends BaseAdapter {
    /**
     * Lower bound for a sampled image side. The power-of-two sample stops doubling before either
     * side would fall below 200 px.
     */
    private static final int THUMB_SIZE = 200;

    private ArrayList<BitmapEntity> gridviewdatas;
    private LayoutInflater inflater;
    /**
     * Thumbnails by file path, so a redraw after a selection change does not decode again.
     */
    private HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();

    /**
     * context is not kept. Rows are inflated with the given inflater, and gridviewdatas is held by
     * reference, so changes made by the caller show after notifyDataSetChanged.
     */
    public BitmapAdapter(Context context, ArrayList<BitmapEntity> gridviewdatas, LayoutInflater inflater) {
        this.gridviewdatas = gridviewdatas;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return gridviewdatas.size();
    }

    @Override
    public Object getItem(int i) {
        return gridviewdatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // view is null only when there is no recycled row; otherwise its holder comes from the tag
        // set in this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.photo_gridview_item, viewGroup, false);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.gridview_item_img);
            holder.selectTag = (ImageView) view.findViewById(R.id.select_tag_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BitmapEntity entity = gridviewdatas.get(i);
        Bitmap thumb = getThumb(entity);
        if (thumb != null) {
            holder.image.setImageBitmap(thumb);
        } else {
            holder.image.setImageResource(R.drawable.picture_no);
        }
        // Set on every bind, since a recycled row may still carry the previous item's visibility.
        holder.selectTag.setVisibility(entity.isSelect() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Type 2 files are videos and get a frame of the video; other files are decoded as images.
     */
    private Bitmap getThumb(BitmapEntity entity) {
        String path = entity.getFilePath();
        // containsKey is used instead of a null test, so a path whose decode gave null is cached
        // as null and not decoded again.
        if (thumbs.containsKey(path)) {
            return thumbs.get(path);
        }
        Bitmap thumb;
        if (entity.getType() == 2) {
            thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while both halved sides stay at least 200. A 4000x3000 image goes
            // 1, 2, 4, 8 and stops at 8 (3000/16 = 187), decoding at 500x375. A failed bounds read
            // leaves the sizes at -1 and the sample at 1.
            while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            thumb = BitmapFactory.decodeFile(path, options);
        }
        // Entries are never removed, so every thumbnail stays in memory while the adapter lives.
        thumbs.put(path, thumb);
        return thumb;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView selectTag;
    }
}
