/*
 * Runs a two-page download screen: a title bar with a back button, a radio group and an edit
 * button, a storage bar, and a pager holding the in-progress and finished lists. Radio selection
 * and pager swipes are kept in step by onCheckedChanged and onPageSelected, and both record the
 * visible page in mCurrIndex. The edit button flips mEditMode, locks paging and the radio group,
 * then passes the new mode to the fragment at mCurrIndex. The title layout and tab styling depend
 * on the client type.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.base.WidgetDataListener;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.widget.NestRadioGroup;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.velvatra.veducloud.main.ui.frgment.MyDownloadedFragment;
import com.velvatra.veducloud.main.ui.frgment.MyDownloadingFragment;
import com.zenvotra.veducloud.R;

/**
 * 我的下载中转页
 */
public class VeduMyDownloadActivity extends BaseActivity implements View.OnClickListener , NestRadioGroup.OnCheckedChangeListener,WidgetDataListener,ViewPager.OnPageChangeListener {

	private NestRadioGroup mRadioGroup;
	private ImageView leftImgView;
	private Button rightBtn;
	private MainViewPager mViewPager;
	private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
	/**
	 * Index of the visible page: 0 is the in-progress list, 1 the finished list. Set on tab change
	 * and page selection, read by the edit button.
	 */
	private int mCurrIndex;
	/**
	 * Starts false, so the pager can scroll when it is first built.
	 */
	private boolean mEditMode = false;
	//磁盘信息
	private ProgressBar mSdcardProgress;
	private TextView mSdcardInfo;

	private RadioButton radioButton1;
	private RadioButton radioButton2;

