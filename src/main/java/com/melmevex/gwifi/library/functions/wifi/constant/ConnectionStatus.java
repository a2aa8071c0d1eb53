/*
 * Three coarse states of a Wi-Fi connection, from disconnected to connected.
 */
package com.melmevex.gwifi.library.functions.wifi.constant;

public enum ConnectionStatus {
    DISCONNECTED, CONNECTING, CONNECTED
}
