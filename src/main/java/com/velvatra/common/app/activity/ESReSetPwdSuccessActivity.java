/*
 * Final screen of the password reset, tinted green for STUDENT clients and in teacher colours
 * otherwise. The title-bar back action and the finish button each close every activity through
 * AppManager. They then open ESLoginActivity for TEACHER clients and ESLoginStudentActivity for
 * any other type. The hardware back key logs the user out instead.
 */
package com.velvatra.common.app.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SkipActivity;
import com.zenvotra.veducloud.R;

/*
* 重置密码成功界面
* */
public class ESReSetPwdSuccessActivity extends BaseTitleActivity {
    private TextView mRebindNewMobile;
    private Button mRebindSuccess;
    private String mobile;
    private ImageView success_img;


    @Override
    public int centerLayoutId() {
        return R.layout.activity_restsetpwd_success_layout;
    }

    @Override
    public void leftClick(View v) {
        // Closing all activities first means the reset screens are no longer on the back stack
        // when the login screen opens.
        AppManager.getAppManager().finishAllActivity();
        // This branch tests for TEACHER, while the styling in onCenterViewCreated tests for
        // STUDENT. A client type that is neither gets the teacher look but the student login.
        if(AppUtil.getClientType(this).equals(ClientType.TEACHER)){
            SkipActivity.get(this).skipToActivity(ESLoginActivity.class);
        }else {
            SkipActivity.get(this).skipToActivity(ESLoginStudentActivity.class);
        }
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        // This repeats leftClick's navigation, so a change to where the user lands must be made in
        // both places.
        if (v.getId() == mRebindSuccess.getId()) {
            AppManager.getAppManager().finishAllActivity();
            if(AppUtil.getClientType(this).equals(ClientType.TEACHER)){
                SkipActivity.get(this).skipToActivity(ESLoginActivity.class);
            }else {
                SkipActivity.get(this).skipToActivity(ESLoginStudentActivity.class);
            }
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("重设密码");
        success_img = (ImageView) findViewById(R.id.success_img);

        success_img.setImageResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.student_rsp_success : R.drawable.teacher_success_img);

        mRebindSuccess = (Button) findViewById(R.id.rebind_mobile_over);
        mRebindSuccess.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
        mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);
        mRebindNewMobile.setTextColor(ContextCompat.getColor(this, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.color.student_style_green : R.color.teacher_style_blue));
    }

    @Override
    public void setListener() {
        mRebindSuccess.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                UserManager.getInstance(getApplicationContext()).logout();
                return true;
            default:
                return super.onKeyDown(keyCode,event);
        }
    }

}
