/*
 * Shows one month as a calendar: a title row with the year and month between two arrow images, a
 * row of weekday labels, and an inflated body holding a GridView and a HorizontalListView. The
 * shown month lives in centerYear and centerMonth. setDate, leftClick and rightClick change it and
 * call getDPInfoList, which takes the month's DPInfo grid from the calendar manager, drops unused
 * trailing weeks and flattens it row by row into list. Each view has its own GridAdapter over that
 * one list, so a tap in either view marks the cell through the manager, redraws both views and
 * reports the day through TimeClickLisener.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 日历控件，可设置打卡日期
 */
public class DatePicker2 extends LinearLayout {


    /**
     * Fired after the arrows change the month, with the new year and month, and after a non-empty
     * day cell is tapped, with that cell's strG text as day.
     */
    public interface TimeClickLisener {
        void leftClick(int year, int month);

        void rightClick(int year, int month);

        void dayClick(int year, int month, String day);
    }

    private TextView tvYear;
    private ImageView tvLeft;
    private ImageView tvRight;
    private TextView tvMonth;
    // 确定
    private TextView tvEnsure;

    private MonthView monthView;
    private DatePicker.OnDateSelectedListener onDateSelectedListener;

    private View picker;
    /**
     * Two adapters over the same list: adapter feeds the HorizontalListView and adapter1 the
     * GridView; every data change notifies both.
     */
    private GridAdapter adapter, adapter1;
    private GridView gridview1;
    private HorizontalListView gridView;
    /**
     * Shared calendar manager: it receives sign dates and clicked cells, and builds the month
     * grids whose flags the cells display.
     */
    private DPCManager mCManager = DPCManager.getInstance();
    /**
     * Shown year and month; the month is in 1..12 once setDate has run, and both are 0 before
     * that.
     */
    private int centerYear;// 当前年
    private int centerMonth;// 当前月
    private LinearLayout listviewLayout;
    /**
     * Flattened cells of the current month in row-major order, so index = row * 7 + column; both
     * adapters and both click handlers read it.
     */
    private List<DPInfo> list = new ArrayList<DPInfo>();
    private String yearStr;
    private String monthStr;

    /**
     * Latest trimmed grid; it is one of the reused INFO_ buffers, so the next refresh overwrites
     * it in place.
     */
    private DPInfo[][] monthInfo;
    private DPTManager mTManager;
    private DPLManager mLManager;

    public TimeClickLisener mTimeClickLisener;

    /**
     * Hands the sign date strings to the manager, then rebuilds the cells so their isSgin flags
     * and small marker images reflect the new dates.
     */
    public void setSginTmp(List<String> sgin_tmp) {
        mCManager.setSginDate(sgin_tmp);
        getDPInfoList();
    }

    public DatePicker2(Context context) {
        this(context, null);
    }

