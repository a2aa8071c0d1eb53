/*
 * Draws a filled circle with one centered line of text over an ImageView's own content. onMeasure
 * sets the radius to half the measured width, and dispatchDraw draws the circle centered at
 * (radius, radius), so the circle only fits fully when the height is at least the width. The
 * circle paint starts magenta and the text paint starts white and centered at 22sp, showing a
 * placeholder character. The text, color and radius setters all end in refresh, which requests a
 * layout and a redraw.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleTextView extends ImageView {

	private static final int TEXT_SIZE = 22;

	private float mRadius;
	private float mTextSize;

	private Resources mResources;

	private Paint mCirclePaint;
	private Paint mTextPaint;

	private String mText;

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextView(Context context) {
		super(context);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mResources = getResources();
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setXfermode(null);
		mCirclePaint.setColor(Color.MAGENTA);

		// Converts 22sp to pixels using the display's scaled density; at a scaled density of 2 the
		// text paint gets 44 px.
		mTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,mResources.getDisplayMetrics());
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setStyle(Paint.Style.FILL);

		mText = "测";
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces ImageView's size. Outside EXACTLY, the size is the current size, at least the
		// padding, capped by the AT_MOST size. On the first pass the current size is 0.
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
		// Integer division truncates: a measured width of 101 gives a radius of 50. Height does
		// not affect the radius.
		setRadius(getMeasuredWidth() / 2);
	}
	
	private int measureWidth(int widthMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int width = 0;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = Math.max(getWidth(), getPaddingLeft() + getPaddingRight());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		return width;
	}
	private int measureHeight(int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = 0;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(getHeight(), getPaddingTop() + getPaddingBottom());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		return height;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// View.draw runs onDraw before dispatchDraw, so the circle and text are painted over the
		// ImageView's drawable, not under it.
		canvas.drawCircle(mRadius, mRadius, mRadius, mCirclePaint);

		float x = mRadius;
		// Puts the text's vertical center on the circle's center. Example: radius 50, ascent -40,
		// descent 10, leading 0 gives font height 50, so (100 - 50) / 2 + 40 = 65 for the
		// baseline; the glyphs then span 25 to 75, centered on 50.
		float y = (2 * mRadius - getFontHeight(mTextPaint)) / 2
				+ getFontLeading(mTextPaint);
		
		System.out.println(x+" ==== "+y);
		System.out.println(getMeasuredWidth()+" ------ "+getMeasuredHeight());
		canvas.drawText(mText, x, y, mTextPaint);

	}

	public void setText(String text) {
		this.mText = text;
		refresh();
	}

	public void setTextColor(int colorId) {
		// Takes a color resource id, not a color value; the String overload instead parses a color
		// string such as "#336699".
		setColor(mTextPaint, mResources.getColor(colorId));
	}
	
	public void setTextColor(String color) {
		setColor(mTextPaint, Color.parseColor(color));
	}
	
	public void setCircleColor(int colorId) {
		setColor(mCirclePaint, mResources.getColor(colorId));
	}
	public void setCircleColor(String color) {
		setColor(mCirclePaint, Color.parseColor(color));
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
		refresh();
	}

	private void setColor(Paint mPaint, int color) {
		mPaint.setColor(color);
		refresh();
	}

	private void refresh() {
		requestLayout();
		invalidate();
	}

	/** 文字长度 **/
	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	/** 文字高度 **/
	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height; ascent -40 and
		// descent 10 give 50.
		return fm.descent - fm.ascent;
	}

	/** 基线与文字顶部的距离 **/
	public static float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.leading - fm.ascent;
	}

}
