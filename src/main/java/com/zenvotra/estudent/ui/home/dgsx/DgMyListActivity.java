/*
 * Shows a paged list of the user's internship placements fetched from the "company" REST service,
 * and opens a detail screen for a tapped row. The base list activity calls loadDataAsync with a
 * page number and size. That schedules ReqDgMyListRunnable on the RESTUtil executor, which
 * enqueues the Retrofit call; the callback stores the total, marks the list complete and hands
 * rows to the adapter, where fillAdapterData binds each one. initParams fills permissionsFlag and
 * itemMap, which gate both showing the rows and opening details, so it must run before any
 * response or click is handled.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.dgsx.MyDgItemInfo;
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

public class DgMyListActivity extends BaseXListViewActivity<MyDgItemInfo> {

    /**
     * Row total reported by the last successful response; loadDataAsync compares it with the rows
     * already requested to decide whether another page exists. It starts at 0, so only page 1 is
     * requested until a response arrives.
     */
    private int mTotal;
    /**
     * Permission resources, with name as key and function mark as value; only the values are
     * queried, through containsValue.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * When true, showing rows and opening details both require specific marks in itemMap; when
     * false, neither is checked.
     */
    private boolean permissionsFlag = false;
    private List<FunctionResourcesEntity> functionResources;

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_dg_my_list;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MyDgItemInfo item, boolean isScrolling) {
        mHolder.setText(R.id.item_compnay, item.getCompanyName())
                .setText(R.id.item_work, item.getCompanyPostName())
                .setText(R.id.item_compnay_site, item.getAddress())
                .setText(R.id.item_time, item.getStartTime().substring(0, item.getStartTime().indexOf(" ")).replace("-", "/") +
                        "-" + item.getEndTime().substring(0, item.getEndTime().indexOf(" ")).replace("-", "/"))
                .setText(R.id.item_status, item.getPracticeStatus());

        // "即将开始" gets the green badge and text; every other status, "正在实习" included, gets gray.
        // Calling equals on the literal sends a null status to the gray branch.
        if ("正在实习".equals(item.getPracticeStatus())) {
            mHolder.setBackgroundRes(R.id.item_status, R.drawable.common_item_corners_bg_gray_selector);
            mHolder.setTextColor(R.id.item_status,getResources().getColor(R.color.fadegray));
        }else if ("即将开始".equals(item.getPracticeStatus())) {
            mHolder.setBackgroundRes(R.id.item_status, R.drawable.common_item_corners_recruit_green_selector);
            mHolder.setTextColor(R.id.item_status,getResources().getColor(R.color.student_style_green));
        }else {
            mHolder.setBackgroundRes(R.id.item_status, R.drawable.common_item_corners_bg_gray_selector);
            mHolder.setTextColor(R.id.item_status,getResources().getColor(R.color.fadegray));
        }
    }

    @Override
    public void onItemClick(MyDgItemInfo item) {
        // With permissions on, the detail opens only if some resource carries
        // "practice_message_detail", else a toast shows; with them off it always opens. The row
        // travels as the "KSY_DATA" extra, which the detail screen reads back with
        // getSerializableExtra.
        if (permissionsFlag){
            if (itemMap.containsValue("practice_message_detail")){
                skipToActivity(DgMyListItemDetailActivity.class,"KSY_DATA",item);
            }else {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
            }
        }else {
            skipToActivity(DgMyListItemDetailActivity.class,"KSY_DATA",item);
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page n is fetched if it is the first, or if the rows before it, (n-1)*pageSize, are
        // fewer than mTotal. With mTotal 25 and size 10, page 3 is fetched (25 > 20) but page 4 is
        // not (25 > 30 fails), so the list is marked complete and the adapter gets null.
        if(1 == nextPage || mTotal > (nextPage - 1) * pageSize){
            RESTUtil.getRest().executeTask(new ReqDgMyListRunnable(nextPage,pageSize));
        }else{
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * Carries the page arguments onto the executor; run only builds and enqueues the call, and
     * results return through Retrofit's callback.
     */
    private class ReqDgMyListRunnable implements Runnable{
        private int nextPage;
        private int pageSize;
        private ReqDgMyListRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqDgMyList(nextPage,pageSize);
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

        hideRight();
        setMiddleTxt("我的实习");
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(2);

        // The permission switch and resource list are both read under the key "顶岗实习36"; the cast
        // on the list is unchecked.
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
    private void reqDgMyList(int nextPage, int pageSize) {

        // With no cached login the method returns silently, so no callback runs and this page gets
        // no rows.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        Call<ListResp<MyDgItemInfo>> mCall = mRestService.getDgMyList(mLoginResp.getAccessToken(),pageSize,nextPage);
        mCall.enqueue(new Callback<ListResp<MyDgItemInfo>>() {
            @Override
            public void onResponse(Response<ListResp<MyDgItemInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MyDgItemInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Uses getPageSize() rather than the pageSize argument: with mTotal 25,
                        // page 3 and size 10, 25 < 30 marks all data loaded.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        final List<MyDgItemInfo> myDgList = mListResp.getRows();
                        // getRows() is dereferenced with no null check.
                        if (!myDgList.isEmpty()) {
                            // Non-empty rows are withheld when permissions are on but no resource
                            // carries "practice_message_list"; a no-permission placeholder shows
                            // instead and the waiting indicator is hidden.
                            if (permissionsFlag){
                                if (itemMap.containsValue("practice_message_list")){
                                    addDataToAdapter(myDgList);
                                }else {
                                    showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                                    hideWaiting();
                                }
                            }else {
                                addDataToAdapter(myDgList);
                            }

                        } else {
                            // An empty page passes null to the adapter and shows the "no
                            // internship info yet" background.
                            addDataToAdapter(null);
                            hideNoData();
                            showBackgroud(R.drawable.list_noly1,"还没有实习信息~~");
                        }
                    }
                } else {
                    // A non-success status shows the same empty background and passes the error
                    // body to ErrorParseHelper.
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.list_noly1,"还没有实习信息~~");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure shows the empty background but no error message.
                addDataToAdapter(null);
                hideNoData();
                showBackgroud(R.drawable.list_noly1,"还没有实习信息~~");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
