/*
 * Lets the signed-in user change their password. The commit button reads and checks three input
 * fields, then shows a confirmation dialog. On confirm, a background task sends the reset request
 * to the "uc" REST service. Two PwdWatcher instances on the new and confirm fields write the
 * shared localVerifyAccess flag, and onOtherClick reads that flag as its upper length check. On a
 * successful result the session is logged out and the screen closes. onCenterViewCreated must bind
 * the views before setListener attaches the watchers, or those calls hit null fields.
 */
package com.velvatra.common.app.activity.myself;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 更改密码
 * 
 */
public class SetPwdActivity extends BaseTitleActivity {
	private EditText mOldPwdEdit, mNewPwdEdit, mConfirmPwdEdit;//密码输入框
	/**
	 * Trimmed copies of the three inputs, captured on each commit tap and read later by
	 * reqResetPwd when the background task runs.
	 */
	private String mOldPwd, mNewPwd, mConfirmPwd;
	private Button btn_commit;
	/**
	 * Written by whichever PwdWatcher fired last, so it reflects the length of the new or the
	 * confirm field, whichever was edited most recently; false until either is typed in.
	 */
	private boolean localVerifyAccess = false;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_set_pwd_at_my_layout;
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
		int i = v.getId();
		if (i == btn_commit.getId()) {
			// Surrounding spaces are dropped, so "  abc  " is checked and sent as "abc".
			mOldPwd = mOldPwdEdit.getText().toString().trim();
			mNewPwd = mNewPwdEdit.getText().toString().trim();
			mConfirmPwd = mConfirmPwdEdit.getText().toString().trim();

			// Returns early when the base-class network check reports a problem.
			if(showNetErrorToast())
				return ;

			//输入框内容校验
			if (TextUtils.isEmpty(mOldPwd)) {
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
				mOldPwdEdit.requestFocus();
				return;
			}
			if (TextUtils.isEmpty(mNewPwd)) {
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
				mNewPwdEdit.requestFocus();
				return;
			}

			// Exact, case-sensitive comparison of the trimmed values.
			if (!mNewPwd.equals(mConfirmPwd)) {
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Two_input_password));
				return;
			}

			// Rejects reusing the current password as the new one.
			if (mOldPwd.equals(mNewPwd) || mOldPwd.equals(mConfirmPwd)) {
				ToastManager.getInstance(getContext()).show("新密码不能和要修改的密码一致");
				return;
			}

			// The 6-to-12 range comes from the watcher flag, and the explicit test applies the
			// lower bound to the trimmed value. Example: typing "abcdefgh" into confirm last sets
			// the flag true, so an 8-character new password passes.
			if (!localVerifyAccess || mNewPwd.length() < 6) {
				ToastManager.getInstance(getContext()).show("密码长度需在6-12位之间");
				return;
			}

			// Nothing is sent until the user picks the confirm action; cancel only hides the
			// dialog.
			LemonHelloInfo lemonHelloInfo = new LemonHelloInfo()
					.setTitle("提示")
					.setContent("确认重设密码")
					.addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
						@Override
						public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
							lemonHelloView.hide();
						}
					}))
					.addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
						@Override
						public void onClick(LemonHelloView lemonHelloView, LemonHelloInfo lemonHelloInfo, LemonHelloAction lemonHelloAction) {
							lemonHelloView.hide();
							showWaiting(getResources().getString(R.string.modifing));
							// The request runs from the mModifyPwd runnable through RESTUtil's
							// executeTask. The analytics event is logged at confirm time, before
							// the outcome is known.
							RESTUtil.getRest().executeTask(mModifyPwd);
							EventUtil.setMobclickAgentEvent(getContext(),
									UMengDataDistribution.ES_MINE_CHANGEPASSWORD.name(),
									UMengDataDistribution.ES_MINE_CHANGEPASSWORD.value());
						}
					}));
			lemonHelloInfo.show(this);


		}
	}

	@Override
	public void onCenterViewCreated(View view) {
		hideRight();
		mOldPwdEdit = (EditText) findViewById(R.id.password_old);
		mNewPwdEdit = (EditText) findViewById(R.id.password_new);
		mConfirmPwdEdit = (EditText) findViewById(R.id.password_comfirm);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		// Student clients get the green button style, all others the blue one.
		btn_commit.setBackgroundResource(AppUtil
				.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.common_item_corners_click_green_selector
				: R.drawable.common_item_corners_click_blue_selector);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void setListener() {
		// Only the new and confirm fields are watched; the old-password field has no length rule.
		mNewPwdEdit.addTextChangedListener(new PwdWatcher(mNewPwdEdit));
		mConfirmPwdEdit.addTextChangedListener(new PwdWatcher(mConfirmPwdEdit));
	}

	@Override
	public void setData() {

	}

	/**
	 * Wraps the request so it can be handed to RESTUtil's executeTask.
	 */
	Runnable mModifyPwd = new Runnable() {
		@Override
		public void run() {
			reqResetPwd();
		}
	};

	/**
	 * 修改密码请求接口
	 */
	private void reqResetPwd() {
		// Account id and access token come from the cached login response; without one the method
		// returns without sending anything.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		// mConfirmPwd is sent as the new password; the checks in onOtherClick made it equal to
		// mNewPwd.
		Call<ResultResp> mCall = mRestService.resetPwd(mLoginResp.getAccountId(), mOldPwd, mConfirmPwd, mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
				// A 2xx response with no body, or with a body reporting a false result, shows
				// nothing and keeps the screen open.
				if (response.isSuccess()) {
					hideWaiting();
					ResultResp mResultResp = response.body();
					if (mResultResp != null) {
						if (mResultResp.isResult()) {
							ToastManager.getInstance(getContext()).show(getResources().getString(R.string.password_success));
							// After a successful change the session is logged out and the screen
							// finishes.
							UserManager.getInstance(getApplicationContext()).logout();
							finish();
						}
					}
				} else {
					// ErrorParseHelper turns the error body of a non-2xx response into a message.
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Network or conversion failures end here with a generic failure toast.
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.password_failed));
				LogUtils.d(throwable.getLocalizedMessage());
				hideWaiting();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity clears the error markers on the two watched fields.
		mNewPwdEdit.setError(null);
		mConfirmPwdEdit.setError(null);
		return super.onTouchEvent(event);
	}

	/**
	 * 密码监听
	 */
	private class PwdWatcher implements TextWatcher {

		private EditText mEditTxt = null;

		public PwdWatcher(EditText editText) {
			super();
			mEditTxt = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
								  int count) {
			// 长度在6到12位之间才允许提交
			if (text.length() < 6 || text.length() > 12) {
				localVerifyAccess = false;
				return;
			} else {
				localVerifyAccess = true;
				return;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
