/*
 * Shows a searchable, letter-indexed contact list in the IM tab host, loading either classmates or
 * teachers depending on the title passed in the fragment arguments. initParams reads the title and
 * the cached user info. disposeListData then requests rows from the "uc" REST service from a new
 * thread, stores each row as a local contact, gives each row its initial letter and hands the list
 * to the base adapter through addDataToAdapter. fillAdapterData binds each row and wires its
 * detail, call and chat buttons; the call and chat buttons also record an analytics event.
 */
package com.velvatra.common.nativepage.imfrg.tabfrg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.Contacts;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的同学
 */
public class IMStudentFragment extends ImBaseFragment {
	/**
	 * Rows last received from the server. It starts as an empty list, so an error response before
	 * any success passes an empty list to addDataToAdapter; a response body replaces it wholesale
	 * with its rows, which may be null.
	 */
	private List<LinkManData> mDatas = new ArrayList<>();

	/**
	 * Cached user info, whose class id is needed for the classmate request.
	 */
	private UserInfo mUserInfo;


	/**
	 * Argument value that picks the endpoint: only the exact strings 我的同学 and 我的老师 build a
	 * request, and any other value leaves the list unloaded.
	 */
	private String title;

	@Override
	protected boolean showSearchView() {
		return true;
	}

	@Override
	protected boolean showSideBarView() {
		return true;
	}

	@Override
	protected int adapterLayoutId() {
		return R.layout.layout_linkman_item;
	}

