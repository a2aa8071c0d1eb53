/*
 * Lists the account's coworkers page by page so the user can pick one, and returns the chosen
 * LinkManData to the caller as the "TeacherData" extra with result code 101. loadDataAsync either
 * stops paging when mTotal is already covered or queues a GetTeacherRunnable. That runnable's
 * callback appends the rows to mLinkManDatas and to the adapter and records the total. The search
 * box filters mLinkManDatas by name into searchResults and swaps the adapter's data, so a search
 * only covers pages loaded so far.
 */
package com.zenvotra.estudent.ui.home.attendance;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SelectTeacherActivity extends BaseXListViewActivity<LinkManData> {
    /**
     * Every row received since the last page-1 load; it is the source for search filtering and
     * goes back to the adapter when the search box is cleared.
     */
    private List<LinkManData> mLinkManDatas = new ArrayList<>();
    private EditText etSearch;
    /**
     * Rows matching the current query; the same list is cleared and refilled on each change.
     */
    private List<LinkManData> searchResults = new ArrayList<>();
    /**
     * Total row count from the last successful response; it is 0 until the first one arrives.
     */
    private int mTotal;

    /**
     * Left empty, as is showNoData, so this screen neither shows nor hides an empty-state view.
     */
    @Override
    protected void hideNoData() {

    }

    @Override
    protected void showNoData(String emptyMsg) {

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_attendance_check_select_teacher;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, LinkManData item, boolean isScrolling) {
        mHolder.setText(R.id.tv_name, item.getName());
        ImageView ivAvatar = (ImageView) mHolder.findViewById(R.id.iv_avatar);
        // The avatar is loaded rounded, with the default avatar drawable passed as the placeholder
        // resource.
        PicassoUtil.getPicasso(this).loadRoundUrl(item.getPhoto(), R.drawable.ease_default_avatar, ivAvatar);
    }

    @Override
    public void onItemClick(LinkManData item) {
        Intent intent = new Intent();
        // The caller reads the selection under the key TeacherData, with result code 101.
        intent.putExtra("TeacherData", item);
        setResult(101, intent);
        finish();
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // For example, with total 35, nextPage 3 and pageSize 20, page 3 is not the first and 35
        // <= 40, so no request is made: paging is marked complete and the adapter gets null. Page
        // 1 always sends a request, so pull-to-refresh still reloads after mTotal is set.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new GetTeacherRunnable(nextPage, pageSize));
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

    @Override
    public void initParams() {
        super.initParams();
        // ColorDrawable(0) draws a fully transparent 1-pixel divider.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(1);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_select_teacher_layout;
    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        setMiddleTxt("选择老师");
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchContent = s.toString();
                // An empty query shows the full loaded list again.
                if (TextUtils.isEmpty(searchContent)) {
                    getAdapter().setData(mLinkManDatas);
                } else {
                    searchResults.clear();
                    for (LinkManData selectCls : mLinkManDatas) {
                        // Matching is a case-sensitive substring test on getName().
                        if (selectCls.getName().contains(searchContent)) {
                            searchResults.add(selectCls);
                        }
                    }
                    getAdapter().setData(searchResults);
                }
                getAdapter().notifyDataSetChanged();
            }
        });
    }


    /**
     * Holds the page number and size for one request, so each callback checks against the values
     * of its own page.
     */
    private class GetTeacherRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private GetTeacherRunnable(int nextPage, int pageSize) {

            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            // Any earlier search result is dropped before the next load.
            searchResults.clear();
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            // With no cached login nothing is sent and no callback runs, so neither
            // addDataToAdapter nor hideWaiting is called.
            if (mLoginResp == null) return;
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // The request asks for pageSize rows of nextPage. nextPage also feeds the load-all
            // check below.
            Call<ListResp<LinkManData>> mCall = mRestService.workmate(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                @Override
                public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<LinkManData> mListResp = response.body();
                        if (mListResp != null) {
                            // Page 1 starts the search source afresh; later pages append, so it
                            // holds all rows received since the last first page.
                            if (nextPage == 1) {
                                mLinkManDatas.clear();
                            }
                            mLinkManDatas.addAll(mListResp.getRows());
                            mTotal = mListResp.getTotal();
                            // For example, total 35 with nextPage 2 and pageSize 20 gives
                            // 35 <= 40, so everything counts as loaded.
                            if (mTotal <= nextPage * pageSize) {
                                setLoadAllData(true);
                            }
                            addDataToAdapter(mListResp.getRows());
                        }
                    } else {
                        // A non-success response shows the parsed error and leaves the adapter and
                        // the load-all flag untouched.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    // On a transport failure the adapter gets null, the same call made when paging
                    // ends, and the waiting indicator is hidden.
                    addDataToAdapter(null);
                    hideWaiting();
                    LogUtils.e(t.getLocalizedMessage());
                }
            });
        }
    }
}
