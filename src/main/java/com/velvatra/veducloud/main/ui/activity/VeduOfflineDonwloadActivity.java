/*
 * Shows the chapters of a course passed in the intent as a checkable list and queues the chosen
 * ones for video download. setData starts a background task that gets the download manager, marks
 * chapters whose URL is already in the download list, and builds a one-level tree: a course root
 * plus one leaf per chapter. The bottom buttons toggle select-all or start a download.
 * verifyDownload checks the network and the Wi-Fi preference, then parseToDownload drops chapters
 * already queued and hands each remaining one to addToDownloadList. mDownVideoManager is only
 * assigned inside that task, so downloads depend on the task having run.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.NetWorkType;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.CourseDetailResp.CourseInfoChapter;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.treeview.Node;
import com.velvatra.common.widget.treeview.TreeEntity;
import com.velvatra.common.widget.treeview.adapter.TreeListViewAdapter;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.veducloud.main.adapter.TreeListViewCommonAdapter;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 离线下载
 */
public class VeduOfflineDonwloadActivity extends BaseTitleActivity {
	
	private ListView mListView;
	private LinearLayout mBottomParent;
	private TextView mBottomSelect,mBottomDownload;

	private TreeListAdapter mTreeListAdapter;
	private DownloadVideoManager mDownVideoManager = null;
	private CourseDetailResp mCourseDetailResp;

	/**
	 * Label state of the select-all button. It is changed both by the button itself and by the
	 * adapter through selectedAllData.
	 */
	private boolean mSlelectAll = false;
	
	@Override
	public int centerLayoutId() {
		return R.layout.layout_listview;
	}
	
	@Override
	public void leftClick(View view) {
		finish();
	}

	@Override
	public void rightClick(View view) {

	}
	
	@Override
	public void onOtherClick(View view) {
		int id = view.getId();
		if(id == mBottomSelect.getId()) {
			mSlelectAll = !mSlelectAll;
			mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
			notifyAllDataIsChecked(mSlelectAll);
		}
		else if (id == mBottomDownload.getId()) {
			verifyDownload();
		}
	}
	
	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		mListView = (ListView) findViewById(R.id.listView);
		mBottomParent = (LinearLayout) findViewById(R.id.bottom_parent);
		
		mBottomSelect = (TextView) findViewById(R.id.bottom_select_action);
		mBottomDownload = (TextView) findViewById(R.id.bottom_todo_action);
		mBottomDownload.setText("下载");
		
		// Layout order matters: group rows use the first layout and chapter rows use the second.
		mTreeListAdapter = new TreeListAdapter(mListView,new int[] {R.layout.layout_download_item_group,R.layout.layout_offline_download_item_child});
		mListView.setAdapter(mTreeListAdapter);

