/*
 * Hosts three tabbed pages of offers, each a TakeOfferFragment that receives an offer type and a
 * title through its arguments. TITLES and SEARCH_TYPE are parallel arrays, so tab index 0, 1 or 2
 * picks both a label and a query type. One ViewPager drives two tab headers: a
 * PagerSlidingTabStrip wired inside ViewPageFragmentAdapter, and a MagicIndicator bound in
 * onCenterViewCreated. A title click or a swipe ends in disposeSelect, which moves a marker
 * character between the MagicIndicator titles cached in viewMap.
 */
package com.zenvotra.estudent.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.ViewPageInfo;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.TakeOfferType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.widget.PagerSlidingTabStrip;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.ViewPagerHelper;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.fragment.TakeOfferFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TakeOfferListActivity extends BaseTitleActivity {

	private static final String[] TITLES = new String[] { "兼职", "实习", "就业" };
	/**
	 * Parallel to TITLES: getBundle reads SEARCH_TYPE[i].value() for the tab labelled TITLES[i],
	 * so reordering one array without the other sends the wrong query type to a page.
	 */
	private static final TakeOfferType[] SEARCH_TYPE = new TakeOfferType[] {
		TakeOfferType.PART_TIME_OFFER,
		TakeOfferType.PRACTICE_OFFER,
		TakeOfferType.EMPLOYMENT_OFFER };
	private PagerSlidingTabStrip mTabStrip;
	private ViewPageFragmentAdapter mTabsAdapter;
	private MagicIndicator magicIndicator;
	private ViewPager mViewPager;
	/**
	 * Filled by getTitleView as index to title view, so disposeSelect can only relabel titles the
	 * navigator has already built. Missing keys are skipped by its null checks.
	 */
	private Map<Integer, SimplePagerTitleView> viewMap = new HashMap<>();


	@Override
	public int centerLayoutId() {
		return R.layout.activity_take_offer_list_layout;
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
		hideRight();
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The constructor already sets this adapter on the pager and attaches the tab strip, so
		// the pager is wired before any tabs are added.
		mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(),
												   mTabStrip, mViewPager);

		// Tabs must be added before notifyDataSetChanged, because the override below inflates one
		// strip tab view for each entry in mTabs at that moment.
		onSetupTabAdapter(mTabsAdapter);
		mTabsAdapter.notifyDataSetChanged();
		// With three pages, a limit of 2 keeps up to two pages on each side of the current one, so
		// all three fragments stay created while swiping.
		mViewPager.setOffscreenPageLimit(2);

		magicIndicator = (MagicIndicator) findViewById(R.id.tab_indicator);
		initMagicIndicator();
		// Binding lets pager scrolls drive the indicator's title colours. The marker text is still
		// changed only by disposeSelect.
		ViewPagerHelper.bind(magicIndicator, mViewPager);
	}

	private void initMagicIndicator() {
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setScrollPivotX(0.65f);
		commonNavigator.setAdjustMode(true);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return TITLES == null ? 0 : TITLES.length;
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
				// Every title starts with the marker, and disposeSelect replaces it with a space
				// on the unselected ones.
				simplePagerTitleView.setText(TITLES[index] + "º");
				simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
				simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
				simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The marker moves here on click, and in the adapter's onPageSelected
						// when the pager is swiped.
						disposeSelect(index);
						mViewPager.setCurrentItem(index);
					}
				});
				// Caches the view by position, and a later call for the same index replaces the
				// earlier entry.
				viewMap.put(index, simplePagerTitleView);
				return simplePagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				// No underline indicator is drawn, so selection shows only through title colour
				// and the marker.
				return null;
			}
		});

		magicIndicator.setNavigator(commonNavigator);
		// Marks the first tab as selected at start, matching the pager's default position 0.
		disposeSelect(0);
	}

	// Marks the selected tab title with "º" and clears the marker on the others
	private void disposeSelect(int index) {
		// Any index other than 0 or 1, including values outside 0 to 2, marks the third tab. For
		// index 1 the titles become TITLES[0] plus a space, TITLES[1] plus the marker and
		// TITLES[2] plus a space. An empty viewMap leaves every title unchanged.
		if (index == 0) {
			if (viewMap != null && viewMap.size() > 0) {
				SimplePagerTitleView stv1 = viewMap.get(0);
				if (stv1 != null) {
					stv1.setText(TITLES[0] + "º");
				}
				SimplePagerTitleView stv2 = viewMap.get(1);
				if (stv2 != null) {
					stv2.setText(TITLES[1] + " ");
				}
				SimplePagerTitleView stv3 = viewMap.get(2);
				if (stv3 != null) {
					stv3.setText(TITLES[2] + " ");
				}
			}
		} else if (index == 1) {
			if (viewMap != null && viewMap.size() > 0) {
				SimplePagerTitleView stv1 = viewMap.get(0);
				if (stv1 != null) {
					stv1.setText(TITLES[0] + " ");
				}
				SimplePagerTitleView stv2 = viewMap.get(1);
				if (stv2 != null) {
					stv2.setText(TITLES[1] + "º");
				}
				SimplePagerTitleView stv3 = viewMap.get(2);
				if (stv3 != null) {
					stv3.setText(TITLES[2] + " ");
				}
			}
		} else {
			if (viewMap != null && viewMap.size() > 0) {
				SimplePagerTitleView stv1 = viewMap.get(0);
				if (stv1 != null) {
					stv1.setText(TITLES[0] + " ");
				}
				SimplePagerTitleView stv2 = viewMap.get(1);
				if (stv2 != null) {
					stv2.setText(TITLES[1] + " ");
				}
				SimplePagerTitleView stv3 = viewMap.get(2);
				if (stv3 != null) {
					stv3.setText(TITLES[2] + "º");
				}
			}
		}
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initParams() {
		hideTileLine();
		// The centre title comes from the launching intent's KEY_TITLE extra.
		setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
		// Registered here and unregistered in onDestroy. The receiver is a field, so both calls
		// use the same instance.
		AppUtil.registBroadcast(getContext(), mBroadcastReceiver,
								"LIST_DATA_CHANGED");
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	public void setData() {
		refreshUI();
	}

	/**
	 * Adds the three tabs in index order, so page position i gets getBundle(i).
	 */
	private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
		mTabsAdapter.addTab(TITLES[0], TITLES[0], TakeOfferFragment.class,
							getBundle(0));
		mTabsAdapter.addTab(TITLES[1], TITLES[1], TakeOfferFragment.class,
							getBundle(1));
		mTabsAdapter.addTab(TITLES[2], TITLES[2], TakeOfferFragment.class,
							getBundle(2));
	}

	/**
	 * type is a tab index from 0 to 2, not a TakeOfferType value. Any other value throws
	 * ArrayIndexOutOfBoundsException on the array reads.
	 */
	private Bundle getBundle(int type) {
		final Bundle mBundle = new Bundle();
		mBundle.putInt("KEY_QUERY_TYPE", SEARCH_TYPE[type].value());
		mBundle.putString("KEY_LEAVE_TYPE", TITLES[type]);
		return mBundle;
	}

	/**
	 * Acts as both the pager's fragment source and the tab strip's page-change listener, and keeps
	 * the tab descriptions in mTabs in insertion order.
	 */
	public class ViewPageFragmentAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {
		private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

		private final Context mContext;
		protected PagerSlidingTabStrip mPagerStrip;
		private final ViewPager mViewPager;

		public ViewPageFragmentAdapter(FragmentManager fm,
									   PagerSlidingTabStrip pageStrip, ViewPager pager) {
			super(fm);
			mContext = pager.getContext();
			mPagerStrip = pageStrip;

			mViewPager = pager;
			mViewPager.setAdapter(this);
			// The listener is registered on the strip rather than on the pager, and onPageSelected
			// below forwards to disposeSelect.
			mPagerStrip.setOnPageChangeListener(this);
			mPagerStrip.setViewPager(mViewPager);
		}

		public void addTab(String title, String tag, Class<?> clss, Bundle args) {
			final ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
			mTabs.add(info);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each call inflates a fresh tab view for every stored tab and hands it to the strip,
			// with no removal of earlier views here.
			for (ViewPageInfo viewPageInfo : mTabs) {
				TextView v = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.layout_sliding_tab_item, null);
				v.setText(viewPageInfo.title);
				mPagerStrip.addTab(v);
			}
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			ViewPageInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(),
										info.args);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).title;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the MagicIndicator marker in step when the page changes through the pager.
			disposeSelect(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
	}

	/**
	 * Builds a count label. For index 1 and size 4 the tab text is TITLES[1] followed by (4), and
	 * "4" is passed separately as a string.
	 */
	private void refreshTitle(int mIndex, int size) {
		String title = TITLES[mIndex];
		String tabTitle = String.format("%s(%s)", title, size);
		mTabStrip.setPageTabTitleNew(mIndex, tabTitle, size + "");
	}

	private void refreshTitle(int mIndex) {
		String title = TITLES[mIndex];
		mTabStrip.setPageTabTitle(mIndex, title);
	}
	
	/**
	 * Each SEARCH_TYPE value maps back to its tab index, so all three strip titles are reset to
	 * the plain TITLES text.
	 */
	private void refreshUI() {
		for (TakeOfferType mQueryType : SEARCH_TYPE) {
			if (mQueryType == TakeOfferType.PART_TIME_OFFER) {
				refreshTitle(0);
			} else if (mQueryType == TakeOfferType.PRACTICE_OFFER) {
				refreshTitle(1);
			} else if (mQueryType == TakeOfferType.EMPLOYMENT_OFFER) {
				refreshTitle(2);
			}
		}
	}

}
