/*
 * An abstract Android screen that lists home functions in a grid and, in edit mode, lets the user
 * choose exactly seven of them for a pinned top grid. When data is requested, a background task
 * loads a HomeCache for the current account type and gives its top list and module list to two
 * adapters. The right button switches edit mode on and off, and leaving edit mode writes the top
 * list back to the same cache file. Outside edit mode, tapping a function either offers an app
 * update, hands off to a subclass hook, or opens a web view whose URL is built from the cached
 * login response. Closing posts a DataChanged event if the pinned set was changed.
 */
package com.zenvotra.estudent.ui.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.app.activity.MyWarrantyWebViewActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.HomeCache;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.HomeFunctions.HomeFunction;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.PropertiesUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.update.UpdateVersionUtil;
import com.velvatra.common.utils.update.VersionInfo;
import com.velvatra.common.widget.InnerLineGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.estudent.EStudentApplication;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class ESStudentFunctionManagerActivity extends BaseTitleActivity {

	private LinearLayout mTopFuncParent;
	private InnerLineGridView mTopFuncGridView;
	private TopGridAdapter mTopGridAdapter;
	private LinearLayout mAllFuncParent;
	private InnerLineGridView mAllFuncGridView;
	private AllGridAdapter mAllGridAdapter;

	/**
	 * This is assigned only in CacheAsyncTask.onPostExecute, and rightClick writes the top list
	 * into it. The cache must therefore have finished loading before edit mode is left.
	 */
	private HomeCache mHomeCache;
	/**
	 * This drives the button and title texts, the visibility of the top grid, the has-top marker
	 * in AllGridAdapter, and whether taps edit the lists or open functions.
	 */
	private boolean mEditMode = false;
	/**
	 * Set when an item is added to or removed from the top grid and never reset. It is read only
	 * on exit, to decide whether to post the change event.
	 */
	private boolean mDataChanged = false;
	private ImageFetcher mImageFetcher;
	/**
	 * The app version plus a properties suffix, compared against each function's version to decide
	 * whether an update is needed.
	 */
	private String version;
	private String url;
	/**
	 * Set in updataApp from the client type. For any other client type it keeps its previous
	 * value.
	 */
	private String apkName;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_es_functions_mgr_layout;
	}

	@Override
	public void leftClick(View v) {
		// Mirrors the back-key handling in onKeyDown: in edit mode it asks before discarding,
		// otherwise it posts the event only if something changed.
		if(mEditMode) {
			showIgnoreEditDialog();
		} else {
			if(mDataChanged) {
				EventBus.getDefault().post(initEventData());
			}

			finish();
		}
	}

	@Override
	public void rightClick(View v) {
		if(mEditMode) {
			// Adding to the top grid is blocked at seven, so passing this check means the saved
			// top list holds exactly seven items.
			if(mTopGridAdapter.getCount() < 7) {
				ToastManager.getInstance(getContext()).show("置顶区必须置满7个条目");
				return;
			}

			// Uses the same name format as getHomeCache, so the saved list is read back for the
			// same account type. For example, account type value 2 gives
			// "com.velvatra.common.bean.HomeCache_2".
			String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), 
					AppUtil.getAccountType(getContext()).value());
			mHomeCache.setTopHomeFunctions(mTopGridAdapter.getAllData());
			AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
		}

		// The flag flips only after saving, so entering edit mode never writes the cache; only
		// leaving it does.
		mEditMode = !mEditMode;
		setRightBtnTxt(mEditMode ? "完成" : "管理");
		setMiddleTxt(mEditMode ? "编辑功能" : "全部功能");
		mTopFuncParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

		// Both grids are redrawn because AllGridAdapter shows the has-top marker only while in
		// edit mode.
		mTopGridAdapter.notifyDataSetChanged();
		mAllGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void onCenterViewCreated(View rootView) {
		setRightBtnTxt("管理");
		showRightBtn();

		// Icons are fetched at the dp32 size, which matches the size the adapters pass to
		// setImageIconUrl.
		mImageFetcher = new ImageFetcher(getActivity(), 
				(int) getResources().getDimension(R.dimen.dp32));
		mImageFetcher.setLoadingImage(R.drawable.zone_img_default);

		mTopFuncParent = (LinearLayout) findViewById(R.id.top_parent);
		mTopFuncGridView = (InnerLineGridView) findViewById(R.id.top_func_gridview);
		mTopFuncGridView.setFocusable(false);
		mTopFuncGridView.setDrawLine(true);

		mAllFuncParent = (LinearLayout) findViewById(R.id.all_parent);
		mAllFuncGridView = (InnerLineGridView) findViewById(R.id.all_func_gridview);
		mAllFuncGridView.setFocusable(false);
		mAllFuncGridView.setDrawLine(true);

		mTopGridAdapter = new TopGridAdapter(mTopFuncGridView, 
				R.layout.layout_es_functions_top_item);
		mTopFuncGridView.setAdapter(mTopGridAdapter);

		// Both grids use the same item layout; only the convert methods of the two adapters
		// differ.
		mAllGridAdapter = new AllGridAdapter(mAllFuncGridView, 
				R.layout.layout_es_functions_top_item);
		mAllFuncGridView.setAdapter(mAllGridAdapter);
	}

	@Override
	public void setListener() {
		mTopFuncGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the top grid do nothing outside edit mode. In edit mode, tapping an item
				// unpins it.
				if(mEditMode) {
					HomeFunction mHomeFunction = 
							(HomeFunction) parent.getItemAtPosition(position);
					// List.remove(Object) removes the first element equal to the tapped item.
					mTopGridAdapter.getAllData().remove(mHomeFunction);
					mTopGridAdapter.notifyDataSetChanged();

					// Clearing hasTop lets the all grid hide its has-top marker and allows the
					// item to be pinned again.
					mHomeFunction.setHasTop(false);
					mAllGridAdapter.notifyDataSetChanged();
					mDataChanged = true;
				}
			}
		});

		mAllFuncGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Rapid repeat taps are dropped before any edit or navigation happens.
				if (!NoDoubleClickUtils.isDoubleClick()) {

					HomeFunction mHomeFunction = (
							HomeFunction) parent.getItemAtPosition(position);
					if (mEditMode) {
						// Items that are already pinned are ignored, so the same function is not
						// added twice.
						if (!mHomeFunction.isHasTop()) {
							if (mTopGridAdapter.getCount() < 7) {
								mHomeFunction.setHasTop(true);
								mAllGridAdapter.notifyDataSetChanged();

								mTopGridAdapter.getAllData().add(mHomeFunction);
								mTopGridAdapter.notifyDataSetChanged();
								mDataChanged = true;

							} else {
								ToastManager.getInstance(getContext()).show("置顶区已经达到最大条目");
							}
						}
					} else {

						// 判断是否需要更新
						if (compareVersion(mHomeFunction.getVersion(), version) == 1) {
							updataApp(mHomeFunction);

						} else if ("1".equalsIgnoreCase(mHomeFunction.getLinkType())) {
							if (!"0".equalsIgnoreCase(mHomeFunction.getCode())) {

								onHomeFunctionClicked(
										mHomeFunction.getName(), mHomeFunction.getCode());
							}
						} else if ("2".equalsIgnoreCase(mHomeFunction.getLinkType())) {
							// For link type "2", codes 29, 30 and 32 go to the shop hook together
							// with their link target. Every other code opens a web view.
							if ("29".equals(mHomeFunction.getCode())
                                 || "30".equals(mHomeFunction.getCode())
                                 || "32".equals(mHomeFunction.getCode())) {
								if (!"0".equalsIgnoreCase(mHomeFunction.getCode())) {
									// 判断是否需要更新
									if (compareVersion(mHomeFunction.getVersion(), version) != 1) {
										onHomeFunctionShopClicked(
												mHomeFunction.getName(), mHomeFunction.getCode(),
												mHomeFunction.getLinkTarget());
									}
								}

							} else if ("44".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								// Functions that need the login cache do nothing at all if no
								// cached login response exists.
								if (mCacheResp == null) {
									return;
								}
								
								Intent mIntent = new Intent(getContext(), 
										MyBaseWebViewActivity.class);
								mIntent.putExtra("KEY_TITLE", mHomeFunction.getName());
								// The schoolId always comes from the first entry of the school
								// info list.
								mIntent.putExtra("KEY_URL", mHomeFunction.getLinkTarget() 
										+ "?accessToken="+ mCacheResp.getAccessToken()
										+ "&schoolId="+mCacheResp.getSchoolInfo().get(0).getSchoolId());
								startActivity(mIntent);
							} else if("46".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								skipToActivity(MyBaseWebViewActivity.class, 
										new String[] {
										"KEY_TITLE", 
										"KEY_URL"
								}, new String[] {
										mHomeFunction.getName(), 
										mHomeFunction.getLinkTarget() + "?schoolId="+ mCacheResp.getSchoolInfo().get(0).getSchoolId()
										+ "&uid=" + mCacheResp.getAccountId()
								});
							} else if("47".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								// Here the token is joined with "&" rather than "?", so this link
								// target is expected to already contain a query string.
								skipToActivity(MyWarrantyWebViewActivity.class, 
										new String[] {
										"KEY_TITLE", 
										"KEY_URL"
								}, new String[] {
										mHomeFunction.getName(), 
										mHomeFunction.getLinkTarget() + "&accessToken=" + mCacheResp.getAccessToken()
										+ "&schoolId="+ mCacheResp.getSchoolInfo().get(0).getSchoolId()
										+ "&accountId=" + mCacheResp.getAccountId()
								});
								
							} else if("53".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								
								Intent mIntent = new Intent(getContext(), 
										MyBaseWebViewActivity.class);
								mIntent.putExtra("KEY_TITLE", mHomeFunction.getName());
								// Code 53 passes the account id as studentId, while code 54 below
								// passes schoolId.
								final String UrlHz = "?accessToken="+ mCacheResp.getAccessToken()
								+ "&studentId="+mCacheResp.getAccountId();
								mIntent.putExtra("KEY_URL", mHomeFunction.getLinkTarget() 
										+ UrlHz);
								mIntent.putExtra("SHOW_TITLE", "不显示");  // 不显示title信息 传入不显示 即可
								startActivity(mIntent);
								
							}else if("54".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								
								Intent mIntent = new Intent(getContext(), 
										MyBaseWebViewActivity.class);
								mIntent.putExtra("KEY_TITLE", mHomeFunction.getName());
								final String UrlHz = "?accessToken="+ mCacheResp.getAccessToken()
								+ "&schoolId="+mCacheResp.getSchoolInfo().get(0).getSchoolId();
								mIntent.putExtra("KEY_URL", mHomeFunction.getLinkTarget() + UrlHz);
								mIntent.putExtra("SHOW_TITLE", "不显示");  // 不显示title信息 传入不显示 即可
								startActivity(mIntent);
								
							}else if ("56".equals(mHomeFunction.getCode())) {
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								
								Intent mIntent = new Intent(getContext(), 
										MyBaseWebViewActivity.class);
								mIntent.putExtra("KEY_TITLE", mHomeFunction.getName());
								mIntent.putExtra("KEY_URL", mHomeFunction.getLinkTarget());
								mIntent.putExtra("SHOW_TITLE", "不显示");  // 不显示title信息 传入不显示 即可
								startActivity(mIntent);
								
							} else if("69".equals(mHomeFunction.getCode()) || "70".equals(mHomeFunction.getCode()) || "71".equals(mHomeFunction.getCode())) {
								// Codes 69 to 71 require a cached login but do not use it; the
								// link target is opened unchanged.
								LoginResp mCacheResp = AppUtil.getCacheResp(
										getContext(), LoginResp.class);
								if (mCacheResp == null) {
									return;
								}
								
								Intent mIntent = new Intent(getContext(), 
										MyBaseWebViewActivity.class);
								mIntent.putExtra("KEY_TITLE", mHomeFunction.getName());
								
								mIntent.putExtra("KEY_URL", mHomeFunction.getLinkTarget());
								
								mIntent.putExtra("SHOW_TITLE", "不显示");       // 不显示title信息 传入不显示 即可
								
								startActivity(mIntent);
							}
							else {
								// Any other web code opens its link target as is, with the default
								// title display.
								skipToActivity(MyBaseWebViewActivity.class, 
										new String[] {
										"KEY_TITLE", 
										"KEY_URL"
								}, new String[] {
										mHomeFunction.getName(), 
										mHomeFunction.getLinkTarget()
								});
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void initParams() {
		// The two parts are joined with no separator, so the suffix becomes part of the last
		// version segment before splitVersion parses it.
		version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()), PropertiesUtils.findPropertiesByKey(getContext(), "version"));
		// The default is an empty string, which makes updataApp skip the update popup.
		url = SharedUtil.getString(getContext(), "updateUrl", "");
	}

	@Override
	public void setData() {
		// Cache loading runs off the UI thread; CacheAsyncTask delivers the result back to the
		// adapters.
		AppUtil.executeTask(new CacheAsyncTask());
	}

	private void updataApp(HomeFunction mHomeFunction) {

		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			this.apkName = "Eschool_Teacher_V"+mHomeFunction.getVersion()+".apk";
		} else if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			this.apkName = "Eschool_Student_V"+mHomeFunction.getVersion()+".apk";
		}
		
		// With no update URL, tapping an outdated function does nothing at all.
		if (!TextUtils.isEmpty(url)) {
			VersionInfo mVersionInfo = new VersionInfo();
			mVersionInfo.setDownloadUrl(url);
			mVersionInfo.setVersionDesc("该模块需更新到最新模块后方能使用");
			mVersionInfo.setVersionName(apkName);
			UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, false,
					EStudentApplication.getsInstance().getAppId());
		}
	}

	/**
	 * The waiting indicator is shown before loading and hidden only after the adapters have been
	 * filled. onPostExecute runs on the UI thread, so it can touch the views.
	 */
	private class CacheAsyncTask extends AsyncTask<Object, Void, HomeCache> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting(null);
		}

		@Override
		protected HomeCache doInBackground(Object... params) {
			return getHomeCache();
		}

		@Override
		protected void onPostExecute(HomeCache result) {
			super.onPostExecute(result);

			mHomeCache = result;
			refreshUI(result);
			hideWaiting();
		}
	}

	/**
	 * Never returns null: if nothing is cached, a new empty HomeCache is returned, which refreshUI
	 * then leaves without data.
	 */
	private HomeCache getHomeCache() {
		String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), 
				AppUtil.getAccountType(getContext()).value());
		HomeCache mHomeCache = (HomeCache) AppUtil.getCacheResp(getContext(), cacheFileName);
		if(mHomeCache == null) {
			mHomeCache = new HomeCache();
		}

		return mHomeCache;
	}

	private void refreshUI(HomeCache mHomeCache) {
		if (mHomeCache != null) {
			refreshTopFuncs(mHomeCache.getTopHomeFunctions());
			refreshAllFuncs(mHomeCache.getModules());
		}
	}

	/**
	 * A null or empty list leaves whatever data the adapter already held unchanged.
	 */
	private void refreshTopFuncs(List<HomeFunction> mTopFuncs) {
		if(mTopFuncs != null && !mTopFuncs.isEmpty()) {
			mTopGridAdapter.setData(mTopFuncs);
		}
	}

	private void refreshAllFuncs(List<HomeFunction> mAllFuncs) {
		if(mAllFuncs != null && !mAllFuncs.isEmpty()) {
			mAllGridAdapter.setData(mAllFuncs);
		}
	}

	/**
	 * Cells whose code is "0" get their visibility changed through func_parent. The has-top marker
	 * is shown only for pinned items while in edit mode, and the hint icon is always hidden here.
	 */
	private class AllGridAdapter extends CommonAdapter<HomeFunction> {

		public AllGridAdapter(AbsListView view, int itemLayoutResId) {
			super(view, itemLayoutResId);
		}

		@Override
		public void convert(ViewHolder mHolder, HomeFunction item,
				boolean isScrolling) {

			ImageView img = (ImageView) mHolder.getView(R.id.func_icon);
			mHolder.setInvisible(R.id.func_parent, !(
					"0".equalsIgnoreCase(item.getCode())))
					.setImageIconUrl(
							R.id.func_icon, item.getIcon(), 
							(int) getResources().getDimension(R.dimen.dp32))
									.setText(R.id.func_name, item.getName()).setVisible(
											R.id.func_hint, false).setImageResource(
											R.id.func_hint, R.drawable.function_add).setVisible(
													R.id.func_has_top, 
													mEditMode && item.isHasTop());
		}
	}

	/**
	 * Unlike the all grid, this one sets the delete icon as the hint and has no has-top marker.
	 */
	private class TopGridAdapter extends CommonAdapter<HomeFunction> {

		public TopGridAdapter(AbsListView view, int itemLayoutResId) {
			super(view, itemLayoutResId);
		}

		@Override
		public void convert(ViewHolder mHolder, HomeFunction item,
				boolean isScrolling) {
			mHolder.setInvisible(R.id.func_parent, !("0".equalsIgnoreCase(item
					.getCode()))).setImageIconUrl(R.id.func_icon, item.getIcon(), 
							(int) getResources().getDimension(R.dimen.dp32)).setText(R.id.func_name, item.getName()).setImageResource(
									R.id.func_hint, R.drawable.function_del);
		}
	}

	private void showIgnoreEditDialog() {
		// Confirming calls positiveClick, which finishes without saving the top list or posting
		// the change event.
		notifyDialog("", "当前处于编辑模式，确定不保存就退出吗？", "取消", "确定");
	}

	@Override
	public void positiveClick() {
		super.positiveClick();

		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and follows the same path as leftClick.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(mEditMode) {
				showIgnoreEditDialog();
			} else {
				if(mDataChanged) {
					EventBus.getDefault().post(initEventData());
				}

				finish();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private DataChanged<Bundle> initEventData() {
		Bundle mBundle = new Bundle();
		// The event is posted only when mDataChanged is true, so this flag is true whenever it is
		// sent.
		mBundle.putBoolean("KEY_MAIN_FUNC_MGR", mDataChanged);
		return new DataChanged<Bundle>(mBundle);
	}

	/**
	 * Always returns four integers, with missing or non-numeric parts set to 0. For example,
	 * "2.10" gives [2,10,0,0]. The fourth part is used only when there are exactly four parts;
	 * with five or more parts, slot 3 becomes 0.
	 */
	private List<Integer> splitVersion(String version) {
		String[] ver = version.split("[.]");
		final int length = ver.length;

		List<Integer> verList = new ArrayList<Integer>(4);
		verList.add(0, parseVersionPart(ver, 0));
		verList.add(1, parseVersionPart(ver, 1));
		verList.add(2, parseVersionPart(ver, 2));

		if (ver.length == 4) {
			verList.add(3, parseVersionPart(ver, 3));
		}else{
			verList.add(3, 0);
		}

		return verList;
	}

	private int parseVersionPart(String[] ver, int index) {
		// A part beyond the array's length counts as 0, which lets short versions compare equal to
		// versions padded with zeros.
		if (index >= ver.length) {
			return 0;
		}
		try {
			return Integer.parseInt(ver[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 比较版本号：v1 较新返回 1，较旧返回 -1，相同或为空返回 0
	private int compareVersion(String v1, String v2) {
		// When either version is empty the result is 0, so functions with no version never trigger
		// the update prompt.
		if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
			return 0;
		}

		List<Integer> v1List = this.splitVersion(v1);
		List<Integer> v2List = this.splitVersion(v2);

		// Both lists have four slots, and the first slot that differs decides the result. For
		// example, 1.2.3 against 1.2.10 returns -1 at slot 2.
		for (int i = 0; i < v1List.size(); i++) {
			if (v1List.get(i) > v2List.get(i)) {
				return 1;
			} else if (v1List.get(i) < v2List.get(i)) {
				return -1;
			}
		}

		return 0;
	}


	/**
	 * The subclass hook for link type "1" functions, called with the function's name and code.
	 */
	protected abstract void onHomeFunctionClicked(String homeFunctionName, String HomeFunctionCode);

	/**
	 * The subclass hook for shop functions with codes 29, 30 and 32; it also receives the link
	 * target.
	 */
	protected abstract void onHomeFunctionShopClicked(String homeFunctionName, String HomeFunctionCode, String HomeFunctionLinkTarget);
}
