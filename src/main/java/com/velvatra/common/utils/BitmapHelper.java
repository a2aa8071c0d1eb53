/*
 * Checks whether a file or stream holds a decodable image, and turns an image file into a
 * downsampled JPEG returned as a byte stream, a byte array or a saved file. getOptions reads the
 * whole input into memory and does a bounds-only decode to get its size. calculateInSampleSize
 * turns that size into a sampling rate. getDecodeBitmapByStream decodes the file at that rate as
 * RGB_565. getBitmapByteArrayStream then lowers the JPEG quality until the output fits. Every
 * method that reads, decodes or writes is static synchronized on the class, so concurrent callers
 * run one at a time.
 */
package com.velvatra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public final class BitmapHelper
{
    /**
     * @return true 合法，false 非法
     */
    public static synchronized boolean verifyBitmap(String bitmapSrcPath) throws IOException
    {
        // An empty or null path gives false. A path that does not exist makes the FileInputStream
        // in getOptions throw FileNotFoundException instead.
        BitmapFactory.Options options = getOptions(bitmapSrcPath);
        if (null == options)
        {
            return false;
        }

        // Both dimensions must be positive; an undecodable input leaves them non-positive, so it
        // gives false.
        return (options.outHeight > 0 && options.outWidth > 0);
    }
    
    public static synchronized boolean verifyBitmap(InputStream in) throws IOException
    {
        // getOptions reads the stream to its end and closes it, so the caller cannot reuse it
        // afterwards.
        BitmapFactory.Options options = getOptions(in);
        if (null == options)
        {
            return false;
        }

        return (options.outHeight > 0 && options.outWidth > 0);
    }
    
    public static synchronized boolean verifyBitmap(BitmapFactory.Options options) throws IOException
    {
        if (null == options)
        {
            return false;
        }

        return (options.outHeight > 0 && options.outWidth > 0);
    }
    
    private static synchronized BitmapFactory.Options getOptions(String bitmapSrcPath) throws IOException
    {
        if (TextUtils.isEmpty(bitmapSrcPath))
        {
            return null;
        }
        return getOptions(new FileInputStream(bitmapSrcPath));
    }

    private static synchronized BitmapFactory.Options getOptions(InputStream in) throws IOException
    {
        if (null == in)
        {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes the decode below fill only the size fields without allocating
        // pixels; the same object is later reused for the full decode in getBitmapByteArrayStream.
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // An existing BufferedInputStream is used as is; closing the wrapper otherwise also closes
        // the caller's stream.
        InputStream bis = in instanceof BufferedInputStream ? in : new BufferedInputStream(in);
        byte[] data;
        try
        {
            // The whole input is buffered in memory first; on a read failure the stream is closed
            // before the exception is rethrown.
            data = readStream(bis);
        }
        catch (IOException e)
        {
            try
            {
                bis.close();
            }
            catch (IOException ignored)
            {
            }
            throw e;
        }
        if (data == null) {
        	return null;
        }
        // The return value is ignored because bounds-only mode produces no bitmap; the result is
        // in options.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bis.close();
        return options;
    }

    private static byte[] readStream(InputStream inStream) throws IOException {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // Copies 1024-byte chunks until read returns -1; an empty stream gives a zero-length
            // array.
            while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
            }
            outStream.close();
            return outStream.toByteArray();
    }

    private synchronized static boolean doesExisted(String filepath)
    {
        if (TextUtils.isEmpty(filepath))
        {
            return false;
        }
        return doesExisted(new File(filepath));
    }

    private synchronized static boolean doesExisted(File file)
    {
        return (null != file && file.exists());
    }
    
    /**
     * Takes the rate from the shorter side, then raises it until the sampled pixel count is at
     * most twice reqWidth*reqHeight. Example: 3000x1000 with 500x500 requested gives
     * round(1000/500) = 2; 3,000,000/4 = 750,000 exceeds the cap of 500,000, so the rate becomes
     * 3, and 3,000,000/9 = 333,333 ends the loop. An image within both requested sizes keeps 1.
     */
    private synchronized static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        
        // 确保必要大小
        if (width > reqWidth || height > reqHeight)
        {
            // 按较短边计算采样率
            if (width > height)
            {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            }
            else
            {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }

            // 减少 OOM 发生，使用自适应
            final float totalPixels = width * height;
            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
    
    public synchronized static ByteArrayOutputStream getBitmapByteArrayStream(
        String bitmapSrcPath,
        int reqWidth,
        int reqHeight)
        throws IOException
    {
        // Only reqWidth is checked; reqHeight reaches calculateInSampleSize as given.
        if (reqWidth <= 0)
        {
            throw new IllegalArgumentException(
                "size must be greater than 0!");
        }
        if (!doesExisted(bitmapSrcPath))
        {
            throw new FileNotFoundException(null == bitmapSrcPath ? "null" : bitmapSrcPath);
        } 

        // 先解析获取位图尺寸
        BitmapFactory.Options opts = getOptions(bitmapSrcPath);
        if (!verifyBitmap(opts)){
        	throw new IOException("解析位图失败");
        }
        
        // 1、读取必要尺寸的位图，减少内存占用
        int rate = calculateInSampleSize(opts,reqWidth,reqHeight);
        opts.inSampleSize = rate > 1 ? rate : 1;
        // Turning bounds-only mode off makes the same options object do a real decode; RGB_565
        // stores 2 bytes per pixel and has no alpha.
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        // temp is null when the file cannot be opened or decoded, or when it still runs out of
        // memory after the retries; the method then returns an empty stream.
        Bitmap temp = getDecodeBitmapByStream(bitmapSrcPath, opts);
        
        // 2、处理图片压缩比，控制品质
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (null != temp)
        {
        	temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            long size = baos.toByteArray().length;
            float sizeKb = size/1024.0f;
            LogUtils.d("BitmapHelper" , "压缩前 质量："+sizeKb +"kb"+" quality = 100");
            int quality = 95;
            // Each pass resets the stream and re-encodes 5 points lower while the output exceeds
            // 100 KB. Quality goes 95, 90, … down to 45 at most, so the returned JPEG can still be
            // larger than 100 KB.
            while (sizeKb > 100 && quality > 40)
            {
            	baos.reset();
            	temp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            	size = baos.toByteArray().length;
            	sizeKb = size/1024.0f;
            	LogUtils.d("BitmapHelper" , "压缩后 质量："+sizeKb +"kb"+" quality = "+quality);
            	quality -= 5;
            }
            if (!temp.isRecycled())
            {
            	temp.recycle();
            }
        }
        return baos;
    }

    public synchronized static byte[] getBitmapBytes(
        String bitmapSrcPath, 
        int reqWidth,
        int reqHeight) throws IOException
    {
    	ByteArrayOutputStream baos = getBitmapByteArrayStream(bitmapSrcPath, reqWidth, reqHeight);
        byte[] bytes = null;
        // When decoding failed the stream is empty, so the result is a zero-length array, not
        // null.
        if (null != baos)
        {
        	bytes = baos.toByteArray();
        }
        baos.close();

        return bytes;
    }
    
    public synchronized static File getBitmapFile(
        String bitmapSrcPath,
        int reqWidth,
        int reqHeight,
        String savedPath) throws Exception
    {
        // saveImageToSD closes the stream; when decoding failed the stream is empty, and an empty
        // file is written at savedPath.
        return saveImageToSD(savedPath, getBitmapByteArrayStream(bitmapSrcPath, reqWidth, reqHeight));
    }
    
    private synchronized static File saveImageToSD(String savedPath, ByteArrayOutputStream baos) throws IOException
    {
        if (null != baos)
        {
            byte[] bitmapBytes = baos.toByteArray();
            if (null != bitmapBytes)
            {
                File file = new File(savedPath);
                if (file.exists())
                {
                    file.delete();
                }
                writeToFile(bitmapBytes, file);
                baos.close();
                
                return file;
            }
        }
        return null;
    }
    
    private synchronized static void writeToFile(byte[] bytes, File file) throws IOException
    {
        ReadableByteChannel src = Channels.newChannel(new ByteArrayInputStream(bytes));
        FileOutputStream fo;
        fo = new FileOutputStream(file);

        FileChannel out = fo.getChannel();
        try
        {
            out.transferFrom(src, 0, bytes.length);
        }
        finally
        {
            fo.close();
        }

        if (null != src)
        {
            src.close();
        }
        if (null != out)
        {
            out.close();
        }
    }
    
    private synchronized static Bitmap getDecodeBitmapByStream(String bmpFile, BitmapFactory.Options opts)
    {
        Bitmap bmp = null;
        // When opts is supplied, optsTmp is the same object, so the inSampleSize doubling below
        // changes what the next attempt decodes with.
        BitmapFactory.Options optsTmp = opts;
        if (optsTmp == null)
        {
            optsTmp = new BitmapFactory.Options();
            optsTmp.inSampleSize = 1;
        }
        FileInputStream input = null;
        // 内存不足时加大采样率重试
        for (int i = 0; i < 5; i++)
        {
            try
            {
                input = new FileInputStream(bmpFile);
                bmp = BitmapFactory.decodeStream(input, null, opts);
                input.close();
                break;
            }
            catch (OutOfMemoryError e)
            {
                optsTmp.inSampleSize *= 2;
                try
                {
                    input.close();
                }
                catch (IOException e1)
                {
                }
            }
            catch (FileNotFoundException e)
            {
                break;
            }
            catch (IOException e)
            {
                break;
            }
        }
        return bmp;
    }

    /**
     * Scales to exactly w by h with separate x and y factors, so the aspect ratio is not kept. For
     * example, 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
     */
    private static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null) return null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) w * 1.0f / bitmapWidth) * 1.0f;
        float scaleHeight = ((float) h * 1.0f / bitmapHeight) * 1.0f;
        matrix.postScale(scaleWidth, scaleHeight);
       return  Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
    }
}
