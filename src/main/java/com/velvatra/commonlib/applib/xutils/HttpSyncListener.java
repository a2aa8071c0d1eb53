/*
 * Callback pair: onResponse handles the stream in the background, onFinished receives the outcome.
 */
package com.velvatra.commonlib.applib.xutils;

import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;

/**
 * 异步请求接口
 */
public interface HttpSyncListener<T> {

    public boolean onResponse(ResponseStream stream);
    /**
     * 请求结束
     */
    public void onFinished(Boolean isUsed);
}
