/*
 * Registers a tourist account by phone number and password. prepareRegist validates the fields and
 * hands a RegistRunnable to the REST executor, which calls register on the "uc" service. On
 * success it stores the credentials and starts a UserManager login, and loginState then clears the
 * activity stack and opens the client's main activity. A Timer drives a countdown on the code
 * button. PwdWatcher instances on both password fields share the localVerifyAccess flag that
 * prepareRegist checks.
 */
package com.velvatra.common.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;

public class ESRegisterActivity extends BaseTitleActivity implements UserManager.LoginStateListener {

	private EditText etIphone, etAuthCode, etPassword, etRePassword;
	private View viewIphone, viewAuthCode, viewPassword, viewRePassword;
	private TextView tv_authcode;
	private Button regBtn;
	/**
	 * One Timer serves every countdown. Each click schedules a new task on it, and onDestroy
	 * cancels the whole timer.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Seconds left in the countdown. It is read and decremented only inside the runOnUiThread
	 * block.
	 */
	private int time;
	/**
	 * Written by whichever PwdWatcher saw the latest edit, so it reflects only the password field
	 * changed most recently.
	 */
	private boolean localVerifyAccess = false;
	@Override
	public int centerLayoutId() {
		return R.layout.activity_register_new_layout;
	}
	@Override
	public void leftClick(View v) {
		finish();
	}
	@Override
	public void rightClick(View v) {}
	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		if(id == tv_authcode.getId()){
			// Disabling the button blocks a second countdown until the task re-enables it when
			// time runs out.
			tv_authcode.setEnabled(false);
								//开启计时器
			task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// With time set to 180, ticks 0 through 179 show 180 down to 1. Tick
							// 180 sees 0, restores the button and cancels the task, and time ends
							// at -1.
							if (time <= 0) {
								tv_authcode.setEnabled(true);
								tv_authcode.setText("立即获取");
								// Only this task is cancelled, so the shared timer can still
								// schedule the next countdown.
								task.cancel();
							}else{
								tv_authcode.setText(time + "");
							}
							time--;
						}
					});
				}
			};
			// Set before scheduling with a zero delay, so the first tick already shows 180.
			time = 180;
			timer.schedule(task, 0, 1000);
		}else if(id == regBtn.getId()){
							//准备注册
			prepareRegist();
		}
	}
	@Override
	public void onCenterViewCreated(View rootView) {
		initView();
	}
	private void initView(){
		setMiddleTxt(getResources().getString(R.string.reg_user_register));
		tv_authcode = (TextView) findViewById(R.id.tv_reg_authcode);
		hideRight();
		etIphone = (EditText) findViewById(R.id.et_iphone);
		etAuthCode = (EditText) findViewById(R.id.et_authCode);
		etPassword = (EditText) findViewById(R.id.et_password);
		etRePassword = (EditText) findViewById(R.id.et_rePassword);
		viewIphone = findViewById(R.id.view_iphone);
		viewAuthCode = findViewById(R.id.view_authCode);
		viewPassword = findViewById(R.id.view_password);
		viewRePassword = findViewById(R.id.view_rePassword);
		regBtn = (Button) findViewById(R.id.reg_btn);
	}
	@Override
	public void setListener() {
		tv_authcode.setOnClickListener(this);
		regBtn.setOnClickListener(this);
		etPassword.addTextChangedListener(new PwdWatcher(etPassword));
		etRePassword.addTextChangedListener(new PwdWatcher(etRePassword));
	}
	@Override
	public void initParams() {}
	@Override
	public void setData() {}
	/**
	 * Checks run in order: account present, mobile format, password, confirmation, match, then
	 * length. The first failure shows a toast, often focuses the field at fault, and returns
	 * without a request.
	 */
	private void prepareRegist(){
		String username = etIphone.getText().toString().trim();
		String code = etAuthCode.getText().toString().trim();
		String pwd = etPassword.getText().toString().trim();
		String confirmPwd = etRePassword.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.User_name_cannot_be_empty));
			etIphone.requestFocus();
			return;
		}
		if(!StringUtil.checkIsMobile(username)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.reg_intput_right_number));
			etIphone.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
			etPassword.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(confirmPwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Confirm_password_cannot_be_empty));
			etRePassword.requestFocus();
			return;
		}
		if(!pwd.equals(confirmPwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Two_input_password));
			return;
		}
		// Both the watcher flag and the trimmed length must pass. For example, a 13-character
		// password leaves the flag false and is rejected. "abc123" is 6 characters and passes if
		// it was the last field edited.
		if(!localVerifyAccess || pwd.length() < 6){
			ToastManager.getInstance(getContext()).show("密码长度需在6-12位之间");
			return;
		}
		// The waiting dialog stays up until the response or failure callback hides it.
		showWaiting(getResources().getString(R.string.Is_the_registered));
		// The request is built off the calling thread. The runnable carries the values captured
		// here from the fields.
		RESTUtil.getRest().executeTask(new RegistRunnable(username, pwd, code));
	}
	private class RegistRunnable implements Runnable{
		private String username;
		private String pwd;
		private String code;
		private RegistRunnable(String username,String pwd,String code){
			this.username = username;
			this.pwd = pwd;
			this.code = code;
		}
		@Override
		public void run() {
			reqRegist(username, pwd, code);
		}
	}
	private void reqRegist(final String username,final String pwd,final String code){
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<IdResp> mCall;
		// The client type is always TOURIST, and the username is passed again as the final
		// argument.
		mCall = mRestService.register(username, pwd, ClientType.TOURIST.value(), username);
		mCall.enqueue(new retrofit.Callback<IdResp>() {
			@Override
			public void onResponse(retrofit.Response<IdResp> response,retrofit.Retrofit retrofit) {
				if(response.isSuccess()){
					//保存用户名、密码  供登录使用
					SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", username);
					SharedUtil.putString(getContext(), "PRE_LOGIN_PWD", pwd);
					//发起登录请求
					UserManager.getInstance(getApplicationContext()).addLoginStateListener(ESRegisterActivity.this,ESRegisterActivity.this);
					UserManager.getInstance(getApplicationContext()).login();
				}else{
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				// This runs right after login() is started, so the dialog closes before the login
				// result arrives. loginState calls hideWaiting again when the result comes in.
				hideWaiting();
			}
			@Override
			public void onFailure(Throwable t) {
				hideWaiting();
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Registration_failed));
				LogUtils.d(t.getLocalizedMessage());
			}
		});
	}
	/**
	 * 登录请求结果
	 */
	@Override
	public void loginState(boolean isSuccess) {
		hideWaiting();
		if (isSuccess) {
			//登录成功时跳转页面
			AppManager.getAppManager().finishAllActivity();
			skipToActivity(AppUtil.getActClass(getContext()));
		}
	}
	@Override
	protected void onDestroy() {
		// Stops any running countdown so that no more ticks reach runOnUiThread after the activity
		// is destroyed.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity clears any error markers on both password fields.
		etPassword.setError(null);
		etRePassword.setError(null);
		return super.onTouchEvent(event);
	}
	private class PwdWatcher implements TextWatcher{
		private EditText mEditTxt;
		public PwdWatcher(EditText editTxt){
			mEditTxt = editTxt;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The bounds are inclusive: 5 characters gives false, 6 to 12 give true and 13 gives
			// false.
			if(s.length() >= 6 && s.length() <= 12){
				localVerifyAccess = true;
			}else{
				localVerifyAccess = false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	}

}
