/*
 * Way a network authenticates; NO_AUTH is the only value.
 */
package com.melmevex.gwifi.library.functions.wifi.constant;

public enum AuthType {
    NO_AUTH
}
