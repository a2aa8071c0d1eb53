package com.melmevex.gwifi.library.util;

/**
 * Broadcasts the library sends within the host app.
 */
public class BroadcastActions {
    public static final String ACTION_LOGIN_SUCCESS = "com.melmevex.gwifi.action.LOGIN_SUCCESS";
    public static final String ACTION_BIND_SUCCESS = "com.melmevex.gwifi.action.BIND_SUCCESS";
}
