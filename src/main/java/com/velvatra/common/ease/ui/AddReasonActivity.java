/*
 * Screen where the user types an optional reason and then sends either a friend request or a
 * request to join a group. initParams reads the target from the intent extras. The send button,
 * handled by rightClick, takes the friend path when a username is present and the group path
 * otherwise. The friend path calls Controller.followContact and handles the result in a Retrofit
 * callback. The group path runs the blocking group-manager call on a new thread and posts the
 * dialog and toasts back through runOnUiThread.
 */
package com.velvatra.common.ease.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Response;
import retrofit.Retrofit;

/**
 * 加群唯一添加原因的页面
 * 
 *
 */
public class AddReasonActivity extends BaseTitleActivity 
{
	/**
	 * Account to befriend; when non-empty it wins over groupid in rightClick.
	 */
	private String toAddUsername;
	private String groupid;
	/**
	 * True means the group needs approval, so the reason text is sent with an application instead
	 * of joining directly.
	 */
	private boolean isMembersOnly;
	private EditText et_reason;
	/**
	 * Kept as a field because the asynchronous followContact callback must dismiss it.
	 */
	private android.app.ProgressDialog progressDialog;
	@Override
	public int centerLayoutId() {
		return R.layout.em_activity_add_reason;
	}
	@Override
	public void leftClick(View v) {
		finish();
	}
	@Override
	public void rightClick(View v) {
		
		// Username is checked first, so if the intent carries both extras only the friend request
		// is sent.
		if(!TextUtils.isEmpty(toAddUsername)){
			
			addUser(toAddUsername);
			//通讯录添加好友事件dc
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_ASKNEWFRI.name(), UMengDataDistribution.ES_CHAT_ASKNEWFRI.value());
			
		}else if(!TextUtils.isEmpty(groupid)){
			addToGroup(groupid,isMembersOnly);
		}
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		setMiddleTxt("申请验证");
		setRightBtnTxt("发送");
		showRightBtn();
		
		et_reason=(EditText)findViewById(R.id.et_reason);
	}

	@Override
	public void setListener() {
		
		
		
	}

	@Override
	public void initParams() {
		toAddUsername = getIntent().getExtras().getString("toAddUsername");
		groupid=getIntent().getStringExtra("groupid");
		isMembersOnly=getIntent().getBooleanExtra("isMembersOnly", false);
		
	}

	@Override
	public void setData() {
		
	}
	
	
	public void addToGroup(final String groupid,final boolean isMembersOnly){
		//添加入群dc事件统计
		EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_CHAT_ASKROOM.name(), UMengDataDistribution.ES_CHAT_ASKROOM.value());
		String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
		final String requestToJoinMsg = getResources().getString(R.string.Request_to_join);
		final String requestSentMsg = getResources().getString(R.string.send_the_request_is);
        final String joinedMsg = getResources().getString(R.string.Join_the_group_chat);
        final String joinFailedMsg = getResources().getString(R.string.Failed_to_join_the_group_chat);
		// Captured by the worker thread and its UI runnables; outside touches do not cancel it, so
		// the user waits for the result.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(sendingMsg);
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// The group-manager calls block, so they run off the main thread, and every dialog or
		// toast change goes back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					//如果是membersOnly的群，需要申请加入，不然可以直接加入
					if(isMembersOnly){
						// The reason is read only for approval groups; direct joins ignore the
						// text box.
						String reason=et_reason.getText().toString();
						EMGroupManager.getInstance().applyJoinToGroup(groupid, reason);
					}else{
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							
							// Only an application closes the screen; after a direct join the
							// activity stays open.
							if(isMembersOnly){
								ToastManager.getInstance(AddReasonActivity.this.getApplicationContext()).show(requestSentMsg);
								finish();
							}else{
								ToastManager.getInstance(AddReasonActivity.this.getApplicationContext()).show(joinedMsg);
							}
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							// The failure toast appends the exception message to the localized
							// prefix.
							ToastManager.getInstance(AddReasonActivity.this.getApplicationContext()).show(joinFailedMsg + e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 添加好友
	 */
	private void addUser(final String name) {
		progressDialog = new ProgressDialog(this);
		String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingMsg);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// Sends the field toAddUsername; rightClick passes that same value as name.
		Controller.getInstance().followContact(toAddUsername, new retrofit.Callback<FollowContactResp>() {
			@Override
			public void onResponse(Response<FollowContactResp> response, Retrofit retrofit) {
				progressDialog.dismiss();
				if (response.isSuccess()) {
					ToastManager.getInstance(getContext()).show("添加好友成功，请等待对方同意");
					finish();
				} else {
					try {
						String body = response.errorBody().string();
						// Only 403 bodies are parsed: a JSON body with details "Already followed"
						// shows the duplicate-request toast, and any other details text is shown
						// as is. Other error codes show nothing.
						if (response.raw().code() == HttpURLConnection.HTTP_FORBIDDEN) {
							JSONObject json = new JSONObject(body);
							String details = json.getString("details");
							if (details.equals("Already followed")) {
								ToastManager.getInstance(getContext()).show("请勿重复添加好友");
							} else {
								ToastManager.getInstance(getContext()).show(details);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				progressDialog.dismiss();
				ToastManager.getInstance(getContext()).show("添加好友失败");
			}
		});
	}
}
