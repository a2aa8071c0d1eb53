/*
 * An ImageView that paints a circle and one or two centred lines of text over its normal drawing,
 * with text sizes scaled to the measured height. Construction reads the texts, the two-line flag
 * and the circle diameter from XML attributes and builds three paints. onMeasure sizes the view
 * from that diameter and sets the radius to half the measured width, and dispatchDraw then draws
 * the circle and places the text from font metrics. The fluent setters only store values, so
 * callers chain them and then call drawView to re-measure and redraw.
 */
package com.velvatra.common.widget;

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
import com.zenvotra.veducloud.R;

public class StudentCircleTextView extends ImageView {
    private final static int TEXT_SIZE = 18;


    private boolean showMoreWords;//是否显示两个字行，若为true,textSize会除以2

    private float mRadius;            //圆的半径
    private float mCircleSize;        //设置的圆的直径大小

    /**
     * Base text size in pixels for a view whose height equals mCircleSize; dispatchDraw scales it
     * by the actual height.
     */
    private float mDefaultTextSize;          //文字大小
    private Paint mBigTextPaint;         //大字的paint
    private Paint mSmallTextPaint;         //小字的paint
    private Paint mCirclePaint;       //圆形的paint
    private Resources mResources;

    private String mBigText;
    private String mSmallText;




    public StudentCircleTextView(Context context,
                                 AttributeSet attrs){
        this(context, attrs, 0);
    }

    public StudentCircleTextView(Context context) {
        this(context, null);
    }

