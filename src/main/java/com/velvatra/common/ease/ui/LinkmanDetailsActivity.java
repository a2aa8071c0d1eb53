/*
 * Shows a contact's profile. setData reads the userId, imId, isChat and IM_INTENT_FLAG extras,
 * marks the page as the viewer's own when imId matches the cached login, and queues
 * userinfoRunnable, which calls reqUserinfo to fetch UserInfo with the cached access token. When
 * the response is successful and has a body, it is stored in mUserInfo and disposeLayoutShow fills
 * the text views. disposeLayoutShow then picks which rows and which action button to show from the
 * contact's account type, the viewer's client type, isFriend, isChat and intentFlag. The click
 * handlers wired in setListener read mUserInfo, so until that response arrives they do nothing or
 * show a toast.
 */
package com.velvatra.common.ease.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.top.ActionItem;
import com.velvatra.common.widget.top.TitleRightPopup;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 类描述  : 联系人详情界面
 */
public class LinkmanDetailsActivity extends BaseTitleActivity implements
        TitleRightPopup.OnItemOnClickListener {


    private LinkmanDetailFamilyAdapter mAdapter;
    /**
     * Holds one of the string markers compared in this class. It starts empty, becomes 'mySelf' in
     * setData when the viewer opens their own profile, and becomes 'Friend' at the end of
     * disposeLayoutShow when opened from the contact list; 'noFriend' is only compared.
     */
    private String isFriend = "";//是否有好友关系 Friend 有好友关系   noFriend 无好友关系
    private TitleRightPopup mRightPopup;
    private UserInfo mUserInfo;//用户信息

    private ImageView linkman_sex, userImg;
    private LinearLayout linkman_sex_layout, linkman_major_layout, linkman_class_layout, all_info,
            linkman_address_layout, linkman_bedroom_layout, linkman_phone_layout, linkman_department_layout, linkman_id_layout, linkeman_os_layout;
    private TextView TvPhone, TvDepartment, TvMajor, TvClass, TvBedRoom, TvId, TvAddress,
            userName, userSex, osBtn, linkmain_call_button;

    /**
     * intentFlag starts as an empty string rather than null, so the equals calls in the click
     * handler work when the IM_INTENT_FLAG extra is absent. userId selects the profile to fetch;
     * imId addresses the chat and the history clear.
     */
    private String userId, intentFlag = "", imId;
    /**
     * Read from the isChat extra, defaulting to false; when true the right menu is hidden and
     * disposeLayoutShow may collapse all_info and osBtn.
     */
    private boolean isChat;
    private ListView lv_family_detail;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_linkman_details_layout;
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    //显示右侧更多菜单
    @Override
    public void rightClick(View view) {
        // The popup is anchored to the parent of the tapped title view, not to the view itself.
        mRightPopup.show((View) view.getParent());
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        // The right title button is hidden at creation, but the popup is still built here.
        // setListener dereferences mRightPopup, so it relies on this method having run first.
        hideRight();
        mRightPopup = new TitleRightPopup(getContext());
        initRightPopupData();
    }


    @Override
    public void setListener() {
        //给右侧popup设置监听
        mRightPopup.setItemOnClickListener(this);
        // Branch order matters. A 'noFriend' relation always opens the add-friend reason page.
        // Otherwise, unless the page was opened from a chat, the button's current label, set by
        // disposeLayoutShow, decides: '加好友' opens the reason page and any other label opens the
        // chat. Example: a teacher account with isFriend still empty gets the label '加好友', so a
        // tap passes the contact's imId to AddReasonActivity. When intentFlag is '聊天页面跳转' a tap
        // does nothing.
        osBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFriend.equals("noFriend")) {
                    if (mUserInfo != null && mUserInfo.getUserInfo() != null) {
                        skipToActivity(AddReasonActivity.class, new String[]{"toAddUsername"}, new String[]{mUserInfo.getUserInfo().getImId()});
                    }
                } else {
                    if (!intentFlag.equals("聊天页面跳转")) {
                        if (osBtn.getText().toString().equals("加好友")) {
                            if (mUserInfo != null && mUserInfo.getUserInfo() != null) {
                                skipToActivity(AddReasonActivity.class, new String[]{"toAddUsername"}, new String[]{mUserInfo.getUserInfo().getImId()});
                            }
                        } else {
                            if (mUserInfo != null && mUserInfo.getUserInfo() != null) {
                                // The chat is addressed by the imId extra and titled with the
                                // fetched name; this page finishes so that going back skips it.
                                skipToActivity(IMChatActivity.class, new String[]{"IMID", "TITLE"}, new String[]{imId, mUserInfo.getUserInfo().getName()});
                                finish();
                            }
                        }
                    }
                }
            }
        });
        userImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserInfo != null && mUserInfo != null) {
                    if (mUserInfo.getUserInfo() != null) {
                        // Opens the full-size photo; a null photo URL is passed on as an empty
                        // string.
                        skipToActivity(ImageDetailActivity.class, new String[]{"KEY_IMG_URL"}, new String[]{
                                DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getPhoto(), "")
                        });
                    }
                }

            }
        });
        linkmain_call_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a loaded profile and a non-empty phone, else toasts '手机号有误'.
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the CALL_PHONE permission; starting it is left to
                // AppUtil.startCall.
                if (mUserInfo != null && mUserInfo.getUserInfo() != null && mUserInfo.getUserInfo().getPhone() != null && !mUserInfo.getUserInfo().getPhone().equals("")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mUserInfo.getUserInfo().getPhone()));
                    AppUtil.startCall(LinkmanDetailsActivity.this, intent);
                } else {
                    ToastManager.getInstance(getContext()).show("手机号有误");
                }
            }
        });

    }

    @Override
    public void initParams() {
        // Binds every view field; setListener dereferences osBtn, userImg and
        // linkmain_call_button, so this must run before it.
        linkman_sex = (ImageView) findViewById(R.id.linkman_sex);
        all_info = (LinearLayout) findViewById(R.id.all_info);
        linkman_sex_layout = (LinearLayout) findViewById(R.id.linkman_sex_layout);
        linkman_major_layout = (LinearLayout) findViewById(R.id.linkman_major_layout);
        linkman_class_layout = (LinearLayout) findViewById(R.id.linkman_class_layout);
        linkman_bedroom_layout = (LinearLayout) findViewById(R.id.linkman_bedroom_layout);
        linkman_phone_layout = (LinearLayout) findViewById(R.id.linkman_phone_layout);
        linkman_department_layout = (LinearLayout) findViewById(R.id.linkman_department_layout);
        linkman_id_layout = (LinearLayout) findViewById(R.id.linkman_id_layout);
        linkman_address_layout = (LinearLayout) findViewById(R.id.linkman_address_layout);
        TvPhone = (TextView) findViewById(R.id.linkman_phone_tv);
        TvDepartment = (TextView) findViewById(R.id.linkman_department_tv);
        TvId = (TextView) findViewById(R.id.linkman_id_tv);
        TvAddress = (TextView) findViewById(R.id.linkman_addresss_tv);
        TvMajor = (TextView) findViewById(R.id.linkman_major_tv);
        TvClass = (TextView) findViewById(R.id.linkman_class_tv);
        TvBedRoom = (TextView) findViewById(R.id.linkman_bedroom_tv);
        userName = (TextView) findViewById(R.id.linkman_name_tv);
        userSex = (TextView) findViewById(R.id.linkman_gender_tv);
        userImg = (ImageView) findViewById(R.id.linkman_head_portrait);
        osBtn = (TextView) findViewById(R.id.linkman_os_button);
        lv_family_detail = (ListView) findViewById(R.id.lv_linkmandetail_family);
        // osBtn stays hidden until disposeLayoutShow decides whether and how to show it; student
        // clients get a different background from other clients.
        osBtn.setVisibility(View.GONE);
        osBtn.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.common_corners_click_friends_selector : R.drawable.common_corners_click_yellow_selector);
        linkeman_os_layout = (LinearLayout) findViewById(R.id.linkeman_os_layout);
        linkmain_call_button = (TextView) findViewById(R.id.linkmain_call_button);
        linkmain_call_button.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.common_corners_click_friends_selector : R.drawable.common_corners_click_blue_selector);
        // Logs the user-details analytics event each time the views are set up, passing the enum
        // constant's name and value.
        EventUtil.setMobclickAgentEvent(getContext(),
                UMengDataDistribution.ES_FRIEND_TAB_USERDETAILS.name(), UMengDataDistribution.ES_FRIEND_TAB_USERDETAILS.value());
    }

    @Override
    public void setData() {
        // An absent userId or imId extra leaves the field null; userId is what the profile request
        // is sent with.
        userId = getIntent().getStringExtra("userId");
        imId = getIntent().getStringExtra("imId");
        isChat = getIntent().getBooleanExtra("isChat", false);

        // The flag is copied only when present, so intentFlag keeps its non-null default.
        if (getIntent().getStringExtra("IM_INTENT_FLAG") != null) {
            intentFlag = getIntent().getStringExtra("IM_INTENT_FLAG");
        }
        //判断是不是我自己
        if (AppUtil.getCacheResp(getContext(), LoginResp.class).getImId().equals(imId)) {
            // Marking self before the request lets disposeLayoutShow hide osBtn for the viewer's
            // own profile and, for a teacher account, retitle the page '个人资料'.
            isFriend = "mySelf";
        }
        // Passes the "userId" extra, not the "imId" extra.
        RESTUtil.getRest().executeTask(new userinfoRunnable(userId));
        // Opened from a chat, the right menu stays hidden even if something showed it after
        // creation.
        if (isChat) {
            hideRight();
        }
    }

    //初始化右侧popup数据
    private void initRightPopupData() {
        // This is the only action added, so it is always position 0 in onItemClick; the icon
        // differs for student clients.
        mRightPopup.addAction(new ActionItem(getContext(), "删除聊天记录",
                AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.delt_student : R.drawable.delt));
    }

    //右侧popup的事件监听
    @SuppressLint("InlinedApi")
    @Override
    public void onItemClick(ActionItem item, int position) {
        // Position 0 is the only action added in initRightPopupData. It clears the local
        // conversation keyed by imId.
        if (position == 0) { //清空聊天记录
            EMChatManager.getInstance().clearConversation(imId);
            // The toast uses the application context and a string resource, shown right after the
            // clear call returns.
            ToastManager.getInstance(getApplicationContext()).show(getResources().getString(R.string.messages_are_empty));
        }
    }

    /**
     * 获取个人信息
     */
    private void reqUserinfo(String id) {
        // Both early returns below leave mUserInfo and the page unchanged and schedule nothing;
        // tryLoadDataAgin queues the request again.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        // The profile comes from the "uc" service, authorised with the cached login's access
        // token.
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<UserInfo> mCall = mRestService.userInfo(id, mLoginResp.getAccessToken());

        mCall.enqueue(new retrofit.Callback<UserInfo>() {
            @Override
            public void onResponse(Response<UserInfo> response, Retrofit retrofit) {
                // A successful response with no body leaves the page as it was. An unsuccessful
                // one has its error body handed to ErrorParseHelper, which receives the context
                // along with it.
                if (response.isSuccess()) {
                    mUserInfo = response.body();
                    if (mUserInfo != null) {
                        disposeLayoutShow();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                LogUtils.d("请求失败...");
            }
        });
    }

    /**
     * 判断显示那些布局
     */
    private void disposeLayoutShow() {
        // Fills the text fields first, then sets visibility in two branches on the contact's
        // account type, and applies the intentFlag overrides last so that they win over whatever
        // the branches chose.
        if (mUserInfo != null) {
            if (mUserInfo.getUserInfo() != null) {
                TvMajor.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getMajorName(), ""));
                TvClass.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getClassName(), ""));
                TvBedRoom.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getDormNo(), ""));
                TvPhone.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getPhone(), ""));
                TvId.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getStudNo(), ""));
                TvDepartment.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getDepartmentName(), ""));
                userName.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getName(), ""));
                userSex.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getSex(), ""));
                // Only '女' selects the female icon; any other value, including a null sex
                // converted to empty, gets the male icon.
                if ("女".equals(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getSex(), ""))) {
                    linkman_sex.setImageResource(R.drawable.ease_sex_formale);
                } else {
                    linkman_sex.setImageResource(R.drawable.ease_sex_male);
                }
                EaseUserUtils.setUserWebAvatar(getActivity(), mUserInfo.getUserInfo().getPhoto(), userImg);
                // The listener is replaced on each call. Tapping the phone text places the same
                // call as the call button.
                TvPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mUserInfo != null && mUserInfo.getUserInfo().getPhone() != null && !mUserInfo.getUserInfo().getPhone().equals("")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + mUserInfo.getUserInfo().getPhone()));
                            AppUtil.startCall(LinkmanDetailsActivity.this, intent);
                        } else {
                            ToastManager.getInstance(getContext()).show("手机号有误");
                        }
                    }
                });
            }
            // Student account. For a student viewer, the class and bedroom rows are first made
            // visible and then hidden again, so only non-student viewers see them, while the
            // student-number row is shown only to student viewers.
            if (mUserInfo != null && mUserInfo.getAccountType() == ClientType.STUDENT.value()) {
                linkman_phone_layout.setVisibility(View.VISIBLE);
                linkman_sex_layout.setVisibility(View.VISIBLE);
                if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                    linkman_id_layout.setVisibility(View.VISIBLE);
                }
                linkman_major_layout.setVisibility(View.VISIBLE);
                linkman_class_layout.setVisibility(View.VISIBLE);
                linkman_bedroom_layout.setVisibility(View.VISIBLE);
                if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                    linkman_class_layout.setVisibility(View.GONE);
                    linkman_bedroom_layout.setVisibility(View.GONE);
                }
                // With isFriend still at its empty default, the final else shows all_info and
                // osBtn without setting a label, so osBtn keeps whatever text it already had.
                if (isFriend.equals("noFriend")) {   //没有好友关系
                    osBtn.setText("加好友");
                    // setCompoundDrawables draws nothing sensible without bounds, so the icon is
                    // given its minimum size and placed left of the text with 10 pixels of
                    // padding.
                    Drawable drawable1 = getResources().getDrawable(R.drawable.add_friends);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    osBtn.setCompoundDrawables(drawable1, null, null, null);
                    osBtn.setCompoundDrawablePadding(10);
                    osBtn.setVisibility(View.VISIBLE);
                    if (isChat) {
                        all_info.setVisibility(View.GONE);
                    }
                } else if (isFriend.equals("Friend")) {
                    osBtn.setText("发消息");
                    Drawable drawable1 = getResources().getDrawable(R.drawable.send_msg);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    osBtn.setCompoundDrawables(drawable1, null, null, null);
                    osBtn.setCompoundDrawablePadding(10);
                    if (isChat) {
                        all_info.setVisibility(View.GONE);
                        osBtn.setVisibility(View.GONE);
                    } else {
                        osBtn.setVisibility(View.VISIBLE);
                    }
                } else if (isFriend.equals("mySelf")) {
                    osBtn.setVisibility(View.GONE);
                } else {
                    all_info.setVisibility(View.VISIBLE);
                    osBtn.setVisibility(View.VISIBLE);
                }
                // A teacher viewer also gets the family address text. The address row and the
                // guardian list are shown only when at least one guardian exists, so the address
                // text may be set on a row that stays hidden. A new adapter is created on each
                // call.
                if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                    if (mUserInfo != null && mUserInfo.getUserInfo() != null) {
                        TvAddress.setText(mUserInfo.getUserInfo().getFamilyAddress());
                    }
                    if (mUserInfo != null && mUserInfo.getUserInfo() != null && mUserInfo.getUserInfo().getGuardianInfo() != null && !mUserInfo.getUserInfo().getGuardianInfo().isEmpty()) {
                        linkman_address_layout.setVisibility(View.VISIBLE);
                        lv_family_detail.setVisibility(View.VISIBLE);
                        mAdapter = new LinkmanDetailFamilyAdapter(lv_family_detail, R.layout.layout_linkmandetail_family_item);
                        lv_family_detail.setAdapter(mAdapter);
                        mAdapter.setData(mUserInfo.getUserInfo().getGuardianInfo());
                    }
                }
            } else if (mUserInfo != null && mUserInfo.getAccountType() == ClientType.TEACHER.value()) {
                linkman_phone_layout.setVisibility(View.VISIBLE);
                linkman_department_layout.setVisibility(View.VISIBLE);
                if (isFriend.equals("Friend")) {
                    osBtn.setText("发消息");
                    Drawable drawable1 = getResources().getDrawable(R.drawable.send_msg);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    osBtn.setCompoundDrawables(drawable1, null, null, null);
                    osBtn.setCompoundDrawablePadding(10);
                    if (isChat) {
                        all_info.setVisibility(View.GONE);
                        osBtn.setVisibility(View.GONE);
                    } else {
                        osBtn.setVisibility(View.VISIBLE);
                    }
                } else if (isFriend.equals("mySelf")) {
                    osBtn.setVisibility(View.GONE);
                    setMiddleTxt("个人资料");
                } else {
                    osBtn.setText("加好友");
                    Drawable drawable1 = getResources().getDrawable(R.drawable.add_friends);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    osBtn.setCompoundDrawables(drawable1, null, null, null);
                    osBtn.setCompoundDrawablePadding(10);
                    osBtn.setVisibility(View.VISIBLE);
                    if (isChat) {
                        all_info.setVisibility(View.GONE);
                    }
                }
            }
            // Opened from the contact list: after the branches above, the contact is treated as a
            // friend and the label becomes '发消息'. This also replaces a 'mySelf' marker, but
            // visibility is left as the branches set it.
            if (intentFlag != null && intentFlag.equals("联系人列表")) {
                isFriend = "Friend";
                osBtn.setText("发消息");
                Drawable drawable1 = getResources().getDrawable(R.drawable.send_msg);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                osBtn.setCompoundDrawables(drawable1, null, null, null);
                osBtn.setCompoundDrawablePadding(10);
            }
            if (intentFlag != null && intentFlag.equals("聊天页面跳转")) {
                // INVISIBLE rather than GONE, so the button row keeps its space in the layout; the
                // osBtn click handler also ignores taps for this flag.
                linkeman_os_layout.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Retry hook: it queues the same request as setData, reusing the userId captured there.
     */
    @Override
    public void tryLoadDataAgin() {
        // Reloads the profile whatever the current relation is.
        if (isFriend != null) {
            RESTUtil.getRest().executeTask(new userinfoRunnable(userId));
        }
    }


    /**
     * Lets the request run as a Runnable through RESTUtil's executeTask; the id is copied at
     * construction.
     */
    private class userinfoRunnable implements Runnable {
        private String userId;

        private userinfoRunnable(String userId) {
            this.userId = userId;
        }

        @Override
        public void run() {
            reqUserinfo(userId);
        }
    }

    /**
     * 家庭成员列表适配器
     */
    private class LinkmanDetailFamilyAdapter extends CommonAdapter<UserInfo.Info.GuardianInfo> {

        /**
         * Passes the ListView and row layout to CommonAdapter; rows are supplied later through
         * setData.
         */
        public LinkmanDetailFamilyAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, final UserInfo.Info.GuardianInfo item, boolean isScrolling) {
            // Each row shows the guardian's name, phone and relationship. The click listener
            // captures this row's item, so each row calls its own guardian's number.
            mHolder.setText(R.id.linkman_name_tv, item.getGuardianName())
                    .setText(R.id.linkman_phone_tv, item.getGuardianPhone())
                    .setText(R.id.linkman_relation_tv, item.getRelationship())
                    .setOnClickListener(R.id.linkman_phone_tv, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getGuardianPhone()));
                            AppUtil.startCall(LinkmanDetailsActivity.this, intent);
                        }
                    });
        }
    }
}
