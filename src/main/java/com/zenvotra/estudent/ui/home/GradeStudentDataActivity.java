/*
 * Shows one student's exam results: a header filled from cached user info and a list of subject
 * scores for one selected exam, with arrows and a wheel-picker popup to switch exams. setData
 * fills the header and starts the exam-list request. That callback orders the exams by creation
 * time, selects index 0 and starts a per-exam request, whose callback replaces the adapter rows.
 * The shared index num points into examscores; the arrows and the popup's confirm button move it
 * and load that exam. Whether timeTv is visible depends on permissionsFlag and on whether itemMap
 * holds the "score_select_query" mark.
 */
package com.zenvotra.estudent.ui.home;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.Examscore;
import com.velvatra.common.http.model.ExamscoreData;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.wheelview.OnWheelChangedListener;
import com.velvatra.common.widget.wheelview.WheelView;
import com.velvatra.common.widget.wheelview.wheeladapter.ArrayWheelAdapter;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 个人成绩(一份成绩里面展示所有科目)
 */
public class GradeStudentDataActivity extends BaseTitleActivity{

	private CircleImageView mPhoto;
	private ListView gradeLv;
	private TextView nameTv,codeTv,classTv,timeTv;

	private ImageView leftIv,rightIv;// 左右

	private List<Examscore> examscores;// 成绩单列表
	private LinearLayout layout;

	private DataAdapter madapter;
	/**
	 * Index into examscores of the exam whose title is in timeTv and whose scores are listed; set
	 * to 0 after the list loads.
	 */
	private int num=0;
	/**
	 * Permission name to function mark; later code only checks the values, looking for
	 * "score_select_query".
	 */
	private Map<String,String> itemMap = new HashMap<String,String>();
	/**
	 * When false, the exam title is shown to everyone, whatever itemMap holds.
	 */
	private boolean permissionsFlag = false;//权限开关
	private List<FunctionResourcesEntity> functionResources;//权限数据
	/**
	上一步事件
	 */
	@Override
	public void leftClick(View view) {
		finish();
	}
	@Override
	public void rightClick(View view) {

	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_grade_detail_layout;
	}

