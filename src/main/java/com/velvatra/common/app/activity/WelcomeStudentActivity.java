/*
 * Welcome screen that offers login and registration, built on BaseActivity with only a center
 * layout, since both top layout ids are 0. All wiring happens in onActivityCreated. Login goes to
 * the student or the general login screen depending on the client type, registration goes to
 * school selection, and the background image is chosen by channel version.
 */
package com.velvatra.common.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

/**
 * 学生欢迎界面
 */

public class WelcomeStudentActivity extends BaseActivity {
    private Button loginBtn;
    private Button regBtn;
    private ImageView ivBackground;

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_welcome_student_page_layout;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
    }

    @Override
    public void onActivityCreated() {
        // Lookups and listeners are set up here because onCenterViewCreated is left empty.
        loginBtn = (Button) findViewById(R.id.btn_login);
        regBtn = (Button) findViewById(R.id.btn_reg);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A STUDENT client type opens ESLoginStudentActivity; any other type opens
                // ESLoginActivity.
                skipToActivity((AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) ?
                        ESLoginStudentActivity.class :
                        ESLoginActivity.class);
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(ChooseSchoolActivity.class);
            }
        });

        ChannelVersion channelVersion = AppUtil.getChannelVersion(this);
        // COMMON and GAN_SU each get their own background drawable; any other channel leaves the
        // background unchanged.
        switch (channelVersion){
            case COMMON:
                ivBackground.setBackgroundResource(R.drawable.student_bg);
                break;
            case GAN_SU:
                ivBackground.setBackgroundResource(R.drawable.student_bg_gansu);
                break;
            default:
                break;
        }

    }
}
