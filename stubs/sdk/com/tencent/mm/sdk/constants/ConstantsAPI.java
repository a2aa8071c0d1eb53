/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): the
 * kinds of request.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
