/*
 * Floating group-name header that paints one view supplied from outside instead of its own
 * children. redrawView stores the view and invalidates, so the next onDraw draws it through
 * drawChild. Only the one-argument constructor inflates the header layout.
 */
package com.velvatra.common.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvotra.veducloud.R;

/**
 * 通讯录组名称悬浮
 */
public class TreeHeaderView extends LinearLayout {

	private View mDrawView;

	public TreeHeaderView(Context context) {
		super(context);
		init(context);
	}

	public TreeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TreeHeaderView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	private void init(Context context){
		// 加载悬浮View
		LayoutInflater.from(context).inflate(R.layout.activity_treeheader_layout, this);
	}

	/**
	 * Passing null clears the stored view, so nothing extra is painted.
	 */
	public void redrawView(View view){
		mDrawView = view;
		invalidate();
	}

	
	@Override
	public void onDraw(Canvas canvas){
		if (mDrawView != null) {
			drawChild(canvas, mDrawView, getDrawingTime());
		}
	}

}
