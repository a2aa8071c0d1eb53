/*
 * Holds one slide's image settings and click listener, set through chained setters that each
 * return the same object. A subclass builds its view in getView and calls bindEventAndShow. That
 * method always attaches the click handler. When there is a target ImageView, it then loads mUrl
 * into it with Picasso, using the placeholder, error image and scale type set earlier. The load
 * result decides the page's visibility: success shows it, and failure hides it only when error
 * views are off.
 */
package com.velvatra.commonlib.applib.adver.slideview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 轮播中的一页：子类在 getView 中建出页面，再调用 bindEventAndShow 绑定点击并加载图片。
 * getBundle 可带上该页的数据，点击时在 OnSliderClickListener 中取回。
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    /**
     * Created once and returned by getBundle, so callers put their data into this same Bundle.
     */
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    /**
     * 0 means no resource set; the zero checks below skip it, as they do for the error image.
     */
    private int mEmptyPlaceHolderRes;
    private int mErrorPlaceHolderRes;
    private boolean mShowErrorView = true;
    private ScaleType mScaleType = ScaleType.Fit;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /** 地址为空时显示的图片 */
    public BaseSliderView showImageResForEmpty(int resId) {
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    /** 加载失败时显示的图片 */
    public BaseSliderView showImageResForError(int resId) {
        mErrorPlaceHolderRes = resId;
        return this;
    }

    /** false 时加载失败的页面整体隐藏 */
    public BaseSliderView isShowErrorView(boolean show) {
        mShowErrorView = show;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public abstract View getView();

    protected void bindEventAndShow(final View v, ImageView targetImageView, Picasso picasso) {
        // Bound before any image check, so a slide is clickable even without an image view or URL.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (targetImageView == null) {
            return;
        }
        // Without a URL nothing is loaded; only the empty placeholder is shown, if one is set.
        if (TextUtils.isEmpty(mUrl)) {
            if (mEmptyPlaceHolderRes != 0) {
                targetImageView.setImageResource(mEmptyPlaceHolderRes);
            }
            return;
        }
        // Falls back to the Picasso instance for this context when none is passed.
        Picasso p = picasso != null ? picasso : Picasso.with(mContext);
        RequestCreator rq = p.load(mUrl);
        if (mEmptyPlaceHolderRes != 0) {
            rq.placeholder(mEmptyPlaceHolderRes);
        }
        // The error image is skipped when error views are off, since the page is hidden instead.
        if (mErrorPlaceHolderRes != 0 && mShowErrorView) {
            rq.error(mErrorPlaceHolderRes);
        }
        switch (mScaleType) {
            case CenterCrop:
                rq.fit().centerCrop();
                break;
            case CenterInside:
                rq.fit().centerInside();
                break;
            default:
                // fit() resizes the image to the ImageView's bounds; Fit applies no crop or
                // centring on top of that.
                rq.fit();
                break;
        }
        rq.into(targetImageView, new Callback() {
            @Override
            public void onSuccess() {
                // Makes the page visible, also after an earlier failed load hid it.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                if (!mShowErrorView) {
                    // INVISIBLE hides the page but keeps its space in the layout.
                    v.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
