/*
 * Hands each WebView download to another app instead of fetching the file: onDownloadStart wraps
 * the URL in a browsable VIEW intent, starts it from the stored Context, and shows a toast when no
 * app accepts it.
 */
package com.velvatra.common.base;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.velvatra.common.utils.ToastManager;

/**
 * 网页中的下载链接交给系统浏览器下载
 */
public class MyWebViewDownLoadListener implements DownloadListener {

    private Context mContext;

    public MyWebViewDownLoadListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets startActivity work even when mContext is not an Activity, such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance(mContext).show("未找到可以下载文件的应用");
        }
    }
}
