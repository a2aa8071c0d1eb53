/*
 * Adds one action button to the detail web screen for an internship training plan item.
 * getRootView reads the item, the title and the permission list once, and from them decides
 * whether the button shows, what it says and which click handler it gets. A permitted click on an
 * unconfirmed item opens the confirm dialog, and its positive button runs commit. commit posts
 * status 1 for the item and, on success, marks both the button and the item as confirmed. The
 * click handler is attached only inside the non-null item branch, so the item is always set by the
 * time it or commit reads it.
 */
package com.velvatra.common.app.activity.myself;

import android.view.View;
import android.widget.TextView;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.dgsx.DgGqpxInfo;
import com.velvatra.common.http.model.dgsx.MyDgPeiXunInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DgDetailWebActivity extends DetailWebActivity {

    /**
     * Plan item taken from the KSY_DATA extra; it stays null when the extra is missing, and then
     * no click handler is attached.
     */
    private MyDgPeiXunInfo item ;
    private TextView btnTv ;
    private List<FunctionResourcesEntity> functionResources ;
    /**
     * Maps permission names to their function marks. Only the values are checked later, for
     * practice_train_confirm, and a repeated name keeps the last mark.
     */
    private Map<String, String> itemMap = new HashMap();
    private boolean permissionsFlag = false ;

    @Override
    public int centerLayoutId() {
        return R.layout.layout_dg_webview;
    }

    @Override
    public void getRootView(View view) {
        super.getRootView(view);
        btnTv =  (TextView) view.findViewById(R.id.dg_detail_btn);
        btnTv.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("KEY_TITLE");
        if ( getIntent().getSerializableExtra("KSY_DATA") != null ){
            item = (MyDgPeiXunInfo) getIntent().getSerializableExtra("KSY_DATA") ;
        }

        // The switch and the data come from the same permission key. When the switch is off the
        // map stays empty and the button is handled as permitted, further down.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "顶岗实习36");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>)
                    AppUtil.getKey_PermissionsData(this, "顶岗实习36");
            if (functionResources != null){
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }

        // A title of 计划详情 hides the button whatever the item is. Otherwise the item decides:
        // status 1 hides it, and any other status shows it with a label from trainStatus (0 gives
        // 确认培训, anything else 已确认).
        if("计划详情".equals(title)){
            btnTv.setVisibility(View.GONE);
        }else{
            if ( item != null ) {
                if(item.getStatus() == 1){
                    btnTv.setVisibility(View.GONE);
                }else{
                    btnTv.setVisibility(View.VISIBLE);
                    if (item.getTrainStatus() == 0) {
                        btnTv.setText("确认培训");
                    }else{
                        btnTv.setText("已确认");
                    }
                    // With the switch on, the confirm mark must be among the map's values, or the
                    // button is greyed out and each click only shows the no-permission toast. With
                    // the switch off no check is made.
                    if (permissionsFlag) {
                        if (itemMap.containsValue("practice_train_confirm")) {
                            disposeOpClick();
                        } else {
                            btnTv.setBackgroundColor(getResources().getColor(R.color.student_button_text_disable));
                            btnTv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
                                }
                            });
                        }
                    }else{
                        disposeOpClick();
                    }
                }
            }
        }
    }

    /**
     * A click does nothing unless trainStatus is still 0. A successful commit sets it to 2, so the
     * button then stops opening the dialog.
     */
    private void disposeOpClick(){
        btnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getTrainStatus() == 0) {
                    notifyDialog("确认参加培训吗", "",
                            "取消", "确定") ;
                }
            }
        });
    }

    /**
     * Runs when the dialog's confirm button is pressed: the base handling first, then the submit.
     */
    @Override
    public void positiveClick() {
        super.positiveClick();
        commit() ;
    }

    /**
     * Sends status 1 for this item's id. With no cached login the spinner closes and nothing is
     * sent; a network failure closes the spinner and shows a failure toast.
     */
    private void commit(){
        // The spinner is shown before the login check, so the early return below has to hide it
        // again.
        showWaiting("");
        DgGqpxInfo info = new DgGqpxInfo() ;
        info.setGuideId(item.getId());
        info.setStatus(1);
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company") ;
        Call<ResultResp> mCall = mRestService.submitDgGqpx(mLoginResp.getAccessToken(),info);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                if ( response.isSuccess() ){
                    ToastManager.getInstance(getContext()).show("提交成功");
                    btnTv.setText("已确认");
                    // The value 2 is not 0, so the click handler's check blocks any second
                    // confirmation on this screen.
                    item.setTrainStatus(2);
                }else{
                    // The spinner is already hidden at this point; the helper turns the error body
                    // into user feedback.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("提交失败");
            }
        }) ;
    }


}
