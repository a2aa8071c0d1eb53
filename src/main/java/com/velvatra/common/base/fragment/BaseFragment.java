/*
 * Tracks user visibility through setUserVisibleHint and forwards it to onVisible and onInvisible,
 * which subclasses use for lazyLoad. It reports page start and end to MobclickAgent in onResume
 * and onPause under a per-fragment tag. It wraps SkipActivity for starting activities and builds a
 * shared confirmation dialog whose button clicks call overridable callbacks. By default those
 * callbacks only dismiss the dialog. Each notifyDialog call replaces the public dialog field.
 */
package com.velvatra.common.base.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvatra.common.utils.SkipActivity;
import com.zenvotra.veducloud.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {

    public AlertDialog dialog;
    /**
     * Mirrors the last visibility hint; it stays false until setUserVisibleHint is called, which
     * keeps lazyLoad in subclasses from loading.
     */
    public boolean isVisible = false;
    private Context mContext;
    private boolean isRemark = false;
    /**
     * Page name for analytics, fixed in onCreate.
     */
    private String umengTag;


    /**
     * Argument key for an explicit analytics tag.
     */
    public static final String UMENG_TAG = "UMENG_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // With arguments but no UMENG_TAG, the class name is used. Without arguments the tag
            // is the class name, an underscore and the class's hash code in decimal.
            umengTag = mBundle.getString(UMENG_TAG, getClass().getName());
        } else {
            umengTag = String.format("%s_%d", getClass().getName(), getClass().hashCode());
        }
    }

    /**
     * 根据Fragment是否对用户可见，回调onVisible()或onInvisible()
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every hint call runs onVisible or onInvisible, even if the value is unchanged.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Fragment可见时调用
     */
    protected void onVisible() {
        // Subclasses that override this must call super to keep lazy loading.
        lazyLoad();
    }

    /**
     * Fragment不可见时调用
     */
    protected void onInvisible() {

    }

    /**
     * 用于重写实现该方法，加载数据的内容
     */
    protected abstract void lazyLoad();

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired with the same tag for each resume and pause.
        MobclickAgent.onPageStart(umengTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umengTag);
    }

    /**
     * 携带数据Activity的跳转,无参数
     * */
    public void skipToActivity(Class<?> cla) {
        // Each overload passes through to SkipActivity built from getContext, which is null while
        // the fragment is detached.
        SkipActivity.get(getContext()).skipToActivity(cla);

    }

    /**
     * 携带数据Activity的跳转，带入单个参数
     *
     * @param cla   跳转的目标Activity
     * @param key   参数的键
     * @param value 参数的值
     */
    public void skipToActivity(Class<?> cla, String key, Serializable value) {
        SkipActivity.get(getContext()).skipToActivity(cla, key, value);
    }

    public void skipToActivity(Class<?> cla, String key, Bundle bun) {
        SkipActivity.get(getContext()).skipToActivity(cla, key, bun);
    }

    public void skipToActivity(Class<?> cla, String[] keys, String[] values) {
        SkipActivity.get(getContext()).skipToActivity(cla, keys, values);
    }

    public void skipToActivity(Class<?> cla, String[] keys, String[] values, String key, Serializable value) {
        SkipActivity.get(getContext()).skipToActivity(cla, keys, values, key, value);
    }

    /**
     * isRemark applies only to the dialog shown by this call; later calls to the four-argument
     * overload show no edit field.
     */
    public void notifyDialog(String title, String content, String negativeText, String positiveText, boolean isRemark) {
        this.isRemark = isRemark;
        notifyDialog(title, content, negativeText, positiveText);
    }

    /**
     * 公用的dialog警告框的控制
     */
    public void notifyDialog(String title, String content, String negativeText, String positiveText) {
        // Copies and clears the flag first, so remark mode applies only to this dialog; the click
        // listener reads the copy, not the field.
        final boolean remark = isRemark;
        isRemark = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
        dialog = builder.create();
        // The custom layout is set on the window after show(), replacing the content the dialog
        // installs when shown.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the edit field bring up the soft keyboard inside the
        // AlertDialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);
        TextView dia_title = (TextView) dialog.getWindow().findViewById(R.id.dia_title);
        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView dia_edit = (TextView) dialog.getWindow().findViewById(R.id.dia_edit);
        if (remark) {
            dia_edit.setVisibility(View.VISIBLE);
        } else {
            dia_edit.setVisibility(View.GONE);
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Width is three quarters of the screen width; for example 1080 px gives 810.
        params.width = getScreenWidth() * 3 / 4;
        dialogWindow.setAttributes(params);
        dia_title.setText(title);
        dia_content.setText(content);
        remarkNotifyPositive.setText(positiveText);
        remarkNotifyNegative.setText(negativeText);
        // An empty text hides its view, so an empty negativeText gives a one-button dialog.
        if (TextUtils.isEmpty(title)) {
            dia_title.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(content)) {
            dia_content.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(negativeText)) {
            remarkNotifyNegative.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(positiveText)) {
            remarkNotifyPositive.setVisibility(View.GONE);
        }
        // The listeners do not dismiss the dialog themselves; the default callbacks below do.
        remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark setting of this dialog decides which callback runs.
                if (remark) {
                    positiveClick(dia_edit.getText().toString().trim());
                } else {
                    positiveClick();
                }
            }
        });
        remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nagetiveClick();
            }
        });

    }

    /**
     * An override that replaces this must dismiss the dialog itself if it should close.
     */
    public void nagetiveClick() {
        dialog.dismiss();
    }

    public void positiveClick() {
        dialog.dismiss();
    }

    /**
     * Receives the trimmed edit text when the dialog was shown in remark mode.
     */
    public void positiveClick(String editText) {
        dialog.dismiss();

    }

    /**
     * 获取屏幕宽度
     */
    @SuppressWarnings("deprecation")
    public int getScreenWidth() {
        // Read from the activity's default display on each call; the value is in pixels.
        Integer screenWidth = null;
        if (screenWidth == null) {
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }

    /**
     * 获取屏幕高度
     */
    @SuppressWarnings("deprecation")
    public int getScreenHeight() {
        // Read from the activity's default display on each call; the value is in pixels.
        Integer screenHeight = null;
        if (screenHeight == null) {
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            screenHeight = display.getHeight();
        }
        return screenHeight;
    }
}
