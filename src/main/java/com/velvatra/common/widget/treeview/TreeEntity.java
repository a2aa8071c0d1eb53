package com.velvatra.common.widget.treeview;

import com.velvatra.common.widget.treeview.annotation.TreeNodeId;
import com.velvatra.common.widget.treeview.annotation.TreeNodeLabel;
import com.velvatra.common.widget.treeview.annotation.TreeNodePid;

/**
 * One row of data for a tree list: its id, the id of its parent (an id that no entity has, such as
 * "root" or "", makes it a top-level row), its label, whether it is a leaf, and the object it
 * stands for.
 */
public class TreeEntity<T> {

    @TreeNodeId
    private String id;
    @TreeNodePid
    private String pId;
    @TreeNodeLabel
    private String label;
    private boolean leaf;
    private T realData;

    public TreeEntity(String id, String pId, String label, T realData) {
        this.id = id;
        this.pId = pId;
        this.label = label;
        this.realData = realData;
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

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public T getRealData() {
        return realData;
    }
}
