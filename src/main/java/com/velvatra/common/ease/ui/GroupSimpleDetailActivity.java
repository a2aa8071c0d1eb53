/*
 * Shows a chat group's name, description and owner, and offers a join button that opens a reason
 * screen. onCreate resolves the group ID from a serialized group info extra, from plain ID and
 * name extras, or from the group last found by PublicGroupsSeachActivity. A group object already
 * in hand is shown at once; otherwise it is fetched from the server on a background thread. The
 * result is posted back to the UI thread, which starts an owner lookup through the REST service
 * and calls showGroupDetail. addToGroup relies on group having been set by one of these paths.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class GroupSimpleDetailActivity extends EMBaseActivity {
	private TextView tv_name;
	private TextView tv_introduction;
	private TextView tv_admin;
	private Button btn_add_group;
	/**
	 * Written by the background fetch thread but read only inside runOnUiThread callbacks or UI
	 * handlers.
	 */
	private EMGroup group;
	private ProgressBar progressBar;
	private String groupid;
	private List<UserInfo> userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Students get a different layout; both layouts must define the same view IDs looked up
		// below.
		setContentView(AppUtil.getClientType(getBaseContext()).equals(
				ClientType.STUDENT) ? R.layout.em_activity_group_simle_details_student
				: R.layout.em_activity_group_simle_details);

		tv_name = (TextView) findViewById(R.id.name);
		tv_admin = (TextView) findViewById(R.id.tv_admin);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction = (TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra(
				"groupinfo");

		String groupname = "";

		// Source precedence: serialized group info first, then the "groupid" and "groupname"
		// string extras, then the static search result.
		if (groupInfo != null) {
			groupname = groupInfo.getGroupName();
			groupid = groupInfo.getGroupId();
		} else {
			if (getIntent().getStringExtra("groupid") != null) {
				groupname = getIntent().getStringExtra("groupname");
				groupid = getIntent().getStringExtra("groupid");
			} else {
				group = PublicGroupsSeachActivity.searchedGroup;
				if (group == null) {
					// With no source at all, the activity stays open showing no name or details,
					// and the progress bar keeps spinning.
					return;
				}
				searchUser(group.getOwner());
				groupname = group.getGroupName();
				groupid = group.getGroupId();
			}
		}

		tv_name.setText(groupname);

		// 如果库中没有，需要到服务器去拿
		if (group != null) {
			showGroupDetail();
		} else {
			new Thread(new Runnable() {
				public void run() {

					try {
						/**
						 * 这个方法会判断groupid是否存在，如果不存在，会抛异常
						 */
						group = EMGroupManager.getInstance().getGroupFromServer(
								groupid);

						// 更新界面
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread because searchUser and showGroupDetail
								// both update views.
								searchUser(group.getOwner());
								showGroupDetail();
							}
						});
					} catch (final EaseMobException e) {
						e.printStackTrace();
						final String failedMsg = getResources().getString(
								R.string.Failed_to_get_group_chat_information);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Hides the spinner so the failure does not look like loading, and
								// appends the SDK's own error text to the toast.
								progressBar.setVisibility(View.INVISIBLE);
								ToastManager.getInstance(
										getApplicationContext()).show(
										failedMsg + e.getMessage());
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 申请加入群
	 * 
	 * @param v
	 */
	public void addToGroup(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddReasonActivity.class);
		intent.putExtra("groupid", groupid);
		// Throws if group is still null, for example while the server fetch is pending or after it
		// has failed.
		intent.putExtra("isMembersOnly", group.isMembersOnly());
		startActivity(intent);
	}

	private void searchUser(final String imId) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(),
				LoginResp.class);

		// Without a cached login there is no access token, so the owner label stays as the layout
		// left it.
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");

		Call<List<UserInfo>> mCall = mRestService.getUserContent(
				mLoginResp.getAccessToken(), imId);
		mCall.enqueue(new Callback<List<UserInfo>>() {

			@Override
			public void onResponse(Response<List<UserInfo>> response,
					Retrofit retrofitInstance) {
				if (response.isSuccess()) {
					List<UserInfo> mBaseResp = response.body();

					// Only the first returned user is used; an empty or null body leaves the label
					// unchanged.
					if (mBaseResp != null && !mBaseResp.isEmpty()) {
						userInfo = mBaseResp;
						EaseUser easeUser = new EaseUser(imId);
						easeUser.setNick(userInfo.get(0).getUserInfo()
								.getName());
						String photo = "";
						if (TextUtils.isEmpty(userInfo.get(0).getUserInfo()
								.getPhoto())) {
							// An empty photo is stored as the literal text "null" rather than an
							// empty string.
							photo = "null";
						} else {
							photo = userInfo.get(0).getUserInfo().getPhoto();
						}
						easeUser.setAvatar(photo);
						easeUser.setName(userInfo.get(0).getUserInfo()
								.getName());
						
						// Maps "女" to sex 0, and any other value, including null, to 1.
						easeUser.setSex("女".equals(userInfo.get(0).getUserInfo()
								.getSex()) ? 0 : 1);
						easeUser.setImId(userInfo.get(0).getUserInfo().getImId());
						easeUser.setPhone(userInfo.get(0).getUserInfo().getPhone());
						tv_admin.setText(userInfo.get(0).getUserInfo().getName());
					}

				} else {
					// An error response or network failure falls back to showing the raw IM ID as
					// the owner.
					tv_admin.setText(imId);
					ErrorParseHelper.parseErrorMsg(getBaseContext(),
							response.errorBody());
				}

			}

			@Override
			public void onFailure(Throwable throwable) {
				LogUtils.e(throwable.getLocalizedMessage());
				tv_admin.setText(imId);
			}
		});
	}

	private void showGroupDetail() {
		progressBar.setVisibility(View.INVISIBLE);
		// The current user is compared with "" as the fallback argument, so a missing login shows
		// the group as not joined and enables the button.
		if (!group.getMembers()
				.contains(
						DataConvertUtils.StringIsNullConvert(
								EMChatManager.getInstance().getCurrentUser(),
								""))) {
			btn_add_group.setEnabled(true);
		} else {
			// 已在群中
			btn_add_group.setText("已加入该群");
		}
		tv_name.setText(group.getGroupName());
		tv_introduction.setText(group.getDescription());
	}

	@Override
	public void back(View view) {
		finish();
	};
}
