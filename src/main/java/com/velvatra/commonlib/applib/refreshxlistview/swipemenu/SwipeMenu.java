/*
 * Collects one row's swipe menu buttons in the order they are added, tagged with the list view
 * type they were built for, so a recycled row can keep its menu when the type still matches and
 * rebuild it otherwise.
 */
package com.velvatra.commonlib.applib.refreshxlistview.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 填入按钮，按添加顺序从左到右排列。
 */
public class SwipeMenu {

    private final Context mContext;
    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
    private final int mViewType;

    public SwipeMenu(Context context, int viewType) {
        mContext = context;
        mViewType = viewType;
    }

    public Context getContext() {
        return mContext;
    }

    /** 所在行的列表项类型 */
    public int getViewType() {
        return mViewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public SwipeMenuItem getMenuItem(int index) {
        return mItems.get(index);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
