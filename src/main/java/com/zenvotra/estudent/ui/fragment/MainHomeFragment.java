/*
 * Builds the student home screen: a banner carousel, a news row, an announcement row and a grid of
 * function shortcuts. Views are bound in initWidget, listeners are attached in setListener, and
 * initParams fills the grid from resource arrays. loadData first paints whatever HomeInfo was
 * cached for the current account type. It then hands mHomeInfoRunnable to RESTUtil's executor,
 * which requests fresh data with the cached access token. A successful response is saved and
 * repainted, while a failure or empty body falls back to the cache; both paths end in refreshUI,
 * which also stores the hot-major list that the college-center grid item forwards.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.GridData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AnnouncementInfo;
import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.HomeInfo;
import com.velvatra.common.http.model.HotMajorInfo;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.widget.CarsouselView;
import com.velvatra.commonlib.applib.adver.indicator.CircleIndicator;
import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;
import com.velvatra.commonlib.applib.adver.widget.InfiniteIndicatorLayout;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.estudent.ui.home.AskforOnlineListActivity;
import com.zenvotra.estudent.ui.home.CollegeCenterActivity;
import com.zenvotra.estudent.ui.home.NewsListActivity;
import com.zenvotra.estudent.ui.home.PersonalSpaceActivity;
import com.zenvotra.estudent.ui.home.PrincipalMailActivity;
import com.zenvotra.estudent.ui.home.TakeOfferListActivity;
import com.zenvotra.estudent.ui.view.TopicView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 首页
 * 
 */
