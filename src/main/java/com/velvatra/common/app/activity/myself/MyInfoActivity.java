/*
 * Shows a two-item personal-info menu. One item opens the password screen and records an analytics
 * event; the other opens the mobile-rebinding screen. Both go through judgeSkipToActivity, which
 * lets tourists through only when the caller allows it. For anyone else, every item navigates.
 */
package com.velvatra.common.app.activity.myself;

import android.view.View;

import com.velvatra.common.app.activity.ESRebindMobileActiviy;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CommonMenuItem;
import com.zenvotra.veducloud.R;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyInfoActivity extends BaseTitleActivity {

    /**
     * re_headphoto leads to the password screen and re_name to mobile rebinding, despite their
     * names.
     */
    private CommonMenuItem re_name, re_headphoto;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_myinfo_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {}

    @Override
    public void onCenterViewCreated(View rootView) {
        // The right title button is hidden, which matches rightClick having no action.
        hideRight();

        re_headphoto = (CommonMenuItem) findViewById(R.id.re_headphoto);
        re_name = (CommonMenuItem) findViewById(R.id.re_name);
    }

    @Override
    public void setListener() {
        re_name.setOnClickListener(this);
        re_headphoto.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // Items are told apart by comparing the clicked view's id with each cached item's id.
        if (id == re_headphoto.getId()) {
            // Password setting is allowed even in tourist mode, so allowSkip is true.
            judgeSkipToActivity(SetPwdActivity.class, true);
            // The analytics event uses the enum constant's name() as its id and its value() as the
            // second argument.
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_PASSWORD.name(), UMengDataDistribution.ES_MINE_PASSWORD.value());
        } else if (id == re_name.getId()) {
            // Rebinding a mobile is blocked for tourists, so allowSkip is false.
            judgeSkipToActivity(ESRebindMobileActiviy.class, false);
        }
    }

    /**
     * Navigation gate: tourists reach clzz only when allowSkip is true and otherwise get a toast;
     * logged-in users always navigate.
     */
    private void judgeSkipToActivity(Class<?> clzz, boolean allowSkip) {
        if (AppUtil.isTouristMode(getContext())) {
            if (allowSkip) {
                skipToActivity(clzz);
            } else {
                ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
            }
        } else {
            skipToActivity(clzz);
        }
    }

    @Override
    public void initParams() {}

    @Override
    public void setData() {
    }

    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void refreshUI(UserInfo mUserInfo) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