	@Override
	public void onOtherClick(View v) {

	}
	@Override
	public void onCenterViewCreated(View view){
		hideRight();
		mPhoto = (CircleImageView) findViewById(R.id.civ_grade);
		nameTv = (TextView) findViewById(R.id.tv_grade_name);
		codeTv = (TextView) findViewById(R.id.tv_grade_code);
		classTv = (TextView) findViewById(R.id.tv_grade_class);
		timeTv = (TextView) findViewById(R.id.grade_time_tv);
		leftIv = (ImageView) findViewById(R.id.grade_left_iv);
		rightIv = (ImageView) findViewById(R.id.grade_right_iv);
		gradeLv = (ListView) findViewById(R.id.lv_grade_data);
		layout = (LinearLayout) findViewById(R.id.llyt_grade_show);
		// Tapping the exam title dims the window to half alpha and opens the picker; the popup's
		// buttons and its dismiss listener set alpha back to 1.
		timeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//popwindow
				backgroundAlpha(0.5f);
				initPopuWindowData();
			}
		});
		//成绩查询
		EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_CJCX.name(), UMengDataDistribution.ES_MODULE_CJCX.value());
		//权限：成绩查询
		permissionsFlag = AppUtil.getKey_PermissionsSwitch(GradeStudentDataActivity.this, "成绩查询22");
		if(permissionsFlag){//成绩查询权限开关打开
			functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(GradeStudentDataActivity.this,"成绩查询22");
			if(functionResources!=null){
				LogUtils.i("权限数据：" + functionResources.toString());
				for (int i = 0; i < functionResources.size(); i++) {
					// A repeated name overwrites the earlier entry, which does not matter because
					// only the values are checked.
					itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
				}
			}
		}
	}

	@Override
	public void setListener() {
		leftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back unless the shown title equals the first exam's title; e.g. with three
				// exams and num=1, a tap sets num to 0 and requests exam 0's scores.
				if(examscores!=null&&!examscores.isEmpty()&&!examscores.get(0).getTitle().equals(timeTv.getText().toString())){
					num-=1;
					// Same visibility rule as after the list loads: visible when permissions are
					// off or the query mark is present.
					timeTv.setVisibility(!permissionsFlag||itemMap.containsValue("score_select_query")?View.VISIBLE:View.INVISIBLE);
					timeTv.setText(examscores.get(num).getTitle());
					RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(num).getId()));
				}else{
					ToastManager.getInstance(getContext()).show("暂无更多成绩数据");
				}
			}
		});
		rightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the left arrow: stops when the shown title equals the last exam's
				// title; otherwise num goes up by one and that exam is requested.
				if(examscores!=null&&!examscores.isEmpty()&&!examscores.get(examscores.size()-1).getTitle().equals(timeTv.getText().toString())){
					num+=1;
					timeTv.setVisibility(!permissionsFlag||itemMap.containsValue("score_select_query")?View.VISIBLE:View.INVISIBLE);
					timeTv.setText(examscores.get(num).getTitle());
					RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(num).getId()));
				}else{
					ToastManager.getInstance(getContext()).show("暂无更多成绩数据");
				}
			}
		});
	}

	@Override
	public void initParams() {

	}

	@Override
	public void setData() {
		//获取用户信息
		UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
		// Expects a cached UserInfo with nested user details; the student number appears both in
		// brackets after the name and on its own line.
		EaseUserUtils.setUserWebAvatar(getContext(),mUserInfo.getUserInfo().getPhoto(), mPhoto);
		nameTv.setText(mUserInfo.getUserInfo().getName()+"("+mUserInfo.getUserInfo().getStudNo()+")");
		codeTv.setText(mUserInfo.getUserInfo().getStudNo());
		classTv.setText(mUserInfo.getUserInfo().getClassName());

		// An empty list until the request returns, so the arrows only show the "no more data"
		// toast in the meantime.
		examscores = new ArrayList<>();
		madapter = new DataAdapter(gradeLv, R.layout.layout_grade_item);
		gradeLv.setAdapter(madapter);
		// The request runs through the REST task executor; its Retrofit callbacks update the
		// views.
		RESTUtil.getRest().executeTask(mExamscoreListRunnable);
	}

	Runnable mExamscoreListRunnable = new Runnable() {
		@Override
		public void run() {
			reqExamscoreList();
		}
	};
	private void reqExamscoreList() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// Without a cached login there is no account id or token, so nothing is requested and the
		// screen stays as set up.
		if (mLoginResp == null) return;

		RESTService mRestService = RESTUtil.getRest().getServiceAt8083("examscore");
		Call<ListResp<Examscore>> mCall = mRestService.getExamscoreList(mLoginResp.getAccountId(), mLoginResp.getAccessToken(),1,1000);
		mCall.enqueue(new Callback<ListResp<Examscore>>() {

			@Override
			public void onResponse(Response<ListResp<Examscore>> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ListResp<Examscore> mBaseResp = response.body();
					if (mBaseResp != null) {
						LogUtils.e(mBaseResp.toString());

						examscores = mBaseResp.getRows();//获取成绩单列表
						// No exams: show the empty-state layout and stop; hideWaiting is called
						// here because the return skips the one at the end.
						if(examscores==null||examscores.isEmpty()){
							layout.setVisibility(View.VISIBLE);
							hideWaiting();
							return;
						}
						// Collections.sort is stable, so exams with equal creation times keep the
						// reversed server order after sorting.
						Collections.reverse(examscores);//反转列表顺序
						Collections.sort(examscores, new Comparator<Examscore>() {
							@Override
							public int compare(Examscore lhs, Examscore rhs) {
								// Spaces become '0' before a plain string comparison; e.g.
								// "2020-01-05 08:00" turns into "2020-01-05008:00", so same-format
								// timestamps sort ascending, earliest first.
								String d1=lhs.getCreateTime().replaceAll(" ", "0");
								String d2=rhs.getCreateTime().replaceAll(" ", "0");
								// The compareTo result is reduced to -1, 0 or 1 without changing
								// the order.
								int t=d1.compareTo(d2);
								if (t < 0) {
									return -1;
								} else if (t > 0) {
									return 1;
								} else {
									return 0;
								}
							}
						});
						// After sorting, index 0 is the earliest exam; its title is shown and its
						// scores requested below.
						num=0;//集合第一个数据
						if(permissionsFlag){
							//如果成绩查询权限开关已开
							if(itemMap.containsValue("score_select_query")){
								timeTv.setVisibility(View.VISIBLE);
							}else{
								timeTv.setVisibility(View.INVISIBLE);
							}
						}else{
							timeTv.setVisibility(View.VISIBLE);
						}
						timeTv.setText(examscores.get(num).getTitle());
						RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(0).getId()));
					} else {
						layout.setVisibility(View.VISIBLE);
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}else{
					// A non-success response shows the empty-state layout without reading the
					// error body.
					layout.setVisibility(View.VISIBLE);
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable t) {
				hideWaiting();
				layout.setVisibility(View.VISIBLE);
				LogUtils.e(t.getLocalizedMessage());
			}
		});
	}

	private class mStudentDataRunnable implements Runnable {
		private String id;// 成绩单id

		private mStudentDataRunnable(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			reqStudentData(id);
		}
	}

	/**
	 * Loads the subject scores of one exam id and replaces the adapter rows; like the list
	 * request, it does nothing when no login is cached.
	 */
	private void reqStudentData(String id) {// 获取单次成绩单学生数据
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) return;

		RESTService mRestService = RESTUtil.getRest().getServiceAt8083("examscore");
		Call<ExamscoreData> mCall = mRestService.getExamscoreData(mLoginResp.getAccessToken(),id,mLoginResp.getAccountId());
		mCall.enqueue(new Callback<ExamscoreData>() {

			@Override
			public void onResponse(Response<ExamscoreData> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ExamscoreData mBaseResp = response.body();
					if (mBaseResp != null) {
						LogUtils.e(mBaseResp.toString());
						// An empty or missing subject list clears the previously shown subjects
						// from the adapter.
						if(mBaseResp.getExamScoreItemList()!=null&&!mBaseResp.getExamScoreItemList().isEmpty()){
							//显示各科成绩
							madapter.setData(mBaseResp.getExamScoreItemList());
							madapter.notifyDataSetChanged();
						}else{
							madapter.setData(new ArrayList<ExamscoreData.ExamScoreItemList>());
							madapter.notifyDataSetChanged();
						}
					} else {
						// On an error the adapter keeps the rows of the previously shown exam.
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
				}else{
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable t) {
				hideWaiting();
				LogUtils.e(t.getLocalizedMessage());
			}
		});
	}

	/**
	 * Binds each subject row: the title, then the value, which is gray for the absent-from-exam
	 * marker "缺考" and red otherwise, and hidden when empty.
	 */
	private class DataAdapter extends CommonAdapter<ExamscoreData.ExamScoreItemList> {
		public DataAdapter(AbsListView view, int itemLayoutResId) {
			super(view, itemLayoutResId);
		}

		@Override
		public void convert(ViewHolder mHolder, ExamscoreData.ExamScoreItemList item, boolean isScrolling) {
			mHolder.setText(R.id.tv_classes, item.getTitle()).setText(R.id.tv_classes_num,item.getValue()).setTextColor(R.id.tv_classes_num,"缺考".equals(item.getValue())?getResources().getColor(R.color.text_color_02):getResources().getColor(R.color.red)).setVisible(R.id.tv_classes_num,!TextUtils.isEmpty(item.getValue()));
		}
	}

	/**
	 * Builds a new picker popup on each open, listing the titles of examscores in their sorted
	 * order.
	 */
	private void initPopuWindowData() {
		// 获取自定义布局文件dialog_pop_popu_data.xml的视图
		View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_pop_popu_data, null);
		TextView nagetive_class=(TextView) shareView.findViewById(R.id.nagetive_class);
		TextView positive_class=(TextView) shareView.findViewById(R.id.positive_class);
		LinearLayout showDialogLin= (LinearLayout) shareView.findViewById(R.id.show_lin);//根据手机屏幕的大小来设置高度为屏幕高度的五分之二
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) showDialogLin.getLayoutParams();
		// Integer division happens first; e.g. a 1922-pixel screen gives 1922/5=384, then
		// 384*2=768 pixels.
		lp.height=getScreenHeight()/5*2;
		showDialogLin.setLayoutParams(lp);

		final WheelView wheelp1=(WheelView) shareView.findViewById(R.id.wheelp1);
		wheelp1.setCurrentItem(5);
		wheelp1.setCyclic(false);

		final WheelView wheelp2=(WheelView) shareView.findViewById(R.id.wheelp2);
		wheelp2.setCurrentItem(5);
		wheelp2.setCyclic(true);

		final WheelView wheelp3=(WheelView) shareView.findViewById(R.id.wheelp3);
		wheelp3.setCurrentItem(5);
		wheelp3.setCyclic(true);

		// Only the first wheel is used; the other two are configured and then hidden.
		wheelp2.setVisibility(View.GONE);
		wheelp3.setVisibility(View.GONE);

		//成绩单标题列表
		List<String> list1 = new ArrayList<String>();
		if(examscores!=null){
			for (int i = 0; i < examscores.size(); i++) {
				list1.add(examscores.get(i).getTitle());
			}
		}
		if(permissionsFlag){
			//如果成绩查询权限开关已开
			if(itemMap.containsValue("score_select_query")){
				timeTv.setVisibility(View.VISIBLE);
			}else{
				timeTv.setVisibility(View.INVISIBLE);
			}
		}else{
			timeTv.setVisibility(View.VISIBLE);
		}
		// Resets the title to the exam at num, matching what the list currently shows.
		timeTv.setText(list1.get(num));


		ArrayWheelAdapter wheelp1Adapter1 = new ArrayWheelAdapter<String>(this, list1);
		wheelp1.setViewAdapter(wheelp1Adapter1);
		// The listener does nothing; the selection is only read when confirm is tapped.
		wheelp1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});

		// 创建弹出窗口
		final PopupWindow popupWindow = new PopupWindow(shareView,
				getScreenWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();

		// False overrides the earlier setOutsideTouchable(true), so touches outside do not close
		// the popup, and the block at the end that binds noshow_layout is skipped.
		boolean layoutIsDismiss=false;
		popupWindow.setOutsideTouchable(layoutIsDismiss);

		popupWindow.showAtLocation(timeTv, Gravity.BOTTOM, 0, 0);

		nagetive_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		positive_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//所选成绩单
				// The wheel position indexes both list1 and examscores, which share the same
				// order, so the chosen title maps to the matching exam id.
				num = wheelp1.getCurrentItem();
				// Unlike the other paths, confirming makes the title visible whatever the
				// permissions are.
				timeTv.setVisibility(View.VISIBLE);
				timeTv.setText(examscores.get(num).getTitle());
				RESTUtil.getRest().executeTask(new mStudentDataRunnable(examscores.get(num).getId()));
				popupWindow.dismiss();
				backgroundAlpha(1f);
			}
		});
		// Also restores full alpha when the popup closes by other means; the buttons' own
		// backgroundAlpha calls repeat the same value.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		if(layoutIsDismiss){
			TextView noshow_layout=(TextView) shareView.findViewById(R.id.noshow_layout);
			noshow_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
	}
}
