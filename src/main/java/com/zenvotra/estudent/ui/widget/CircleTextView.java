/*
 * An ImageView that paints a circle over its image content and centres one or two lines of white
 * text in it. Text, two-line mode and circle size come from XML attributes or from chained setters
 * that only store values, and drawView asks for a new layout and redraw to apply them. Measuring
 * uses the circle size plus padding unless the parent fixes the size, then sets the radius to half
 * the measured width. Text size scales with the measured height relative to the circle size.
 */
package com.zenvotra.estudent.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.velvatra.commonlib.applib.imageselector.zone.utils.DisplayUtils;
import com.zenvotra.estudent.R;

public class CircleTextView extends ImageView {

    private Resources mResources;
    private static final int TEXT_SIZE = 18;
    private Paint mCirclePaint;
    private Paint mBigTextPaint;
    private Paint mSmallTextPaint;
    private String mBigText;
    private String mSmallText;
    /**
     * Diameter in pixels, used when the parent does not fix the size and as the reference height
     * for text scaling.
     */
    private float mCircleSize;
    private float mRadius;
    private boolean showMoreWords;
    /**
     * Base text size in pixels, applied as is when the measured height equals mCircleSize.
     */
    private float mDefaultTextSize;

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResources = getResources();
        initAttrs(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        // Default diameter, kept when there are no attributes or the size attribute is absent.
        mCircleSize = getResources().getDimension(R.dimen.icon_min_size);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
            if (typedArray != null) {
                // Attributes are read by index: 0 is the big text, 1 the two-line flag, 2 the
                // small text and 3 the circle size.
                mBigText = typedArray.getString(0);
                mSmallText = typedArray.getString(2);
                showMoreWords = typedArray.getBoolean(1, false);
                mCircleSize = typedArray.getDimension(3,
                        getResources().getDimension(R.dimen.icon_min_size));
                typedArray.recycle();
            }
        }
    }

    private void initPaints() {
        mCirclePaint = new Paint();
        // 抗锯齿
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setXfermode(null);
        // 背景设置为透明
        mCirclePaint.setColor(Color.TRANSPARENT);

        // 18 sp converted to pixels for the current density; setTextSize replaces it later.
        mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZE, mResources.getDisplayMetrics());

        mBigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBigTextPaint.setColor(Color.WHITE);
        mBigTextPaint.setTextAlign(Paint.Align.CENTER);
        mBigTextPaint.setStyle(Paint.Style.FILL);

        mSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmallTextPaint.setColor(Color.WHITE);
        mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        setRadius(getMeasuredWidth() / 2);
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Without an exact size, uses the circle size plus padding, capped by the parent's
            // limit under AT_MOST.
            result = (int) mCircleSize + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = (int) mCircleSize + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawCircle(mRadius, mRadius, mRadius, mCirclePaint);
        // Scales the base size by height over circle size: with a 36 px base, a 48 px circle size
        // and a 96 px height, multiple is 72 px.
        float multiple = getMeasuredHeight() * mDefaultTextSize * 1.0f / mCircleSize;
        float dia = mRadius * 2;
        if (showMoreWords) {
            // In two-line mode the upper line gets half and the lower line three tenths of the
            // scaled size.
            mBigTextPaint.setTextSize(0.5f * multiple);
            mSmallTextPaint.setTextSize(0.3f * multiple);
            // Without big text nothing is drawn, even when small text is set.
            if (TextUtils.isEmpty(mBigText)) {
                return;
            }
            float bigF = getFontHeight(mBigTextPaint);
            float bigLeading = getFontLeading(mBigTextPaint);
            float smallF;
            if (TextUtils.isEmpty(mSmallText)) {
                smallF = 0;
            } else {
                smallF = getFontHeight(mSmallTextPaint);
            }
            // Centres the block of both lines vertically, and adding leading minus ascent moves
            // from the block's top to the first baseline. With a 96 px diameter and 40 px big and
            // 24 px small line heights, the block top is 16.
            canvas.drawText(mBigText, mRadius, (dia - bigF - smallF) * 0.5f
                    + bigLeading, mBigTextPaint);
            if (TextUtils.isEmpty(mSmallText)) {
                return;
            }
            float smallLeading = getFontLeading(mSmallTextPaint);
            // The small line's top is bigF/2 + (dia - smallF)/2, which equals the block top plus
            // bigF, so it sits directly under the big line: 20 + 36 = 56 = 16 + 40 in the example
            // above.
            canvas.drawText(mSmallText, mRadius,
                    bigF * 0.5f + (dia - smallF) * 0.5f + smallLeading, mSmallTextPaint);
        } else {
            mBigTextPaint.setTextSize(multiple);
            if (TextUtils.isEmpty(mBigText)) {
                return;
            }
            float f = getFontHeight(mBigTextPaint);
            float leading = getFontLeading(mBigTextPaint);
            // Single line: its font height is centred in the diameter, then shifted down to the
            // baseline.
            canvas.drawText(mBigText, mRadius, (dia - f) * 0.5f + leading, mBigTextPaint);
        }
    }

    /**
     * Setters return this for chaining and do not redraw, so call drawView afterwards.
     */
    public CircleTextView isShowMoreWords(boolean isShow) {
        this.showMoreWords = isShow;
        return this;
    }

    public CircleTextView setBigText(String bigText) {
        this.mBigText = bigText;
        return this;
    }

    public CircleTextView setSmallText(String smallText) {
        this.mSmallText = smallText;
        return this;
    }

    public CircleTextView setTextColor(int colorId) {
        // Resolves a colour resource id; the String overload parses a colour string instead.
        setColor(mBigTextPaint, mResources.getColor(colorId));
        return this;
    }

    public CircleTextView setTextSize(float size) {
        // dispatchDraw resets the paint's size on each draw, so only mDefaultTextSize below lasts.
        setSize(mBigTextPaint, size);
        // dispatchDraw sizes the text from this base, scaled to the view's height
        mDefaultTextSize = DisplayUtils.dp2px(getContext(), size);
        return this;
    }

    public CircleTextView setTextColor(String color) {
        setColor(mBigTextPaint, Color.parseColor(color));
        return this;
    }

    public CircleTextView setCircleColor(int colorId) {
        setColor(mCirclePaint, mResources.getColor(colorId));
        return this;
    }

    public CircleTextView setCircleColor(String color) {
        setColor(mCirclePaint, Color.parseColor(color));
        return this;
    }

    /**
     * onMeasure overwrites this with half the measured width on the next layout.
     */
    public CircleTextView setRadius(float radius) {
        this.mRadius = radius;
        return this;
    }

    private void setColor(Paint mPaint, int color) {
        mPaint.setColor(color);
    }

    private void setSize(Paint mPaint, float size) {
        mPaint.setTextSize(DisplayUtils.dp2px(getContext(), size));
    }

    public void drawView() {
        // Re-measuring recomputes the radius, and invalidate then repaints with the stored values.
        requestLayout();
        invalidate();
    }

    public float getFontlength(Paint paint, String str) {
        return paint.measureText(str);// 得到总体长度
    }

    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * Distance from the line's top to its baseline, plus any extra leading; dispatchDraw adds it
     * to a line's top to get the baseline y.
     */
    public float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.leading - fm.ascent;
    }
}