    public StudentCircleTextView(Context context,
                                 AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResources = getResources();
        initAttrs(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化自定义属性
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
        // Without attrs, as in the one-argument constructor, mCircleSize keeps the default size and
        // both texts stay null until set through the setters.
        mCircleSize = getResources().getDimension(R.dimen.icon_min_size);
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.StudentCircleTextView);
            if (null != typedArray) {
                mBigText = typedArray.getString(R.styleable.StudentCircleTextView_circleBigText);
                mSmallText = typedArray.getString(R.styleable.StudentCircleTextView_circleSmallText);
                showMoreWords=typedArray.getBoolean(R.styleable.StudentCircleTextView_circleShowMoreWords,false);
                mCircleSize = typedArray.getDimension(R.styleable.StudentCircleTextView_circleViewSize,
                        getResources().getDimension(R.dimen.icon_min_size));
                typedArray.recycle();
            }
        }
    }

    /**
     * 初始化Paint
     */
    private void initPaints() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);    // 设置画笔为抗锯齿
        mCirclePaint.setXfermode(null);
        // Transparent by default, so no circle shows until setCircleColor is called.
        mCirclePaint.setColor(Color.TRANSPARENT);//透明的圆背景

        // 默认字体大小
        mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZE, mResources.getDisplayMetrics());

        // 字画笔
        mBigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBigTextPaint.setColor(Color.WHITE);
        mBigTextPaint.setTextAlign(Paint.Align.CENTER);
        mBigTextPaint.setStyle(Paint.Style.FILL);

        // 字画笔
        mSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmallTextPaint.setColor(Color.WHITE);
        mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
        mSmallTextPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
        // Integer division drops the odd pixel: a measured width of 101 gives a radius of 50. The
        // circle is centred at (radius, radius), so padding does not shift it.
        setRadius(getMeasuredWidth() / 2);
    }

    /**
     * 根据父容器设置的值测量宽度
     *
     * @param measureSpec
     * @return
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // match_parent or a fixed size takes the parent's size as is; otherwise the wanted size is
        // capped under AT_MOST and left whole under UNSPECIFIED.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // wrap_content uses the configured circle size plus the padding.
            result = (int) mCircleSize + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * 根据父容器设置的值测量高度
     *
     * @param measureSpec
     * @return 高度
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // fill_parent , match_parent and a certain number
            result = specSize;
        } else {
            // wrap_content
            result = (int) mCircleSize + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * 分发绘制
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The base ImageView drawing runs first, so the circle and text are painted over it.
        super.dispatchDraw(canvas);
        // 画圆
        canvas.drawCircle(mRadius, mRadius, mRadius, mCirclePaint);

        // 文本大小比例
        //（文本大小*height）/控件设置的大小
        final float textSize = (mDefaultTextSize * getMeasuredHeight() * 1.0f)/ (mCircleSize);
        // 画文本的y坐标
        float bigTextY = 0;
        float smallTextY = 0;

        // textSize is the base size scaled by measured height over mCircleSize: a 36px base with a
        // 160px height and an 80px circle size gives 72px, so the two lines here use 36px and
        // 21.6px.
        if (showMoreWords) {
            mBigTextPaint.setTextSize(textSize * 0.50f);
            mSmallTextPaint.setTextSize(textSize * 0.30f);

            // 文字为空的话不需要绘制
            if(TextUtils.isEmpty(mBigText)){
                // With no big text nothing is drawn, not even a non-empty small text.
                return;
            }

            final float bigTextHeight = getFontHeight(mBigTextPaint);
            // Y 坐标为居中的高度+文字高度居中
            final float bigTextlead = getFontLeading(mBigTextPaint);

            float smallTextheight=0;
            float smallTextlead=0;
            if (!TextUtils.isEmpty(mSmallText)) {
                smallTextheight=getFontHeight(mSmallTextPaint);
            }



            // surplusY is half the height left after stacking both lines, and adding leading minus
            // ascent turns that top into a baseline: with radius 50, heights 30 and 18, ascent -24
            // and leading 0, the big baseline is 26 + 24 = 50.
            float surplusY = (mRadius * 2 - bigTextHeight - smallTextheight) * 0.5f;
            bigTextY=bigTextlead+surplusY;
            canvas.drawText(mBigText, mRadius, bigTextY, mBigTextPaint);

            if (TextUtils.isEmpty(mSmallText)) {
                return;
            }

            smallTextlead=getFontLeading(mSmallTextPaint);
            // The small line is centred on its own, then pushed down by half the big line's
            // height: (100 - 18) / 2 = 41, plus a 14 ascent and half of 30 gives a baseline of 70.
            surplusY = (mRadius * 2 - smallTextheight) * 0.5f;
            smallTextY=smallTextlead+surplusY+bigTextHeight*(0.5f);

            canvas.drawText(mSmallText, mRadius, smallTextY, mSmallTextPaint);
        } else {
            mBigTextPaint.setTextSize(textSize);

            // 文字为空的话不需要绘制
            if(TextUtils.isEmpty(mBigText)){
                return;
            }

            final float bigTextHeight = getFontHeight(mBigTextPaint);
            // Y 坐标为居中的高度+文字高度居中
            final float bigTextlead = getFontLeading(mBigTextPaint);
            // Single line: the big text box is centred vertically, and x is mRadius because the
            // paint aligns text on its centre.
            float surplusY = (mRadius * 2 - bigTextHeight) * 0.5f;
            bigTextY=bigTextlead+surplusY;
            canvas.drawText(mBigText, mRadius, bigTextY, mBigTextPaint);
        }

    }

    /**
     * Switches between one line at the full scaled size and two lines at 0.5 and 0.3 of it; takes
     * effect on the next draw.
     */
    public StudentCircleTextView isShowMoreWords(boolean isShowMoreWords) {
        this.showMoreWords = isShowMoreWords;
        return this;
    }
    /**
     * 设置单个文字
     *
     * @param drawText
     */
    public StudentCircleTextView setBigText(String drawText) {
        this.mBigText = drawText;
        return this;
    }

    /**
     * 设置两个文字时，用于设置第二行
     *
     * @param drawText
     */
    public StudentCircleTextView setSmallText(String drawText) {
        // Only drawn when showMoreWords is set and the big text is not empty.
        this.mSmallText = drawText;
        return this;
    }

    /**
     * 设置文字颜色
     *
     * @param colorRid
     */
    public StudentCircleTextView setTextColor(int colorRid) {
        // Colours only the big line; the small line keeps the white set in initPaints.
        setColor(mBigTextPaint, mResources.getColor(colorRid));
        return this;
    }

    /**
     * 设置文字大小
     *
     * @param textSize
     */
    public StudentCircleTextView setTextSize(float textSize) {
        // The paint size set here is replaced on every draw, where dispatchDraw recomputes it from
        // mDefaultTextSize.
        setSize(mBigTextPaint, textSize);
        // dispatchDraw sizes the text from this base, scaled to the view's height
        mDefaultTextSize = DisplayUtils.dp2px(getContext(), textSize);
        return this;
    }

    /**
     * 设置文字颜色
     *
     * @param colorPixel
     */
    public StudentCircleTextView setTextColor(String colorPixel) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setColor(mBigTextPaint, Color.parseColor(colorPixel));
        return this;
    }

    /**
     * 设置圆形背景颜色
     *
     * @param colorRid
     */
    public StudentCircleTextView setCircleColor(int colorRid) {
        setColor(mCirclePaint, mResources.getColor(colorRid));
        return this;
    }

    /**
     * 设置圆形背景颜色
     *
     * @param colorPixel
     */
    public StudentCircleTextView setCircleColor(String colorPixel) {
        setColor(mCirclePaint, Color.parseColor(colorPixel));
        return this;
    }

    /**
     * 设置圆半径大小
     *
     * @param radius
     */
    public StudentCircleTextView setRadius(float radius) {
        // onMeasure overwrites this with half the measured width on each measure pass, so a value
        // set here lasts only until the next layout.
        this.mRadius = radius;
        return this;
    }

    private void setColor(Paint paint, int color) {
        paint.setColor(color);
    }

    private void setSize(Paint paint, float textSize) {
        paint.setTextSize(DisplayUtils.dp2px(getContext(), textSize));
    }

    /**
     * 重新绘制View
     */
    public void drawView() {
        // requestLayout re-runs onMeasure, which resets the radius, and invalidate repaints with
        // the stored texts and colours.
        this.requestLayout();
        this.invalidate();
    }


    /**
     * 计算字符串长度
     *
     * @param paint
     * @param str
     * @return float
     */
    public float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    /**
     * 计算字符高度
     *
     * @param paint
     * @return float
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Full glyph box height: ascent is negative above the baseline, so descent minus ascent
        // adds the two extents.
        return fm.descent - fm.ascent;
    }

    /**
     * 计算字符居中的高度
     *
     * @return float
     */
    public  float getFontLeading(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Distance from the top of the text box to the baseline, plus any leading; adding it to a
        // top y gives the baseline y that drawText expects.
        return fm.leading - fm.ascent;
    }
}
