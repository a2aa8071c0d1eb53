package com.velvatra.common.bean;

/**
 * Device info sent at login as JSON text, e.g. {"imei":"..."}.
 */
public class LoginPostYmInfoEntity {

    private String imei;

    public void setImei(String imei) {
        this.imei = imei;
    }
}
