/*
 * Shows the downloads that are still in progress as a two-level tree, with courses as groups and
 * videos as leaves, and offers per-row start and pause plus an edit mode for bulk deletion.
 * loadData runs DownloadingAsyncTask, which gets the download manager on a worker thread, resumes
 * all downloads if the network check passes, groups the manager's list by group name and hands the
 * built TreeEntity list to the adapter on the UI thread. Each bound child row stores its
 * ViewHolder in viewhoderMap under its download URL. DownRequestCallBack instances tagged with
 * that URL look the holder up and redraw it through TreeListAdapter.refresh, which drops the row
 * once the download succeeds or already exists. When the fragment is destroyed, the manager is
 * asked to back up its download list.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.NetWorkType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.treeview.Node;
import com.velvatra.common.widget.treeview.TreeEntity;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.velvatra.veducloud.main.adapter.TreeListViewCommonAdapter;
import com.velvatra.veducloud.main.bean.GroupContainer;
import com.velvatra.veducloud.main.ui.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 描述: 缓存中的Fragment。
 */

public class MyDownloadingFragment extends BaseDataFragment {

    /**
     * True while rows show their checkboxes and the bottom bar is visible; only
     * toggleViewByEditMode assigns it, and refreshGroup and refreshChild read it while binding.
     */
    private boolean mEditMode = false;
    /**
     * Mirrors the select-all button label. The button flips it, the adapter sets it through
     * selectedAllData, and every edit-mode toggle resets it to false.
     */
    private boolean mSlelectAll = false;

    private ListView mListView;

    //下载相关参数
    private DownloadVideoManager mDownVideoManager = null;

    //树型列表
    private TreeListAdapter mTreeListAdapter;
    /**
     * Set in onAttach; the activity's right button and edit mode are driven from here.
     */
    private VeduMyDownloadActivity myDownloadActivity;
    /**
     * Maps a download URL to the holder that showed that download most recently. refreshChild
     * writes it on the UI thread and DownRequestCallBack reads it, so it is a concurrent map.
     */
    private ConcurrentMap<String, ViewHolder> viewhoderMap = new ConcurrentHashMap<>();