	@Override
	public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, final T item, boolean isScrolling) {
		final LinkManData mData = (LinkManData) item;
		mHolder.getPosition();
		mHolder.setText(R.id.user_desc, mData.getHeaderString());
		ImageView imageView = (ImageView) mHolder.findViewById(R.id.user_icon);
		EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);
		if (!TextUtils.isEmpty(mData.getSex())) {
			if (mData.getSex().equals("男")) {
				mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
			} else {
				mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_formale);
			}
		}else{
			mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
		}

		mHolder.setVisible(R.id.user_headteacher, mData.isHeadTeacher()).
				setVisible(R.id.cbox_add_pepple, false);

		mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId", "imId"}, new String[]{mData.getAccountId(), mData.getImId()});
			}
		});
		mHolder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a CALL intent whose tel: URI comes from the row's phone, starts it
				// through AppUtil.startCall with the hosting activity, then logs the call event.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + mData.getPhone()));
				//启动
				AppUtil.startCall(getActivity(), phoneIntent);


				setCallUmengDataDistribution();
			}
		});
		mHolder.setOnClickListener(R.id.iv_msg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the chat screen keyed by the contact's IM id, with the contact's name as
				// the screen title.
				skipToActivity(IMChatActivity.class, new String[]{"IMID", "TITLE"}, new String[]{mData.getImId(), mData.getName()});

				setChatUmengDataDistribution();
			}
		});

	}

	@Override
	public <T extends FilterData> void onItemClick(T item) {

	}

	@Override
	protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
		// Shows a header only where the letter changes. For letters A, a, B the first row shows A,
		// the second is hidden because it matches the row above ignoring case, and the third shows
		// B; an empty letter never shows a header.
		if (TextUtils.isEmpty(letter) || letter.equalsIgnoreCase(aboveLetter)) {
			mHolder.setVisible(R.id.sidebar_header, false);
		} else {
			mHolder.setText(R.id.sidebar_header, letter);
			mHolder.setVisible(R.id.sidebar_header, true);
		}
	}

	@Override
	public void initParams() {
		// Loading starts only when a student_title argument is present. With no cached user info
		// it asks UserManager for the user info and loads nothing here.
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.getString("student_title") != null) {
				title = arguments.getString("student_title");
				mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
				LogUtils.i("我的学生：获取的title值：" + title);
				if (mUserInfo == null) {
					UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
				} else {
					disposeListData();
				}

			}
		}

		// The tab analytics event is recorded on every call, whether or not a load started.
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_STUDENTS.name(), UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_STUDENTS.value());
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void loadData() {
	}


	private void disposeListData() {
		// Re-reads the cache; if the user info has no class id, a toast is shown and nothing
		// loads.
		mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
		if (mUserInfo != null) {
			if (mUserInfo != null && mUserInfo.getUserInfo() != null) {
				if (mUserInfo.getUserInfo().getClassId() == null) {
					ToastManager.getInstance(getContext()).show("未获取到班级信息");
					return;
				}
			}
		}
		// The cache read and the building of the call run on a new thread, and enqueue then
		// performs the request asynchronously.
		new Thread() {
			@Override
			public void run() {
				final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
				// Without a cached login there is no access token, so the thread ends and the
				// adapter is not updated.
				if (mLoginResp == null) return;
				RESTService restService = RESTUtil.getRest().getService("uc");

				Call<ListResp<LinkManData>> call = null;

				// Classmates are requested by class id and teachers by account id, both with the
				// literal arguments 1000 and 1.
				if ("我的同学".equals(title)) {
					if (mUserInfo.getUserInfo() == null) return;
					call = restService.getclassStudent(mLoginResp.getAccessToken(),
							mUserInfo.getUserInfo().getClassId(), 1000, 1);
				} else if ("我的老师".equals(title)) {
					call = restService.getTeacher(mLoginResp.getAccessToken(),
							mLoginResp.getAccountId(), 1000, 1);
				}

				if (null != call) {
					call.enqueue(new Callback<ListResp<LinkManData>>() {
						@Override
						public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
							if (response.isSuccess()) {
								ListResp<LinkManData> mBaseResp = response.body();
								if (mBaseResp != null) {
									LogUtils.e(mBaseResp.toString());
									mDatas = mBaseResp.getRows();
									// Contacts are saved before setInitialLetter runs, so the
									// database copy is built from the rows as received.
									if (null != mDatas && !mDatas.isEmpty()) {
										// 保存联系人信息以及显示首字母
										saveContacts(mDatas);
										for (int i = 0; i < mDatas.size(); i++) {
											LinkManData bean = mDatas.get(i);
											bean.setInitialLetter();
										}
									}

								} else {
									addDataToAdapter(null);
								}
							} else {
								ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
							}

							// Runs for both success and error responses, so after an error the
							// list shows whatever mDatas holds.
							addDataToAdapter(mDatas);

						}

						@Override
						public void onFailure(Throwable t) {
							// A network failure refreshes the adapter with a null list and logs
							// the message.
							addDataToAdapter(null);
							LogUtils.e(t.getLocalizedMessage());
						}
					});
				}

			}
		}.start();
	}

	/**
	 * Maps each row to a Contacts record (IM id as user name, name as nick, photo as avatar, phone
	 * as mobile) and writes them all in a single saveOrUpdateAll call.
	 */
	private void saveContacts(final List<LinkManData> mDatas) {

		List<Contacts> result = new ArrayList<>();
		Contacts mContacts;
		for (LinkManData mDatasListBean : mDatas) {
			mContacts = new Contacts();
			mContacts.setUserName(mDatasListBean.getImId());
			mContacts.setNick(mDatasListBean.getName());
			mContacts.setAvatar(mDatasListBean.getPhoto());
			mContacts.setMobile(mDatasListBean.getPhone());
			result.add(mContacts);
		}
		DBManager.initialized(getContext()).saveOrUpdateAll(result);

	}

	/**
	 * The chat and call buttons each log their own analytics event through this helper and the one
	 * below.
	 */
	private void setChatUmengDataDistribution() {
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUCHAT.name(), UMengDataDistribution.ES_CHAT_STUCHAT.value());
	}

	private void setCallUmengDataDistribution() {
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUCALL.name(), UMengDataDistribution.ES_CHAT_STUCALL.value());
	}

}
