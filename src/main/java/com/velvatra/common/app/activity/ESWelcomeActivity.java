/*
 * Abstract splash screen. It picks artwork by client type and channel, settles on a device ID and
 * stores it, then waits for the client's privacy-policy agreement. Once agreed, a background
 * thread pauses 800 ms and sends first launches to skipToSplash. Otherwise it checks the cached
 * login by fetching user info and then logs in by token. Navigation is driven by message codes on
 * the main-thread handler, and loginState feeds the same handler. Subclasses supply skipToLogin
 * and skipToSplash.
 */
package com.velvatra.common.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.app.dialog.HintLoadWebDialog;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.bean.HintLoadWebEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.GetDeviceIdUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedPrefData;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtils;
import com.zenvotra.veducloud.R;

import retrofit.Call;

public abstract class ESWelcomeActivity extends BaseActivity
		implements UserManager.LoginStateListener,HintLoadWebDialog.CallBack{
	/**
	 * 启动页。启动延时
	 */
	private static final int MESSAGE_SHOW_LOGO = 0;
	/**
	 * 启动页。自动登录
	 */
	private static final int MESSAGE_APP_AUTO_LOGIN = 1;
	/**
	 * 启动页。登录
	 */
	private static final int MESSAGE_APP_LOGIN = 2;
	/**
	 * 启动页。未登录验证
	 */
	private static final int MESSAGE_APP_UNLOGIN = 3;
	/**
	 * 启动页。进入引导页
	 */
	private static final int MESSAGE_APP_SPLASH = 4;

	/**
	 * 启动页。Token登录
	 */
	private static final int MESSAGE_APP_TOKEN_LOGIN = 5;
	private LinearLayout launchLayout;
	private ImageView parentLogo;
	/**
	 * Replaced with a new instance each time a prompt is shown, so it always refers to the latest
	 * dialog.
	 */
	private HintLoadWebDialog hintLoadWebDialog;

	@Override
	public int topLayoutId() {
		return 0;
	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_welcome_layout;
	}

	@Override
	public void onTopViewCreated(View rootView) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().setAppStatus(AppManager.NOMAL);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setAppstatu() {
		mBaseApplication.appStatu = -1;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		ImageView ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		launchLayout = (LinearLayout) findViewById(R.id.launch_activity_ll);

		ImageView launch_logo_iv = (ImageView) findViewById(R.id.launch_logo_iv);
		ImageView launch_logo_iv1 = (ImageView) findViewById(R.id.launch_logo_iv1);

		// COMMON channels set a background and swap which logo is visible, while GAN_SU shows a
		// full welcome image. A channel that matches neither case keeps the layout's defaults.
		if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
			switch (AppUtil.getChannelVersion(getContext())) {
				case COMMON:
					launchLayout.setBackgroundResource(R.drawable.welcome_bg_student);
					ivWelcome.setVisibility(View.GONE);
					launch_logo_iv.setVisibility(View.INVISIBLE);
					launch_logo_iv1.setVisibility(View.VISIBLE);
					break;
				case GAN_SU:
					ivWelcome.setVisibility(View.VISIBLE);
					ivWelcome.setImageResource(R.drawable.img_welcome_gansu_student);
					break;
			}
		}else{
			switch (AppUtil.getChannelVersion(getContext())) {
				case COMMON:
					launchLayout.setBackgroundResource(R.drawable.welcome_bg_teacher);
					ivWelcome.setVisibility(View.GONE);
					launch_logo_iv.setVisibility(View.VISIBLE);
					launch_logo_iv1.setVisibility(View.INVISIBLE);
					break;
				case GAN_SU:
					ivWelcome.setVisibility(View.VISIBLE);
					ivWelcome.setImageResource(R.drawable.img_welcome_gansu_teacher);
					break;
			}
		}

		//获取设备号
		String deviceID = GetDeviceIdUtils.getInstance().readDeviceID(this);
		// Must run before the getString and putString calls below, which use the "DeviceID"
		// preferences.
		SharedPrefData.init(getApplicationContext(), "DeviceID");
		String savedDeviceID = SharedPrefData.getString("EquipmentID", "");
		if (savedDeviceID != null && !TextUtils.isEmpty(savedDeviceID)) {
			if (StringUtils.isBlank(deviceID) && !TextUtils.equals(savedDeviceID, deviceID)) {
				if (StringUtils.isBlank(deviceID) && !StringUtils.isBlank(savedDeviceID)) {
					deviceID = savedDeviceID;
					GetDeviceIdUtils.getInstance().saveDeviceID(deviceID, this);
				}
			}
		}
		if (TextUtils.isEmpty(deviceID)) {
			deviceID = GetDeviceIdUtils.getInstance().getDeviceId(this);
		}
		// The resolved ID is written back every time, so the next launch sees it as the saved ID.
		SharedPrefData.putString("EquipmentID", deviceID);
		LogUtils.i("获取的设备唯一标识：" + deviceID);
		//检查隐私协议
		checkPrivacyPolicy();
	}

	/**
	 * Students and other client types keep separate agreement flags, so agreeing as one does not
	 * count for the other.
	 */
	private void checkPrivacyPolicy(){
		boolean privacyPolicyAgreed;
		if(AppUtil.getClientType(this).equals(ClientType.STUDENT)){
			privacyPolicyAgreed = SharedUtil.getBoolean(this, "KEY_S_PRIVACYPOLICY", false);
		}else{
			privacyPolicyAgreed = SharedUtil.getBoolean(this, "KEY_T_PRIVACYPOLICY", false);
		}
		if(privacyPolicyAgreed){
			doStuff();
		}else{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A splash closed within the 3 s shows nothing.
					if (isFinishing() || isDestroyed()) {
						return;
					}
					showPrivacyPolicyDialog();
				}
			}, 3000);
		}
	}

	private void showPrivacyPolicyDialog() {
		hintLoadWebDialog = new HintLoadWebDialog();
		if (hintLoadWebDialog != null) {
			if (!hintLoadWebDialog.isVisible()) {
				hintLoadWebDialog.setDialogInfo(new HintLoadWebEntity("https://s.eduplatform.example/app_ysop/appHint.html","隐私保护提示",
						"隐私保护提示", "同意并继续", "不同意"));
				// Added even while the splash is stopped: the prompt then shows once it is back.
				getFragmentManager().beginTransaction().add(hintLoadWebDialog, "").commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Persisting the per-client flag lets later launches call doStuff straight from
	 * checkPrivacyPolicy without waiting for the dialog.
	 */
	@Override
	public void btAgree(String dialogFlag) {
		if(AppUtil.getClientType(ESWelcomeActivity.this).equals(ClientType.STUDENT)){
			SharedUtil.putBoolean(ESWelcomeActivity.this,"KEY_S_PRIVACYPOLICY",true);
		}else{
			SharedUtil.putBoolean(ESWelcomeActivity.this,"KEY_T_PRIVACYPOLICY",true);
		}
		doStuff();
	}

	/**
	 * Refusing the first prompt opens a second, explanatory prompt, and refusing that one ends the
	 * process with System.exit(0). The flags compared here are the strings passed in each dialog's
	 * entity.
	 */
	@Override
	public void btNoAgree(String dialogFlag) {
		if(dialogFlag.equals("隐私保护提示")){
			hintLoadWebDialog = new HintLoadWebDialog();
			if (hintLoadWebDialog != null) {
				if (!hintLoadWebDialog.isVisible()) {
					hintLoadWebDialog.setDialogInfo(new HintLoadWebEntity("https://s.eduplatform.example/app_ysop/appHint2.html",
							"说明提示", "说明提示", "同意并使用", "不同意并退出App"));
					hintLoadWebDialog.show(getFragmentManager(), "");
				}
			}
		}else if(dialogFlag.equals("说明提示")){
			System.exit(0);
		}
	}

	@Override
	public int topCenterLayoutId() {
		return 0;
	}

	@Override
	public void onTopCenterViewCreated(View rootView) {
	}

	@Override
	public void onActivityCreated() {
		// The splash opens and closes without transition animation.
		setOpenCloseAnimation(false);
	}

	/**
	 * Function:根据本地保存的登录标记及账号密码判断是否已登录
	 */
	private boolean isLogined(){
		// True only when the login flag is set and both the stored account and password are
		// non-empty.
		boolean result = SharedUtil.getBoolean(getContext(), "PRE_APP_IS_LOGIN", false);
		if (TextUtils.isEmpty(SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "")) ||
				TextUtils.isEmpty(SharedUtil.getString(getContext(), "PRE_LOGIN_PWD", ""))) {
			result = false;
		}
		return result;
	}

	/**
	 * Function: 停止一定时间后，访问服务器验证
	 */
	private void doStuff(){
		// Sleeping happens on this worker thread, and the handler carries each outcome back to the
		// main thread.
		new Thread(){
			@Override
			public void run() {
				SystemClock.sleep(800);
				// MESSAGE_SHOW_LOGO has no effect in handleMessage.
				handler.sendEmptyMessage(MESSAGE_SHOW_LOGO);
				//判断首次使用检查缓存
				if(isFirstLaunch()) {
					handler.sendEmptyMessage(MESSAGE_APP_SPLASH);
				}else{
					// Runs on the worker thread. The request inside is enqueued and completes
					// through its callback.
					reqUserinfo();
				}
			}
		}.start();
	}

	/**
	 * Function: 判断是否第一次进入程序
	 */
	private boolean isFirstLaunch() {
		// Defaults to true, so a missing key counts as a first launch. This class never writes the
		// key.
		return SharedUtil.getBoolean(getContext(), "PRE_APP_IS_FIRST_LAUNCH", true);
	}


	/**
	 * Function:定义处理程序
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_SHOW_LOGO:
					break;
				case MESSAGE_APP_AUTO_LOGIN:
					UserManager.getInstance(getApplicationContext()).addLoginStateListener(ESWelcomeActivity.this, ESWelcomeActivity.this);
					UserManager.getInstance(getApplicationContext()).login();
					break;
				case MESSAGE_APP_UNLOGIN:	//未登录,跳转到登录页面
					skipToLogin();
					finish();
					break;
				case MESSAGE_APP_LOGIN:
					skipToActivity(AppUtil.getActClass(getContext()));
					finish();
					break;
				case MESSAGE_APP_SPLASH:
					skipToSplash();
					finish();
					break;
				case MESSAGE_APP_TOKEN_LOGIN:
					// The listener is added before loginByToken so that the outcome reaches
					// loginState and comes back here as MESSAGE_APP_LOGIN or MESSAGE_APP_UNLOGIN.
					UserManager.getInstance(getApplicationContext()).addLoginStateListener(ESWelcomeActivity.this, ESWelcomeActivity.this);
					UserManager.getInstance(getApplicationContext()).loginByToken();
					break;
				default:
					break;
			}
		}
	};


	private void reqUserinfo(){
		// Without a cached login response there is no token to check, so the flow goes straight to
		// the login screen.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if(null == mLoginResp){
			handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
		}else{
			//连接连接通信模块
			Controller.getInstance().connect(mLoginResp.getSfm(), getContext());
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			// A successful response means the cached token works and leads to token login. An
			// error response or a transport failure leads to the login screen.
			Call<UserInfo> mCall = mRestService.userInfo(mLoginResp.getAccountId(), mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<UserInfo>() {
				@Override
				public void onResponse(retrofit.Response<UserInfo> response,
									   retrofit.Retrofit retrofit) {
					if(response.isSuccess()){
						//Token登录发起请求处理
						handler.sendEmptyMessage(MESSAGE_APP_TOKEN_LOGIN);
					}else{
						handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					LogUtils.e(t.getLocalizedMessage());
					handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
				}
			});
		}
	}

	/**
	 * 登录请求结果
	 */
	@Override
	public void loginState(boolean isSuccess) {
		// Both outcomes go through the handler, so navigation and finish run in handleMessage on
		// the main thread.
		if (isSuccess) {
			//登录成功时跳转页面
			handler.sendEmptyMessage(MESSAGE_APP_LOGIN);
		} else {
			handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
		}
	}

	/**
	 * Subclasses choose the login target and the first-launch guide target.
	 */
	protected   abstract void skipToLogin();
	protected   abstract void skipToSplash();
}
