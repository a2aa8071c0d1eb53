/*
 * Hashes text with MD5 and turns the 16-byte digest into hex text, one fixed-width pair of digits
 * per byte.
 */
package com.velvatra.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {
    }

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits; null gives "".
     */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking makes the signed byte 0 to 255, so 0xF0 gives "f0" rather than the
                // sign-extended "fffffff0".
                int v = b & 0xff;
                // toHexString drops leading zeros (0x0A gives "a"), so the padding keeps every
                // byte at two digits and the result at 32.
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