		if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
			mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
			mBottomDownload.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
		}
	}

	@Override
	public void setListener() {
		mBottomSelect.setOnClickListener(this);
		mBottomDownload.setOnClickListener(this);

		mTreeListAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				 // Tapping a chapter that is already queued only shows a notice. No other tap is
				 // handled here.
				 if(node.isLeaf()) {
					 TreeEntity mEntity = (TreeEntity) node.getDataBean();
					 CourseInfoChapter mChapter = (CourseInfoChapter) mEntity.getRealData();
					 if(mChapter.isAddToDown()) {
						 ToastManager.getInstance(getContext()).show("你已经下载了该视频，请到我的下载中查看");
					 }
				 }
			}
		});
	}

	@Override
	public void initParams() {
		// May be null. The background task then returns null and the no-data view is shown.
		mCourseDetailResp = (CourseDetailResp) getIntent().getSerializableExtra("KEY_COURSE_DETAIL");
	}

	@Override
	public void setData() {
		AppUtil.executeTask(new OfflineDownAsyncTask(mCourseDetailResp));
	}

	/**数据准备加载类 
	 * 在这里进行异步同时填充数据
	 */
	private class OfflineDownAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>>{
		
		private CourseDetailResp mCourseDetailResp;
		
		public OfflineDownAsyncTask(CourseDetailResp mCourseDetailResp) {
			this.mCourseDetailResp = mCourseDetailResp;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showWaiting(null);
		}

		@Override
		protected List<TreeEntity> doInBackground(Object... params) {
			// Assigned on the worker thread into the activity field, because later download calls
			// use it.
			mDownVideoManager=DownloadVideoManager.getDownloadVideoManager(getContext());
			if(null ==mCourseDetailResp){
				return null;
			}

			List<CourseInfoChapter> mCourseChapters = mCourseDetailResp.getCourseChapterList();
			if(null == mCourseChapters || mCourseChapters.isEmpty()) {
				return null;
			}

			//标记已经添加到下载列表的课程
			mCourseChapters = filterCourseInfoChapter(mCourseChapters);
			List<TreeEntity> mTreeEntities = new ArrayList<TreeEntity>();
			
			//构建根节点
			mTreeEntities.add(new TreeEntity<CourseDetailResp>(String.valueOf(mCourseDetailResp.getCourseId()), "root", mCourseDetailResp.getName(),mCourseDetailResp));
			for (int i = 0; i < mCourseChapters.size(); i++) {
				CourseInfoChapter mCourseChapter = mCourseChapters.get(i);
				String pid = String.valueOf(mCourseDetailResp.getCourseId());
				String id = String.format("%s_%d", pid,i);
				TreeEntity<CourseInfoChapter> mTreeEntity= new TreeEntity<CourseInfoChapter>(id, pid, mCourseChapter.getName(), mCourseChapter);
				// Marks chapters as leaves, which the adapter uses to show their checkboxes and
				// the tap handler uses to find chapters.
				mTreeEntity.setLeaf(true);
				mTreeEntities.add(mTreeEntity);
			}
			return mTreeEntities;
		}
		
		@Override
		protected void onPostExecute(List<TreeEntity> mTreeEntities) {
			// On null or empty results the bottom bar stays hidden, so neither select-all nor
			// download can be pressed.
			if(null == mTreeEntities || mTreeEntities.isEmpty()) {
				showDefaultNoData();
			}
			else {
				mBottomParent.setVisibility(View.VISIBLE);
				mTreeListAdapter.setTreeEntity(mTreeEntities);
			}
			hideWaiting();
		}
		
		private List<CourseInfoChapter> filterCourseInfoChapter(List<CourseInfoChapter> mCourseChapters) {
			// For each existing download, marks the first chapter with the same URL and stops at
			// that match. A repeated URL later in the chapter list is left unmarked.
			List<DownloadInfo> mDownloadList = mDownVideoManager.getDownloadList(false);
			for(DownloadInfo info:mDownloadList){
				for(CourseInfoChapter chapter:mCourseChapters){
					if(info.getDownloadUrl().contentEquals(chapter.getUrl())){
						chapter.setAddToDown(true);
						break;
					}
				}
			}
			return mCourseChapters;
		}
	}
	
	/**
	 * 下载前判断
	 */
	private void verifyDownload() {
		boolean mNetState = AppUtil.checkNetState(getContext());
		if(!mNetState) {
			ToastManager.getInstance(getContext()).show("请链接网路");
			return;
		}
		
		// Defaults to false, so downloads need Wi-Fi unless the user has allowed other networks.
		boolean allowNotWifiTodo = SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false);
		NetWorkType mNetWorkType = AppUtil.getNetWorkType(getContext());
		
		if(!allowNotWifiTodo && mNetWorkType != NetWorkType.NET_WIFI) {
			ToastManager.getInstance(getContext()).show("请切换至WIFI环境");
			return;
		}

		//解析数据并且存储
		parseToDownload();
	}
	
	@SuppressWarnings("unchecked")
	private void parseToDownload() {
		List<Node> mList = mTreeListAdapter.getCheckedDatas();
		if(null == mList || mList.isEmpty()) {
			ToastManager.getInstance(getContext()).show("请选择需要下载的视频");
			return;
		}

		// Removes through the iterator so the loop can drop items from the list it is walking. The
		// list is the one returned by getCheckedDatas.
		Iterator<Node> mIIterator = mList.iterator();
		while(mIIterator.hasNext()) {
			Node node = mIIterator.next();
			TreeEntity<CourseInfoChapter> mEntity =(TreeEntity<CourseInfoChapter>) node.getDataBean();
			CourseInfoChapter mChapter = mEntity.getRealData();
			if(mChapter.isAddToDown()) {
				mIIterator.remove();
			}
		}
		
		// Reached when every checked chapter was already queued.
		if(null == mList || mList.isEmpty()) {
			ToastManager.getInstance(getContext()).show("你已经下载了全部课程，请到我的下载中查看");
			return;
		}
		
		Iterator<Node> mIIterator1 = mList.iterator();
		while(mIIterator1.hasNext()){
			Node node =  mIIterator1.next();
			TreeEntity<CourseInfoChapter> mEntity =(TreeEntity<CourseInfoChapter>) node.getDataBean();
			CourseInfoChapter mChapter = mEntity.getRealData();
			// The parent is the course root node, whose id and label become the course id and name
			// of the download.
			addToDownloadList(node.getParent(),mChapter);
		}
		ToastManager.getInstance(getContext()).show("已添加到下载队列，请到我的下载中查看");
		finish();
	}
	
	private void addToDownloadList(Node parent ,CourseInfoChapter mCourseChapterInfo) {

		String downUrl=mCourseChapterInfo.getUrl();
		String fileName=mCourseChapterInfo.getName();
		String duration=mCourseChapterInfo.getTime();

		String dir = FileUtil.getReceivedFileDir(getContext());
		// A null target skips only this chapter, and the success notice below is still shown.
		String target = resolveTarget(dir, fileName);
		if (null == target) {
			return;
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Referer", "http://video.example");

		// The parent id is the course id string from the root, parsed back to an int. A
		// non-numeric id would throw NumberFormatException.
		mDownVideoManager.addNewDownload(downUrl,
				fileName,
				target,
				Integer.parseInt(parent.getId()),
				parent.getLabel(),
				duration,
				headers, null);
	}

	/**
	 * Returns the file path only if its canonical form stays inside dir. For example, with dir
	 * /data/recv, the name a.mp4 gives /data/recv/a.mp4, while ../x.mp4 resolves to /data/x.mp4
	 * and gives null. An IOException also gives null, and the returned path is absolute, not
	 * canonical.
	 */
	private static String resolveTarget(String dir, String fileName) {
		try {
			String basePath = new File(dir).getCanonicalPath();
			// The trailing separator stops a sibling such as /data/recv2 from matching the prefix
			// /data/recv.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			File target = new File(new File(dir), fileName);
			if (target.getCanonicalPath().startsWith(prefix)) {
				return target.getAbsolutePath();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}
	
	private class TreeListAdapter extends TreeListViewCommonAdapter {
		
		public TreeListAdapter(AbsListView view, int[] layoutIds) {
			super(view, layoutIds);
		}
		
		@Override
		public boolean allowExpandOrCollapse() {
			// Also hides the group icon in refreshGroup, since the same value drives its
			// visibility.
			return false;
		}

		@Override
		public void refreshGroup(ViewHolder mHolder, final Node node) {
			// A node with no map entry is shown unchecked.
			Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
			mHolder.setText(R.id.tree_group_title,node.getLabel())
			.setImageResource(R.id.tree_group_icon, node.getIcon())
			.setVisible(R.id.tree_group_icon, allowExpandOrCollapse())
			.setChecked(R.id.tree_group_select, (null == mBoxIsChecked) ? false : mBoxIsChecked)
			.setVisible(R.id.tree_group_select, node.isLeaf())
			.setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox box = (CheckBox) v;
					setChecked(node, box.isChecked());
				}
				
			});
		}

		@Override
		public void refreshChild(ViewHolder mHolder, final Node node) {
			@SuppressWarnings("unchecked")
			TreeEntity<CourseInfoChapter> mEntity = (TreeEntity<CourseInfoChapter>)node.getDataBean();
			CourseInfoChapter mChapter = mEntity.getRealData();
			Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
			// Chapters already queued get a different checkbox drawable and a disabled checkbox,
			// so they cannot be selected again.
			mHolder.setText(R.id.tree_child_title_offline,node.getLabel())
			.setText(R.id.video_download_size, mChapter.getSize())
			.setVisible(R.id.tree_child_select_offline, node.isLeaf())
			.setChecked(R.id.tree_child_select_offline, (null !=mBoxIsChecked && mBoxIsChecked))
			.setCheckedBtn(R.id.tree_child_select_offline,
					mChapter.isAddToDown()?
					R.drawable.vedu_item_add_to_download_list:R.drawable.checkbox_selector)
			.setEnable(R.id.tree_child_select_offline,!mChapter.isAddToDown())
			.setOnClickListener(R.id.tree_child_select_offline, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox box = (CheckBox) v;
					setChecked(node, box.isChecked());
				}
			});
		}

		@Override
		public void selectedAllData(boolean isDataAllSelected) {
			// The adapter reports the overall selection state here, so the button label follows
			// manual checking too.
			mSlelectAll = isDataAllSelected;
			mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
		}
		
	}
	
	/**
	 * Skips leaves and passes only group nodes, such as the course root, to setChecked. It then
	 * redraws the list once.
	 */
	private void notifyAllDataIsChecked(boolean isChecked) {
		List<Node> temp = mTreeListAdapter.getAllData();
		for(Node node : temp) {
			if(node.isLeaf()) {
				continue;
			}
			mTreeListAdapter.setChecked(node, isChecked);
		}
		mTreeListAdapter.notifyDataSetChanged();
	}
	
	
	 
}
