/*
 * setViewPager builds one TextView per adapter page and registers PageListener. PageListener
 * records the scroll position and fraction, scrolls the strip to keep the current tab in view,
 * recolours tab text on selection, and forwards each event to the optional delegate. onDraw paints
 * a full-width underline, an indicator that slides from the current tab toward the next, and
 * dividers between tabs. Style setters may be called before or after setViewPager, because
 * setViewPager applies the stored styles when it builds the tabs.
 */
package com.example.truelike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text tabs for a ViewPager, one per page title. Tapping a tab shows its page; the selected tab
 * has the indicator line under it and the selected text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final PageListener pageListener = new PageListener();
    /**
     * Optional; it gets every event after PageListener has handled it.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private int tabCount;
    /**
     * currentPosition is the page the pager scrolls from, and currentPositionOffset is the
     * fraction toward the next page, both from onPageScrolled; together they place the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The page last reported by onPageSelected; only this tab gets selectedTextColor.
     */
    private int selectedPosition = 0;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int textColor = 0xFF666666;
    /**
     * Equal to textColor by default, so until setSelectedTextColor is called the selection shows
     * only through the indicator.
     */
    private int selectedTextColor = 0xFF666666;
    /**
     * When true, every tab gets zero width and weight 1 and the tabs share the row equally;
     * otherwise each tab wraps its text.
     */
    private boolean shouldExpand = false;
    /**
     * 0 leaves the tabs with no background, because setBackgroundResource(0) removes it.
     */
    private int tabBackgroundResId = 0;

    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    /**
     * Pixels left showing to the left of the current tab when the strip scrolls, so the previous
     * tab stays partly visible.
     */
    private int scrollOffset;
    private int textSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to the strip's width when the tabs are narrower,
        // which shouldExpand needs to share that width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns drawing on for the indicator, underline
        // and dividers.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp and sp sizes are converted to pixels once. At density 2, for example, the indicator
        // is 6 px high and scrollOffset is 104 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        dividerPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
    }

    /**
     * Builds the tabs from the pager's adapter; the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first stops a repeated call from registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // The adapter must be set, and tabCount is fixed at this call, so a later change in page
        // count needs another setViewPager.
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts at the pager's current page with no scroll fraction, so the first draw puts the
        // indicator under that tab.
        selectedPosition = currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles();
    }

    /**
     * Gets the page events of the pager given to setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener captures its own position. The pager's resulting callbacks then
                // move the indicator and update the colours.
                pager.setCurrentItem(position);
            }
        });
        // Inserted at its index after removeAllViews, so child i is tab i, which updateTabStyles,
        // scrollToChild and onDraw depend on.
        tabsContainer.addView(tab, position);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setBackgroundResource(tabBackgroundResId);
            // textSize already holds pixels, so COMPLEX_UNIT_PX avoids scaling it a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        updateTextColors();
    }

    private void updateTextColors() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        // With no tabs, getChildAt would return null.
        if (tabCount == 0) {
            return;
        }
        // offset is how far into the tab the pager has scrolled in pixels, so the strip moves
        // along with the swipe.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Steps back by scrollOffset except at the very start, so tab 0 sits flush left. A tab at
        // left 300 px with offset 0 and scrollOffset 104 gives scrollX 196; HorizontalScrollView
        // clamps values out of range.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0) {
            return;
        }
        final int height = getHeight();

        rectPaint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible part of the
        // strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // The indicator slides from the current tab toward the next one while the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates each edge between the current tab and the next. Halfway (0.5) from a tab at
        // 0–100 to one at 100–250 gives an indicator from 50 to 175.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        dividerPaint.setColor(dividerColor);
        // Draws tabCount - 1 dividers, at the right edge of each tab except the last, inset by
        // dividerPadding at top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Skips scrolling for a page past the tabs that were built, e.g. when the adapter grew
            // without another setViewPager.
            if (position < tabCount) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            // Redraws on every scroll event, so the indicator follows the swipe.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the strip snaps to the final tab with no partial offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colours follow onPageSelected, while the indicator follows onPageScrolled, so
            // during a swipe the two can point at different tabs.
            selectedPosition = position;
            updateTextColors();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Fields used only in onDraw just invalidate; fields that shape the tab views go through
     * updateTabStyles or updateTextColors.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    /**
     * Rebuilds the layout params of existing tabs. With no tabs yet, the value is only stored, and
     * setViewPager applies it later.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * Only recolours the tab texts; setTextColor redraws each TextView itself.
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTextColors();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
