/*
 * Connection mode for joining a network; TRY_CONNECT is the only value.
 */
package com.melmevex.gwifi.library.util;

public enum ConnectMode {
    TRY_CONNECT
}
