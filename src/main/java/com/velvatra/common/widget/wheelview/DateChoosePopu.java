/*
 * Shows a bottom-anchored popup of wheel pickers for year, month and day, plus hour and minute
 * when time display is on, and reports picks through two listener interfaces. showPop inflates the
 * layout, sets the content area to two fifths of the screen height, creates a full-width
 * PopupWindow, calls initWheelView to set every wheel to the current date and time, and wires the
 * buttons. Year and month change listeners rebuild the day adapter so the day range follows getDay
 * for the selected month. The wheel fields stay null until showPop runs, so showDays and the
 * handlers depend on it having been called, while showTime only stores its flag when called
 * earlier.
 */
package com.velvatra.common.widget.wheelview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.widget.wheelview.wheeladapter.NumericWheelAdapter;
import com.zenvotra.veducloud.R;

import java.util.Calendar;

public class DateChoosePopu {

	/**
	 * Both hold the last arguments passed to showPop; context is cast to Activity by the
	 * screen-size and window-alpha helpers, so it must be an Activity there.
	 */
	Context context;
	View view;
	private PopupWindow popupWindow;

	/**
	 * Number of visible rows per wheel; showPop replaces values below 1 with 5, so num 0 gives 5
	 * and num 7 gives 7.
	 */
	private int count = 5;
	/**
	 * Kept as a field so that a showTime call made before showPop still takes effect when
	 * initWheelView sets hour and minute visibility.
	 */
	private boolean isShowTime = false;
	private TextView nagetive_class;
	private TextView positive_class;
	private TextView noshow_layout;

	private WheelView wl_start_year;
	private WheelView wl_start_month;
	private WheelView wl_start_day;
	private WheelView wl_start_hour;
	private WheelView wl_start_minte;

	private LinearLayout showDialogLin;

	/**
	 * dayAdapter is replaced with a new object on every year or month change; the other adapters
	 * are built once per showPop.
	 */
	private NumericWheelAdapter yearAdapter;
	private NumericWheelAdapter monthAdapter;
	private NumericWheelAdapter dayAdapter;
	private NumericWheelAdapter hourAdapter;
	private NumericWheelAdapter minuteAdapter;

