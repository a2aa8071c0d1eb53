package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images (web addresses or local file paths) into image views in the background,
 * scaled down to fit a square of the size given at construction, with memory and disk caches.
 * While a load runs the view shows the loading image. setExitTasksEarly(true) pauses this
 * fetcher's loads (e.g. while its screen is in the background); false resumes them.
 */
public class ImageFetcher {

    private final Context mContext;
    private final int mImageSize;
    private int mLoadingImage;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mImageSize = imageSize;
    }

    /**
     * Drawable shown while an image loads and when it cannot be loaded.
     */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Picasso picasso = Picasso.with(mContext);
        if (TextUtils.isEmpty(url)) {
            picasso.cancelRequest(imageView);
            if (mLoadingImage != 0) {
                imageView.setImageResource(mLoadingImage);
            } else {
                imageView.setImageDrawable(null);
            }
            return;
        }
        RequestCreator request = url.startsWith("/") ? picasso.load(new File(url)) : picasso.load(url);
        if (mLoadingImage != 0) {
            request = request.placeholder(mLoadingImage).error(mLoadingImage);
        }
        if (mImageSize > 0) {
            request = request.resize(mImageSize, mImageSize).centerInside().onlyScaleDown();
        }
        request.tag(this).into(imageView);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        if (exitTasksEarly) {
            Picasso.with(mContext).pauseTag(this);
        } else {
            Picasso.with(mContext).resumeTag(this);
        }
    }
}
