/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): what
 * the app's entry screens implement to get WeChat's requests and answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
