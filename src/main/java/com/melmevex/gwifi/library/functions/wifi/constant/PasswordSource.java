/*
 * Where a network's password came from; FROM_UNKNOWN is the only value.
 */
package com.melmevex.gwifi.library.functions.wifi.constant;

public enum PasswordSource {
    FROM_UNKNOWN
}
