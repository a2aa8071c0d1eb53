/*
 * Drives the app's web modules under Robolectric, from a tap on the home screen to a WebView
 * screen, checking the address each screen loads. Each test then calls the JavaScript bridge
 * object registered on that WebView directly, and waits for the javascript: URL the app loads back
 * into the page. State is shared through the test server reachable as server (its store, uploads,
 * requests and tokens) and through the app's cached login. Asynchronous work is finished by
 * polling with waitUntil or by advancing the main looper before each assertion. Popups are read as
 * the latest one shown, so the order of steps in each test matters.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.app.activity.MyWarrantyWebViewActivity;
import com.velvatra.common.app.activity.ShopWebActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.studentspay.StudentPayCostDetailsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.ShopWebDetailActivity;
import com.zenvotra.estudent.ui.home.ShopWebStudentActivity;
import com.zenvotra.estudent.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 module with the native bridge, the repair module, the bank's fee page, the school shop
 * with WeChat Pay. Robolectric's WebView runs no script: each test calls the bridge
 * object the way the module's page (stubs/pages) calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends AppTestBase {

    /** From the home page: 更多, then a module of the window that lists them all. */
    static void tapMore(NewMainActivity main, final String name) {
        // The module grid lives in a popup opened by this tap. Its cells can appear after the
        // popup shows, so the wait below polls until the named cell exists.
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
        // Clears the click guard's last time, so this item click, which comes right after the tap
        // on 更多, is not dropped as a repeat.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
        // Runs the tasks the click posted, so the module's screen start is recorded before the
        // caller opens it.
        advance(0);
    }

    /**
     * Returns the child index of the first cell whose view tree shows the text, or -1. It looks
     * only at views already laid out, so a cell that has no child view is never found.
     */
    private static int position(AdapterView<?> grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (StartTest.findText(grid.getChildAt(i), name) != null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a WebView.
     */
    private static ShadowWebView web(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    /** Waits until the page is handed a call of the given script function. */
    private static String waitForScript(final ShadowWebView page, final String function) {
        // Matches the prefix "javascript:" + function + "(", so a longer function name that merely
        // starts with the same letters does not count. The whole URL, arguments included, is
        // returned.
        waitUntil("javascript:" + function, new Check() {
            @Override
            public boolean holds() {
                return page.getLastLoadedUrl().startsWith("javascript:" + function + "(");
            }
        });
        return page.getLastLoadedUrl();
    }


    /** Calls a method of a bridge object as the page's script does. */
    private static void call(Object bridge, String method, String... args) throws Exception {
        // getMethod finds only a public method whose parameters are exactly args.length Strings. A
        // bridge method taking ints, such as openAlbum, has to be called directly instead.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getMethod(method, types);
        // Lets the call go through even when the bridge's class itself is not public, such as a
        // nested class. Exceptions thrown by the method arrive wrapped in
        // InvocationTargetException.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Bridge methods may post their work to the main thread; running the looper here lets the
        // caller see its effects at once.
        advance(0);
    }

    /** What the stand-in answers for a page address, as the WebView would load it. */
    private static String fetch(String url) throws Exception {
        // Reads the page with the JVM's own URL stack, because Robolectric's WebView never
        // fetches. The stream is closed by try-with-resources, and the body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Stops at -1, the end of the stream. Reading into a 4096-byte buffer never returns 0, so
        // the > 0 test ends the loop only there.
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Linear scan of the server's shopOrders array that returns the first entry with the same
     * orderId, or null. Every entry must carry orderId as a string.
     */
    private static com.google.gson.JsonObject order(String orderId) {
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("shopOrders")) {
            if (e.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A small JPEG the person picks from the gallery. */
    private static String picture() throws Exception {
        // The file name is the same on every call, so each call overwrites the last picture. The
        // 40 by 30 image is filled with one colour and stored as JPEG at quality 90.
        File file = new File(app().getExternalFilesDir(null), "repair.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void serviceModuleBridgeGivesUserAndUploadsPhotosAndFiles() throws Exception {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "校园服务");
        MyBaseWebViewActivity service = open(MyBaseWebViewActivity.class);
        ShadowWebView page = web(service, R.id.webview);
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        // The page address carries the cached access token and schoolId=1 as query parameters.
        assertEquals("http://" + server.host() + "/pages/service.html?accessToken=" + token + "&schoolId=1", page.getLastLoadedUrl());
        MyBaseWebViewActivity.AndroidInterfaceForJS android = (MyBaseWebViewActivity.AndroidInterfaceForJS) page.getJavascriptInterface("android");

        // the page asks who is signed in
        android.getUserInfo("onUser");
        // The bridge answers with javascript:onUser(...), whose JSON holds the signed-in user's
        // name, the same token and appType student.
        String user = waitForScript(page, "onUser");
        assertTrue(user, user.contains("\"name\":\"李明\"") && user.contains("\"accessToken\":\"" + token + "\"") && user.contains("\"appType\":\"student\""));

        // 上传照片: the picker, a picture, and its address on the page
        android.openAlbum(6, 0);
        // openAlbum posts the picture popup rather than showing it at once; the looper has to run
        // before the popup can be read.
        advance(0);
        ZoneSelectPicturePopupWindow picker = (ZoneSelectPicturePopupWindow) shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.onPictuerSelected(java.util.Collections.singletonList(picture()));
        String photos = waitForScript(page, "callbackImgs");
        String url = photos.substring(photos.indexOf('"') + 1, photos.lastIndexOf('"'));
        // The uploaded name starts with account id 10001 and ends with small_ plus the picked file
        // name, so the reduced copy is what gets sent.
        assertTrue(url, url.startsWith("http://" + server.host() + "/qiniu/files/10001_") && url.endsWith("_small_repair.jpg"));
        // The server keys each upload by the last path segment of its address.
        assertTrue(server.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // an upload that fails (its picture is gone by then): the page still gets its callback, and the dialog closes
        synchronized (server.store) {
            picker.onPictuerSelected(java.util.Collections.singletonList(picture()));
            // The reduced copy sits in the album directory under small_ plus the picked name. The
            // assertion also proves it existed before the delete.
            assertTrue(new File(com.velvatra.common.utils.PictureUtil.getAlbumDir(), "small_repair.jpg").delete());
        }
        waitUntil("the failed upload's callback", new Check() {
            @Override
            public boolean holds() {
                // A failed upload still calls back, with an empty string in place of the address.
                return "javascript:callbackImgs(\"\");".equals(page.getLastLoadedUrl());
            }
        });
        // The latest dialog, shown while uploading, must be dismissed after the failure.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // 上传附件: the file picker, a file from the storage, and its address on the page
        File form = new File(Environment.getExternalStorageDirectory(), "报修单.txt");
        java.nio.file.Files.write(form.toPath(), "3号楼201 水龙头漏水".getBytes(StandardCharsets.UTF_8));
        // openFileUpload shows its popup through a posted task, as openAlbum does.
        android.openFileUpload(3, 10, 0);
        advance(0);
        com.velvatra.commonlib.applib.filepicker.SelectFilePopupWindow choice =
                (com.velvatra.commonlib.applib.filepicker.SelectFilePopupWindow) shadowOf(app()).getLatestPopupWindow();
        // This button starts the file picker for a result. The intent is captured below so the
        // result can be routed back to the service screen.
        choice.getBtn_sleect_one().performClick();
        Intent pick = shadowOf(service).getNextStartedActivityForResult().intent;
        final com.velvatra.commonlib.applib.filepicker.FileSelectActivity picker2 =
                Robolectric.buildActivity(com.velvatra.commonlib.applib.filepicker.FileSelectActivity.class, pick).setup().get();
        final android.widget.ListView files = (android.widget.ListView) picker2.findViewById(R.id.file_select_list);
        // The storage listing fills in asynchronously.
        waitUntil("the storage's files", new Check() {
            @Override
            public boolean holds() {
                return StartTest.findText(files, "报修单.txt") != null;
            }
        });
        View row = StartTest.findText(files, "报修单.txt");
        int at = files.getPositionForView(row);
        // ListView children are indexed from the first visible row. A row at adapter position 5
        // with first visible position 3 is child 2.
        files.performItemClick(files.getChildAt(at - files.getFirstVisiblePosition()), at, files.getItemIdAtPosition(at));
        picker2.findViewById(R.id.file_select_confirm).performClick();
        assertTrue(picker2.isFinishing());
        // Robolectric does not pass results between activities by itself. This hands the picker's
        // result code and intent to the service screen as if the picker had returned.
        shadowOf(service).receiveResult(pick, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
        String filed = waitForScript(page, "callbackFilePath");
        String fileUrl = filed.substring(filed.indexOf('"') + 1, filed.lastIndexOf('"'));
        assertTrue(fileUrl, fileUrl.endsWith("_报修单.txt"));
        // The server stores the file's bytes unchanged under the name in its address.
        assertEquals("3号楼201 水龙头漏水", new String(server.uploads.get(fileUrl.substring(fileUrl.lastIndexOf('/') + 1)), StandardCharsets.UTF_8));
    }

    @Test
    public void serviceModuleBridgeScansCallsAndLeaves() throws Exception {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "校园服务");
        // A controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<MyBaseWebViewActivity> screen = openScreen(MyBaseWebViewActivity.class);
        MyBaseWebViewActivity service = screen.get();
        ShadowWebView page = web(service, R.id.webview);
        // Kept because the scan and the link checks are asserted against this address.
        String address = page.getLastLoadedUrl();
        MyBaseWebViewActivity.AndroidInterfaceForJS android = (MyBaseWebViewActivity.AndroidInterfaceForJS) page.getJavascriptInterface("android");

        // the page names itself in the title bar
        android.callAndroid("校园服务·报名");
        advance(0);
        assertTrue(texts(service).contains("校园服务·报名"));

        // 扫码签到: the scanner, and its result reloads the check page of the code's id
        android.openSweep();
        advance(0);
        // peek leaves the scanner intent queued, for the scan helper that follows.
        assertEquals("web二维码扫码", shadowOf(app()).peekNextStartedActivity().getStringExtra("ZXING_FLAG"));
        LeaveTest.scan("type:web,42");
        // The text after the comma in "type:web,42" is appended to the page address as &id=42.
        assertEquals(address + "&id=42", page.getLastLoadedUrl());

        // 联系服务中心 opens the dialler on the number; the user places the call
        android.callSomeBody("057188880000");
        // ACTION_DIAL only fills in the dialler; no call is placed.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188880000", dial.getDataString());

        // a link to another site opens in the browser, away from the bridge; the page's own links stay
        WebView view = (WebView) service.findViewById(R.id.webview);
        // A foreign address leaves the WebView for an outside view intent, and the page's last
        // loaded address stays as it was.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page.html");
        assertEquals("http://elsewhere.example/page.html", shadowOf(app()).getNextStartedActivity().getDataString());
        assertEquals(address + "&id=42", page.getLastLoadedUrl());
        // An address of the page's own server is loaded in the WebView itself.
        page.getWebViewClient().shouldOverrideUrlLoading(view, address + "&id=43");
        assertEquals(address + "&id=43", page.getLastLoadedUrl());

        // 重新登录 goes to the login screen; 返回首页 closes the page
        android.goLogin();
        assertEquals(ESLoginStudentActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // goApp with home closes this screen rather than starting another.
        android.goApp("home");
        assertTrue(service.isFinishing());
        destroy(screen);
    }

    @Test
    public void repairModuleFromMoreTakesTitleAndPhotos() throws Exception {
        NewMainActivity main = MainTest.home();
        tapMore(main, "报事报修");
        ActivityController<MyWarrantyWebViewActivity> screen = openScreen(MyWarrantyWebViewActivity.class);
        MyWarrantyWebViewActivity repair = screen.get();
        WebView view = (WebView) repair.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        LoginResp login = AppUtil.getCacheResp(app(), LoginResp.class);
        // The repair page adds from=app and the account id to the service page's parameters.
        assertEquals("http://" + server.host() + "/pages/web-repair.html?from=app&accessToken=" + login.getAccessToken()
                + "&schoolId=1&accountId=10001", page.getLastLoadedUrl());
        // the same bridge under both names
        MyWarrantyWebViewActivity.AndroidInterfaceForJS js = (MyWarrantyWebViewActivity.AndroidInterfaceForJS) page.getJavascriptInterface("JavascriptInterface");
        // Both names resolve to a bridge, so pages written for either name work.
        assertNotNull(page.getJavascriptInterface("android"));
        js.getUserInfo("onUser");
        assertTrue(waitForScript(page, "onUser").contains("\"name\":\"李明\""));

        // the page's jsaction links: 我要报修 sets the title, 拍照上传 opens the picker
        page.getWebViewClient().shouldOverrideUrlLoading(view, "jsaction://settingTitle/%E6%88%91%E8%A6%81%E6%8A%A5%E4%BF%AE");
        // The path after settingTitle/ is percent-decoded and shown as the title.
        assertTrue(texts(repair).contains("我要报修"));
        // Unlike openAlbum, this link shows the picker at once, with no looper step.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "jsaction://openImg");
        ZoneSelectPicturePopupWindow picker = (ZoneSelectPicturePopupWindow) shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.onPictuerSelected(java.util.Collections.singletonList(picture()));
        String photos = waitForScript(page, "callbackImgs");
        String url = photos.substring(photos.indexOf('"') + 1, photos.lastIndexOf('"'));
        assertTrue(server.uploads.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // closeWeb finishes the screen directly.
        js.closeWeb();
        assertTrue(repair.isFinishing());
        destroy(screen);
    }

    @Test
    public void feesOpenTheBanksPageWhichAnswersUnpaid() throws Exception {
        NewMainActivity main = MainTest.home();
        tapMore(main, "学生缴费");
        StudentPayCostDetailsActivity fees = open(StudentPayCostDetailsActivity.class);
        // the pay bar shows once the unpaid bill is in
        AttendanceTest.waitForText(fees, "去缴费");
        // The click guard is cleared again, since a click shortly before this one could make the
        // pay button ignore it.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        fees.findViewById(R.id.bt_spd_qr).performClick();
        waitForNextScreen();
        ShopWebActivity bank = open(ShopWebActivity.class);
        ShadowWebView page = web(bank, R.id.news_detail_webview);
        String url = page.getLastLoadedUrl();
        // The bank page address carries the pay code twice: as a path segment and as codEpay.
        assertEquals("http://" + server.host() + "/jf-open/payment/queryInput/YOUR_EPAY_CODE?from=scanCode/item&codEpay=YOUR_EPAY_CODE", url);
        // The WebView does not render here, so the page's content is checked by fetching the same
        // address.
        String html = fetch(url);
        assertTrue(html, html.contains("学费 5500.00元") && html.contains("未缴费"));

        // the page's bridge gives the user to a callback named as a script function, and to nothing else
        Object js = page.getJavascriptInterface("JavascriptInterface");
        // The bridge is typed as Object here, so its methods are reached by reflection.
        call(js, "getUserInfo", "onUser");
        String user = waitForScript(page, "onUser");
        assertTrue(user, user.contains("\"name\":\"李明\""));
        // A callback name containing a quote and a parenthesis is not a plain function name. After
        // 100 ms of looper time the page still shows the earlier answer, so nothing was loaded for
        // it.
        call(js, "getUserInfo", "x');alert('1");
        advance(100);
        assertEquals(user, page.getLastLoadedUrl());
    }

    @Test
    public void shopPaysTheOrderWithWeChatWhichAnswersUnpaid() throws Exception {
        NewMainActivity main = MainTest.home();
        tapMore(main, "校园商城");
        ShopWebStudentActivity shop = open(ShopWebStudentActivity.class);
        ShadowWebView page = web(shop, R.id.news_detail_webview);
        assertEquals("http://" + server.host() + "/pages/shop.html", page.getLastLoadedUrl());
        Object js = page.getJavascriptInterface("JavascriptInterface");

        // 微信支付: the order is prepared on the server and goes to WeChat, which answers on the app's entry screen
        call(js, "goToWeChatPayCallBack", "{\"orderId\":\"SO202403150001\",\"count\":2,\"mark\":\"送到3-201\"}", "payBack");
        // The pay request goes to the server first; the next screen starts only after its reply.
        waitForNextScreen();
        ActivityController<WXPayEntryActivity> answer = openScreen(WXPayEntryActivity.class);
        // The entry screen finishes itself once it has passed the answer on.
        assertTrue(answer.get().isFinishing());
        destroy(answer);
        // The entry screen's code, -2 here, reaches the page through the callback named in the
        // request.
        assertEquals("javascript:payBack('-2')", page.getLastLoadedUrl());
        com.google.gson.JsonObject order = order("SO202403150001");
        // The server stored a total of 10000 for a count of 2, and a prepay id was issued, yet the
        // order stays unpaid because no payment was confirmed.
        assertEquals(10000, order.get("total").getAsInt());
        assertTrue(order.has("prepayId"));
        assertEquals("unpaid", order.get("status").getAsString());
    }

    @Test
    public void shopPhotoGoesToTheFileServiceAndItsAddressToThePage() throws Exception {
        NewMainActivity main = MainTest.home();
        tapMore(main, "校园商城");
        ShopWebStudentActivity shop = open(ShopWebStudentActivity.class);
        ShadowWebView page = web(shop, R.id.news_detail_webview);
        Object js = page.getJavascriptInterface("JavascriptInterface");

        // 拍照: the picker, a picture, and its address on the file service to the page's callback
        call(js, "takePhoto", "onPhoto");
        // call already ran the looper, so the popup is showing by now.
        ZoneSelectPicturePopupWindow picker = (ZoneSelectPicturePopupWindow) shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        String picture = picture();
        picker.onPictuerSelected(java.util.Collections.singletonList(picture));
        String photo = waitForScript(page, "onPhoto");
        // a JavaScript string literal, its slashes escaped
        String url = photo.substring(photo.indexOf('"') + 1, photo.lastIndexOf('"')).replace("\\/", "/");
        // This photo goes to the file service's public path, not to the upload path the service
        // module uses.
        assertTrue(url, url.startsWith("http://" + server.host() + "/cs/api/cs/v0.1/public/"));
        assertTrue(server.requests.contains("POST /cs/api/cs/v0.1/public"));
        // The bytes sent are those of the picked file, with no reduced copy in between.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(picture).toPath()),
                server.uploads.get(url.substring(url.lastIndexOf('/') + 1))));

        // a refused upload (the sign-in has expired): the page gets nothing
        server.tokens.clear();
        // With the server's tokens cleared, the same upload is refused.
        picker.onPictuerSelected(java.util.Collections.singletonList(picture));
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "图片上传失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the page's last address is still the earlier photo callback, and no
        // second upload was stored.
        assertEquals(photo, page.getLastLoadedUrl());
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void shopRefusesAnUnknownOrderAndOpensDetails() throws Exception {
        NewMainActivity main = MainTest.home();
        tapMore(main, "校园商城");
        ShopWebStudentActivity shop = open(ShopWebStudentActivity.class);
        ShadowWebView page = web(shop, R.id.news_detail_webview);
        Object js = page.getJavascriptInterface("JavascriptInterface");

        // SO0 is not among the server's orders.
        call(js, "goToWeChatPayCallBack", "{\"orderId\":\"SO0\",\"count\":1,\"mark\":\"\"}", "payBack");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "订单不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refusal shows only as a toast; the pay callback is never loaded.
        assertFalse(page.getLastLoadedUrl().startsWith("javascript:payBack"));

        // 详情: the goods' page in the detail screen
        String detail = "http://" + server.host() + "/pages/web-shop-detail.html";
        // The JSON gives the detail screen both its title and its address.
        call(js, "goDetailWebView", "{\"title\":\"校园卡充值50元\",\"url\":\"" + detail + "\"}");
        ShopWebDetailActivity goods = open(ShopWebDetailActivity.class);
        // The detail screen loads the given address unchanged and shows the title in its own bar.
        assertEquals(detail, web(goods, R.id.news_detail_webview).getLastLoadedUrl());
        assertTrue(texts(goods).contains("校园卡充值50元"));
    }
}
