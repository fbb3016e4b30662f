/*
 * Draws a scrollable row of text tabs for a ViewPager, plus an underline, a moving indicator and
 * dividers between tabs. setViewPager builds one TextView per adapter page and registers a page
 * listener. That listener feeds the scroll position into currentPosition and currentOffset for
 * onDraw and keeps the selected tab scrolled into view, while the settled page sets
 * selectedPosition for the tab colors. startIndex sets the same state directly.
 */
package com.welleno.view.pagerslidingtabstrip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welleno.community.R;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a tab
 * selects its page; an indicator under the tabs follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child; child i is the tab of page i, which scrollToChild,
     * updateTabStyles and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * currentPosition and currentOffset follow the pager while it scrolls, and the indicator is
     * drawn from them; selectedPosition is the settled page and drives the text colors.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    /**
     * Pixels left between the strip's left edge and the tab being scrolled to, so part of the
     * previous tab stays visible.
     */
    private int scrollOffset;
    private int tabBackground;
    private boolean shouldExpand;
    private boolean textAllCaps = true;
    private int tabTextColor = 0xFF666666;
    /**
     * Read from the attributes; tabTextColor has no attribute and keeps its default.
     */
    private int selectedTabTextColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width, so expanded tabs can share the full width.
        setFillViewport(true);
        // A scroll view skips onDraw by default, and the indicator would never be drawn without
        // this.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The dp defaults are set before the attributes are read, so any size given in the layout
        // replaces them.
        indicatorHeight = dp(3);
        underlineHeight = dp(2);
        dividerPadding = dp(12);
        tabPadding = dp(24);
        scrollOffset = dp(52);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_underlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_dividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_indicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_underlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_dividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabPaddingLeftRight, tabPadding);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_scrollOffset, scrollOffset);
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_tabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_shouldExpand, false);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_textAllCaps, true);
        // Defaults to the indicator color as already read from the attributes, so this line must
        // stay after that one.
        selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, indicatorColor);
        a.recycle();
    }

    /**
     * Converts dp to pixels with the display density and truncates; at density 2, dp(3) is 6.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /** Builds one tab per page of the pager's adapter and follows the pager's page changes. */
    public void setViewPager(ViewPager pager) {
        // The pager must already have its adapter, because the tabs are built from its count and
        // page titles.
        this.pager = pager;
        // setOnPageChangeListener keeps a single listener, so this replaces any listener set on
        // the pager earlier.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Scrolls by the fraction of the current tab's width; halfway to the next page
                // over a 200 px tab scrolls 100 px past that tab's left edge.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling stops, snaps to the settled tab with no offset.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollToChild(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
                }
            }
        });
        // Clearing first lets a second call rebuild the tabs for a new adapter.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        selectedPosition = currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    /** Selects the tab and page at index. */
    public void startIndex(int index) {
        // The strip's state is set directly as well, so the tab colors and indicator show the
        // index at once.
        pager.setCurrentItem(index);
        selectedPosition = currentPosition = index;
        currentOffset = 0;
        updateTabStyles();
        scrollToChild(index, 0);
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        String text = title == null ? "" : title.toString();
        // toUpperCase uses the device's default locale.
        tab.setText(textAllCaps ? text.toUpperCase() : text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // 0 means the layout gave no background resource.
        if (tabBackground != 0) {
            tab.setBackgroundResource(tabBackground);
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Expanded tabs get width 0 and weight 1, so all tabs share the width equally; otherwise
        // each tab is as wide as its text plus padding.
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            // The selected state lets a state-list background mark the current tab.
            tab.setSelected(i == selectedPosition);
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        // No tab exists at that position, for example before any tabs are built.
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + offset;
        // The first tab at no offset scrolls to 0; any other target scrolls scrollOffset less,
        // e.g. a tab at left 300 with a scrollOffset of 52 gives x = 248.
        if (position > 0 || offset > 0) {
            x -= scrollOffset;
        }
        // HorizontalScrollView clamps the value to its scroll range, so a negative x leaves the
        // row at its start.
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the whole container, which can be wider than the visible strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // While scrolling toward the next tab the indicator blends both edges; with offset 0.25, a
        // current left of 0 and a next left of 200, left becomes 50.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        // One divider to the right of each tab except the last, 1 pixel wide and inset
        // dividerPadding from the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + 1, height - dividerPadding, paint);
        }
    }
}
