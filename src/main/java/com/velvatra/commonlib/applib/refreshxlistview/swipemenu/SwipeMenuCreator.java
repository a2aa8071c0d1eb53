/*
 * Single-method callback that receives a SwipeMenu to fill in.
 */
package com.velvatra.commonlib.applib.refreshxlistview.swipemenu;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
