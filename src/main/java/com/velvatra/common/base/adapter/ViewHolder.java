/*
 * Binds list rows for an adapter. getViewHolder chooses between reusing a recycled row and
 * inflating a new one, and getView finds each child once and caches it in mViews. The setters cast
 * the cached view to the type they need, so an id must name a view of that type (TextView,
 * ImageView, CompoundButton, ProgressBar), or a ClassCastException follows. Image URLs go to
 * PicassoUtil and emotion codes to EmotionUtils.
 */
package com.velvatra.common.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.EmotionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row holder for CommonAdapter. The row view is inflated once and keeps this holder as its tag;
 * views are looked up once by id and cached. Every setter returns the holder so calls can be
 * chained.
 */
public class ViewHolder {

    /** 表情文字，如 "[:D]" */
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Keyed by view id; an id that findViewById misses is stored as null, so it is searched again
     * on the next call.
     */
    private final SparseArray<View> mViews;
    private final Context mContext;
    private final View mConvertView;
    /**
     * The only field that changes after construction; getViewHolder rewrites it whenever a
     * recycled row is bound to another position.
     */
    private int mPosition;
    /**
     * Kept so a recycled row is reused only for the layout it was inflated from; otherwise ids
     * would be looked up in the wrong view tree.
     */
    private final int mLayoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        // With attachToRoot false the list adds the row itself; parent supplies only the layout
        // params.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // getViewHolder reads this tag back to recover the holder when the row is recycled.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView when it was built for the same layout, otherwise inflates a
     * new row.
     */
    public static ViewHolder getViewHolder(Context context, int layoutId, int position, View convertView, ViewGroup parent) {
        // instanceof also rejects a null tag or a tag of another type; either way a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Example: a row built for layout A, offered as convertView while binding layout B,
            // fails this test, and a new B row is inflated.
            if (holder.mLayoutId == layoutId) {
                holder.mPosition = position;
                return holder;
            }
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // On a cache miss the row is searched once and the result is stored, so later binds of the
        // same id skip the tree walk.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The target type comes from the caller's assignment, so a wrong type fails with
        // ClassCastException at the call site, not here.
        return (T) view;
    }

    public <T extends View> T findViewById(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Shows text with its emotion codes (e.g. "[:D]") drawn as the matching pictures.
     */
    public ViewHolder setCharSequenceText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        // Null and empty text both clear the view without building a span.
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            return this;
        }
        SpannableString spannable = new SpannableString(text);
        // Each picture is a square sized to the font size in pixels; for example, a 42px text size
        // gives 42x42 icons.
        int size = (int) view.getTextSize();
        // Matches each bracketed run that has no inner brackets; in "hi [:D][x]", "[:D]" and "[x]"
        // match separately.
        Matcher matcher = EMOTION_PATTERN.matcher(text);
        while (matcher.find()) {
            int resId = EmotionUtils.getImgByName(EmotionUtils.EMOTION_CLASSIC_TYPE, matcher.group());
            // Codes that EmotionUtils does not know (-1) stay as plain text.
            if (resId != -1) {
                Drawable drawable = mContext.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the
                // picture's span.
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /** 加载图标，加载失败或无地址时显示默认图 */
    public ViewHolder setImageIconUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        PicassoUtil.getPicasso(mContext).loadIconUrl(url, view);
        return this;
    }

    /** 加载图标，缩放到 wh x wh 像素 */
    public ViewHolder setImageIconUrl(int viewId, String url, int wh) {
        ImageView view = getView(viewId);
        PicassoUtil.getPicasso(mContext).loadIconUrl(url, wh, view);
        return this;
    }

    /** 加载图片，默认图为图片占位图 */
    public ViewHolder setImagePicUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        PicassoUtil.getPicasso(mContext).loadPicUrl(url, view);
        return this;
    }

    /** 加载头像，无地址时显示默认头像 */
    public ViewHolder loadHeaderIconUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        PicassoUtil.getPicasso(mContext).loadHeaderIconUrl(url, view);
        return this;
    }

    /** true 显示，false 隐藏（GONE） */
    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** true 显示，false 隐藏但保留位置（INVISIBLE） */
    public ViewHolder setVisible1(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /** true 显示，false 隐藏但保留位置（INVISIBLE） */
    public ViewHolder setInvisible(int viewId, boolean visible) {
        return setVisible1(viewId, visible);
    }

    public ViewHolder setEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        CompoundButton view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    /** 设置选择框的按钮图片 */
    public ViewHolder setCheckedBtn(int viewId, int buttonRes) {
        CompoundButton view = getView(viewId);
        view.setButtonDrawable(buttonRes);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
