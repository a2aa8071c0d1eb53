/*
 * Lists the teachers who share files, page by page, through BaseXListViewActivity, with a search
 * bar that filters by teacher name. loadDataAsync either stops at the end of the data, runs a
 * search request, or posts a UserInfoRunnable that requests the unfiltered list. Both request
 * methods record the server's total, mark the end of the data, and pass the rows to the adapter,
 * unless the permission switch is on and itemMap lacks the list mark, in which case a
 * no-permission message is shown. Clicks check the detail mark before opening
 * PersonalSpaceActivity. Every text change starts a fresh page-1 request, and empty text returns
 * to the unfiltered list.
 */
package com.zenvotra.estudent.ui.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ShareUserResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class NewPersonalSpaceUserListActivity extends BaseXListViewActivity<ShareUserResp> {
    /**
     * Total count from the last successful response; loadDataAsync compares it with the pages
     * already requested to decide when to stop.
     */
    private int mTotal;
    private EditText search_editview;
    /**
     * Kept from the last afterTextChanged call; loadDataAsync uses it to decide whether paging
     * continues the search or the full list.
     */
    private Editable EditTextstr;
    /**
     * Set only by the keyboard search action.
     */
    private String search;
    private Map<String, String> itemMap = new HashMap<>();//权限
    private List<FunctionResourcesEntity> functionResources;//权限数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from the launching intent's KEY_TITLE extra.
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        View searchView = LayoutInflater.from(this).inflate(R.layout.layout_new_listsearch_item, null);
        initSearchViews(searchView);
        // The search bar is added full width above the list area the base class provides.
        getAddViewLayout().addView(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Same permission loading as in the attendance fragment; marks are stored as map values,
        // and the list and detail checks look only at values.
        if (AppUtil.getKey_PermissionsSwitch(this, "教师分享1")) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "教师分享1");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_new_personal_space_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ShareUserResp item, boolean isScrolling) {
        // Each value goes through DataConvertUtils.StringIsNullConvert with a default text as its
        // second argument.
        mHolder.setText(R.id.files_dir_name, DataConvertUtils.StringIsNullConvert(item.getName(), "--老师的文件"));
        mHolder.setText(R.id.files_dir_name_sum, "共" + DataConvertUtils.StringIsNullConvert(item.getShareCount(), "0") + "项");
    }

    /**
     * Empty override, so calls to showNoData do nothing here.
     */
    @Override
    protected void showNoData(String emptyMsg) {
    }

    @Override
    public void onItemClick(ShareUserResp item) {
        // The switch is read again on every click instead of being cached from onCreate.
        if (AppUtil.getKey_PermissionsSwitch(this, "教师分享1")) {
            if (itemMap.containsValue("teacher_share_detail")) {//权限包含key
                disposeJump(item);
            } else { //不包含key
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        } else {
            disposeJump(item);
        }
    }

    private void disposeJump(ShareUserResp item) {
        // The account id and the teacher name become the next screen's KEY_ID and KEY_TITLE
        // extras.
        skipToActivity(PersonalSpaceActivity.class,
                new String[]{"KEY_ID", "KEY_TITLE"},
                new String[]{item.getAccountId(), item.getName()});
        // Records an analytics event for the files module, using the enum constant's name and
        // value.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_JSFX_FILES.name(), UMengDataDistribution.ES_MODULE_JSFX_FILES.value());
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always requests. Example: pageSize 10 and mTotal 25; nextPage 4 gives 25 <= 30,
        // so paging stops and null marks the end; nextPage 3 gives 25 <= 20, false, so a request
        // is sent.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else if (EditTextstr != null && EditTextstr.length() > 0) {
            reqUserListSearch(nextPage, pageSize, EditTextstr.toString());
        } else {
            RESTUtil.getRest().executeTask(new UserInfoRunnable(nextPage, pageSize, ""));
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    /**
     * Runs on the REST executor and requests the unfiltered list with the page values it was built
     * with.
     */
    private class UserInfoRunnable implements Runnable {
        private int nextPage, pageSize;

        private UserInfoRunnable(int nextPage, int pageSize, String searchStr) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqUserList(nextPage, pageSize);
        }
    }

    private void reqUserList(int nextPage, int pageSize) {
        // Without a cached login no request is made, and neither the adapter nor the waiting
        // indicator is touched.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");


        Call<ListResp<ShareUserResp>> mCall = mRestService.findUsersShare(nextPage, pageSize, mLoginResp.getAccessToken());

        mCall.enqueue(new retrofit.Callback<ListResp<ShareUserResp>>() {
            @Override
            public void onResponse(Response<ListResp<ShareUserResp>> response,
                                   Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    ListResp<ShareUserResp> mListResp = response.body();
                    if (mListResp != null) {
                        // Example: mTotal 25, nextPage 3, page size 10 gives 25 < 30, so the base
                        // class is told everything is loaded; the check uses getPageSize() rather
                        // than the pageSize argument.
                        mTotal = mListResp.getTotal();
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<ShareUserResp> mRequests = mListResp.getRows();
                        if (mRequests != null) {
                            // With the switch on and no list mark, the rows are dropped and the
                            // no-permission message is shown instead.
                            if (AppUtil.getKey_PermissionsSwitch(NewPersonalSpaceUserListActivity.this, "教师分享1")
                                    && !itemMap.containsValue("teacher_share_list")) {
                                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                            } else {
                                addDataToAdapter(mRequests);
                            }
                        } else {
                            addDataToAdapter(null);
                        }
                        // Reached only when the body is non-null; a null body leaves the waiting
                        // indicator alone.
                        hideWaiting();
                    }
                } else {
                    hideWaiting();
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure gives the adapter null, the same signal used for an empty
                // page.
                addDataToAdapter(null);
            }
        });
    }

    /**
     * 初始化搜索栏
     */
    private void initSearchViews(View view) {
        search_editview = (EditText) view.findViewById(R.id.search_editview);
        // The hint says the search filters by teacher name.
        search_editview.setHint("输入教师名进行筛选");

        search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Only the keyboard search action is handled and consumed; other actions return
                // false so default handling continues.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = search_editview.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        // A search always restarts from page 1 with 10 rows.
                        reqUserListSearch(1, 10, search);   //搜索
                    } else {
                        ToastManager.getInstance(getActivity()).
                                show("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        search_editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EditTextstr = s;
                // Empty text calls loadDataAsync(1, 10); because EditTextstr now has length 0,
                // that takes the unfiltered path through UserInfoRunnable.
                if (s.toString().equals("")) {
                    loadDataAsync(1, 10);
                } else {
                    // Each change in the text sends its own page-1 search request.
                    reqUserListSearch(1, 10, s.toString());
                }
            }

        });
    }

    /**
     * Matches reqUserList, except that the search text is passed to findUsersShare and the
     * permission check is nested.
     */
    private void reqUserListSearch(int nextPage, int pageSize,String searchStr) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");


        Call<ListResp<ShareUserResp>> mCall = mRestService.findUsersShare(nextPage, pageSize,searchStr, mLoginResp.getAccessToken());

        mCall.enqueue(new retrofit.Callback<ListResp<ShareUserResp>>() {
            @Override
            public void onResponse(Response<ListResp<ShareUserResp>> response,
                                   Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    ListResp<ShareUserResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<ShareUserResp> mRequests = mListResp.getRows();
                        if (mRequests != null) {
                            if (AppUtil.getKey_PermissionsSwitch(NewPersonalSpaceUserListActivity.this, "教师分享1")) {
                                if (itemMap.containsValue("teacher_share_list")) {//权限包含key
                                    addDataToAdapter(mRequests);
                                } else { //不包含key
                                    // The no-permission message replaces the list, and hideWaiting
                                    // runs here and again after the branch.
                                    showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                                    hideWaiting();
                                }
                            } else {
                                addDataToAdapter(mRequests);
                            }
                        }else {
                            addDataToAdapter(null);
                        }
                        hideWaiting();
                    }
                } else {
                    hideWaiting();
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                addDataToAdapter(null);
            }
        });
    }
}
