/*
 * Runs the first step of a password reset: the user enters a phone number, asks for an SMS code,
 * then submits that code for the server to check. Clicks reach onOtherClick; asking for a code
 * starts a 60-second countdown on the shared timer and hands mModifyPwd to the REST executor,
 * which calls reqgetnote. The next button hands a ValidityRunnable to the same executor, which
 * calls reqValidity. The countdown ticks and the send callback share the field time, which the
 * callback zeroes on a network failure. A successful check passes the phone and code to
 * ESReSetPwdEnsureActivity and closes this screen.
 */
package com.velvatra.common.app.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ESReSetPwdActivity extends BaseTitleActivity {

	private EditText etIphone, etAuthCode;
	private TextView tv_authcode;
	private Button btn_next;
	private View viewIphone, viewAuthCode;
	/**
	 * One timer serves every countdown task and is cancelled only in onDestroy.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Seconds left in the code countdown; each UI tick reads and decrements it, and the send
	 * failure callback sets it to 0.
	 */
	private int time;

	@Override
	public int centerLayoutId() {
		// Student clients get their own layout; any other client type gets the default one.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			return R.layout.activity_reset_pwd_new_student_layout;
		} else {
			return R.layout.activity_reset_pwd_new_layout;
		}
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
		if (BtnClickUtils.isFastDoubleClick()) {
			return;
		}
		int id = v.getId();
		if (id == tv_authcode.getId()) {
			// 获取验证码
			// 判断输入框是否满足条件
			String iphone = etIphone.getText().toString().trim();
			if (TextUtils.isEmpty(iphone)) {
				ToastManager.getInstance(getContext()).show(("请输入手机号码"));
				return;
			}
			if (!StringUtil.checkIsMobile(iphone)) {
				ToastManager.getInstance(getContext())
						.show(getResources().getString(R.string.reg_intput_right_number));
				etIphone.requestFocus();
				return;
			}

			// The link stays disabled for the whole countdown, so a second countdown and a second
			// send cannot start; only the tick that sees time at or below zero enables it again.
			tv_authcode.setEnabled(false);
			task = new TimerTask() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// With time set to 60, the first tick shows "重新获取(60)" and leaves 59.
							// The sixty-first tick, about 60 seconds later, sees 0, restores the
							// link's text and colours and cancels the task.
							if (time <= 0) {
								tv_authcode.setEnabled(true);
								tv_authcode.setText("获取验证码");
								tv_authcode.setTextColor(Color.parseColor("#5CB9EA"));
								tv_authcode.setBackgroundColor(Color.WHITE);
								task.cancel();
							} else {
								tv_authcode.setText("重新获取(" + time + ")");
								tv_authcode.setTextColor(Color.parseColor("#999999"));
								tv_authcode.setBackgroundColor(Color.parseColor("#f6f6f6"));
							}
							// This decrement also runs on the final tick, so time ends at -1 until
							// the next request sets it back to 60.
							time--;
						}
					});
				}
			};
			// The task is scheduled with no delay, so time must be set first; the first tick runs
			// at once and shows the full 60.
			time = 60;
			timer.schedule(task, 0, 1000);
			// The send runs on the REST executor and reads the phone field again when it runs,
			// rather than reusing the value checked above.
			RESTUtil.getRest().executeTask(mModifyPwd);
		} else if (id == btn_next.getId()) {
			// 下一步，验证验证码正确
			String iphone = etIphone.getText().toString().trim();
			String authcode = etAuthCode.getText().toString().trim();
			if (TextUtils.isEmpty(iphone)) {
				ToastManager.getInstance(getContext())
						.show(getResources().getString(R.string.User_name_cannot_be_empty));
				return;
			}
			if (TextUtils.isEmpty(authcode)) {
				ToastManager.getInstance(getContext())
						.show(getResources().getString(R.string.security_cannot_be_empty));
				return;
			}
			// Both trimmed values are captured now, so the request sends exactly what passed the
			// checks above.
			RESTUtil.getRest().executeTask(new ValidityRunnable(iphone, authcode));
		}
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		// Only the student screen shows a title; for other clients it is set to empty.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			setMiddleTxt("忘记密码");
		} else {
			setMiddleTxt("");
		}
		tv_authcode = (TextView) findViewById(R.id.tv_reset_authcode);
		btn_next = (Button) findViewById(R.id.btn_next_step);
		etIphone = (EditText) findViewById(R.id.et_reset_iphone);
		etAuthCode = (EditText) findViewById(R.id.et_reset_authcode);
		viewIphone = findViewById(R.id.view_reset_iphone_underline);
		viewAuthCode = findViewById(R.id.view_reset_authcode_underline);
		hideRight();
	}

	@Override
	public void setListener() {
		tv_authcode.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void initParams() {

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops pending ticks from touching this screen's views after it is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	Runnable mModifyPwd = new Runnable() {

		@Override
		public void run() {
			// 发送验证码
			String iphone = etIphone.getText().toString().trim();
			reqgetnote(iphone);
		}
	};

	/**
	 * Holds the phone and code taken at click time, so later edits to the fields do not change the
	 * request.
	 */
	private class ValidityRunnable implements Runnable {
		private String phone;
		private String code;

		public ValidityRunnable(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}

		@Override
		public void run() {
			reqValidity(this.phone, this.code);
		}
	}

	@Override
	public void setData() {

	}

	private void reqgetnote(final String phone) {
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = mRestService.getnote(phone, 1, "");
		mCall.enqueue(new Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> respon, Retrofit retrofit) {

				if (respon.isSuccess()) {
					ResultResp mResultResp = respon.body();
					// A null body returns silently. On failure a message is shown and the
					// countdown ends.
					if (mResultResp == null) {
						return;
					}
					if (mResultResp.isResult()) {
						
						ToastManager.getInstance(getContext()).show(("获取验证码成功"));
						EventUtil.setMobclickAgentEvent(getContext(),
								UMengDataDistribution.ES_USERLOGIN_FORHETPWD_GETCODE.name(),
								UMengDataDistribution.ES_USERLOGIN_FORHETPWD_GETCODE.value());
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), respon.errorBody());
				}
			}

			@Override
			public void onFailure(Throwable err) {
				ToastManager.getInstance(getContext()).show(("获取验证码失败"));
				// With time at 0, the next tick restores the link and ends the countdown, so the
				// user can ask again without waiting.
				time = 0;
				LogUtils.d(err.getLocalizedMessage());
			}
		});
	}

	private void reqValidity(final String phone, final String code) {
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = mRestService.validity(phone, code);
		mCall.enqueue(new Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> respon, Retrofit retrofit) {
				if (respon.isSuccess()) {
					ResultResp mResultResp = respon.body();
					// If the server rejects the code, a message is shown and the user stays on
					// this screen.
					if (mResultResp != null && mResultResp.isResult()) {
						
						EventUtil.setMobclickAgentEvent(getContext(),
								UMengDataDistribution.ES_USERLOGIN_FORHETPWD_NEXT.name(),
								UMengDataDistribution.ES_USERLOGIN_FORHETPWD_NEXT.value());
						// The keys "code" and "phone" carry the checked values to the next step.
						// Finishing afterwards removes this screen, so going back does not return
						// to it.
						skipToActivity(ESReSetPwdEnsureActivity.class, new String[] { "code", "phone" },
								new String[] { code, phone });
						finish();
					} else {
						ToastManager.getInstance(getContext()).show(("验证码错误"));
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), respon.errorBody());
				}
				// Runs after the success, rejection and HTTP-error branches alike.
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable err) {
				ToastManager.getInstance(getContext()).show(("验证码验证失败"));
				LogUtils.d(err.getLocalizedMessage());
				hideWaiting();
			}
		});
	}
}
