package com.velvatra.common.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that shows a progress bar while the picture loads and hides it when the picture
 * or the error drawable is in the ImageView.
 */
public class ImageViewTarget implements Target {

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;

    public ImageViewTarget(ImageView imageView, ProgressBar progressBar) {
        this.mImageView = imageView;
        this.mProgressBar = progressBar;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageView.setImageBitmap(bitmap);
        hideProgress();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            mImageView.setImageDrawable(errorDrawable);
        }
        hideProgress();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            mImageView.setImageDrawable(placeHolderDrawable);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    // Picasso keeps targets in a weak map keyed by the target; equal targets for the same views
    // let a new request replace the old one.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageViewTarget)) {
            return false;
        }
        ImageViewTarget other = (ImageViewTarget) o;
        return mImageView == other.mImageView && mProgressBar == other.mProgressBar;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mImageView) * 31 + System.identityHashCode(mProgressBar);
    }
}
