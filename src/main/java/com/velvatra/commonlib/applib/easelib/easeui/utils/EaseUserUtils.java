package com.velvatra.commonlib.applib.easelib.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velvatra.common.utils.PicassoUtil;
import com.zenvotra.veducloud.R;

/**
 * Loads user avatars and other web pictures into image views.
 */
public class EaseUserUtils {

    /**
     * A small avatar, cropped to fill the view; the default avatar when the url is empty or the
     * picture cannot be loaded.
     */
    public static void setUserWebAvatar(Context context, String url, ImageView imageView) {
        PicassoUtil.getPicasso(context).loadUrl(url, R.drawable.ease_default_avatar, imageView);
    }

    /**
     * A large avatar (profile header), shown whole inside the view.
     */
    public static void setUserWebAvatarBigHeader(Context context, String url, ImageView imageView) {
        PicassoUtil.getPicasso(context).loadHeaderIconUrl(url, imageView);
    }

    /**
     * A picture shown whole, without cropping (e.g. a zoomable photo), with the given
     * placeholder while it loads and when it fails.
     */
    public static void setWebPictrue(Context context, String url, ImageView imageView, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultRes);
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }
}