public class MainHomeFragment extends BaseDataFragment implements
		BaseSliderView.OnSliderClickListener, AdapterView.OnItemClickListener {

	/**
	 * Banner carousel. Its height is fixed in initWidget, its auto-scroll is started in onResume
	 * and refreshCarsousel, and it is stopped in onPause.
	 */
	private InfiniteIndicatorLayout mAnimCircleIndicator;

	private GridView mGridView;

	/**
	 * Hot majors from the latest HomeInfo. This stays null until refreshUI gets a non-null
	 * HomeInfo, and while it is null the college-center grid item opens without the list extra.
	 */
	private List<HotMajorInfo> mHotMajorInfos;

	private TopicView mTopicGongGaoNotice;

	private TopicView mTopicNews;

	/**
	 * Grid targets, matched by index to the home_function_lables and home_function_resids arrays
	 * in initHomeMenu. The label array must not be longer than this array or the icon array, or
	 * the index lookup throws.
	 */
	private Class<?>[] mClasses = new Class<?>[] { PersonalSpaceActivity.class,
			AskforOnlineListActivity.class, CollegeCenterActivity.class,
			TakeOfferListActivity.class, PrincipalMailActivity.class, };

	/**
	 * Wraps reqHomeInfos so loadData can pass it to RESTUtil's task executor instead of calling it
	 * directly.
	 */
	private Runnable mHomeInfoRunnable = new Runnable() {

		@Override
		public void run() {
			reqHomeInfos();
		}
	};

	@Override
	public int initLayoutId() {
		return R.layout.fragment_main_home;
	}

	@Override
	public void initWidget(View view, Bundle savedInstanceState) {
		// 公告
		mTopicGongGaoNotice = (TopicView) view
				.findViewById(R.id.gonggao_notice_list);
		// 新闻
		mTopicNews = (TopicView) view.findViewById(R.id.news_list);
		// 隐藏icon
		mTopicGongGaoNotice.showCircleIcon(false);
		mTopicNews.showCircleIcon(false);
		// 不显示热点标识
		mTopicGongGaoNotice.showTopicHot(false);
		mTopicNews.showTopicHot(false);
		// 设置icon
		mTopicGongGaoNotice.setTopicIcon(R.drawable.selector_notice_img);
		mTopicNews.setTopicIcon(R.drawable.selector_news_img);

		mAnimCircleIndicator = (InfiniteIndicatorLayout) view
				.findViewById(R.id.home_adv);
		// 高度为屏幕高度的 1/4 加上 min_size 的一半
		ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
		// For example, on a 1920 px high screen with min_size resolving to 40 px, the carousel is
		// 480 + 20 = 500 px tall.
		params.height = (AppUtil.getScreenHeight(getContext()) / 4)
				+ (int) getResources().getDimension(R.dimen.min_size) / 2;
		mAnimCircleIndicator.setLayoutParams(params);

		mGridView = (GridView) view.findViewById(R.id.home_gridview);
		mGridView.setFocusable(false);
	}

	@Override
	protected void setListener() {
		// 新闻，公告的点击事件
		mTopicGongGaoNotice.setOnClickListener(this);
		mTopicNews.setOnClickListener(this);
		// gridview的监听
		mGridView.setOnItemClickListener(this);
	}

	@Override
	protected void initParams() {

		// 生成主页菜单
		initHomeMenu();
	}

	@Override
	public void loadData() {

		// 加载数据
		showWaiting(null);
		// 获取缓存数据
		String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
				AppUtil.getAccountType(getContext()).value());
		// 刷新UI
		HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(),
				cacheFileName);
		// Shows cached data at once. A null cache only hides the waiting indicator, and the
		// network result repaints later.
		refreshUI(mHomeInfo);
		// 请求数据
		RESTUtil.getRest().executeTask(mHomeInfoRunnable);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the banner scrolling that onPause stops.
		mAnimCircleIndicator.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		mAnimCircleIndicator.stopAutoScroll();
	}

	/**
	 * 初始化各种菜单
	 */
	private void initHomeMenu() {

		List<GridData> mGridDatas = new ArrayList<>();

		String[] mStrings = getResources().getStringArray(
				R.array.home_function_lables);
		// Icon ids are copied out of the TypedArray before recycle, since it must not be read
		// afterwards. An entry without a resource id yields 0.
		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.home_function_resids);
		int len = typedArray.length();
		int[] mDrawableIds = new int[len];
		for (int i = 0; i < len; i++) {
			mDrawableIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();

		// The loop length follows the label array, so index i pairs label i with icon i and target
		// class mClasses[i].
		for (int i = 0; i < mStrings.length; i++) {
			mGridDatas.add(new GridData(mDrawableIds[i], mStrings[i],
					mClasses[i]));
		}

		mGridView.setAdapter(new GridAdapter(mGridView,
				R.layout.layout_college_center_item, mGridDatas));
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {

		// Each slide carries its CarsouselInfo in its bundle under KEY_CARSOUSEL, put there by
		// refreshCarsousel.
		CarsouselInfo mCarouselInfo = (CarsouselInfo) slider.getBundle()
				.getSerializable("KEY_CARSOUSEL");

		// Opens the banner content in DetailWebActivity, using parseType() as the title and the
		// content URL as the page, then logs a banner analytics event.
		skipToActivity(DetailWebActivity.class,
				new String[] { "KEY_TITLE", "KEY_URL" },
				new String[] { mCarouselInfo.parseType(),
						mCarouselInfo.getContentUrl() });
		// 友盟统计
		EventUtil.setMobclickAgentEvent(getContext(),
				UMengDataDistribution.ES_MAIN_BANNER.name(),
				UMengDataDistribution.ES_MAIN_BANNER.value());
	}

	private class GridAdapter extends CommonAdapter<GridData> {

		public GridAdapter(AbsListView view, int itemLayoutResId,
				List<GridData> mData) {
			super(view, itemLayoutResId, mData);
		}

		@Override
		public void convert(ViewHolder mHolder, GridData item, boolean isScrolling) {
			mHolder.setImageResource(R.id.college_icon, item.resId)
					.setText(R.id.college_desc, item.resStr);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The item is read back from the adapter, so the position maps to the GridData built
			// in initHomeMenu.
			GridData mGridData = (GridData) parent.getAdapter().getItem(
					position);
			// 点击进入学院详情
			if (CollegeCenterActivity.class == mGridData.clzz
					&& mHotMajorInfos != null) {
				// College center with hot majors already loaded goes through SkipActivity, with
				// the list under KEY_HOT_TOPIC.
				SkipActivity.get(getContext()).skipToActivity(mGridData.clzz,
						"KEY_HOT_TOPIC", mHotMajorInfos == null ? new ArrayList<HotMajorInfo>()
								: mHotMajorInfos);
			} else {
				// Every other item, including college center before home data arrives, opens with
				// its label as KEY_TITLE.
				skipToActivity(mGridData.clzz,
						new String[] { "KEY_TITLE" },
						new String[] { mGridData.resStr });

			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {

		// Both topic rows share this fragment as their click listener, so the view id picks the
		// destination. An id matching neither row does nothing.
		int id = v.getId();
		/**
		 * 点击公告
		 */
		if (id == mTopicGongGaoNotice.getId()) {

			skipToActivity(AnnouncementInfoListActivity.class);
			// 统计
			EventUtil.setMobclickAgentEvent(getContext(),
					UMengDataDistribution.ES_MAIN_NOTICE.name(),
					UMengDataDistribution.ES_MAIN_NOTICE.value());

		}
		/**
		 * 点击新闻
		 */
		else if(id == mTopicNews.getId()) {
			skipToActivity(NewsListActivity.class);
			// 统计
			EventUtil.setMobclickAgentEvent(getContext(),
					UMengDataDistribution.ES_MAIN_NEWS.name(),
					UMengDataDistribution.ES_MAIN_NEWS.value());

		}

	}

	/*************************** 主页数据请求 ***************************************/

	/**
	 * 请求主页数据
	 */
	private void reqHomeInfos() {
		// Without a cached login there is no access token, so the request is skipped and the
		// screen keeps what loadData drew from the cache.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);

		if (mLoginResp == null) {
			return;
		}

		// Gets the home service from getServiceAt8083 and passes the access token. enqueue runs
		// the call asynchronously and delivers exactly one of the two callbacks below.
		RESTService mRestService = RESTUtil.getRest()
				.getServiceAt8083("home");
		Call<HomeInfo> mCall = mRestService.getHomeInfos(mLoginResp
				.getAccessToken());
		mCall.enqueue(new retrofit.Callback<HomeInfo>() {
			@Override
			public void onFailure(Throwable throwable) {
				// On a network failure the cache is read again under the same account-type key and
				// repainted.
				LogUtils.e(throwable.getLocalizedMessage());
				// 从缓存中获取
				String cacheFileName = String.format("%s_%d",
						HomeInfo.class.getName(),
						AppUtil.getAccountType(getContext()).value());
				// 刷新UI
				HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(
						getContext(), cacheFileName);
				refreshUI(mHomeInfo);
			}

			@Override
			public void onResponse(Response<HomeInfo> response,
					Retrofit retrofit) {

				// 获取缓存数据
				String cacheFileName = String.format("%s_%d",
						HomeInfo.class.getName(),
						AppUtil.getAccountType(getContext()).value());
				HomeInfo mHomeInfo = null;
				// A non-success HTTP response leaves mHomeInfo null after ErrorParseHelper reports
				// the error body, so it falls through to the cache below.
				if (response.isSuccess()) {
					mHomeInfo = response.body();
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(),
							response.errorBody());
				}

				// 如果为null 从缓存中获取
				if (mHomeInfo == null) {
					// Only a non-null body overwrites the cache, so a failed or empty response
					// never replaces the last good copy.
					mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(),
							cacheFileName);
				} else {
					LogUtils.e(mHomeInfo.toString());
					// 保存成功后的数据
					AppUtil.saveObject(getContext(), mHomeInfo, cacheFileName);
				}

				// 刷新UI
				refreshUI(mHomeInfo);

			}
		});
	}

	/**
	 * 刷新主页界面
	 * 
	 * @param mHomeInfo
	 */
	private void refreshUI(HomeInfo mHomeInfo) {
		// 检查是否有数据
		if (mHomeInfo != null) {
			// 轮播数据
			List<CarsouselInfo> mCarsouselInfos = mHomeInfo.getCarsouselInfo();
			// A null or empty carousel list leaves the current slides in place. A non-null
			// HomeInfo always replaces mHotMajorInfos, even with a null list.
			if (mCarsouselInfos != null && !mCarsouselInfos.isEmpty()) {
				refreshCarsousel(mCarsouselInfos);
			}
			// 新闻
			NewsInfo mNewsInfo = mHomeInfo.getNewsBaseInfo();
			if (mNewsInfo != null) {
				refreshNews(mNewsInfo);
			}
			// 公告
			AnnouncementInfo mAnnouncementInfo = mHomeInfo
					.getAnnouncementBaseInfo();
			if (mAnnouncementInfo != null) {
				refershAnnouncementInfo(mAnnouncementInfo);
			}
			// 热点专业
			mHotMajorInfos = mHomeInfo.getHotMajor();

		}

		// Runs whether or not data arrived, so the waiting indicator shown in loadData is
		// dismissed even when the cache is empty.
		hideWaiting();
	}

	/**
	 * 刷新轮播
	 * 
	 * @param mCarsouselInfos
	 */
	private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
		// 移除所有
		mAnimCircleIndicator.removeAllSlider();
		// Slides are rebuilt from scratch after removeAllSlider, one CarsouselView per item. Each
		// view loads its photo with Picasso, shows a local placeholder when the image is empty or
		// fails, and calls back onSliderClick.
		for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
			CarsouselView mCarsouselView = new CarsouselView(getContext(),
					Picasso.with(getContext()));
			mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
			mCarsouselView.showImageResForError(R.drawable.adver_test);
			mCarsouselView.isShowErrorView(true);
			mCarsouselView
					.image(mCarouselInfo.getPhotoUrl())
					.setScaleType(BaseSliderView.ScaleType.CenterCrop)
					.setOnSliderClickListener(this);
			mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL",
					mCarouselInfo);
			mAnimCircleIndicator.addSlider(mCarsouselView);

		}
		mAnimCircleIndicator
				.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
		CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator
				.getPagerIndicator();
		// If the display density cannot be read it stays 1.0, giving a 3 px dot radius. At density
		// 3.0 the radius is 9 px.
		float density = 1.0f;
		try {
			Resources mResources = getContext().getResources();
			density = mResources.getDisplayMetrics().density;
		} catch (Exception e) {
		}
		circleIndicator.setBackgroundColor(Color.TRANSPARENT);
		circleIndicator.setRadius(3 * density);
		// Unselected dots are a translucent light color and the selected dot is solid white, with
		// no stroke or background.
		circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
		circleIndicator.setFillColor(Color.WHITE);
		circleIndicator.setStrokeColor(Color.TRANSPARENT);
		circleIndicator.setStrokeWidth(0.0f);
		// 开始轮播
		mAnimCircleIndicator.startAutoScroll();
	}

	/**
	 * 刷新新闻列表
	 * 
	 * @param mNewsInfo
	 */
	private void refreshNews(NewsInfo mNewsInfo) {
		mTopicNews
				.setTopicTitleText(getResources().getString(R.string.main_home_news_lables));
		// Only the description changes with data; the row label is reset from resources on each
		// refresh.
		mTopicNews.setTopicDescText(mNewsInfo.getTitle());
	}

	/**
	 * 刷新公告
	 * 
	 * @param mAnnouncementInfo
	 */
	private void refershAnnouncementInfo(AnnouncementInfo mAnnouncementInfo) {

		mTopicGongGaoNotice.setTopicTitleText(getResources().getString(
				R.string.main_home_gonggao_notice_lables));
		// Same pattern as refreshNews: a fixed label from resources, with the latest announcement
		// title as the description.
		mTopicGongGaoNotice.setTopicDescText(mAnnouncementInfo.getTitle());
	}
}
