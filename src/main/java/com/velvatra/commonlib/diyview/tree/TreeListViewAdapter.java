package com.velvatra.commonlib.diyview.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for a tree of Nodes (groups and their members, linked by id and pId). Rows
 * under a closed row are hidden; a tap on a row with children opens or closes it. Each row is
 * indented by its level; subclasses draw it in getConvertView. getAllNodes is the adapter's own
 * list of every node (not the caller's list), in tree order.
 */
public abstract class TreeListViewAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ListView mTree;
    /** Every node, in tree order. */
    private final List<Node> mAllNodes = new ArrayList<Node>();
    /** The rows shown. */
    private final List<Node> mNodes = new ArrayList<Node>();
    private final int mIconExpand;
    private final int mIconNoExpand;
    /** Search results: every node is shown, open or not. */
    private boolean mSearchMode;

    public TreeListViewAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
        this(mTree, context, datas, defaultExpandLevel, -1, -1);
    }

    public TreeListViewAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel,
                               int iconExpand, int iconNoExpand) {
        this.mTree = mTree;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mIconExpand = iconExpand;
        this.mIconNoExpand = iconNoExpand;
        mAllNodes.addAll(sortNodes(datas, defaultExpandLevel));
        refreshVisible();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                expandOrCollapse(position - TreeListViewAdapter.this.mTree.getHeaderViewsCount());
            }
        });
    }

    /**
     * Adds the nodes as a tree; rows down to the given level start open (0 = all closed, 1 =
     * the top groups open).
     */
    public void addDataAll(List<Node> datas, int defaultExpandLevel) {
        mSearchMode = false;
        mAllNodes.addAll(sortNodes(datas, defaultExpandLevel));
        notifyDataSetChanged();
    }

    /**
     * Adds search results: linked among themselves where a result's group is also a result, and
     * all shown whether open or not.
     */
    public void addDataAllAndSearchData(List<Node> datas, int defaultExpandLevel) {
        mSearchMode = true;
        mAllNodes.addAll(sortNodes(datas, defaultExpandLevel));
        notifyDataSetChanged();
    }

    public List<Node> getAllNodes() {
        return mAllNodes;
    }

    /**
     * Ticks or unticks the node and every node under it; a group above becomes ticked when all
     * its members are, and unticked otherwise.
     */
    public void setChecked(Node node, boolean checked) {
        setCheckedDown(node, checked);
        Node parent = node.getParent();
        while (parent != null) {
            boolean all = true;
            for (Node child : parent.getChildren()) {
                if (!child.isChecked()) {
                    all = false;
                    break;
                }
            }
            parent.setChecked(all);
            parent = parent.getParent();
        }
        notifyDataSetChanged();
    }

    private void setCheckedDown(Node node, boolean checked) {
        node.setChecked(checked);
        for (Node child : node.getChildren()) {
            setCheckedDown(child, checked);
        }
    }

    private void expandOrCollapse(int position) {
        if (position < 0 || position >= mNodes.size()) {
            return;
        }
        Node node = mNodes.get(position);
        if (node != null && !node.isLeaf()) {
            node.setExpand(!node.isExpand());
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        refreshVisible();
        super.notifyDataSetChanged();
    }

    private void refreshVisible() {
        mNodes.clear();
        for (Node node : mAllNodes) {
            setNodeIcon(node);
            if (mSearchMode || node.isParentExpand()) {
                mNodes.add(node);
            }
        }
    }

    private void setNodeIcon(Node node) {
        if (!node.isLeaf()) {
            node.setIcon(node.isExpand() ? mIconExpand : mIconNoExpand);
        } else {
            node.setIcon(-1);
        }
    }

    /**
     * Links the nodes (a node's parent is the node whose id is its pId), then lists them in tree
     * order: each top node followed by the rows under it.
     */
    private static List<Node> sortNodes(List<Node> datas, int defaultExpandLevel) {
        List<Node> result = new ArrayList<Node>();
        if (datas == null) {
            return result;
        }
        Map<String, Node> byId = new HashMap<String, Node>();
        for (Node node : datas) {
            node.setParent(null);
            node.getChildren().clear();
            if (node.getId() != null && !byId.containsKey(node.getId())) {
                byId.put(node.getId(), node);
            }
        }
        for (Node node : datas) {
            Node parent = node.getpId() == null ? null : byId.get(node.getpId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        for (Node node : datas) {
            if (node.getParent() == null) {
                addNode(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int currentLevel) {
        result.add(node);
        node.setLevel(currentLevel - 1);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, currentLevel + 1);
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        int indent = (int) (node.getLevel() * 15 * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
                convertView.getPaddingBottom());
        return convertView;
    }

    /**
     * Draws one row for the node.
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
