/*
 * Draws one dot per page of a ViewPager, with a filled dot for the current page that slides
 * between dots as page scroll progress arrives. notifyDataSetChanged reads the page count from the
 * pager's adapter, and that count sizes the view in onMeasure. onPageScrolled and onPageSelected
 * store the page and fraction that onDraw uses, then pass the event to the optional listener. The
 * filled dot is drawn last, over the background and outline of every dot.
 */
package com.velvatra.commonlib.applib.adver.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.commonlib.applib.adver.widget.InfiniteIndicatorLayout;

/**
 * 一排圆点，实心点跟随当前页。页数取自 ViewPager 的适配器(循环轮播取真实页数)。
 * 页面事件由持有者转来，位置为真实页序号。
 */
public class CircleIndicator extends View implements PageIndicator {

    /**
     * Background of every dot; skipped when fully transparent.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline of every dot; transparent by default and drawn only with a positive stroke width.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCount;
    private int mCurrentPage;
    private float mPageOffset;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Default radius of 3 dp, in px.
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(0x50eeeeee);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0x00000000);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xffffffff);
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The radius sets the measured size, so a new layout is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots with gaps of one diameter, e.g. 3 dots of radius 6 give 36 + 24 + 1 = 61 px plus
        // padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + mCount * 2 * mRadius
                + Math.max(0, mCount - 1) * mRadius * 2 + 1);
        // Height fits one dot plus the outline width.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mPaintStroke.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single page or none shows no dots.
        if (mCount <= 1) {
            return;
        }
        // Centres are 4 radii apart, matching the diameter-wide gaps measured above, and the row
        // is centred in the view.
        float spacing = mRadius * 4;
        float totalWidth = (mCount - 1) * spacing;
        float startX = getWidth() / 2f - totalWidth / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            float cx = startX + i * spacing;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
            }
            if (mPaintStroke.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
            }
        }
        // The fill moves by the scroll fraction, e.g. page 0 with offset 0.5 sits halfway to the
        // second dot.
        float fillX = startX + (mCurrentPage + mPageOffset) * spacing;
        // On the last page a forward offset keeps the fill on the last dot instead of moving it
        // past the row.
        if (mCurrentPage == mCount - 1 && mPageOffset > 0) {
            fillX = startX + mCurrentPage * spacing;
        }
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        int count = 0;
        if (mViewPager != null) {
            PagerAdapter adapter = mViewPager.getAdapter();
            // For the slider adapter the real page count is used rather than getCount.
            if (adapter instanceof InfiniteIndicatorLayout.SliderAdapter) {
                count = ((InfiniteIndicatorLayout.SliderAdapter) adapter).getRealCount();
            } else if (adapter != null) {
                count = adapter.getCount();
            }
        }
        mCount = count;
        // A stored page beyond the new count falls back to the first page.
        if (mCurrentPage >= mCount) {
            mCurrentPage = 0;
        }
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position and fraction are stored before forwarding, so the next draw matches the pager.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
