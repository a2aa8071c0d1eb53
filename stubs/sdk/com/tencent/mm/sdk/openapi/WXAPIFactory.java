/*
 * Stand-in for the old WeChat SDK, package com.tencent.mm.sdk (not served by any registry): makes
 * the handle on the WeChat app. The WeChat app cannot be reached from here: the handle answers
 * that it is not installed, and a request (such as a payment) is not sent, so nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAppAbsent(appId);
    }

    private static class WXAppAbsent implements IWXAPI {

        private final String appId;

        WXAppAbsent(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
