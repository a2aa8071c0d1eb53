/*
 * Seven public String fields, timestamp included, with no accessors, copied as they are onto
 * PayReq.
 */
package com.velvatra.common.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信支付下单结果，字段直接交给 PayReq。The JSON key of packageValue is "package".
 */
public class PayOderInfo implements Serializable {

    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * package is a Java keyword, so the field needs another name.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;
}
