/*
 * Shows one attendance group's check-in records as a paged, pull-to-refresh list, with a row of
 * status tabs above it that hold per-status counts and choose which status the list shows. Loading
 * starts in initParams with a status request; its response builds the tabs and sets currentType,
 * which every record request then sends along with startTime and endTime. The filter dialog opened
 * from the right image sets those time bounds and reloads both the tabs and page 1. Tapping a tab
 * changes currentType and reloads from page 1, and tapping a record dims the window and opens a
 * centred popup with its details.
 */
package com.zenvotra.estudent.ui.home.kaoqing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MyAttenceRecordInfo;
import com.velvatra.common.http.model.MyAttenceStatusInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.hintdialog.animdialog.AnimDialog;
import com.velvatra.commonlib.applib.hintdialog.animdialog.custom.AttenceListBottomPoopup;
import com.velvatra.commonlib.applib.hintdialog.todialog.ToDialog;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.velvatra.commonlib.applib.timedialog.picker.DatePicker;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * description: 签到列表
 */
public class AttenceListActivity extends BaseXListViewActivity<MyAttenceRecordInfo> {


    /**
     * Status tab strip; its adapter holds the same list object as mDatas once a status response
     * arrives.
     */
    private GridView mGridView;
    private MyGrideAdapter myGridAdapter;
    private ToDialog toDialog;

    /**
     * Both pickers are rebuilt each time the filter dialog opens, so a picked date lasts only for
     * that dialog.
     */
    private DatePicker startDataPicker, endDataPicker;
    /**
     * startTime and endTime are the second-precision bounds sent to the server; startTime1 and
     * endTime1 are the minute-precision values TimeWatcher builds from the picked day texts.
     */
    private String startTime, endTime, startTime1, endTime1;

    private TextView time1, time2;
    private String signDate;//客户端获取当前系统时间
    private String custemID;
    private String accountId;
    /**
     * Status type sent as the record filter; it is 0 until the first status response picks a tab.
     */
    private int currentType;
    private String mDuration;
    private LinearLayout nodata_view;
    private List<MyAttenceStatusInfo> mDatas;
    private List<MyAttenceRecordInfo> recordList;
    /**
     * Total row count from the latest record response; loadDataAsync compares it with the rows
     * already requested to decide whether another page exists.
     */
    private int mTotal;
    private XListView xlistView;


    @Override
    public int centerLayoutId() {
        return R.layout.layout_xlistview_attence_list;
    }

    @Override
    public void onCenterViewCreated(View v) {
        super.onCenterViewCreated(v);
        code = 1;
        showRightImg();
        setRightImgResource(R.drawable.filter_attence);
        setLeftImgResource(R.drawable.back_stu);
        mGridView = (GridView) findViewById(R.id.mGridView);
        myGridAdapter = new MyGrideAdapter(getContext());
        mGridView.setAdapter(myGridAdapter);
        xlistView = (XListView) findViewById(R.id.xlistView);
        nodata_view = (LinearLayout) findViewById(R.id.nodata_view);
    }

    /**
     * The right title image opens the date-range filter dialog.
     */
    @Override
    public void rightClick(View v) {
        if (v.getId() == rightImgView.getId()) {
            initTimeSlDialog();
        }
    }

    private void initListDetailsDialog() {
        new AnimDialog.Builder(getContext())
                .moveUpToKeyboard(false)
                .asCustom(new AttenceListBottomPoopup(getContext()))
                .show();
    }

    /**
     * The dialog sits at the top and ignores taps outside it, so it closes only through its own
     * confirm or cancel buttons.
     */
    private void initTimeSlDialog() {
        ToDialog.Builder mBuilder = new ToDialog.Builder(this);
        mBuilder.setGravity(Gravity.TOP);
        mBuilder.setCanceledOnTouchOutside(false); // 点击对话框外边，对话框不消失
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.dialog_attencelist_timesl_layout, null);
        initCustomDialogViews(mCustomView);
        mBuilder.setView(mCustomView);

