/*
 * Drives a tree list where non-leaf nodes render as groups (view type 0) and leaves as children
 * (type 1), dispatching to refreshGroup or refreshChild. Checking a node records its state in its
 * checkbox map, cascades to all descendants, and tracks checked leaves in mCheckedDatas by id. It
 * then walks upward so each parent is checked only when all its children are, and reports through
 * selectedAllData whether every non-leaf node is checked.
 */
package com.velvatra.veducloud.main.adapter;

import android.widget.AbsListView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.widget.treeview.Node;
import com.velvatra.common.widget.treeview.adapter.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeListViewCommonAdapter extends TreeListViewAdapter {

	/**
	 * Holds only leaf nodes, keyed by id, so re-checking a leaf overwrites its entry rather than
	 * duplicating it.
	 */
	ConcurrentHashMap<String, Node> mCheckedDatas = new ConcurrentHashMap<String, Node>();

	public TreeListViewCommonAdapter(AbsListView view, int[] layoutIds) {
		super(view, layoutIds);
	}

	@Override
	public int getDefaultExpandLevel() {
		return 1;
	}

	@Override
	public int adapterItemViewType(int position) {
		Node node = getItem(position);
		return node.isLeaf() ? 1 : 0;
	}

	public abstract void refreshGroup(ViewHolder mHolder, Node item);

	public abstract void refreshChild(ViewHolder mHolder, Node item);

	public abstract void selectedAllData(boolean isSelected);

	@Override
	public void fillAdapterData(ViewHolder mHolder, Node item, boolean isScrolling) {

		// The view type is recomputed from the holder's position, so group or child is decided by
		// the node there being a leaf.
		final int type = adapterItemViewType(mHolder.getPosition());

		if (type == 0) {
			refreshGroup(mHolder, item);
		} else {
			refreshChild(mHolder, item);
		}
	}

	/**
	 * 当checked状态改变的时候，调用此方法
	 */
	public void setChecked(Node node, boolean isChecked) {
		// 更新当前的checkbox的选中情况
		node.getCheckBoxMap().put(node.getId(), isChecked);
		// Each recursive call also updates ancestors and calls notifyDataSetChanged, so a subtree
		// of n nodes notifies n times.
		if (!node.isLeaf()) {
			List<Node> childrens = node.getChildren();
			for (Node children : childrens) {
				setChecked(children, isChecked);
			}
		} else {
			if (isChecked) {
				mCheckedDatas.put(node.getId(), node);
			} else {
				mCheckedDatas.remove(node.getId());
			}
		}
		setParentChecked(node);

		notifyDataSetChanged();

	}

	/**
	 * 子节点状态更新需要更新父节点状态，一直更新到根节点
	 */
	private void setParentChecked(Node node) {
		Node parent = node.getParent();
		if (parent == null) {
			return;
		}
		// 获取当前父节点下的所有的字节点
		List<Node> childrens = parent.getChildren();
		boolean isAllHasChild = true;
		for (Node children : childrens) {
			// 如果有存在一个字节点的checkbox没有选中则更新父节点的checkbox为false并且跳出循环
			if (!(boolean) children.getCheckBoxMap().get(children.getId())) {
				isAllHasChild = false;
				break;
			}
		}
		// 只有所有的子节点全部选中的时候才更新父类的状态为选中状态，其他的全部更新为false
		parent.getCheckBoxMap().put(parent.getId(), isAllHasChild);
		setParentChecked(parent);// 递归进行调用
		// This runs at every level of the upward walk, so selectedAllData fires once per ancestor.
		checkAllParentChecked();
	}

	private void checkAllParentChecked() {
		List<Node> tmps = this.getAllData();
		boolean isAllChecked = true;
		for (Node node : tmps) {
			if (node.isLeaf()) {
				continue;
			}
			// 有一个不选中
			if ((boolean) node.getCheckBoxMap().get(node.getId()) == false) {
				isAllChecked = false;
				break;
			}
		}
		selectedAllData(isAllChecked);
	}

	/**
	 * 获得勾选的节点
	 */
	public List<Node> getCheckedDatas() {
		List<Node> mList = new ArrayList<Node>();
		Collection<Node> mSelectedDatas = mCheckedDatas.values();
		for (Iterator<Node> iter = mSelectedDatas.iterator(); iter.hasNext(); ) {
			Node mSelectedData = iter.next();
			mList.add(mSelectedData);
		}
		// A ConcurrentHashMap keeps no insertion order, so this returns its iteration order
		// reversed, not the order of checking.
		Collections.reverse(mList);
		return mList;
	}

}
