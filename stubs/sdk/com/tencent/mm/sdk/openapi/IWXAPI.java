/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): the
 * app's handle on the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends the request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer, which came in the intent that opened the app's entry screen, to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
