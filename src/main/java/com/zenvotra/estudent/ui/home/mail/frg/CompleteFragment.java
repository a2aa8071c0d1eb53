/*
 * Lists mail the principal has replied to, one page at a time, inside the base XListView fragment.
 * onCreate reads the permission switch and the stored permission marks once; those marks then gate
 * both showing fetched rows and opening a row. Paging runs from loadDataAsync to MailboxRunnable
 * on the REST executor and then to reqMailboxList. The Retrofit callback in reqMailboxList stores
 * the reported total in mTotal for the next paging decision and hands the rows to disposeDataShow.
 * Each row shows the sender's photo, the title, name, date and reply text, and a tap opens
 * PrincipalMailboxDetailActivity.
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

public class CompleteFragment extends BaseXListViewFragment<MailBoxResp> {

    /**
     * Total row count from the latest response. It stays 0 until the first response arrives, which
     * loadDataAsync tolerates because page 1 is always fetched.
     */
    private int mTotal;
    /**接收权限列表数据*/
    private List<FunctionResourcesEntity> functionResources;
    /**流式数据,用于判断权限*/
    private Map<String, String> itemMap = new HashMap<>();
    /**默认权限开关*/
    private boolean permissionsFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permissions are read once per fragment creation. When the switch is off, itemMap stays
        // empty and every later check takes the unrestricted branch.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getContext(),"校长信箱7");
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(),"校长信箱7");
            if (functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    // Only the function marks are consulted later, through containsValue. Entries
                    // that share a name overwrite each other.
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
        // setInvisible gets opposite conditions for the reply text and the status badge, so
        // exactly one of them is flagged for each row. A response flag of 1 flags the badge, and
        // any other value flags the reply text.
        holder.setText(R.id.mailbox_title, data.getTitle())
                .setText(R.id.mailbox_sender, data.getName())
                .setText(R.id.mailbox_send_time, data.getDate())
                .setText(R.id.mailbox_hftext, DataConvertUtils.StringIsNullConvert(data.getResponseText(), ""))
                .setInvisible(R.id.mailbox_hftext, data.getResponseFlag() != 1)
                .setInvisible(R.id.principal_isback, data.getResponseFlag() == 1);
        //回复状态处理
        TextView textView = (TextView) holder.getView(R.id.principal_isback);
        holder.setText(R.id.mailbox_hftext,DataConvertUtils.StringIsNullConvert(data.getResponseText(), ""));
        // A new rounded background is built on every bind: 20dp radius, a 2px green stroke and a
        // light green fill. It is applied to the status badge together with green text.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setCornerRadius(DensityUtil.dip2px(getContext(), 20f));
        gradientDrawable1.setStroke(2, getResources().getColor(R.color.text_green_stroke));
        gradientDrawable1.setColor(getResources().getColor(R.color.text_green_slid));
        textView.setTextColor(getResources().getColor(R.color.text_green));
        textView.setBackgroundDrawable(gradientDrawable1);
    }

    @Override
    public void onItemClick(MailBoxResp data) {
        // With the switch off, any row opens. With it on, the headmaster_mailbox_reply_detail mark
        // is required; without it the tap only shows a no-permission toast.
        if (permissionsFlag) {
            if (itemMap.containsValue("headmaster_mailbox_reply_detail")) {
                disposeJump(data);
            } else {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        }else{
            disposeJump(data);
        }
    }

    private void disposeJump(MailBoxResp data){
        // Passes the row id, and the row's response flag as KEY_QUERY_TYPE, so the detail screen
        // gets the same flag that chose the row's badge.
        skipToActivity(PrincipalMailboxDetailActivity.class, new String[]{"KEY_ID", "KEY_QUERY_TYPE"},
                new String[]{data.getId(), DataConvertUtils.StringIsNullConvert(Integer.valueOf(data.getResponseFlag()),"")});
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested; a later page is requested only if earlier pages have not yet
        // covered mTotal. With mTotal 25 and page size 10, page 3 is fetched (25 > 20), but page 4
        // is not (25 > 30 fails) and the list is marked complete with no new rows instead.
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
     * 校长信箱已回复列表
     */
    private void reqMailboxList(int nextPage, int pageSize) {
        // No request is made without a cached login, because its access token authenticates the
        // call.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");

        Call<ListResp<MailBoxResp>> mCall = mRestService.mailboxList_reply(
                mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<MailBoxResp>>() {
            @Override
            public void onResponse(Response<ListResp<MailBoxResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MailBoxResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Marks the end when this page reaches past the total. With total 25, page
                        // 3 and size 10, 25 < 30 holds, so the list is done. With total 20 and
                        // page 2, 20 < 20 is false, so the following loadDataAsync call stops the
                        // paging instead.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }

                        List<MailBoxResp> mMailboxs = mListResp.getRows();
                        // An empty page, an HTTP error and a network failure each end with
                        // addDataToAdapter(null) and hideNoData. Only the HTTP error also shows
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

    /**处理校长回复后的列表展示*/
    private void disposeDataShow(List<MailBoxResp> mMailboxs) {
        // Rows reach the adapter only when the switch is off or the reply-list mark is held.
        // Otherwise the page is dropped, a no-permission empty view is shown and the waiting
        // indicator is hidden. By this point mTotal and the load-all flag have already been
        // updated.
        if (permissionsFlag){
            if (itemMap.containsValue("headmaster_mailbox_reply_list")) {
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
     * 校长信箱已回复列表
     */
    private class MailboxRunnable implements Runnable{
        private int nextPage;
        private int pageSize;

        /**
         * Captures the page arguments so the REST executor can later call reqMailboxList with
         * them.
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