    /**
     * Builds the view tree in order: title row, weekday row, then the inflated body. No month is
     * loaded until setDate is called.
     */
    public DatePicker2(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTManager = DPTManager.getInstance();
        mLManager = DPLManager.getInstance();
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams llParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        RelativeLayout rlTitle = new RelativeLayout(context);
        rlTitle.setBackgroundColor(getResources().getColor(R.color.white));
        int rlTitlePadding = MeasureUtil.dp2px(context, 10);
        rlTitle.setPadding(rlTitlePadding, rlTitlePadding, rlTitlePadding,
                rlTitlePadding);

        LinearLayout llWeek = new LinearLayout(context);
        llWeek.setBackgroundColor(getResources().getColor(R.color.white));
        llWeek.setOrientation(LinearLayout.HORIZONTAL);
        int llWeekPadding = MeasureUtil.dp2px(context, 5);
        llWeek.setPadding(0, llWeekPadding, 0, llWeekPadding);

        LayoutParams lpWeek = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Weight 1 on every label spreads the row's leftover width evenly across the weekday
        // columns.
        lpWeek.weight = 1;

        RelativeLayout.LayoutParams lpYear = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpYear.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams lpMonth = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams leftMonth = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The arrow margins are raw pixels, not dp; they keep each arrow 90 px away from the
        // centered year text.
        leftMonth.rightMargin = 90;
        RelativeLayout.LayoutParams rightMonth = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightMonth.leftMargin = 90;

        RelativeLayout.LayoutParams lpEnsure = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpEnsure.addRule(RelativeLayout.CENTER_VERTICAL);
        lpEnsure.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        tvYear = new TextView(context);
        // Placeholder text; setDate replaces it with year + 年 + month + 月.
        tvYear.setText("2015");
        tvYear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvYear.setTextColor(getResources().getColor(R.color.text_color_01));

        tvLeft = new ImageView(context);
        tvLeft.setImageResource(R.drawable.month_left);
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClick();
            }

        });
        tvRight = new ImageView(context);
        tvRight.setImageResource(R.drawable.month_right);
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rightClick();
            }
        });
        tvMonth = new TextView(context);
        tvMonth.setText("六月");
        // The month text and the confirm button are created but hidden, so the year label alone
        // shows both year and month.
        tvMonth.setVisibility(GONE);
        tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvMonth.setTextColor(getResources().getColor(R.color.text_color_01));

        tvEnsure = new TextView(context);
        tvEnsure.setVisibility(GONE);
        tvEnsure.setText(mLManager.titleEnsure());
        tvEnsure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tvEnsure.setTextColor(getResources().getColor(R.color.text_color_01));
        tvEnsure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDateSelectedListener != null) {
                    onDateSelectedListener.onDateSelected(
                            monthView.getDateSelected());
                }
            }
        });

        rlTitle.addView(tvYear, lpYear);
        // The ids must be set before the rules below read tvYear.getId(), because addRule stores
        // the id value at call time; the arrows are then placed left and right of the year text.
        tvYear.setId(100);
        tvMonth.setId(101);
        lpMonth.addRule(RelativeLayout.CENTER_VERTICAL, tvYear.getId());
        leftMonth.addRule(RelativeLayout.LEFT_OF, tvYear.getId());
        rightMonth.addRule(RelativeLayout.RIGHT_OF, tvYear.getId());
        rlTitle.addView(tvMonth, lpMonth);
        rlTitle.addView(tvLeft, leftMonth);
        rlTitle.addView(tvRight, rightMonth);

        addView(rlTitle, llParams);
        // One label per entry of titleWeek, so the column count follows the language manager's
        // array.
        for (int i = 0; i < mLManager.titleWeek().length; i++) {
            TextView tvWeek = new TextView(context);
            tvWeek.setText(mLManager.titleWeek()[i]);
            tvWeek.setGravity(Gravity.CENTER);
            tvWeek.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tvWeek.setTextColor(getResources().getColor(R.color.text_color_01));
            llWeek.addView(tvWeek, lpWeek);
        }
        addView(llWeek, llParams);

        // The body layout holds the GridView and, inside listview_layout, the HorizontalListView;
        // hideCalendar and showCalendar switch between the two.
        picker = View.inflate(this.getContext(), R.layout.layout_datepicker,
                null);
        gridview1 = (GridView) picker.findViewById(R.id.gridview);
        listviewLayout = (LinearLayout) picker
                .findViewById(R.id.listview_layout);
        gridView = (HorizontalListView) picker.findViewById(R.id.hori_istview);
        // A tap on the HorizontalListView ignores cells with an empty strG; otherwise it marks the
        // cell and tells the listener.
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String day = list.get(position).strG;
                if (!TextUtils.isEmpty(day)) {
                    // Row and column come from the flat index: position 10 gives row 1, column 3.
                    // Both adapters are refreshed so the click mark shows in either view.
                    mCManager.setClickDate(centerYear, centerMonth, position / 7, position % 7);
                    adapter.notifyDataSetChanged();
                    adapter1.notifyDataSetChanged();

                    if (mTimeClickLisener != null)
                        mTimeClickLisener.dayClick(centerYear, centerMonth, day);
                }
            }
        });
        // Same handling for taps on the GridView, so both views mark the same cell.
        gridview1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String day = list.get(position).strG;
                if (!TextUtils.isEmpty(day)) {
                    mCManager.setClickDate(centerYear, centerMonth, position / 7, position % 7);
                    adapter.notifyDataSetChanged();
                    adapter1.notifyDataSetChanged();
                    if (mTimeClickLisener != null)
                        mTimeClickLisener.dayClick(centerYear, centerMonth, day);

                }
            }
        });

        // Both adapters start over the empty list; they fill once setDate or setSginTmp calls
        // getDPInfoList.
        adapter = new GridAdapter();
        adapter1 = new GridAdapter();
        gridView.setAdapter(adapter);
        gridview1.setAdapter(adapter1);
        addView(picker, llParams);

    }

    /**
     * Moves to the previous month, updates the title, tells the listener, then reloads the cells.
     * Expects centerMonth in 1..12.
     */
    public void leftClick() {
        centerMonth -= 1;
        // The modulo matters only at January: month 1 becomes 0 and wraps to 12 of the previous
        // year, while month 5 simply becomes 4.
        centerMonth = centerMonth % 12;
        if (centerMonth == 0) {
            centerMonth = 12;
            centerYear = centerYear - 1;
        }
        tvYear.setText(centerYear + "年" + centerMonth + "月");
        if (mTimeClickLisener != null)
            mTimeClickLisener.leftClick(centerYear, centerMonth);
        getDPInfoList();
    }

    /**
     * Moves to the next month with the same title, listener and reload steps as leftClick.
     */
    public void rightClick() {
        centerMonth += 1;
        // Month 12 becomes 13, and 13 % 13 is 0, which wraps to 1 of the next year; smaller months
        // pass through unchanged.
        centerMonth = centerMonth % 13;
        if (centerMonth == 0) {
            centerMonth = 1;
            centerYear = centerYear + 1;
        }
        tvYear.setText(centerYear + "年" + centerMonth + "月");
        if (mTimeClickLisener != null)
            mTimeClickLisener.rightClick(centerYear, centerMonth);
        getDPInfoList();
    }

    public void setTimeClickLisener(TimeClickLisener lisener) {
        this.mTimeClickLisener = lisener;
    }

    /**
     * 折叠日历
     */
    public void hideCalendar() {
        // Collapsing shows only the HorizontalListView; both views keep their adapters, so the
        // click mark stays in sync.
        gridview1.setVisibility(View.GONE);
        listviewLayout.setVisibility(View.VISIBLE);

    }

    /**
     * 展开日历
     */
    public void showCalendar() {
        gridview1.setVisibility(View.VISIBLE);
        listviewLayout.setVisibility(View.GONE);
    }

    /**
     * Clamps the month into 1..12 (0 becomes 1, 13 becomes 12), keeps the year as given, updates
     * the title and loads that month's cells.
     */
    public void setDate(int centerYear, int centerMonth) {
        if (centerMonth < 1) {
            centerMonth = 1;
        }
        if (centerMonth > 12) {
            centerMonth = 12;
        }
        this.centerYear = centerYear;
        this.centerMonth = centerMonth;


        tvYear.setText(centerYear + "年" + centerMonth + "月");
        getDPInfoList();
    }

    /**
     * Refreshes the cells for centerYear and centerMonth: fetch the trimmed grid, rebuild list and
     * notify both adapters. It runs after every month change and after new sign dates arrive.
     */
    public void getDPInfoList() {
        monthInfo = getDPInfo(centerYear, centerMonth);
        list.clear();
        // Row-major order keeps each list index equal to row * 7 + column, which the click
        // handlers invert with / 7 and % 7.
        for (int i = 0; i < monthInfo.length; i++) {
            for (int j = 0; j < monthInfo[i].length; j++) {
                list.add(monthInfo[i][j]);
            }
        }
        adapter.notifyDataSetChanged();
        adapter1.notifyDataSetChanged();


    }

    /**
     * Fetches the month grid from the manager and keeps only the weeks in use by testing the first
     * cell of rows 4 and 5. Expects the source grid to have at least six rows of at least seven
     * cells.
     */
    public DPInfo[][] getDPInfo(int year, int month) {
        DPInfo[][] info = mCManager.obtainDPInfo(year, month);
        // If row 4 starts with an empty cell, four rows are returned; if row 4 has a date but row
        // 5 starts empty, five rows; otherwise six.
        if (TextUtils.isEmpty(info[4][0].strG)) {
            arrayClear(INFO_4);
            return arrayCopy(info, INFO_4);
        } else {
            if (TextUtils.isEmpty(info[5][0].strG)) {
                arrayClear(INFO_5);
                return arrayCopy(info, INFO_5);
            } else {
                arrayClear(INFO_6);
                return arrayCopy(info, INFO_6);
            }
        }
    }

    /**
     * Copies as many cell references per row as dst holds, seven here, from src into the
     * fixed-size buffer; the DPInfo objects are shared, not cloned.
     */
    private DPInfo[][] arrayCopy(DPInfo[][] src, DPInfo[][] dst) {
        for (int i = 0; i < dst.length; i++) {
            System.arraycopy(src[i], 0, dst[i], 0, dst[i].length);
        }
        return dst;
    }

    /**
     * Sets every cell of the buffer to null before it is refilled.
     */
    private void arrayClear(DPInfo[][] info) {
        for (DPInfo[] infos : info) {
            Arrays.fill(infos, null);
        }
    }

    /**
     * Reused result buffers for four-, five- and six-week months; getDPInfo returns one of them,
     * so each call overwrites the previous result.
     */
    private final DPInfo[][] INFO_4 = new DPInfo[4][7];
    private final DPInfo[][] INFO_5 = new DPInfo[5][7];
    private final DPInfo[][] INFO_6 = new DPInfo[6][7];


    /**
     * Draws each cell of list with the layout_day view; the GridView and the HorizontalListView
     * each use their own instance.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, not the DPInfo; code that needs the cell reads
            // list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the cell and caches its child views in a ViewHolder tag on first use;
            // recycled views reuse that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.layout_day, null);
                holder.textTv = (TextView) convertView
                        .findViewById(R.id.item_tv);
                holder.imgBig = (ImageView) convertView
                        .findViewById(R.id.bg_big);
                holder.imgClick = (ImageView) convertView
                        .findViewById(R.id.bg_click);
                holder.imgSmall = (ImageView) convertView
                        .findViewById(R.id.bg_small);
                holder.day_rl = (RelativeLayout) convertView
                        .findViewById(R.id.day_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind sets the text and all three marker visibilities, so a recycled view never
            // keeps a previous cell's marks: the click image follows isClick, the small image
            // isSgin and the big image isToday.
            holder.textTv.setText(list.get(position).strG);
            holder.imgClick
                    .setVisibility((list.get(position).isClick ? View.VISIBLE
                            : View.GONE));
            holder.imgSmall
                    .setVisibility((list.get(position).isSgin ? View.VISIBLE
                            : View.GONE));
            holder.imgBig
                    .setVisibility((list.get(position).isToday ? View.VISIBLE
                            : View.GONE));

            return convertView;
        }

        public class ViewHolder {
            public TextView textTv;
            public ImageView imgBig, imgClick, imgSmall;
            public RelativeLayout day_rl;
        }
    }
}
