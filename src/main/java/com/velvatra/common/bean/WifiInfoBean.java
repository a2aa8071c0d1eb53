package com.velvatra.common.bean;

/**
 * A school Wi-Fi entry (wifi/v0.1/wifiInfo). Nothing in the app calls it.
 */
public class WifiInfoBean {
}
