/*
 * Fills a DynamicLoadingLayout with one child view per item, like a list adapter without
 * recycling. Subclasses supply getCount and getView. notifyDynamicLoadingLayout stores the target
 * layout, rebuilds all children and re-attaches any stored click and long-click listeners;
 * notifyDataSetChanged repeats that on the stored layout. A layout must have been passed to
 * notifyDynamicLoadingLayout before notifyDataSetChanged or either listener setter is called.
 */
package com.velvatra.common.app.adapter.attence;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.veducloud.main.adapter.DynamicLoadingLayout;

public class DynamicLoadingAdapter {
    private String TAG=DynamicLoadingAdapter.class.getSimpleName();

    /**
     * These defaults report no items, so a plain instance leaves the layout empty.
     */
    public int getCount() {
        return 0;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Never assigned in this class, so getView always receives null for both and subclasses
     * inflate a new view per item.
     */
    private View myView;
    private ViewGroup myViewGroup;

    private final void addItemViews() {
        myDynamicLoadingLayout.removeAllViews();
        for (int i = 0; i < getCount(); i++) {
            View mItemViews = getView(i, myView, myViewGroup);
            myDynamicLoadingLayout.addView(mItemViews, i);
        }
    }

    public void notifyDataSetChanged() {
        // Sets a static flag on DynamicLoadingLayout before the rebuild.
        DynamicLoadingLayout.setAddChildType(true);
        notifyDynamicLoadingLayout(myDynamicLoadingLayout);
    }

    private DynamicLoadingLayout myDynamicLoadingLayout;


    public void notifyDynamicLoadingLayout(DynamicLoadingLayout layout) {
        myDynamicLoadingLayout = layout;
        myDynamicLoadingLayout.removeAllViews();
        addItemViews();
        // Rebuilt children have no handlers, so the saved listeners are bound again.
        if (listener != null)
            setOnItemClickListener(listener);
        if (longListener!=null)
            setOnItemLongClickListener(longListener);
    }

    private DynamicOnItemClickListener listener;

    public void setOnItemClickListener(final DynamicOnItemClickListener listener) {
        this.listener = listener;
        for (int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
            final int position = i;
            View view = myDynamicLoadingLayout.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i(TAG,  "当前Item的值 : " + position);
                    if (listener!=null){
                        // The adapter argument is null, and the last argument carries the item
                        // count, not an id.
                        listener.onItemClick(null,v,position,getCount());
                    }
                }
            });
        }
    }

    private DynamicOnItemLongClickListener longListener;

    public void setOnItemLongClickListener(final DynamicOnItemLongClickListener listener) {
        this.longListener=listener;
        for (int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
            final int position = i;
            View view = myDynamicLoadingLayout.getChildAt(i);
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener!=null){
                        listener.onItemLongClick(null,v,position,getCount());
                    }
                    // Always consumes the long press, whatever the listener returns.
                    return true;
                }
            });
        }
    }
}
