/*
 * Keeps its children in step with a BaseAdapter. setAdapter moves the observer from the old
 * adapter to the new one and builds the children at once. Later change or invalidation reports
 * rebuild them through fillChildren. Each rebuild removes every child and adds one new view per
 * item.
 */
package com.zenvotra.estudent.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Wrapping row layout (see the veducloud DynamicLoadingLayout) filled from an ordinary
 * BaseAdapter: one child per item, rebuilt whenever the adapter reports a change.
 */
public class DynamicLoadingLayout extends com.velvatra.veducloud.main.adapter.DynamicLoadingLayout {

    private BaseAdapter mListAdapter;

    /**
     * Both a change and an invalidation lead to the same full rebuild.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public DynamicLoadingLayout(Context context) {
        super(context);
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // layout.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
        }
        mListAdapter = adapter;
        if (mListAdapter != null) {
            mListAdapter.registerDataSetObserver(mObserver);
        }
        fillChildren();
    }

    private void fillChildren() {
        setAddChildType(true);
        // The old children are cleared even when the adapter is null, so a null adapter leaves the
        // layout empty.
        removeAllViews();
        if (mListAdapter == null) {
            return;
        }
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            // Passing a null convertView means nothing is recycled; every rebuild creates new
            // views.
            View child = mListAdapter.getView(i, null, this);
            // A null child is skipped, so the child count can be lower than getCount.
            if (child != null) {
                addView(child);
            }
        }
    }
}
