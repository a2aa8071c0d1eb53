/*
 * A topic row with two icon views, only one of them shown at a time. mShowCircleIcon picks which
 * one is visible and which one currentIcon returns, so icon setters always write to the view on
 * screen. Icon URLs are loaded through Picasso at a size given in dp. The content URL is only
 * stored for callers to read back.
 */
package com.zenvotra.estudent.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.utils.PicassoUtil;
import com.zenvotra.estudent.R;

/**
 * Row for one topic (a notice, a news item, a hot major): an icon, round or square, a title with
 * an optional "热门" mark, a one-line description, and the address of the page the topic opens.
 */
public class TopicView extends LinearLayout {

    private ImageView mIcon;
    private ImageView mCircleIcon;
    private TextView mTitle;
    private TextView mDesc;
    private TextView mHot;
    /**
     * The default is the round icon; init still calls showCircleIcon(true) so the two views'
     * visibility matches this flag.
     */
    private boolean mShowCircleIcon = true;
    private String mContentURL;

    public TopicView(Context context) {
        super(context);
        init();
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_view, this, true);
        mIcon = (ImageView) findViewById(R.id.topic_icon);
        mCircleIcon = (ImageView) findViewById(R.id.topic_circle_icon);
        mTitle = (TextView) findViewById(R.id.topic_title);
        mDesc = (TextView) findViewById(R.id.topic_desc);
        mHot = (TextView) findViewById(R.id.topic_hot);
        showCircleIcon(true);
    }

    /**
     * The icon setters write to whichever view the flag picks at the time of the call. Switching
     * shape after setting an icon leaves the picture on the view that is now hidden.
     */
    private ImageView currentIcon() {
        return mShowCircleIcon ? mCircleIcon : mIcon;
    }

    /**
     * Round icon (default) or square icon.
     */
    public void showCircleIcon(boolean show) {
        mShowCircleIcon = show;
        mCircleIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void showTopicHot(boolean show) {
        mHot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTopicIcon(int resId) {
        currentIcon().setImageResource(resId);
    }

    /**
     * @param sizeDp size the picture is loaded at, in dp
     */
    public void setTopicIcon(String url, int sizeDp) {
        // Converts dp to pixels and truncates. At density 2.0, 48 dp gives 96 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp,
                getResources().getDisplayMetrics());
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url, size, currentIcon());
    }

    public void setTopicTitleText(String title) {
        mTitle.setText(title);
    }

    public String getTopicTitleText() {
        // This returns the text the title view shows, so after setTopicTitleText(null) it gives an
        // empty string.
        return mTitle.getText().toString();
    }

    public void setTopicDescText(String desc) {
        mDesc.setText(desc);
    }

    public void setTopicContentURL(String url) {
        // The URL is only stored; nothing in this view opens it.
        this.mContentURL = url;
    }

    public String getTopicContentURL() {
        return mContentURL;
    }
}
