/*
 * An exception holding an HTTP status code, or 0 when it wraps another throwable, whose message
 * and cause it then takes over; a null throwable leaves both null.
 */
package com.velvatra.commonlib.applib.xutils.http;

/**
 * 网络请求异常。exceptionCode 是服务器返回的 HTTP 状态码；连接失败、超时等网络错误为 0。
 */
public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable == null ? null : throwable.getMessage(), throwable);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
