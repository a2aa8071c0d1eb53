/*
 * Shows the enrollment steps for the logged-in student as a numbered list, with two buttons that
 * open other screens. setData hands mDetailRunnable to RESTUtil's executeTask. That runnable
 * enqueues a Retrofit call with the cached login's access token, and its callback stores the rows
 * in flows and the data-collection URL in rollUrl, then fills the adapter. The data button later
 * reads rollUrl, so it only has a URL once a successful response has arrived.
 */
package com.zenvotra.estudent.ui.home;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.FlowsResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.NetStateUtil;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.view.MyListView;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 新生入学注册
 */

public class WelcomeStudentActivity extends BaseTitleActivity {


    private MyListView listView;
    private Button dateBtn;
    private Button searchBtn;
    private List<FlowsResp> flows;
    private String[] num = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private MyFlowsAdapter adapter;
    /**
     * Set only by a successful response in reqDetail and null until then, so a tap on the data
     * button before that passes a null URL on.
     */
    private String rollUrl;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_welcome_student_layout;
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // Both button ids come from views looked up in onCenterViewCreated, so this dispatch
        // depends on that having run first.
        if (id == dateBtn.getId()) {
            Log.e("onOtherClick", "onOtherClick: " + rollUrl);
            // The keys and values are paired by position: the title is empty and the URL is
            // whatever rollUrl holds at tap time.
            skipToActivity(ShopWebStudentActivity.class
                    , new String[]{"KEY_TITLE", "KEY_URL"}
                    , new String[]{"", rollUrl});
        } else if (id == searchBtn.getId()) {
            skipToActivity(WelcomeStudentProcessActivity.class);

        }
    }


    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        dateBtn = (Button) findViewById(R.id.welcome_student_data_btn);
        searchBtn = (Button) findViewById(R.id.welcome_student_search_btn);
        listView = (MyListView) findViewById(R.id.lv_welcome_student);
        // The adapter is created and bound once, with no rows; rows arrive later through
        // adapter.setData in the response callback.
        adapter = new MyFlowsAdapter(listView, R.layout.layout_welcome_student_item);
        listView.setAdapter(adapter);

    }

    @Override
    public void setListener() {
        dateBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    private Runnable mDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    private void reqDetail() {
        // Without a cached login the request is never sent, and the list stays empty with no
        // message shown.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<FlowsResp>> mCall = mRestService.getFlows(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<FlowsResp>>() {
            @Override
            public void onResponse(Response<ListResp<FlowsResp>> response, Retrofit retrofit) {
                ListResp<FlowsResp> detailResp = null;
                if (response.isSuccess()) {
                    detailResp = response.body();
                    // flows and rollUrl are overwritten before the empty check, so rollUrl is
                    // updated even when no rows come back. The adapter keeps its earlier rows in
                    // that case.
                    flows = detailResp.getRows();
                    rollUrl = detailResp.getDataCollectingUrl();
                    if (flows != null && !flows.isEmpty()) {
                        adapter.setData(detailResp.getRows());
                    }
                } else {
                    // A non-success HTTP response has its error body turned into a message, and
                    // the screen closes.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The screen closes only when the device has no network. Any other failure leaves
                // it open with whatever the list already showed.
                if (!NetStateUtil.isNetworkAvailable(getContext())) {
                    ToastManager.getInstance(getContext()).show(getContext().getResources().getString(R.string.net_work_out));
                    finish();
                }
            }
        });
    }

    private class MyFlowsAdapter extends CommonAdapter<FlowsResp> {

        public MyFlowsAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, FlowsResp item, boolean isScrolling) {

            // Step labels are 1-based. Position 0 with department "A" becomes "第1步A", and position
            // 2 becomes "第3步…".
            int position = mHolder.getPosition();
            mHolder.setText(R.id.flows_department_tv, "第" + (position + 1) + "步" + item.getDepartment())
                    .setText(R.id.flows_matter_tv, item.getMatter());
            // Both branches set first_view's visibility because row views are reused. Position 0
            // hides it through setVisible1, and every other row shows it through setVisible.
            if (position == 0) {
                mHolder.setVisible1(R.id.first_view, false);
            } else {
                mHolder.setVisible(R.id.first_view, true);


            }


        }
    }

}
