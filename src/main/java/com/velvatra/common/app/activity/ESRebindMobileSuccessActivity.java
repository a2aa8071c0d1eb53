/*
 * Confirms that a phone number was rebound. It shows the new number partly masked and saves it as
 * the account to prefill at the next sign-in. It logs out through UserManager on each exit path:
 * the title's left button, the finish button and the hardware back key. setData depends on the
 * views that onCenterViewCreated looks up.
 */
package com.velvatra.common.app.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.zenvotra.veducloud.R;

public class ESRebindMobileSuccessActivity extends BaseTitleActivity {
	private Button mRebindSuccess;
	private TextView mRebindNewMobile;
	private String mobile;
	@Override
	public int centerLayoutId() {
		return R.layout.activity_rebind_mobile_success_layout;
	}
	@Override
	public void leftClick(View v) {
		UserManager.getInstance(getApplicationContext()).logout();
	}
	@Override
	public void rightClick(View v) {}
	@Override
	public void onOtherClick(View v) {
		// Only the finish button is handled. It logs out rather than finishing this screen.
		if(v.getId() == mRebindSuccess.getId()){
			UserManager.getInstance(getApplicationContext()).logout();
		}
	}
	@Override
	public void onCenterViewCreated(View rootView) {
		mRebindSuccess = (Button) findViewById(R.id.rebind_mobile_over);
		mRebindNewMobile = (TextView) findViewById(R.id.rebind_mobile_success_new_mobile);
		// Student clients get the green selector and every other client type gets the blue one.
		mRebindSuccess.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? 
				R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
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
		// When the extra is missing or empty the label keeps its layout text. The save at the end
		// of this method still runs with whatever value was read.
		mobile = getIntent().getStringExtra("KEY_REBIND_MOBILE");
		if(!TextUtils.isEmpty(mobile)){
			// StringUtil.hidden masks part of the number with '*' characters, so the full number
			// is not displayed.
			mRebindNewMobile.setText("已绑定新手机号："+StringUtil.hidden(mobile, 4, '*'));
		}
		SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", mobile);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back is consumed by returning true and replaced by a logout, so the default back
			// handling never runs.
			case KeyEvent.KEYCODE_BACK:
				UserManager.getInstance(getApplicationContext()).logout();
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
