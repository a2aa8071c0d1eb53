/*
 * Shows a list of image strings from the launch intent in a pager with dot indicators, with no
 * network request. onCenterViewCreated reads the list from KEY_IMG_URL and the start index from
 * KEY_ID. It then calls setData at once, which builds the adapter and one dot per entry.
 * onPageSelected moves the highlight to the page in view.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.HackyViewPager;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ImageStringPagerAdapter;
import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * 校园时光  查看大图
 * 界面逻辑同ImagesShowDetailActivity,只是不使用网络请求获取列表
 */
public class ImagesStringsDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**viewPager*/
	private HackyViewPager pager;
	/**viewpager的适配器*/
	private ImageStringPagerAdapter adapter;
	/**当前图片角标*/
	private int  num;
	/**字符数组*/
	private List<String> ImagesData = null;
	/**图片指示器*/
	private LinearLayout mViewGroup;
	/**
	 * Dots aligned by index with ImagesData; created in setData, which onCenterViewCreated calls
	 * before any page can be selected.
	 */
	private ImageView[] mTips = null;
	/**用户信息*/
	private LoginResp mLoginResp;

	@Override
	public int topLayoutId() {
		return 0;
	}

	@Override
	public int topCenterLayoutId() {
		return 0;
	}

	@Override
	public int centerLayoutId() {
		return R.layout.imageselector_activity_images_show;
	}

	@Override
	public void onTopViewCreated(View rootView) {

	}

	@Override
	public void onTopCenterViewCreated(View rootView) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		pager = (HackyViewPager) findViewById(R.id.pager);
		mViewGroup= (LinearLayout) findViewById(R.id.viewGroup);
		//接收传输的图片Url和详情页初始位置
		ImagesData = (List<String>) getIntent().getSerializableExtra("KEY_IMG_URL");
		// Start page, 0 by default; a value outside the list leaves no dot focused at first, since
		// no index matches it.
		num=getIntent().getIntExtra("KEY_ID", 0);
		//获取用户token
		mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
		// The list must be present in the intent, because setData calls size() on it immediately.
		setData();

	}


	private void setData(){
		adapter = new ImageStringPagerAdapter(getSupportFragmentManager(),ImagesData);
		pager.setAdapter(adapter);
		pager.setCurrentItem(num);
		pager.setOnPageChangeListener(this);
		mTips = new ImageView[ImagesData.size()];
		for (int i = 0; i < mTips.length; i++) {
			ImageView iv = new ImageView(this);
			// Replaced by lp when the dot is added below.
			iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			mTips[i] = iv;
			// Example: with 4 strings and num 2, the dots read unfocused, unfocused, focused,
			// unfocused.
			if (i == num) {
				iv.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.bottomMargin = 20;
			mViewGroup.addView(iv, lp);
		}
	}

	@Override
	public void onActivityCreated() {

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Checks every dot on each selection, so only the dot at position stays focused.
		for (int i = 0; i <mTips.length; i++) {
			if (position == i) {
				mTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	
}
