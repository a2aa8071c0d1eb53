/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.melmevex.gwifi.library.util;

public class StringUtil2 {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
