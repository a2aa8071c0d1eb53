package com.melmevex.gwifi.library.util;

public class ResultChecker {
    /** The portal's result code 0 means success. */
    public static boolean isSuccess(CommonMsg msg) {
        return msg != null && msg.getResultCode() != null && msg.getResultCode().intValue() == 0;
    }
}
