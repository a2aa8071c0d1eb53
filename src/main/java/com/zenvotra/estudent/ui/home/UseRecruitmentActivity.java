/*
 * Shows one job posting fetched by the KEY_ID intent extra, with an apply button that opens
 * JobsEntryActivity for the same id. initParams reads the id and a numeric query type, and it
 * reads permission marks into itemMap when a permission switch is on. setData then starts the
 * detail request, and its callback fills the views through refreshUI. refreshUI uses the query
 * type and itemMap to decide whether the apply text is visible. onRestart repeats setData, so the
 * details are fetched again whenever the screen comes back to the foreground.
 */
package com.zenvotra.estudent.ui.home;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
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

public class UseRecruitmentActivity extends BaseTitleActivity {

	private DynamicLoadingLayout dllayout_data;
	private TextView tv_recruit_title;
	private TextView tv_recruit_name;
	private TextView tv_recruit_money;
	private TextView tv_recruit_address;
	private TextView tv_recruit_content;
	private TextView tv_recruit_require;
	private TextView tv_recruit_enddate;
	private TextView tv_recruit_people;
	private TextView tv_recruit_people_apply;
	private RecuitmentAdapter adapter;
	private LinearLayout btn_recruit_send;
	private TextView recruit_send_tv;
	private String jobId;
	private ImageView recruit_send_img;
	private int mQueryType;
	private List<FunctionResourcesEntity> functionResources;
	/**
	 * Maps each permission entry's name to its function mark. refreshUI checks only the marks
	 * through containsValue, and a duplicate name keeps the last mark.
	 */
	private Map<String,String> itemMap = new HashMap<String,String>();

