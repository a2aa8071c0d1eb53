package com.velvatra.common.widget.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Node of a tree list, built from a TreeEntity. It knows its parent and children, whether it is
 * expanded, and keeps its check state in getCheckBoxMap() under its own id (false at first).
 */
public class Node {

    private final String id;
    private final String pId;
    private final String label;
    private final boolean leaf;
    private final TreeEntity<?> dataBean;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();
    private boolean isExpand;
    private final Map<String, Boolean> checkBoxMap = new HashMap<String, Boolean>();

    public Node(TreeEntity<?> entity) {
        this.id = entity.getId();
        this.pId = entity.getpId();
        this.label = entity.getLabel();
        this.leaf = entity.isLeaf();
        this.dataBean = entity;
        checkBoxMap.put(id, false);
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getLabel() {
        return label;
    }

    public TreeEntity<?> getDataBean() {
        return dataBean;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * A leaf holds an item itself (its entity was marked as leaf); other nodes group leaves.
     */
    public boolean isLeaf() {
        return leaf;
    }

    /**
     * Depth in the tree: 0 for a top-level node.
     */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * Icon of a group row: an arrow down when expanded, pointing right when collapsed; 0 for a
     * leaf.
     */
    public int getIcon() {
        if (leaf) {
            return 0;
        }
        return isExpand ? android.R.drawable.arrow_down_float : android.R.drawable.ic_media_play;
    }

    public Map<String, Boolean> getCheckBoxMap() {
        return checkBoxMap;
    }
}
