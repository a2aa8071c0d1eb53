/*
 * Shows one job's details, fetched by the id passed in the intent. initParams reads the id and
 * query type and collects permission marks into itemMap. setData, which runs again on onRestart,
 * posts a runnable that enqueues the jobDetails call. Its callback hands the body, or null, to
 * refreshUI. refreshUI fills the text fields, rebuilds the tag chips, sets the apply control's
 * state, and chooses its visibility from the query type and the permission marks. Both apply
 * controls open JobsEntryActivity with the same job id.
 */
package com.zenvotra.estudent.ui.home;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.view.DynamicLoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class RecruitmentActivity extends BaseTitleActivity {

    private TextView tv_recruit_title,//岗位名称
            tv_recruit_name, //公司名称
            tv_recruit_money, //薪资
            tv_recruit_address, //工作地点
            tv_recruit_content, //工作内容
            tv_recruit_require,//任职要求
            tv_recruit_enddate, //报名截止
            tv_recruit_people, //招聘人数
            tv_recruit_people_apply, //报名人数
            recruit_send_tv;
    private DynamicLoadingLayout dllayout_data;
    private RecuitmentAdapter adapter;
    private String jobId;
    private LinearLayout btn_recruit_send;
    private ImageView recruit_send_img;
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each permission entry's name to its function mark; refreshUI only tests the values, and
     * a repeated name keeps the last mark.
     */
    private Map<String, String> itemMap = new HashMap<String, String>();
    private FlowLayout flow_Lin;//标签

    @Override
    public int topLayoutId() {
        return R.layout.layout_common_title_recruitment;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_recruitment_layout;
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {
    }

    /**
     * Set from KEY_QUERY_TYPE with 0 as the converter's fallback; refreshUI checks only the values
     * 1, 2 and 3.
     */
    private int mQueryType;
    @Override
    public void onOtherClick(View view) {
    }

    /**
     * Binds the detail views and hides the title's right button. It also records an analytics
     * event each time the center view is created.
     */
    @Override
    public void onCenterViewCreated(View centerView) {
        dllayout_data = (DynamicLoadingLayout) findViewById(R.id.dllayout_recruit_tags);
        tv_recruit_title = (TextView) findViewById(R.id.tv_recruit_title);
        tv_recruit_name = (TextView) findViewById(R.id.tv_recruit_name);
        tv_recruit_money = (TextView) findViewById(R.id.tv_recruit_money);
        tv_recruit_address = (TextView) findViewById(R.id.tv_recruit_address);
        tv_recruit_content = (TextView) findViewById(R.id.tv_recruit_content);
        tv_recruit_require = (TextView) findViewById(R.id.tv_recruit_require);
        tv_recruit_enddate = (TextView) findViewById(R.id.tv_recruit_enddate);
        tv_recruit_people = (TextView) findViewById(R.id.tv_recruit_people);
        tv_recruit_people_apply = (TextView) findViewById(R.id.tv_recruit_people_apply);
        btn_recruit_send = (LinearLayout) findViewById(R.id.btn_recruit_send);
        recruit_send_tv = (TextView) findViewById(R.id.new_recruit_send_tv);
        recruit_send_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // jobId is read when the click happens, so it is the value initParams stored, not
                // a copy taken when the listener was attached.
                skipToActivity(JobsEntryActivity.class, new String[]{"KEY_ID"}, new String[]{jobId});
            }
        });
        recruit_send_img = (ImageView) findViewById(R.id.recruit_send_img) ;
        flow_Lin = (FlowLayout) findViewById(R.id.flow_Lin);

        hideRight();
        EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MODULE_ZPSX_LIST_DETAILS.name(), UMengDataDistribution.ES_MODULE_ZPSX_LIST_DETAILS.value());
    }

    @Override
    public void setListener() {
        // The outer container gets the same launch as the inner text view, so either one opens the
        // entry screen.
        btn_recruit_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(JobsEntryActivity.class, new String[]{"KEY_ID"}, new String[]{jobId});
            }
        });
    }

    @Override
    public void initParams() {
        jobId = getIntent().getStringExtra("KEY_ID");
        mQueryType = DataConvertUtils.IntIsNullConvert(getIntent().getStringExtra("KEY_QUERY_TYPE"), 0);
        // itemMap is filled only when the permission switch for this module is on and its data is
        // non-null; otherwise it stays empty.
        if (AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(), "招聘实习6");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public void setData() {
        // The request is posted to the shared REST executor rather than run on the calling thread.
        RESTUtil.getRest().executeTask(mJobDetailRunnable);
    }

    /**
     * A single runnable instance is reused for every load, including the reloads triggered by
     * onRestart.
     */
    private Runnable mJobDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqJobDetail();
        }
    };

    private void reqJobDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
        Call<JobsResp> mCall = mRestService.jobDetails(mLoginResp.getAccessToken(), jobId);
        mCall.enqueue(new Callback<JobsResp>() {
            @Override
            public void onResponse(Response<JobsResp> response, Retrofit retrofit) {
                // Stays null on a non-success status, so refreshUI falls into its no-data branch
                // after the error body is parsed.
                JobsResp jobsResp = null;
                if (response.isSuccess()) {
                    jobsResp = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                refreshUI(jobsResp);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure is shown as no data, and its cause is logged.
                refreshUI(null);
                LogUtils.i("接口失败原因：" + t.toString());
            }
        });
    }

    //操作界面
    private void refreshUI(JobsResp jobsResp) {
        // A null response shows the no-data view. Either way, the waiting indicator is hidden at
        // the end.
        if (jobsResp != null) {
            tv_recruit_title.setText(jobsResp.getTitle());
            tv_recruit_name.setText(jobsResp.getCompanyName());
            tv_recruit_money.setText(jobsResp.getSalary());
            tv_recruit_address.setText(jobsResp.getLoc());
            tv_recruit_content.setText(jobsResp.getDesc());
            tv_recruit_require.setText(jobsResp.getRequires());
            // Every dash in the end date becomes a slash, and the deadline suffix is appended.
            tv_recruit_enddate.setText(jobsResp.getEndDate().replaceAll("-", "/") + "截止");
            // The counts are passed separately as strings so setCustemText can find and colour
            // them inside the combined line.
            setCustemText("招聘" + jobsResp.getHiringNum() + "人 | 报名" + jobsResp.getApplyCount() + "人", jobsResp.getHiringNum() + "", jobsResp.getApplyCount() + "");
            // Once applied, both controls are restyled and disabled. Otherwise both are
            // re-enabled, which matters when onRestart reloads after the state changed.
            if (jobsResp.getApplyOrNot()) {
                recruit_send_tv.setText("已经报名");
                recruit_send_tv.setTextColor(getResources().getColor(R.color.text_recruit_sended));
                recruit_send_img.setImageResource(R.drawable.recruit_send1);
                recruit_send_tv.setBackgroundColor(getResources().getColor(R.color.btn_recruit_sended));
                recruit_send_tv.setEnabled(false);
                btn_recruit_send.setEnabled(false);
            } else {
                recruit_send_tv.setText("立即报名");
                recruit_send_tv.setEnabled(true);
                btn_recruit_send.setEnabled(true);
            }
            // A new tag adapter is set only for a non-empty list; a null or empty list leaves any
            // earlier adapter in place.
            if (jobsResp.getTags()!=null && !jobsResp.getTags().isEmpty()) {
                adapter = new RecuitmentAdapter(this, jobsResp.getTags());
                dllayout_data.setAdapter(adapter);
            }

            if (jobsResp.getTags() != null) {
                flow_Lin.setVisibility(View.VISIBLE);
                // Clearing first keeps chips from piling up when onRestart reloads the job. An
                // empty but non-null list leaves the layout visible with no chips.
                flow_Lin.removeAllViews();
                // Each chip is 24dp high, with 5dp above, 10dp to its right and 15dp of horizontal
                // padding, all converted to pixels.
                int ranHeight = DensityUtil.dip2px(getContext(), 24);
                for (int i = 0; i < jobsResp.getTags().size(); i++) {
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ranHeight);
                    lp.setMargins(0, DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 10), 0);
                    TextView tv = new TextView(getContext());
                    tv.setPadding(DensityUtil.dip2px(getContext(), 15), 0, DensityUtil.dip2px(getContext(), 15), 0);
                    tv.setTextColor(Color.parseColor("#333333"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setText(jobsResp.getTags().get(i));
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setLines(1);
                    tv.setBackgroundResource(R.drawable.common_item_corners_bg_gray_selector);
                    flow_Lin.addView(tv, lp);
                }
            } else {
                flow_Lin.setVisibility(View.GONE);
                flow_Lin.removeAllViews();
            }

                // With the permission switch on, query types 1, 2 and 3 each require their own
                // function mark among itemMap's values. INVISIBLE keeps the controls' space in the
                // layout. Any other query type leaves the visibility as it was. With the switch
                // off, both controls are shown.
                if (AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")) {
                    switch (mQueryType) {
                        case 1:
                            if (itemMap.containsValue("part_time_job_apply")) {
                                recruit_send_tv.setVisibility(View.VISIBLE);
                                btn_recruit_send.setVisibility(View.VISIBLE);
                            } else {
                                recruit_send_tv.setVisibility(View.INVISIBLE);
                                btn_recruit_send.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 2:
                            if (itemMap.containsValue("practice_job_apply")) {
                                recruit_send_tv.setVisibility(View.VISIBLE);
                                btn_recruit_send.setVisibility(View.VISIBLE);
                            } else {
                                recruit_send_tv.setVisibility(View.INVISIBLE);
                                btn_recruit_send.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 3:
                            if (itemMap.containsValue("get_job_apply")) {
                                recruit_send_tv.setVisibility(View.VISIBLE);
                                btn_recruit_send.setVisibility(View.VISIBLE);
                            } else {
                                recruit_send_tv.setVisibility(View.INVISIBLE);
                                btn_recruit_send.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                } else {
                recruit_send_tv.setVisibility(View.VISIBLE);
                btn_recruit_send.setVisibility(View.VISIBLE);
                }
        } else {
            showNoData(null);
        }
        hideWaiting();
    }

    @Override
    protected void onRestart() {
        // Reloads the details whenever the activity comes back to the front, for example after the
        // entry screen closes.
        super.onRestart();
        setData();
    }

    /**
     * Colours the first occurrence of hiringNum and the last occurrence of applyCount in red. Both must
     * occur in sum, or setSpan gets -1. For "招聘5人 | 报名12人", the spans are 2–3 for "5" and 9–11 for
     * "12". Because hiring comes first and applications last, equal numbers still land on
     * different spans.
     */
    public void setCustemText(String sum, String hiringNum, String applyCount) {
        int fstart = sum.indexOf(hiringNum);
        int fend = fstart + hiringNum.length();
        int fstart2 = sum.lastIndexOf(applyCount);
        int fend2 = fstart2 + applyCount.length();
        SpannableStringBuilder style = new SpannableStringBuilder(sum);
        style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.RED), fstart2, fend2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_recruit_people.setText(style);
    }
}
