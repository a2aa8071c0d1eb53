package com.zenvotra.estudent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvatra.common.bean.DataChanged;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with the result of a payment. The result code goes to the shop screen
 * (ShopWebStudentActivity) as a bundle on EventBus: KEY_PAY = "KEY_PAY", KEY_PAY_BACK = the code
 * (0 paid, -1 failed, -2 not paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_PAY", "KEY_PAY");
            bundle.putInt("KEY_PAY_BACK", resp.errCode);
            EventBus.getDefault().post(new DataChanged<Bundle>(bundle));
        }
        finish();
    }
}
