/*
 * Saves an image from a URL into the device's picture folder. XHttpUtils.saveFileSync runs with a
 * listener: onResponse writes the response stream to a new .jpg file and reports success, and
 * onFinished shows a toast only when that result is true. After a successful write the media
 * scanner is asked to index the file so it appears in the gallery. start is synchronized on the
 * class, so two calls to it never overlap.
 */
package com.velvatra.common.task;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.XHttpUtils;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;

import java.io.File;
import java.util.UUID;

public class SaveImgTask {

    private Context mContext;
    private String imgUrl;

    public static synchronized void start(Context mContext, String imgUrl) {
        new SaveImgTask(mContext, imgUrl).doInBackground();
    }

    private SaveImgTask(Context mContext, String imgUrl) {
        this.mContext = mContext;
        this.imgUrl = imgUrl;
    }

    protected void doInBackground() {
        XHttpUtils.getInstance().saveFileSync(imgUrl, new HttpSyncListener<Boolean>() {
            @Override
            public boolean onResponse(ResponseStream result) {
                return saveFile(new File(FileUtil.getPictureFileDir(mContext)), result);
            }

            @Override
            public void onFinished(Boolean result) {
                if (result) {
                    ToastManager.getInstance(mContext).show("图片已保存至相册Pictures中");
                }
            }
        });
    }

    /**
     * 保存文件到手机
     *
     * @param target
     * @param result
     */
    public boolean saveFile(final File target, ResponseStream result) {
        boolean isOK = true;
        // A random UUID name makes every save a new file, for example "<uuid>.jpg", so an earlier
        // picture is never overwritten.
        File targetFile = new File(target, String.format("%s.%s", String.valueOf(UUID.randomUUID()), "jpg")); 
        String targetFilePath = targetFile.getAbsolutePath();
        try {
            result.readFile(targetFilePath);
            // The scan runs only after readFile returned without throwing, so a failed write never
            // reaches the gallery.
            scanPhoto(mContext, targetFilePath);//每次保存均刷新图库
        } catch (Exception e) {
            isOK = false;
            // A failed write deletes whatever part of the file was created, and the method returns
            // false.
            targetFile.delete();
        }
        return isOK;
    }

    /**
     * 更新相册
     *
     * @param ctx
     * @param imgFileName
     */
    private void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri;
        // From API 24 the file path is handed straight to the media scanner. Older versions
        // broadcast a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
            // The early return means the broadcast below is sent only on versions before API 24.
            return;
        } else {
            contentUri = Uri.fromFile(file);
        }
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

}
