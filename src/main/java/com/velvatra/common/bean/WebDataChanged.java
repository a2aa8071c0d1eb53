package com.velvatra.common.bean;

/**
 * EventBus event carrying a QR scan result back to the web screens; flag is the "ZXING_FLAG" the
 * scan was started with (e.g. "web二维码扫码"). A separate type from DataChanged, so that
 * subscribers of DataChanged do not receive it.
 */
public class WebDataChanged<T> {

    public T msg;

    public String flag;

    public WebDataChanged(T msg, String flag) {
        this.msg = msg;
        this.flag = flag;
    }
}
