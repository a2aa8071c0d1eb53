/*
 * Shows the class assessment categories available to the current school and opens the detail
 * screen for the one tapped. Setup reads a local permission switch and, when it is on, builds a
 * map of permission names to function marks. A single REST request fills the list, and the marks
 * decide whether the list may be shown at all. The same marks then decide whether tapping a row
 * may navigate. The class passed in the launching intent is forwarded unchanged to the detail
 * screen.
 */
package com.velvatra.common.nativepage.classkaohe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.KaoHeTypeListEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ImgUitl;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 班级考核类别列表
 */

public class KaoHeTypeListActivity extends BaseTitleActivity {


    /**
     * Pull-to-refresh and pull-to-load are both disabled, so the list only ever gets the one load
     * started from initParams.
     */
    private XListView mylistView;
    private XListViewAdapter adapter;
    /**
     * Holds the last successful response body; zcShowOp checks this field, not its own argument.
     */
    private List<KaoHeTypeListEntity> ListData = null;
    private AllClassResp classItem;

    /**
     * Keys are permission names and values are function marks; every lookup uses containsValue, so
     * only the marks matter.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * When false, no permission checks are applied and both viewing and navigating are allowed.
     */
    private boolean permissionsFlag = false;
    private List<FunctionResourcesEntity> functionResources;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_kaohetypelist_layuot;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mylistView = (XListView) findViewById(R.id.mylist_jilv);
        mylistView.setPullRefreshEnable(false);
        mylistView.setPullLoadEnable(false);
        adapter = new XListViewAdapter(R.layout.item_kaohe_typelist_layout, null);
        mylistView.setAdapter(adapter);

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BJKH_KHLB.name(), UMengDataDistribution.ES_MAIN_BJKH_KHLB.value());
        // The permission list is read only when the switch is on, so itemMap stays empty
        // otherwise.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "班级考核60");
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "班级考核60");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    // A repeated name overwrites the earlier mark.
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        setMiddleTxt("班级考核-考核列表");
        hideRight();

        // The request is only enqueued here, so its callback runs after classItem below has been
        // read from the intent.
        reqListData();
        classItem = (AllClassResp) getIntent().getSerializableExtra("KEY_CLASS_ITEM");

    }

    @Override
    public void setData() {

    }

    @Override
    protected void showNoData(String emptyMsg) {
        // The argument is ignored; every call shows the same fixed prompt and image.
        isNoData = true;
        showCustomNoData("您还没有考核列表哦～～\n快去PC端设置吧", 2, R.drawable.kaohe_no_set);
    }

    /**
     * With permissions on, navigation needs the audit-user mark; without that mark a toast
     * replaces the jump.
     */
    private void disposeJumpOp(KaoHeTypeListEntity item){
        if (permissionsFlag) {
            if (itemMap.containsValue("bjkh_audit_user_permission")) {
                clickJump(item);
            } else {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        }else {
            clickJump(item);
        }
    }

    private void clickJump(KaoHeTypeListEntity item){
        Intent intent = new Intent(getContext(), KaoHeDetailsActivity.class);
        intent.putExtra("KEY_CLASS_ITEM", classItem);
        intent.putExtra("KEY_KAOHETYPE_ITEM", item);
        startActivity(intent);
    }

    private void reqListData() {
        // Each early return below also closes the waiting dialog, so no path leaves it showing.
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService();
        // Only the first school in the cached login is queried; the trailing "0" is passed through
        // as given.
        Call<List<KaoHeTypeListEntity>> mCall = mRestService.getKaoHeTypeList(mLoginResp.getAccessToken(), mLoginResp.getSchoolInfo().get(0).getSchoolId() + "", "0");
        mCall.enqueue(new Callback<List<KaoHeTypeListEntity>>() {
            @Override
            public void onResponse(Response<List<KaoHeTypeListEntity>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    ListData = response.body();
                    permissionsShowOp(ListData);

                } else {
                    // An unsuccessful HTTP status shows the generic no-data view and hands the
                    // error body to the shared parser.
                    showCustomNoData(getString(R.string.no_data), 2, R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                // Network failures fall back to the custom empty prompt from showNoData.
                showNoData("");
            }
        });
    }

    /**
     * With permissions on, the list appears only if the type-item mark is present; otherwise a
     * no-permission placeholder replaces it.
     */
    private void permissionsShowOp(List<KaoHeTypeListEntity> dataInfo){
        if (permissionsFlag) {
            if (itemMap.containsValue("bjkh_audit_type_item")) {
                zcShowOp(dataInfo);
            }else {
                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                hideWaiting();
            }
        }else {
            zcShowOp(dataInfo);
        }
    }

    private void zcShowOp(List<KaoHeTypeListEntity> dataInfo){
        // Both a null body and an empty list show the no-data placeholder.
        if (ListData == null || ListData.size() == 0) {
            showCustomNoData(getString(R.string.no_data), 2, R.drawable.ic_nodata_img);
            return;
        }
        hideNoData();
        adapter.addData(ListData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class XListViewAdapter extends CommonAdapter<KaoHeTypeListEntity> {


        /**
         * Built with a null list in onCenterViewCreated; rows arrive later through addData.
         */
        public XListViewAdapter(int itemLayoutResId, List<KaoHeTypeListEntity> mData) {
            super(KaoHeTypeListActivity.this.mylistView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, final KaoHeTypeListEntity item, boolean isScrolling) {
            // Icons starting with "data:image" are treated as inline image data and turned into a
            // bitmap; any other value is loaded as a URL.
            if (DataConvertUtils.StringIsNullConvert(item.getIcon(), "").startsWith("data:image")) {
                Bitmap bitmap = ImgUitl.stringToBitmap(item.getIcon());
                mHolder.setImageBitmap(R.id.jilv_item_img, bitmap);
            } else {
                mHolder.setImageIconUrl(R.id.jilv_item_img, DataConvertUtils.StringIsNullConvert(item.getIcon(), ""));
            }
            mHolder.setText(R.id.jilv_item_text, DataConvertUtils.StringIsNullConvert(item.getName(), ""));
            // The listener is bound to the row's container view, and each tap goes through the
            // permission check in disposeJumpOp.
            mHolder.setOnClickListener(R.id.jilv_type_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disposeJumpOp(item);
                }
            });

        }
    }


}
