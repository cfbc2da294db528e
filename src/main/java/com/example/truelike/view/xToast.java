package com.example.truelike.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; callers call show() on the result.
 */
public class xToast {

    public static Toast makeText(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
