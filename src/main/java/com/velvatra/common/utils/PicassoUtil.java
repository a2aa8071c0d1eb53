/*
 * Loads images into views through Picasso and shows a default drawable when the source is empty.
 * One shared instance keeps a mode flag that getPicasso and getPicassoToken set. Each load then
 * asks picasso() for either the global Picasso or one whose HTTP client adds an access-token
 * header, read from the cached login response. Public loaders pick a default drawable and a
 * scaling mode. They route empty URLs, missing files and non-positive resource ids to the emptyUrl
 * methods, which load the default instead. initCustomerPicasso replaces the global Picasso with
 * one whose client sets a Referer header on its requests.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.widget.ImageViewTarget;
import com.zenvotra.veducloud.R;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;

/**
 * Function: 图片加载 单例
 */
public class PicassoUtil {

    /**
     * Created once with the first Context passed in; contexts given to later getter calls are
     * ignored.
     */
    private static PicassoUtil mPicassoUtil;
    private Context mContext;
    /**
     * Shared by every caller of the singleton, so the mode is set by whichever getter ran last. A
     * reference obtained from getPicassoToken loads anonymously once anyone has called getPicasso
     * after it.
     */
    private boolean isAuthentication;
    /**
     * Kept with mTokenPicassoToken so that repeated loads under an unchanged token reuse one
     * Picasso and its memory cache instead of building one per request.
     */
    private Picasso mTokenPicasso;
    private String mTokenPicassoToken;

    private PicassoUtil(Context mContext) {
        this.mContext = mContext;
    }

    public static PicassoUtil getPicasso(Context mContext) {
        if (mPicassoUtil == null) {
            synchronized (PicassoUtil.class) {
                if (mPicassoUtil == null) {
                    mPicassoUtil = new PicassoUtil(mContext);
                }
            }
        }
        // Set on every call, not only on creation, so the returned instance loads without the
        // token header.
        mPicassoUtil.isAuthentication = false;
        return mPicassoUtil;
    }

    public static PicassoUtil getPicassoToken(Context mContext) {
        if (mPicassoUtil == null) {
            synchronized (PicassoUtil.class) {
                if (mPicassoUtil == null) {
                    mPicassoUtil = new PicassoUtil(mContext);
                }
            }
        }
        // Switches the shared instance to token mode; loads still go out anonymously while no
        // token is cached.
        mPicassoUtil.isAuthentication = true;
        return mPicassoUtil;
    }

