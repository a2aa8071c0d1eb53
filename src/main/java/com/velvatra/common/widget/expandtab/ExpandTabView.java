/*
 * Builds a bar of equal-width tabs and opens each tab's panel under the bar in one shared popup.
 * setValue fills the parallel lists mTabs and mPanels; each tab's click calls toggle with its
 * index. toggle moves the panel into mPopupContent, a dimmed full-size frame inside the
 * PopupWindow, and records the tab in mOpenIndex. onPressBack undoes all of this, and setValue
 * calls it first so no stale index survives a rebuild.
 */
package com.velvatra.common.widget.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar of tabs, each opening a drop-down panel under the bar. setValue gives the titles and the
 * panel views, index for index. A tap on a tab opens its panel, a second tap or a tap beside the
 * panel closes it; onPressBack closes an open panel and says whether there was one.
 */
public class ExpandTabView extends LinearLayout {

    /**
     * Index i of mTabs and index i of mPanels always belong to the same tab.
     */
    private final List<TextView> mTabs = new ArrayList<TextView>();
    private final List<View> mPanels = new ArrayList<View>();
    private PopupWindow mPopupWindow;
    private FrameLayout mPopupContent;
    /**
     * -1 while no panel is open. setTabSelected ignores -1, so it can be passed safely.
     */
    private int mOpenIndex = -1;

    public ExpandTabView(Context context) {
        super(context);
        init();
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        mPopupContent = new FrameLayout(getContext());
        // A tap on the dimmed area beside the panel closes it.
        mPopupContent.setBackgroundColor(Color.parseColor("#80000000"));
        mPopupContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressBack();
            }
        });
        mPopupWindow = new PopupWindow(mPopupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Because the popup is not focusable, the back key reaches the host. The host must call
        // onPressBack to close the panel.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
    }

    public void setValue(List<String> titles, List<View> views) {
        // Closing first keeps mOpenIndex from referring to a tab that removeAllViews is about to
        // drop.
        onPressBack();
        removeAllViews();
        mTabs.clear();
        mPanels.clear();
        // Unmatched entries are dropped. For example, three titles with two views build two tabs.
        int count = Math.min(titles.size(), views.size());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(0, padding, 0, padding);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(Color.parseColor("#333333"));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            mTabs.add(tab);
            mPanels.add(views.get(i));
        }
    }

    private void toggle(int index) {
        // A second tap on the tab that is already open closes it.
        if (mOpenIndex == index) {
            onPressBack();
            return;
        }
        // The frame holds one panel at a time, so the previous tab's panel is taken out first.
        mPopupContent.removeAllViews();
        View panel = mPanels.get(index);
        // A view can have only one parent, so addView would throw if the panel were still attached
        // somewhere else.
        if (panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // A clickable panel consumes its own taps, so they do not fall through to mPopupContent,
        // whose click closes the popup.
        panel.setClickable(true);
        mPopupContent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The old tab is unselected before mOpenIndex changes.
        setTabSelected(mOpenIndex, false);
        mOpenIndex = index;
        setTabSelected(index, true);
        // When switching between tabs the popup stays shown and only its content changes.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(this);
        }
    }

    private void setTabSelected(int index, boolean selected) {
        if (index >= 0 && index < mTabs.size()) {
            mTabs.get(index).setSelected(selected);
        }
    }

    /**
     * Closes the open panel.
     *
     * @return true when a panel was open
     */
    public boolean onPressBack() {
        // Returns false only when no tab is open and the popup is hidden, so the host knows the
        // back press was not used.
        if (mOpenIndex < 0 && !mPopupWindow.isShowing()) {
            return false;
        }
        setTabSelected(mOpenIndex, false);
        mOpenIndex = -1;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // Removing the panel frees its parent, so the next toggle can attach it again.
        mPopupContent.removeAllViews();
        return true;
    }

    /**
     * An index outside the tabs is ignored, here and in setTextColor.
     */
    public void setTitle(String title, int index) {
        if (index >= 0 && index < mTabs.size()) {
            mTabs.get(index).setText(title);
        }
    }

    public void setTextColor(int index, int color) {
        if (index >= 0 && index < mTabs.size()) {
            mTabs.get(index).setTextColor(color);
        }
    }
}
