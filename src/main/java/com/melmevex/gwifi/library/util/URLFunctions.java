package com.melmevex.gwifi.library.util;

import android.util.Base64;

import java.net.URLEncoder;

public class URLFunctions {
    public String aes_ecb_pkcs7(String content, String key) {
        byte[] aes = AesCrypto.encryptAes(content, key.getBytes());
        String encodeToString = Base64.encodeToString(aes, Base64.DEFAULT);
        return  encodeToString;
    }

    public String gb_md5(String aes) {
        String encode = Md5Util.encode(aes).toLowerCase();
        return encode;
    }

    public String gb_substr(String source, String start, String end) {
        int startIndex = Integer.parseInt(start);
        int i = Integer.parseInt(end);
        String substring = source.substring(startIndex, i);

        return substring;

    }

    public String url_encode(String value) {

        String encode = URLEncoder.encode(value);
        return encode;
    }
}
