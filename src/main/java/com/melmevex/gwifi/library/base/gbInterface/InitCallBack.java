package com.melmevex.gwifi.library.base.gbInterface;

/**
 * Result of starting or ending the campus Wi-Fi library's session for the signed-in user.
 */
public interface InitCallBack {
    void onInitFinish();

    void onInitFailed();
}
