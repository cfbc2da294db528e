// Stand-in for the vendor display library's display object (com.ui.displayview): keeps the last frame as a Bitmap.
package com.ui.displayview;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One display of an xDisplayManagerView. Frames may come from any thread; the view is redrawn
 * after each.
 */
public class xDisplay {
    private final View view;
    private volatile Bitmap frame = null;

    xDisplay(View view) {
        this.view = view;
    }

    Bitmap getFrame() {
        return frame;
    }

    /**
     * Shows a width x height frame in format 0, planar YUV420 (I420, full range).
     */
    public void displayVideo(byte[] yuv, int width, int height, int format) {
        int[] argb = new int[width * height];
        int uBase = width * height;
        int vBase = uBase + (width / 2) * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * (width / 2) + x / 2;
                int l = yuv[y * width + x] & 0xff;
                int u = (yuv[uBase + c] & 0xff) - 128;
                int v = (yuv[vBase + c] & 0xff) - 128;
                int r = clamp(l + ((359 * v) >> 8));
                int g = clamp(l - ((88 * u + 183 * v) >> 8));
                int b = clamp(l + ((454 * u) >> 8));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        view.postInvalidate();
    }

    public void clear() {
        frame = null;
        view.postInvalidate();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
