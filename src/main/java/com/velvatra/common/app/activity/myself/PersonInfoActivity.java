/*
 * Shows the signed-in user's profile from the cached UserInfo and lets the user change photo,
 * mobile number and nickname. initParams registers for EventBus and the USER_DATA_CHANGED
 * broadcast, then runs two tasks on the RESTUtil executor: one fetches the nickname detail and one
 * fetches the school's photo-upload permission. setData fills the views from the cache or asks
 * UserManager to load the profile, and the broadcast later calls refreshUI. Edits collect in
 * modifyData: a new photo is uploaded first and its returned server path replaces the local path,
 * then reqModifyUserInfo posts the mobile and photo according to account type. onDestroy undoes
 * both registrations made in initParams.
 */
package com.velvatra.common.app.activity.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.ModifyData;
import com.velvatra.common.bean.PostTecheerInfoEntity;
import com.velvatra.common.bean.SchoolInfoEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.imageselector.zone.activity.UpdateNickNameActivity;
import com.velvatra.commonlib.applib.imageselector.zone.widget.BottomPopup;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.zenvotra.veducloud.R;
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

public class PersonInfoActivity extends BaseTitleActivity {
    private LinearLayout mHeadParent;
    private LinearLayout mPhoneParent;
    private CircleImageView mUserIcon;
    private TextView mNameView;
    private TextView mSexView;
    private TextView mPhoneView;
    private TextView mStunoView;
    private TextView mMajorView;
    private TextView mDepartmentView;
    private TextView mJobNumberView;
    private TextView mClassNameView;
    private TextView mSchoolView;
    private TextView mRxndView;
    private TextView mBirthdayView;
    private TextView mCardIdView;
    private TextView mFamilyAddrView;
    private View mMajorLine;
    private View mSexLine, mDepartmentLine, mJobNumberLine, mStunoLine;
    private View mClassNameLine, mSchoolLine, mRxndLine, mBirthdayLine, mCardIdLine, mFamilyAddrLine;
    /**
     * Profile kept by the last refreshUI call; it is null until cached UserInfo arrives, and the
     * avatar click checks for that.
     */
    private UserInfo.Info mInfo;
    private RelativeLayout re_nick;
    /**
     * Pending edits not yet saved. photo holds a local file path until upload replaces it with the
     * server path, and mobile is set by the String bus event.
     */
    private ModifyData modifyData = new ModifyData();

    private TextView head_parent_textbt;

