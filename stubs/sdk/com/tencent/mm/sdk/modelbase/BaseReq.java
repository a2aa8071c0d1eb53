/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): a
 * request sent to the WeChat app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** Whether the request carries all it needs. */
    public abstract boolean checkArgs();
}
