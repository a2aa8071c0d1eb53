/*
 * Shows a pull-to-refresh list of zone posts liked by the user whose id arrives in the Intent.
 * initParams reads the title and that id, and setData issues the first request. onRefresh and
 * onLoadMore issue it again, each time by handing a ZoneListRunnable to RESTUtil's executor, which
 * calls reqZoneList. The Retrofit callback in reqZoneList replaces the adapter's list, toggles the
 * empty-state text and turns pull-load on or off. Tapping a row saves its index in shared
 * preferences and opens the detail screen, and onResume then asks the adapter to update that row.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneMyListActivity extends BaseTitleActivity implements RefreshListView.IHListViewListener {

	/**
	 * Counts the ten-row blocks requested so far; the callback compares the returned row count
	 * against page * 10.
	 */
	private int page = 1;
	private ZoneListAdapter mAdapter;
	private RefreshListView mListView;
	private ImageFetcher mImageFetcher;
	/**
	 * True when the latest request came from load-more, so the callback keeps the scroll position
	 * at the last visible row.
	 */
	private boolean isLoad;
	private int mTotal;
	
	/**
	 * Replaced as a whole by each non-empty response; onFailure checks it to decide whether to
	 * show the empty text.
	 */
	private List<ZoneSchoolList> minfos = new ArrayList<ZoneSchoolList>();

	/**
	 * Set by an item tap and cleared in onResume once the tapped row has been updated.
	 */
	private boolean mSeeDetail;
	private String userId;//用户id
	private TextView mNoZone;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_view_zone_all_layout;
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
		mListView = (RefreshListView) findViewById(R.id.list_zone_topic);
		mNoZone=(TextView) findViewById(R.id.tv_no_zone_left);
		mNoZone.setText("我还没有点过赞哦！");
		// 初始化ImageFetcher
		mImageFetcher = new ImageFetcher(getActivity(), 300);
		mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
		
		// 初始化ListView控件
		setNoDataUi();
		mAdapter = new ZoneListAdapter(getActivity(), minfos, mImageFetcher,mListView);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setHListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The click position is shifted down by one before indexing the adapter list, so
				// position 1 maps to element 0; the same index is saved for onResume.
				SharedUtil.putInt(getContext(), "lastPosition",position - 1);
				ZoneSchoolList info=mAdapter.mListInfo.get(position-1);
				Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("zoneAll", info);
				intent.putExtras(mBundle);
				startActivity(intent);
				mSeeDetail = true;
			}
		});
		mListView.setPullLoadEnable(false);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initParams() {
		// With the title "我的点赞", a student client shows it in the middle title and a teacher
		// client in the head title; any other title is shown in the middle as given.
		if(getIntent().getStringExtra("KEY_TITLE").equals("我的点赞")){
			//学生客户端标题
			setMiddleTxt(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?"我的点赞":"");
			//教师客户端标题
			if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
				setHeadTitle_Text("我的点赞");
			}
		}else{
		setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
		}
		userId = getIntent().getStringExtra("KEY_ID");
	}

	@Override
	public void setData() {
		if(showNetError()){
			return;
		}
		// 加载数据
		RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
	}
	public void setNoDataUi() {
		Drawable topDrawable=getResources().getDrawable(R.drawable.ic_nodata_img);
		// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
		// minimum size first.
		topDrawable.setBounds( 0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight()); 
		mNoZone.setCompoundDrawables(null, topDrawable, null,null);
		mNoZone.setCompoundDrawablePadding(6);
	}
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		// 刷新刚查看过详情的条目
		if (mSeeDetail && !mAdapter.mListInfo.isEmpty()) {
			 int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
			 // Uses the index stored at tap time, or 0 if none was saved.
			 mAdapter.updateViewItem(positon, 1);
			 mSeeDetail = false;
		}
	}
	// 下拉刷新
	@Override
	public void onRefresh() {
		isLoad = false;
		page = 1;
		RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
	}

	@Override
	public void onLoadMore() {
		page++;
		isLoad = true;
		// Always asks for index 1 with a larger size, so the whole list is fetched again; on the
		// second load-more, page is 3 and rows 1 to 30 are requested.
		RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, page * 10));
	}

	// 自定义类实现Runnable接口
	private class ZoneListRunnable implements Runnable {
		private String uId;
		private int pageIndex;
		private int pageSize;

		private ZoneListRunnable(String uId, int pageIndex, int pagesize) {
			this.uId = uId;
			this.pageIndex = pageIndex;
			this.pageSize = pagesize;
		}

		@Override
		public void run() {
			reqZoneList(uId, pageIndex, pageSize);
		}
	}
	
	/**请求ZoneList
	 *  @param uId
	 *  @param pageIndex
	 *  @param pageSize
	 */
	private void reqZoneList(String uId, int pageIndex, int pageSize) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// Without a cached login the method returns without sending a request.
		if (mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
		Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneZansList(uId, pageIndex, pageSize,mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {

			@Override
			public void onResponse(Response<ListResp<ZoneSchoolList>> response,Retrofit retrofit) {
				if (response.isSuccess()) {
					ListResp<ZoneSchoolList> mListResp = response.body();
					if(mListResp != null) {
						// Holds the size of this response, not a server-side total.
						mTotal=mListResp.getRows().size();
						if (mTotal > 0) {
							minfos = mListResp.getRows();
							mListView.stopLoadMore();
							mListView.stopRefresh();
							mListView.setPullLoadEnable(true);
							mAdapter.mListInfo = minfos;
							// A short last page means no more data: with page 2, fewer than 20
							// rows turn pull-load off, while exactly 20 rows leave it on.
							if (mTotal < page * 10) {
								mListView.setPullLoadEnable(false);
							}
							// Both branches refresh the adapter; only load-more also moves the
							// selection to the last visible row.
							if (isLoad) {
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mListView.getLastVisiblePosition());
							} else {
								mAdapter.notifyDataSetChanged();
							}
						    mNoZone.setVisibility(View.GONE);
						} else {
							// An empty response disables pull-load and shows the empty text but
							// keeps the current list.
							mListView.setPullLoadEnable(false);
							mNoZone.setVisibility(View.VISIBLE);
						}
					}
				}else{
					// Any unsuccessful response shows the empty text, even when rows are already
					// listed.
					mNoZone.setVisibility(View.VISIBLE);
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				// Reached for every response, so the refresh and load-more indicators always stop.
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}

			@Override
			public void onFailure(Throwable throwable) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The empty text is shown only when no rows have been loaded yet.
				if (minfos.isEmpty()) {
					mNoZone.setVisibility(View.VISIBLE);
				}
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());
			}
		});
	}

	@Override
	public void tryLoadDataAgin() {
		// Retrying runs setData again, which checks showNetError once more before sending.
		setData();
	}
}
