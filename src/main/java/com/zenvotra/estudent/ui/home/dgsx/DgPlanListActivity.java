/*
 * Shows a paged list of training plans fetched from the "company" REST service, rendered through
 * the base list activity's load/append cycle. loadDataAsync either stops paging or queues
 * DgPeixunRunnable, which calls reqDgPeixunList and appends the returned rows. When the "顶岗实习36"
 * permission switch is on, itemMap gates two things: the "practice_train_list" mark decides
 * whether rows are shown, and the "practice_train_detail" mark decides whether tapping a row opens
 * its web detail page. Returning from a detail page reloads the list once.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.velvatra.common.app.activity.myself.DgDetailWebActivity;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.dgsx.MyDgPeiXunInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 顶岗实习实习计划
 */
public class DgPlanListActivity extends BaseXListViewActivity<MyDgPeiXunInfo> {

    /**
     * Total row count from the latest successful response. loadDataAsync reads it to decide
     * whether another page exists.
     */
    private int mTotal;
    /**
     * Set just before a detail page is started, and consumed by onResume so the list reloads only
     * after returning from that page.
     */
    private boolean isComFromDetail = false;

    /**
     * Maps resource name to function mark. Only the marks are checked, through containsValue, so
     * the names are informational.
     */
    private Map<String,String> itemMap = new HashMap<>();
    private boolean permissionsFlag = false;
    private List<FunctionResourcesEntity> functionResources;

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void initParams() {
        super.initParams();
        hideRight();
        setMiddleTxt("实习计划");
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(2);
        // With the switch off, itemMap stays empty and both list display and detail access are
        // ungated. With the switch on but no permission data, itemMap also stays empty, so both
        // are refused.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this,"顶岗实习36");
        if(permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this,"顶岗实习36");
            if(functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
            }
        }


    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_dg_plan;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder,final MyDgPeiXunInfo item, boolean isScrolling) {
        mHolder.setText(R.id.plan_title_text, item.getTitle())
                .setText(R.id.plan_time_text, item.getPusher() + "  " + item.getCreateTime().replace("-", "/"));
        mHolder.setOnClickListener(R.id.plan_ll, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gating applies only when the permission switch is on. Otherwise every row opens
                // its detail page.
                if(permissionsFlag){
                    if(itemMap.containsValue("practice_train_detail")){
                        disposeClickStart(item);
                    }else{
                        ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                    }
                }else{
                    disposeClickStart(item);
                }
            }
        });
    }

    /**
     * Opens the web detail page with the row's URL and the whole serializable row under
     * "KSY_DATA". The flag is set before startActivity so the next onResume triggers a refresh.
     */
    private void disposeClickStart(final MyDgPeiXunInfo item) {
        Intent intent = new Intent(getContext(), DgDetailWebActivity.class);
        intent.putExtra("KEY_TITLE", "计划详情");
        intent.putExtra("KEY_URL", item.getUrl());
        intent.putExtra("KSY_DATA", item);
        isComFromDetail = true;
        startActivity(intent);
    }

    @Override
    public void onItemClick(MyDgPeiXunInfo item) {

    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always requests, because it is a refresh. A later page is skipped once earlier
        // pages already cover mTotal. For example, with pageSize 10 and mTotal 25, page 3 requests
        // because 20 < 25, while page 4 stops because 30 >= 25. addDataToAdapter(null) ends the
        // pending load.
        if (1 != nextPage && (mTotal <= (nextPage - 1) * pageSize)) {
            setLoadAllData(true);
            addDataToAdapter(null);
            return;
        } else {
            RESTUtil.getRest().executeTask(new DgPeixunRunnable(nextPage,pageSize));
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
    protected void onResume() {
        super.onResume();
        if (isComFromDetail) {
            isComFromDetail = false;
            loadData();
        }
    }

    /**
     * Carries the page arguments into the REST executor's task, which then calls reqDgPeixunList.
     */
    private class DgPeixunRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private DgPeixunRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqDgPeixunList(nextPage,pageSize);
        }
    }

    /**
     * Without a cached login, the method returns before any request is made and the adapter is not
     * told anything. The token from that login authorises the list call.
     */
    private void reqDgPeixunList(final int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        //创建服务
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        //获取网络请求Call
        Call<ListResp<MyDgPeiXunInfo>> mCall = mRestService.getDgPeiXunList(mLoginResp.getAccessToken(),"1",nextPage,pageSize);
        //提交异步请求
        mCall.enqueue(new retrofit.Callback<ListResp<MyDgPeiXunInfo>>() {
            @Override
            public void onResponse(Response<ListResp<MyDgPeiXunInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MyDgPeiXunInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // This uses getPageSize(), not the pageSize argument. With total 25, page
                        // 3 and size 10, 25 < 30 marks the end of the list. With total 20 and page
                        // 2, 20 < 20 is false, so the end is only detected by loadDataAsync's
                        // check on page 3.
                        if (mTotal < nextPage * getPageSize()){
                            setLoadAllData(true);
                        }

                        List<MyDgPeiXunInfo> peiXunInfos = mListResp.getRows();
                        if(!peiXunInfos.isEmpty()){
                            // When the list mark is missing, the fetched rows are dropped. A
                            // no-permission placeholder is shown and the waiting indicator is
                            // hidden by hand, because addDataToAdapter is not called.
                            if(permissionsFlag){
                                if(itemMap.containsValue("practice_train_list")){
                                    addDataToAdapter(peiXunInfos);
                                }else{
                                    showCustomNoData(getString(R.string.no_permissions),2,R.drawable.ic_nodata_img);
                                    hideWaiting();
                                }
                            }else{
                                addDataToAdapter(peiXunInfos);
                            }
                        }else{
                            // Passing null finishes the load without adding rows. The generic
                            // no-data view is then swapped for this screen's own empty background.
                            addDataToAdapter(null);
                            hideNoData();
                            showBackgroud(R.drawable.list_noly1,"还没有实习计划~~");
                        }
                    }
                } else {
                    // An HTTP error shows the same empty background as an empty result, and also
                    // reports the parsed error body.
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.list_noly1,"还没有实习计划~~");
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                addDataToAdapter(null);
                hideNoData();
                showBackgroud(R.drawable.list_noly1,"还没有实习计划~~");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
