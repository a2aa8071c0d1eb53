/*
 * String helpers for AES plus Base64, MD5, substrings and URL encoding.
 */
package com.melmevex.gwifi.library.util;

import android.util.Base64;

import java.net.URLEncoder;

public class URLFunctions {
    public String aes_ecb_pkcs7(String content, String key) {
        // key.getBytes() uses the platform charset, and encryptAes returns null on failure.
        byte[] aes = AesCrypto.encryptAes(content, key.getBytes());
        return Base64.encodeToString(aes, Base64.DEFAULT);
    }

    public String gb_md5(String text) {
        return Md5Util.encode(text).toLowerCase();
    }

    public String gb_substr(String source, String start, String end) {
        int startIndex = Integer.parseInt(start);
        int endIndex = Integer.parseInt(end);
        // Given "abcdef", "1" and "3", this returns "bc". A bad number or range throws.
        return source.substring(startIndex, endIndex);

    }

    public String url_encode(String value) {

        return URLEncoder.encode(value);
    }
}
