/*
 * setChecked redraws on every change, and onMeasure asks for 52x30 dp. onDraw paints a rounded
 * track and a white knob, and both depend only on the current checked state and the padding.
 */
package com.example.truelike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox drawn as an on/off switch: a green track with the knob on the right when checked, a
 * grey track with the knob on the left otherwise.
 */
public class CheckSwitchButton extends CheckBox {
    private static final int COLOR_ON = Color.parseColor("#45c01a");
    private static final int COLOR_OFF = Color.parseColor("#bbbbbb");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removes the default check mark, so only the switch drawn in onDraw shows.
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 52x30 dp unless the parent's spec caps or fixes the size; at density 2
        // that is 104x60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        // Track height is at most half the width. A 104x60 view with no padding gets a 52 px track
        // with radius 26, and the next line moves it down 4 px to centre it vertically.
        float height = Math.min(getHeight() - top - getPaddingBottom(), width / 2);
        top += (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        float radius = height / 2;
        track.set(left, top, left + width, top + height);

        paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);

        // The knob centre sits one radius in from the track end, and its radius is 80% of the
        // track's, so a ring of track colour shows around it.
        float knobX = isChecked() ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, track.centerY(), radius * 0.8f, paint);
    }
}
