package com.zenvotra.estudent;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.functions.loading.GBMainActivity;
import com.melmevex.gwifi.library.functions.web.WebPageActivity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.FunctionManagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Campus Wi-Fi login: the library's session with the Wi-Fi portal's stand-in, the user-state
 * check, which the portal (a billing service) answers with no plan and no trial time left, and
 * the library's recharge offer.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest extends AppTestBase {

    @Before
    public void noLibrarySession() {
        // the library's singleton outlives the screens and the session of earlier tests
        GBApplication.getInstance().setCurrentActivity(null);
        GBApplication.getInstance().logOut(app(), new com.melmevex.gwifi.library.base.gbInterface.InitCallBack() {
            @Override
            public void onInitFinish() {
            }

            @Override
            public void onInitFailed() {
            }
        });
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Home → 更多 → 校园WiFi: the library's session opens with the portal, then its main screen. */
    private static GBMainActivity openWifi() {
        NewMainActivity main = MainTest.home();
        WebTest.tapMore(main, "校园WiFi");
        waitForNextScreen();
        return open(GBMainActivity.class);
    }

    @Test
    public void unpaidUserIsOfferedTheRechargePage() throws Exception {
        final GBMainActivity wifi = openWifi();
        assertTrue(GBApplication.getInstance().isLogin());
        JsonObject user = server.store.getAsJsonArray("gwifiUsers").get(0).getAsJsonObject();
        assertTrue(user.has("userToken"));

        // 一键上网: the portal finds no plan and no trial time left
        wifi.findViewById(com.melmevex.gwifi.lib.R.id.one_key_connect_btn).performClick();
        waitUntil("the portal's answer", new Check() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(com.melmevex.gwifi.lib.R.id.content) != null
                        && text(d, com.melmevex.gwifi.lib.R.id.content).length() > 0;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("您今天的试用时长已满，是否充值或办理业务？", text(offer, com.melmevex.gwifi.lib.R.id.content));
        assertEquals("未认证", ((TextView) wifi.findViewById(com.melmevex.gwifi.lib.R.id.online_state)).getText().toString());

        // 充值办理: the portal's recharge page for the user's phone
        offer.findViewById(com.melmevex.gwifi.lib.R.id.okBtn).performClick();
        WebPageActivity recharge = open(WebPageActivity.class);
        String url = shadowOf((WebView) recharge.findViewById(com.melmevex.gwifi.lib.R.id.webview)).getLastLoadedUrl();
        assertEquals("http://" + server.host() + "/portal/recharge.html?phone=13800000001", url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("未开通套餐") && page.contains("包月套餐 30.00元"));
        }
        // the request to go online that comes with the offer is refused as well
        waitUntil("the refused request to go online", new Check() {
            @Override
            public boolean holds() {
                return server.requests.contains("POST /api/portal/v1/auth");
            }
        });
        assertFalse(user.has("onlineMinutes"));
    }

    @Test
    public void trialTimeLetsTheUserOnlineWithItsNotice() {
        // what the portal's operator grants: trial time left today (no plan is bought here)
        server.store.getAsJsonArray("gwifiUsers").get(0).getAsJsonObject().addProperty("trialMinutesLeft", 30);
        GBMainActivity wifi = openWifi();
        wifi.findViewById(com.melmevex.gwifi.lib.R.id.one_key_connect_btn).performClick();
        waitForNextScreen();
        com.melmevex.gwifi.library.functions.loading.LoginResultActivity notice = open(com.melmevex.gwifi.library.functions.loading.LoginResultActivity.class);
        assertTrue(texts(notice).contains("您正在试用校园WiFi，今日剩余30分钟"));
        assertEquals("已认证，可以上网", ((TextView) wifi.findViewById(com.melmevex.gwifi.lib.R.id.online_state)).getText().toString());
        assertTrue(com.melmevex.gwifi.library.util.DeviceConfig.getInstance().isConnected());
    }

    @Test
    public void wrongAppSecretIsRefused() {
        NewMainActivity main = MainTest.home();
        // the grid editor (更多 → 编辑) gives the library another secret than the home page does
        MainTest.tapFunction(main, "更多");
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.tv_more_bj).performClick();
        final FunctionManagerActivity editor = open(FunctionManagerActivity.class);
        final androidx.recyclerview.widget.RecyclerView all = (androidx.recyclerview.widget.RecyclerView) editor.findViewById(R.id.all_rv);
        waitUntil("校园WiFi among the modules", new Check() {
            @Override
            public boolean holds() {
                if (StartTest.findText(all, "校园WiFi") != null) {
                    return true;
                }
                // the person scrolls down the list
                all.scrollBy(0, 200);
                return false;
            }
        });
        View wifi = StartTest.findText(editor.getWindow().getDecorView(), "校园WiFi");
        while (wifi.getId() != R.id.func_parent) {
            wifi = (View) wifi.getParent();
        }
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        wifi.performClick();
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "请检查网络".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(GBApplication.getInstance().isLogin());
        assertTrue(server.requests.contains("POST /api/portal/v1/login"));
    }
}
