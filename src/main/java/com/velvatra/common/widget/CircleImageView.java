/*
 * Supplies MaskedImage with a mask bitmap whose shape follows the selected DrawType: oval,
 * rectangle or rounded rectangle, drawn in black to fill the view's current size. The DrawType
 * enum maps each shape to an int code and back, with unknown codes falling back to OVAL.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends MaskedImage {

	// 默认绘制类型是圆形
	private DrawType mDrawType = DrawType.OVAL;

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}

	private DrawType getDrawType() {
		return mDrawType;
	}

	public void setDrawType(DrawType mDrawType) {
		this.mDrawType = mDrawType;
		// The new shape only shows once the view is laid out and redrawn, which is why both calls
		// follow the field change.
		requestLayout();
		postInvalidate();
	}

	@Override
	public Bitmap createMask() {
		int width = getWidth();
		int height = getHeight();
		// Bitmap.createBitmap throws IllegalArgumentException when width or height is 0, so this
		// must run only after layout has given the view a non-zero size.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// 此处生成适当形状以作为image的遮罩层
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		switch (getDrawType()) {
		case OVAL:
			// 绘制圆形
			canvas.drawOval(new RectF(0, 0, width, height), paint);
			break;
		case RECT:
			// 绘制矩形
			canvas.drawRect(new RectF(0, 0, width, height), paint);
			break;
		case ROUNDRECT:
			// The 20 corner radii are raw pixels, not scaled by screen density.
			canvas.drawRoundRect(new RectF(0, 0, width, height), 20, 20, paint);
			break;
		default:
			break;
		}
		return bmp;
	}

	public enum DrawType {

		OVAL(0), RECT(1), ROUNDRECT(2);

		/**
		 * Int code for each shape; value() returns it and valueOf(int) maps it back.
		 */
		private int value = 0;

		private DrawType(int value) {
			this.value = value;
		}

		/**
		 * This int overload sits beside the enum's built-in valueOf(String); any code other than
		 * 0, 1 or 2, such as 5 or -1, returns OVAL.
		 */
		public static DrawType valueOf(int value) {
			switch (value) {
			case 0:
				return OVAL;
			case 1:
				return RECT;
			case 2:
				return ROUNDRECT;
			default:
				return OVAL;

			}
		}

		public int value() {
			return this.value;
		}
	}
}
