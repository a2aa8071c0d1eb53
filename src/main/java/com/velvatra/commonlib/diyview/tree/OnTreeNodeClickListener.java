/*
 * Callback told which tree node was clicked and its list position.
 */
package com.velvatra.commonlib.diyview.tree;

public interface OnTreeNodeClickListener {

    void onClick(Node node, int position);
}