    private TextView person_nick;
    /**
     * Zone detail that carries the nickname; it is null until reqDetail succeeds, so nickname
     * events are dropped before then and the nickname screen receives an empty string.
     */
    private ZoneSchoolList mInfos;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_person_info_layout;
    }

    @Override
    public void leftClick(final View v) {
        finish();
    }

    /**
     * A changed, non-empty mobile must pass checkIsMobile, while an empty one is let through. When
     * the photo changed, upload runs and its success chains into modifyUserInfoRunnable, so photo
     * and mobile go out in one request. A mobile change alone goes straight to that runnable, and
     * with no change only the analytics event fires.
     */
    @Override
    public void rightClick(final View v) {
        if (modifyData.isMobileChanged()) {
            if (!(TextUtils.isEmpty(modifyData.mobile)) && !StringUtil.checkIsMobile(modifyData.mobile)) {
                ToastManager.getInstance(getContext()).show("输入正确的手机号");
                return;
            }
        }
        // The waiting dialog is shown only when a request follows, because each request path is
        // what hides it.
        if (modifyData.isMobileChanged() || modifyData.isPhotoChanged()) {
            showWaiting("正在修改用户信息...");
        }

        if (modifyData.isMobileChanged() && !modifyData.isPhotoChanged()) {
            RESTUtil.getRest().executeTask(modifyUserInfoRunnable);
        } else if (modifyData.isPhotoChanged()) {
            upload(new File(modifyData.photo));
        }

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_SUBMIT.name(), UMengDataDistribution.ES_MINE_SUBMIT.value());
    }

    /**
     * Binds the views; the *_line dividers are made visible beside their rows by
     * refreshTeacherInfo and refreshStudentInfo.
     */
    @Override
    public void onCenterViewCreated(final View view) {
        head_parent_textbt = (TextView) findViewById(R.id.head_parent_textbt);

        mHeadParent = (LinearLayout) findViewById(R.id.head_parent);
        mUserIcon = (CircleImageView) findViewById(R.id.head_portrait);
        mNameView = (TextView) findViewById(R.id.name);
        mSexView = (TextView) findViewById(R.id.gender);
        mSexLine = findViewById(R.id.sex_line);
        mDepartmentView = (TextView) findViewById(R.id.departmentName);
        mDepartmentLine = findViewById(R.id.department_line);
        mJobNumberView = (TextView) findViewById(R.id.jobNumber);
        mJobNumberLine = findViewById(R.id.jobNumber_line);
        mPhoneParent = (LinearLayout) findViewById(R.id.phoe_parent);
        mPhoneView = (TextView) findViewById(R.id.phone_set);
        mStunoView = (TextView) findViewById(R.id.stuno);
        mStunoLine = findViewById(R.id.stuno_line);
        mMajorView = (TextView) findViewById(R.id.major);
        mMajorLine = findViewById(R.id.major_line);
        mClassNameView = (TextView) findViewById(R.id.classname);
        mClassNameLine = findViewById(R.id.classname_line);
        mSchoolView = (TextView) findViewById(R.id.school);
        mSchoolLine = findViewById(R.id.school_line);
        mRxndView = (TextView) findViewById(R.id.rxnd);
        mRxndLine = findViewById(R.id.rxnd_line);
        mBirthdayView = (TextView) findViewById(R.id.birthday);
        mBirthdayLine = findViewById(R.id.birahday_line);
        mCardIdView = (TextView) findViewById(R.id.cardid);
        mCardIdLine = findViewById(R.id.cardid_line);
        mFamilyAddrView = (TextView) findViewById(R.id.familyaddr);
        mFamilyAddrLine = findViewById(R.id.familyaddr_line);
        re_nick = (RelativeLayout) findViewById(R.id.re_nick);
        person_nick = (TextView) findViewById(R.id.person_nick);


        showRightBtn();
        setRightBtnTxt("完成");
    }

    /**
     * The EventBus and broadcast registrations here are paired with the unregistrations in
     * onDestroy. The two tasks run independently: one fills the nickname and the other sets up the
     * photo-permission button.
     */
    @Override
    public void initParams() {
        hideRight();
        EventBus.getDefault().register(this);
        AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
        re_nick.setVisibility(View.VISIBLE);
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        RESTUtil.getRest().executeTask(getScoolsDetailInfoRunnable);


    }

    /**
     * Retries only the nickname detail and reapplies row visibility; the school permission request
     * is not repeated.
     */
    @Override
    public void tryLoadDataAgin() {
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        refreshInfo();
    }

    /**
     * With no cached UserInfo, UserManager is asked to load it and the views keep their layout
     * state. mUserReceiver fills them when a USER_DATA_CHANGED broadcast arrives.
     */
    @Override
    public void setData() {
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getApplicationContext()).getUserInfo(false);
        } else {
            refreshUI(mUserInfo);
        }
    }

    /**
     * Keeps the Info in mInfo and fills every row from it; a null Info leaves the views untouched.
     * It ends with refreshInfo so that rows are shown according to account type.
     */
    private void refreshUI(final UserInfo mUserInfo) {
        this.mInfo = mUserInfo.getUserInfo();
        if (mInfo == null) {
            return;
        }

        // A remote avatar is resized to 96x96 inside its bounds, with the default image as
        // placeholder and on error; with no photo URL, the default image is drawn.
        final String icon = mInfo.getPhoto();
        if (!TextUtils.isEmpty(icon)) {
            Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).resize(96, 96).centerInside().into(mUserIcon);
        } else {
            Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
        }
        final String mUsername =
                mInfo.getName();

        // With no name, the stored login account is shown, or 游客 when no account was stored.
        mNameView.setText(TextUtils.isEmpty(mUsername) ? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "游客") : mUsername);
        mSexView.setText(mInfo.getSex());
        mPhoneView.setText(mInfo.getPhone());
        mStunoView.setText(mInfo.getStudNo());
        mMajorView.setText(mInfo.getMajorName());
        mDepartmentView.setText(mInfo.getDepartmentName());
        mJobNumberView.setText(mInfo.getJobNumber());
        mClassNameView.setText(mInfo.getClassName());
        mSchoolView.setText(mInfo.getSchoolName());
        mRxndView.setText(mInfo.getRxnd());
        mBirthdayView.setText(mInfo.getBirthday());
        // hiddenCardId is given 4 and '*' to mask the ID number before it is displayed.
        mCardIdView.setText(StringUtil.hiddenCardId(mInfo.getCardId(), 4, '*'));
        mFamilyAddrView.setText(mInfo.getFamilyAddress());

        refreshInfo();
    }

    /**
     * An account type other than teacher or student changes no row visibility.
     */
    private void refreshInfo() {
        ClientType mClientType = AppUtil.getAccountType(getContext());
        if (mClientType == ClientType.TEACHER) {
            refreshTeacherInfo();
        } else if (mClientType == ClientType.STUDENT) {
            refreshStudentInfo();
        }
    }

    /**
     * Teachers see the sex, department and job number rows. This only shows rows and hides
     * nothing.
     */
    private void refreshTeacherInfo() {
        setVisiable(mSexView, true);
        mSexLine.setVisibility(View.VISIBLE);
        setVisiable(mDepartmentView, true);
        mDepartmentLine.setVisibility(View.VISIBLE);
        setVisiable(mJobNumberView, true);
        mJobNumberLine.setVisibility(View.VISIBLE);

    }

    /**
     * Students see the sex, student number, major, class and school rows, each with its divider.
     */
    private void refreshStudentInfo() {
        setVisiable(mSexView, true);
        mSexLine.setVisibility(View.VISIBLE);
        setVisiable(mStunoView, true);
        mStunoLine.setVisibility(View.VISIBLE);
        setVisiable(mMajorView, true);
        mMajorLine.setVisibility(View.VISIBLE);
        setVisiable(mClassNameView, true);
        mClassNameLine.setVisibility(View.VISIBLE);
        setVisiable(mSchoolView, true);
        mSchoolLine.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the row container rather than the view itself, so the view must have a ViewGroup
     * parent. Every call in this class passes true.
     */
    private void setVisiable(final View view, final boolean visiable) {
        final ViewGroup parent = (ViewGroup) view.getParent();
        parent.setVisibility(visiable == true ? View.VISIBLE : View.GONE);
    }

    /**
     * getScoolsDetailInfo may later remove the header row's listener when the school forbids
     * uploads. The phone row is made unclickable and given no listener, so its taps do not reach
     * onOtherClick.
     */
    @Override
    public void setListener() {
        mUserIcon.setOnClickListener(this);
        mHeadParent.setOnClickListener(this);
        mPhoneParent.setClickable(false);
        re_nick.setOnClickListener(this);
    }

    /**
     * Routes the clicks registered in setListener by comparing view ids.
     */
    @Override
    public void onOtherClick(final View v) {
        if (v.getId() == mHeadParent.getId()) {
            BottomPopup mBottomPopup = new BottomPopup(getContext());
            mBottomPopup.show(getWindow().getDecorView());
        } else if (v.getId() == mUserIcon.getId()) {
            // There is nothing to show until a new photo was picked or the profile has loaded; a
            // newly picked local photo takes precedence over the stored URL.
            if (!modifyData.isPhotoChanged() && mInfo == null) {
                return;
            }
            skipToActivity(ImageDetailActivity.class, new String[]{"KEY_IMG_URL"},
                    new String[]{modifyData.isPhotoChanged() ? modifyData.photo : mInfo.getPhoto()});
        } else if (v.getId() == mPhoneParent.getId()) {
            skipToActivity(ChangePhoneActivity.class);
        } else if (v.getId() == re_nick.getId()) {
            // Passes the current nickname, or an empty string before reqDetail has filled mInfos.
            String nickname;
            if (mInfos != null) {
                nickname = mInfos.getNickname();
            } else {
                nickname = "";
            }
            skipToActivity(UpdateNickNameActivity.class, "KEY_RESULT", nickname);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mUserReceiver);
    }

    //修改昵称后的事件回调
    @Subscribe(priority = 1)
    public <T> void onEventMainThread(final DataChanged<Bundle> data) {
        // A picture picked in this screen's popup (code "100") is shown and uploaded at once, as the
        // me tab does (完成 stays hidden). This screen takes it before the screens beneath, such as
        // the me tab, whose own upload would delete the file.
        if (data != null && "100".equals(data.getMsg().getString("code"))) {
            // cancelEventDelivery is permitted because @Subscribe defaults to the POSTING thread
            // mode; it stops subscribers with lower priority from receiving this event.
            EventBus.getDefault().cancelEventDelivery(data);
            // Only the first picked path is used; an empty or missing list leaves the photo
            // unchanged.
            List<String> lists = data.getMsg().getStringArrayList("KEY_PICTRUE");
            if (lists != null && !lists.isEmpty()) {
                modifyData.setPhoto(lists.get(0));
                Picasso.with(getContext()).load(new File(modifyData.photo)).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).resize(96, 96).centerCrop().into(mUserIcon);
                upload(new File(modifyData.photo));
            }
            return;
        }

        // Any other DataChanged is taken as a nickname result. It is dropped when RE_NICK is empty
        // or the zone detail has not loaded yet.
        if (data == null || data.getMsg().getString("RE_NICK").isEmpty() || mInfos == null) {
            return;
        }
        mInfos.setNickname(data.getMsg().getString("RE_NICK"));
        person_nick.setText(mInfos.getNickname());

    }

    /**
     * Any String posted on the bus is stored as the pending mobile number, which rightClick then
     * validates and sends.
     */
    @Subscribe
    public void onEventMainThread(final String event) {
        modifyData.setMobile(event);
        mPhoneView.setText(modifyData.mobile);
    }

    /**
     * Reloads UserInfo from the cache file named in the intent's KEY_CACHE_NAME extra and redraws
     * the screen. A missing cache entry is ignored.
     */
    BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("USER_DATA_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("KEY_CACHE_NAME");
                UserInfo mUserInfo = AppUtil.getCacheResp(context, fileName);
                if (mUserInfo != null) {
                    refreshUI(mUserInfo);
                }
            }
        }
    };

    /**
     * Fetches the zone detail with the cached access token and shows its nickname, keeping the
     * whole response in mInfos. Each outcome, including having no login, hides the waiting dialog.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {
            @Override
            public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ZoneSchoolList mListResp = response.body();
                    if (mListResp != null) {
                        mInfos = mListResp;
                        person_nick.setText(mInfos.getNickname());
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }


                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
            }
        });
    }

    Runnable mreqDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    /**
     * Sends the file with the cached access token, and returns early when there is no login. The
     * response handler's result decides the next step: true makes onFinished send the profile
     * update, false hides the wait and shows 修改用户头像失败.
     */
    private void upload(final File uploadFile) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        UploadManager mUploadManager = new UploadManager(getContext(), null);
        mUploadManager.addNewSyncUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
            @Override
            public boolean onResponse(final ResponseStream stream) {
                try {
                    // The local file is deleted before the body is parsed, so it is gone whether
                    // or not the server accepted it.
                    uploadFile.delete();
                    String result = stream.readString();
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    // The body is read as a JSON list of paths; for example, a list with one
                    // server path makes that path modifyData.photo. A null or empty list, or an
                    // IOException, leads to returning false.
                    List<String> paths = gson.fromJson(result, listType);
                    if (paths != null && !paths.isEmpty()) {
                        modifyData.setPhoto(paths.get(0));
                        return true;
                    }
                } catch (IOException e) {
                }

                return false;
            }

            @Override
            public void onFinished(final Boolean result) {
                if (result == true) {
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
    private Runnable getScoolsDetailInfoRunnable = new Runnable() {
        @Override
        public void run() {
            getScoolsDetailInfo();
        }
    };

    /**
     * Posts the pending mobile number and photo. Teachers send them inside a PostTecheerInfoEntity
     * body, students as separate arguments, both keyed by the cached account id and token.
     */
    private void reqModifyUserInfo() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall = null;
        ClientType mClientType = AppUtil.getClientType(getContext());
        if (ClientType.TEACHER == mClientType) {
            mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(), new PostTecheerInfoEntity(modifyData.mobile, modifyData.photo),
                    mLoginResp.getAccessToken());
        } else if (ClientType.STUDENT == mClientType) {
            mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
        }

        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // A null body or a false result ends with nothing but the hidden wait. A true
                    // result toasts 修改成功 and calls UserManager getUserInfo(true).
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("修改成功");
                        UserManager.getInstance(getApplicationContext()).getUserInfo(true);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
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


    /**
     * Sets up the header photo button from the school's per-role upload flag, taken from the first
     * school of the cached login. No request is made when showNetErrorToast returns true or there
     * is no login.
     */
    private void getScoolsDetailInfo() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetErrorToast()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<SchoolInfoEntity> mCall = mRestService.getScoolsDetailInfo(mLoginResp.getSchoolInfo().get(0).getSchoolId() + "", mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<SchoolInfoEntity>() {
            @Override
            public void onResponse(Response<SchoolInfoEntity> response, Retrofit retrofit) {

                if (response.isSuccess()) {
                    SchoolInfoEntity mSchoolInfo = response.body();
                    ClientType mClientType = AppUtil.getClientType(getContext());
                    if (ClientType.TEACHER == mClientType) {
                        // StringIsNullConvert is given 1 as its fallback. A value of 0 gives the
                        // ng selector and removes the header row's click listener, so the photo
                        // popup can no longer open. A value of 1 gives the allow selector and
                        // keeps the listener.
                        if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadTea(), "1").equals("0")) {
                            head_parent_textbt.setVisibility(View.VISIBLE);
                            head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_ng_student_selector);
                            mHeadParent.setOnClickListener(null);
                        } else if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadTea(), "1").equals("1")) {
                            head_parent_textbt.setVisibility(View.VISIBLE);
                            head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_blue_selector);

                        }
                    } else if (ClientType.STUDENT == mClientType) {
                        // Same rule for students using isAllowUploadStu; here 1 selects the g
                        // student selector instead of the blue one.
                        if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadStu(), "1").equals("0")) {
                            head_parent_textbt.setVisibility(View.VISIBLE);
                            head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_ng_student_selector);
                            mHeadParent.setOnClickListener(null);
                        } else if (DataConvertUtils.StringIsNullConvert(mSchoolInfo.getIsAllowUploadStu(), "1").equals("1")) {
                            head_parent_textbt.setVisibility(View.VISIBLE);
                            head_parent_textbt.setBackgroundResource(R.drawable.common_item_corners_click_g_student_selector);

                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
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
