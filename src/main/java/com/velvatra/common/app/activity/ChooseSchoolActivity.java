/*
 * Lists schools for the user to pick, with a search view and no letter sidebar. loadData sends a
 * runnable to RESTUtil, which asks the "uc" service for the school list. refreshUI then sets each
 * school's initial letter and passes the list to the base adapter. Tapping a school name opens
 * VerifyIdentityActivity with the school id as KEY_ID and its name as KEY_TITLE.
 */
package com.velvatra.common.app.activity;

import android.view.View;

import com.velvatra.common.base.BaseSidebarActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.SchoolInfo;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * the activity of the choose school
 *
 */
public class ChooseSchoolActivity extends BaseSidebarActivity {

    /**
     * Keeps the last successfully loaded list; failed loads leave it unchanged.
     */
    private List<SchoolInfo> infos;

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_choose_school_item;
    }

    @Override
    protected <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // The cast holds because refreshUI, the only place this class adds data, passes only
        // SchoolInfo items.
        final SchoolInfo info = (SchoolInfo) item;
        mHolder.setText(R.id.room_name_tv, info.getName());
        // The click is bound to the name view of each row, which is why onItemClick below does
        // nothing.
        mHolder.setOnClickListener(R.id.room_name_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(VerifyIdentityActivity.class, new String[]{"KEY_ID", "KEY_TITLE"},
                        new String[]{info.getSchoolId(), info.getName()});
            }
        });
    }

    @Override
    protected <T extends FilterData> void onItemClick(T item) {

    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {

    }

    @Override
    protected void loadData() {
        RESTUtil.getRest().executeTask(new SchoolsRunnable());
    }

    private void reqSchoolsList() {
        Call<ListResp<SchoolInfo>> mCall = RESTUtil.getRest().getService("uc").getSchools(999);
        mCall.enqueue(new Callback<ListResp<SchoolInfo>>() {
            @Override
            public void onResponse(Response<ListResp<SchoolInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<SchoolInfo> mListResp = response.body();
                    if (mListResp != null && mListResp.getRows() != null) {
                        infos = mListResp.getRows();
                        // A null body or null rows falls through to refreshUI(null), the same as
                        // an HTTP error.
                        refreshUI(infos);
                    } else {
                        refreshUI(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    refreshUI(null);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On network failure the list is refreshed with null and a generic failure toast
                // is shown.
                hideWaiting();
                refreshUI(null);
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
            }
        });
    }

    private void refreshUI(List<SchoolInfo> infos) {
        // A null list skips the letter setup but is still passed to addDataToAdapter.
        if (infos != null) {
            for (SchoolInfo info : infos) {
                // Each school's initial letter is set before the list reaches the adapter.
                info.setInitialLetter();
            }
        }
        addDataToAdapter(infos);
    }

    private class SchoolsRunnable implements Runnable {

        @Override
        public void run() {
            reqSchoolsList();
        }
    }

}
