package com.velvatra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to the shape of a mask. Subclasses draw the mask in createMask:
 * opaque pixels of the mask keep the image, transparent ones clear it. The mask is rebuilt when
 * the view size changes or requestLayout is called.
 */
public abstract class MaskedImage extends ImageView {

    private static final PorterDuffXfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private Bitmap mMask;
    private Paint mPaint;

    public MaskedImage(Context context) {
        super(context);
    }

    public MaskedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Draws the shape that the image is clipped to, at the view's current size.
     */
    public abstract Bitmap createMask();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recycleMask();
    }

    @Override
    public void requestLayout() {
        // The shape can change together with a layout request (see CircleImageView.setDrawType).
        recycleMask();
        super.requestLayout();
    }

    private void recycleMask() {
        if (mMask != null && !mMask.isRecycled()) {
            mMask.recycle();
        }
        mMask = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mMask == null) {
            mMask = createMask();
        }
        if (mMask == null) {
            super.onDraw(canvas);
            return;
        }
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        // The image is drawn into its own layer, then the mask keeps only the covered pixels.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        mPaint.setXfermode(MASK_XFERMODE);
        canvas.drawBitmap(mMask, 0, 0, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
