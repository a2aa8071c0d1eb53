/*
 * Picks the IM server's API and socket addresses from the build's HTTP mode and exposes the IM
 * REST calls through a Retrofit client. initApi must run before any request method, because it
 * builds the OkHttp client, attaches the interceptor and creates apiService; until then apiService
 * is null. Each request method enqueues its call asynchronously and reports to the given callback.
 * The interceptor reads the cached login again for every request, so the token sent is whatever
 * the cache holds at that moment.
 */
package com.velvatra.common.im.config;

import android.content.Context;

import com.velvatra.common.config.AppConfig;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.model.FollowContactModel;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.response.GetTalksResp;
import com.velvatra.common.utils.AppUtil;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

public class Http {
    public static String IM_SOCKET_ADDR;
    private static final String IM_RELEASE_API_ADDR = "http://203.0.113.10:3000";
    private static final String IM_RELEASE_SOCKET_ADDR = "http://203.0.113.10:3002/6";
    private static final String IM_DEV_SOCKET_ADDR = "http://192.168.1.10:3002/6";
    private static final String IM_DEV_API_ADDR = "http://192.168.1.10:3000";
    private static String IM_API_ADDR;
    private APIService apiService;
    private Context context;


    static {
        // The build mode chooses release or dev addresses, and any other mode falls back to
        // release.
        switch (AppConfig.HTTP_MODE) {
            case RELEASE:
                IM_SOCKET_ADDR = IM_RELEASE_SOCKET_ADDR;
                IM_API_ADDR = IM_RELEASE_API_ADDR;
                break;
            case DEV:
                IM_SOCKET_ADDR = IM_DEV_SOCKET_ADDR;
                IM_API_ADDR = IM_DEV_API_ADDR;
                break;
            default:
                IM_SOCKET_ADDR = IM_RELEASE_SOCKET_ADDR;
                IM_API_ADDR = IM_RELEASE_API_ADDR;
                break;
        }
    }

    /**
     * The socket's address. Under the setting estudent.host (RESTUtil.hostOf) it is the API's host,
     * its port as far above the API's as in the code's own addresses (3002 over 3000).
     */
    public static String socketAddress() {
        // If hostOf leaves the API address unchanged, the built-in socket address is used as is.
        // Otherwise the socket port keeps the same offset from the API port: an override on port
        // 8000 gives 8000 + 3002 - 3000 = 8002. An override with no port counts as 80, giving 82,
        // and the socket path is kept.
        String api = RESTUtil.hostOf(IM_API_ADDR);
        if (api.equals(IM_API_ADDR)) {
            return IM_SOCKET_ADDR;
        }
        java.net.URI a = java.net.URI.create(api);
        java.net.URI socket = java.net.URI.create(IM_SOCKET_ADDR);
        int port = (a.getPort() == -1 ? 80 : a.getPort()) + socket.getPort() - java.net.URI.create(IM_API_ADDR).getPort();
        return a.getScheme() + "://" + a.getHost() + ":" + port + socket.getPath();
    }

    public Http initApi(Context context) {
        this.context = context;

        // Each initApi call builds a fresh client and replaces apiService.
        OkHttpClient okHttpClient = new OkHttpClient();

        //设置超时时间
        okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        //添加拦截器：
        okHttpClient.interceptors().add(new IMApiIntercepter());

        // The base URL also goes through hostOf, so REST calls and socketAddress follow the same
        // host override.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RESTUtil.hostOf(IM_API_ADDR))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(APIService.class);
        return this;
    }

    public void getContanct(Callback<List<GetContactsResp>> cb) {
        // Always requests the first page of contacts.
        Call<List<GetContactsResp>> call = apiService.getContacts(1);
        call.enqueue(cb);
    }

    public void getTalks(String criteria, String pagination, Callback<GetTalksResp> cb) {
        Call<GetTalksResp> call = apiService.getTalks(criteria, pagination);
        call.enqueue(cb);
    }

    public void followContact(FollowContactModel model, Callback<FollowContactResp> cb) {
        // Content-Type is supplied as a header argument to match the JSON body that Gson writes.
        Call<FollowContactResp> call = apiService.followContact("application/json", model);
        call.enqueue(cb);
    }

    public void acceptFollowContact(String contactId, Callback<FollowContactResp> cb) {
        // The PATCH has no body; the contact id only fills the path.
        Call<FollowContactResp> call = apiService.acceptFollowContact("application/json", contactId);
        call.enqueue(cb);
    }

    private interface APIService {
        @GET("/v1/social/contacts/{pageOfUnreadDialogs}")
        Call<List<GetContactsResp>> getContacts(@Path("pageOfUnreadDialogs") int pageOfUnreadDialogs);

        @GET("/v1/communications/talks/{criteria}/{pagination}")
        Call<GetTalksResp> getTalks(@Path("criteria") String criteria, @Path("pagination") String pagination);

        @POST("/v1/social/contacts")
        Call<FollowContactResp> followContact(@Header("Content-Type") String str,
                                              @Body FollowContactModel model);

        @PATCH("/v1/social/contacts/{contact}")
        Call<FollowContactResp> acceptFollowContact(@Header("Content-Type") String str,
                                                    @Path("contact") String contactId);
    }


    private class IMApiIntercepter implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Without a cached login, the request goes out unchanged and carries no token headers.
            LoginResp cacheResp = AppUtil.getCacheResp(context, LoginResp.class);
            if (cacheResp == null) {
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            Request newRequest;
            // The original method and body are kept, and only the XA and AccessToken headers are
            // added.
            newRequest = request.newBuilder()
                    .addHeader("XA", "1")
                    .addHeader("AccessToken", cacheResp.getAccessToken())
                    .method(request.method(), request.body())
                    .build();
            return chain.proceed(newRequest);
        }
    }
}
