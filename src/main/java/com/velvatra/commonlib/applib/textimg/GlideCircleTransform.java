/*
 * Crops a bitmap to its centred square, paints that square through a shader into a circle on a
 * pooled ARGB_8888 bitmap, and can stroke a ring over the circle's edge. The constructor converts
 * the ring width from dp to pixels once, using the system display density. Glide tells instances
 * apart in two ways: equals and hashCode for its memory cache, and updateDiskCacheKey for its disk
 * cache. All three use the same two values, the dp width and the colour, so instances with equal
 * settings share cached results.
 */
package com.velvatra.commonlib.applib.textimg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: the middle of the picture cut to a circle, with a ring of the given
 * width (dp) and colour around it.
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.velvatra.commonlib.applib.textimg.GlideCircleTransform";
    /**
     * Encoded once so that each disk-key update reuses the same bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int borderWidthDp;
    private final int borderColor;
    /**
     * Pixel width used only for drawing. For example, 2 dp at density 3 gives 6 px. The cache keys
     * use the dp value instead.
     */
    private final float borderWidth;

    public GlideCircleTransform(int borderWidthDp, int borderColor) {
        this.borderWidthDp = borderWidthDp;
        this.borderColor = borderColor;
        this.borderWidth = borderWidthDp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The shorter side becomes the output size. For example, a 400x300 input gives size 300, x
        // 50 and y 0, so only the middle 300x300 is kept.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        // The output is size by size and does not depend on outWidth or outHeight.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Marks the bitmap as having alpha, so the corners outside the circle can show as
        // transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The canvas is the same size as the square, so the shader maps its pixels one to one.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so the radius is reduced by half the width to keep
            // the whole ring inside the bitmap. For example, size 300 and width 6 give radius 147,
            // and the ring spans 144 to 150.
            canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
        }
        // createBitmap can return the source itself when the crop covers all of it, and recycling
        // then would destroy Glide's input.
        if (squared != toTransform) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Two 4-byte ints fill the 8 bytes, so a different width or colour gives a different disk
        // key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidthDp).putInt(borderColor).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideCircleTransform)) {
            return false;
        }
        GlideCircleTransform other = (GlideCircleTransform) o;
        // Compares the dp width, not the pixel width, matching the disk key.
        return other.borderWidthDp == borderWidthDp && other.borderColor == borderColor;
    }

    @Override
    public int hashCode() {
        // Mixes the ID hash with both settings, so instances that are equal also hash equally.
        return ID.hashCode() * 31 * 31 + borderWidthDp * 31 + borderColor;
    }
}
