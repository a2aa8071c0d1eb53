/*
 * Public fields for one QR code entry. longitude, latitude and timestamp are Strings, so callers
 * parse them before use.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class QRcodeBean implements Serializable {
    public String rid;
    public String url;
    public int type;
    public String name;
    public String address;
    public String longitude;
    public String latitude;
    public String timestamp;
}
