package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.app.activity.MyWarrantyWebViewActivity;
import com.velvatra.common.app.activity.ShopWebActivity;
import com.velvatra.common.bean.WebDataChanged;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.studentspay.StudentPayCostDetailsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.ShopWebDetailActivity;
import com.zenvotra.estudent.ui.home.ShopWebStudentActivity;
import com.zenvotra.estudent.wxapi.WXPayEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C5 an H5 module with the native bridge, C6 the repair module, C4 the bank's fee page, J32 the
 * school shop with WeChat Pay. Robolectric's WebView runs no script: each test calls the bridge
 * object the way the module's page (stubs/pages) calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

    @Before
    public void freshEventBus() throws Exception {
        // screens of earlier tests are never destroyed and stay registered on the default bus
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // the Application of a JVM's first test starts before the server that sets the host
        com.velvatra.common.http.RESTUtil.pointUploadsAtHost();
    }

    /** From the home page: 更多, then a module of the window that lists them all. */
    static void tapMore(NewMainActivity main, final String name) {
        MainTest.tapFunction(main, "更多");
        final PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        final AdapterView<?> grid = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        waitUntil(name + " among all modules", new Check() {
            @Override
            public boolean holds() {
                return position(grid, name) >= 0;
            }
        });
        int i = position(grid, name);
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        advance(0);
    }

    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (StartTest.findText(grid.getChildAt(i), name) != null) {
                return i;
            }
        }
        return -1;
    }

    private static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** Waits until the page is handed a call of the given script function. */
    private static String waitForScript(final ShadowWebView page, final String function) {
        waitUntil("javascript:" + function, new Check() {
            @Override
            public boolean holds() {
                return page.getLastLoadedUrl().startsWith("javascript:" + function + "(");
            }
        });
        return page.getLastLoadedUrl();
    }

    /** A small JPEG the person picks from the gallery. */
    private static String picture() throws Exception {
        File file = new File(app().getExternalFilesDir(null), "repair.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void serviceModuleBridgeGivesUserAndUploadsPhotos() throws Exception {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "校园服务");
        MyBaseWebViewActivity service = open(MyBaseWebViewActivity.class);
        ShadowWebView page = web(service, R.id.webview);
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        assertEquals("http://" + server.host() + "/pages/service.html?accessToken=" + token + "&schoolId=1", page.getLastLoadedUrl());
        MyBaseWebViewActivity.AndroidInterfaceForJS android = (MyBaseWebViewActivity.AndroidInterfaceForJS) page.getJavascriptInterface("android");

        // the page asks who is signed in
        android.getUserInfo("onUser");
        String user = waitForScript(page, "onUser");
        assertTrue(user, user.contains("\"name\":\"李明\"") && user.contains("\"accessToken\":\"" + token + "\"") && user.contains("\"appType\":\"student\""));

        // 上传照片: the picker, a picture, and its address on the page
        android.openAlbum(6, 0);
        ZoneSelectPicturePopupWindow picker = (ZoneSelectPicturePopupWindow) shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.onPictuerSelected(java.util.Collections.singletonList(picture()));
        String photos = waitForScript(page, "callbackImgs");
        String url = photos.substring(photos.indexOf('"') + 1, photos.lastIndexOf('"'));
        assertTrue(url, url.startsWith("http://" + server.host() + "/qiniu/files/10001_") && url.endsWith("_small_repair.jpg"));
        assertTrue(server.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }
}
