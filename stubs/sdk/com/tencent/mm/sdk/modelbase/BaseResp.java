/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): WeChat's
 * answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** Which kind of request this answers (ConstantsAPI.COMMAND_*). */
    public abstract int getType();
}
