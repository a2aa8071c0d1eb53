package com.melmevex.gwifi.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.net.callback.BaseRequestCallback;
import com.velvatra.common.http.RESTUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests to the campus Wi-Fi portal. Each is a form POST answered with a CommonMsg; the
 * callback gets the answer's text on the main thread. The portal's address goes through the
 * setting (RESTUtil.hostOf), which points it at this machine.
 */
public class RequestHelper {

    private static final String PORTAL = "http://portal.gwifi.example/api/portal/v1/";
    private static final String RECHARGE = "http://portal.gwifi.example/portal/recharge.html";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** Opens the library's session with the portal: the app's credentials (signed) and the host's user. */
    public static Request sendLoginRequest(String appId, String appSecret, String userToken, String accountId, BaseRequestCallback<String> callback) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        FormBody form = new FormBody.Builder()
                .add("appId", appId)
                .add("timestamp", timestamp)
                .add("sign", new URLFunctions().gb_md5(appId + appSecret + timestamp))
                .add("token", userToken)
                .add("accountId", accountId)
                .add("deviceName", DeviceConfig.getInstance().getDeviceName())
                .build();
        return post(RESTUtil.hostOf(PORTAL) + "login", form, null, callback);
    }

    /** Whether the user may go online from this device now (plan, trial time, binding). */
    public static Request requestCheckUserState(Context context, BaseRequestCallback<String> callback, Object tag) {
        DeviceInfoHelper device = DeviceInfoHelper.from(context);
        FormBody form = new FormBody.Builder()
                .add("userToken", UserPrefs.getInstance().getUserToken())
                .add("sn", DeviceConfig.getInstance().getSerialNumber())
                .add("mac", device.getMacAddress())
                .add("ip", device.getIpAddress())
                .add("ssid", device.getSsid())
                .build();
        return post(RESTUtil.hostOf(PORTAL) + "user/check", form, tag, callback);
    }

    /** Asks the portal to let the device online for the minutes at the given up/down rates (kbit/s). */
    public static Request sendAuthRequest(BaseRequestCallback<String> callback, Integer minutes, Integer upRate, Integer downRate, Integer type, String extra) {
        FormBody form = new FormBody.Builder()
                .add("userToken", UserPrefs.getInstance().getUserToken())
                .add("minutes", String.valueOf(minutes))
                .add("upRate", String.valueOf(upRate))
                .add("downRate", String.valueOf(downRate))
                .add("type", String.valueOf(type))
                .add("extra", extra == null ? "" : extra)
                .add("mac", DeviceInfoHelper.from(GBApplication.instance()).getMacAddress())
                .build();
        return post(RESTUtil.hostOf(PORTAL) + "auth", form, null, callback);
    }

    /** Binds the user through the third party the portal named (its url). */
    public static Request sendThirdAuthRequest(Context context, String url, BaseRequestCallback<String> callback, String extra) {
        FormBody form = new FormBody.Builder()
                .add("userToken", UserPrefs.getInstance().getUserToken())
                .add("mac", DeviceInfoHelper.from(context).getMacAddress())
                .add("extra", extra == null ? "" : extra)
                .build();
        return post(RESTUtil.hostOf(url), form, null, callback);
    }

    /** The portal's recharge page for a phone. */
    public static String getRechargeUrl(String phone) {
        return RESTUtil.hostOf(RECHARGE) + "?phone=" + new URLFunctions().url_encode(phone == null ? "" : phone);
    }

    /** Cancels the requests sent under the tag that are still waiting or running. */
    public static void cancelRequest(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private static Request post(String url, FormBody form, Object tag, final BaseRequestCallback<String> callback) {
        Request.Builder builder = new Request.Builder().url(url).post(form);
        if (tag != null) {
            builder.tag(tag);
        }
        final Request request = builder.build();
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onRequestStart(request);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int status = response.code();
                final String body = response.body() == null ? "" : response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status / 100 == 2) {
                            callback.onRequestSuccess(request, body);
                        } else {
                            callback.onRequestFailure(request, new IOException("HTTP " + status));
                        }
                    }
                });
            }
        });
        return request;
    }
}
