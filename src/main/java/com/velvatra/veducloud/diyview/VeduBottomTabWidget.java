/*
 * A horizontal bottom tab bar built entirely in `init`. Labels come from a string array and icons
 * from a typed array chosen by client type. One inflated item view per label is added with equal
 * weight. Each item's text view is tagged with its index, and `setTabsDisplay` compares these tags
 * to check and colour one tab and grey the others. A tap notifies the listener and then highlights
 * the tab. Each tab also has an indicator image that can be shown or hidden. `onMeasure` enlarges
 * the measured size to exact specs and the background height.
 */
package com.velvatra.veducloud.diyview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页底部tab item自定义效果
 */
public class VeduBottomTabWidget extends LinearLayout {
	private static final String TAG = VeduBottomTabWidget.class.getName();
	
	private CharSequence[] mLabels;
	private int[] mDrawableIds;
	/**
	 * These three lists are filled in the same loop, so index i in each refers to the same tab.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();
	private OnTabSelectedListener mTabListener;

	public VeduBottomTabWidget(Context context) {
		super(context);
		init(context);
	}

	public VeduBottomTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public VeduBottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
	
	private void init(Context context){
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		
		mLabels = getResources().getStringArray(R.array.vedu_bottom_tab_labels);
		// This starting value is the same as the teacher branch; the check below only swaps in the
		// student icon array.
		int resId = R.array.vedu_bottom_tab_resids;
		if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER))
		{
			resId = R.array.vedu_bottom_tab_resids;
		} else
		{
			resId = R.array.vedu_bottom_tab_resids_student;
		}
		TypedArray tab_arr = getResources().obtainTypedArray(resId);
		int count = tab_arr.length();
		mDrawableIds = new int[count];
		for (int i = 0; i < count; i++) {
			// Entries that are not resource references come back as 0, which sets no top icon.
			mDrawableIds[i] = tab_arr.getResourceId(i, 0);
		}
		tab_arr.recycle();
		
		LayoutInflater factory = LayoutInflater.from(context);
		// The tab count comes from the labels, and icons are read with the same index, so the
		// chosen icon array needs at least that many entries.
		final int size = mLabels.length;
		Resources resource = getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
		// e.g. 1080 pixels wide with 5 labels gives 216 pixels per tab. Weight 1 then shares any
		// leftover space evenly.
		int view_width = metrics.widthPixels / size;
		// One params object is shared by every tab view.
		LayoutParams params = new LayoutParams(
				view_width, 
				LayoutParams.MATCH_PARENT);
		params.weight = 1f;
		params.gravity = Gravity.CENTER;
		for(int i = 0; i < size; i++){
			final int index = i;
			View parentView = factory.inflate(R.layout.layout_bottom_tab_item, null);
			CheckedTextView itemName = (CheckedTextView) parentView.findViewById(R.id.item_name);
			itemName.setCompoundDrawablesWithIntrinsicBounds(0, mDrawableIds[i], 0, 0);
			itemName.setText(mLabels[i]);
			itemName.setTag(index);
			addView(parentView, params);
			
			mViewList.add(parentView);
			mCheckedList.add(itemName);
			
			ImageView indicateImg = (ImageView) parentView.findViewById(R.id.indicate_img);
			mIndicateImgs.add(indicateImg);
			
			parentView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Indices above 2 are shifted down by one before being reported: 0, 1 and 2
					// pass through unchanged, 3 becomes 2 and 4 becomes 3.
					if(mTabListener != null){
						//这里需要去掉添加的页面
						mTabListener.onTabSelected(index > 2 ? index - 1 : index);
					}
					// The highlight uses the unshifted view index and runs after the listener
					// call.
					setTabsDisplay(index);
				}
			});
		}
		
		//默认选中第一项
		setTabsDisplay(0);
	}
	
	/**
	 * 控制指示点
	 * 
	 * @param position
	 * @param display
	 */
	public void setIndicateDisplay(int position, boolean display){
		int size = mIndicateImgs.size();
		// A position past the last tab is ignored.
		if(size <= position) return;
		ImageView indicateImg = mIndicateImgs.get(position);
		indicateImg.setVisibility(display ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 设定选中项
	 * 
	 * @param index
	 */
	public void setTabsDisplay(final int index) {
		int size = mCheckedList.size();
		for(int i = 0; i < size; i++){
			CheckedTextView checkedTextView = mCheckedList.get(i);
			
			// Tags were set to Integer indices in `init`, so this matches only the tab added at
			// `index`. An index with no tab leaves every tab unchecked.
			if(((Integer) checkedTextView.getTag()).intValue() == index){
				// Reached only when a tag matches, so `index` is a valid label index here.
				Log.i(TAG, mLabels[index] + " is selected...");
				
				checkedTextView.setChecked(true);
				// Student clients get green and every other client type gets blue; unselected tabs
				// are grey.
				checkedTextView.setTextColor(Color.parseColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? "#62C095" : "#5dbdef"));
			}else{
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(Color.parseColor("#A3B5C7"));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize =	MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// A non-exact spec counts as 0. Width then falls back to the measured width, and height to
		// the larger of the measured height and the background's intrinsic height.
		if (widthSpecMode != MeasureSpec.EXACTLY) {
			widthSpecSize = 0;
		}

		if (heightSpecMode != MeasureSpec.EXACTLY) {
			heightSpecSize = 0;
		}

		int width =  Math.max(getMeasuredWidth(), widthSpecSize);
		// `getBackground` is not null here unless the background is later removed, because `init`
		// sets a background colour.
		int height = Math.max(Math.max(getMeasuredHeight(), getBackground().getIntrinsicHeight()), heightSpecSize);
		setMeasuredDimension(width, height);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabListener = listener;
	}
	
	/**
	 * 自定义tab点击事件
	 */
	public interface OnTabSelectedListener {
		/**
		 * Receives the shifted index, not the raw view position.
		 */
		void onTabSelected(int tabIndex);
	}
}
