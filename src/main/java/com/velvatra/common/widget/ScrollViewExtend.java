package com.velvatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position and can hand the touch over to a list it
 * holds: after setIntercept(true) it no longer takes gestures from its children (the inner list
 * scrolls), setIntercept(false) restores normal scrolling.
 */
public class ScrollViewExtend extends ScrollView {

    private OnScrollListener mOnScrollListener;
    private boolean mIntercept;

    public ScrollViewExtend(Context context) {
        super(context);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mOnScrollListener = listener;
    }

    /**
     * @param intercept true to let the inner view have the gestures
     */
    public void setIntercept(boolean intercept) {
        this.mIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIntercept) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrolled(t);
        }
    }

    /**
     * 滚动位置变化的回调
     */
    public interface OnScrollListener {
        void onScrolled(int scrollY);
    }
}
