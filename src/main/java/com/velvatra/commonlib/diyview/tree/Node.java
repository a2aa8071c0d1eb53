package com.velvatra.commonlib.diyview.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a tree list: a group (isParent) or a member under the group whose id is its pId
 * ("-1" for the top). It carries the shown name, phone and count text, the member's own data
 * (getBean), and its place in the tree as TreeListViewAdapter builds it: parent, children,
 * level, whether it is open, whether it is ticked, and its arrow icon (-1 for none).
 */
public class Node {

    private String id;
    private String pId;
    private String name;
    private String phone;
    private String showNum;
    private Object bean;
    /** A group row, as opposed to a member row. */
    public boolean isParent;

    private int level;
    private boolean isExpand;
    private boolean isChecked;
    private int icon = -1;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(String id, String pId, String name, String phone, boolean isParent) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.phone = phone;
        this.isParent = isParent;
    }

    public Node(String id, String pId, String name, String phone, String showNum, boolean isParent) {
        this(id, pId, name, phone, isParent);
        this.showNum = showNum;
    }

    public Node(String id, String pId, String name, String phone, boolean isParent, Object bean) {
        this(id, pId, name, phone, isParent);
        this.bean = bean;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getShowNum() {
        return showNum;
    }

    public Object getBean() {
        return bean;
    }

    /**
     * A top group row: a group with no parent group in the tree.
     */
    public boolean isRoot() {
        return isParent && parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Opens or closes the row; closing also closes every row under it.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getIcon() {
        return icon;
    }

    void setIcon(int icon) {
        this.icon = icon;
    }

    Node getParent() {
        return parent;
    }

    void setParent(Node parent) {
        this.parent = parent;
    }

    List<Node> getChildren() {
        return children;
    }

    /**
     * Open when the row and all rows above it are open, so its children show.
     */
    boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
