package com.velvatra.commonlib.applib.easelib.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zenvotra.veducloud.R;

/**
 * Loads user avatars and other web pictures into image views; while loading and when the url
 * is empty or fails, a default picture is shown.
 */
public class EaseUserUtils {

    /**
     * A small avatar, cropped to fill the view.
     */
    public static void setUserWebAvatar(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ease_default_avatar);
            return;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.ease_default_avatar)
                .error(R.drawable.ease_default_avatar).fit().centerCrop().into(imageView);
    }

    /**
     * A large avatar (profile header), shown whole inside the view.
     */
    public static void setUserWebAvatarBigHeader(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ease_default_avatar);
            return;
        }
        Picasso.with(context).load(url).placeholder(R.drawable.ease_default_avatar)
                .error(R.drawable.ease_default_avatar).fit().centerInside().into(imageView);
    }

    /**
     * A picture shown whole, without cropping (e.g. a zoomable photo), with the given default
     * picture.
     */
    public static void setWebPictrue(Context context, String url, ImageView imageView, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(defaultRes);
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }
}
