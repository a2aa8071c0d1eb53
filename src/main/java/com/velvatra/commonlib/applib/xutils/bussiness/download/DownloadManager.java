/*
 * Turns three kinds of single-file download request into a URL plus request headers. All three
 * hand them to one shared HttpUtils through download(). Nothing is tracked or stored here: the
 * returned HttpHandler is the caller's only handle for cancelling, and results arrive only through
 * the caller's callback.
 */
package com.velvatra.commonlib.applib.xutils.bussiness.download;

import android.content.Context;

import com.velvatra.common.enums.FileType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.commonlib.applib.xutils.common.LogUtils;
import com.velvatra.commonlib.applib.xutils.http.HttpUtils;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;

import java.io.File;

/**
 * 单个文件下载(安装包、个人空间文件)。已有的部分文件从末尾续传；文件已完整时
 * 服务器回应 416，回调 onFileExists。
 */
public class DownloadManager {

    /**
     * Static, so every DownloadManager instance sends its requests through the same client
     * configuration with a 30 000 ms timeout.
     */
    private static final HttpUtils HTTP_UTILS = new HttpUtils().configTimeout(30 * 1000);

    /**
     * 下载不需要 Context，保留此构造以便调用方统一创建。
     */
    public DownloadManager(Context context) {
    }

    /**
     * 下载 url 到 target。
     */
    public HttpHandler<File> addNewDownload(String url, String fileName, String target, RequestCallBack<File> callback) {
        return download(url, fileName, target, new RequestParams(), callback);
    }

    /**
     * 下载个人空间中的文件：文件服务地址(上传地址)/objectId，附 fileType 与 accessToken 请求头。
     */
    public HttpHandler<File> addNewDownload(String fileName, String target, String token, FileType fileType,
                                            String objectId, RequestCallBack<File> callback) {
        String base = RESTUtil.getRest().getUploadUrl();
        // Removes a single trailing slash so the join below has exactly one separator. For
        // example, "base/" with objectId "abc" gives "base/abc", not "base//abc". Only one slash
        // is stripped.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // A null fileType falls back to FileType.UNKNOW.value(), so the fileType query parameter
        // is always present.
        String url = base + "/" + objectId + "?fileType=" + (fileType == null ? FileType.UNKNOW.value() : fileType.value());
        RequestParams params = new RequestParams();
        // The token goes in a header, not the URL. A null token is passed to addHeader unchanged.
        params.addHeader("accessToken", token);
        return download(url, fileName, target, params, callback);
    }

    /**
     * 下载公共文件，url 为文件自带的地址，附 accessToken 请求头。
     */
    public HttpHandler<File> addOfficialNewDownload(String fileName, String target, String token, String url,
                                                    RequestCallBack<File> callback) {
        RequestParams params = new RequestParams();
        params.addHeader("accessToken", token);
        return download(url, fileName, target, params, callback);
    }

    private HttpHandler<File> download(String url, String fileName, String target, RequestParams params,
                                       RequestCallBack<File> callback) {
        LogUtils.i("下载 " + fileName + ": " + url + " -> " + target);
        // The true flag makes HttpUtils continue from the end of any partial file already at
        // target instead of starting over.
        return HTTP_UTILS.download(url, target, params, true, callback);
    }
}
