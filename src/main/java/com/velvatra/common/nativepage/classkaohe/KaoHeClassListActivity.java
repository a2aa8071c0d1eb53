/*
 * Shows a paged, searchable class list with a letter sidebar, and opens the assessment type list
 * for the class that is tapped. Each page request is wrapped in a runnable and run through the
 * REST executor. The runnable calls reqClassList or reqClassSearchList, whose Retrofit callbacks
 * store the total, replace mDatas with the returned rows, set their initial letters and pass them
 * to the adapter. initParams must run first, because it reads the permission switch and builds
 * itemMap, which permissionsShowOp checks for the list response. oldDatas collects every
 * unfiltered page so that setOldData can restore the full list after a search.
 */
package com.velvatra.common.nativepage.classkaohe;

import android.content.Intent;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseSidebarNoOderXListActivity;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.widget.StudentCircleTextView;
import com.zenvotra.veducloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class KaoHeClassListActivity extends BaseSidebarNoOderXListActivity {
    /**
     * Icon background colours, used in turn by row position.
     */
    private static final String[] CLASSROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Set once in initParams. When false, the list is shown without checking any function mark.
     */
    private boolean permissionsFlag = false;
    /**
     * Holds only the rows of the latest response, because each callback replaces the whole
     * reference instead of appending to it.
     */
    private List<AllClassResp> mDatas = new ArrayList();
    /**
     * Maps each permission resource name to its function mark. A repeated name overwrites the
     * earlier mark, and only the marks are searched later, through containsValue.
     */
    private Map<String, String> itemMap = new HashMap();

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
        return R.layout.layout_calsskaohe_classlist_item;
    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String org, String letter) {
    }

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T t, boolean isScrolling) {
        int position = mHolder.getPosition();
        AllClassResp mData = (AllClassResp) t;
        StudentCircleTextView mStudentCircleTextView = (StudentCircleTextView) mHolder.findViewById(R.id.classroom_icon);
        // The colour cycles through the four entries by position, so position 5 gives 5 % 4 = 1,
        // the second colour. The big text is the first Chinese character of the header string.
        mStudentCircleTextView.isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length]).setBigText(StringUtil.getFirstChinese(mData.getHeaderString())).drawView();
        mHolder.setText(R.id.classroom_special, mData.getHeaderString());
    }

    @Override
    public <T extends FilterData> void onItemClick(T t) {
        Intent mIntent = new Intent(getContext(), KaoHeTypeListActivity.class);
        // The clicked row is passed as a Serializable extra, so the row type must implement
        // Serializable or this cast throws ClassCastException.
        mIntent.putExtra("KEY_CLASS_ITEM", (Serializable) t);
        startActivity(mIntent);
    }

    @Override
    public void initParams() {
        super.initParams();
        setMiddleTxt("班级考核-班级列表");
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BJKH_BJLB.name(), UMengDataDistribution.ES_MAIN_BJKH_BJLB.value());
        // Reads the switch and the resource list under the same permission key, and reads the list
        // only when the switch is on.
        this.permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "班级考核60");
        if (this.permissionsFlag) {
            this.functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "班级考核60");
            if (this.functionResources != null) {
                LogUtils.i("权限数据：" + this.functionResources.toString());
                // Builds itemMap from the resource list, which lets permissionsShowOp test for a
                // function mark without scanning the list again.
                for (int i = 0; i < this.functionResources.size(); i++) {
                    this.itemMap.put(this.functionResources.get(i).getName(), this.functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    protected void showNoData(String msg) {
        // The message argument is ignored, and the same custom empty-state text and image are
        // always shown.
        showCustomNoData("还没有设置内容哦～～\n快去PC端设置吧", 2, R.drawable.kaohe_no_set);
    }

    @Override
    public void loadDataAsync(int curnum, int pageSize) {
        // Page 1 is always requested. Later pages are requested only while rows remain. For
        // example, with mTotal 45 and a page size of 20, page 3 asks because 40 < 45, while page 4
        // has 60 ≥ 45, so it marks everything as loaded and sends null to end loading.
        if (1 == curnum || this.mTotal > (curnum - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new ClassListRunnable(curnum, pageSize));
            return;
        }
        setLoadAllData(true);
        addDataToAdapter(null);
    }

    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void loadSearchDataAsync(int searchCurnum, int searchPageSize, String searchStr) {
        if (1 == searchCurnum || this.mTotal > (searchCurnum - 1) * searchPageSize) {
            RESTUtil.getRest().executeTask(new ClassSearchRunnable(searchCurnum, searchPageSize, searchStr));
            return;
        }
        setLoadAllData(true);
        addDataToAdapter(null);
    }

    @Override
    protected void setOldData() {
        // Rebuilds the adapter from the unfiltered pages that were collected in oldDatas by the
        // list callback.
        this.mDatas.clear();
        this.mDatas.addAll(this.oldDatas);
        getAdapter().setData(this.mDatas);
    }

    /**
     * Defers the list request so that RESTUtil's executor runs it, rather than the caller.
     */
    private class ClassListRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private ClassListRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            KaoHeClassListActivity.this.reqClassList(this.nextPage, this.pageSize);
        }
    }

    private class ClassSearchRunnable implements Runnable {
        private int nextPage;
        private int pageSize;
        private String searchS;

        private ClassSearchRunnable(int nextPage, int pageSize, String searchS) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.searchS = searchS;
        }

        @Override
        public void run() {
            KaoHeClassListActivity.this.reqClassSearchList(this.nextPage, this.pageSize, this.searchS);
        }
    }

    private void reqClassList(final int nextPage, int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // If showNetError returns true or no login is cached, the method returns without making a
        // request, so no callback runs and neither hideWaiting nor addDataToAdapter is called from
        // here.
        if (showNetError() || mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // Sends the access token, the constant 2, the page size and the page number. The search
        // request adds the search string to these.
        Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp.getAccessToken(), 2, pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<AllClassResp>>() {
            @Override
            public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofit2) {
                if (response.isSuccess()) {
                    ListResp<AllClassResp> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        KaoHeClassListActivity.this.mTotal = mBaseResp.getTotal();
                        // Marks the last page once the total is less than the page size times the
                        // page number. For example, a total of 45 with page 3 of size 20 gives 60
                        // > 45, so no further page is needed.
                        if (KaoHeClassListActivity.this.mTotal < KaoHeClassListActivity.this.getPageSize() * nextPage) {
                            KaoHeClassListActivity.this.setLoadAllData(true);
                        }
                        // Replaces mDatas with this page's rows, or shows the no-permission state,
                        // before the common tail below hands mDatas to the adapter.
                        KaoHeClassListActivity.this.permissionsShowOp(mBaseResp);
                    } else {
                        KaoHeClassListActivity.this.hideWaiting();
                        KaoHeClassListActivity.this.addDataToAdapter(null);
                        return;
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(KaoHeClassListActivity.this.getContext(), response.errorBody());
                    KaoHeClassListActivity.this.hideWaiting();
                    KaoHeClassListActivity.this.addDataToAdapter(null);
                    return;
                }
                KaoHeClassListActivity.this.hideWaiting();
                KaoHeClassListActivity.this.addDataToAdapter(KaoHeClassListActivity.this.mDatas);
                // Adds each listing page to oldDatas so that setOldData can restore the complete
                // list. Search results never reach this line.
                KaoHeClassListActivity.this.oldDatas.addAll(KaoHeClassListActivity.this.mDatas);
            }

            @Override
            public void onFailure(Throwable t) {
                KaoHeClassListActivity.this.hideWaiting();
                KaoHeClassListActivity.this.addDataToAdapter(null);
                LogUtils.e(t.getLocalizedMessage());
            }
        });
    }

    private void permissionsShowOp(ListResp<AllClassResp> mBaseResp) {
        if (this.permissionsFlag) {
            // Checks the function marks, not the resource names, for the class-assessment mark.
            if (this.itemMap.containsValue("bjkh_classes")) {
                zcShowOp(mBaseResp);
                return;
            } else {
                // Shows the no-permission empty state instead of replacing mDatas with the
                // response rows.
                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                hideWaiting();
                return;
            }
        }
        zcShowOp(mBaseResp);
    }

    private void zcShowOp(ListResp<AllClassResp> mBaseResp) {
        // A null rows list becomes an empty list, so the adapter and the caller never receive null
        // from a successful response.
        this.mDatas = mBaseResp.getRows();
        if (this.mDatas == null) {
            this.mDatas = new ArrayList();
        }
        if (this.mDatas != null && !this.mDatas.isEmpty()) {
            for (AllClassResp mData : this.mDatas) {
                // Sets each row's initial letter before the rows reach the adapter.
                mData.setInitialLetter();
            }
        }
    }

    private void reqClassSearchList(final int nextPage, int pageSize, String searchS) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError() || mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp.getAccessToken(), searchS, 2, pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<AllClassResp>>() {
            @Override
            public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofit2) {
                if (response.isSuccess()) {
                    ListResp<AllClassResp> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        // Search results use searchTotal, which keeps them apart from mTotal of
                        // the plain list. The last-page test works the same way as in the listing
                        // callback.
                        KaoHeClassListActivity.this.searchTotal = mBaseResp.getTotal();
                        if (KaoHeClassListActivity.this.searchTotal < KaoHeClassListActivity.this.getPageSize() * nextPage) {
                            KaoHeClassListActivity.this.setLoadAllData(true);
                        }
                        LogUtils.e(mBaseResp.toString());
                        // Search rows skip the permission check and are not added to oldDatas, so
                        // restoring the old data brings back only the unfiltered pages.
                        KaoHeClassListActivity.this.mDatas = mBaseResp.getRows();
                        if (KaoHeClassListActivity.this.mDatas == null) {
                            KaoHeClassListActivity.this.mDatas = new ArrayList();
                        }
                        if (KaoHeClassListActivity.this.mDatas != null && !KaoHeClassListActivity.this.mDatas.isEmpty()) {
                            for (AllClassResp mData : KaoHeClassListActivity.this.mDatas) {
                                mData.setInitialLetter();
                            }
                        }
                    } else {
                        KaoHeClassListActivity.this.hideWaiting();
                        KaoHeClassListActivity.this.addDataToAdapter(null);
                        return;
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(KaoHeClassListActivity.this.getContext(), response.errorBody());
                    KaoHeClassListActivity.this.hideWaiting();
                    KaoHeClassListActivity.this.addDataToAdapter(null);
                    return;
                }
                KaoHeClassListActivity.this.hideWaiting();
                KaoHeClassListActivity.this.addDataToAdapter(KaoHeClassListActivity.this.mDatas);
            }

            @Override
            public void onFailure(Throwable t) {
                // On a network or parse failure, null is passed so that the list stops loading,
                // and the error is only logged.
                KaoHeClassListActivity.this.hideWaiting();
                KaoHeClassListActivity.this.addDataToAdapter(null);
                LogUtils.e(t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void tryLoadDataAgin() {
        // Retries by running the base class's full load again.
        loadData();
    }
}