    private String getAccessToken() {
        // Read on every load rather than stored, so a token obtained or changed after login is
        // picked up by the next load; null when no login response is cached.
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,LoginResp.class);
        if(mLoginResp == null) {
            return null;
        }
        return mLoginResp.getAccessToken();
    }

    /**
     * With a token, a Picasso with its own OkHttpClient is built once per token and reused. Without a token, or
     * in anonymous mode, the global Picasso is used.
     */
    private Picasso picasso() {
        if (isAuthentication) {
            final String token = getAccessToken();
            // An empty or missing token gives the same global instance as anonymous mode.
            if (TextUtils.isEmpty(token)) {
                return Picasso.with(mContext);
            } else {
                // Example: token "a" builds an instance, and later loads with "a" return it. Once
                // the cache holds "b", the "a" instance is shut down and a new one is built for
                // "b".
                if (mTokenPicasso != null && token.equals(mTokenPicassoToken)) {
                    return mTokenPicasso;
                }
                if (mTokenPicasso != null) {
                    // Shut down before replacement so the instance tied to an outdated token
                    // releases its cache and threads.
                    mTokenPicasso.shutdown();
                }
                OkHttpClient ok = new OkHttpClient();
                // The interceptor captures this token, so each instance only sends the token it
                // was built for. As a network interceptor it runs on requests that reach the
                // network, not on responses served from cache.
                ok.networkInterceptors().add(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request newRequest = chain.request().newBuilder()
                                .addHeader("accessToken", token)//需要传的令牌字段
                                .build();
                        return chain.proceed(newRequest);
                    }
                });
                // Only the downloader is customised, on a fresh OkHttpClient, so the Referer set
                // up by initCustomerPicasso is not added to these requests.
                mTokenPicasso = new Picasso.Builder(mContext).downloader(new OkHttpDownloader(ok))
                        .build();
                mTokenPicassoToken = token;
                return mTokenPicasso;
            }
        } else {
            return Picasso.with(mContext);
        }

    }

    /**
     * Must run before anything calls Picasso.with, because Picasso refuses to set its singleton
     * once one exists. Afterwards every anonymous-mode load goes through this client.
     */
    public void initCustomerPicasso() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Added as an application interceptor, so it runs once per call, even when the response
        // comes from cache.
        okHttpClient.interceptors().add(new CustomerInterceptor());
        Picasso picasso = new Picasso.Builder(mContext)
                .downloader(new OkHttpDownloader(okHttpClient))
                .build();
        Picasso.setSingletonInstance(picasso);
    }

    public void loadUrl(String uri, int defResId, ImageView target) {
        if (TextUtils.isEmpty(uri)) {
            emptyUrl(defResId, target);
        } else {
            // fit() waits until the ImageView is measured and scales the image to that size;
            // centerCrop fills the box and crops the overflow.
            picasso().load(uri).placeholder(defResId).error(defResId).fit()
                    .centerCrop().into(target);
        }
    }

    private void loadUrlCallback(String uri, int defResId, ImageView target, Callback callback) {
        if (TextUtils.isEmpty(uri)) {
            // The default is loaded through Picasso here too, so the callback still gets a result
            // for an empty uri.
            emptyUrlCallback(defResId, target, callback);
        } else {
            picasso().load(uri).placeholder(defResId).error(defResId).fit()
                    .centerCrop().into(target, callback);
        }
    }

    //带进度条加载图片
    public void loadUrlLoading(String uri, int defResId, ImageView ivPhoto, ProgressBar pbLoadingBar) {
        Target targetLoading = new ImageViewTarget(ivPhoto, pbLoadingBar);
        if (TextUtils.isEmpty(uri)) {
            emptyUrlLoading(defResId, targetLoading);
        } else {
            // With no placeholder(), the target's prepare step gets no drawable; on failure it
            // receives defResId.
            picasso().load(uri).error(defResId).into(targetLoading);
        }
    }

    private void loadUrl(File path, int defResId, ImageView target) {
        // A null path or a file not on disk shows the default instead of letting Picasso fail.
        if (path == null || !path.exists()) {
            emptyUrl(defResId, target);
        } else {
            picasso().load(path).placeholder(defResId).error(defResId).fit()
                    .centerCrop().into(target);
        }
    }

    private void loadUrl(int resId, int defResId, ImageView target) {
        // Zero and negative ids count as absent, since valid resource ids are positive.
        if (resId <= 0) {
            emptyUrl(defResId, target);
        } else {
            picasso().load(resId).placeholder(defResId).error(defResId).fit()
                    .centerCrop().into(target);
        }
    }

    public void loadUrl(String uri, int defResId, int wh, ImageView target) {
        if (TextUtils.isEmpty(uri) || "".equals(uri)) {
            emptyUrl(defResId, target);
        } else {
            // Decodes to a wh×wh square, centre-cropped: wh = 120 gives a 120×120 bitmap whatever
            // the view size.
            picasso().load(uri).placeholder(defResId).error(defResId).resize(wh, wh).centerCrop()
                    .into(target);
        }
    }

    public void loadRoundUrl(String uri, int defResId, ImageView target) {
        //未传默认图时使用默认值
        if (defResId == 0) {
            defResId = R.drawable.pic_moren;
        }
        if (uri == null || "".equals(uri)) {
            // Cancelling first keeps a still-running download for an earlier uri from overwriting
            // the default when it finishes.
            picasso().cancelRequest(target);
            target.setImageResource(defResId);
        } else {
            // CircleTransform applies only to the loaded image; the placeholder and error
            // drawables are shown unchanged.
            picasso().load(uri).placeholder(defResId).error(defResId).transform(new CircleTransform()).into(target);
        }
    }

    private void loadUrl(File path, int defResId, int wh, ImageView target) {
        if (path == null || !path.exists()) {
            emptyUrl(defResId, target);
        } else {
            picasso().load(path).placeholder(defResId).error(defResId).resize(wh, wh).centerCrop()
                    .into(target);
        }
    }

    private void loadUrl(int resId, int defResId, int wh, ImageView target) {
        if (resId <= 0) {
            emptyUrl(defResId, target);
        } else {
            picasso().load(resId).placeholder(defResId).error(defResId).resize(wh, wh).centerCrop()
                    .into(target);
        }
    }

    /**
     * Loading the default through Picasso, rather than setting it directly, also cancels an
     * earlier request on the same target. defResId must be a nonzero drawable id, because Picasso
     * rejects 0.
     */
    private void emptyUrl(int defResId, ImageView target) {
        picasso().load(defResId).into(target);
    }

    private void emptyUrlCallback(int defResId, ImageView target, Callback callback) {
        picasso().load(defResId).into(target, callback);
    }

    private void emptyUrlLoading(int defResId, Target targetLoading) {
        picasso().load(defResId).into(targetLoading);
    }


    public void loadIconUrl(String uri, ImageView target) {
        loadUrl(uri, R.drawable.app_defaultimg, target);
    }

    public void loadPeopleUrl(String uri, ImageView target) {
        loadUrl(uri, R.drawable.app_defaultimg, target);
    }

    public void loadPeopleUrlCallback(String uri, ImageView target, Callback callback) {
        loadUrlCallback(uri, R.drawable.app_defaultimg, target, callback);
    }

    public void loadIconUrl(String uri, ImageView target, boolean isGif, boolean scrolling,
                            Picasso mPicasso) {
        // GIF entries go through the shared picasso() with no offline policy; the passed mPicasso
        // is used only for other images.
        if (isGif) {
            loadUrl(uri, R.drawable.zone_img_default, target);
        } else {
            if (TextUtils.isEmpty(uri)) {
                emptyUrl(R.drawable.zone_img_default, target);
            } else {
                // While the list scrolls, NetworkPolicy.OFFLINE serves the image from cache only
                // and otherwise shows the error drawable, so no download starts for rows that
                // scroll past.
                if (scrolling) {
                    mPicasso.load(uri).placeholder(R.drawable.zone_img_default)
                            .error(R.drawable.zone_img_default).networkPolicy(NetworkPolicy.OFFLINE).fit()
                            .centerCrop().into(target);
                } else {
                    mPicasso.load(uri).placeholder(R.drawable.zone_img_default)
                            .error(R.drawable.zone_img_default).fit()
                            .centerCrop().into(target);
                }
            }
        }
    }

    public void loadIconUrlCatech(String uri, boolean scrolling,
                                  Picasso mPicasso) {
        if (!scrolling && !TextUtils.isEmpty(uri)) {
            // fetch() warms the caches without a target, so a later offline load made during
            // scrolling can find the image; it is skipped while scrolling and for empty uris.
            mPicasso.load(uri).fetch();
        }
    }

    public void loadIconUrl(File path, ImageView target) {
        loadUrl(path, R.drawable.app_defaultimg, target);
    }

    public void loadIconUrl(int resId, ImageView target) {
        loadUrl(resId, R.drawable.app_defaultimg, target);
    }

    public void loadIconUrl(String uri, int wh, ImageView target) {
        loadUrl(uri, R.drawable.app_defaultimg, wh, target);
    }

    public void loadIconUrl(String uri, int wh, int kind, ImageView target) {
        int defResId = R.drawable.info_moren;
        if (TextUtils.isEmpty(uri) || "".equals(uri)) {
            emptyUrl(defResId, target);
        }else {
            // centerInside scales the whole image to fit within wh×wh, keeping its aspect ratio
            // without cropping: 400×200 with wh = 100 gives 100×50.
            picasso().load(uri).placeholder(defResId).error(defResId).resize(wh, wh).centerInside()
                    .into(target);
        }
    }

    public void loadHeaderIconUrl(String uri, ImageView target) {
        int defResId = R.drawable.info_moren;
        if (TextUtils.isEmpty(uri) || "".equals(uri)) {
            emptyUrl(defResId, target);
        }else {
            // Same fitting as above, but bounded by the measured view size via fit() instead of a
            // fixed square.
            picasso().load(uri).placeholder(defResId).error(defResId).fit().centerInside()
                    .into(target);
        }
    }

    public void loadIconUrl(File path, int wh, ImageView target) {
        loadUrl(path, R.drawable.app_defaultimg, wh, target);
    }

    public void loadIconUrl(int resId, int wh, ImageView target) {
        loadUrl(resId, R.drawable.app_defaultimg, wh, target);
    }

    public void loadPicUrl(String uri, ImageView target) {
        loadUrl(uri, R.drawable.pic_moren, target);
    }

    public void loadPicUrl(File path, ImageView target) {
        loadUrl(path, R.drawable.pic_moren, target);
    }

    public void loadPicUrl(int resId, ImageView target) {
        loadUrl(resId, R.drawable.pic_moren, target);
    }

    public void loadPicUrl(String uri, int wh, ImageView target) {
        loadUrl(uri, R.drawable.pic_moren, wh, target);
    }

    public void loadPicUrl(File path, int wh, ImageView target) {
        loadUrl(path, R.drawable.pic_moren, wh, target);
    }

    public void loadPicUrl(int resId, int wh, ImageView target) {
        loadUrl(resId, R.drawable.pic_moren, wh, target);
    }

    /**
     * Sets Referer on each request made by the global Picasso from initCustomerPicasso; header()
     * replaces any Referer already present rather than adding a second one.
     */
    private static class CustomerInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Referer", "http://video.example")
                    .method(original.method(), original.body());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

}
