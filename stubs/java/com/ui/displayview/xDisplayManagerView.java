// Stand-in for the vendor display library's video view (com.ui.displayview): a plain renderer with one display.
package com.ui.displayview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the last frame of its display scaled to the whole view, on black, and reports each touch
 * to the listener without consuming it.
 */
public class xDisplayManagerView extends View {
    private final xDisplay display = new xDisplay(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private IOnDisplayManagerViewListener listener = null;

    public xDisplayManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayout(int layout) {
    }

    public void setDisplayNum(int num) {
    }

    public void setExclusive(boolean exclusive) {
    }

    public void setOnDisplayManagerViewListener(IOnDisplayManagerViewListener listener) {
        this.listener = listener;
    }

    public xDisplay currentDisplay() {
        return display;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        Bitmap frame = display.getFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouchStart();
        }
        return false;
    }
}
