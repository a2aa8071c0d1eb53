package com.velvatra.common.nativepage.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.message.frg.FragmentToActvityListener;
import com.velvatra.common.nativepage.message.frg.MessageTabOneFragemnt;
import com.velvatra.common.nativepage.message.frg.MessageTabTwoFragemnt;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.veducloud.R;

import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 消息中心：通知公告（tab0）与我的消息（tab1，网页，KEY_URL）两页，标签上显示未读红点。
 * 由首页和"我的"页的消息按钮打开，Intent 带 KEY_TITLE、KEY_URL。
 */
public class NewMessageMainActivity extends BaseTitleActivity implements FragmentToActvityListener,
        ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private TextView mTabNotify;
    private TextView mTabMessage;
    private TextView mNotifyRedTv;
    private TextView mMessageRedTv;
    private BaseFragmentPagerAdapter mPagerAdapter;
    private String mTitle;
    private String mUrl;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_new_message_main_layout;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle == null ? "消息中心" : mTitle);
        hideRight();

        mTabNotify = (TextView) rootView.findViewById(R.id.msg_tab_notify);
        mTabMessage = (TextView) rootView.findViewById(R.id.msg_tab_message);
        mNotifyRedTv = (TextView) rootView.findViewById(R.id.msg_tab_notify_red);
        mMessageRedTv = (TextView) rootView.findViewById(R.id.msg_tab_message_red);
        mViewPager = (ViewPager) rootView.findViewById(R.id.msg_view_pager);

        // 第二页是消息中心网页，地址和标题以参数交给页面
        Bundle webArgs = new Bundle();
        webArgs.putString("KEY_TITLE", mTitle);
        webArgs.putString("KEY_URL", mUrl);
        mPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
        mPagerAdapter.addTab("通知公告", "tab0", MessageTabOneFragemnt.class, null);
        mPagerAdapter.addTab("我的消息", "tab1", MessageTabTwoFragemnt.class, webArgs);
        mViewPager.setAdapter(mPagerAdapter);
        selectTab(0);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListener() {
        mTabNotify.setOnClickListener(this);
        mTabMessage.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setData() {
        reqNotifyRedNum();
        reqMessageRedNum();
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == R.id.msg_tab_notify) {
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.msg_tab_message) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * 页面中读过一条通知（"tab0"）或消息（"tab1"）后，重新取该页的未读数
     */
    @Override
    public void onActivityOp(String tab) {
        if ("tab0".equals(tab)) {
            reqNotifyRedNum();
        } else if ("tab1".equals(tab)) {
            reqMessageRedNum();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void selectTab(int index) {
        int selected = getResources().getColor(R.color.student_style_green);
        int normal = getResources().getColor(R.color.text_color_01);
        mTabNotify.setTextColor(index == 0 ? selected : normal);
        mTabMessage.setTextColor(index == 1 ? selected : normal);
    }

    /**
     * 通知公告未读数
     */
    private void reqNotifyRedNum() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<Map<String, String>> mCall = mRestService.getNotifyRedList(mLoginResp.getAccessToken());
        mCall.enqueue(new RedNumCallback(mNotifyRedTv));
    }

    /**
     * 我的消息未读数
     */
    private void reqMessageRedNum() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getUCService();
        Call<Map<String, String>> mCall = mRestService.getMessageRedList(mLoginResp.getAccessToken());
        mCall.enqueue(new RedNumCallback(mMessageRedTv));
    }

    /**
     * 未读数在返回的 "dataId" 中，大于0时在标签上显示
     */
    private class RedNumCallback implements Callback<Map<String, String>> {
        private final TextView mRedTv;

        RedNumCallback(TextView redTv) {
            this.mRedTv = redTv;
        }

        @Override
        public void onResponse(Response<Map<String, String>> response, Retrofit retrofit) {
            if (response.isSuccess() && response.body() != null) {
                int num = DataConvertUtils.IntIsNullConvert(
                        DataConvertUtils.StringIsNullConvert(response.body().get("dataId"), ""), 0);
                if (num > 0) {
                    mRedTv.setText(num > 99 ? "99+" : String.valueOf(num));
                    mRedTv.setVisibility(View.VISIBLE);
                } else {
                    mRedTv.setVisibility(View.GONE);
                }
            } else {
                LogUtils.i("接口获取错误原因：" + response.errorBody());
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            LogUtils.i("接口获取错误原因：" + throwable.toString());
        }
    }
}
