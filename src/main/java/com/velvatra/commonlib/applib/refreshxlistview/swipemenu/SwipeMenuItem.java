/*
 * Settable description of one menu button; SwipeMenuXListView turns each item into a TextView and
 * adds up every item's width to get how far a row can slide.
 */
package com.velvatra.commonlib.applib.refreshxlistview.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：文字、文字颜色与大小(sp)、背景和宽度(像素)。
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String title;
    private int titleColor;
    /**
     * Size in sp; 0 or less leaves the TextView's default text size.
     */
    private int titleSize;
    /**
     * Null keeps the button's default background.
     */
    private Drawable background;
    /**
     * Width in pixels; it becomes the button's exact width and part of the row's menu width.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
