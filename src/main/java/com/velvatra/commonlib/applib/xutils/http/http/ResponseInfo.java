/*
 * Pairs a request's result with the HTTP status code it came with; both are fixed at construction.
 */
package com.velvatra.commonlib.applib.xutils.http.http;

/**
 * 请求结果：文本请求为响应正文(String)，下载为保存的文件(File)。
 */
public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
