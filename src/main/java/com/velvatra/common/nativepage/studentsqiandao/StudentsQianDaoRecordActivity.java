/*
 * Shows a paged list of sign-in records for the current user's first school between two picked
 * dates. Two date pickers write mStartTime and mEndTime and their labels, and a shared watcher
 * clears the end date when it falls before the start. The first load in setData, the query button
 * and the list's refresh and load-more gestures all go through reqQianDaoInfo, which calls the
 * REST service with the cached login token and fills the shared list the adapter renders. When a
 * permission switch is on, rows are shown only if the stored permissions grant "sign_list".
 * setData must create the loading dialog before the query button is used, since the button's
 * handler calls it without a null check.
 */
package com.velvatra.common.nativepage.studentsqiandao;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.QiandoRecordEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.velvatra.commonlib.applib.timedialog.picker.DatePicker;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Screen built on BaseTitleActivity: the base class asks for the centre layout, then hands the
 * inflated view to onCenterViewCreated and later calls setData.
 */
public class StudentsQianDaoRecordActivity extends BaseTitleActivity {

    /**
     * Rows requested per page; a response with fewer rows than this marks the list as fully
     * loaded.
     */
    private static final int PAGESIZE = 20;
    private DatePicker  startDataPicker, endDataPicker;
    /**
     * The same instance is handed to the adapter, so adding to or clearing it and then calling
     * notifyDataSetChanged redraws the list.
     */
    private List<QiandoRecordEntity> list;
    private XListView sginListView;
    private XListViewAdapter adapter;
    private TextView startPickerText, endPickerText;
    private TextView bt_Query;
    /**
     * Page number sent to the server, starting at 1; load-more increments it and every other
     * request resets it to 1.
     */
    private int pageNum = 1;

    /**
     * Used only for the row avatars; it can stay null here, and the adapter retries the cache
     * while binding rows.
     */
    private UserInfo mUserInfo;

    /**
     * Date-range bounds sent with each request, filled by the picker callbacks and by today's date
     * at start-up.
     */
    private String mStartTime;
    private String mEndTime;

    private Dialog loadingDialog;

    private LinearLayout list_nodata_layout;
    private ImageView list_nodataimg_iv;
    private TextView list_nodata_tv;

    private int Index = 0;

    /** 数据封装到此 */
    private Map<String, String> itemMap = new HashMap<String, String>();
    /** 是否有权限限制开关 true为开启，获取本地权限数据 */
    private boolean permissionsFlag = false;
    /** 接收封装的权限数据 */
    private List<FunctionResourcesEntity> functionResources;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_studentsqiandao_record_layout;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        // Sets the title-bar caption to the screen's Chinese title.
        setMiddleTxt("签到记录");
        hideRight();

        startPickerText = (TextView) view.findViewById(R.id.tv_select_one);
        endPickerText = (TextView) view.findViewById(R.id.tv_select_two);
        // Both labels share one watcher, so editing either date rechecks the pair.
        startPickerText.addTextChangedListener(TimeWatcher);
        endPickerText.addTextChangedListener(TimeWatcher);

