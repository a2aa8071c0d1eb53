package com.melmevex.gwifi.library.base.gbInterface;

/**
 * Result of a user-state check against the Wi-Fi portal: true when the user may go online.
 */
public interface LoginCallback {
    void onResult(boolean success);
}
