/*
 * Shows completed video downloads as a two-level tree of course groups and their videos, with an
 * edit mode for selecting and deleting videos. Each time the fragment becomes visible,
 * DownloadedAsyncTask reads completed downloads on a background thread and groups them by group
 * name. It then flattens them into TreeEntity rows, with group rows under "root" and video rows
 * under their group's course id, and hands them to TreeListAdapter. The host
 * VeduMyDownloadActivity switches edit mode through toggleViewByEditMode and is told whether its
 * right button should show. Deleting removes each checked node from the download manager and the
 * adapter data, and drops a group row once its last child is gone.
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
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.treeview.Node;
import com.velvatra.common.widget.treeview.TreeEntity;
import com.velvatra.common.widget.treeview.adapter.TreeListViewAdapter;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.veducloud.main.adapter.TreeListViewCommonAdapter;
import com.velvatra.veducloud.main.bean.GroupContainer;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadedFragment extends BaseDataFragment {
    /**
     * Created in initWidget, so it is null until the view exists; onVisible uses that null as its
     * signal to do nothing yet.
     */
    private TreeListAdapter mTreeListAdapter;
    /**
     * Read by both row binders and the row click listener: while true, checkboxes are shown and
     * tapping a video does not open it.
     */
    private boolean mEditMode = false;
    /**
     * Tracks the label of the select-all button; it is reset by toggleViewByEditMode and kept in
     * step by the adapter's selectedAllData callback.
     */
    private boolean mSlelectAll = false;
    private TextView mBottomSelect, mBottomDelete;
    private LinearLayout mBottomParent;
    private ListView mListView;
    /**
     * Only assigned inside DownloadedAsyncTask.doInBackground, so it stays null until the first
     * load has run; the delete branch of onClick depends on that.
     */
    private DownloadVideoManager mDownVideoManager = null;
    private VeduMyDownloadActivity myDownloadActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to VeduMyDownloadActivity; attaching it to any other context
        // throws ClassCastException.
        myDownloadActivity = (VeduMyDownloadActivity) context;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Both guards stop the reload when visibility changes before onAttach or initWidget has
        // run.
        if(null == myDownloadActivity)return;
        if(null == mTreeListAdapter)return;
        // The button is first set from the rows already in the adapter, then set again in
        // onPostExecute once the fresh list arrives.
        myDownloadActivity.toggleRightBtn(null != mTreeListAdapter.getAllData() && !mTreeListAdapter.getAllData().isEmpty());
        // loadData is empty, so this is the only place the list is loaded; it reloads on every
        // visibility change.
        AppUtil.executeTask(new DownloadedAsyncTask());
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected int initLayoutId() {
        return R.layout.layout_listview;
    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        mListView = (ListView) rootView.findViewById(R.id.listView);
        mBottomParent = (LinearLayout) rootView.findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) rootView.findViewById(R.id.bottom_select_action);
        mBottomDelete = (TextView) rootView.findViewById(R.id.bottom_todo_action);
        // The empty view is created GONE and added to the ListView's parent, because setEmptyView
        // only switches visibility and needs the view to be in the layout already.
        View mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_download_empty, null);
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(mEmptyView);
        // The first layout is used for group rows and the second for video rows; the binders are
        // refreshGroup and refreshChild below.
        mTreeListAdapter = new TreeListAdapter(mListView, new int[]{R.layout.layout_download_item_group, R.layout.layout_downloaded_item_chid});
        mListView.setAdapter(mTreeListAdapter);

        // Student clients get a different pressed-state background on both bottom buttons.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setListener() {
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mTreeListAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // While editing, taps only change checkboxes, so this returns before any detail
                // screen can open.
                if (mEditMode) return;
                // Only video rows open the detail screen; a tap on a group row is left to the
                // adapter, which allows expanding and collapsing.
                if (node.isLeaf()) {
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                    Bundle mBundle = new Bundle();
                    // A leaf's pId is its course id as a string (see doInBackground), which the
                    // detail screen reads as a String. Group rows have "root" as their pId, but
                    // they never reach this line.
                    mBundle.putString("KEY_ID", node.getpId());
                    mBundle.putString("KEY_URL", mInfo.getFileSavePath());
                    SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mBottomSelect.getId()) {
            // Flips the state and its label, then pushes the new state to every group row through
            // notifyAllDataIsChecked.
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            notifyAllDataIsChecked(mSlelectAll);
        } else if (id == mBottomDelete.getId()) {
            List<Node> mList = mTreeListAdapter.getCheckedDatas();
            if (null == mList || mList.isEmpty()) {
                ToastManager.getInstance(getContext()).show("请选择需要删除的视频");
                return;
            }
            for (Node node : mList) {
                TreeEntity mEntity = (TreeEntity) node.getDataBean();
                DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                // Each checked video is removed through the download manager; this relies on
                // DownloadedAsyncTask having set mDownVideoManager before.
                mDownVideoManager.removeDownload(mInfo);

                // 移除数据元素
                mTreeListAdapter.getAllData().remove(node);
                Node cNode = mTreeListAdapter.removeFromParentNode(node);
                if (null != cNode) {
                    mTreeListAdapter.getAllData().remove(cNode);
                }
            }
            mTreeListAdapter.notifyDataSetChanged();
            // Once nothing is left, edit mode is closed on both the activity and this fragment,
            // and the activity's right button is hidden.
            if (mTreeListAdapter.getAllData().isEmpty()) {
                if(null != myDownloadActivity){
                    myDownloadActivity.toggleEditMode();
                    myDownloadActivity.toggleRightBtn(false);
                }
                toggleViewByEditMode(false);
            }
        }
    }

    /**
     * 描述：treelist切换编辑模式
     *
     * @param editMode
     */
    public void toggleViewByEditMode(boolean editMode) {
        // Any call, on or off, resets select-all to false and its label to "全选", so a new edit
        // session never starts as all selected.
        mEditMode = editMode;
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        if (null != mTreeListAdapter) {
            mTreeListAdapter.notifyDataSetChanged();
        }
        if (!editMode) {
            // 退出编辑模式后，需要将已勾选的数据全部设置反勾选状态
            notifyAllDataIsChecked(false);
        }
    }

    /**
     * Sets or clears the checkbox state on group rows only, then redraws the list once.
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        List<Node> temp = mTreeListAdapter.getAllData();
        for (Node node : temp) {
            // 叶子节点不能处理勾选事件
            if (node.isLeaf()) continue;
            mTreeListAdapter.setChecked(node, isChecked);
        }
        mTreeListAdapter.notifyDataSetChanged();
    }

    private class TreeListAdapter extends TreeListViewCommonAdapter {

        public TreeListAdapter(AbsListView mTree, int[] layoutIds) {
            super(mTree, layoutIds);
        }

        @Override
        public void refreshGroup(ViewHolder mHolder, final Node node) {
            // The check state is looked up in the node's checkbox map by the node's own id; a
            // missing entry is shown as unchecked.
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_group_title, node.getLabel())
                    .setImageResource(R.id.tree_group_icon, node.getIcon())
                    .setVisible(R.id.tree_group_select, mEditMode)
                    .setChecked(R.id.tree_group_select, null != mBoxIsChecked ? mBoxIsChecked : false)
                    .setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            // The clicked CheckBox has already toggled itself, so its new state is
                            // copied into the adapter.
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        @Override
        public void refreshChild(ViewHolder mHolder, final Node node) {
            TreeEntity mEntity = (TreeEntity) node.getDataBean();
            DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_child_title_downloaded, node.getLabel())
                    .setText(R.id.video_play_duartion, mInfo.getVideoDuartion())
                    .setVisible(R.id.tree_child_select_downloaded, (mEditMode && node.isLeaf()))
                    .setChecked(R.id.tree_child_select_downloaded, null != mBoxIsChecked ? mBoxIsChecked : false)
                    .setOnClickListener(R.id.tree_child_select_downloaded, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        /**
         * Returns the parent only when removing this node left it with no children, so the caller
         * can drop the empty group row as well; otherwise returns null.
         */
        private Node removeFromParentNode(Node node) {
            Node pNode = node.getParent();
            if (null != pNode) {
                List<Node> cNodes = pNode.getChildren();
                if (null != cNodes && !cNodes.isEmpty()) {
                    cNodes.remove(node);
                }
                if (cNodes.isEmpty()) {
                    return pNode;
                }
            }
            return null;
        }

        @Override
        public boolean allowExpandOrCollapse() {
            return true;
        }

        @Override
        public void selectedAllData(boolean isDataAllSelected) {
            mSlelectAll = isDataAllSelected;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
        }
    }

    private class DownloadedAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The waiting indicator shown here is hidden only at the end of onPostExecute.
            showWaiting(null);
        }

        @Override
        protected List<TreeEntity> doInBackground(Object... params) {
            mDownVideoManager = DownloadVideoManager.getDownloadVideoManager(getContext());
            List<GroupContainer<DownloadInfo>> mGroupList = filterDownloadInfo(mDownVideoManager.getCompletedDownList());
            // With no completed downloads this returns null, which onPostExecute hands to
            // setTreeEntity after clearing the old rows.
            if (null == mGroupList || mGroupList.isEmpty()) return null;
            // 将分组好的数据封装成treeEntity
            List<TreeEntity> mTreeEntities = new ArrayList<>();
            for (int i = 0; i < mGroupList.size(); i++) {
                GroupContainer<DownloadInfo> mGroup = mGroupList.get(i);
                // The group row's id is its course id as a string, and its parent id is "root".
                mTreeEntities.add(new TreeEntity<>(String.valueOf(mGroup.getGroupId()), "root", mGroup.getGroupName(), mGroup));

                List<DownloadInfo> mChildList = mGroup.getChildList();
                for (int j = 0; j < mChildList.size(); j++) {
                    DownloadInfo mInfo = mChildList.get(j);
                    String pid = String.valueOf(mGroup.getGroupId()); //父课程id
                    // Video ids join the course id and the child index, e.g. course 42 with
                    // children at j = 0 and 1 gives "42_0" and "42_1", both with pId "42".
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
            // The old rows are cleared first, so the new list replaces the shown data instead of
            // being added to it.
            mTreeListAdapter.getAllData().clear();
            mTreeListAdapter.setTreeEntity(mTreeEntities);
            myDownloadActivity.toggleRightBtn(null != mTreeListAdapter.getAllData() && !mTreeListAdapter.getAllData().isEmpty());
            hideWaiting();
        }

        /**
         * 描述：按课程组别加工下载信息
         *
         * @param target
         * @return
         */
        private List<GroupContainer<DownloadInfo>> filterDownloadInfo(List<DownloadInfo> target) {
            List<GroupContainer<DownloadInfo>> result = new ArrayList<>();
            if (null == target || target.isEmpty()) return result;
            // 客户端无法确定分组的数量，只能循环确定；当循环到最后一条数据，循环结束，实现分组
            for (int i = 0; i <= target.size(); i++) {
                DownloadInfo mInfo = target.get(0);
                target.remove(mInfo);
                if (--i < 0) i = 0;
                GroupContainer<DownloadInfo> gc = new GroupContainer<>();
                gc.getChildList().add(mInfo);
                // The group takes its id and name from the first item of each group; items join
                // that group when their group name matches, not their course id.
                gc.setGroupId(mInfo.getCourseId());
                gc.setGroupName(mInfo.getGroupName());

                // 移除元素后不前移下标，以免跳过后一个元素
                int j = 0;
                // Removing an item moves the next one into index j, so j advances only when
                // nothing was removed. For example, with names A, B, A left, the first A is taken,
                // j = 1 skips to B, and j stays put to check the item that moves in after a
                // removal.
                while (j < target.size()) {
                    DownloadInfo _mInfo = target.get(j);
                    if (_mInfo.getGroupName().equals(mInfo.getGroupName())) {
                        gc.getChildList().add(_mInfo);
                        target.remove(_mInfo);
                        continue;
                    }
                    j++;
                }
                result.add(gc);
                // target移除下载信息之后，list当前指针会移位，如果最后剩下一个元素，必须重置指针为数组的0位
                if (target.size() == 1) i = 0;
            }
            return result;
        }
    }
}
