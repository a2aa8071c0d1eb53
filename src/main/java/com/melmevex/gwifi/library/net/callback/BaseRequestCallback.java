package com.melmevex.gwifi.library.net.callback;

import okhttp3.Request;

/**
 * Callback of a request to the Wi-Fi portal (RequestHelper). Every method runs on the main thread;
 * the request passed is the one the sending call returned.
 */
public abstract class BaseRequestCallback<T> {

    public abstract void onRequestStart(Request request);

    public abstract void onRequestFailure(Request request, Exception exception);

    public abstract void onRequestSuccess(Request request, T result);
}
