/*
 * Lists sent principal-mailbox mail that still awaits a reply, page by page, inside the base
 * XListView fragment. onCreate reads the permission switch and stored marks once, and the noreply
 * marks then decide whether fetched rows are shown and whether a row may be opened. Paging runs
 * from loadDataAsync through MailboxRunnable on the REST executor to reqMailboxList.
 * reqMailboxList calls mailboxList_new, stores the reported total in mTotal for the next paging
 * decision and passes the rows to disposeDataShow. A tap opens PrincipalMailboxDetailActivity with
 * the row's id and response flag.
 */
package com.zenvotra.estudent.ui.home.mail.frg;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MailBoxResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.home.PrincipalMailboxDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UnfinishedFragment extends BaseXListViewFragment<MailBoxResp> {

    /**
     * Latest total reported by the server. It is 0 before any response, which is harmless because
     * page 1 is always fetched.
     */
    private int mTotal;
    /**接收权限列表数据*/
    private List<FunctionResourcesEntity> functionResources;
    /**流式数据,用于判断权限*/
    private Map<String, String> itemMap = new HashMap<>();
    private boolean permissionsFlag = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation. With the switch off, itemMap stays empty and every later check
        // takes the unrestricted branch.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getContext(),"校长信箱7");
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(),"校长信箱7");
            if (functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    // Only the function marks matter later, since the checks use containsValue; a
                    // repeated name keeps the last mark.
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_new_principal_mailbox_item;
    }

    @Override
    public void fillAdapterData(ViewHolder holder, MailBoxResp data, boolean isScrolling) {
        // 头像展示
        CircleImageView icon = (CircleImageView) holder.getView(R.id.mailbox_usericon);
        PicassoUtil.getPicasso(getContext()).loadIconUrl(data.getPhoto(), icon);
        // The date here comes from getDateTime. The reply text is set, but the next line forces
        // that view GONE, so the row's flag only affects the status badge, which setInvisible
        // flags when the flag equals 1.
        holder.setText(R.id.mailbox_title, data.getTitle()).setText(R.id.mailbox_sender, data.getName()).setText(R.id.mailbox_send_time, data.getDateTime())
                .setText(R.id.mailbox_hftext, DataConvertUtils.StringIsNullConvert(data.getResponseText(), "")).setInvisible(R.id.principal_isback, data.getResponseFlag() == 1);
        //回复状态处理
        holder.getView(R.id.mailbox_hftext).setVisibility(View.GONE);
        TextView textView = (TextView) holder.getView(R.id.principal_isback);
        // A fresh rounded badge background is built on every bind: 20dp radius, a 2px green stroke
        // and a light green fill, paired with green text.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setCornerRadius(DensityUtil.dip2px(getContext(), 20f));
        gradientDrawable1.setStroke(2, getResources().getColor(R.color.text_green_stroke));
        gradientDrawable1.setColor(getResources().getColor(R.color.text_green_slid));
        textView.setTextColor(getResources().getColor(R.color.text_green));
        textView.setBackgroundDrawable(gradientDrawable1);
    }

    @Override
    public void onItemClick(MailBoxResp data) {
        // With the switch on, opening a row needs the headmaster_mailbox_noreply_detail mark;
        // without it only a no-permission toast appears. With the switch off, any row opens.
        if (permissionsFlag) {
            if (itemMap.containsValue("headmaster_mailbox_noreply_detail")) {
                disposeJump(data);
            } else {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        }else{
            disposeJump(data);
        }
    }

    private void disposeJump(MailBoxResp data){
        // The flag becomes text by concatenation, so 0 is sent as "0" under KEY_QUERY_TYPE, next
        // to the row id.
        skipToActivity(PrincipalMailboxDetailActivity.class, new String[]{"KEY_ID", "KEY_QUERY_TYPE"}, new String[]{data.getId(),
                data.getResponseFlag()+""});
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always goes out; later pages only while earlier pages fall short of mTotal. With
        // mTotal 8 and size 10, page 2 fails 8 > 10, so the list is marked complete and no request
        // is made.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new MailboxRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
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

    @Override
    public void onClick(View v) {

    }

    /**
     * 校长信箱未回复列表
     */
    private void reqMailboxList(int nextPage, int pageSize) {
        // Without a cached login there is no access token, so no request is sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");

        // Arguments are given in the order token, page size, page number.
        Call<ListResp<MailBoxResp>> mCall = mRestService.mailboxList_new(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<MailBoxResp>>() {
            @Override
            public void onResponse(Response<ListResp<MailBoxResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MailBoxResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // With total 8, page 1 and size 10, 8 < 10 holds, so the first response
                        // already marks the list complete.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }

                        List<MailBoxResp> mMailboxs = mListResp.getRows();
                        // An empty page, an HTTP error and a network failure all end with
                        // addDataToAdapter(null) and hideNoData. Only the HTTP error also reports
                        // the parsed error body.
                        if (!mMailboxs.isEmpty()) {
                            disposeDataShow(mMailboxs);
                        } else {
                            addDataToAdapter(null);
                            hideNoData();

                        }
                    }
                } else {
                    addDataToAdapter(null);
                    hideNoData();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                addDataToAdapter(null);
                hideNoData();
            }
        });

    }

    private void disposeDataShow(List<MailBoxResp> mMailboxs) {
        // Rows are added when the switch is off or the noreply-list mark is held. Otherwise the
        // page is discarded, a no-permission empty view is shown and the waiting indicator is
        // hidden, after mTotal has already been updated.
        if (permissionsFlag){
            if (itemMap.containsValue("headmaster_mailbox_noreply_list")) {
                addDataToAdapter(mMailboxs);
            }else{
                showCustomNoData(getString(R.string.no_permissions),2,  R.drawable.ic_nodata_img);
                hideWaiting();
            }
        }else{
            addDataToAdapter(mMailboxs);
        }
    }
    /**
     * 校长信箱未回复列表
     */
    private class MailboxRunnable implements Runnable{
        private int nextPage;
        private int pageSize;

        /**
         * Holds the page number and size so the REST executor can run reqMailboxList with them
         * later.
         */
        private MailboxRunnable(int nextPage,int pageSize){
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }
        @Override
        public void run() {
            reqMailboxList(nextPage,pageSize);
        }
    }
}
