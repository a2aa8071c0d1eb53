/*
 * Shows the signed-in user's profile page: avatar, name, sex icon and major, plus rows that open
 * feedback, about, QR code, profile, posts, likes, comments, settings and a message center. User
 * data is read from a cached UserInfo in loadData, and reloaded when a "USER_DATA_CHANGED"
 * broadcast names a new cache file. Changing the avatar is a chain: a DataChanged event with
 * picked picture paths shows the local file, upload sends it, the upload result replaces the photo
 * in modifyData, and reqModifyUserInfo posts that photo to the "uc" service. A school-detail
 * request queued from initWidget decides whether the avatar can be edited for the current client
 * type.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.myself.MyFeedbackActivity;
import com.velvatra.common.app.activity.myself.MyQRCodeActivity;
import com.velvatra.common.app.activity.myself.MySettingActivity;
import com.velvatra.common.app.activity.myself.StudentNewPersonInfoActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.ModifyData;
import com.velvatra.common.bean.PostTecheerInfoEntity;
import com.velvatra.common.bean.SchoolInfoEntity;
import com.velvatra.common.config.AppConfig;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.HttpModeType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.nativepage.message.NewMessageMainActivity;
import com.velvatra.common.nativepage.myfrg.NewLikeAndCommentsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.WaveWrapView;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneUserListActivity;
import com.velvatra.commonlib.applib.imageselector.zone.widget.BottomPopup;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.set.MyStudentAboutActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Navigation, the network check and the waiting state come from BaseDataFragment through
 * skipToActivity, showNetErrorToast and hideWaiting, and clicks reach onClick because setListener
 * passes this fragment as the listener.
 */
public class MainMyFragment extends BaseDataFragment {

	private WaveWrapView my_user_wavewrapview;
	private CircleImageView mUserIcon;// 头像
	private LinearLayout cmtDeatil;
	private LinearLayout cmtZone;
	private LinearLayout cmt_zan;
	private LinearLayout cmt_pinlun;
	private LinearLayout cmtFeedback;
	private LinearLayout cmtAbout;
	private TextView mUserName;// 姓名
	private TextView my_office;//院系
	private ImageView my_user_code;// 我的二维码
	private ImageView mUserJbIcon;
	private ImageView my_right_arrows;// 右箭头 图标
	private ImageView my_user_sex;//性别
	private LinearLayout cmt_my_setting;//系统设置
	private TextView tv_detail;
	private TextView tv_zone;
	private TextView tv_zan;
	private TextView tv_pinlun;
	private TextView tv_idea;
	private TextView tv_about;
	private TextView tv_setting;
	private View myRootView;
	private ImageButton ibtnMessageCenter;

	/**
	 * Carries the photo value between steps: first the local file path set in onEventMainThread,
	 * then the first string returned by the upload, which reqModifyUserInfo sends together with
	 * the mobile field.
	 */
	private ModifyData modifyData = new ModifyData();

	/**
	 * Last known user info; the posts, likes and comments rows need its account id and do nothing
	 * while it is null.
	 */
	private UserInfo mUserInfo;
	
	private ZoneSchoolList mInfos;
	
