/*
 * A popup window listing play-list entries. Each entry is an ActionItem that pairs display text
 * with a data payload. Adding or clearing items marks the list dirty, and `show` rebuilds the
 * adapter only then, before placing the popup. Tapping a row stores it as the selection, dismisses
 * the popup and hands the item and its position to the listener. Rows are drawn white except the
 * selected one, whose colour depends on the client type.
 */
package com.velvatra.veducloud.diyview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;

public class PlayListPopup extends PopupWindow {

	private Context mContext;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	/**
	 * Set by `addAction` and `cleanAction`; `show` rebuilds the adapter only while this is true,
	 * and `populateActions` clears it. It starts false, so no adapter is set until an item has
	 * been added.
	 */
	private boolean mIsDirty;
	
	// 窗口布局相关设置
	private int popupGravity = Gravity.NO_GRAVITY;
	private int mScreenWidth, mScreenHeight;
	private ListView mListView;
	/**
	 * Index of the row drawn in the highlight colour; starts at 0 and is changed by
	 * `setSelectedIndex` or by a row tap.
	 */
	private int mSlectedIndex;

	private OnItemOnClickListener mItemOnClickListener;

	
	public PlayListPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PlayListPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayListPopup(Context context) {
		super(context);
		init(context);
	}

	public static class ActionItem<T> {
		private String desc;// 显示文字
		private T realData;

		public ActionItem(String desc, T realData) {
			this.desc = desc;
			this.realData = realData;
		}

		public String getDesc() {
			return desc;
		}

		public T getRealData() {
			return realData;
		}
	}

	class ViewHolder {
		TextView title;
	}

	public void init(Context context) {
		mContext = context;
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_popwindow, null));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		// Height is the screen width minus twice the min_size dimension, e.g. 1080 - 2 × 48 = 984
		// pixels.
		setHeight(AppUtil.getScreenWidth(mContext) - (int)mContext.getResources().getDimension(R.dimen.min_size) * 2);
		setAnimationStyle(R.style.PopuWindow_Anim);

		// Must run after `setContentView`, because `initUI` finds the list inside the content
		// view.
		initUI();
	}

	/**
	 * 设置你当前播放列表序号
	 * @param selectIndex
	 */
	public void setSelectedIndex(int selectIndex) {
		mSlectedIndex = selectIndex;
	}

	private void initUI() {
		mListView = (ListView) getContentView().findViewById(R.id.pop_listView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item passed to the listener is read from `mActionItems` at the tapped
				// position, which matches the adapter's order.
				mSlectedIndex = position;
				dismiss();
				
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		
	}

	public void show(View anchor) {
		if (mIsDirty) populateActions();

		int anchor_top = (int) mContext.getResources().getDimension(R.dimen.min_size);
		mScreenWidth = AppUtil.getScreenWidth(mContext);
		mScreenHeight = AppUtil.getScreenHeight(mContext);

		// x is the screen width minus the list's current width, and y is the min_size dimension.
		showAtLocation(anchor, popupGravity, mScreenWidth - mListView.getWidth(),  anchor_top);
	}

	private void populateActions() {
		mIsDirty = false;

		// The adapter reads `mActionItems` directly, so its count and rows always reflect the list
		// as it is when it binds.
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(int index, View itemView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled: a new row is inflated and tagged with a ViewHolder only when
				// no old view is offered.
				if (itemView == null) {
					holder = new ViewHolder();
					itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_popwindow_item, null); 
					holder.title = (TextView) itemView.findViewById(R.id.header_pop_title);  
					itemView.setTag(holder);
				}else{   
					holder = (ViewHolder) itemView.getTag();   
				}
				
				// 内容
				ActionItem item = mActionItems.get(index);
				// The text colour below is set on every bind, because a recycled row keeps
				// whatever colour it last had.
				holder.title.setText(item.desc);
				
				// 选中
			    if(AppUtil.getClientType(mContext).equals(ClientType.TEACHER)){
			    	if (index == mSlectedIndex) {
						holder.title.setTextColor(mContext.getResources().getColor(R.color.main_color));
					}  else {
						holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
					}
			    } else
			    {
			    	if (index == mSlectedIndex) {
						holder.title.setTextColor(Color.parseColor("#62C095"));
					}  else {
						holder.title.setTextColor(mContext.getResources().getColor(R.color.white));
					}
			    }
				
				return itemView;  
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public int getCount() {
				return mActionItems.size();
			}
		};
		mListView.setAdapter(adapter);

	}

	public void addAction(ActionItem action) {
		// Null is ignored, and duplicates are kept.
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public void cleanAction() {
		// Clearing an already empty list leaves the dirty flag as it was.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 根据位置得到某项
	 * 
	 * @param position
	 * @return
	 */
	public ActionItem getAction(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);
	}

	/**
	 * 设置监听事件
	 * 
	 */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

}
