package com.velvatra.common.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.DoubleClickExitHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.bottom.NewBottomTabWidget;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the main tabbed screen. Subclasses supply one fragment class per entry of
 * bottom_tab_labels, and the pager and bottom tabs are kept in step by index.
 */
public abstract class ESNewMainActivity extends BaseTitleActivity implements NewBottomTabWidget.OnTabSelectedListener,
		ViewPager.OnPageChangeListener {
	public static WeakReference<ESNewMainActivity> sRef;
	private NewBottomTabWidget mBottomTabWidget;
	private MainViewPager mViewPager;
	private int mIndex = 0;
	protected EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private boolean isCheckedSdCard = false;
	public ImageView mBottomTabVedu;
	private TextView mTextTabVedu;
	
	@Override
	public int centerLayoutId() {
		return R.layout.activity_new_main_layout;
	}

	@Override
	public void leftClick(View v) {

	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideLeft();
		hideRight();
		if (AppUtil.isTouristMode(getContext())) {
			showTopView(true);
			setMiddleTxt(getString(R.string.customer));
		} else {
			showTopView(false);
		}
		// The labels array sets the tab count, so getFragmentClass() must return at least that
		// many classes. A shorter array throws ArrayIndexOutOfBoundsException in the loop below.
		Class<?>[] fragments = getFragmentClass();
		String[] labels = getResources().getStringArray(R.array.bottom_tab_labels);
		mViewPager = (MainViewPager) findViewById(R.id.viewPager);
		mViewPager.setOffscreenPageLimit(0);
		mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			Bundle bundle = new Bundle();
			// Each tab fragment gets its own label under "UMENG_TAG".
			bundle.putString("UMENG_TAG", label);
			mBaseFragmentPagerAdapter.addTab(label, label, fragments[i], bundle);
		}
		mViewPager.setAdapter(mBaseFragmentPagerAdapter);
		// mIndex is 0 on a fresh start, so the first tab is shown.
		mViewPager.setCurrentItem(mIndex);
		
		mBottomTabWidget = (NewBottomTabWidget) findViewById(R.id.bottom_tab);
		mBottomTabWidget.setBackgroundResource(R.color.white);
		
		// Paired with unregister in onDestroy. Without it, onReceiveIMEvent never fires and the
		// tab badge is never updated.
		EventBus.getDefault().register(this);
		// Held weakly so this static field does not keep a finished activity in memory. Callers
		// must expect get() to return null.
		sRef = new WeakReference<ESNewMainActivity>(this);
	}
	
	@Override
	public void setListener() {
		mViewPager.setOnPageChangeListener(this);
		mBottomTabWidget.setOnTabSelectedListener(this);
	}

	@Override
	public void initParams() {

		mDoubleClickExitHelper = new DoubleClickExitHelper(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(getContext());
		UpdateConfig.setDebug(false);
		PushAgent.getInstance(getContext()).enable();
		// 获取昵称，头像信息
		UserManager.getInstance(getApplicationContext()).getUserInfo(false);
	}

	@Override
	public void setData() {

	}

	@Override
	protected String[] getPERMISSIONS() {
		return new String[] { Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO };
	}

	@Override
	protected void onResumePermissions() {
		super.onResumePermissions();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Focus changes many times in an activity's life. The flag limits the storage check to the
		// first time focus is gained.
		if (hasFocus && !isCheckedSdCard) {
			isCheckedSdCard = true;
			if (!AppUtil.checkSDCard()) {
				// 显示sd卡不存在提示
				showSdcardPopup(getString(R.string.nosdcard));
			} else if (FileUtil.getSDAvailableSize() == 0.000000) {
				// 显示sd卡没有剩余空间
				showSdcardPopup(getString(R.string.nospace));
			}
		}
	}

	private void showSdcardDialog(String content) {
		View view = View.inflate(getContext(), R.layout.layout_sdcard_dialog, null);

		final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
		mDialogUtil.showDialog(view)
				.setText(R.id.dialog_sdcard_desc, content)
				.setOnClickListener(R.id.dialog_sdcard_ensure, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogUtil.dismissDialog();

					}
				})
				.setOnClickListener(R.id.dialog_sdcard_cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialogUtil.dismissDialog();

					}
				});

	}

	private void showSdcardPopup(String content) {
		FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext());
		popupWindow.setTitle("提示");
		popupWindow.setContent(content);

		// getContext() must be this activity, because the popup is anchored on its window's decor
		// view.
		popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
	}

	protected abstract Class<?>[] getFragmentClass();

	@Override
	public void onTabSelected(int index) {
		// In tourist mode tabs 1 and 2 are blocked. A toast is shown and the pager stays on the
		// current page.
		if ((1 == index || 2 == index) && AppUtil.isTouristMode(getContext())) {
			ToastManager.getInstance(getContext()).show(getString(R.string.customertip));
		} else {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and tab taps alike. Page 3 logs a client-type event and takes its title
		// from the tab label. Page 0 refreshes its fragment, and page 2 broadcasts "REFRESH_ALL".
		// Tourist mode skips all of these.
		this.mIndex = position;
		if (AppUtil.isTouristMode(getContext())) {
			showTopView(true);
			setMiddleTxt(getString(R.string.customer));
		} else {
			showTopView(false);
			if (mIndex == 3) {
				showTopView(false);
				if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
					
					EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_TABCLICK.name(),
							UMengDataDistribution.ES_SDAY_TABCLICK.value());
				} else {
					
					EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_TABCLICK.name(),
							UMengDataDistribution.ES_STU_SDAY_TABCLICK.value());
				}

				setMiddleTxt(String.valueOf(mBaseFragmentPagerAdapter.getPageTitle(mIndex)));
			} else if (mIndex == 0) {
				mBaseFragmentPagerAdapter.upDateFg(mIndex);
			} else if (mIndex == 2) {
				Intent i = new Intent("REFRESH_ALL");
				getContext().sendBroadcast(i);
			}
		}
		hideRight();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Stored under "index"; onRestoreInstanceState reads it back into mIndex only and does
			// not move the pager.
			outState.putInt("index", mIndex);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mIndex = savedInstanceState.getInt("index");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The helper handles every back press, and its return value decides whether the key is
			// consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取指定索引的fragment
	 * 
	 * @param index
	 */
	public Fragment getFragment(int index) {
		return mBaseFragmentPagerAdapter.getItem(index);
	}

	/**
	 * 设置指示点的显示隐藏状态
	 * 
	 * @param index
	 * @param isVisible
	 */
	public void setIndicateDisplay(int index, boolean isVisible) {
		mBottomTabWidget.setIndicateDisplay(index, isVisible);
	}

	public void setIndicateDisplay(int index, boolean isVisible, int msgNum) {
		mBottomTabWidget.setIndicateDisplay(index, isVisible, msgNum);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onReceiveIMEvent(IMEvent event) {
		int msgCount = 0;
		List<GetContactsResp> contact = event.getContacts();
		if (contact != null) {
			for (GetContactsResp cont: contact) {
				if (cont != null) {
					List<GetContactsResp.CollectionBean> collectBeans = cont.getCollection();
					if (collectBeans != null) {
						for (GetContactsResp.CollectionBean bean: collectBeans) {
							if (bean != null) {
								msgCount += bean.getUnread();
								if (bean.getFollowType() == 1) {
									msgCount++;
								}
							}
						}
					}
				}
			}
			// While tab 1 is showing, its badge stays hidden.
			if (msgCount > 0 && mViewPager.getCurrentItem() != 1) {
				setIndicateDisplay(1, true, msgCount);
			} else {
				setIndicateDisplay(1, false);
			}
		}
	}
}
