/*
 * Draws one filled rounded rectangle along the bottom edge of the view. The navigator supplies
 * title and text bounds through onPositionDataProvide; each onPageScrolled interpolates the line's
 * ends between the current and next title according to the mode and stores the rectangle that
 * onDraw paints. onPageSelected and onPageScrollStateChanged do nothing, so the line follows
 * scroll callbacks only.
 */
package com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标签底部的一条圆角线。滚动时左端按 startInterpolator、右端按 endInterpolator 移向下一个标签，
 * 颜色在 setColors 给出的颜色间渐变。
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    /** 与标签等宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 与标签文字等宽 */
    public static final int MODE_WRAP_CONTENT = 1;
    /** 固定宽度 lineWidth，居中 */
    public static final int MODE_EXACTLY = 2;

    /**
     * One of the three MODE constants; setMode throws for anything else.
     */
    private int mMode = MODE_MATCH_EDGE;
    /**
     * Both interpolators take the scroll offset; different curves move the two ends at different
     * speeds and stretch the line mid-scroll.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    /**
     * Height and width start at 3 dp and 10 dp in pixels; the width matters only in MODE_EXACTLY.
     */
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    /**
     * Null until setColors; while null the paint keeps its default black.
     */
    private List<Integer> mColors;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    /**
     * Empty at first, so onPageScrolled does nothing until the navigator supplies bounds.
     */
    private List<Rect> mTitleBounds = new ArrayList<Rect>();
    private List<Rect> mContentBounds = new ArrayList<Rect>();

    public LinePagerIndicator(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mLineHeight = UIUtil.dip2px(context, 3);
        mLineWidth = UIUtil.dip2px(context, 10);
    }

    public void setMode(int mode) {
        if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
        mMode = mode;
    }

    /**
     * Null restores a linear interpolator, so the fields are never null.
     */
    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(Integer... colors) {
        mColors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mLineRect starts empty, so nothing shows before the first onPageScrolled that has
        // bounds.
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }

    private float left(int index) {
        Rect title = mTitleBounds.get(index);
        if (mMode == MODE_WRAP_CONTENT) {
            return mContentBounds.get(index).left;
        } else if (mMode == MODE_EXACTLY) {
            // Example: a title at left 100, 200 wide, with lineWidth 30 gives left 185 and right
            // 215.
            return title.left + (title.width() - mLineWidth) / 2;
        }
        return title.left;
    }

    private float right(int index) {
        Rect title = mTitleBounds.get(index);
        if (mMode == MODE_WRAP_CONTENT) {
            return mContentBounds.get(index).right;
        } else if (mMode == MODE_EXACTLY) {
            return title.left + (title.width() + mLineWidth) / 2;
        }
        return title.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitleBounds.isEmpty()) {
            return;
        }
        int current = Math.min(Math.max(position, 0), mTitleBounds.size() - 1);
        int next = Math.min(current + 1, mTitleBounds.size() - 1);
        if (mColors != null && !mColors.isEmpty()) {
            // Colors cycle by title index: with two colors, titles 0, 2, 4 use the first and 1, 3
            // the second, blending toward the next title's color as the offset grows.
            int currentColor = mColors.get(Math.abs(current) % mColors.size());
            int nextColor = mColors.get(Math.abs(next) % mColors.size());
            mPaint.setColor((Integer) mArgbEvaluator.evaluate(positionOffset, currentColor, nextColor));
        }
        // Example in MODE_MATCH_EDGE with linear interpolators: titles spanning 0 to 100 and 100
        // to 250 at offset 0.5 give a line from 50 to 175.
        float l = left(current) + (left(next) - left(current)) * mStartInterpolator.getInterpolation(positionOffset);
        float r = right(current) + (right(next) - right(current)) * mEndInterpolator.getInterpolation(positionOffset);
        // The line fills the bottom mLineHeight pixels of this view.
        mLineRect.set(l, getHeight() - mLineHeight, r, getHeight());
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds) {
        // Keeps the navigator's own lists rather than copies, so its refills on later layouts are
        // seen here.
        mTitleBounds = titleBounds;
        mContentBounds = contentBounds;
    }
}
