/*
 * Full-screen pager for one timeline's images, with a row of dot indicators. The launch intent
 * supplies an image list under KEY_IMG_URL and a start index under KEY_ID. That list is used only
 * to read the timeline id of the image at the start index, which is then used to request the
 * timeline's images from the zone service. A returned list replaces the intent list, and setData
 * builds the pager and one dot per image. onPageSelected then keeps only the visible page's dot
 * highlighted. Without a cached login no request is made and the pager is never filled.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.HackyViewPager;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ImageViewPagerAdapter;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 校园时光  查看大图
 */
public class ImagesShowDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**viewPager*/
	private HackyViewPager pager;
	/**viewpager的适配器*/
	private ImageViewPagerAdapter adapter;
	/**当前图片角标*/
	private int  num;
	/**图片列表*/
	private List<ZoneSchoolList.zoneImages> ImagesData = null;
	/**图片指示器*/
	private LinearLayout mViewGroup;
	/**
	 * One dot per image, aligned by index with ImagesData; stays null until setData runs.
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
		ImagesData = (List<ZoneSchoolList.zoneImages>) getIntent().getSerializableExtra("KEY_IMG_URL");
		// Start index; it must be a valid position in the intent list, because reqImageList reads
		// ImagesData.get(num).
		num=getIntent().getIntExtra("KEY_ID", 0);
		//获取用户token
		mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
		// The request is handed to RESTUtil's task runner; setData runs later, only from the
		// response callback.
		RESTUtil.getRest().executeTask(mImagesRunnable);
		// Logs a view event, with separate event ids for student clients and for all other
		// clients.
		if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_VIEWIMAGES.name(), UMengDataDistribution.ES_STU_SDAY_VIEWIMAGES.value());
		}else{
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_VIEWIMAGES.name(), UMengDataDistribution.ES_SDAY_VIEWIMAGES.value());
		}

	}


	private void setData(){
		// Built from the current list, which at this point is the server's list, not the one from
		// the intent.
		adapter = new ImageViewPagerAdapter(getSupportFragmentManager(),ImagesData);
		pager.setAdapter(adapter);
		// num, taken from the intent list, is applied unchanged as the start page of the server
		// list.
		pager.setCurrentItem(num);
		pager.setOnPageChangeListener(this);
		mTips = new ImageView[ImagesData.size()];
		for (int i = 0; i < mTips.length; i++) {
			ImageView iv = new ImageView(this);
			// These 10x10 params are replaced by lp when the dot is added below, so the final size
			// comes from wrap_content and the drawable.
			iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			mTips[i] = iv;
			// Example: with 3 images and num 1, the dots read unfocused, focused, unfocused.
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
		// Repaints every dot on each page change, so only the dot at position is focused; this
		// relies on setData having created mTips.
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


	Runnable mImagesRunnable = new Runnable() {
		@Override
		public void run() {
			reqImageList();
		}
	};

	/**
	 * 从服务器获取图片组
	 */
	private void reqImageList(){
		if (mLoginResp==null) return;
		RESTService mRestService = RESTUtil.getRest().getZoneService("sday") ;
		// The timeline id of the starting image selects which image group the server returns, and
		// the access token authenticates the call.
		Call<List<ZoneSchoolList.zoneImages>> mCall = mRestService.getZoneImages(ImagesData.get(num).getTimelineId(), mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<List<ZoneSchoolList.zoneImages>>() {
			@Override
			public void onResponse(Response<List<ZoneSchoolList.zoneImages>> mResponse, Retrofit retrofitInstance) {
				if (mResponse.isSuccess()) {
					List<ZoneSchoolList.zoneImages> mListResp  =mResponse.body();

					if (mListResp!=null) {
						// A null body keeps the intent list and leaves the pager without an
						// adapter.
						ImagesData=mListResp;
						setData();
					}

				} else {
					// On a non-success response, ErrorParseHelper parses the error body and the
					// pager stays empty.
					ErrorParseHelper.parseErrorMsg(getContext(), mResponse.errorBody());
				}
				// Both response branches reach this line and onFailure also calls hideWaiting, so
				// the waiting indicator is cleared on every outcome.
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
			}
		});
	}

	
}
