/*
 * Shows a paged list of abnormal-attendance records (late, early leave, absent) for a time range
 * picked in a drop-down filter popup. Pull-to-refresh and load-more call loadDataAsync, which
 * either stops paging once mTotal rows are covered or hands a ListRunnable to the REST executor.
 * That runnable calls reqTandSListData, which enqueues a Retrofit call with
 * postStartTime/postEndTime and the cached access token and passes the returned rows to
 * addDataToAdapter. The popup's query button clears the rows and numbering and restarts at page 1.
 * A shared TextWatcher keeps the picked end time from falling before the start time.
 */
package com.velvatra.common.nativepage.errorkaoqin;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.ErrorKaoQingEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.timedialog.picker.DateTimePicker;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

//异常考勤记录
public class ErrorKaoQinListActivity extends BaseXListViewActivity<ErrorKaoQingEntity>{

    /**
     * Total record count from the latest successful response; loadDataAsync and the response
     * handler compare it against pages times page size to detect the last page.
     */
    public int mTotal;
    private PopupWindow popWindow;
    private View mPopView;
    private View popMaskLayer;
    /**
     * Long form of the picked start time from TimeTampUtils.getStringToLongTime; these two longs,
     * not the displayed text, are what the request sends as the range.
     */
    private long postStartTime;
    private long postEndTime;
    private ClearEditText ed_name;
    private DateTimePicker startPicker;
    private DateTimePicker endPicker;
    private TextView startPickerText;
    private TextView endPickerText;
    private Dialog loadingDlg;
    private String mStartTime;
    private String mEndTime;
    /**
     * Rows of the most recent page; reassigned to the response list on each load and cleared by
     * the query button.
     */
    private List<ErrorKaoQingEntity> listData=new ArrayList<>();
    /**
     * Running serial number carried across pages, so after a first page of 10 rows the next page
     * is numbered from 11; reset to 0 by the query button or a refresh.
     */
    private int listIndex = 0;

