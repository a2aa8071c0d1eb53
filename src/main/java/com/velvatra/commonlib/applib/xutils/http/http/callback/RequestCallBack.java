/*
 * Base class for the listeners of a request. Subclasses must supply onSuccess and onFailure. They
 * may also override the start, cancel, progress and file-exists hooks; all of these do nothing by
 * default except onFileExists.
 */
package com.velvatra.commonlib.applib.xutils.http.http.callback;

import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;

/**
 * 请求回调，全部在主线程执行。onSuccess 与 onFailure 必须实现，其余按需覆盖。
 */
public abstract class RequestCallBack<T> {

    /**
     * Holds any object the caller attaches to tell callbacks apart; this class only stores it.
     */
    private Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    /**
     * @param total       总字节数，未知时为 -1
     * @param current     已传输的字节数
     * @param isUploading true 表示上传进度，false 表示下载进度
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /**
     * 断点续传时服务器回应 416，说明目标文件已完整下载。默认按 416 失败处理，
     * 调用方据此打开或安装已存在的文件；需要区分的调用方覆盖此方法。
     */
    public void onFileExists(String path) {
        // Reports a 416 HttpException through onFailure, with the path in its message.
        onFailure(new HttpException(416, "文件已存在: " + path), "文件已存在");
    }
}
