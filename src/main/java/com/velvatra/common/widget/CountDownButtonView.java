package com.velvatra.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * "获取验证码" button. A click starts a countdown of COUNT_DOWN_SECONDS, during which the button
 * is disabled and shows the seconds left, and tells the CountDownListener (which sends the code
 * request). When the countdown ends, or stopCountDown is called (the request failed), the button
 * shows its own text again and takes back the enabled state last asked for.
 */
public class CountDownButtonView extends TextView implements View.OnClickListener {

    private static final int COUNT_DOWN_SECONDS = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CountDownListener mCountDownListener;
    private CharSequence mNormalText;
    private int mSecondsLeft;
    private boolean mCounting;
    private boolean mWantEnabled = true;

    public CountDownButtonView(Context context) {
        super(context);
        init();
    }

    public CountDownButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mNormalText = getText();
        if (mNormalText == null || mNormalText.length() == 0) {
            mNormalText = "获取验证码";
            setText(mNormalText);
        }
        mWantEnabled = isEnabled();
        setOnClickListener(this);
    }

    public void addCountDownListener(CountDownListener listener) {
        this.mCountDownListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mWantEnabled = enabled;
        // While counting the button stays disabled; the wish is applied when the count ends.
        super.setEnabled(!mCounting && enabled);
    }

    @Override
    public void onClick(View v) {
        if (mCounting || !isEnabled()) {
            return;
        }
        startCountDown();
        if (mCountDownListener != null) {
            mCountDownListener.countDownClicked(v);
        }
    }

    private void startCountDown() {
        mCounting = true;
        mSecondsLeft = COUNT_DOWN_SECONDS;
        super.setEnabled(false);
        setText(mSecondsLeft + "s后重新获取");
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * Ends a running countdown at once, e.g. when the code request was refused.
     */
    public void stopCountDown() {
        mHandler.removeCallbacks(mTick);
        mCounting = false;
        setText(mNormalText);
        super.setEnabled(mWantEnabled);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                stopCountDown();
            } else {
                setText(mSecondsLeft + "s后重新获取");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCounting) {
            mHandler.removeCallbacks(mTick);
            mHandler.postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    /**
     * 点击获取验证码的回调
     */
    public interface CountDownListener {
        void countDownClicked(View v);
    }
}
