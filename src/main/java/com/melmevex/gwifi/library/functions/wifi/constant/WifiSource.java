/*
 * Where a listed network came from; FROM_NEAR is the only value.
 */
package com.melmevex.gwifi.library.functions.wifi.constant;

public enum WifiSource {
    FROM_NEAR
}