    //底部按钮
    private LinearLayout mBottomParent;
    private TextView mBottomSelect;
    private TextView mBottomDelete;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a VeduMyDownloadActivity; any other
        // host throws ClassCastException here.
        myDownloadActivity = (VeduMyDownloadActivity) context;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Guards against a visibility change before onAttach or initWidget has set these fields;
        // the right button is enabled only while the tree holds at least one node.
        if (myDownloadActivity != null && mTreeListAdapter != null) {
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null
                    && !mTreeListAdapter.getAllData().isEmpty());
        }

    }

    @Override
    protected int initLayoutId() {
        return R.layout.layout_listview;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mBottomParent = (LinearLayout) view.findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) view.findViewById(R.id.bottom_select_action);
        mBottomDelete = (TextView) view.findViewById(R.id.bottom_todo_action);

        // The empty view is inflated without a parent and added to the list's own parent, so
        // setEmptyView can swap it in place of the list; it starts GONE and the ListView manages
        // its visibility from then on.
        View mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_download_empty, null);
        ((TextView) mEmptyView.findViewById(R.id.vedu_download_title)).setText("暂无缓存中视频");
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(mEmptyView);

        // Two row layouts are registered: the group row, whose ids refreshGroup binds, and the
        // downloading child row, whose ids refreshChild binds.
        mTreeListAdapter = new TreeListAdapter(mListView, new int[]{
                R.layout.layout_download_item_group,
                R.layout.layout_downloading_item_child});
        mListView.setAdapter(mTreeListAdapter);

        // Only student clients get the dark green click selector on both bottom buttons; other
        // clients keep the layout's default background.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override
    protected void setListener() {
        // The fragment is the listener for both buttons, and onClick tells them apart by view id.
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void loadData() {
        // The list is built off the UI thread; results reach the adapter only in onPostExecute.
        AppUtil.executeTask(new DownloadingAsyncTask());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBottomSelect.getId()) {
            // Select-all flips the flag, swaps the label and pushes the new state to every group
            // node.
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            notifyAllDataIsChecked(mSlelectAll);
        } else if (id == mBottomDelete.getId()) {
            // Each checked node has its download removed from the manager and is taken out of the
            // flat list and out of its parent; a parent left with no children is dropped too.
            // Example: if both children of one group are checked, the first removal leaves one
            // sibling so the group stays, and the second empties it so the group goes.
            List<Node> mList = mTreeListAdapter.getCheckedDatas();
            if (mList == null || mList.isEmpty()) {
                ToastManager.getInstance(getContext()).show("请选择需要删除的视频");
                return;
            }
            for (Node node : mList) {
                TreeEntity mEntity = (TreeEntity) node.getDataBean();
                DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                mTreeListAdapter.cancelDownload(mInfo);
                mTreeListAdapter.getAllData().remove(node);
                Node parent = mTreeListAdapter.removeFromParentNode(node);
                if (parent != null) {
                    mTreeListAdapter.getAllData().remove(parent);
                }
            }

            mTreeListAdapter.notifyDataSetChanged();
            // Once the last row is deleted, both the activity and this fragment leave edit mode,
            // and the right button is disabled because there is nothing left to edit.
            if (mTreeListAdapter.getAllData().isEmpty()) {
                if (myDownloadActivity != null) {
                    myDownloadActivity.toggleEditMode();
                    myDownloadActivity.toggleRightBtn(false);
                }
                toggleViewByEditMode(false);
            }
        }
    }

    /**
     * Must run after initWidget, since it uses the bottom views without a null check. It shows or
     * hides the bottom bar, always resets select-all, and redraws so the row checkboxes appear or
     * vanish.
     */
    public void toggleViewByEditMode(boolean mEditMode) {
        this.mEditMode = mEditMode;
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        //底部按钮
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        if (mTreeListAdapter != null) {
            mTreeListAdapter.notifyDataSetChanged();
        }

        // Leaving edit mode clears every check, so entering it again starts with nothing selected.
        if (!mEditMode) {
            notifyAllDataIsChecked(false);
        }
    }

    /**
     * Only group nodes are passed to setChecked and leaves are skipped, so whatever happens to
     * leaf boxes comes from how setChecked treats a group.
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        List<Node> temp = mTreeListAdapter.getAllData();
        for (Node node : temp) {
            if (node.isLeaf()) {
                continue;
            }
            mTreeListAdapter.setChecked(node, isChecked);
        }
        mTreeListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the live map field itself, so callers see and can change the same entries the
     * callbacks use.
     */
    public Map<String, ViewHolder> get() {
        return viewhoderMap;
    }

    /**
     * Tree adapter with expand and collapse turned off; refreshGroup also hides the group icon
     * because its visibility follows allowExpandOrCollapse().
     */
    private class TreeListAdapter extends TreeListViewCommonAdapter {
        public TreeListAdapter(AbsListView view, int[] layoutIds) {
            super(view, layoutIds);
        }

        @Override
        public boolean allowExpandOrCollapse() {
            return false;
        }

        @Override
        public void refreshGroup(ViewHolder mHolder, final Node node) {
            // A node's check state lives in its check map under its own id; a missing entry is
            // drawn as unchecked.
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_group_title, node.getLabel())
                    .setImageResource(R.id.tree_group_icon, node.getIcon())
                    .setVisible(R.id.tree_group_icon, allowExpandOrCollapse())
                    .setChecked(R.id.tree_group_select, mBoxIsChecked == null ? false : mBoxIsChecked)
                    .setVisible(R.id.tree_group_select, mEditMode && node.isLeaf())
                    .setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // By the time onClick runs the box has already toggled, so isChecked()
                            // is the new state, and it is written back through setChecked.
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        @Override
        public void refreshChild(ViewHolder mHolder, final Node node) {
            // Every child node must wrap a TreeEntity whose real data is a DownloadInfo, as
            // DownloadingAsyncTask builds them; any other data fails these casts.
            final TreeEntity mEntity = (TreeEntity) node.getDataBean();
            final DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_child_title_downloading, node.getLabel())
                    .setOnClickListener(R.id.video_download_down, new ClickListener(mHolder, mInfo))
                    .setOnClickListener(R.id.video_download_pause, new ClickListener(mHolder, mInfo))
                    .setVisible(R.id.tree_child_select_downloading, mEditMode && node.isLeaf())
                    .setChecked(R.id.tree_child_select_downloading, mBoxIsChecked != null ? mBoxIsChecked : false)
                    .setOnClickListener(R.id.tree_child_select_downloading, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
            // The row is first drawn from the state and progress stored on the DownloadInfo. A row
            // whose stored state is SUCCESS or EXISTS is therefore removed while it is being
            // bound.
            refresh(mHolder, mInfo.getState(), mInfo.getProgress(), mInfo.getFileLength());

            // A download the manager is already running, for example after
            // resumeAllDownload(null), has no base callback. Attaching a DownRequestCallBack here
            // routes its events to this row; a base callback that is already set is left alone.
            HttpHandler<File> handler = mInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadVideoManager.ManagerCallBack) {
                    DownloadVideoManager.ManagerCallBack managerCallBack = (DownloadVideoManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownRequestCallBack(mInfo.getDownloadUrl()));
                    }
                }
            }

            // Callbacks find their row through this URL key, so a row only shows live progress
            // after it has been bound once. A holder bound to another download leaves its old key.
            viewhoderMap.values().remove(mHolder);
            viewhoderMap.put(mInfo.getDownloadUrl(), mHolder);
        }

        /**
         * Progress is computed in long arithmetic before the int cast. Example: 25,000,000 of
         * 100,000,000 bytes gives 2,500,000,000 / 100,000,000 = 25. A total of 0 draws 0 instead
         * of dividing by zero.
         */
        public void refresh(ViewHolder mHolder, HttpHandler.State mState, long mCurrent, long mTotal) {
            mHolder.setText(R.id.video_download_speed, FileUtil.formatFileSize(1.0 * mCurrent))
                    .setText(R.id.video_download_total, FileUtil.formatFileSize(1.0 * mTotal))
                    .setProgress(R.id.video_download_progressbar, mTotal > 0 ? (int) (100 * mCurrent / mTotal) : 0);
            // The state picks one visible control: waiting shows the wait marker, started and
            // loading show pause, failure and cancelled show the download button for resuming. Any
            // state not listed leaves the views unchanged.
            switch (mState) {
                case WAITING:
                    mHolder.setVisible(R.id.video_download_wait, true);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "等待下载");
                    break;
                case STARTED:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, true);
                    mHolder.setText(R.id.video_download_state, "开始下载");
                    break;
                case LOADING:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, true);
                    mHolder.setText(R.id.video_download_state, "下载中");
                    break;
                case FAILURE:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, true);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "下载失败");
                    break;
                case CANCELLED:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, true);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "暂停下载");
                    break;
                case EXISTS:
                // The finished node is found through the holder's position in the flat list,
                // removed together with a parent that becomes empty, and the list is redrawn.
                case SUCCESS: {
                    mHolder.setText(R.id.video_download_state, "下载成功");
                    List<Node> mList = mTreeListAdapter.getAllData();
                    Node mNode = mList.get(mHolder.getPosition());
                    mList.remove(mNode);
                    Node parent = removeFromParentNode(mNode);
                    if (parent != null) {
                        mTreeListAdapter.getAllData().remove(parent);
                    }
                    // Only a finished row changes the list. The other states are drawn on the
                    // holder's own views, so binding a row (convert) asks for no new layout.
                    mTreeListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Returns the parent only when removing the node left it with no children, so the caller
         * can drop it as well. It returns null for a node without a parent or one whose siblings
         * remain.
         */
        private Node removeFromParentNode(Node node) {
            Node parent = node.getParent();
            if (parent != null) {
                List<Node> childList = parent.getChildren();
                if (childList != null && !childList.isEmpty()) {
                    childList.remove(node);
                }
                if (childList.isEmpty()) {
                    return parent;
                }
            }
            return null;
        }

        @Override
        public void selectedAllData(boolean isDataAllSelected) {
            mSlelectAll = isDataAllSelected;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
        }

        /**
         * A resume happens only when verifyDownload passes, and it gets a fresh callback tagged
         * with the URL so its events find this row.
         */
        private void startDownload(final DownloadInfo mInfo) {
            if (verifyDownload()) {
                mDownVideoManager.resumeDownload(mInfo, new DownRequestCallBack(mInfo.getDownloadUrl()));
            }
        }

        private void pauseDownload(final DownloadInfo mInfo) {
            // Stopping keeps the download in the manager so it can be resumed; cancelDownload
            // below removes it instead.
            mDownVideoManager.stopDownload(mInfo);
        }

        private void cancelDownload(final DownloadInfo mInfo) {
            mDownVideoManager.removeDownload(mInfo);
        }

        private class ClickListener implements View.OnClickListener {
            private ViewHolder mHolder;
            private DownloadInfo mInfo;

            private ClickListener(ViewHolder holder, DownloadInfo info) {
                mHolder = holder;
                mInfo = info;
            }

            @Override
            public void onClick(View v) {
                // One listener class serves both row buttons and decides what to do from the
                // clicked view's id.
                int id = v.getId();
                if (id == R.id.video_download_down) {
                    startDownload(mInfo);
                } else if (id == R.id.video_download_pause) {
                    pauseDownload(mInfo);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager stays null if the load task never ran doInBackground, so there is nothing to
        // back up.
        if (mDownVideoManager != null) {
            mDownVideoManager.backupDownloadInfoList();
        }
    }

    /**
     * Builds the flat tree list on a worker thread and applies it on the UI thread, with the
     * waiting indicator shown in between.
     */
    private class DownloadingAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected List<TreeEntity> doInBackground(Object... params) {
            // This is where mDownVideoManager is set, so startDownload, pauseDownload and
            // cancelDownload depend on this task having run first.
            mDownVideoManager = DownloadVideoManager.getDownloadVideoManager(getContext());

            if (verifyDownload()) {
                // Everything is resumed with a null callback; rows attach their own
                // DownRequestCallBack later, in refreshChild.
                mDownVideoManager.resumeAllDownload(null);
            }

            List<GroupContainer<DownloadInfo>> mGroupList = filterDownloadInfo(mDownVideoManager.getDownloadList(true));
            if (mGroupList == null || mGroupList.isEmpty()) {
                // Returning null makes onPostExecute keep whatever data the adapter already holds.
                return null;
            }

            List<TreeEntity> mTreeEntities = new ArrayList<>();
            for (int i = 0; i < mGroupList.size(); i++) {
                GroupContainer<DownloadInfo> mGroup = mGroupList.get(i);
                // A group entity uses the group id as its id and an empty parent id, and carries
                // the whole GroupContainer as its data.
                mTreeEntities.add(new TreeEntity(String.valueOf(mGroup.getGroupId()), "", mGroup.getGroupName(), mGroup));
                List<DownloadInfo> mChildList = mGroup.getChildList();
                for (int j = 0; j < mChildList.size(); j++) {
                    DownloadInfo mInfo = mChildList.get(j);

                    String pid = String.valueOf(mGroup.getGroupId());
                    // Child ids combine the group id and the child's index. Example: the third
                    // child of group 12 gets id "12_2" and pid "12", which links it under its
                    // group.
                    String id = String.format("%s_%d", pid, j);
                    TreeEntity mTreeEntity = new TreeEntity<>(id, pid, mInfo.getFileName(), mInfo);
                    mTreeEntity.setLeaf(true);
                    mTreeEntities.add(mTreeEntity);
                }
            }
            return mTreeEntities;
        }

        @Override
        protected void onPostExecute(List<TreeEntity> mTreeEntities) {
            // Only a non-empty result replaces the adapter's data; an empty or null result keeps
            // the previous rows.
            if (mTreeEntities != null && !mTreeEntities.isEmpty()) {
                mTreeListAdapter.getAllData().clear();
                mTreeListAdapter.setTreeEntity(mTreeEntities);
                mTreeListAdapter.notifyDataSetChanged();
            }

            //只要不为空，界面中其他功能即可用。
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null
                    && !mTreeListAdapter.getAllData().isEmpty());
            hideWaiting();
        }

        /**
         * Consumes target, leaving it empty. Groups appear in order of first occurrence and
         * children keep their relative order. Items are matched by group name, but the group id is
         * taken from the first item's course id.
         */
        private List<GroupContainer<DownloadInfo>> filterDownloadInfo(List<DownloadInfo> target) {
            List<GroupContainer<DownloadInfo>> result = new ArrayList<>();
            if (target == null || target.isEmpty()) {
                return result;
            }

            // Take the first remaining item and gather every item of the same group into it
            while (!target.isEmpty()) {
                DownloadInfo mInfo = target.get(0);
                target.remove(mInfo);
                GroupContainer<DownloadInfo> gc = new GroupContainer<>();
                gc.getChildList().add(mInfo);
                gc.setGroupId(mInfo.getCourseId());
                gc.setGroupName(mInfo.getGroupName());

                // Example: for [A(g1), B(g2), C(g1)], A starts a group, B is skipped, and C is
                // added and removed. The --j undoes the index shift that removal causes, giving
                // group [A, C] and then [B].
                for (int j = 0; j < target.size(); j++) {
                    DownloadInfo _mInfo = target.get(j);
                    if (_mInfo.getGroupName().equals(mInfo.getGroupName())) {
                        gc.getChildList().add(_mInfo);
                        target.remove(_mInfo);
                        --j;
                    }
                }
                result.add(gc);
            }
            return result;
        }
    }

    /**
     * Needs a connection, and needs Wi-Fi unless the stored preference allowing other networks is
     * true (default false). A toast explains each refusal.
     */
    private boolean verifyDownload() {
        if (!AppUtil.checkNetState(getContext())) {
            ToastManager.getInstance(getContext()).show("请链接网路");
            return false;
        }

        boolean allowNotWifiTodo = SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false);
        NetWorkType mNetWorkType = AppUtil.getNetWorkType(getContext());
        if (!allowNotWifiTodo && mNetWorkType != NetWorkType.NET_WIFI) {
            ToastManager.getInstance(getContext()).show("请切换至WIFI环境");
            return false;
        }
        return true;
    }

    /**
     * Tagged with the download URL so each event can locate the row's holder in viewhoderMap. It
     * keeps the last reported sizes so non-loading states redraw with the latest progress.
     */
    private class DownRequestCallBack extends RequestCallBack<File> {
        /**
         * Both stay 0 until the first onLoading, so a STARTED event draws 0 of 0 with an empty
         * bar.
         */
        private long mCurrent;
        private long mTotal;

        public DownRequestCallBack(String tag) {
            setUserTag(tag);
        }

        private void refresh(HttpHandler.State state) {
            // Without a tag the row cannot be found, so the event is dropped. So is an event for a
            // row that no holder shows now; binding the row again draws its state.
            if (getUserTag() == null) {
                return;
            }
            // No redraw happens if the adapter has not been created yet.
            if (mTreeListAdapter != null && viewhoderMap.get(getUserTag()) != null) {
                mTreeListAdapter.refresh(viewhoderMap.get(getUserTag()), state, mCurrent, mTotal);
            }
        }

        @Override
        public void onStart() {
            refresh(HttpHandler.State.STARTED);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The callback passes total before current, and they are stored the other way round to
            // match refresh's parameter order.
            mCurrent = current;
            mTotal = total;
            refresh(HttpHandler.State.LOADING);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refresh(HttpHandler.State.SUCCESS);
        }

        @Override
        public void onFileExists(String filepath) {
            refresh(HttpHandler.State.EXISTS);
        }

        @Override
        public void onCancelled() {
            refresh(HttpHandler.State.CANCELLED);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refresh(HttpHandler.State.FAILURE);
        }
    }
}
