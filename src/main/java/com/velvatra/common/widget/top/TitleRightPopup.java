/*
 * Shows a drop-down menu whose rows are ActionItems, in a ListView inflated from a layout.
 * addAction and cleanAction change mActionItems and refresh the adapter. A tap closes the window
 * and then reports the item and its position. show places the window below an anchor, aligned with
 * the anchor's right edge.
 */
package com.velvatra.common.widget.top;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that drops down at the right end of a title bar. Entries are added with addAction and
 * reported by position, in the order they were added, to the OnItemOnClickListener; a tap also
 * closes the menu.
 */
public class TitleRightPopup extends PopupWindow {

    /**
     * The width is converted to pixels by dp at construction time.
     */
    private static final int POPUP_WIDTH_DP = 150;

    private final Context mContext;
    private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private final ListView mListView;
    private final ActionAdapter mAdapter = new ActionAdapter();
    private OnItemOnClickListener mItemOnClickListener;

    public TitleRightPopup(Context context) {
        super(context);
        // mContext must be set before setWidth, because dp reads the display metrics through it.
        this.mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.layout_title_right_popup, null);
        setContentView(content);
        setWidth(dp(POPUP_WIDTH_DP));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, touchable outside, and given a background, the window closes on a tap outside
        // it or on the back key.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mListView = (ListView) content.findViewById(R.id.title_popup_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is already closed when the listener runs.
                dismiss();
                if (mItemOnClickListener != null) {
                    // The list has no headers, so position is the entry's index in the order
                    // addAction added it.
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * A null action is ignored.
     */
    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void cleanAction() {
        mActionItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    /**
     * Shows the menu under the anchor, its right edge near the anchor's right edge.
     */
    public void show(View anchor) {
        // For example, with an anchor 100px wide and density 2, the width is 300px and dp(5) is
        // 10px. That gives xOff = 100 - 300 - 10 = -210, so the menu's right edge sits 10px left
        // of the anchor's right edge.
        int xOff = anchor.getWidth() - getWidth() - dp(5);
        showAsDropDown(anchor, xOff, 0);
    }

    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mActionItems.size();
        }

        @Override
        public ActionItem getItem(int position) {
            return mActionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_title_right_popup_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title_popup_item_text);
            ActionItem item = getItem(position);
            title.setText(item.mTitle);
            if (item.mDrawable != null) {
                // setCompoundDrawables uses the drawable's bounds as they are, so each icon is
                // given a 20dp square first.
                int size = dp(20);
                item.mDrawable.setBounds(0, 0, size, size);
            }
            // This is also called when there is no icon, so a recycled row drops the icon it
            // showed before.
            title.setCompoundDrawables(item.mDrawable, null, null, null);
            return convertView;
        }
    }

    /**
     * 菜单项点击的回调
     */
    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