	/**
	 * 设置是否显示日选择，如果不需要只需传false即可，此方法需在showPop之后调用
	 * 
	 * @param isShowDays
	 * @return
	 */
	public DateChoosePopu showDays(boolean isShowDays) {
		if (isShowDays) {
			wl_start_day.setVisibility(View.VISIBLE);
		} else {
			wl_start_day.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 设置是否显示时间，如果不需要只需传false即可，默认是false
	 * 
	 * @param ShowTime
	 * @return
	 */
	public DateChoosePopu showTime(boolean ShowTime) {
		isShowTime = ShowTime;
		// 在showPop之前调用时滚轮尚未创建，由initWheelView根据isShowTime设置
		if (wl_start_hour == null || wl_start_minte == null) {
			return this;
		}
		if (isShowTime) {
			wl_start_hour.setVisibility(View.VISIBLE);
			wl_start_minte.setVisibility(View.VISIBLE);

		} else {
			wl_start_hour.setVisibility(View.GONE);
			wl_start_minte.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * 显示PopupWindows
	 * 
	 * @param view
	 * @param context
	 * @param num
	 *            设置显示滚轮的条目数
	 * @return
	 */
	public DateChoosePopu showPop(View view, Context context, int num) {

		if (num < 1) {
			count = 5;
		} else {
			count = num;
		}
		this.view = view;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 用于弹窗的view
		View popupWindowView = inflater.inflate(
				R.layout.dialog_pop_term_select, null);

		positive_class = (TextView) popupWindowView
				.findViewById(R.id.positive_class);
		nagetive_class = (TextView) popupWindowView
				.findViewById(R.id.nagetive_class);
		// Only student clients get green button text; other client types keep the layout's colour.
		if (AppUtil.getClientType(context).equals(ClientType.STUDENT)) {
			nagetive_class.setTextColor(context.getResources().getColor(
					R.color.student_style_green));
			positive_class.setTextColor(context.getResources().getColor(
					R.color.student_style_green));
		}

		showDialogLin = (LinearLayout) popupWindowView
				.findViewById(R.id.show_lin);

		// 弹窗内容区域高度取屏幕高度的2/5
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) showDialogLin
				.getLayoutParams();

		// Integer division runs before the multiply, so a height of 1920 gives 384 * 2 = 768, and
		// 1921 also gives 768 because the remainder is dropped.
		layoutParams.height = getScreenHeight() / 5 * 2;
		showDialogLin.setLayoutParams(layoutParams);

		// The width is the full screen width.
		popupWindow = new PopupWindow(popupWindowView, getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the popup dismiss it here; the four-argument showPop makes this the
		// caller's choice.
		popupWindow.setOutsideTouchable(true);

		// 初始化时间控件
		initWheelView(popupWindowView);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		// 监听确定按钮点击
		positive_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnResultClickListener != null) {
					// Wheel indexes are turned back into values: year index 24 gives 2024, and
					// month and day index 0 give 1. Hour and minute indexes equal their values
					// because those adapters start at 0.
					int n_year = wl_start_year.getCurrentItem() + 2000;
					int n_month = wl_start_month.getCurrentItem() + 1;
					int n_day = wl_start_day.getCurrentItem() + 1;
					// Hidden time wheels keep the item set in initWheelView, so with time display
					// off, hour and minute are the time the popup was opened.
					int n_hour = wl_start_hour.getCurrentItem();
					int n_min = wl_start_minte.getCurrentItem();
					mOnResultClickListener.lastTime(n_year, n_month, n_day,
							n_hour, n_min);
					// lastTime runs before onPositive, so the listener already has the values when
					// it decides whether to dismiss; this handler never dismisses the popup
					// itself.
					mOnResultClickListener.onPositive(popupWindow);

				}
			}
		});

		nagetive_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnResultClickListener != null) {
					// Cancel only notifies the listener; closing the popup is left to onNagetive.
					mOnResultClickListener.onNagetive(popupWindow);
				}
			}
		});

		// 设置取消弹框监听
		noshow_layout = (TextView) popupWindowView
				.findViewById(R.id.noshow_layout);
		noshow_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This tap closes the popup directly and calls no listener.
				popupWindow.dismiss();
			}
		});
		return this;
	}

	/**
	 * 显示PopupWindows
	 * 
	 * @param view
	 * @param context
	 * @param num
	 *            设置显示滚轮的条目数
	 * @return
	 */
	public DateChoosePopu showPop(View view, Context context, int num, boolean layoutIsDismiss) {

		// Follows the same steps as the three-argument showPop, except that layoutIsDismiss
		// decides outside-touch dismissal and whether the noshow_layout tap handler is attached.
		if (num < 1) {
			count = 5;
		} else {
			count = num;
		}
		this.view = view;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 用于弹窗的view
		View popupWindowView = inflater.inflate(
				R.layout.dialog_pop_term_select, null);

		positive_class = (TextView) popupWindowView
				.findViewById(R.id.positive_class);
		nagetive_class = (TextView) popupWindowView
				.findViewById(R.id.nagetive_class);
		if (AppUtil.getClientType(context).equals(ClientType.STUDENT)) {
			nagetive_class.setTextColor(context.getResources().getColor(
					R.color.student_style_green));
			positive_class.setTextColor(context.getResources().getColor(
					R.color.student_style_green));
		}

		showDialogLin = (LinearLayout) popupWindowView
				.findViewById(R.id.show_lin);

		// 弹窗内容区域高度取屏幕高度的2/5
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) showDialogLin
				.getLayoutParams();

		layoutParams.height = getScreenHeight() / 5 * 2;
		showDialogLin.setLayoutParams(layoutParams);

		popupWindow = new PopupWindow(popupWindowView, getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(layoutIsDismiss);

		// 初始化时间控件
		initWheelView(popupWindowView);
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		// 监听确定按钮点击
		positive_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnResultClickListener != null) {
					int n_year = wl_start_year.getCurrentItem() + 2000;
					int n_month = wl_start_month.getCurrentItem() + 1;
					int n_day = wl_start_day.getCurrentItem() + 1;
					int n_hour = wl_start_hour.getCurrentItem();
					int n_min = wl_start_minte.getCurrentItem();
					mOnResultClickListener.lastTime(n_year, n_month, n_day,
							n_hour, n_min);
					mOnResultClickListener.onPositive(popupWindow);

				}
			}
		});

		nagetive_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnResultClickListener != null) {
					mOnResultClickListener.onNagetive(popupWindow);
				}
			}
		});

		// 设置取消弹框监听
		if(layoutIsDismiss){
			// When layoutIsDismiss is false, no handler is set, so tapping noshow_layout does
			// nothing here.
			noshow_layout = (TextView) popupWindowView
					.findViewById(R.id.noshow_layout);
			noshow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		 
		return this;
	}

	/**
	 * The year and month the day wheel is sized for; the year and month listeners update them
	 * before rebuilding the day adapter.
	 */
	private int curMonth;
	private int curYear;

	private int currentItemMonth;
	private int currentItemYear;
	private int currentItemDay;

	/** 初始化本地时间控件 **/
	private void initWheelView(View view) {
		// The clock is read once; these values become the starting position of every wheel.
		Calendar c = Calendar.getInstance();
		curYear = c.get(Calendar.YEAR);
		curMonth = c.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		int curDate = c.get(Calendar.DATE);
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMin = c.get(Calendar.MINUTE);
		wl_start_year = (WheelView) view.findViewById(R.id.wl_start_year);
		wl_start_month = (WheelView) view.findViewById(R.id.wl_start_month);
		wl_start_day = (WheelView) view.findViewById(R.id.wl_start_day);

		wl_start_hour = (WheelView) view.findViewById(R.id.wl_start_hour);
		wl_start_minte = (WheelView) view.findViewById(R.id.wl_start_minte);

		if (isShowTime) {
			wl_start_hour.setVisibility(View.VISIBLE);
			wl_start_minte.setVisibility(View.VISIBLE);
		} else {
			wl_start_hour.setVisibility(View.GONE);
			wl_start_minte.setVisibility(View.GONE);
		}

		wl_start_year.setVisibleItems(count);
		wl_start_month.setVisibleItems(count);
		wl_start_day.setVisibleItems(count);

		wl_start_hour.setVisibleItems(count);
		wl_start_minte.setVisibleItems(count);

		// Covers 2000 to 2100 inclusive (101 items), so index = year - 2000; the +2000 in the
		// handlers relies on this base.
		yearAdapter = new NumericWheelAdapter(context, 2000,
				2100);
		yearAdapter.setLabel("年");
		wl_start_year.setViewAdapter(yearAdapter);
		yearAdapter.setTextColor(R.color.black);
		yearAdapter.setTextSize(18);
		wl_start_year.setCyclic(true);
		// All wheels share startScrollListener, so finishing a scroll on any of them reports the
		// full date and time.
		wl_start_year.addScrollingListener(startScrollListener);

		// 添加年份改变的监听，用来动态改变日满表，因为不同年份闰日数不同，还有单双月日数不同，这里要做一个动态改变
		wl_start_year.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the new item index, so index 24 sets curYear to 2024 before the day
				// range is recomputed.
				curYear = newValue + 2000;

				// 改变日
				initStartDayAdapter();
			}
		});

		monthAdapter = new NumericWheelAdapter(context, 1, 12,
				"%02d");
		monthAdapter.setLabel("月");
		wl_start_month.setViewAdapter(monthAdapter);
		monthAdapter.setTextColor(R.color.black);
		monthAdapter.setTextSize(18);

		wl_start_month.setCyclic(true);
		wl_start_month.addScrollingListener(startScrollListener);

		// 添加月份监听
		wl_start_month.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 1 sets curMonth to 2, so the rebuilt day wheel takes February's length for
				// curYear.
				curMonth = newValue + 1;
				// 改变日
				initStartDayAdapter();
			}
		});

		// Runs after curYear and curMonth are read from the clock, so the first day adapter fits
		// the current month, for example 28 days for February 2023.
		initStartDayAdapter();

		hourAdapter = new NumericWheelAdapter(context, 0, 23);
		hourAdapter.setLabel("时");
		wl_start_hour.setViewAdapter(hourAdapter);
		hourAdapter.setTextColor(R.color.black);
		hourAdapter.setTextSize(18);
		wl_start_hour.setCyclic(true);
		wl_start_hour.addScrollingListener(startScrollListener);

		minuteAdapter = new NumericWheelAdapter(context, 0, 59);
		minuteAdapter.setLabel("分");
		wl_start_minte.setViewAdapter(minuteAdapter);
		minuteAdapter.setTextColor(R.color.black);
		minuteAdapter.setTextSize(18);
		wl_start_minte.setCyclic(true);
		wl_start_minte.addScrollingListener(startScrollListener);

		// Positions are set only after every adapter is attached; the year and month indexes undo
		// the +2000 and +1 offsets.
		wl_start_year.setCurrentItem(curYear - 2000);
		wl_start_month.setCurrentItem(curMonth - 1);
		// curDate never exceeds the length of the current month, so this index fits the day
		// adapter built from curYear and curMonth.
		wl_start_day.setCurrentItem(curDate - 1);
		wl_start_hour.setCurrentItem(curHour);
		wl_start_minte.setCurrentItem(curMin);
	}

	public PopupWindow getPopupWindow() {

		return popupWindow;
	}

	private void initStartDayAdapter() {

		// The range is 1 to getDay, for example 1 to 29 for February 2024 and 1 to 30 for April.
		dayAdapter = new NumericWheelAdapter(context, 1,
				getDay(curYear, curMonth), "%02d");

		dayAdapter.setLabel("日");
		wl_start_day.setViewAdapter(dayAdapter);
		dayAdapter.setTextColor(R.color.black);
		dayAdapter.setTextSize(18);
		wl_start_day.setCyclic(true);
		// initStartDayAdapter runs on every year or month change, so this check adds
		// startScrollListener to each day wheel instance only once; a later showPop finds a new
		// wheel, which gets its own listener.
		if (dayScrollListenerWheel != wl_start_day) {
			wl_start_day.addScrollingListener(startScrollListener);
			dayScrollListenerWheel = wl_start_day;
		}
	}

	/** The day wheel that already holds startScrollListener. */
	private WheelView dayScrollListenerWheel;

	// 滑动监听
	OnWheelScrollListener startScrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// All five wheels are read whatever wheel stopped, so the callback always gets a full
			// snapshot.
			int n_year = wl_start_year.getCurrentItem() + 2000;
			int n_month = wl_start_month.getCurrentItem() + 1;
			int n_day = wl_start_day.getCurrentItem() + 1;
			int n_hour = wl_start_hour.getCurrentItem();
			int n_min = wl_start_minte.getCurrentItem();

			Log.e("测试", "onPositive: " + n_year + "==" + n_month + "=="
					+ n_day);
			// onchanged fires only after setOnchangedListener has supplied a listener.
			if (mOnChangedLister != null) {
				Log.e("测试", "onPositive: 拿到了监听");
				mOnChangedLister.onchanged(n_year, n_month, n_day, n_hour,
						n_min);
			}

		}
	};

	/**
	 * The handlers read these fields when they fire, so the setters may be called before or after
	 * showPop.
	 */
	OnChangedLister mOnChangedLister;
	DateChoosePopu mDateChoosePopu;

	OnResultClickLisener mOnResultClickListener;

	/**
	 * Returns this so calls can be chained with showPop and the other setters.
	 */
	public DateChoosePopu setOnchangedListener(OnChangedLister listener) {
		mOnChangedLister = listener;
		return this;
	}

	public DateChoosePopu setOnResultClickListener(OnResultClickLisener listener) {
		mOnResultClickListener = listener;
		return this;
	}

	/**
	 * 日期改变的监听接口
	 */
	public static interface OnChangedLister {

		/**
		 * Called when scrolling finishes on any wheel, with the full year, month and day from 1,
		 * hour 0 to 23 and minute 0 to 59.
		 */
		void onchanged(int year, int month, int day, int hour, int minute);
	}

	/**
	 * 点击结果时的监听器
	 */
	public static interface OnResultClickLisener {
		/**
		 * 点击CANCEL 时的回调，外部可根据此回调取消或销毁popupwindow
		 * 
		 * @param pw
		 *            ：
		 */
		void onNagetive(PopupWindow pw);

		/**
		 * 点击OK 时的回调，外部可根据此回调取消或销毁popupwindow
		 * 
		 * @param pw
		 *            ：PopupWindow 主要用于外部消失用的
		 */
		void onPositive(PopupWindow pw);
		
		/**
		 * 返回当前滚轮的时间
		 * @param year
		 * @param month
		 * @param day
		 * @param hour
		 * @param minute
		 */
		void lastTime(int year, int month, int day, int hour, int minute);

	}

	/**
	 * Sets the host Activity window's alpha to 0.5 by rewriting its attributes; a context that is
	 * not an Activity makes the cast throw ClassCastException.
	 */
	private void makeWindowDark() {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		window.setAttributes(lp);
	}

	/**
	 * Sets the window alpha back to fully opaque (1.0) in the same way.
	 */
	private void makeWindowLight() {
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

	// 取屏幕宽度
	public int getScreenWidth() {
		Integer screenWidth = null;
		if (screenWidth == null) {
			// Uses the context stored by showPop, which sets it before calling this; earlier,
			// context is null.
			screenWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
		}

		return screenWidth;
	}

	// 取屏幕高度
	public int getScreenHeight() {
		Integer screenHeight = null;
		if (screenHeight == null) {
			screenHeight = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getHeight();
		}

		return screenHeight;
	}
	
	
	/**
	 * 判断当月一共有多少天
	 * @return
	 */
	public int getDay(int year,int month){
		// A leap year is divisible by 4, except century years not divisible by 400. For example,
		// 2024 gives February 29 days and 2023 gives 28.
		int day = 30;  
	    boolean isLeapYear = false;  
	    // Only years divisible by 4 go on to the century rule: 1900 is divisible by 100 but not by
	    // 400, so it is not a leap year, while 2000 is divisible by 400, so it is.
	    switch (year % 4) {  
	    case 0:  
	        isLeapYear = year % 100 != 0 || year % 400 == 0;  
	        break;  
	    default:  
	        isLeapYear = false;  
	        break;  
	    }  
	    // Any month outside 1 to 12 falls to the default, so month 13 gives 30 days.
	    switch (month) {  
	    case 1:  
	    case 3:  
	    case 5:  
	    case 7:  
	    case 8:  
	    case 10:  
	    case 12:  
	        day = 31;  
	        break;  
	    case 2:  
	        day = isLeapYear ? 29 : 28;  
	        break;  
	    default:  
	        day = 30;  
	        break;  
	    }  
	    return day;  
	}

}
