package com.velvatra.common.widget.treeview.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.widget.treeview.Node;
import com.velvatra.common.widget.treeview.TreeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that shows a tree as a flat list. setTreeEntity links the entities into nodes by id and
 * parent id, expands the nodes above getDefaultExpandLevel(), and lists the visible nodes in tree
 * order; getAllData() is that visible list. A tap on a group row expands or collapses it when
 * allowExpandOrCollapse() says so; every tap is reported to the OnTreeNodeClickListener.
 * Subclasses bind rows in fillAdapterData and pick the row layout (index into the layout ids) in
 * adapterItemViewType.
 */
public abstract class TreeListViewAdapter extends CommonAdapter<Node> {

    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(AbsListView view, int[] layoutIds) {
        super(view, layoutIds);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (parent instanceof ListView) {
                    position -= ((ListView) parent).getHeaderViewsCount();
                }
                if (position < 0 || position >= getCount()) {
                    return;
                }
                Node node = getItem(position);
                if (allowExpandOrCollapse() && !node.isLeaf()) {
                    expandOrCollapse(node, position);
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    /**
     * Levels shown expanded at first: 0 shows only top-level rows, 1 also their children.
     */
    public abstract int getDefaultExpandLevel();

    public abstract boolean allowExpandOrCollapse();

    public abstract int adapterItemViewType(int position);

    public abstract void fillAdapterData(ViewHolder mHolder, Node item, boolean isScrolling);

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    public void setTreeEntity(List<TreeEntity> entities) {
        List<Node> roots = new ArrayList<Node>();
        if (entities != null) {
            List<Node> nodes = new ArrayList<Node>();
            Map<String, Node> byId = new HashMap<String, Node>();
            for (TreeEntity<?> entity : entities) {
                Node node = new Node(entity);
                nodes.add(node);
                byId.put(node.getId(), node);
            }
            for (Node node : nodes) {
                Node parent = byId.get(node.getpId());
                if (parent != null && parent != node) {
                    node.setParent(parent);
                    parent.getChildren().add(node);
                } else {
                    roots.add(node);
                }
            }
        }
        int expandLevel = getDefaultExpandLevel();
        List<Node> visible = new ArrayList<Node>();
        for (Node root : roots) {
            addVisible(root, expandLevel, visible);
        }
        setData(visible);
    }

    private void addVisible(Node node, int expandLevel, List<Node> visible) {
        node.setExpand(node.getLevel() < expandLevel);
        visible.add(node);
        for (Node child : node.getChildren()) {
            if (node.isExpand()) {
                addVisible(child, expandLevel, visible);
            } else {
                child.setExpand(child.getLevel() < expandLevel);
            }
        }
    }

    /**
     * Opens or closes a group row in place, so rows the caller removed from getAllData() stay
     * removed.
     */
    private void expandOrCollapse(Node node, int position) {
        List<Node> visible = getAllData();
        if (node.isExpand()) {
            node.setExpand(false);
            int level = node.getLevel();
            int next = position + 1;
            while (next < visible.size() && visible.get(next).getLevel() > level) {
                visible.remove(next);
            }
        } else {
            node.setExpand(true);
            List<Node> shown = new ArrayList<Node>();
            for (Node child : node.getChildren()) {
                collectExpanded(child, shown);
            }
            visible.addAll(position + 1, shown);
        }
        notifyDataSetChanged();
    }

    private void collectExpanded(Node node, List<Node> shown) {
        shown.add(node);
        if (node.isExpand()) {
            for (Node child : node.getChildren()) {
                collectExpanded(child, shown);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return adapterItemViewType(position);
    }

    @Override
    public void convert(ViewHolder holder, Node node, boolean isScrolling) {
        fillAdapterData(holder, node, isScrolling);
    }

    /**
     * 树节点点击的回调
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }
}
