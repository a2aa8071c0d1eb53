/*
 * Shows a paged, pull-to-refresh list of users whose personal spaces are shared, titled from the
 * launching intent's KEY_TITLE extra. The list base class calls loadDataAsync with a page number
 * and size. That method either hands a UserInfoRunnable to the REST executor or, when the stored
 * total shows no rows remain, marks everything loaded. The runnable calls reqUserList, which
 * fetches one page with the cached login token and stores the server's total in mTotal for the
 * next page check. Tapping a row opens PersonalSpaceActivity with that user's account id and name.
 */
package com.zenvotra.estudent.ui.home;

import android.os.Bundle;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ShareUserResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.zenvotra.estudent.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class PersonalSpaceUserListActivity extends BaseXListViewActivity<ShareUserResp> {
    /**
     * Row total reported by the last page response; it stays 0 until a response arrives, so before
     * then only page 1 passes the check in loadDataAsync.
     */
    private int mTotal;

    @Override
    protected void showNoData(String emptyMsg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setmSharedFilesContainerVisible();
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_personal_space_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ShareUserResp item, boolean isScrolling) {
        mHolder.setText(R.id.files_dir_name, item.getName());
    }

    @Override
    public void onItemClick(ShareUserResp item) {
        skipToActivity(PersonalSpaceActivity.class, new String[]{"KEY_ID", "KEY_TITLE"},
                new String[]{item.getAccountId(), item.getName()});
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always loads; a later page loads only while rows remain beyond the earlier pages.
        // Example with mTotal 25 and pageSize 10: page 3 checks 25 > 20 and loads, page 4 checks
        // 25 > 30 and stops.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new UserInfoRunnable(nextPage, pageSize));
        } else {
            //加载完成
            setLoadAllData(true);
            // Null adds no rows; every failure path below makes the same call to end a load.
            addDataToAdapter(null);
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

    private class UserInfoRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private UserInfoRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqUserList(nextPage, pageSize);
        }
    }

    /**
     * 拉取用户列表
     */
    private void reqUserList(final int nextPage, final int pageSize) {
        // With no cached login there is no access token, so no request is made.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
        Call<ListResp<ShareUserResp>> mCall = mRestService.findUsersShare(nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ShareUserResp>>() {
            @Override
            public void onResponse(Response<ListResp<ShareUserResp>> response, Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    ListResp<ShareUserResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Marks the last page when the total is below what nextPage full pages
                        // would hold: a total of 25 on page 3 of size 10 gives 25 < 30.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<ShareUserResp> shareUserResps = mListResp.getRows();
                        if (shareUserResps != null) {
                            addDataToAdapter(shareUserResps);
                        } else {
                            addDataToAdapter(null);
                        }
                        // The waiting indicator is hidden here when the body is not null.
                        hideWaiting();
                    } else {
                        hideWaiting();
                        addDataToAdapter(null);
                    }
                } else {
                    hideWaiting();
                    addDataToAdapter(null);
                    // The server's error body is handed to the shared parser after the list load
                    // has already been ended.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network or parsing failure ends the load with no rows and shows no message.
                hideWaiting();
                addDataToAdapter(null);
            }
        });
    }
}