        view.findViewById(R.id.seleter_lin_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips show() while the picker is already open, so repeated taps don't reopen it.
                if (null != startDataPicker && !startDataPicker.isShowing()) {
                    startDataPicker.show();
                }
            }
        });
        view.findViewById(R.id.seleter_lin_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != endDataPicker && !endDataPicker.isShowing()) {
                    endDataPicker.show();
                }
            }
        });
        // Both labels and the watcher are wired before these calls, because writing the default
        // date fires the watcher, which reads both labels.
        initStrartTime();
        initEndTime();

        list = new ArrayList<>();
        sginListView = (XListView) view.findViewById(R.id.sgin_list_view);
        // The adapter constructor passes the sginListView field up, so that field must be assigned
        // first, as it is on the line before.
        adapter = new XListViewAdapter(R.layout.item_studentsqiandao_record_layout, list);
        sginListView.setAdapter(adapter);
        sginListView.setPullRefreshEnable(true);
        // Load-more starts disabled; the first response enables it if it returns a full page.
        sginListView.setLoadedAllData(true);
        sginListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // This 0 is overwritten, since reqQianDaoInfo(false) sets pageNum to 1 before the
                // request is built.
                pageNum = 0;
                refresh();
            }
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // When no user info is cached, a fetch is requested but its result is not stored here; the
        // adapter reads the cache again when it binds rows.
        mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (null == mUserInfo) {
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
        }

        bt_Query = (TextView) view.findViewById(R.id.bt_Query);
        bt_Query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces rapid taps so one press starts one request.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // Old rows vanish at once; the response for this first-page request clears the
                    // list again before adding the new rows.
                    adapter.getAllData().clear();
                    adapter.notifyDataSetChanged();
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    // Runs the first-page request through the REST helper's task executor, not
                    // inline in the click handler.
                    RESTUtil.getRest().executeTask(getQianDaoInfo);
                }
            }
        });

        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        LinearLayout.LayoutParams linLayoutP = (LinearLayout.LayoutParams) list_nodata_layout
                .getLayoutParams();
        // Gives the empty-state panel a fixed height of 300dp, converted to pixels, at full width.
        linLayoutP.height = DensityUtil.dip2px(getActivity(), 300);
        linLayoutP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        list_nodata_layout.setLayoutParams(linLayoutP);

        list_nodataimg_iv = (ImageView) view.findViewById(R.id.list_nodataimg_iv);
        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有签到数据");
        // When the permission switch for this key is on, itemMap maps each resource name to its
        // function mark; a repeated name keeps the last mark. disposeDataAndPermissionsOp later
        // looks for "sign_list" among the values.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "操行管理35");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "操行管理35");
            if (null != functionResources) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0;i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }


    TextWatcher TimeWatcher = new TextWatcher() {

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
            if (!TextUtils.isEmpty(mStart) && !TextUtils.isEmpty(mEnd)) {
                String startTime = mStart.toString().trim();
                String endTime = mEnd.toString().trim();
                // When both labels hold a date and the pair fails this check, the end date is
                // cleared and a toast says the end cannot be earlier than the start. Clearing the
                // label fires this watcher again, but with an empty end it does nothing more.
                if (!TimeParser.isCorrectEqualDay(startTime, endTime)) {
                    // Clearing mEndTime too means a query made before a new end date is picked
                    // sends an empty end bound.
                    mEndTime = "";
                    endPickerText.setText("");
                    ToastManager.getInstance(endPickerText.getContext()).show("结束时间不能早于开始时间");
                }
            }
        }
    };


    private void initStrartTime() {
        startDataPicker = new DatePicker(this);
        startDataPicker.setHalfScreen(true);
        // The picker closes on a touch outside it.
        startDataPicker.setCanceledOnTouchOutside(true);
        startDataPicker.setResetWhileWheel(false);
        // 小于最小时间时，以最小时间为准
        startDataPicker.setRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        // 大于最大时间时，默认取最大时间
        startDataPicker.setRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        // Both pickers open on today's date.
        startDataPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        startDataPicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picker's strings are joined as given with hyphens.
                mStartTime = year + "-" + month + "-" + day;
                startPickerText.setText(mStartTime);
            }
        });

        // Default label text: only the month is zero-padded, so month 3 and day 7 give year-03-7,
        // while the day is left unpadded.
        mStartTime = TimeTampUtils.getYear() + "-" + (TimeTampUtils.getMonth() < 10 ? "0" + TimeTampUtils.getMonth() : TimeTampUtils.getMonth()) + "-" + TimeTampUtils.getDay();
        startPickerText.setText(mStartTime);

    }

    private void initEndTime() {
        endDataPicker = new DatePicker(this);
        endDataPicker.setHalfScreen(true);
        endDataPicker.setCanceledOnTouchOutside(true);
        endDataPicker.setResetWhileWheel(false);
        // 小于最小时间时，以最小时间为准
        endDataPicker.setRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        // 大于最大时间时，默认取最大时间
        endDataPicker.setRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        // The end picker uses the same range and default as the start picker.
        endDataPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        endDataPicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                mEndTime = year + "-" + month + "-" + day;
                endPickerText.setText(mEndTime);
            }
        });

        // The default end equals the default start, so the first load covers only today.
        mEndTime = TimeTampUtils.getYear() + "-" + (TimeTampUtils.getMonth() < 10 ? "0" + TimeTampUtils.getMonth() : TimeTampUtils.getMonth()) + "-" + TimeTampUtils.getDay();
        endPickerText.setText(mEndTime);

    }

    @Override
    public void initParams() {

    }

	/*
                 * 数字转化成中文
     */

    public static String num2Chinese(int section) {
        // Values 10 to 19 drop the leading one, so 12 becomes "十" plus num2Chinese(2), giving 十二
        // rather than 一十二. For 10 the recursive call gets 0, the loop never runs, and only 十 is
        // returned.
        if (section >= 10 && section < 20) {
            return "十" + num2Chinese(section % 10);

        } else {
            String[] chnNumChar = {"零", "一", "二", "三", "四",
                    "五", "六", "七", "八", "九"};
            // Unit markers for the ones, tens, hundreds and thousands places, indexed by unitPos.
            String[] chnUnitChar = {"", "十", "百", "千"};

            StringBuilder chnStr = new StringBuilder();
            StringBuilder strIns = new StringBuilder();
            int unitPos = 0;
            // Starting true drops trailing zeros, and a run of inner zeros yields a single 零.
            // Trace for 105: 5 gives 五, 0 inserts 零, 1 gives 一百, so the result is 一百零五. For 100
            // both zeros are skipped, giving 一百.
            boolean zero = true;

            while (section > 0) {
                int v = section % 10;
                if (v == 0) {
                    if (!zero) {
                        zero = true;
                        chnStr.insert(0, chnNumChar[v]);
                    }
                } else {
                    zero = false;
                    strIns.delete(0, strIns.length());
                    strIns.append(chnNumChar[v]);
                    strIns.append(chnUnitChar[unitPos]);

                    chnStr.insert(0, strIns);
                }
                unitPos++;
                // For positive values this equals integer division by 10. A zero or negative input
                // never enters the loop and returns an empty builder.
                section = (int) Math.floor(section / 10.0F);
            }

            return chnStr.toString();

        }
    }

    @Override
    public void setData() {
        // The dialog is created here, and reqQianDaoInfo and the query button reuse this single
        // instance.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "请稍候...", false);
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // Initial load of the first page for today's range.
        RESTUtil.getRest().executeTask(getQianDaoInfo);
    }


    private void refresh() {
        reqQianDaoInfo(false);
    }

    private void loadMore() {
        reqQianDaoInfo(true);
    }

    /**
     * Shared first-page task, queued by setData and by the query button.
     */
    Runnable getQianDaoInfo = new Runnable() {
        @Override
        public void run() {
            //        学生签到纪录
            reqQianDaoInfo(false);
        }
    };

    private void reqQianDaoInfo(final boolean isLoadMore) {

        // Load-more asks for the next page, while refresh, query and the initial load restart from
        // page 1.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
        }

        // Without a cached login nothing is sent. Posting to the list view runs the spinner stop
        // and dialog dismissal on its UI thread, whichever thread got here.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(mLoginResp == null) {
            sginListView.post(new Runnable() {
                @Override
                public void run() {
                    stopPull(isLoadMore);
                    if(null != loadingDialog && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            });
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService10000();
        // Passes the access token, the first school's id as a string, the page size, the page
        // number and both date bounds.
        Call<ListResp<QiandoRecordEntity>> mCall = mRestService.students_qiandao_getSignRecord(mLoginResp.getAccessToken(), "" +
                        mLoginResp.getSchoolInfo().get(0).getSchoolId(), PAGESIZE,
                pageNum, mStartTime, mEndTime);


        mCall.enqueue(new Callback<ListResp<QiandoRecordEntity>>() {
            @Override
            public void onResponse(Response<ListResp<QiandoRecordEntity>> response, Retrofit retrofit) {
                // The pull indicator stops first, whatever the outcome of the response.
                stopPull(isLoadMore);
                if (response.isSuccess()) {
                    ListResp<QiandoRecordEntity> mBaseResp = response.body();
                    if (null != mBaseResp) {
                        if (response.isSuccess()) {
                            // Rows reach the screen only for a successful response with a body;
                            // the other paths hand the error body to ErrorParseHelper.
                            disposeDataAndPermissionsOp(response, isLoadMore);
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
    
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The loading dialog is dismissed on every response path.
                if(null != loadingDialog && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
    
            @Override
            public void onFailure(Throwable throwable) {
                stopPull(isLoadMore);
                if(null != loadingDialog && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // A failed call is only logged, with no message shown to the user.
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });

    }

    /**
     * Stops whichever pull gesture started the request, so the list's header or footer does not
     * stay spinning.
     */
    private void stopPull(boolean isLoadMore) {
        if (isLoadMore) {
            sginListView.stopLoadMore();
        } else {
            sginListView.stopRefresh();
        }
    }

    private void disposeDataAndPermissionsOp(Response<ListResp<QiandoRecordEntity>> response, boolean isLoadMore) {
        List<QiandoRecordEntity> rows = response.body().getRows();
        // A full page leaves load-more on, for example 20 rows, while 7 rows mark the end of the
        // data.
        if (rows.size() < PAGESIZE) {
            sginListView.setLoadedAllData(true);
        } else {
            sginListView.setLoadedAllData(false);
        }
        // A first-page response replaces the contents, and load-more appends.
        if (!isLoadMore) {
            list.clear();
        }
        if (permissionsFlag) {
            // With permissions switched on and no "sign_list" mark, the rows are discarded and the
            // panel shows the no-permission text. After a first page the list has already been
            // cleared.
            if (itemMap.containsValue("sign_list")) {
                disposeDataShow(rows);
            } else {
                list_nodata_layout.setVisibility(View.VISIBLE);
                sginListView.setVisibility(View.GONE);
                // 判断有无权限
                list_nodata_tv.setText(getString(R.string.no_permissions));
            }
        } else {
            disposeDataShow(rows);
        }

    }

    private void disposeDataShow(List<QiandoRecordEntity> rows) {
        // Appends the rows and notifies the adapter before deciding which view to show.
        this.list.addAll(rows);

        adapter.notifyDataSetChanged();

        // The list stays visible only when both the list and the adapter's data hold rows;
        // otherwise the empty-state panel replaces it.
        if (null != list && list.size() > 0) {
            if (adapter.getAllData().size() > 0) {
                list_nodata_layout.setVisibility(View.GONE);
                sginListView.setVisibility(View.VISIBLE);
            } else {
                list_nodata_layout.setVisibility(View.VISIBLE);
                sginListView.setVisibility(View.GONE);
            }
        } else {
            list_nodata_layout.setVisibility(View.VISIBLE);
            sginListView.setVisibility(View.GONE);
        }
    }


    /**
     * Binds each record to a row view, converting null fields to "--" or to default numbers.
     */
    public class XListViewAdapter extends CommonAdapter<QiandoRecordEntity> {

        public XListViewAdapter(int itemLayoutResId, List<QiandoRecordEntity> mData) {
            super(sginListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, QiandoRecordEntity item, boolean isScrolling) {
            // The sign index is spelled in Chinese, so an index of 3 shows 第三次签到, and a null index
            // is treated as 0.
            mHolder.setText(R.id.tv_sign_detail_work_time, "第" + DataConvertUtils.StringIsNullConvert(num2Chinese(DataConvertUtils.IntIsNullConvert(item.getSignIndex(), 0)), "--") + "次签到");
            mHolder.setText(R.id.tv_sign_detail_address, DataConvertUtils.StringIsNullConvert(item.getAddress(), "--"));
            mHolder.setText(R.id.tv_sign_detail_work_date, "日期：" + DataConvertUtils.StringIsNullConvert(item.getDate(), "--"));
            CircleImageView mPhoto = (CircleImageView) mHolder.getView(R.id.civ_sign);
            // Reloads the cached user info lazily, in case it was stored after the screen opened.
            if (null == mUserInfo) {
                mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
            }
            if (null != mUserInfo) {
                // Each row shows the signed-in user's own photo, not an image carried by the
                // record.
                EaseUserUtils.setUserWebAvatar(getContext(), mUserInfo.getUserInfo().getPhoto(), mPhoto);
            }

            // A null status becomes 3, which matches neither branch, so tv_no_sign and
            // tv_sign_time keep whatever the reused row view last showed. Status 0 shows the
            // no-sign marker with the time in parentheses, and status 1 hides it and labels the
            // time.
            if (DataConvertUtils.IntIsNullConvert(item.getStatus(), 3) == 0) {
                mHolder.getView(R.id.tv_no_sign).setVisibility(View.VISIBLE);
                mHolder.setText(R.id.tv_sign_time, "( 时间：" + DataConvertUtils.StringIsNullConvert(item.getTime(), "--") + " )");
            } else if (DataConvertUtils.IntIsNullConvert(item.getStatus(), 3) == 1) {
                mHolder.getView(R.id.tv_no_sign).setVisibility(View.GONE);
                mHolder.setText(R.id.tv_sign_time, "打卡时间：" + DataConvertUtils.StringIsNullConvert(item.getTime(), "--"));
            }
        }


    }



}