        toDialog = mBuilder.create();
        toDialog.show();
    }

    /**
     * Clearing all four time fields here means each opening of the dialog starts with no range,
     * even if an earlier range was applied.
     */
    private void initCustomDialogViews(View view) {
        startTime = null;
        startTime1 = null;

        endTime = null;
        endTime1 = null;

        signDate = TimeParser.getDate();
        time1 = (TextView) view.findViewById(R.id.time1);
        startDataPicker = new DatePicker(this);
        startDataPicker.setHalfScreen(true);//竖屏下占据半个屏幕
        startDataPicker.setCanceledOnTouchOutside(true);// 表示点击对话框外边，对话框消失
        startDataPicker.setResetWhileWheel(false);
        // Both pickers allow thirty years either side of the current year and start on today's
        // date.
        startDataPicker.setRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        startDataPicker.setRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        startDataPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        // The picked date is written into time1 as "year-month-day", which fires TimeWatcher to
        // rebuild the bounds.
        startDataPicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                time1.setText(year + "-" + month + "-" + day);
            }
        });
        // The isShowing check keeps repeated taps from opening the picker twice.
        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!startDataPicker.isShowing()) {
                    startDataPicker.show();
                }
            }
        });

        // Both date views share one watcher, which reads both texts each time either one changes.
        time1.addTextChangedListener(TimeWatcher);//监听内容改变


        time2 = (TextView) view.findViewById(R.id.time2);
        endDataPicker = new DatePicker(this);
        endDataPicker.setHalfScreen(true);//竖屏下占据半个屏幕
        endDataPicker.setCanceledOnTouchOutside(true);// 表示点击对话框外边，对话框消失
        endDataPicker.setResetWhileWheel(false);
        endDataPicker.setRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        endDataPicker.setRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        endDataPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());

        endDataPicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                time2.setText(year + "-" + month + "-" + day);
            }
        });

        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!endDataPicker.isShowing()) {
                    endDataPicker.show();
                }
            }
        });


        time2.addTextChangedListener(TimeWatcher);//监听内容改变
        // The class filter views in the shared dialog layout are hidden because this screen only
        // filters by time.
        TextView titlefilter = (TextView) view.findViewById(R.id.title_class_filter);
        titlefilter.setVisibility(View.GONE);
        TextView filter_choice_class = (TextView) view.findViewById(R.id.choose_class);
        filter_choice_class.setVisibility(View.GONE);

        // Cancel clears the bounds and closes the dialog without reloading, so the list keeps its
        // current rows.
        ImageView filter_nagetive = (ImageView) view.findViewById(R.id.filter_nagetive);
        filter_nagetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTime = null;
                endTime = null;
                toDialog.dismiss();

            }
        });
        // Confirm needs a start time; an end time is optional because reqStatusList uses today's
        // date from signDate when endTime is null.
        TextView filter_positive = (TextView) view.findViewById(R.id.filter_positive);
        filter_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startTime == null) {
                    ToastManager.getInstance(getContext()).show("请选择开始时间");
                    return;
                }
                // Tab counts are refreshed for the new range, and the record list restarts at page
                // 1 with ten rows per page.
                RESTUtil.getRest().executeTask(reqStatusListRunnable);
                setCurrPage(1);
                loadDataAsync(1, 10);
                toDialog.dismiss();
            }
        });

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_attence_all;
    }

    /**
     * Binds one record row: name, time, status label and photo, with the label colour coming from
     * the record's rgb value.
     */
    @Override
    public void fillAdapterData(com.velvatra.common.base.adapter.ViewHolder mHolder, MyAttenceRecordInfo item,
            boolean isScrolling) {
        mHolder.setText(R.id.mytask_title, item.name)
                .setText(R.id.mytask_username, item.createTime)
                .setText(R.id.ask_for_leave_reason, item.status)
                .setImageIconUrl(R.id.mytask_icon, item.photo);

        TextView reason02 = (TextView) mHolder.getView(R.id.ask_for_leave_reason);
        // item.rgb must be a "#RRGGBB" string, because the code below builds an alpha colour from
        // it by text replacement.
        reason02.setTextColor(Color.parseColor(item.rgb));
        // An empty status hides the label instead of showing an empty coloured box.
        if (TextUtils.isEmpty(item.status)) {
            reason02.setVisibility(View.GONE);
        } else {
            reason02.setVisibility(View.VISIBLE);
        }
        // The label gets a 5 px rounded outline 3 px wide in the record colour, plus a translucent
        // fill of the same colour.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(5);
        background.setStroke(3, Color.parseColor(item.rgb));
        // Turning "#" into "#44" adds an alpha byte, so "#FF0000" becomes "#44FF0000", the same
        // red at alpha 0x44 (68 of 255).
        int mRgb = Color.parseColor(item.rgb.replace("#", "#44"));//透明度
        background.setColor(mRgb);
        reason02.setBackgroundDrawable(background);
    }

    /**
     * The window is dimmed before the popup opens; the popup's dismiss listener restores full
     * brightness through makeWindowLight.
     */
    @Override
    public void onItemClick(MyAttenceRecordInfo item) {

        backgroundAlpha(0.5f);
        initPopuWindowInfo(mGridView, item);
    }

    /**
     * Builds the record detail popup from a fresh inflated view each time; the anchor view only
     * supplies the window, since the popup is placed at the window centre.
     */
    private void initPopuWindowInfo(View v, MyAttenceRecordInfo item) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_personinfo, null);

        CircleImageView user_icon = (CircleImageView) view.findViewById(R.id.user_icon);//学生头像
        TextView user_name = (TextView) view.findViewById(R.id.user_name);//学生姓名

        PicassoUtil.getPicasso(getApplicationContext()).loadIconUrl(item.photo, user_icon);
        user_name.setText(item.name);

        TextView text_status = (TextView) view.findViewById(R.id.text_status);//签到状态

        LinearLayout item_class = (LinearLayout) view.findViewById(R.id.item_class);//班级所在的整体LinearLayout
        LinearLayout item_id = (LinearLayout) view.findViewById(R.id.item_id);//教工号所在的整体LinearLayout
        LinearLayout diffrent_sort = (LinearLayout) view.findViewById(R.id.diffrent_sort);

        TextView user_class = (TextView) view.findViewById(R.id.user_class);//班级所在TextView
        TextView user_id = (TextView) view.findViewById(R.id.user_id);//教工号所在TextView

        TextView user_time = (TextView) view.findViewById(R.id.user_time);//打卡时间TextView
        TextView user_address = (TextView) view.findViewById(R.id.user_address);//打卡地点TextView

        LinearLayout text_status_bg = (LinearLayout) view.findViewById(R.id.text_status_bg);//签到状态背景

        // The status badge is hidden when the record has no status, matching the list row.
        if (TextUtils.isEmpty(item.status)) {
            text_status_bg.setVisibility(View.GONE);
        } else {
            text_status_bg.setVisibility(View.VISIBLE);
        }
        LinearLayout item_num = (LinearLayout) view.findViewById(R.id.item_num);//人数所在的整体LinearLayout

        text_status.setText(item.status);
        text_status_bg.setBackgroundResource(R.drawable.status_attence_stu);
        // The class, staff number and head-count rows in the shared popup layout do not apply to a
        // single record and are hidden.
        item_class.setVisibility(View.GONE);
        item_id.setVisibility(View.GONE);
        user_time.setText(item.createTime);
        user_address.setText(item.address);
        item_num.setVisibility(View.GONE);


        // The size is divided before it is multiplied, so a 1080 x 1920 screen gives 1080/8*6 =
        // 810 by 1920/5*3 = 1152 pixels.
        final PopupWindow popupWindow = new PopupWindow(view, getScreenWidth() / 8 * 6, getScreenHeight() / 5 * 3);

        // A transparent background together with outside-touchable and focusable lets a tap
        // outside or the back key close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭时屏幕恢复正常
                makeWindowLight();
            }
        });

        // With Gravity.CENTER a zero offset puts the popup's centre at the window's centre.
        int offset = 0;
        popupWindow.showAtLocation(v, Gravity.CENTER, offset, offset);

    }


    /**
     * Left empty because reqRecordList switches between nodata_view and the list itself.
     */
    @Override
    protected void showNoData(String emptyMsg) {
    }

    /**
     * Page 1 is always requested; a later page only while rows remain. With mTotal 25 and pageSize
     * 10, page 3 is fetched (25 > 20) but page 4 is not (25 > 30 is false), so the list is marked
     * fully loaded and an empty batch is passed to the adapter.
     */
    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        if (1 == nextPage || mTotal > ((nextPage - 1) * pageSize)) {
            RESTUtil.getRest().executeTask(new RecordListRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }


    /**
     * Reads the group and account ids and the title from the launching intent, then starts the
     * status request that builds the tabs.
     */
    @Override
    public void initParams() {
        super.initParams();
        custemID = (String) getIntent().getSerializableExtra("ID_CUSATTN");
        accountId = (String) getIntent().getSerializableExtra("KEY_ID");
        String title = getIntent().getStringExtra("KEY_TITLE");
        setMiddleTxt(title);
        RESTUtil.getRest().executeTask(reqStatusListRunnable);
    }

    /**
     * Turns the two picked day texts into query bounds. A start day "Y-M-D" becomes "Y-M-D 00:00"
     * and then startTime "Y-M-D 00:00:00"; an end day becomes "Y-M-D 23:59" and then endTime
     * "Y-M-D 23:59:59", so the range covers both whole days.
     */
    TextWatcher TimeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            CharSequence mStart = time1.getText();
            CharSequence mEnd = time2.getText();
            // The placeholder text shown before a date is picked is not taken as a date.
            if (!TextUtils.isEmpty(mStart) && !"选择开始时间".equals(mStart.toString())) {
                startTime1 = mStart.toString().trim() + " 00:00";

            }
            if (!TextUtils.isEmpty(mEnd) && !"选择结束时间".equals(mEnd.toString())) {
                endTime1 = mEnd.toString().trim() + " 23:59";
            }
            // Order is checked only once both minute-precision values exist.
            if (!TextUtils.isEmpty(startTime1) && !TextUtils.isEmpty(endTime1) && !"选择开始时间".equals(mStart) && !"选择结束时间".equals(mEnd)) {
                if (TimeParser.isCorrectTime(startTime1, endTime1)) {
                    mDuration = TimeParser.getTimeStep(startTime1, endTime1);
                } else {
                    // On a reversed range both bounds are cleared and the method returns, so
                    // confirm keeps asking for a start time until a valid range is picked.
                    mDuration = "";
                    ToastManager.getInstance(getContext()).show("结束时间不能早于开始时间");
                    startTime = null;
                    endTime = null;
                    return;
                }
            }

            // The seconds are added to each bound on its own, so a start time alone is already
            // enough for confirm to proceed.
            if (!TextUtils.isEmpty(startTime1)) {
                startTime = startTime1 + ":00";
            }
            if (!TextUtils.isEmpty(endTime1)) {
                endTime = endTime1 + ":59";
            }
        }
    };

    //弹出pop背景变暗
    private void makeWindowDark() {
        Window windows = getWindow();//此处是activity类中的方法，不是fragment中方法，不用传参
        WindowManager.LayoutParams params = windows.getAttributes();

        params.alpha = 0.5f;
        getWindow().setAttributes(params);
    }

    //使弹出的pop消失后背景恢复亮度
    private void makeWindowLight() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
    }

    /**
     * Wraps reqStatusList for RESTUtil's executeTask, which takes a Runnable; the same instance is
     * reused by initParams and the confirm button.
     */
    Runnable reqStatusListRunnable = new Runnable() {
        @Override
        public void run() {
            reqStatusList();
        }
    };

    /**
     * Fetches the status tabs and their counts for the current group, type and time range, and
     * returns without a request when no cached login is stored.
     */
    public void reqStatusList() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        // signDate is only set when the filter dialog opens, so before that a null end time stays
        // null here.
        if (endTime == null) {
            endTime = signDate;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cusAttn");
        final Call<List<MyAttenceStatusInfo>> mCall = mRestService.getCusAttnStatusList(mLoginResp.getAccessToken(),
                custemID, String.valueOf(currentType), startTime, endTime, accountId, null);

        mCall.enqueue(new Callback<List<MyAttenceStatusInfo>>() {
            @Override
            public void onResponse(Response<List<MyAttenceStatusInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // Read before mDatas is replaced, so the code can tell a first load from a
                    // refresh.
                    boolean hadTabs = mDatas != null && !mDatas.isEmpty();
                    mDatas = response.body();
                    if (mDatas != null) {
                        // One column per status keeps every tab on a single row.
                        mGridView.setNumColumns(mDatas.size());
                        myGridAdapter.setData(mDatas);
                    }
                    if (mDatas != null && !mDatas.isEmpty()) {
                        // The previously selected type stays selected if present; otherwise the
                        // first status becomes the selected tab, and its type filters the
                        // following record requests.
                        int checked = 0;
                        // On a first load the loop is skipped and the first tab is chosen. On a
                        // refresh with currentType 2 and new types [0, 2, 5] the loop stops at i =
                        // 1, so tab 1 is checked and currentType stays 2.
                        for (int i = 0; hadTabs && i < mDatas.size(); i++) {
                            if (mDatas.get(i).type == currentType) {
                                checked = i;
                                break;
                            }
                        }
                        mDatas.get(checked).isChecked = true;
                        currentType = mDatas.get(checked).type;
                    }
                    hideWaiting();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
            }
        });
    }

    /**
     * Carries the page arguments into reqRecordList for RESTUtil's executeTask.
     */
    private class RecordListRunnable implements Runnable {
        private int nextPage, pageSize;

        private RecordListRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqRecordList(nextPage, pageSize);
        }
    }

    /**
     * Fetches one page of records for currentType and the current time bounds, updates the paging
     * and empty-view state, and appends the rows through the base adapter.
     */
    private void reqRecordList(final int nextPage, final int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cusAttn");
        final Call<ListResp<MyAttenceRecordInfo>> mCall = mRestService.getCusAttnRecordList(mLoginResp.getAccessToken(),
                custemID, String.valueOf(currentType), (startTime == null ? null : startTime), (endTime == null ? null : endTime),
                accountId, null, nextPage, pageSize);

        mCall.enqueue(new Callback<ListResp<MyAttenceRecordInfo>>() {

            @Override
            public void onResponse(Response<ListResp<MyAttenceRecordInfo>> response, Retrofit retrofit) {

                if (response.isSuccess()) {
                    // Starting from an empty list means a successful response with no body adds
                    // nothing but still counts as zero rows below.
                    recordList = new ArrayList<>();
                    if (response.body() != null) {
                        mTotal = response.body().getTotal();
                        xlistView.setPullLoadEnable(true);
                        // Paging stops once the rows requested reach the total. With mTotal 25 and
                        // page size 10, page 3 gives 25 < 30, so it is the last page. With mTotal
                        // 20, page 2 gives 20 < 20, which is false, so pull-load stays on, and the
                        // next loadDataAsync(3) ends paging (20 > 20 is false).
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                            xlistView.setPullLoadEnable(false);
                        } else {
                            setLoadAllData(false);
                            xlistView.setPullLoadEnable(true);
                        }
                        recordList = response.body().getRows();
                    }
                } else {
                    recordList = null;
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The empty view is chosen before the new rows are added, so it counts the rows
                // already shown plus this page's rows.
                int recordCount = recordList == null ? 0 : recordList.size();
                if (getAdapter().getAllData().size() + recordCount == 0) {
                    nodata_view.setVisibility(View.VISIBLE);
                    xlistView.setVisibility(View.GONE);
                } else {
                    nodata_view.setVisibility(View.GONE);
                    xlistView.setVisibility(View.VISIBLE);
                }
                addDataToAdapter(recordList);
                hideWaiting();
                isRequestData = false;
            }

            @Override
            public void onFailure(Throwable t) {
                // The request flag is cleared and an empty batch is passed, so the base list can
                // leave its loading state after a network failure.
                isRequestData = false;
                LogUtils.e(t.getLocalizedMessage());
                addDataToAdapter(null);
                hideWaiting();
            }
        });
    }

    /**
     * Draws the status tabs as "status:count" and reloads the records when a different status is
     * tapped.
     */
    public class MyGrideAdapter extends BaseAdapter {

        private Context context;
        private List<MyAttenceStatusInfo> list = new ArrayList<MyAttenceStatusInfo>();

        public MyGrideAdapter(Context context) {

            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Keeps the caller's list rather than a copy, so isChecked flags set later on mDatas show
         * on the next redraw.
         */
        public void setData(List data) {
            list = data;
            notifyDataSetChanged();
        }


        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is rebuilt on every call, so a recycled convertView is simply looked up
            // again.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_my_text, null);
            }
            holder.mytext = (TextView) convertView.findViewById(R.id.mytext);
            holder.mytext1 = (TextView) convertView.findViewById(R.id.mytext1);
            holder.mytext.setText(list.get(position).status + ":" + list.get(position).count);
            // The unchecked branch resets typeface and colours because a recycled view may still
            // carry the checked style; the second view's background colour marks the selected tab.
            if (list.get(position).isChecked) {
                holder.mytext.setTextColor(getResources().getColor(R.color.bg_color_green));
                holder.mytext.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.mytext1.setBackgroundColor(getResources().getColor(R.color.bg_color_green));
            } else {
                holder.mytext.setBackground(null);
                holder.mytext.setTypeface(null);
                holder.mytext.setTextColor(getResources().getColor(R.color.text_color_02));
                holder.mytext1.setBackgroundColor(getResources().getColor(R.color.main_driver_line));
            }

            // A tap moves the check to this tab and redraws the grid. Records are cleared and
            // reloaded from page 1 only when the status type really changes, so tapping the
            // selected tab again does not reload.
            holder.mytext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (MyAttenceStatusInfo myAttenceStatusInfo : list) {
                        myAttenceStatusInfo.isChecked = false;
                    }
                    list.get(position).isChecked = true;
                    notifyDataSetChanged();
                    if (list.get(position).type != currentType) {
                        currentType = list.get(position).type;
                        setOnRefresh(true);
                        getAdapter().getAllData().clear();
                        setCurrPage(1);
                        loadDataAsync(1, 10);
                    }

                    // The analytics event is sent on every tab tap, including taps on the tab
                    // already selected.
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_SMKQ_DETAILS_TAB.name(),
                            UMengDataDistribution.ES_MODULE_SMKQ_DETAILS_TAB.value());
                }
            });

            return convertView;
        }

        private class ViewHolder {

            TextView mytext;
            TextView mytext1;
        }
    }
}