    @Override
    public void rightClick(View view) {
        super.rightClick(view);
        // The right-hand "筛选" button opens the filter popup built in initPopWindow.
        showPopWindow();
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
        // Title comes from the KEY_TITLE extra and falls back to an empty string when absent.
        setMiddleTxt(DataConvertUtils.StringIsNullConvert(getIntent().getStringExtra("KEY_TITLE"),""));
        showRightBtn();
        setRightBtnTxt("筛选");
        // Student clients get the student text colour on the filter button; all other client types
        // use the main colour.
        if(ClientType.STUDENT==AppUtil.getClientType(getContext())){
            setRightBtnTxtColor(ContextCompat.getColor(getContext(), R.color.text_main_color_student));
        }else{
            setRightBtnTxtColor(ContextCompat.getColor(getContext(), R.color.main_color));
        }
        // Must run before any rightClick, because showPopWindow wraps the mPopView created here.
        initPopWindow();
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_MAIN_KQTJ_YCKQJL.name(),UMengDataDistribution.ES_MAIN_KQTJ_YCKQJL.value());
    }

    /**
     * Builds the popup content once: the close area, the two time fields with their pickers, and
     * the query button that restarts loading from page 1.
     */
    private void initPopWindow() {
        popMaskLayer = findViewById(R.id.popMaskLayer);
        mPopView = LayoutInflater.from(this).inflate(R.layout.item_kaoqintongji_pop_layout, null);
        mPopView.findViewById(R.id.dismLin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        ed_name = (ClearEditText)mPopView.findViewById(R.id.ed_name);
        startPickerText = (TextView) mPopView.findViewById(R.id.tv_select_one);
        endPickerText = (TextView)  mPopView.findViewById(R.id.tv_select_two);
        // Both fields share one watcher, so changing either one re-runs the start/end order check.
        startPickerText.addTextChangedListener(TimeWatcher);
        endPickerText.addTextChangedListener(TimeWatcher);
        mPopView.findViewById(R.id.seleter_lin_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickers are created by initStrartTime and initEndTime below, after these
                // listeners are registered; the null check covers a tap before they exist.
                if(startPicker !=null && !startPicker.isShowing()){
                    startPicker.show();
                }
            }
        });
        mPopView.findViewById(R.id.seleter_lin_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(endPicker !=null && !endPicker.isShowing()){
                    endPicker.show();
                }
            }
        });
        // Order matters: the start text is set first while the end text is still empty, so the
        // watcher skips its check; initEndTime then sets the end text and the check runs on the
        // two defaults.
        initStrartTime();
        initEndTime();
        loadingDlg = LoadingDialogUtils.createLoadingDialog(getContext(),"请稍等...",false);
        mPopView.findViewById(R.id.bt_Queries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(loadingDlg !=null && !loadingDlg.isShowing()){
                    loadingDlg.show();
                }
                // Old rows and numbering are cleared before the new query, so results for the new
                // range start again at serial 1.
                if (listData != null) {
                    listData.clear();
                    listIndex = 0;
                    getAdapter().getAllData().clear();
                    getAdapter().notifyDataSetChanged();
                }
                // The filtered query always starts at page 1 with 10 rows; the popup closes right
                // after the task is queued, without waiting for the response.
                RESTUtil.getRest().executeTask(new ListRunnable(1,10));
                popWindow.dismiss();
            }
        });
        //考勤统计 没有筛选人 故隐藏输入框
        mPopView.findViewById(R.id.ed_name_layout).setVisibility(View.GONE);
    }

    /**
     * Start picker allows dates from 30 years back to today; the default start is midnight on the
     * first day of the current month.
     */
    private void initStrartTime() {
        startPicker = new DateTimePicker(this, 3);
        startPicker.setDateRangeStart(TimeTampUtils.getYear()-30,1 ,1 );
        startPicker.setDateRangeEnd(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        startPicker.setHalfScreen(true);
        startPicker.setCanceledOnTouchOutside(true);
        startPicker.setResetWhileWheel(false);
        startPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                // A picked time is stored with seconds fixed at ":00", then converted to
                // postStartTime and shown in the field, which triggers the order check.
                mStartTime = year + "-" + month + "-" + day + " " + hour + ":" + minute+":00";
                postStartTime = TimeTampUtils.getStringToLongTime(mStartTime);
                startPickerText.setText(mStartTime);
            }
        });

        // Months below 10 are zero-padded, so month 3 yields "-03-01 00:00:00" after the current
        // year.
        mStartTime = TimeTampUtils.getYear() + "-"+(TimeTampUtils.getMonth()<10?"0"+TimeTampUtils.getMonth():TimeTampUtils.getMonth())+"-01 00:00:00";
        postStartTime = TimeTampUtils.getStringToLongTime(mStartTime);
        startPicker.setSelectedItem(TimeTampUtils.getYear(),TimeTampUtils.getMonth(),1,24,0);
        startPickerText.setText(mStartTime);
    }

    /**
     * End picker has the same 30-year range; the default end is today at 23:59:59 and the wheel is
     * preselected at 23:59.
     */
    private void initEndTime() {
        endPicker = new DateTimePicker(this, 3);
        endPicker.setDateRangeStart(TimeTampUtils.getYear()-30,1 ,1 );
        endPicker.setDateRangeEnd(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        endPicker.setHalfScreen(true);
        endPicker.setCanceledOnTouchOutside(true);
        endPicker.setResetWhileWheel(false);
        endPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay(), TimeTampUtils.getHour(), TimeTampUtils.getMinute());
        endPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                // As with the start picker, seconds are fixed at ":00" before the string is
                // converted to postEndTime.
                mEndTime = year + "-" + month + "-" + day + " " + hour + ":" + minute+":00";
                endPickerText.setText(mEndTime);
                postEndTime = TimeTampUtils.getStringToLongTime(mEndTime);
            }
        });
        mEndTime = TimeTampUtils.getYMdTime()+" 23:59:59";
        endPickerText.setText(mEndTime);
        endPicker.setSelectedItem(TimeTampUtils.getYear(),TimeTampUtils.getMonth(),TimeTampUtils.getDay(),23,59);
        postEndTime = TimeTampUtils.getStringToLongTime(mEndTime);
    }

    /**
     * Creates the popup lazily on first use, then shows the mask layer and anchors the popup under
     * the title view when it is not already showing.
     */
    private void showPopWindow() {
        if (popWindow == null) {
            popWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pop_bg));

            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(false);
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The mask is hidden on every dismissal path: the close area, the query
                    // button, or the popup's own dismissal.
                    popMaskLayer.setVisibility(View.GONE);
                }
            });
        }
        if (popWindow != null && !popWindow.isShowing()) {
            popMaskLayer.setVisibility(View.VISIBLE);
            popWindow.showAsDropDown(getMiddleTxtView());
        }
    }
    //监听popWindow外部touch事件，避免事件穿透
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the activity's views from receiving any
        // touch while the popup is up; the popup sits in its own window, so its own touches still
        // arrive.
        if(popWindow!=null&&popWindow.isShowing()){
            return false;
        }else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always fetches so a refresh works whatever mTotal holds; for later pages, with
        // mTotal 25 and size 10, page 3 fetches (25 > 20) while page 4 stops (25 <= 30) and passes
        // null to end the load.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new ListRunnable(nextPage, pageSize));
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_errorkaoqinlist_layout;
    }

    @Override
    public void fillAdapterData(ViewHolder holder, ErrorKaoQingEntity item, boolean isScrolling) {
        // Shows the serial number assigned in the response handler, followed by an enumeration
        // comma.
        holder.setText(R.id.item_ekql_xh, DataConvertUtils.StringIsNullConvert(item.getXuHao(), "")+"、");
        holder.setText(R.id.item_ekql_text_one, "班次:");
        holder.setText(R.id.item_ekql_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--")+"（"+DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--")+"-"+DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--")+"）");
        holder.setText(R.id.item_ekql_text_two, "申请时间：");
        holder.setText(R.id.item_ekql_text_two_show, DataConvertUtils.StringIsNullConvert(item.getCreateDate(), "--"));
//        申请类型(1:迟到,2:早退,3:旷工),
        if (DataConvertUtils.StringIsNullConvert(item.getActionType(), "").equals("1")) {
            holder.setText(R.id.item_ekql_text_three, "迟到时间：");
            holder.setText(R.id.item_ekql_text_three_show, DataConvertUtils.StringIsNullConvert(item.getActionTime(), "--"));
        } else if (DataConvertUtils.StringIsNullConvert(item.getActionType(), "").equals("2")) {
            holder.setText(R.id.item_ekql_text_three, "早退时间：");
            holder.setText(R.id.item_ekql_text_three_show, DataConvertUtils.StringIsNullConvert(item.getActionTime(), "--"));
        } else if (DataConvertUtils.StringIsNullConvert(item.getActionType(), "").equals("3")) {
            holder.setText(R.id.item_ekql_text_three, "旷工时间：");
            holder.setText(R.id.item_ekql_text_three_show, DataConvertUtils.StringIsNullConvert(item.getActionTime(), "--"));
        }
        holder.setText(R.id.item_ekql_text_insertOne, "审批状态：");
        int status = DataConvertUtils.IntIsNullConvert(item.getStatus(), 1);//申请状态(1、2:待处理,3:已驳回,4:已处理)
        // A null status defaults to 1, so it is shown as pending like status 2.
        if(status<=2){
            holder.setText(R.id.item_ekql_text_insertOne_show, "待处理");
        }else if(status==3){
            holder.setText(R.id.item_ekql_text_insertOne_show, "已驳回");
        }
        else if(status==4){
            holder.setText(R.id.item_ekql_text_insertOne_show, "已处理");
        }
    }

    @Override
    public void onItemClick(ErrorKaoQingEntity item) {
        // Double-tap guard so one tap opens a single detail screen; the clicked entity goes under
        // KEY_CLICK_ITEM.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            skipToActivity(ErrorKaoQinDetailsActivity.class,"KEY_CLICK_ITEM",item);
        }
    }
    //查询 异常考勤列表
    private void reqTandSListData(final int nextPage, int pageSize) {
        // The cached login response supplies the access token sent with the request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Both checks return before any request is made, so no page is loaded in that case; the
        // query's loading dialog goes.
        if (showNetError()) {//显示网络错误，如果为true则终止请求
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }
        if (mLoginResp==null) {//用户未登录验证
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        List<Integer> statussArray =new ArrayList<>();
        statussArray.add(1);//查询全部申请状态
        statussArray.add(2);
        statussArray.add(3);
        statussArray.add(4);
        // All four statuses, the chosen range, and the page number and size are sent together.
        Call<ListResp<ErrorKaoQingEntity>> mCall = mRestService.getErrorKaoQinListData(statussArray,postStartTime,postEndTime,nextPage,pageSize,mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ErrorKaoQingEntity>>() {
            @Override
            public void onResponse(Response<ListResp<ErrorKaoQingEntity>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ErrorKaoQingEntity> mListResp = response.body();
                    if (mListResp != null) {
                        // Last-page check uses getPageSize() rather than the pageSize argument:
                        // with a total of 25 and size 10, page 3 gives 25 < 30 and marks all data
                        // loaded.
                        mTotal=mListResp.getTotal();
                        if (mTotal < (nextPage) * getPageSize()) {
                            setLoadAllData(true);
                        }
                        if (mListResp != null && mListResp.getRows() != null && mListResp.getRows().size() > 0) {
                            listData = mListResp.getRows();
                            // On a pull-to-refresh the numbering restarts, so the first page is
                            // again numbered from 1 instead of continuing from the old rows.
                            if(isOnRefresh()){
                                listIndex=0;
                            }
                            // Serial numbers continue from listIndex: after 10 rows on page 1, a
                            // page of 10 gets 11 through 20.
                            for (int i = 0; i < listData.size(); i++) {
                                listIndex=listIndex+1;
                                listData.get(i).setXuHao(listIndex+"");
                            }
                            if(listData !=null && listData.size()>0){
                                addDataToAdapter(listData);
                            }else{
                                addDataToAdapter(null);
                            }
                        } else {
                            // A successful response with no rows passes null, the same as the
                            // error paths, so the list ends its loading state without adding
                            // anything.
                            addDataToAdapter(null);
                        }
                        hideWaiting();
                        if(loadingDlg !=null && loadingDlg.isShowing()){
                            loadingDlg.dismiss();
                        }
                    }
                } else {
                    // An HTTP error status also ends loading and shows a message parsed from the
                    // error body.
                    hideWaiting();
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    if(loadingDlg !=null && loadingDlg.isShowing()){
                        loadingDlg.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(Throwable t) {
                // A network failure or exception only logs its message; the list still ends
                // loading and the dialog closes.
                hideWaiting();
                addDataToAdapter(null);
                LogUtils.e(t.getLocalizedMessage());
                if(loadingDlg !=null && loadingDlg.isShowing()){
                    loadingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Carries the page number and size to the REST executor, whose run simply calls
     * reqTandSListData; results then return through the Retrofit callback.
     */
    private class ListRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private ListRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTandSListData(nextPage, pageSize);
        }
    }

    /**
     * Runs after either time field changes and compares both texts once both are non-empty.
     */
    TextWatcher TimeWatcher=new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            CharSequence mStart = startPickerText.getText();
            CharSequence mEnd = endPickerText.getText();
            if(!TextUtils.isEmpty(mStart)&&!TextUtils.isEmpty(mEnd)){
                String startTime = mStart.toString().trim();
                String endTime = mEnd.toString().trim();
                // When TimeParser rejects the pair, the end text is blanked and a toast is shown;
                // blanking re-fires this watcher, but the empty end text skips the check, so it
                // does not loop.
                if(!TimeParser.isCorrectTime(startTime,endTime)){
                    endPickerText.setText("");
                    ToastManager.getInstance(getContext()).show("结束时间不能早于开始时间");
                }
            }
        }
    };
}
