/*
 * Stand-in for the Easemob chat SDK 2.x (not served by any registry): the result of an
 * asynchronous chat call such as login or sending a message.
 */
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    default void onProgress(int progress, String status) {
    }
}
