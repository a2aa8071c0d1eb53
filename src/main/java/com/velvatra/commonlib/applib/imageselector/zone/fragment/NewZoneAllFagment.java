/*
 * Shows a feed of zone posts. Cached rows from disk come first, local posts still waiting to
 * upload sit as placeholder rows at the top, and pages fetched from the server follow.
 * onCreateView registers a broadcast receiver and EventBus, then starts CacheAsyncTask, whose
 * result leads into downloadNewZone; that merges pending database rows through updateNewZone,
 * starts AddZoneService when it is not running, and asks for the first page. Pull-to-refresh sends
 * direction 1 from getMaxTimelineId, and load-more sends direction 2 from getMinTimelineId; both
 * go through ZoneListRunnable to reqZoneList, whose callback replaces or appends the adapter's
 * mListInfo, the list that most methods here read and replace. Upload progress arrives by
 * broadcast, and deletions or additions made elsewhere arrive by EventBus.
 */
package com.velvatra.commonlib.applib.imageselector.zone.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.model.ZoneCloudList;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Registered as the list's refresh and load-more listener with setHListViewListener in
 * onCreateView.
 */
public class NewZoneAllFagment extends Fragment implements RefreshListView.IHListViewListener {
	private ZoneListAdapter mAdapter;
	public TextView showZoneTv;
	private ImageFetcher mImageFetcher = null;
	private RefreshListView mListView;
	/**
	 * Row count asked for per page, passed as the page size in each list request.
	 */
	private int mPageSize = 10;
	private int mTotal;
	/** 判断是否为学生版的标志位 */
	private boolean isStudentType;
	private int addtype = -1;

	/** 防止重复加载的标志位 */
	boolean isNowLoading;
	
	/**
	 * Turns true the first time downloadNewZone finds no pending posts and requests the first
	 * page, so that request goes out only once from there; reqZoneList also shows an update count
	 * only once it is set.
	 */
	private boolean isFirstReq = false;

	/**
	 * Banner shown for two seconds after a direction-1 response with rows, except the first one;
	 * its colour depends on the client type.
	 */
	public TextView showUpdateNumTv;

	/**
	 * Static, so every instance shares it; set when a detail screen opens and cleared once
	 * onResume or loadDataBase has updated the row at the saved lastPosition, or when a delete
	 * event arrives.
	 */
	public static boolean mSeeDetail = false;
	private LinearLayout no_net_pager;// 无网络的时候提示的布局
	private RelativeLayout contentview;// 整个有数据的显示布局
	private Button load_agin;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Attaches an empty arguments bundle; the code here reads no arguments from it.
	 */
	public static NewZoneAllFagment newInstance() {

		NewZoneAllFagment fragment = new NewZoneAllFagment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 注册一个接收广播
		AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "ZONE_ADD_SUCCESS","ZONE_ADD_FAIL","ZONE_ADD_IMGCHANGR");