	/**
	 * Reloads the user info from the cache file named in the KEY_CACHE_NAME extra; a null result
	 * still overwrites mUserInfo but leaves the views unchanged.
	 */
	BroadcastReceiver mUserReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("USER_DATA_CHANGED".equals(action)) {
				String fileName = intent
						.getStringExtra("KEY_CACHE_NAME");
				mUserInfo = (UserInfo)AppUtil.getCacheResp(context, fileName);
				if (mUserInfo != null) {
					refreshUserInfo(mUserInfo);
				}
			}
		}
	};
	
	@Override
	public int initLayoutId() {
		return R.layout.fragment_main_my;
	}
	
	/**
	 * When the saved state carries isConflict true, this returns before any view is bound,
	 * EventBus or the receiver is registered, or the school request is queued.
	 */
	public void initWidget(final View view, Bundle savedInstanceState) {
		myRootView=view;
		if(null!= savedInstanceState && savedInstanceState.getBoolean("isConflict", false)){
			return;
		}
		my_user_wavewrapview = (WaveWrapView)view.findViewById(R.id.my_user_wavewrapview);
		my_user_wavewrapview.setup(3 , Color.parseColor("#67e1e9"), Color.parseColor("#cc9efe"), Color.parseColor("#fd88b8"));
		
		mUserIcon = (CircleImageView)view.findViewById(R.id.my_user_icon);
		mUserJbIcon = (ImageView)view.findViewById(R.id.my_user_jb_icon);
		my_right_arrows = (ImageView)view.findViewById(R.id.my_right_arrows);
		mUserName = (TextView)view.findViewById(R.id.my_user_name);
		my_office = (TextView)view.findViewById(R.id.my_office);
		my_user_code = (ImageView)view.findViewById(R.id.my_user_code);
		ibtnMessageCenter = (ImageButton)view.findViewById(R.id.ibtn_message_center);
		my_user_sex = (ImageView)view.findViewById(R.id.my_user_sex);
		cmtDeatil = (LinearLayout)view.findViewById(R.id.cmt_my_detail);
		tv_detail = (TextView)view.findViewById(R.id.tv_detail);
		cmtZone = (LinearLayout)view.findViewById(R.id.cmt_my_zone);
		tv_zone = (TextView)view.findViewById(R.id.tv_zone);
		cmt_zan = (LinearLayout)view.findViewById(R.id.cmt_my_zan);
		tv_zan = (TextView)view.findViewById(R.id.tv_zan);
		cmt_pinlun = (LinearLayout)view.findViewById(R.id.cmt_my_pinlun);
		tv_pinlun = (TextView)view.findViewById(R.id.tv_pinlun);
		cmtFeedback = (LinearLayout)view.findViewById(R.id.my_feedback);
		tv_idea = (TextView)view.findViewById(R.id.tv_idea);
		cmtAbout = (LinearLayout)view.findViewById(R.id.my_about);
		tv_about = (TextView)view.findViewById(R.id.tv_about);
		cmt_my_setting = (LinearLayout)view.findViewById(R.id.cmt_my_setting);
		tv_setting = (TextView)view.findViewById(R.id.tv_setting);
		// Both registrations are released in onDestroyView; the receiver only listens for
		// USER_DATA_CHANGED.
		EventBus.getDefault().register(this);
		AppUtil.registBroadcast(getContext(),
				mUserReceiver, "USER_DATA_CHANGED");
		EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE.name(), UMengDataDistribution.ES_MINE.value());
		// Runs getScoolsDetailInfo on the REST executor; its answer may hide the avatar edit hints
		// and detach the avatar click.
		RESTUtil.getRest().executeTask(getScoolsDetailInfoRunnable);
	}
	
	/**
	 * Resets the row labels; each view is null-checked so this can run before initWidget has bound
	 * them or after its early return.
	 */
	public void refresh(){
		if(tv_detail!=null){
			tv_detail.setText("我的资料");
		}
		if(tv_zone!=null){
			tv_zone.setText("我的动态");
		}
		if(tv_zan!=null){
			tv_zan.setText("我点赞的");
		}
		if(tv_pinlun!=null){
			tv_pinlun.setText("我评论的");
		}
		if(tv_idea!=null){
			tv_idea.setText("意见反馈");
		}
		if(tv_about!=null){
			tv_about.setText("关于我们");
		}
		if(tv_setting!=null){
			tv_setting.setText("设置");
		}
	}

	protected void initParams() {

	}

	/**
	 * Every view here must already be bound by initWidget, since each is dereferenced without a
	 * null check.
	 */
	protected void setListener() {
		my_user_code.setOnClickListener(this);
		cmtFeedback.setOnClickListener(this);
		cmtAbout.setOnClickListener(this);
		cmtDeatil.setOnClickListener(this);
		cmtZone.setOnClickListener(this);
		cmt_zan.setOnClickListener(this);
		cmt_pinlun.setOnClickListener(this);
		cmt_my_setting.setOnClickListener(this);
		mUserIcon.setOnClickListener(this);
		ibtnMessageCenter.setOnClickListener(this);
	}

	/**
	 * Branches are tested in order by view id; the posts, likes and comments rows also need
	 * mUserInfo, so a tap on them before user info loads falls through and does nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == cmtFeedback.getId()) {
			judgeSkipToActivity(MyFeedbackActivity.class,true);
			EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_FEEDBACK.name(), UMengDataDistribution.ES_MINE_FEEDBACK.value());
		} else if (id == cmtAbout.getId()) {
			judgeSkipToActivity(MyStudentAboutActivity.class,true);
			EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_ABOUT.name(), UMengDataDistribution.ES_MINE_ABOUT.value());
		} else if (id == my_user_code.getId()) {
			judgeSkipToActivity(MyQRCodeActivity.class,true);
			EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_EWM.name(), UMengDataDistribution.ES_MINE_EWM.value());
		} 
		else if (id == cmtDeatil.getId()) {
			skipToActivity(StudentNewPersonInfoActivity.class);
		}
		else if (id == cmtZone.getId() && mUserInfo != null) {
			// The title goes under KEY_TITLE and the account id under KEY_ID, the same keys the
			// likes and comments rows use.
			skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE","KEY_ID"}, new String[]{"个人动态",mUserInfo.getAccountId()});
		}
		else if (id == cmt_zan.getId() && mUserInfo != null) {
			skipToActivity(NewLikeAndCommentsActivity.class, new String[]{"KEY_TITLE","KEY_ID"}, new String[]{"我点赞的",mUserInfo.getAccountId()});
		}
		else if (id == cmt_pinlun.getId() && mUserInfo != null) {
			skipToActivity(NewLikeAndCommentsActivity.class, new String[]{"KEY_TITLE","KEY_ID"}, new String[]{"我评论的",mUserInfo.getAccountId()});
		}
		else if (id == cmt_my_setting.getId()) {
			skipToActivity(MySettingActivity.class);
		}
		else if (id == mUserIcon.getId()) {
			// The default avatar URL depends on AppConfig.HTTP_MODE, so the comparison below
			// matches the server the build talks to.
			String defaultAvatarUrl;
			if(AppConfig.HTTP_MODE == HttpModeType.DEV) {
				defaultAvatarUrl = "http://192.168.1.100:9113/api/cs/v0.1/public/8A2365F8362148DB76D75B0BEFF418D7";
			} else {
				defaultAvatarUrl = "http://cs.campus-cloud.example/api/cs/v0.1/public/8A2365F8362148DB76D75B0BEFF418D7";
			}
			LoginResp loginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
			if(loginResp == null) {
				return;
			}
			
			// Editing is refused only when the user already has a non-default photo and the first
			// school's id is 56; a user still on the default photo, or at any other school, gets
			// the popup.
			if(!defaultAvatarUrl.equals(loginResp.getAccountPhoto())
					&& loginResp.getSchoolInfo().get(0).getSchoolId() == 56) {
				ToastManager.getInstance(getContext()).show("不允许修改头像");
				return;
			}
			BottomPopup popuWindow;
			popuWindow = new BottomPopup(getContext()); 
			popuWindow.show(getActivity().getWindow().getDecorView());
		} else if(id == R.id.ibtn_message_center) {
			// The double-click guard keeps a fast second tap from opening a second message screen.
			if(!NoDoubleClickUtils.isDoubleClick()) {
				LoginResp loginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
				Intent messageIntent  = new Intent(getContext(), NewMessageMainActivity.class);
				messageIntent.putExtra("KEY_TITLE", "消息中心");
				// The access token is sent as userId; with base URL U and token T the extra
				// becomes U?userId=T&userRole=student.
				messageIntent.putExtra("KEY_URL", loginResp.getMessageCenterUrl()+"?userId="+loginResp.getAccessToken()+"&userRole=student");
				startActivity(messageIntent);
			}
		}
	}
	
	/** 
	* @Description: 是否允许跳页面
	*/
	private void judgeSkipToActivity(Class<?> clzz,boolean allowSkip) {
		if(AppUtil.isTouristMode(getContext())) {
			if(allowSkip) {
				skipToActivity(clzz);
			} else {
				ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
			}
		} else {
			skipToActivity(clzz);
		}
	}

	/**
	 * The boolean from showNetErrorToast is ignored here, so the cached user info is still shown
	 * while offline.
	 */
	public void loadData() {
		// 显示网络错误
		showNetErrorToast();
		
		// With no cached info, UserManager is asked to fetch it with false and the views stay as
		// they are for now.
		mUserInfo = AppUtil.getCacheResp(getContext(),UserInfo.class);
		if (mUserInfo == null) {
			// 获取用户信息
			UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(
					false);
		} else {
			refreshUserInfo(mUserInfo);
		}
	}
	
	/**
	 * The parameter shadows the field, so this only updates views and never changes the stored
	 * mUserInfo. It returns with nothing changed when the inner Info is null.
	 */
	public void refreshUserInfo(UserInfo mUserInfo){
		UserInfo.Info mInfo = mUserInfo.getUserInfo();
		if (mInfo == null ) {
			return;
		}
		String icon=mInfo.getPhoto();
		// A non-empty photo URL is loaded at 96 by 96 with centerInside, showing the default
		// drawable while loading or on error; an empty URL shows the default drawable directly.
		if(!TextUtils.isEmpty(icon)){
			Picasso.with(getContext())
					.load(icon)
					.placeholder(R.drawable.info_moren)
					.error(R.drawable.info_moren).resize(96, 96).centerInside()
					.into(mUserIcon);
		}else {
			Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
		}
		// Only the exact value "男" picks the male icon; any other non-empty value picks the other
		// icon, and an empty value falls back to the male icon.
		if(!TextUtils.isEmpty(mInfo.getSex())){
			if(mInfo.getSex().equals("男")){
				my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
			}else {
				my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
			}
		}else {
			my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
		}
		String userName = mInfo.getName();
		// An empty name falls back to the saved login account, and to "匿名" when none was saved.
		mUserName.setText(TextUtils.isEmpty(userName) ? SharedUtil
				.getString(getContext(),"PRE_LOGIN_ACCOUNT", "匿名") : userName);		
		my_office.setText(mInfo.getMajorName());
	}

	
	/**
	 * Releases the EventBus registration and the receiver made in initWidget so no event reaches
	 * views that are gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		AppUtil.unregistBroadcast(getContext(),mUserReceiver);
	}

	/**
	 * Acts only when the bundle code is "100" and KEY_PICTRUE holds at least one path; only the
	 * first path is used, so ["/a.jpg", "/b.jpg"] uploads just "/a.jpg".
	 */
	@Subscribe
	public <T> void onEventMainThread(DataChanged data) {
		Bundle mbundle = (Bundle)data.getMsg();
		List<String> lists =null;
		if (null!=mbundle) {
			if ("100".equals(mbundle.get("code"))) {
				lists = mbundle.getStringArrayList("KEY_PICTRUE");
			}
			if (null != lists && !lists.isEmpty()) {
				// Invalidating the old photo URL drops Picasso's cached copy, so a later load of
				// the same URL fetches it again.
				if (mUserInfo != null && mUserInfo.getUserInfo()!=null && !TextUtils.isEmpty(mUserInfo.getUserInfo().getPhoto())) {
					Picasso.with(getContext()).invalidate(
							mUserInfo.getUserInfo().getPhoto());

				}
				modifyData.setPhoto(lists.get(0));
				// The local file is shown at once with centerCrop, before the upload finishes; a
				// failed upload leaves this local image on screen.
				Picasso.with(getContext()).load(new File(modifyData.photo))
						.placeholder(R.drawable.info_moren)
						.error(R.drawable.info_moren).resize(96, 96).centerCrop()
						.into(mUserIcon);
				upload(new File(modifyData.photo));
			}
		}
	}

	/**
	 * Returns silently when the network check shows its toast or no login is cached, so the
	 * waiting state is not cleared on those paths.
	 */
	private void reqModifyUserInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
		// 显示网络错误
		if (showNetErrorToast()){
			return;
		}	
		if(mLoginResp == null ) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = null;
		ClientType mClientType = AppUtil.getClientType(getContext());
		// A teacher's mobile and photo are wrapped in PostTecheerInfoEntity, while a student's are
		// passed as separate arguments; both use the cached account id and access token.
		if(ClientType.TEACHER == mClientType) {
			mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(), new PostTecheerInfoEntity(modifyData.mobile, modifyData.photo), mLoginResp.getAccessToken());
		} else if(ClientType.STUDENT == mClientType) {
			mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
		}
		mCall.enqueue(new retrofit.Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response,
					Retrofit retrofit) {
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					if (null != mResultResp) {
						// On a true result the user info is fetched again with true, and analytics
						// events record the avatar change for the student or teacher side plus the
						// submit.
						if (mResultResp.isResult()) {
							ToastManager.getInstance(getContext()).show("修改成功");	
							// 获取user信息
							UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(
									true);
							if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
								//统计学生头像
								EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_STU_MINE_HEADIMG.name(), UMengDataDistribution.ES_STU_MINE_HEADIMG.value());
							}else {//统计教师个人信息
								//个人信息--头像
								EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_HEADIMG.name(), UMengDataDistribution.ES_MINE_HEADIMG.value());
							}
							//个人信息--提交
							EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_SUBMIT.name(), UMengDataDistribution.ES_MINE_SUBMIT.value());

						}
					}
				} else {
					// A non-success HTTP status has its error body turned into a message by
					// ErrorParseHelper; a success body with a false result shows nothing.
					ErrorParseHelper.parseErrorMsg(getContext(),
							response.errorBody());
				}
				// hideWaiting runs after every response and every failure so the waiting state
				// always ends once the call completes.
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
	 * Lets upload's onFinished hand the modify request to the REST executor instead of calling it
	 * from the listener.
	 */
	private Runnable modifyUserInfoRunnable = new Runnable() {

		@Override
		public void run() {
			reqModifyUserInfo();
		}
	};
	/**
	 * Wraps getScoolsDetailInfo so initWidget can queue it on the same executor.
	 */
	private Runnable getScoolsDetailInfoRunnable = new Runnable() {
		@Override
		public void run() {
			getScoolsDetailInfo();
		}
	};
	private void upload(final File uploadFile) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// 显示网络错误
		if (showNetErrorToast()){
			return;
		}	
		if(mLoginResp == null ) {
			return;
		}
		// The upload is sent with the cached access token; onResponse parses the server reply and
		// its boolean is passed to onFinished.
		UploadManager mUploadManager = new UploadManager(getContext(), null);
		mUploadManager.addNewSyncUpload(uploadFile,
				mLoginResp.getAccessToken(), new HttpSyncListener() {
					@Override
					public boolean onResponse(ResponseStream stream) {
						try {
							// The local file is deleted before the body is read, so it is gone
							// whether parsing later succeeds or fails.
							uploadFile.delete();
							String result = stream.readString();
							Gson gson = new Gson();
							Type type = new TypeToken<List<String>>() {
							}.getType();
							// The body must be a JSON array of strings; for a body of ["x"] the
							// photo becomes "x" and true is returned.
							List<String> lists = gson.fromJson(result, type);
							// A null or empty list, an IOException while reading or a
							// JsonSyntaxException while parsing all return false.
							if (null == lists || lists.isEmpty()) {
								return false;
							}
							modifyData.setPhoto(lists.get(0));

						} catch (IOException e) {
							return false;
						} catch (JsonSyntaxException e) {
							return false;
						}
						return true;
					}

					@Override
					public void onFinished(Boolean result) {						
						// True queues reqModifyUserInfo; false ends the waiting state and shows
						// the failure toast with no request sent.
						if (result) {
							RESTUtil.getRest().executeTask(
									modifyUserInfoRunnable);
						}else {
							hideWaiting();
							ToastManager.getInstance(getContext()).show("修改用户头像失败");
						}
					}
				});
	}
	/**
	 * Same network and login checks as reqModifyUserInfo, returning silently when either fails.
	 */
	private void getScoolsDetailInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// 显示网络错误
		if (showNetErrorToast()){
			return;
		}	
		if(mLoginResp == null ) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		// The first school's numeric id is turned into a string by concatenation, so id 12 is sent
		// as "12".
		Call<SchoolInfoEntity> mCall = mRestService.getScoolsDetailInfo(""+mLoginResp.getSchoolInfo().get(0).getSchoolId(),
				mLoginResp.getAccessToken());

		mCall.enqueue(new retrofit.Callback<SchoolInfoEntity>() {

			@Override
			public void onResponse(Response<SchoolInfoEntity> response,
					Retrofit retrofit) {
				// A screen left before the answer came has no context to read with.
				if (getActivity() == null) {
					return;
				}
				if (response.isSuccess()) {
					SchoolInfoEntity schoolInfo = response.body();
					ClientType mClientType = AppUtil.getClientType(getContext());
					if (ClientType.TEACHER == mClientType) {
						// For teachers the IsAllowUploadTea flag is read with "1" as the fallback
						// passed to StringIsNullConvert; "0" hides the badge and arrow and
						// detaches the avatar click, "1" shows them, and any other value leaves
						// them as they are.
						if(DataConvertUtils.StringIsNullConvert(schoolInfo.getIsAllowUploadTea(), "1").equals("0")){
							mUserJbIcon.setVisibility(View.INVISIBLE);
							my_right_arrows.setVisibility(View.INVISIBLE);
							// Removing the listener means a tap on the avatar no longer reaches
							// onClick, so the popup cannot open for this view.
							mUserIcon.setOnClickListener(null);
						}else if(DataConvertUtils.StringIsNullConvert(schoolInfo.getIsAllowUploadTea(),
						"1").equals("1")){
							mUserJbIcon.setVisibility(View.VISIBLE);
							my_right_arrows.setVisibility(View.VISIBLE);
						}
					} else if (ClientType.STUDENT == mClientType) {
						// Students follow the same rule using the IsAllowUploadStu flag.
						if(DataConvertUtils.StringIsNullConvert(schoolInfo.
								getIsAllowUploadStu(), "1").equals("0")){
							mUserJbIcon.setVisibility(View.INVISIBLE);
							my_right_arrows.setVisibility(View.INVISIBLE);
							mUserIcon.setOnClickListener(null);
						}else if(DataConvertUtils.StringIsNullConvert(schoolInfo.
								getIsAllowUploadStu(),"1").equals("1")){
							mUserJbIcon.setVisibility(View.VISIBLE);
							my_right_arrows.setVisibility(View.VISIBLE);
						}
					}

				} else {
					// A non-success status is reported through ErrorParseHelper and leaves the
					// avatar controls unchanged.
					ErrorParseHelper.parseErrorMsg(getContext(),
							response.errorBody());
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				LogUtils.e(throwable.getLocalizedMessage());
			}
		});
	}

}
