/*
 * Searches contacts by keyword and lists the matches. Pressing the keyboard's search action hands
 * the trimmed text to an InfoRunnable, which runs through RESTUtil's executeTask and calls
 * reqInfoList. reqInfoList picks the teacher or the student endpoint based on type, which
 * initParams reads from the intent and which must be set before a search runs. The asynchronous
 * Retrofit callback either loads the returned rows into SearchAdapter and hides the empty-state
 * layout, or clears the list through showNoPeople. SearchAdapter binds each row and sends taps to
 * the detail page, a phone call or the chat screen.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/***
 * 老师搜索
 * */
public class TeacherSeacherContactAcitvity extends BaseTitleActivity {

    private EditText search_editview;
    private TextView tv_search_close;
    private ListView lv_search;
    /**
     * Empty-state layout, shown by showNoPeople and hidden when a search returns at least one row.
     */
    private LinearLayout linearLayout;
    private SearchAdapter mSearchAdapter;

    /**
     * Last trimmed keyword submitted from the search box.
     */
    private String search;

    private List<LinkManData> data;
    /**
     * Compared with "老师" in reqInfoList: an exact match selects searchTeacher, and any other value
     * selects searchStudent.
     */
    private String type;

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_contact_search_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // 隐藏标题
        showTopView(false);
        search_editview= (EditText) findViewById(R.id.contact_search_editview);
        tv_search_close= (TextView) findViewById(R.id.contact_search_close);
        lv_search= (ListView) findViewById(R.id.lv_contact_search);
        linearLayout= (LinearLayout) findViewById(R.id.layout_nopeople);
        List<LinkManData> data = new ArrayList<>();
        // The adapter starts with an empty list, so the screen stays blank until the first search
        // replaces its data through setData.
        mSearchAdapter = new SearchAdapter(lv_search, R.layout.layout_linkman_item, data);
        lv_search.setAdapter(mSearchAdapter);
        //关闭
        tv_search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //软件盘
        search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled, and returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(),getWindow().getDecorView());
                    //点击了搜索按钮，调用搜索接口
                       search=search_editview.getText().toString().trim();
                    // Whitespace-only input such as "  " trims to "" and shows a toast instead of
                    // sending a request.
                    if(!TextUtils.isEmpty(search)){
                        // Page 1 with a page size of 1000 fetches the matches in one request, and
                        // nothing shown here asks for a later page.
                        RESTUtil.getRest().executeTask(new InfoRunnable(search,1,1000));
                    }else{
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    // Returning true consumes the search action so the editor does no further
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
       type=getIntent().getStringExtra("KEY_QUERY_TYPE");
    }

    @Override
    public void setData() {

    }


    /**
     * Without a cached LoginResp this returns before any request, so neither the list nor the
     * empty-state view changes. Otherwise the cached access token authorizes the call.
     */
    private void reqInfoList(String kw, int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<LinkManData>> mCall;
        if(type.equals("老师"))
        {
            mCall = mRestService.searchTeacher(mLoginResp.getAccessToken(),
                    kw,
                    "L",
                    pageSize,
                    nextPage);
        }
        else{
            mCall = mRestService.searchStudent(mLoginResp.getAccessToken(),
                    kw,
                    "L",
                    pageSize,
                    nextPage);
        }
        // The callback handles both outcomes: rows go to the adapter, while an empty body, an
        // empty row list, an HTTP error or a network failure all end in showNoPeople.
        mCall.enqueue(new Callback<ListResp<LinkManData>>() {
            @Override
            public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<LinkManData> mListResp = response.body();
                    if (mListResp != null) {
                        List<LinkManData> data = mListResp.getRows();
                        // For example, three returned rows replace the adapter's data, the list
                        // shows three entries, and the empty-state layout is hidden.
                        if (!data.isEmpty()) {
                             mSearchAdapter.setData(data);
                             mSearchAdapter.notifyDataSetChanged();
                             linearLayout.setVisibility(View.GONE);
                        } else {
                            showNoPeople();
                        }
                    } else {

                        showNoPeople();

                    }
                } else {

                    showNoPeople();
                    hideWaiting();
                    // Turns the error body into a message for the user after the list has been
                    // cleared.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // hideWaiting runs after every response outcome, so the waiting indicator is
                // dismissed whether or not the request succeeded.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure is shown the same way as an empty result.
                hideWaiting();
                  showNoPeople();
            }
        });
    }

    /**
     * Clears the adapter's current list in place and refreshes it, so rows from an earlier search
     * do not stay visible under the empty-state view.
     */
    private void showNoPeople() {
        linearLayout.setVisibility(View.VISIBLE);
        mSearchAdapter.getAllData().clear();
        mSearchAdapter.notifyDataSetChanged();
    }


    /**
     * Holds the keyword and paging values so the request can be passed to executeTask as a
     * Runnable.
     */
    private class InfoRunnable implements Runnable {
        private String kw;
        private int nextPage;
        private int pageSize;

        private InfoRunnable(String kw, int nextPage, int pageSize) {
            this.kw = kw;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqInfoList(kw, nextPage, pageSize);
        }
    }

    private class SearchAdapter extends CommonAdapter<LinkManData> {

        public SearchAdapter(AbsListView view, int itemLayoutResId, List<LinkManData> manData) {
            super(view, itemLayoutResId, manData);
        }

        /**
         * A blank sex value falls back to the male icon, and any value other than "男" gets the
         * other icon.
         */
        @Override
        public void convert(ViewHolder mHolder, final LinkManData item, boolean isScrolling) {
            // 显示联系人汉字和字符
            mHolder.setText(R.id.user_desc, item.getHeaderString());
            ImageView imageView= (ImageView) mHolder.findViewById(R.id.user_icon);
            EaseUserUtils.setUserWebAvatar(getContext(),item.getPhoto(),imageView);
            //显示联系人性别
            if(!TextUtils.isEmpty(item.getSex())) {
                if (item.getSex().equals("男")) {
                    mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
                } else {
                    mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_formale);
                }
            }
            else
            {
                mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
            }
            //显示带班情况
            if (item.getGroupName() != null) {
                mHolder.setText(R.id.user_headteacher, item.getGroupName());
            } else {
                mHolder.setText(R.id.user_headteacher, item.getClassName());
            }
            // The add checkbox from the shared row layout is hidden because rows are not
            // selectable here.
            mHolder.setVisible(R.id.cbox_add_pepple,false);

            // 非好友时隐藏呼叫和信息
            if (!DemoHelper.getInstance().getContactList().containsKey(item.getImId())) {
                mHolder.setVisible(R.id.iv_msg, false)
                        .setVisible(R.id.iv_phone, false);
            } else {
                mHolder.setVisible(R.id.iv_msg, true)
                        .setVisible(R.id.iv_phone, true);
            }
            //跳转到联系人详情页面
            mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail page receives the account id under "userId" and the IM id under
                    // "imId".
                    skipToActivity(LinkmanDetailsActivity.class, new String[]{
                                    "userId", "imId"},
                            new String[]{item.getAccountId(), item.getImId()});

                }
            });
            //打电话
            mHolder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL with a tel: URI asks for a direct call, and AppUtil.startCall
                    // launches it.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getPhone()));
                    AppUtil.startCall(TeacherSeacherContactAcitvity.this, intent);
                }
            });
            mHolder.setOnClickListener(R.id.iv_msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat with the contact's IM id, using the contact's name as the
                    // screen title.
                    skipToActivity(IMChatActivity.class, new String[]{
                            "IMID", "TITLE"}, new String[]{item.getImId(), item.getName()});
                }
            });
        }
    }
}
