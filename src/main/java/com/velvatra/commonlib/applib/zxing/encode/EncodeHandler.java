/*
 * Turns text into a QR code bitmap. It checks the inputs, has ZXing's QRCodeWriter build a module
 * matrix at the requested size, then copies that matrix pixel by pixel into an ARGB bitmap.
 */
package com.velvatra.commonlib.applib.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code pictures.
 */
public class EncodeHandler {

    /**
     * A square QR code of the text (UTF-8), black on white, size by size pixels.
     *
     * @throws WriterException when the text cannot be encoded (e.g. too long)
     */
    public static Bitmap createQRCode(String content, int size) throws WriterException {
        // Empty text and non-positive sizes are rejected with WriterException, the same checked
        // exception callers already handle for encoding failures.
        if (content == null || content.length() == 0) {
            throw new WriterException("empty content");
        }
        if (size <= 0) {
            throw new WriterException("bad size " + size);
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Uses medium error correction and a quiet zone one module wide around the code.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        // The bitmap takes the matrix's own width and height, not size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Indexes row by row: pixel (x, y) sits at y * width + x, which matches setPixels with
            // a stride of width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