	@Override
	public int topLayoutId() {
		//如果是学生端界面，单独作处理；
		if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
			return R.layout.layout_vedu_mydownload_title_student;
		}else {
			return R.layout.layout_vedu_mydownload_title;
		}
	}

	@Override
	public int topCenterLayoutId() {
		return R.layout.layout_vedu_mydownload_sdcard;
	}
	
	@Override
	public int centerLayoutId() {
		return R.layout.layout_viewpager;
	}

	@Override
	public void onTopViewCreated(View rootView) {
		leftImgView = (ImageView) findViewById(R.id.title_left_img);
		mRadioGroup = (NestRadioGroup) findViewById(R.id.middle_radio_group);
		rightBtn = (Button) findViewById(R.id.title_right_btn);

		radioButton1 = (RadioButton) findViewById(R.id.rb_downloading);
		radioButton2 = (RadioButton) findViewById(R.id.rb_downloaded);
		// Gives the first tab its checked look at start-up, since it is the page shown first:
		// green text and a tab background for students, the main color against gray for other
		// clients.
		if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
			radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
			radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
		}else {
			radioButton1.setTextColor(getResources().getColor(R.color.main_color));
			radioButton2.setTextColor(getResources().getColor(R.color.text_front_gray));
		}
		leftImgView.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		rightBtn.setOnClickListener(this);

		EventUtil.setMobclickAgentEvent(this,
				UMengDataDistribution.ES_ELN_DOWNLOADLIST.name(),
				UMengDataDistribution.ES_ELN_DOWNLOADLIST.value());
	}

	@Override
	public void onTopCenterViewCreated(View rootView) {
		mSdcardProgress = (ProgressBar) findViewById(R.id.sdcard_progressbar);
		mSdcardInfo = (TextView) findViewById(R.id.sdcard_info);
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		mViewPager = (MainViewPager) rootView;
		// Paging stays locked while edit mode is on, so the page cannot change under a fragment
		// that is being edited.
		mViewPager.setScrollEnabled(!mEditMode);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(mCurrIndex);
		mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
		// Tab order fixes the indices used by onCheckedChanged and onPageSelected: position 0 is
		// in-progress and position 1 is finished.
		mBaseFragmentPagerAdapter.addTab("", "", MyDownloadingFragment.class, null);
		mBaseFragmentPagerAdapter.addTab("", "", MyDownloadedFragment.class, null);
		mViewPager.setAdapter(mBaseFragmentPagerAdapter);
	}

	@Override
	public void onActivityCreated() {
		initParams();
		setListener();
		setData();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == leftImgView.getId()) {
			AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
			finish();
		} 
		else if (id == rightBtn.getId()) {

			// Toggles first, so the fragment below receives the new mode rather than the old one.
			toggleEditMode();
			Fragment fragment = mBaseFragmentPagerAdapter.getItem(mCurrIndex);
			if (null != fragment) {
				if (fragment instanceof MyDownloadingFragment) {
					MyDownloadingFragment myDownloadingFragment = (MyDownloadingFragment) fragment;
					myDownloadingFragment.toggleViewByEditMode(mEditMode);
				} else if (fragment instanceof MyDownloadedFragment) {
					MyDownloadedFragment myDownloadedFragment = (MyDownloadedFragment) fragment;
					myDownloadedFragment.toggleViewByEditMode(mEditMode);
				}
			}
		}
	}

	public void toggleEditMode() {
		mEditMode = !mEditMode;
		rightBtn.setText(mEditMode ? "取消" : "编辑");
		mViewPager.setScrollEnabled(!mEditMode);
		mRadioGroup.setEnabled(!mEditMode);
	}

	/**
	 * Lets other code show or hide the edit button. GONE also frees the space the button took.
	 */
	public void toggleRightBtn(boolean visiable) {
		rightBtn.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initParams() {
	}

	@Override
	public void setData() {
		// Reads views found in onTopCenterViewCreated, so it relies on that method having run
		// first.
		double size = FileUtil.getSDTotalSize();
		double freeSpace = FileUtil.getSDAvailableSize();
		// Shows the free share, not the used share. For example, 16 GB free of 64 GB gives 25. A
		// total of 0 makes 0/0 NaN, which casts to 0.
		mSdcardProgress.setProgress((int) (freeSpace/size * 100));
		// Uses the view's current text as a format template, with total size first and free size
		// second. The template is replaced once it is filled in, so this only formats correctly on
		// its first call.
		mSdcardInfo.setText(String.format(mSdcardInfo.getText().toString(), FileUtil.formatFileSize(size),FileUtil.formatFileSize(freeSpace)));
	}

	@Override
	public void setListener() {
	}
	
	@Override
	public void onCheckedChanged(NestRadioGroup group, int checkedId) {
		// Only the teacher branch restyles text alone. Any other client type takes the student
		// styling, which also moves the tab background to the checked button.
		if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			if (checkedId == R.id.rb_downloading) {
				mViewPager.setCurrentItem(0);
				mCurrIndex =  0;
				radioButton1.setTextColor(getResources().getColor(R.color.main_color));
				radioButton2.setTextColor(getResources().getColor(R.color.text_front_gray));
			} else if (checkedId == R.id.rb_downloaded) {
				radioButton1.setTextColor(getResources().getColor(R.color.text_front_gray));
				radioButton2.setTextColor(getResources().getColor(R.color.main_color));
				mViewPager.setCurrentItem(1);
				mCurrIndex =  1;
			}
		}
		else {
			if(checkedId == R.id.rb_downloading){
				mViewPager.setCurrentItem(0);
				mCurrIndex =  0;
				radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
				radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
				radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
				radioButton2.setBackground(null);
			}else if(checkedId == R.id.rb_downloaded){
				mViewPager.setCurrentItem(1);
				mCurrIndex =  1;
				radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
				radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
				radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
				radioButton1.setBackground(null);
			}
		}
	}
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the finished tab, which matches the two pages
		// added in onCenterViewCreated.
		mCurrIndex =  position;
		if(position == 0) {
			mRadioGroup.check(R.id.rb_downloading);
		} else {
			mRadioGroup.check(R.id.rb_downloaded);
		} 
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	
}
