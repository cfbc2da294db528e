package com.example.truelike.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog showing the given loading layout while a long task runs; it cannot be cancelled by the
 * user, the task closes it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layoutId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
