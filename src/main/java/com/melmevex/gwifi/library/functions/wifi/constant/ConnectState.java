package com.melmevex.gwifi.library.functions.wifi.constant;

/**
 * Detailed states of a Wi-Fi connection; BaseWifi maps each onto a ConnectionStatus.
 */
public enum ConnectState {
    IDLE, CONNECTING, AUTHENTICATING, OBTAINING_IPADDR, CONNECTED, CONNECTED_GOOD, CONNECTED_BLOCK,
    CONNECTED_AUTH_DO, CONNECTED_AUTH_NO, CONNECTED_TIME_OUT, PASSWORD_ERROR, FAIL, DISCONNECTED
}
