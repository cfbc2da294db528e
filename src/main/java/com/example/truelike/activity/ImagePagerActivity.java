/*
 * onCreate passes the path array to ImagePagerAdapter. The adapter builds one ImageView per page
 * when the pager asks for it, decodes that page's file, and removes the view when the pager drops
 * the page.
 */
package com.example.truelike.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mykj.zfxf.R;

/**
 * Shows the images of the "dataArray" extra ("file://" paths; "NOIMAGE" gives an empty page) in a
 * pager, starting at the "dataPosition" extra.
 */
public class ImagePagerActivity extends Activity {

    private static final String FILE_PREFIX = "file://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        String[] dataArray = getIntent().getStringArrayExtra("dataArray");
        int position = getIntent().getIntExtra("dataPosition", 0);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A missing extra gives zero pages rather than a null array in getCount.
        pager.setAdapter(new ImagePagerAdapter(dataArray == null ? new String[0] : dataArray));
        // ViewPager.setCurrentItem clamps the index, so a position past the end shows the last
        // page.
        pager.setCurrentItem(position);
    }

    class ImagePagerAdapter extends PagerAdapter {
        private String[] images;

        ImagePagerAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = images[position];
            if (path.startsWith(FILE_PREFIX)) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(path.substring(FILE_PREFIX.length())));
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, once the pager no longer keeps this
            // page.
            container.removeView((View) object);
        }
    }
}
