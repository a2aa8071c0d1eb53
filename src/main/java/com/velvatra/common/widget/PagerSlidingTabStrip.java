/*
 * The children of mTabsContainer are the tabs, and a child's index is its page number: addTabView
 * takes that index from the child count and binds the tap to it. The page listener writes
 * mCurrentPosition and mCurrentPositionOffset, and onDraw reads them to place and slide the
 * indicator. updateSelectedTab only changes the selected state and the text colour. Tabs built
 * from page titles need the pager's adapter, so setViewPager has to come before that kind of
 * notifyDataSetChanged. Each pager event is handled here first and then passed on to
 * mDelegatePageListener.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tabs over a ViewPager with an indicator line under the current tab. Tabs come either from
 * the caller (addTab, or setCustomTabView followed by notifyDataSetChanged) or, when no custom
 * views are set, from the adapter's page titles on notifyDataSetChanged. A tap on a tab shows its
 * page; page changes move the indicator, scroll the current tab into view and colour the text of
 * TextView tabs. The page change listener given to setOnPageChangeListener hears every change.
 * Layout attributes: pstsIndicatorColor, pstsIndicatorHeight, pstsTextColor, pstsTextSelectedColor.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; it holds the tabs in page order.
     */
    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Null means the tabs are built from page titles.
     */
    private List<View> mCustomTabViews;

    private int mCurrentPosition = 0;
    /**
     * Fraction from 0 toward 1 of the way from mCurrentPosition to the next page, as reported by
     * onPageScrolled.
     */
    private float mCurrentPositionOffset = 0f;
    /**
     * The last x passed to scrollTo, so repeated events with the same target do not scroll again.
     */
    private int mLastScrollX = 0;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorColor = Color.parseColor("#3CB371");
    private int mIndicatorHeight;
    private int mSelectedTextColor = Color.parseColor("#3CB371");
    private int mTabTextColor = Color.parseColor("#333333");
    /**
     * In sp, and applied only to tabs built from titles.
     */
    private int mTabTextSize = 15;
    private int mTabPadding;
    /**
     * Applied to title tabs when they are built, and to existing TextView tabs by setAllCaps.
     */
    private boolean mTextAllCaps = true;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to at least the strip width, so the weighted tabs
        // share that width when they fit. Drawing stays enabled because onDraw paints the
        // indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
        // Default sizes are a 2 dp line and 12 dp side padding, which is 6 px and 36 px at density
        // 3.0. A layout attribute read below can replace the line height.
        mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            // The styled array is recycled once it has been read, as TypedArray requires.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
            mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
            mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
            mTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsTextColor, mTabTextColor);
            mSelectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsTextSelectedColor, mSelectedTextColor);
            a.recycle();
        }
    }

    public void setViewPager(ViewPager pager) {
        // Removing the listener from the old pager stops its events from moving this strip.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        this.mPager = pager;
        // No tabs are built here; notifyDataSetChanged or addTab must follow to fill the strip.
        pager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateSelectedTab(mCurrentPosition);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mDelegatePageListener = listener;
    }

    public LinearLayout getTabsContainer() {
        return mTabsContainer;
    }

    /**
     * Views used as tabs, one per page, by the next notifyDataSetChanged.
     */
    public void setCustomTabView(List<View> views) {
        // Copied, so later changes to the caller's list do not change the tabs; null switches back
        // to title tabs.
        this.mCustomTabViews = views == null ? null : new ArrayList<View>(views);
    }

    /**
     * Rebuilds the tabs: the custom views when set, else one text tab per page title.
     */
    public void notifyDataSetChanged() {
        // addTabView detaches each custom view from any old parent, so the same views can be
        // reused on every rebuild.
        clearTab();
        if (mCustomTabViews != null) {
            for (View view : mCustomTabViews) {
                addTabView(view);
            }
        } else if (mPager != null && mPager.getAdapter() != null) {
            PagerAdapter adapter = mPager.getAdapter();
            // A null adapter or zero pages leave the strip empty, and onDraw then draws no
            // indicator.
            for (int i = 0; i < adapter.getCount(); i++) {
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                tab.setText(title == null ? "" : title);
                tab.setGravity(Gravity.CENTER);
                tab.setSingleLine();
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTabTextSize);
                tab.setAllCaps(mTextAllCaps);
                addTabView(tab);
            }
        }
        if (mPager != null) {
            // Read again from the pager so that after a rebuild the highlight matches the page on
            // screen.
            mCurrentPosition = mPager.getCurrentItem();
        }
        updateSelectedTab(mCurrentPosition);
        invalidate();
    }

    public void addTab(TextView tab) {
        addTabView(tab);
        // The new tab is coloured at once if its index is the current page.
        updateSelectedTab(mPager != null ? mPager.getCurrentItem() : mCurrentPosition);
    }

    private void addTabView(View tab) {
        // The index is taken before the tab is added, so the third tab added opens page 2. Tabs
        // must therefore be added in page order for taps to match pages.
        final int position = mTabsContainer.getChildCount();
        if (tab.getParent() instanceof ViewGroup) {
            ((ViewGroup) tab.getParent()).removeView(tab);
        }
        tab.setFocusable(true);
        tab.setClickable(true);
        // Default padding is applied only when the tab has no horizontal padding, so any padding
        // the caller set is kept.
        if (tab.getPaddingLeft() == 0 && tab.getPaddingRight() == 0) {
            tab.setPadding(mTabPadding, tab.getPaddingTop(), mTabPadding, tab.getPaddingBottom());
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager != null) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        // Width 0 with weight 1 splits the row's width evenly among the tabs.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void clearTab() {
        mTabsContainer.removeAllViews();
    }

    public void setPageTabTitle(int index, String title) {
        TextView tab = getTabTextView(index);
        if (tab != null) {
            tab.setText(title);
        }
    }

    /**
     * Sets the tab title with the count inside it shown in red, e.g. "待审批(3)" with "3".
     */
    public void setPageTabTitleNew(int index, String title, String num) {
        TextView tab = getTabTextView(index);
        if (tab == null || title == null) {
            return;
        }
        // lastIndexOf finds the count near the end of the title. For "待审批(3)" and "3", start is 4
        // and the span covers 4 to 5. An empty num, or one not found in the title, gives plain
        // text.
        int start = TextUtils.isEmpty(num) ? -1 : title.lastIndexOf(num);
        if (start < 0) {
            tab.setText(title);
            return;
        }
        SpannableString text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#ef4219")), start, start + num.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tab.setText(text);
    }

    /**
     * Colours the title of the tab at index with the colour resource colorResId and the other
     * titles with the normal colour; later page changes keep using that colour.
     */
    public void setPageTabTitleColor(int index, int colorResId) {
        // Only the selection and the colours change; mCurrentPosition and the indicator stay where
        // they are.
        mSelectedTextColor = getResources().getColor(colorResId);
        updateSelectedTab(index);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.mIndicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.mIndicatorHeight = indicatorHeightPx;
        // Takes pixels; zero or less hides the indicator, because onDraw then returns early.
        invalidate();
    }

    public void setAllCaps(boolean textAllCaps) {
        this.mTextAllCaps = textAllCaps;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setAllCaps(textAllCaps);
            }
        }
    }

    private TextView getTabTextView(int index) {
        // getChildAt gives null for an index out of range, so the title setters do nothing for an
        // unknown index.
        View tab = mTabsContainer.getChildAt(index);
        return tab instanceof TextView ? (TextView) tab : null;
    }

    private void updateSelectedTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // The selected state lets custom tab views switch their look through selector
            // drawables; only TextView tabs get the text colour.
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == position ? mSelectedTextColor : mTabTextColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the current tab roughly in the middle of the strip.
        int newScrollX = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        // Example: a tab at left 300 and 100 wide, with offset 0 and a strip 400 wide, gives 300 -
        // 150 = 150. HorizontalScrollView clamps scrollTo, so negative values near the first tab
        // end at 0.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor's preview the indicator is skipped.
        if (isInEditMode() || mTabsContainer.getChildCount() == 0 || mIndicatorHeight <= 0) {
            return;
        }
        // After tabs are cleared, mCurrentPosition can point past the last tab; getChildAt then
        // gives null and nothing is drawn.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the line slides from one tab to the next.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend: at offset 0.25, with the current tab's left at 0 and the next tab's
            // left at 200, the line starts at 50.
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        int height = getHeight();
        mIndicatorPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);
    }

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge and positionOffset is how far the next page
            // has slid in. A drag back to the previous page reports that page with an offset near
            // 1.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // The offset in pixels inside the current tab, so the strip scrolls along with the
                // drag.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the highlight changes here; the indicator moves with onPageScrolled.
            updateSelectedTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the offset is reset to 0 and the line and scroll snap to the
            // current page, so no half-moved line is left behind.
            if (state == ViewPager.SCROLL_STATE_IDLE && mPager != null) {
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentPositionOffset = 0f;
                scrollToChild(mCurrentPosition, 0);
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };
}
