/*
 * Shows a searchable, letter-indexed list of contacts (classmates or teachers) and lets each row
 * open a detail page, place a phone call or start a chat. The title passed in the intent drives
 * everything: initParams reads it, loadData picks the REST request from it, and the analytics
 * helpers choose which event to record from it. loadData works on a background thread and hands
 * the received rows to the adapter, then fillAdapterData binds each row. Rows are also written to
 * the local contacts database before display.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.common.base.BaseSidebarActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.Contacts;
import com.velvatra.common.ease.db.LinkManData;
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
 * 联系人列表（同学 / 老师），支持搜索和字母侧边栏，可拨打电话、发送消息
 */
public class LinkManActivity extends BaseSidebarActivity {
    /**
     * title picks both the request in loadData and the analytics event in the click handlers;
     * classId comes from the intent "id" extra.
     */
    private String title, classId;
    private UserInfo mUserInfo;
    private String isFriend = "noFriend";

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
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // The cast assumes the adapter holds only LinkManData rows, as loadData supplies.
        final LinkManData mData = (LinkManData) item;
        mHolder.getPosition();
        mHolder.setText(R.id.user_desc, mData.getHeaderString());
        ImageView imageView = (ImageView) mHolder.findViewById(R.id.user_icon);
        EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);
        // An empty or null sex shows the male icon, "男" shows the male icon, and any other
        // non-empty value shows the other icon.
        if (!TextUtils.isEmpty(mData.getSex())) {
            if (mData.getSex().equals("男")) {
                mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
            } else {
                mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_formale);
            }
        } else {
            mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
        }
        // The head-teacher badge follows the row's flag, while the add-person checkbox is hidden
        // on every row of this list.
        mHolder.setVisible(R.id.user_headteacher, mData.isHeadTeacher()).setVisible(R.id.cbox_add_pepple, false);

        mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account id goes as "userId" and the IM id as "imId" to the detail page.
                skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId", "imId"},
                        new String[]{mData.getAccountId(), mData.getImId()});
            }
        });
        mHolder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the row's phone; AppUtil.startCall launches it, and the
                // call event is recorded after that.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mData.getPhone()));
                AppUtil.startCall(LinkManActivity.this, intent);
                setCallUmengDataDistribution();
            }
        });
        mHolder.setOnClickListener(R.id.iv_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat with the row's IM id as "IMID" and its name as "TITLE", then
                // records the chat event.
                skipToActivity(IMChatActivity.class,new String[]{"IMID","TITLE"},new String[]{mData.getImId(),mData.getName()});
                setChatUmengDataDistribution();
            }
        });

    }

    @Override
    public <T extends FilterData> void onItemClick(T item) {
    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
        // The header shows only on the first row of a letter group: with above "A" and current "a"
        // it is hidden (case-insensitive match), with above "A" and current "B" it shows "B".
        if (!TextUtils.isEmpty(letter) && !letter.equalsIgnoreCase(aboveLetter)) {
            mHolder.setText(R.id.sidebar_header, letter);
            mHolder.setVisible(R.id.sidebar_header, true);
        } else {
            mHolder.setVisible(R.id.sidebar_header, false);
        }
    }

    /**
     * Holds the last received list; each successful response with a body replaces it.
     */
    private List<LinkManData> mDatas = new ArrayList<>();

    //如果需要对传递过来的值进行一些处理 可以在这里
    @Override
    public void initParams() {
        super.initParams();
        Intent intent = getIntent();
        // The "title" extra becomes the page title and is compared later against fixed strings.
        title = intent.getStringExtra("title");
        classId = intent.getStringExtra("id");
        setMiddleTxt(title);
        // The cached user info supplies the class id that loadData checks and sends.
        mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
    }

    //只有在 联网成功后，才能进行进行数据加载
    @Override
    protected void loadData() {
        // Stops when showNetError returns true, before any thread starts.
        if (showNetError()) return;
        // Without a class id nothing is requested; a toast reports that class info was not
        // obtained.
        if (mUserInfo.getUserInfo().getClassId() == null) {
            ToastManager.getInstance(getContext()).show("未获取到班级信息");
            return;
        }

        new Thread() {
            public void run() {
                // The cached login gives the access token for every request and the account id for
                // the teacher request.
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                if (showNetError()) {
                    hideWaiting();
                    return;
                }
                if (mLoginResp == null) return;
                Call<ListResp<LinkManData>> mCall = null;
                RESTService mRestService = RESTUtil.getRest().getService("uc");
                //ListResp<LinkManData>  是我们防返回数据的实体
                if ("我的同学".equals(title)) {
                    // Asks for page 1 with size 1000, so one request covers the whole class.
                    mCall = mRestService.getclassStudent(mLoginResp.getAccessToken(), mUserInfo.getUserInfo().getClassId(), 1000, 1);
                } else if ("我的老师".equals(title)) {
                    // Teachers are looked up by the logged-in account id, not by class id.
                    mCall = mRestService.getTeacher(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), 1000, 1);
                }
                if (mCall != null) {
                    mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                        @Override
                        public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                            if (response.isSuccess()) {
                                ListResp<LinkManData> mBaseResp = response.body();
                                if (mBaseResp != null) {
                                    LogUtils.e(mBaseResp.toString());
                                    // The rows replace mDatas and are saved to the database before
                                    // each row's initial letter is set.
                                    mDatas = mBaseResp.getRows();
                                    if (mDatas != null && !mDatas.isEmpty()) {
                                        saveContacts(mDatas);
                                        for (int i = 0; i < mDatas.size(); i++) {
                                            // setInitialLetter runs on every row before the list
                                            // reaches the adapter.
                                            mDatas.get(i).setInitialLetter();
                                        }
                                    }
                                } else {
                                    addDataToAdapter(null);
                                }
                            } else {
                                // On an HTTP error mDatas keeps its earlier value, which the next
                                // line still passes on.
                                ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                            }
                            // Runs after every response branch, so the adapter always receives the
                            // current mDatas.
                            addDataToAdapter(mDatas);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A network failure hands null to the adapter and logs the message.
                            addDataToAdapter(null);
                            LogUtils.e(throwable.getLocalizedMessage());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Maps each row to a Contacts entity (IM id as user name, name as nick, photo as avatar, phone
     * as mobile) and writes them in one saveOrUpdateAll batch.
     */
    private void saveContacts(List<LinkManData> datas) {
        List<Contacts> result = new ArrayList<Contacts>();
        Contacts mContacts;
        for (LinkManData bean : datas) {
            mContacts = new Contacts();
            mContacts.setUserName(bean.getImId());
            mContacts.setNick(bean.getName());
            mContacts.setAvatar(bean.getPhoto());
            mContacts.setMobile(bean.getPhone());
            result.add(mContacts);
        }
        DBManager.initialized(getApplicationContext()).saveOrUpdateAll(result);
    }

    /**
     * Only "学校同事" (school colleagues) and "我的学生" (my students) record a chat event; the other
     * titles listed record nothing.
     */
    private void setChatUmengDataDistribution() {
        if ("学校同事".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCHAT.name(), UMengDataDistribution.ES_CHAT_TSCHAT.value());
        } else if ("我的学生".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUCHAT.name(), UMengDataDistribution.ES_CHAT_STUCHAT.value());
        } else if ("学校老师".equals(title)) {
            //不触发聊天事件
        } else if ("我的同学".equals(title)) {
            //不触发聊天事件
        }
    }

    /**
     * Same title mapping as the chat helper, but recording the call events.
     */
    private void setCallUmengDataDistribution() {
        if ("学校同事".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCALL.name(), UMengDataDistribution.ES_CHAT_TSCALL.value());
        } else if ("我的学生".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUCALL.name(), UMengDataDistribution.ES_CHAT_STUCALL.value());
        } else if ("学校老师".equals(title)) {
            //不触发电话事件
        } else if ("我的同学".equals(title)) {
            //不触发电话事件
        }
    }
    @Override
    public void tryLoadDataAgin() {
        // Retrying runs the parent's retry step first and then repeats the full load.
        super.tryLoadDataAgin();
        loadData();
    }
}
