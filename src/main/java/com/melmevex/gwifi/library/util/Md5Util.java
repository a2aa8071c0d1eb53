/*
 * Hashes text with the platform MD5 digest and writes the 16 bytes out as lowercase hex.
 */
package com.melmevex.gwifi.library.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /** The MD5 of the text's UTF-8 bytes, as 32 hex digits. */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0 to 255, and %02x pads it; for example, -1
                // gives ff and 10 gives 0a, which keeps the result at 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this is not expected; the exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
