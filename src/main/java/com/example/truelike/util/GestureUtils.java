/*
 * getScreenPix copies the default display's metrics into a new Screen, a plain pair of pixel width
 * and height. The values reflect the orientation at the moment of the call.
 */
package com.example.truelike.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for the player's swipe gestures.
 */
public class GestureUtils {

    public static class Screen {
        public int widthPixels;
        public int heightPixels;
    }

    public static Screen getScreenPix(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Screen screen = new Screen();
        screen.widthPixels = dm.widthPixels;
        screen.heightPixels = dm.heightPixels;
        return screen;
    }
}
