package com.velvatra.common.ease.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the chat contact and group screens, which build their own layouts. The back button of
 * those layouts calls back(View) through android:onClick.
 */
public abstract class EMBaseActivity extends FragmentActivity {

    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }
}