		// Cached once and used only to pick the analytics event names in onRefresh and onLoadMore.
		isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
		View contentView = inflater.inflate(R.layout.activity_view_zone_all_layout, container, false);
		mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);

		showZoneTv = (TextView) contentView.findViewById(R.id.tv_no_zone);
		// Must run after showZoneTv is found, since setNoDataUi draws its icon on that view.
		setNoDataUi();
		showUpdateNumTv = (TextView) contentView.findViewById(R.id.tv_show_update_num);
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			showUpdateNumTv.setBackgroundColor(getResources().getColor(R.color.text_green_bg));
		} else {
			showUpdateNumTv.setBackgroundColor(getResources().getColor(R.color.main_color));
		}
		// Stays hidden until a direction-1 response shows it.
		showUpdateNumTv.setVisibility(View.GONE);
		no_net_pager = (LinearLayout) contentView.findViewById(R.id.no_net_pager);// 无网络的时候显示的布局
		no_net_pager.setVisibility(View.GONE);
		load_agin = (Button) contentView.findViewById(R.id.load_agin);// 重新加载按钮
		contentview = (RelativeLayout) contentView.findViewById(R.id.contentview);// 正常有数据时候的显示的布局
	    /*---无网下点击重新加载，显示出班圈内容-----*/
		load_agin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reloads the disk cache, whose onPostExecute then leads to downloadNewZone
				// and, with network, a server request.
				AppUtil.executeTask(new CacheAsyncTask());
			}
		});

		// Undone in onDestroyView, so each created view registers once; EventBus rejects a second
		// registration of the same subscriber.
		EventBus.getDefault().register(this);
		// The adapter starts empty; CacheAsyncTask or a server response fills mListInfo later.
		mAdapter = new ZoneListAdapter(getActivity(), new ArrayList<ZoneSchoolList>(), mImageFetcher, mListView);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setHListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!isNetworkConnected(getContext())) {
					ToastManager.getInstance(getContext()).show("当前无网络");
				}else{
					// The code treats position 0 as a row ahead of the data, so position - 1 is
					// the adapter index; a tap at position 3 opens index 2 and stores 2 as
					// lastPosition for onResume.
					SharedUtil.putInt(getContext(), "lastPosition", position - 1);
					ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
					// Placeholders for posts still uploading have no server detail yet, so only a
					// toast is shown.
					if (info.isNewZone()) {
						ToastManager.getInstance(getContext()).show("动态发布中，请稍后！");
					} else {
						Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("zoneAll", info);
						intent.putExtras(mBundle);
						startActivity(intent);
						// Makes onResume update this row when the user comes back.
						mSeeDetail = true;
					}
				}
			}
		});
		// Overrides the earlier true; load-more stays off until showZone or a response finds rows.
		mListView.setPullLoadEnable(false);
		// Shows cached rows first; the server request follows from the task's onPostExecute.
		AppUtil.executeTask(new CacheAsyncTask());
		return contentView;
	}

	/**
	 * 无数据显示界面状态
	 */
	public void setNoDataUi() {
		Drawable topDrawable;
		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER))
			topDrawable = getResources().getDrawable(R.drawable.ic_nodata_img);
		else
			topDrawable = getResources().getDrawable(R.drawable.ic_nodata_img);

		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first; with no bounds the icon would have zero size.
		topDrawable.setBounds(0,0,topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
		showZoneTv.setCompoundDrawables(null,topDrawable,null,null);
		showZoneTv.setCompoundDrawablePadding(6);
	}

	/**
	 * 判断是否有网络连接
	 * @return
     */
	public boolean isNetworkConnected(Context context) {
		// 一、判断手机是否有网,无return false
		if (context != null) {
			// 1、得到网络（连接）管理器
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获得网络连接的信息
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// 2、判断网络连接是否开启
			if (mNetworkInfo != null) {
				// A null context or no active network gives false; otherwise the active network's
				// availability decides.
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 是否显示没有班圈
	 */
	private void showZone() {
		// Null and empty lists both count as no data: the empty text shows and load-more is
		// switched off.
		if (mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
			showZoneTv.setVisibility(View.GONE);
			mListView.setPullLoadEnable(true);
		} else {
			showZoneTv.setVisibility(View.VISIBLE);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 获取列表中第一个非置顶且timelineId不为空的id
	 * 
	 * @return
	 */
	private String getMaxTimelineId() {
		// Pinned rows (top == 1) and rows with an empty timelineId are skipped, and the first
		// remaining id is sent with direction 1. For rows [top 1 id "90", top 0 id empty, top 0 id
		// "85"] the result is "85". A null list or no qualifying row gives an empty string.
		String maxTimelineId = "";
		ZoneSchoolList zone;
		List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
		if (schoolTimelineList != null) {
			for (int i = 0, size = schoolTimelineList.size(); i < size; i++) {
				zone = schoolTimelineList.get(i);
				if (zone.getTop() == 1 || TextUtils.isEmpty(zone.getTimelineId()))
					continue;
				maxTimelineId = zone.getTimelineId();
				break;
			}
		}
		return maxTimelineId;
	}

	/**
	 * 获取列表中最后一项的timelineId
	 * 
	 * @return
	 */
	private String getMinTimelineId() {
		String minTimeLineId = "";
		List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
		if (schoolTimelineList != null) {
			// The last row's id is used for load-more; a non-null list is read at index size - 1,
			// so it needs at least one row.
			minTimeLineId = schoolTimelineList.get(schoolTimelineList.size() - 1).getTimelineId();
		}
		return minTimeLineId;
	}

	/**
	 * Set by onRefresh and cleared in both callbacks of the list request.
	 */
	private boolean isOnRefresh;

	@Override
	public void onRefresh() {
		isOnRefresh = true;
		mAdapter.setCountZero();
		// Offline, showNetError shows its toast and the refresh stops here, before the broadcast
		// or the request.
		if (showNetError()) {
			return;
		}
		
		// Sends the REFRESH_ABOUT broadcast to receivers in the app before the request goes out.
		ShowUpdateNumTv();
		String maxTimelineId = getMaxTimelineId();
		// Direction 1 from the first unpinned id; a response with rows replaces the whole list and
		// rewrites the disk cache.
		RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
		// Position 1 is the first data row, by the same offset the click handler uses.
		mListView.setSelection(1);
		if (isStudentType) {
			EventUtil.setMobclickAgentEvent(this.getContext(), UMengDataDistribution.ES_STU_SDAY_REFRESH.name(),
					UMengDataDistribution.ES_STU_SDAY_REFRESH.value());
		} else {
			EventUtil.setMobclickAgentEvent(this.getContext(), UMengDataDistribution.ES_SDAY_REFRESH.name(),
					UMengDataDistribution.ES_SDAY_REFRESH.value());
		}
	}

	public void ShowUpdateNumTv() {
		Intent i = new Intent("REFRESH_ABOUT");
		getContext().sendBroadcast(i);
	}

	@Override
	public void onLoadMore() {
		if (showNetError())
			return;
		// Ignores a second load-more while one is outstanding; both request callbacks clear the
		// flag.
		if (isNowLoading)
			return;
		isNowLoading = true;
		// Direction 2 from the last row's id; reqZoneList appends the answer with addItemLast.
		RESTUtil.getRest().executeTask(new ZoneListRunnable(getMinTimelineId(), 2));
		if (isStudentType) {
			EventUtil.setMobclickAgentEvent(this.getContext(), UMengDataDistribution.ES_STU_SDAY_LOADMORE.name(),
					UMengDataDistribution.ES_STU_SDAY_LOADMORE.value());
		} else {
			EventUtil.setMobclickAgentEvent(this.getContext(), UMengDataDistribution.ES_SDAY_LOADMORE.name(),
					UMengDataDistribution.ES_SDAY_LOADMORE.value());
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Updates the row the user opened, at the index saved on click; with an empty list the
		// flag stays set and the update waits for a later resume.
		if (mSeeDetail) {
			if (mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
				int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
				mAdapter.updateViewItem(positon, 1);
				mSeeDetail = false;
			}
		}
		// Runs on every resume, so pending posts are merged again; updateNewZone's duplicate check
		// keeps each one listed once.
		downloadNewZone();
		
	}
	
	/**
	 * Same steps as onResume, for callers outside the lifecycle.
	 */
	public void loadDataBase() {
		if (mSeeDetail) {
			if (mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
				int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
				mAdapter.updateViewItem(positon, 1);
				mSeeDetail = false;
			}
		}
		downloadNewZone();
	}

	/**
	 * Returns true after a toast when AppUtil reports no network; each caller returns at once on
	 * true.
	 */
	protected boolean showNetError() {
		if (!AppUtil.checkNetState(getContext())) {
			ToastManager.getInstance(getContext()).show("无法连接网络，请检查网络配置");
			return true;
		}
		return false;
	}

	String fileName ="firstPage";
	/**
	 * Cleared by the first direction-1 response with rows, so the banner text is set only from the
	 * second such response on.
	 */
	boolean isFirstTimePull = true;

	/**
	 * 将本地待发布的动态加入列表，并在上传服务未运行时启动它
	 */
	private void downloadNewZone() {

		if (showNetError()) {
			return;
		}
		List<ZonePublish> zonePublishs = null;
		// Pending posts are read from the local database on each call.
		zonePublishs = DBManager.initialized(getContext().getApplicationContext()).findAll(ZonePublish.class);
		if (!zonePublishs.isEmpty()) {
			// Placeholders are listed before the service starts, so they show while it uploads.
			updateNewZone(zonePublishs);
			// The running check compares the service class name as a string, so renaming
			// AddZoneService needs both strings here changed too.
			if(!isServiceWork(getContext(), "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService")){
				Intent intent = new Intent(getContext(), AddZoneService.class);
				getContext().startService(intent);
			} 
			// Checked again right after startService; the page request is sent only while the
			// service is still not reported running.
			if(!isServiceWork(getContext(), "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService"))
			   RESTUtil.getRest().executeTask(new ZoneListRunnable("", 1));
		} else {
			// With nothing pending, the first page is requested once per instance; later calls
			// here send nothing, and refreshes go through onRefresh.
			if(!isFirstReq) {
				isFirstReq= true;
				RESTUtil.getRest().executeTask(new ZoneListRunnable("", 1));
			}
		}
	}

	/**
	 * Builds one placeholder per pending post and inserts it at index i, so pending posts lead the
	 * list in database order. With five server rows and pending ids 7 and 8, id 7 goes to index 0
	 * and id 8 to index 1; a later call finds both among the placeholders by userId and adds
	 * nothing.
	 */
	public void updateNewZone(List<ZonePublish> zonePublishs) {
		for (int i = 0; i < zonePublishs.size(); i++) {
			ZoneSchoolList data = new ZoneSchoolList();
			List<ZoneSchoolList.zoneImages> images = new ArrayList<>();
			data.setSex(zonePublishs.get(i).getSex());
			data.setType(zonePublishs.get(i).getType());
			data.setAvatar(zonePublishs.get(i).getPhoto());
			// Stored as 1 for true; any other value gives false.
			data.setAnonymous(zonePublishs.get(i).getAnonymous() == 1 ? true : false);
			data.setCanComment(zonePublishs.get(i).getComment() == 1 ? true : false);
			data.setComeFrom(zonePublishs.get(i).getComeFrom());
			data.setContent(zonePublishs.get(i).getZoneContent());
			data.setNickname(zonePublishs.get(i).getName());
			// No server time exists yet, so the current time formatted as MM-dd HH:mm is shown.
			data.setPostTime(TimeParser.getDate("MM-dd HH:mm"));
			data.setCommentNum("0");
			data.setViewNum("0");
			data.setZanNum("0");
			data.setNewZone(true);
			// The placeholder's userId holds the local row id. The duplicate check below looks for
			// it among the pending rows already listed.
			data.setUserId(zonePublishs.get(i).getId() + "");
			// imgLocations holds comma-separated local paths: "a.jpg,b.jpg" gives two images,
			// while an empty string splits into one empty element, which the check below treats as
			// no images.
			String[] imgs = zonePublishs.get(i).getImgLocations().split(",");
			if (imgs.length > 0 && !TextUtils.isEmpty(imgs[0])) {
				for (int j = 0; j < imgs.length; j++) {
					ZoneSchoolList.zoneImages image = new ZoneSchoolList.zoneImages();
					image.setThumbnailUrl(imgs[j]);
					images.add(j, image);
				}
			}
			// No images is stored as null rather than as an empty list.
			data.setImages(images.isEmpty() ? null : images);
			// With no list yet a new one replaces the adapter's list; after the first insert the
			// list is non-empty, so later iterations go through the duplicate check.
			if (mAdapter.mListInfo == null || mAdapter.mListInfo.isEmpty()) {
				mAdapter.mListInfo = new ArrayList<>();
				mAdapter.mListInfo.add(i, data);
			}else {
				// 列表中已有同一条待发布动态时不再重复添加
				boolean exists = false;
				for (int j = 0; j < mAdapter.mListInfo.size(); j++) {
					if (mAdapter.mListInfo.get(j).isNewZone() && data.getUserId().equals(mAdapter.mListInfo.get(j).getUserId())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					mAdapter.mListInfo.add(i, data);
				}
			}
		}
		// One redraw after all inserts, then showZone syncs the empty text and load-more.
		mAdapter.notifyDataSetChanged();
		showZone();
	}

	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Looks through at most 40 running services and returns true on the first class name equal
		// to serviceName; on Android 8.0 and later the platform lists only the calling app's own
		// services.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * 发送班圈动态时候的广播接受者
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles the three actions registered in onCreateView.
			String action = intent.getAction();
			if (action.equals("ZONE_ADD_SUCCESS")) {
				// A finished upload triggers a refresh; a response with rows then replaces the
				// whole list, placeholders included.
				onRefresh();
			}else if (action.equals("ZONE_ADD_FAIL")){

				if (mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
					// Row 0 is taken to be the post being uploaded, since updateNewZone puts the
					// first pending post there; it is marked failed.
					ZoneSchoolList info = mAdapter.mListInfo.get(0);
					info.setAddFail(true);
					mAdapter.notifyDataSetChanged();
				}
			}else if(action.equals("ZONE_ADD_IMGCHANGR")){
				try{
					// Addnum is the index of the finished image within row 0's images; a missing
					// extra means index 0.
					int position = intent.getIntExtra("Addnum", 0);
					ZoneSchoolList info = mAdapter.mListInfo.get(0);
					ZoneSchoolList.zoneImages info1=info.getImages().get(position);
					info1.setDownLoad(true);
					mAdapter.notifyDataSetChanged();
				}catch (Exception e){
					// A null image list on row 0, an index out of range or a missing list all end
					// here and are only printed.
					e.printStackTrace();
				}
			}
		}
	};


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both registrations from onCreateView are undone, so a recreated view can register again.
		EventBus.getDefault().unregister(this);
		AppUtil.unregistBroadcast(getContext(),mBroadcastReceiver);


	}

	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		// EventBus matches by the raw class DataChanged, so events with other payloads reach here
		// too and this check drops them; a plain @Subscribe delivers on the posting thread,
		// whatever the method's name.
		if (event.getMsg() instanceof Bundle) {
			Bundle mBundle = event.getMsg();
			if (mBundle.getString("ZONE_MSG") != null) {
				switch (mBundle.getString("ZONE_MSG")) {
				case "ZONE_DELETE":
					// Cleared so onResume does not update the row at the saved index, which the
					// deletion may have shifted.
					mSeeDetail = false;
					ZoneSchoolList result = (ZoneSchoolList) mBundle.getSerializable("ZONE_OBJECT");
					mAdapter.DeleteZone(result);
					break;
				case "ZONE_ADD":
					// Same request and scroll as onRefresh, without its network check, broadcast
					// or analytics.
					String maxTimelineId = getMaxTimelineId();
					RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
					mListView.setSelection(1);
					break;

				}
			}

		}
	}

	/**
	 * The null check allows calls before onCreateView has built the adapter.
	 */
	public void notifyAdapter() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends one page request for the account cached as LoginResp, and does nothing when none is
	 * cached. Direction 1 replaces the list and writes it to the disk cache that getHomeCache
	 * reads; direction 2 appends. Every response path ends with showZone and with clearing
	 * isNowLoading and isOnRefresh, except when the activity is gone.
	 */
	private void reqZoneList(String timelineId, final int upOrDown) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getZoneService("sday");

		Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneSchoolList(timelineId, mPageSize, upOrDown, mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {

			@Override
			public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
				// A circle left before the answer came has no context to read or save with.
				if (getActivity() == null) {
					return;
				}
				if (response.isSuccess()) {
					ListResp<ZoneSchoolList> mListResp = response.body();
					if (mListResp != null) {

						ZoneCloudList mHomeCache = getHomeCache();
						List<ZoneSchoolList> schoolTimelineList = mListResp.getRows();
						if (!mListResp.getRows().isEmpty()) {
							// Both loading indicators stop as soon as rows arrive.
							mListView.stopLoadMore();
							mListView.stopRefresh();
							mListView.setPullLoadEnable(true);
							if (upOrDown == 1) {

								int num = mListResp.getTotal();

								// The first direction-1 response with rows sets no text; later
								// ones show the response total when isFirstReq is set and the
								// total is above 0, or the no-new-posts string otherwise. The hide
								// below is posted either way, 2000 ms on.
								if (!isFirstTimePull) {
									showUpdateNumTv.setVisibility(View.VISIBLE);
									if(num>0  && isFirstReq == true){
										showUpdateNumTv.setText("已更新" + num + "条动态");
									}else{
										showUpdateNumTv.setText(getString(R.string.nonewzone));
									}
								}
								isFirstTimePull = false;
								new Handler().postDelayed(new Runnable() {
									public void run() {
										showUpdateNumTv.setVisibility(View.GONE);
									}
								}, 2000);
								// The cache file name matches getHomeCache's: the first school id
								// (0 when there is none) and the account type value, so this page
								// is what the next CacheAsyncTask shows.
								mHomeCache.setLists(schoolTimelineList);
								int schoolId = 0;
								if(AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null
										&& AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
									schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
								}
								String cacheFileName = String.format("%s_%d",
										ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext())
												.value());
								AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);

								// Server rows replace the whole list, including any placeholders
								// at the top.
								mAdapter.mListInfo = schoolTimelineList;
								mAdapter.notifyDataSetChanged();
							} else {
								// Older rows go after the existing ones.
								mAdapter.addItemLast(schoolTimelineList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty first page saves an empty cache and clears the list, then
							// downloadNewZone puts pending posts back as placeholders.
							if (upOrDown == 1) {
								mHomeCache.setLists(schoolTimelineList);
								int schoolId = 0;
								if(AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null
										&& AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
									schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
								}
								String cacheFileName = String.format("%s_%d",
										ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext())
												.value());
								AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
								if (mAdapter.mListInfo != null) {
									mAdapter.mListInfo.clear();
									mAdapter.notifyDataSetChanged();
									downloadNewZone();
								}
							}
							// After an empty page load-more stays on for direction 1 and turns off
							// for direction 2, as no older rows came back.
							if (upOrDown == 1) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						}
					}
				} else {
					// A non-success HTTP answer empties the list and reports the parsed error
					// body.
					mAdapter.mListInfo = new ArrayList<>();
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				// Runs for success, error and null-body answers alike.
				showZone();
				mListView.stopRefresh();
				isNowLoading = false;
				isOnRefresh = false;

			}

			@Override
			public void onFailure(Throwable throwable) {
				mListView.stopRefresh();
				// On a network failure the rows already listed stay; the no-data text shows only
				// when there are none.
				if (mAdapter.mListInfo == null) {
					mAdapter.mListInfo = new ArrayList<>();
				}
				mAdapter.notifyDataSetChanged();
				// Load-more goes off here; showZone below turns it back on when rows are still
				// listed.
				mListView.setPullLoadEnable(false);
				isNowLoading = false;
				isOnRefresh = false;
				showZone();
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Mirrors reqZoneList step for step; only the service lookup and the call method differ, so
	 * any change to the response handling must be made in both.
	 */
	private void newReqZoneList(String timelineId, final int upOrDown) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getZoneService();

		Call<ListResp<ZoneSchoolList>> mCall = mRestService.new_getZoneSchoolList(timelineId, mPageSize, upOrDown, mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {

			@Override
			public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
				// A circle left before the answer came has no context to read or save with.
				if (getActivity() == null) {
					return;
				}
				if (response.isSuccess()) {
					ListResp<ZoneSchoolList> mListResp = response.body();
					if (mListResp != null) {

						ZoneCloudList mHomeCache = getHomeCache();
						List<ZoneSchoolList> schoolTimelineList = mListResp.getRows();
						if (!mListResp.getRows().isEmpty()) {
							mListView.stopLoadMore();
							mListView.stopRefresh();
							mListView.setPullLoadEnable(true);
							if (upOrDown == 1) {

								int num = mListResp.getTotal();

								if (!isFirstTimePull) {
									showUpdateNumTv.setVisibility(View.VISIBLE);
									if(num>0  && isFirstReq == true){
										showUpdateNumTv.setText("已更新" + num + "条动态");
									}else{
										showUpdateNumTv.setText(getString(R.string.nonewzone));
									}
								}
								isFirstTimePull = false;
								new Handler().postDelayed(new Runnable() {
									public void run() {
										showUpdateNumTv.setVisibility(View.GONE);
									}
								}, 2000);
								mHomeCache.setLists(schoolTimelineList);
								int schoolId = 0;
								if(AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null
										&& AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
									schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
								}
								String cacheFileName = String.format("%s_%d",
										ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext())
												.value());
								AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);

								mAdapter.mListInfo = schoolTimelineList;
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter.addItemLast(schoolTimelineList);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							if (upOrDown == 1) {
								mHomeCache.setLists(schoolTimelineList);
								int schoolId = 0;
								if(AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null
										&& AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
									schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
								}
								String cacheFileName = String.format("%s_%d",
										ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext())
												.value());
								AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
								if (mAdapter.mListInfo != null) {
									mAdapter.mListInfo.clear();
									mAdapter.notifyDataSetChanged();
									downloadNewZone();
								}
							}
							if (upOrDown == 1) {
								mListView.setPullLoadEnable(true);
							} else {
								mListView.setPullLoadEnable(false);
							}
						}
					}
				} else {
					mAdapter.mListInfo = new ArrayList<>();
					mAdapter.notifyDataSetChanged();
					mListView.setPullLoadEnable(false);
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				showZone();
				mListView.stopRefresh();
				isNowLoading = false;
				isOnRefresh = false;

			}

			@Override
			public void onFailure(Throwable throwable) {
				mListView.stopRefresh();
				if (mAdapter.mListInfo == null) {
					mAdapter.mListInfo = new ArrayList<>();
				}
				mAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(false);
				isNowLoading = false;
				isOnRefresh = false;
				showZone();
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * Builds the cache file name from ZoneCloudList's class name with the first school id
	 * appended, then an underscore and the account type value; for school 12 and type 3 that is
	 * the class name followed by 12_3. A missing cache gives a new empty ZoneCloudList, so the
	 * result is never null.
	 */
	private ZoneCloudList getHomeCache() {
		int schoolId = 0;
		if(AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null
				&& AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
			schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
		}
		String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil
				.getAccountType(getContext()).value());
		ZoneCloudList mHomeCache = (ZoneCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
		if (mHomeCache == null) {
			mHomeCache = new ZoneCloudList();
		}
		return mHomeCache;
	}

	/**
	 * Reads the disk cache in the background, then shows it and runs downloadNewZone on the main
	 * thread.
	 */
	private class CacheAsyncTask extends AsyncTask<Object, Void, ZoneCloudList> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ZoneCloudList doInBackground(Object... params) {

			// The cached list is read off the main thread. onPostExecute then sets it on the
			// adapter, unless the first page's answer came first, shows it, and merges pending
			// posts through downloadNewZone.
			return getHomeCache();
		}

		@Override
		protected void onPostExecute(ZoneCloudList result) {
			super.onPostExecute(result);
			// Cached rows are used only while the list is still empty, so they never overwrite
			// server rows or placeholders already set; a cache holding null lists leaves the list
			// null, which showZone treats as no data.
			if (mAdapter.mListInfo == null || mAdapter.mListInfo.isEmpty()) {
				mAdapter.mListInfo = result.getLists();
			}
			// Offline, downloadNewZone returns at once, so the cached rows are shown here.
			mAdapter.notifyDataSetChanged();
			showZone();
			downloadNewZone();

		}
	}

	/**
	 * Carries the timeline id and direction (1 for refresh, 2 for load-more) to reqZoneList on the
	 * executor RESTUtil provides; Retrofit then queues the call itself.
	 */
	private class ZoneListRunnable implements Runnable {
		private String timelineId;
		private int upOrDown;

		private ZoneListRunnable(String timeline, int type) {
			timelineId = timeline;
			upOrDown = type;
		}

		@Override
		public void run() {
			reqZoneList(timelineId, upOrDown);
		}
	}

}
