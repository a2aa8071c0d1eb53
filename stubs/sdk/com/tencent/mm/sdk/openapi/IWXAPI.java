/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): the
 * app's handle on the WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends the request to WeChat; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
