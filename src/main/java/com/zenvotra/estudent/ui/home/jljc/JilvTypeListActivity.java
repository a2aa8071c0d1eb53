/*
 * Shows a two-column grid of conduct-management types fetched from the server, and each tapped
 * type opens JilvCheckActivity carrying that item. When the stored permission switch for this
 * module is on, onCenterViewCreated fills itemMap from the cached function resources. That map
 * then decides whether the record header is visible and whether the fetched list is shown at all.
 * The response callback of reqJilvList reads permissionsFlag and itemMap, so both must be set
 * before the response arrives. The title bar's right button and the record row both open
 * JilvResultListActivity.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ImgUitl;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class JilvTypeListActivity extends BaseTitleActivity {

    private LinearLayout record_lin;
    private RecyclerView mylistView;
    private BaseQuickAdapter rvAdapter;
    /**
     * Handed to the adapter at construction; reqJilvList later points this field at the response
     * body, which does not change what the adapter shows, so rows reach the grid only through
     * addData.
     */
    private List<JilvInfo> rvData = new ArrayList();
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each resource name to its function mark; only the values are checked, and a repeated
     * name keeps the mark of its last occurrence.
     */
    private Map<String, String> itemMap = new HashMap<>();
    private boolean permissionsFlag = false;//控制权限 true 为判断权限  false 为不判断权限


    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        skipToActivity(JilvResultListActivity.class);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_jilv_list_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        record_lin = (LinearLayout) findViewById(R.id.record_lin);
        record_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(JilvResultListActivity.class);
            }
        });
        mylistView = (RecyclerView) findViewById(R.id.mylist_jirv);
        // Each cell shows an icon and the item's value; the whole cell is the click target.
        rvAdapter = new BaseQuickAdapter<JilvInfo, BaseViewHolder>(R.layout.item_jilv_type, rvData) {
            @Override
            protected void convert(BaseViewHolder viewHolder, final JilvInfo item) {
                CircleImageView jiliv_item_img = (CircleImageView) viewHolder.getView(R.id.jilv_item_img);
                // Icons arriving as inline data URIs are decoded into a bitmap locally; anything
                // else is treated as a URL, with null passed on as an empty string.
                if (item.getIcon() != null && item.getIcon().startsWith("data:image")) {
                    Bitmap bitmap = ImgUitl.stringToBitmap(item.getIcon());
                    jiliv_item_img.setImageBitmap(bitmap);
                } else {
                    PicassoUtil.getPicasso(JilvTypeListActivity.this.getContext()).loadHeaderIconUrl(DataConvertUtils.StringIsNullConvert(item.getIcon(), ""), jiliv_item_img);
                }

                viewHolder.setText(R.id.jilv_item_text, item.getValue());
                viewHolder.setOnClickListener(R.id.jilv_type_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JilvTypeListActivity.this.getContext(), JilvCheckActivity.class);
                        intent.putExtra("KSY_DATA", item);
                        startActivity(intent);
                        //友盟统计
                        EventUtil.setMobclickAgentEvent(JilvTypeListActivity.this.getContext(), UMengDataDistribution.ES_MODULE_CXGL_LIST_ITEM_CLICK.name(), UMengDataDistribution.ES_MODULE_CXGL_LIST_ITEM_CLICK.value());
                    }
                });
            }
        };
        // The final argument gives the grid two columns.
        RvHelper.initRecyclerViewG(getContext(), mylistView, rvAdapter, 2);
        // 判断权限开关是否打开
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this,"操行管理35");
        // With the switch off, itemMap stays empty and the header keeps its layout default
        // visibility.
        if(permissionsFlag){
            // If the switch is on but this returns null, itemMap stays empty, so the response
            // handler later shows the no-permission message instead of the list.
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this,"操行管理35");
            if(functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for(int i = 0;i < functionResources.size();i++){
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
                // 判断是否有操行记录权限
                if(itemMap.containsValue("behavior_record_list")){
                    findViewById(R.id.mylist_jirv_head).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.mylist_jirv_head).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        setMiddleTxt("操行管理");
        hideRight();
        // The list is requested once here; a second call would append a second copy of the rows
        // through addData.
        reqJilvList();
    }

    @Override
    public void setData() {

    }

    @Override
    protected void showNoData(String emptyMsg) {
        isNoData = true;
        showCustomNoData("还没有自定义组件哦～～\n快去PC端设置吧", 2, R.drawable.no_set);
    }

    /**
     * Shows a spinner, then fetches the type list with the cached access token; each early exit
     * hides the spinner again.
     */
    private void reqJilvList() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login there is no token, so nothing is requested and no empty state is
        // shown.
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        // showNetError returning true means the network is unavailable, so the request is skipped.
        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        // The second argument is the fixed string "2" and the third is passed as null.
        Call<List<JilvInfo>> mCall = mRestService.getLiveList(mLoginResp.getAccessToken(),"2",null);
        mCall.enqueue(new retrofit.Callback<List<JilvInfo>>() {
            @Override
            public void onResponse(Response<List<JilvInfo>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    rvData = response.body();
                    // A null body or an empty list both lead to the empty prompt.
                    if (rvData == null || rvData.size() == 0) {
                        showNoData("");
                    } else {
                        hideNoData();
                        // With permission checks on, the rows are added only when some resource
                        // carries the "behavior_management_list" mark; otherwise the no-permission
                        // view replaces them.
                        if(permissionsFlag){//需要判断
                            // 判断是否有操行管理列表权限
                            if(itemMap.containsValue("behavior_management_list")){
                                rvAdapter.addData(rvData);
                            }else{
                                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                            }
                        }else{
                            rvAdapter.addData(rvData);
                        }
                    }
                } else {
                    // An HTTP error shows the empty prompt and hands the error body to the shared
                    // parser for the message.
                    showNoData("");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure hides the spinner, shows the empty prompt and only logs the
                // cause.
                hideWaiting();
                showNoData("");
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
