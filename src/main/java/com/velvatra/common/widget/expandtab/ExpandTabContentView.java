/*
 * Shows a list of choices for one tab and reports the row the user taps. setData rebuilds
 * mEntities, and the inner adapter reads that list together with mSelectedIndex to draw the rows.
 * A tap stores the row index, redraws so the row is marked, then passes that row's ExpandEntity to
 * the listener. Calling setData clears the mark.
 */
package com.velvatra.common.widget.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of choices for one tab of an ExpandTabView. setData pairs each label with the
 * object at the same index; a tap marks the row and hands its ExpandEntity to the OnSelectListener.
 */
public class ExpandTabContentView extends LinearLayout {

    /**
     * Row i of the ListView shows entry i of this list, so a click position indexes it directly.
     */
    private final List<ExpandEntity> mEntities = new ArrayList<ExpandEntity>();
    private ListView mListView;
    private ContentAdapter mAdapter;
    /**
     * -1 means no row is marked. setData resets it because an old index could point at a different
     * or missing row.
     */
    private int mSelectedIndex = -1;
    private OnSelectListener mOnSelectListener;

    public ExpandTabContentView(Context context) {
        super(context);
        init(context);
    }

    public ExpandTabContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors run this, so the list and adapter exist before setData or any tap.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        mListView = new ListView(context);
        // A transparent cache hint keeps the ListView from painting a solid colour behind the rows
        // while it scrolls.
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mAdapter = new ContentAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the redraw so that getView colours the new row. The
                // listener runs only after that.
                mSelectedIndex = position;
                mAdapter.notifyDataSetChanged();
                if (mOnSelectListener != null) {
                    // The list has no header views, so the click position is already an index into
                    // mEntities.
                    mOnSelectListener.onItemSeleted(mEntities.get(position));
                }
            }
        });
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param labels labels shown, labels[i] standing for datas.get(i)
     */
    public <T> void setData(String[] labels, List<T> datas) {
        mEntities.clear();
        mSelectedIndex = -1;
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                // Labels decide how many rows there are. For example, three labels with two datas
                // give a third entity holding null. Extra datas are ignored, and null labels leave
                // the list empty.
                Object data = (datas != null && i < datas.size()) ? datas.get(i) : null;
                mEntities.add(new ExpandEntity(labels[i], data));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }

    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEntities.size();
        }

        @Override
        public ExpandEntity getItem(int position) {
            return mEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its padding, gravity and size, so only a newly created TextView
            // is set up.
            TextView item = (TextView) convertView;
            if (item == null) {
                item = new TextView(getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
                // The left padding is four thirds of 12dp, which is 16dp. At density 2, for
                // example, 24px becomes 32px on the left.
                item.setPadding(padding * 4 / 3, padding, padding, padding);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            item.setText(getItem(position).getLabel());
            // The colour is set on every bind because a recycled TextView still carries the colour
            // of the row it showed before.
            item.setTextColor(position == mSelectedIndex ? Color.parseColor("#58b8e8") : Color.parseColor("#333333"));
            return item;
        }
    }

    /**
     * 选中某一项的回调
     */
    public interface OnSelectListener {
        void onItemSeleted(ExpandEntity mSeletedItem);
    }
}
