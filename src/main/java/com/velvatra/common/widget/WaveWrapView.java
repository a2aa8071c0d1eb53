/*
 * A View that draws several filled wave bands, one colour each, along the bottom of its area and
 * scrolls them sideways in a loop. setup must run before the first measure, since onMeasure and
 * onDraw index the arrays it creates. onMeasure places each band's start point one view width to
 * the left, start builds one infinite animator per band that shifts its start x, and onDraw
 * rebuilds every band's path from those points on each frame.
 */
package com.velvatra.common.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveWrapView extends View {
    private int mWaveCount = 3;                         //深度的个数
    /**
     * Band i is drawn with this many curve segments plus i, so later bands have shorter waves.
     */
    private int mMinimumWaveHierarchy = 4;              //最简单的贝塞尔曲线条数
    private float mWaveOffsetY;
    private float mBaseStartX;
    private float mWaveMaxHeightPercent = 0.5f;
    private int[] mPaintColors;
    private PointF[] mCurrentStartPoints;
    private Paint mWavePaint;
    private Path mWavePath;
    private AnimatorSet mWaveAnimSet;

    public WaveWrapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WaveWrapView(Context context) {
        this(context, null);
    }

    public WaveWrapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置初始参数
     * @param waveCount      波浪的个数
     * @param colors         颜色数组
     */
    public void setup(int waveCount, int... colors) {
        // One colour per band is required; both arrays are sized to waveCount and filled in order.
        if (colors.length != waveCount)
            throw new IllegalArgumentException("WaveWrapView.setup ->  colors length must equals wave count !");
        this.mWaveCount = waveCount;
        mCurrentStartPoints = new PointF[mWaveCount];
        mPaintColors = new int[mWaveCount];
        for (int i = 0; i < mWaveCount; i++) {
            mPaintColors[i] = colors[i];
            mCurrentStartPoints[i] = new PointF();
        }
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mWavePath = new Path();
    }

    /**
     * 设置波浪的最大高度比例(即：波浪的高度百分比)
     * @param percent   所占的百分比
     */
    public void setWaveMaxHeightPercent(float percent) {
        this.mWaveMaxHeightPercent = percent;
    }

    /**
     * 开始动画
     */
    public void start() {
        if (mWaveAnimSet == null) {
            ValueAnimator[] valueAnimators = new ValueAnimator[mWaveCount];

            //动画值片段
            for (int i = 0; i < mWaveCount; i++) {
                final int index = i;
                // distanceX and pathDistance match resetWavePath for this band, so the animated
                // range of two segments is one full wave and each repeat starts from a matching
                // shape: with right 400 and width 400, band 0 runs from -400 to 0. The ranges are
                // fixed when the set is first built.
                float distanceX = getRight() - mBaseStartX;
                float pathDistance = distanceX / (index + mMinimumWaveHierarchy );
                ValueAnimator wavePathAnim = ValueAnimator
                        .ofFloat(mBaseStartX, mBaseStartX + 2 * pathDistance);
                wavePathAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mCurrentStartPoints[index].x = (float) animation.getAnimatedValue();
                        // Every band shares the set's timing, so a redraw from the last band's
                        // update alone is enough for each frame.
                        if (index != mWaveCount - 1) {
                            return;
                        }
                        invalidate();
                    }
                });
                wavePathAnim.setRepeatCount(ValueAnimator.INFINITE);
                valueAnimators[index] = wavePathAnim;
            }

            mWaveAnimSet = new AnimatorSet();
            mWaveAnimSet.playTogether(valueAnimators);
            mWaveAnimSet.setInterpolator(new LinearInterpolator());     //线性移动
            // Each pass lasts one second and repeats forever; calling start again reuses the same
            // set.
            mWaveAnimSet.setDuration(1000);
        }
        mWaveAnimSet.start();
    }

    /**
     * 暂停
     */
    public void pause() {
        // The isStarted check makes these calls do nothing before start or after the set has been
        // cancelled.
        if (mWaveAnimSet != null && mWaveAnimSet.isStarted())
            mWaveAnimSet.pause();
    }

    /**
     * 恢复
     */
    public void resume() {
        if (mWaveAnimSet != null && mWaveAnimSet.isStarted())
            mWaveAnimSet.resume();
    }

    /**
     * 结束
     */
    public void stop() {
        if (mWaveAnimSet != null && mWaveAnimSet.isStarted())
            mWaveAnimSet.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //波浪的高度
        mWaveOffsetY = getMeasuredHeight() / 10;
        mBaseStartX = -getMeasuredWidth();
        for (int i = 0; i < mWaveCount; i++) {
            mCurrentStartPoints[i].x = mBaseStartX;
            // Later bands start lower: with height 200 and percent 0.5 the start y values are 120,
            // about 153 and 170 for bands 0 to 2.
            mCurrentStartPoints[i].y = (float) (getMeasuredHeight() + mWaveOffsetY
                    - getMeasuredHeight() * mWaveMaxHeightPercent / (i * 0.5 + 1));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mWaveCount; i++) {
            mWavePaint.setColor(mPaintColors[i]);
            // Bands are drawn in index order, so later bands paint over earlier ones.
            resetWavePath(mCurrentStartPoints[i], mMinimumWaveHierarchy + i);
            canvas.drawPath(mWavePath, mWavePaint);
        }
    }

    /**
     * 做波浪状
     * @param curStart
     * @param bezierControlCount 用的贝塞尔曲线的条数 大于2条
     */
    private void resetWavePath(PointF curStart, int bezierControlCount) {
        mWavePath.reset();
        float distanceX = getRight() - mBaseStartX;
        // The path spans distanceX in bezierControlCount segments; since it starts at the animated
        // x, which never drops below mBaseStartX, it always reaches getRight().
        float pathDistance = distanceX / (bezierControlCount * 2);
        float perPathDistance = 2 * pathDistance;

        mWavePath.moveTo(curStart.x, curStart.y);
        //做曲线
        for (int i = 0; i < bezierControlCount; i++) {
            // Control points alternate below and above the start line by mWaveOffsetY, since y
            // grows downward, and each segment ends back on the start line.
            mWavePath.quadTo(curStart.x + pathDistance + i * perPathDistance, curStart.y + (i % 2 == 0 ? mWaveOffsetY : -mWaveOffsetY), curStart.x + (i + 1) *
                    perPathDistance, curStart.y);
        }
        // Closes off the region under the wave down to the bottom edge, which drawPath fills with
        // the paint's default fill style.
        mWavePath.lineTo(getRight(), getBottom());
        mWavePath.lineTo(0, getBottom());
        mWavePath.lineTo(0, curStart.y);
    }
}
