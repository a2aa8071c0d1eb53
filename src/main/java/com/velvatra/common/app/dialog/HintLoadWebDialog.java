/*
 * Shows a web page inside a dialog with agree and decline buttons, driven by a HintLoadWebEntity
 * passed in before display. onCreateView inflates the layout, wires the views and configures the
 * web view. onResume sizes the window and then applies cancelability, title, URL and button texts
 * from the entity. Both buttons pass the entity's dialog flag to the hosting activity through
 * CallBack and then dismiss. The host activity must therefore implement CallBack, and
 * setDialogInfo must be called before the dialog resumes for a page to load.
 */
package com.velvatra.common.app.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velvatra.common.bean.HintLoadWebEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HintLoadWebDialog extends DialogFragment {
    private View layoutView;
    private TextView tv_title;

    private Button bt_agree;
    private TextView bt_no_agree;

    /**
     * Set only through setDialogInfo. It is read on each resume and on each button click.
     */
    private HintLoadWebEntity postEntity;

    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A title feature request must come before the dialog's content is set, which is why it is
        // made here and not in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutView = inflater.inflate(R.layout.dialog_hint_loadweb_view, null);
        initViews(layoutView);
        return layoutView;
    }

    private void initViews(View view) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        initWebView();
        // The hosting activity is cast to CallBack, so an activity that does not implement it
        // fails here with a ClassCastException when the view is created.
        callBack = (CallBack) getActivity();
        bt_agree = (Button) view.findViewById(R.id.bt_agree);
        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag from the entity tells the shared callback which dialog instance was
                // answered.
                callBack.btAgree(postEntity.getDialogFlag());
                dismiss();
            }
        });
        bt_no_agree = (TextView) view.findViewById(R.id.bt_no_agree);
        bt_no_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.btNoAgree(postEntity.getDialogFlag());
                dismiss();
            }
        });
        // Student clients get the student-themed button drawable, and every other client type gets
        // the blue one.
        bt_agree.setBackground(AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT) ?
                ContextCompat.getDrawable(getActivity(), R.drawable.common_item_corners_click_g_student_selector) :
                ContextCompat.getDrawable(getActivity(), R.drawable.common_item_corners_click_blue_selector));
        // Back first steps through the web view's history and consumes the key. Once there is no
        // history, returning false leaves the key to the dialog's default handling, which closes
        // it only when it is cancelable.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(mWebView.canGoBack())  //表示按返回键时的操作
                    {
                        mWebView.goBack();   //后退
                        return true;   //已处理
                    }
                }
                return false;
            }
        });
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(256);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Each followed link is loaded in this same web view, and returning true marks the
        // navigation as handled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is sized from the display. For example, on a 1080 by 1920 screen it becomes
        // 972 by 1536 pixels (90% of width, 80% of height, truncated to int).
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.8));
        // Replaces the default dialog window background with the transparent color resource.
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.transparent));
        // Each text is applied only when non-empty, so the layout's defaults remain for a missing
        // title or button text. A non-empty URL is loaded again on every resume.
        if (postEntity != null) {
            getDialog().setCancelable(postEntity.isCancelable());
            if (!TextUtils.isEmpty(postEntity.getTitle())) {
                tv_title.setText(postEntity.getTitle());
            }
            if (!TextUtils.isEmpty(postEntity.getUrl())) {
                mWebView.loadUrl(postEntity.getUrl());
            }
            if (!TextUtils.isEmpty(postEntity.getBtAgreeText())) {
                bt_agree.setText(postEntity.getBtAgreeText());
            }
            if (!TextUtils.isEmpty(postEntity.getBtNoAgreeText())) {
                bt_no_agree.setText(postEntity.getBtNoAgreeText());
            }
        }
    }

    /**
     * Assigned in initViews from the hosting activity.
     */
    private CallBack callBack;

    public interface CallBack {
        void btAgree(String dialogFlag);

        void btNoAgree(String dialogFlag);
    }


    /**
     * A null argument is ignored, so any previously set entity is kept.
     */
    public void setDialogInfo(HintLoadWebEntity postInfo) {
        if (postInfo != null) {
            this.postEntity = postInfo;
        }
    }
}