	@Override
	public int centerLayoutId() {
		return R.layout.activity_userecruitment_layout;
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		dllayout_data = (DynamicLoadingLayout) findViewById(R.id.dllayout_recruit_tags);
		tv_recruit_title = (TextView)findViewById(R.id.tv_recruit_title);
		tv_recruit_name = (TextView)findViewById(R.id.tv_recruit_name);
		tv_recruit_money = (TextView)findViewById(R.id.tv_recruit_money);
		tv_recruit_address = (TextView)findViewById(R.id.tv_recruit_address);
		tv_recruit_content = (TextView)findViewById(R.id.tv_recruit_content);
		tv_recruit_require = (TextView)findViewById(R.id.tv_recruit_require);
		tv_recruit_enddate = (TextView)findViewById(R.id.tv_recruit_enddate);
		tv_recruit_people = (TextView)findViewById(R.id.tv_recruit_people);
		tv_recruit_people_apply = (TextView)findViewById(R.id.tv_recruit_people_apply);
		btn_recruit_send = (LinearLayout) findViewById(R.id.btn_recruit_send);
		recruit_send_tv = (TextView) findViewById(R.id.recruit_send_tv);
		recruit_send_img = (ImageView) findViewById(R.id.recruit_send_img);
		hideRight();
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_ZPSX_LIST_DETAILS.name(),UMengDataDistribution.ES_MODULE_ZPSX_LIST_DETAILS.value());
		
	}

	@Override
	public void setListener() {
		btn_recruit_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// jobId is read at click time, so the value set in initParams is the one passed.
				skipToActivity(JobsEntryActivity.class, new String[]{"KEY_ID"}, new String[]{jobId});
			}
		});

	}

	@Override
	public void initParams() {
		jobId = getIntent().getStringExtra("KEY_ID");
		// The query type arrives as a string extra and is converted to an int, with 0 as the
		// fallback argument. refreshUI acts only on the values 1, 2 and 3.
		mQueryType = DataConvertUtils.IntIsNullConvert(getIntent()
				.getStringExtra("KEY_QUERY_TYPE"), 0);
		// Permission data is loaded only when the switch is on. With it off, itemMap stays empty
		// and refreshUI shows the apply text unconditionally.
		if(AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")){
			functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(), "招聘实习6");
			if (null != functionResources) {
				LogUtils.i("权限数据：" + functionResources.toString());
				for (int i = 0; i < functionResources.size(); i++) {
				itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
				}
			}
		}
	}

	@Override
	public void setData() {
		// The runnable is handed to the REST helper's executeTask, and the request inside it is
		// itself enqueued asynchronously.
		RESTUtil.getRest().executeTask(mJobDetailRunnable);
	}

	private Runnable mJobDetailRunnable = new Runnable() {

		@Override
		public void run() {
			reqJobDetail();
		}
	};

	private void reqJobDetail() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// Without a cached login there is no access token, so no request is made and the views
		// stay unchanged.
		if(mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");
		Call<JobsResp> mCall = mRestService.jobDetails(mLoginResp.getAccessToken(), jobId);
		mCall.enqueue(new Callback<JobsResp>() {

			@Override
			public void onResponse(Response<JobsResp> response, Retrofit retrofit) {
				JobsResp jobsResp = null;
				// A non-success response parses the error body and then still reaches refreshUI
				// with null, which shows the no-data state.
				if (response.isSuccess()) {
					jobsResp = response.body();
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				refreshUI(jobsResp);
			}

			@Override
			public void onFailure(Throwable throwable) {
				refreshUI(null);
				LogUtils.i("接口失败原因：" + throwable.toString());
			}
		});
	}
	
	private void refreshUI(JobsResp jobsResp){
		if(jobsResp != null){
			tv_recruit_title.setText(jobsResp.getTitle());
			tv_recruit_name.setText(jobsResp.getCompanyName());
			tv_recruit_money.setText(jobsResp.getSalary());
			tv_recruit_address.setText(jobsResp.getLoc());
			tv_recruit_content.setText(jobsResp.getDesc());
			tv_recruit_require.setText(jobsResp.getRequires());
			// Each hyphen in the end date becomes a slash before the deadline suffix is appended.
			tv_recruit_enddate.setText(jobsResp.getEndDate().replaceAll("-", "/") + "截止");
			// The two counts are also passed as strings, so setCustemText can find them inside the
			// sentence and colour them.
			setCustemText("招聘" + jobsResp.getHiringNum() + "人/报名" + jobsResp.getApplyCount() +"人", jobsResp.getHiringNum() + "", jobsResp.getApplyCount() + "");
			// Once the user has applied, the button is restyled and disabled. The not-applied
			// branch only sets the text.
			if(jobsResp.getApplyOrNot()){
				recruit_send_tv.setText("已经报名");
				recruit_send_tv.setTextColor(getResources().getColor(R.color.text_recruit_sended));
				recruit_send_img.setImageResource(R.drawable.recruit_send1);
				btn_recruit_send.setBackgroundColor(getResources().getColor(R.color.btn_recruit_sended));
				btn_recruit_send.setEnabled(false);
			}else{
				recruit_send_tv.setText("立即报名");
			}
			// The tag list is set only when it is present and non-empty. Otherwise any earlier
			// adapter stays in place.
			if(jobsResp.getTags() != null && !jobsResp.getTags().isEmpty()){
				adapter = new RecuitmentAdapter(UseRecruitmentActivity.this, jobsResp.getTags());
				dllayout_data.setAdapter(adapter);
			}
			if(AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")){
				// Type 3 checks the employment mark, 2 the practice mark and 1 the part-time mark.
				// Any other value, such as the fallback 0, leaves visibility as it was. Only the
				// text view's visibility changes here; the button's enabled state is untouched.
				switch (mQueryType) {
				case 3:
					if(itemMap.containsValue("get_job_apply")){
						recruit_send_tv.setVisibility(View.VISIBLE);
					}else{
						recruit_send_tv.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					if(itemMap.containsValue("practice_job_apply")){
						recruit_send_tv.setVisibility(View.VISIBLE);
					}else{
						recruit_send_tv.setVisibility(View.INVISIBLE);
					}
					break;
				case 1:
					if(itemMap.containsValue("part_time_job_apply")){
						recruit_send_tv.setVisibility(View.VISIBLE);
					}else{
						recruit_send_tv.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}else{
				recruit_send_tv.setVisibility(View.VISIBLE);
			}
		}else{
			showNoData(null);
		}
		// Runs on both the data path and the no-data path.
		hideWaiting();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the posting, so the counts and applied state are read again from the server each
		// time the screen returns.
		setData();
	}
	
	// Highlights the hiring count and the applicant count in red
	public void setCustemText(String title,String num1,String num2) {  
		// num1 is found by its first occurrence and num2 by its last, so equal counts still colour
		// two separate places. For 5 hired and 12 applicants, the title has 5 at index 2 and 12 at
		// indices 7 to 8, giving spans [2,3) and [7,9).
		int fstart1 = title.indexOf(num1);  
		int fend1 = fstart1 + num1.length();
		
		int fstart2 = title.lastIndexOf(num2);  
		int fend2 = fstart2 + num2.length(); 
		SpannableStringBuilder style = new SpannableStringBuilder(title);  
		style.setSpan(new ForegroundColorSpan(Color.RED),fstart1,fend1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		style.setSpan(new ForegroundColorSpan(Color.RED),fstart2,fend2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
		tv_recruit_people.setText(style);  
	}  
}
