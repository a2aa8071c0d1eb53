/*
 * Builds the children of a DynamicLoadingLayout from the count and views a subclass supplies, then
 * reattaches any stored click and long-click listeners to the new children. notifyDataSetChanged
 * sets a static flag on the layout class, then rebuilds the layout stored by the last
 * notifyDynamicLoadingLayout call, so that call must come first. A rebuild clears the layout, adds
 * one view per position from getView, then rebinds the listeners. The base count, item and view
 * methods return 0 or null, so subclasses override them.
 */
package com.velvatra.veducloud.main.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class DynamicLoadingAdapter{

	private DynamicLoadingLayout myDynamicLoadingLayout;
	private View myView;
	private ViewGroup myViewGroup;
	private DynamicOnItemClickListener listener;
	private DynamicOnItemLongClickListener longListener;
	private String TAG=DynamicLoadingAdapter.class.getSimpleName();
	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

	private final void addItemViews(){
		myDynamicLoadingLayout.removeAllViews();
		// getCount is re-read on every pass, so the loop adds exactly as many views as the
		// subclass reports.
		for(int i=0;i<getCount();i++){
			View viewItem=getView(i, myView, myViewGroup);
			myDynamicLoadingLayout.addView(viewItem, i);
		}
	}
	
	public void notifyDataSetChanged(){
		DynamicLoadingLayout.setAddChildType(true);
		notifyDynamicLoadingLayout(myDynamicLoadingLayout);
	}

    public void notifyDynamicLoadingLayout(DynamicLoadingLayout layout) {
		this.myDynamicLoadingLayout=layout;
		myDynamicLoadingLayout.removeAllViews();
		addItemViews();
		// Rebinding is needed because the children were just replaced, and the new views carry no
		// listeners.
		if(listener!=null){
			setOnItemClickListener(listener);
		}

		if (longListener != null) {
			setOnItemLongClickListener(longListener);
		}
	}
	
	
	public void setOnItemClickListener(DynamicOnItemClickListener listener){
		this.listener=listener;
		 // This walks the layout's current children, so a layout must already be set or the call
		 // fails on a null layout.
		 for(int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
			// A final copy of the loop index is captured so each anonymous listener reports its
			// own position.
			final int position;
	        position = i;
	        View view = myDynamicLoadingLayout.getChildAt(i);
	        view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Log.i(TAG, "当前Item的值 : " + position);
	                if(listener!=null){
	                	// The parent is passed as null and the id argument carries getCount(), the
	                	// item total, not a per-item id.
	                	listener.onItemClick(null, v, position, getCount());
	                }
	            }
	        });
	    }  
	}

	public void setOnItemLongClickListener(DynamicOnItemLongClickListener listener) {
		this.longListener = listener;
		for (int i = 0; i < myDynamicLoadingLayout.getChildCount(); i++) {
			final int position;
			position = i;
			View view = myDynamicLoadingLayout.getChildAt(i);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onItemLongClick(null, v, position, getCount());
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});
		}
	}
}
