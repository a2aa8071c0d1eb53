/*
 * Shows the signed-in user's own profile header (avatar, nickname, sex icon) and menu entries that
 * open other screens. It also replaces the avatar. Header data comes from two sources: the cached
 * UserInfo, refreshed by the USER_DATA_CHANGED broadcast, and the zone detail request, which runs
 * again on every later resume. An avatar change starts with a DataChanged event that carries local
 * picture paths. The first picture is shown at once, uploaded, and its returned server path is
 * sent to the teacher or student modify endpoint. The modifyData field carries the photo value
 * across these asynchronous steps.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.myself.PersonInfoActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.ModifyData;
import com.velvatra.common.bean.PostTecheerInfoEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.CommonMenuItem;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.widget.BottomPopup;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneMyDeatilActivity extends BaseTitleActivity {
	private CommonMenuItem cmtDeatil;
	private CommonMenuItem cmtZone;
	private CommonMenuItem cmt_zan;
	private CommonMenuItem cmt_pinlun;
	private RelativeLayout userLayout;
	private CircleImageView mUserIcon;
	private TextView mUserName;
	private ImageView mSex;
	/**
	 * Cached account info from AppUtil or the broadcast; it supplies the account id for the zone
	 * list screens and the old photo URL to evict from Picasso.
	 */
	private UserInfo mUserInfo;
	private UserInfo.Info mInfo;
	private boolean isStudentType;
	/**
	 * Result of reqDetail; it stays null until that request succeeds, so the nickname click does
	 * nothing before then.
	 */
	private ZoneSchoolList mInfos;

	/**
	 * Holds the photo sent to the modify endpoint: first the local file path, then the first
	 * server path returned by the upload.
	 */
	private ModifyData modifyData = new ModifyData();
	/**
	 * Lets the first onResume skip the detail request that setData already issued.
	 */
	private boolean isUpdate = false;
	@Override
	public void leftClick(View v) {
		finish();

	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_new_my_details_layout;
	}

	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		if (id == mUserIcon.getId()) {
			BottomPopup popuWindow = new BottomPopup(getContext());
			popuWindow.show(getWindow().getDecorView());
		} else if (id == mUserName.getId() && mInfos != null) {
			skipToActivity(UpdateNickNameActivity.class, "KEY_RESULT", mInfos.getNickname());
		} else if (id == cmtDeatil.getId()) {
			skipToActivity(PersonInfoActivity.class);
		} else if (id == cmtZone.getId() && mUserInfo != null) {
			setUMengDataDistribution(0);
			skipToActivity(ZoneUserListActivity.class, new String[] { "KEY_TITLE", "KEY_ID" },
					new String[] { "个人动态", mUserInfo.getAccountId() });
		} else if (id == cmt_zan.getId() && mUserInfo != null) {
			setUMengDataDistribution(1);
			skipToActivity(ZoneMyListActivity.class, new String[] { "KEY_TITLE", "KEY_ID" },
					new String[] { "我点赞的", mUserInfo.getAccountId() });
		} else if (id == cmt_pinlun.getId()) {
			setUMengDataDistribution(2);
			skipToActivity(ZoneCommentsActivity.class, "KEY_RESULT", mInfos);
		}
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		mUserIcon = (CircleImageView) findViewById(R.id.my_user_icon);
		mUserName = (TextView) findViewById(R.id.my_user_name);
		mSex = (ImageView) findViewById(R.id.my_user_sex);
		userLayout = (RelativeLayout) findViewById(R.id.layout_user);

		cmtDeatil = (CommonMenuItem) findViewById(R.id.cmt_my_detail);
		cmtZone = (CommonMenuItem) findViewById(R.id.cmt_my_zone);
		cmt_zan = (CommonMenuItem) findViewById(R.id.cmt_my_zan);
		cmt_pinlun = (CommonMenuItem) findViewById(R.id.cmt_my_pinlun);

		// The student client gets its own header background; every other client type uses the
		// default one.
		userLayout.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.new_my_backgroud_student : R.drawable.new_my_backgroud);
	}

	@Override
	public void setListener() {
		mUserIcon.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		cmtDeatil.setOnClickListener(this);
		cmtZone.setOnClickListener(this);
		cmt_zan.setOnClickListener(this);
		cmt_pinlun.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		// Both registrations are undone in onDestroy; without that, events and broadcasts would
		// still reach a finished activity.
		EventBus.getDefault().register(this);
		AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
		isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);

	}

	@Override
	public void setData() {
		// On a cache miss it asks UserManager to load the info and leaves the header to the detail
		// request and any later broadcast.
		mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
		if (mUserInfo == null) {
			UserManager.getInstance(getApplicationContext()).getUserInfo(false);
		} else {
			refreshUI(mUserInfo);
		}
		// The detail request runs whether or not the cache hit, so nickname and sex always come
		// from the server.
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after start only arms the flag; later resumes, such as returning from
		// the nickname or info screens, reload the detail so edits show up.
		if (isUpdate) {
			RESTUtil.getRest().executeTask(mreqDetailRunnable);
		} else {
			isUpdate = true;
		}
	}

	BroadcastReceiver mUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("USER_DATA_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("KEY_CACHE_NAME");
				// A non-null result also replaces the mUserInfo field, which the photo
				// invalidation in onEventMainThread uses.
				UserInfo info = (UserInfo) AppUtil.getCacheResp(context, fileName);
				if (info != null) {
					mUserInfo = info;
					refreshUI(info);
				}
			}
		}
	};

	/**
	 * The parameter shadows the field of the same name; only the avatar is drawn here. A missing
	 * nested Info leaves the view untouched, while an empty photo URL shows the default drawable.
	 */
	private void refreshUI(UserInfo mUserInfo) {
		mInfo = mUserInfo.getUserInfo();
		if (mInfo == null) {
			return;
		}
		String icon = mInfo.getPhoto();

		if (!TextUtils.isEmpty(icon)) {
			Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).resize(96, 96).centerInside().into(mUserIcon);
		} else {
			Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
		}
	}

	Runnable mreqDetailRunnable = new Runnable() {

		@Override
		public void run() {
			reqDetail();
		}
	};

	/**
	 * Maps the clicked entry to an event name and value, with separate sets for student clients: 0
	 * is the timeline entry, 1 the praised list, and any other number the comments entry. For
	 * example, a teacher tapping the praised entry sends ES_SDAY_MINEPRIASE.
	 */
	private void setUMengDataDistribution(int tab) {
		if (isStudentType) {
			if (tab == 0) {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINETIMELINE.name(), UMengDataDistribution.ES_STU_SDAY_MINETIMELINE.value());
			} else if (tab == 1) {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.name(), UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.value());
			} else {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.name(), UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.value());
			}
		} else {
			if (tab == 0) {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINETIMELINE.name(), UMengDataDistribution.ES_SDAY_MINETIMELINE.value());
			} else if (tab == 1) {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINEPRIASE.name(), UMengDataDistribution.ES_SDAY_MINEPRIASE.value());
			} else {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINECOMMENT.name(), UMengDataDistribution.ES_SDAY_MINECOMMENT.value());
			}
		}
	}

	/**
	 * The Bundle is read with get(), so the code must be the String "100"; an Integer 100 fails
	 * equals and the event is ignored. A missing or empty KEY_PICTRUE list also ends here without
	 * changes.
	 */
	@Subscribe
	public <T> void onEventMainThread(DataChanged data) {
		ArrayList<String> picturePaths = null;
		Bundle mbundle = (Bundle) data.getMsg();
		if (mbundle != null) {
			if ("100".equals(mbundle.get("code"))) {
				picturePaths = mbundle.getStringArrayList("KEY_PICTRUE");
			}
			if (picturePaths == null || picturePaths.isEmpty()) {
				return;
			}
			// Evicts the old photo URL from Picasso's memory cache so a later load of that URL
			// fetches it again instead of showing the stale image.
			if (mUserInfo != null && mUserInfo.getUserInfo() != null && !TextUtils.isEmpty(mUserInfo.getUserInfo().getPhoto())) {
				Picasso.with(getContext()).invalidate(mUserInfo.getUserInfo().getPhoto());
			}
			// Only the first selected picture is used. It is shown at once from the local file
			// with centerCrop, before the upload confirms it.
			modifyData.setPhoto(picturePaths.get(0));
			Picasso.with(getContext()).load(new File(modifyData.photo)).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).resize(96, 96).centerCrop().into(mUserIcon);
			upload(new File(modifyData.photo));
		}
	}

	private void upload(final File uploadFile) {
		// Without a cached login there is no token, so the change silently stops after the local
		// preview.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		UploadManager mUploadManager = new UploadManager(getContext(), null);
		mUploadManager.addNewSyncUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {

			@Override
			public boolean onResponse(ResponseStream stream) {
				try {
					// The local file is deleted before the body is read, so it is gone whatever
					// the outcome of parsing.
					uploadFile.delete();
					String result = stream.readString();
					Gson gson = new Gson();
					// The body is parsed as a JSON array of strings. With two entries, only the
					// first replaces the local path in modifyData; an empty array or malformed
					// JSON counts as failure.
					Type type = new TypeToken<List<String>>() {
					}.getType();
					List<String> paths = gson.fromJson(result, type);
					if (paths == null || paths.isEmpty()) {
						return false;
					}
					modifyData.setPhoto(paths.get(0));
					return true;
				} catch (IOException e) {
					return false;
				} catch (JsonSyntaxException e) {
					return false;
				}
			}

			@Override
			public void onFinished(Boolean result) {
				// On success the modify request runs on the REST executor; otherwise any waiting
				// indicator is hidden and a failure toast is shown.
				if (result) {
					RESTUtil.getRest().executeTask(modifyUserInfoRunnable);
				} else {
					hideWaiting();
					ToastManager.getInstance(getContext()).show("修改用户头像失败");
				}
			}
		});
	}

	private Runnable modifyUserInfoRunnable = new Runnable() {

		@Override
		public void run() {
			reqModifyUserInfo();
		}
	};

	/**
	 * Sends modifyData's photo, the server path after a successful upload, to the account's modify
	 * endpoint. Teachers send a PostTecheerInfoEntity body, while students send the mobile and
	 * photo as separate arguments.
	 */
	private void reqModifyUserInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = null;
		ClientType mClientType = AppUtil.getClientType(getContext());
		if (ClientType.TEACHER == mClientType) {
			mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(), new PostTecheerInfoEntity(modifyData.mobile, modifyData.photo), mLoginResp.getAccessToken());
		} else if (ClientType.STUDENT == mClientType) {
			mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
		}
		mCall.enqueue(new retrofit.Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response, Retrofit retrofit1) {
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					if (mResultResp != null && mResultResp.isResult()) {
						ToastManager.getInstance(getContext()).show("修改成功");
						// On a positive result the user info is reloaded with true, and two events
						// are recorded: the head-image event for the client type, then
						// ES_MINE_SUBMIT. A false result shows no message.
						UserManager.getInstance(getApplicationContext()).getUserInfo(true);
						if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
							EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_MINE_HEADIMG.name(), UMengDataDistribution.ES_STU_MINE_HEADIMG.value());
						} else {
							EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_HEADIMG.name(), UMengDataDistribution.ES_MINE_HEADIMG.value());
						}
						EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_SUBMIT.name(), UMengDataDistribution.ES_MINE_SUBMIT.value());
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				// The waiting indicator is hidden on both the success and the error-body branch;
				// onFailure hides it too and logs the message.
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				LogUtils.e(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Loads the zone profile with the access token and fills mInfos, the avatar, the sex icon and
	 * the nickname. Without a cached login nothing is requested and the header keeps its cached
	 * state.
	 */
	private void reqDetail() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
		Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {

			@Override
			public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit1) {
				if (response.isSuccess()) {
					ZoneSchoolList mListResp = response.body();
					if (mListResp != null) {
						mInfos = mListResp;
						// Draws into the same view as refreshUI, so whichever load finishes last
						// decides the avatar shown.
						EaseUserUtils.setUserWebAvatar(getContext(), mInfos.getAvatar(), mUserIcon);
						// Sex value 0 selects ease_sex_formale; any other value, including unknown
						// ones, shows ease_sex_male.
						if (mInfos.getSex()== 0) {
							mSex.setImageResource(R.drawable.ease_sex_formale);
						} else{
							mSex.setImageResource(R.drawable.ease_sex_male);
						}
						mUserName.setText(mInfos.getNickname());
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {

			}
		});
	}

	/**
	 * Mirrors initParams: it leaves EventBus and unregisters the USER_DATA_CHANGED receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		AppUtil.unregistBroadcast(getContext(), mUserReceiver);
	}
}
