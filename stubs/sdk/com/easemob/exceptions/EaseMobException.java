/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the failure of a chat call,
 * with an error code. The codes are the stand-in's own; -1017 (no such group) is the one the
 * screens test for.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public static final int GENERAL_ERROR = -1;
    public static final int NOT_LOGGED_IN = -1001;
    public static final int INVALID_USER_NAME = -1002;
    public static final int INVALID_PASSWORD = -1003;
    public static final int GROUP_NOT_EXIST = -1017;
    public static final int GROUP_MEMBERS_ONLY = -1018;
    public static final int USER_IN_BLACKLIST = -1019;

    private final int errorCode;

    public EaseMobException(String message) {
        this(GENERAL_ERROR, message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
