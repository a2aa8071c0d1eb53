/*
 * Lists paged training entries from the "company" service and opens a tapped entry's URL in
 * DgDetailWebActivity, reloading the list on return. loadDataAsync decides from mTotal whether
 * another page exists. DgPeixunRunnable then runs reqDgPeixunList on the RESTUtil executor, and
 * the Retrofit callback updates mTotal and feeds rows to the adapter. Taps go through a listener
 * on each row's plan_ll view, not through onItemClick, which does nothing. isComFromDetail links
 * disposeClickStart to onResume, so that coming back from the web page triggers loadData once.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.graphics.Color;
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DgPeiXunListActivity extends BaseXListViewActivity<MyDgPeiXunInfo> {

    /**
     * Row total from the last successful response; at 0, only page 1 is fetched.
     */
    private int mTotal;
    /**
     * Set just before the web page starts, and cleared in onResume before loadData, so each visit
     * causes one reload.
     */
    private boolean isComFromDetail = false;
    private List<FunctionResourcesEntity> functionResources;
    private Map<String, String> itemMap = new HashMap<>();
    private boolean permissionsFlag = false;

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_dg_peixun;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final MyDgPeiXunInfo item, boolean isScrolling) {
        // The creation time keeps its time part, with dashes turned to slashes; whether
        // trainStatus is nonzero is passed to setVisible1 for plan_img.
        mHolder.setText(R.id.plan_title_text,item.getTitle())
                .setText(R.id.plan_time_text,item.getPusher()+"  "+item.getCreateTime().replace("-","/"))
                .setVisible1(R.id.plan_img,item.getTrainStatus() != 0);

        // The listener is rebound each time a row is bound, so it always captures that row's item.
        mHolder.setOnClickListener(R.id.plan_ll, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permissions on, the detail opens only if some resource carries
                // "practice_plan_detail", else a toast shows; with them off it always opens.
                if (permissionsFlag){
                    if (itemMap.containsValue("practice_plan_detail")){
                        disposeClickStart(item);
                    }else {
                        ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                    }
                }else {
                    disposeClickStart(item);
                }
            }
        });

    }
    private void disposeClickStart(MyDgPeiXunInfo item){
        // The web page gets a fixed title, the entry's URL, and the whole entry under "KSY_DATA".
        Intent intent = new Intent(getContext(), DgDetailWebActivity.class);
        intent.putExtra("KEY_TITLE","实习培训详情");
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
        // Page n is fetched if it is the first or if (n-1)*pageSize is below mTotal; with mTotal
        // 25 and size 10, page 4 is not fetched and the adapter gets null.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new DgPeixunRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    private class DgPeixunRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private DgPeixunRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqDgPeixunList(nextPage, pageSize);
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
        setMiddleTxt("岗前培训");
        hideRight();

        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(2);

        // Permission switch and resources are read under "顶岗实习36"; each resource's name maps to
        // its function mark.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "顶岗实习36");
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "顶岗实习36");
            if (functionResources != null){
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only when returning from the page opened by disposeClickStart, not on every
        // resume.
        if (isComFromDetail){
            isComFromDetail = false;
            loadData();
        }

    }

    private void reqDgPeixunList(int nextPage, int pageSize) {

        // With no cached login the method returns and no callback runs.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        // Here the page number precedes the page size, the reverse of the order used for the
        // placement list call.
        Call<ListResp<MyDgPeiXunInfo>> mCall = mRestService.getDgPeiXunList(mLoginResp.getAccessToken(),"2",nextPage,pageSize);
        mCall.enqueue(new Callback<ListResp<MyDgPeiXunInfo>>() {
            @Override
            public void onResponse(Response<ListResp<MyDgPeiXunInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MyDgPeiXunInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Uses getPageSize(): with mTotal 25, page 3 and size 10, 25 < 30 marks
                        // all data loaded.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        final List<MyDgPeiXunInfo> myDgPeiXunInfos = mListResp.getRows();
                        if (!myDgPeiXunInfos.isEmpty()) {

                            // Rows are withheld when permissions are on but no resource carries
                            // "practice_plan_list"; a no-permission placeholder shows instead and
                            // waiting is hidden.
                            if (permissionsFlag){
                                if (itemMap.containsValue("practice_plan_list")){
                                    addDataToAdapter(myDgPeiXunInfos);
                                }else {
                                    showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                                    hideWaiting();
                                }
                            }else {
                                addDataToAdapter(myDgPeiXunInfos);
                            }
                        } else {
                            // An empty page passes null to the adapter and shows the "no pre-job
                            // training yet" background.
                            addDataToAdapter(null);
                            hideNoData();
                            showBackgroud(R.drawable.list_noly1,"还没有实习岗前培训内容~~");
                        }
                    }
                } else {
                    // A non-success status shows the same background and passes the error body to
                    // ErrorParseHelper.
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.list_noly1,"还没有实习岗前培训内容~~");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure shows the empty background with no error message.
                addDataToAdapter(null);
                hideNoData();
                showBackgroud(R.drawable.list_noly1,"还没有实习岗前培训内容~~");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
