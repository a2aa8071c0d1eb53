package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 七牛上传凭证。baseUrl + "/" + key is the address of an uploaded file.
 * The 校园圈 call answers with token, the 七牛 call with uptoken.
 */
public class ImageUploadToken implements Serializable {

    private String token;
    private String uptoken;
    private String baseUrl;

    public String getToken() {
        return token;
    }

    public String getUptoken() {
        return uptoken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
