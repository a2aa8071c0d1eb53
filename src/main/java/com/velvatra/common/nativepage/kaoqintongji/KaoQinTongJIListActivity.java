/*
 * Shows attendance statistics as a list whose request, row layout and detail permissions all
 * depend on the KEY_TYPE extra (校领导, 班主任, 教师 or anything else). initParams stores that type,
 * builds the filter popup and loads the permission map into permissionsFlag and itemMap.
 * loadDataAsync, the query button and onRestart all run ListRunnable, which picks one of three
 * requests; each response fills mDatas, which is then handed to the adapter. The filter state
 * (name field, start and end picker texts and their millisecond values) is shared by the requests
 * and by disposeZCJump, which passes it on to the details screen together with the tapped row.
 */
package com.velvatra.common.nativepage.kaoqintongji;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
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
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.KaoQinTongJIListEntity;
import com.velvatra.common.bean.KaoQinTongJIListPostEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.errorkaoqin.ErrorKaoQinListActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.timedialog.picker.DateTimePicker;
import com.zenvotra.veducloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Rows are KaoQinTongJIListEntity: the leader and head-teacher requests return a page of them,
 * while the teacher/student request returns one entity that becomes the only row.
 */
public class KaoQinTongJIListActivity extends BaseXListViewActivity<KaoQinTongJIListEntity> {

    /**
     * Rows of the latest response. The paged loaders replace it with the page's rows, the
     * single-entity loader appends to it, and every onResponse passes it to addDataToAdapter.
     */
    private List<KaoQinTongJIListEntity> mDatas = new ArrayList<>();
    /**
     * Total row count from the last paged response, or 1 after the single-entity request;
     * loadDataAsync compares it with the requested page to decide whether to skip the request.
     */
    public int mTotal;
    /**
     * Name filter inside the popup; it is only assigned in initPopWindow, so it exists only when
     * KEY_TYPE was given.
     */
    private ClearEditText ed_name;
    private PopupWindow popWindow;
    private View mPopView;
    private TextView startPickerText;
    private TextView endPickerText;
    private DateTimePicker startPicker;
    private DateTimePicker endPicker;
    private String mStartTime;//开始时间
    private String mEndTime;//结束时间
    /**
     * Millisecond values parsed from mStartTime and mEndTime; these, not the strings, go into
     * every request and into the post entity sent to the details screen.
     */
    private long postStartTime;
    private long postEndTime;
    /**
     * Shown only by the query button; every request path dismisses it, whether it returns early,
     * gets a response or fails.
     */
    private Dialog loadingDlg;
    /**
     * Stays empty unless KEY_TYPE is present; code compares it with fixed role strings, so an
     * unknown or empty value takes the teacher/student paths.
     */
    private String typeFlag = "";
    /**
     * Shown while the popup is open and hidden again by the popup's dismiss listener.
     */
    private View popMaskLayer;

    /**
     * Maps resource name to funcMark. Checks use containsValue, so only the funcMarks matter, and
     * a repeated name keeps only its last funcMark.
     */
    private Map<String, String> itemMap = new HashMap<>();
    private List<FunctionResourcesEntity> functionResources;

    /**
     * When false, no permission check is made: lists load and jumps proceed without consulting
     * itemMap.
     */
    private boolean permissionsFlag = false;

    /**
     * 重写父类右侧事件
     *
     * @param view
     */
    @Override
    public void rightClick(View view) {
        // showRightBtn is only called when KEY_TYPE is set, and initPopWindow runs in that same
        // branch, so mPopView exists before showPopWindow wraps it.
        super.rightClick(view);
        showPopWindow();
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    /**
     * initPopWindow turns pull refresh and load off again for roles other than 校领导 and 班主任, whose
     * request yields a single row.
     */
    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();

        // Falls back to an empty title when KEY_TITLE is missing.
        setMiddleTxt(DataConvertUtils.StringIsNullConvert(getIntent().getStringExtra("KEY_TITLE"), ""));
        // Everything filter-related depends on KEY_TYPE: without it typeFlag stays empty, no
        // button or popup is built, and ed_name stays null.
        if (getIntent().getStringExtra("KEY_TYPE") != null) {
            typeFlag = getIntent().getStringExtra("KEY_TYPE");
            showRightBtn();
            setRightBtnTxt("筛选");
            if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
                setRightBtnTxtColor(ContextCompat.getColor(getContext(), R.color.text_main_color_student));
            } else {
                setRightBtnTxtColor(ContextCompat.getColor(getContext(), R.color.main_color));
            }
            // Must run before any request, because the pickers set up here give postStartTime and
            // postEndTime their default range, and the paged requests read ed_name.
            initPopWindow();
        }

        //友盟统计
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_MAIN_KQTJ.name(), UMengDataDistribution.ES_MAIN_KQTJ.value());

        // Picks the permission key for this role; any other type, including an empty one, uses the
        // key for the user's own attendance.
        if (typeFlag.equals("校领导")) {
            permissionsOpShow("61");
        } else if (typeFlag.equals("班主任")) {
            permissionsOpShow("63");
        } else if (typeFlag.equals("教师")) {
            permissionsOpShow("62");
        } else {
            permissionsOpShow("我的考勤64");
        }

    }

    /**
     * Reads the switch for the key; only when it is on are the function resources read and their
     * funcMarks indexed in itemMap. If the switch is on but no resources are stored, itemMap stays
     * empty and every later containsValue check fails.
     */
    private void permissionsOpShow(String permissionskey) {
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, permissionskey);
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, permissionskey);
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    /**
     * Builds the filter popup's content view once; the PopupWindow itself is created lazily in
     * showPopWindow.
     */
    private void initPopWindow() {
        popMaskLayer = findViewById(R.id.popMaskLayer);
        mPopView = LayoutInflater.from(this).inflate(R.layout.item_kaoqintongji_pop_layout, null);
        // This view is only visible inside the popup, so popWindow has been created by the time it
        // can be tapped.
        mPopView.findViewById(R.id.dismLin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        ed_name = (ClearEditText) mPopView.findViewById(R.id.ed_name);
        startPickerText = (TextView) mPopView.findViewById(R.id.tv_select_one);
        endPickerText = (TextView) mPopView.findViewById(R.id.tv_select_two);

        /* 时间监听 */
        startPickerText.addTextChangedListener(TimeWatcher);
        // The watcher is attached before the pickers write their default texts, so the defaults
        // pass through it too: the start text is set while the end text is still empty and the
        // check is skipped, then setting the end text runs the comparison.
        endPickerText.addTextChangedListener(TimeWatcher);


        // Opens the picker only if it is not already showing, so repeated taps do not stack
        // dialogs.
        mPopView.findViewById(R.id.seleter_lin_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startPicker != null) {
                    if (!startPicker.isShowing()) {
                        startPicker.show();
                    }
                }
            }
        });
        mPopView.findViewById(R.id.seleter_lin_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endPicker != null) {
                    if (!endPicker.isShowing()) {
                        endPicker.show();
                    }
                }
            }
        });
        // Order matters: the start default is written first, so the watcher sees an empty end text
        // and does not compare against it.
        initStrartTime();
        initEndTime();
        loadingDlg = LoadingDialogUtils.createLoadingDialog(getContext(), "请稍等...", false);
        // Starts a fresh search: shows the loading dialog, empties mDatas and the adapter's data
        // so no rows from the previous filter remain, requests page 1 and closes the popup.
        mPopView.findViewById(R.id.bt_Queries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDlg != null) {
                    if (!loadingDlg.isShowing()) {
                        loadingDlg.show();
                    }
                }

                if (mDatas != null) {
                    mDatas.clear();
                    getAdapter().getAllData().clear();
                    getAdapter().notifyDataSetChanged();
                }

                // Page size 10 is fixed here rather than taken from getPageSize().
                RESTUtil.getRest().executeTask(new ListRunnable(1, 10));

                popWindow.dismiss();
            }
        });

        // Only the leader and head-teacher lists are paged and filtered by name; for other roles
        // the single-row result needs neither pulling nor the name field.
        if (typeFlag.equals("校领导") || typeFlag.equals("班主任")) {
            mPopView.findViewById(R.id.ed_name_layout).setVisibility(View.VISIBLE);
        } else {
            getListView().setPullRefreshEnable(false);
            getListView().setLoadedAllData(false);
            getListView().setPullLoadEnable(false);
            mPopView.findViewById(R.id.ed_name_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Creates the start picker limited to the last 30 years up to today and makes the first day of
     * the current month at 00:00:00 the default start.
     */
    private void initStrartTime() {
        startPicker = new DateTimePicker(this, 3);
        startPicker.setDateRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        startPicker.setDateRangeEnd(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        startPicker.setHalfScreen(true);
        startPicker.setCanceledOnTouchOutside(true);
        startPicker.setResetWhileWheel(false);
        startPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                // Seconds are fixed at 00. Setting the text fires the watcher, which may clear the
                // end text if the new start is after it.
                mStartTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                postStartTime = TimeTampUtils.getStringToLongTime(mStartTime);
                startPickerText.setText(mStartTime);
            }
        });
        // Pads the month to two digits: month 3 becomes "03", month 11 stays "11"; the day is
        // always "01".
        mStartTime = TimeTampUtils.getYear() + "-" + (TimeTampUtils.getMonth() < 10 ? ("0" + TimeTampUtils.getMonth()) : TimeTampUtils.getMonth()) + "-01 00:00:00";
        postStartTime = TimeTampUtils.getStringToLongTime(mStartTime);
        startPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), 1, 24, 0);
        startPickerText.setText(mStartTime);
    }

    /**
     * Same date range as the start picker; the default end is the end of today, 23:59:59, so the
     * whole current day is included.
     */
    private void initEndTime() {
        endPicker = new DateTimePicker(this, 3);
        endPicker.setDateRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        endPicker.setDateRangeEnd(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay());
        endPicker.setHalfScreen(true);
        endPicker.setCanceledOnTouchOutside(true);
        endPicker.setResetWhileWheel(false);
        // This preset to the current time is replaced by the 23:59 preset set further down.
        endPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay(), TimeTampUtils.getHour(), TimeTampUtils.getMinute());
        endPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                mEndTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00";
                // The text is set before postEndTime here, the reverse of the start listener; the
                // watcher reads only the texts, so this order does not change its result.
                endPickerText.setText(mEndTime);
                postEndTime = TimeTampUtils.getStringToLongTime(mEndTime);
            }
        });

        mEndTime = TimeTampUtils.getYMdTime() + " 23:59:59";
        endPickerText.setText(mEndTime);
        endPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay(), 23, 59);
        postEndTime = TimeTampUtils.getStringToLongTime(mEndTime);
    }

    /**
     * 展示popupWindow
     */
    private void showPopWindow() {
        // Created on first show only; later calls reuse the same window and content view.
        if (popWindow == null) {
            popWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.pop_bg));
            // Focusable so the name field can take input. Outside touches do not close it; the
            // dismiss area and the query button call dismiss explicitly.
            popWindow.setFocusable(true);
            popWindow.setOutsideTouchable(false);
            // Hiding the mask in the listener covers every way the popup closes.
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popMaskLayer.setVisibility(View.GONE);
                }
            });
        }
        if (popWindow != null && !popWindow.isShowing()) {
            popMaskLayer.setVisibility(View.VISIBLE);
            // Anchored under the title view, so the popup drops down from the top bar.
            popWindow.showAsDropDown(getMiddleTxtView());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is open the activity drops every touch without dispatching it, so the
        // list under the mask cannot scroll or be tapped; the popup lives in its own window and
        // still receives input.
        if (popWindow != null && popWindow.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


/*     *****************  时间监听 *****************  */

    TextWatcher TimeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks only when both texts are non-empty. Clearing the end text calls this method
            // again with an empty end, so it stops after one extra pass.
            CharSequence mStart = startPickerText.getText();
            CharSequence mEnd = endPickerText.getText();
            if (!TextUtils.isEmpty(mStart) && !TextUtils.isEmpty(mEnd)) {
                String startTime = mStart.toString().trim();
                String endTime = mEnd.toString().trim();
                // 判断结束时间是否小于开始时间
                if (!TimeParser.isCorrectTime(startTime, endTime)) {
                    endPickerText.setText("");
                    ToastManager.getInstance(getContext()).show("结束时间不能早于开始时间");
                }
            }
        }
    };

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Skips the request when the page would start past the known total. With mTotal 25 and
        // pageSize 10, page 4 starts after row 30 and 25 <= 30, so loading stops; page 3 starts
        // after row 20 and is requested. Page 1 always goes to the server.
        if ((1 != nextPage) && (mTotal <= (nextPage - 1) * pageSize)) {
            setLoadAllData(true);
            addDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new ListRunnable(nextPage, pageSize));
        }
    }


    @Override
    public int adapterLayoutId() {
        return R.layout.item_kaoqintongjilist_layout;
    }

    /**
     * Chooses the row layout by client type, then by role: teacher clients with 校领导 or 班主任 get the
     * named four-count row, other teacher clients get their own row with the complaint link, and
     * every non-teacher client gets the student row.
     */
    @Override
    public void fillAdapterData(ViewHolder mHolder, final KaoQinTongJIListEntity item, boolean isScrolling) {
        if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {

            if (typeFlag.equals("校领导") || typeFlag.equals("班主任")) {
                disposeTeacher_XLD_And_BZR(mHolder, item);
            } else {
                disposeTeacher_LS(mHolder, item);
            }

        } else {
            disposeStudent_XS(mHolder, item);
        }

    }

    /**
     * Fills a leader or head-teacher row: name, group or class, and four counts, each clickable
     * only when non-zero and opening the details with its own default tab flag.
     */
    private void disposeTeacher_XLD_And_BZR(ViewHolder mHolder, final KaoQinTongJIListEntity item) {

        mHolder.setText(R.id.kqtj_user_name, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

        if (typeFlag.equals("校领导")) {
            mHolder.setText(R.id.kqtj_office, DataConvertUtils.StringIsNullConvert(item.getGroupClassName(), "--"));
        } else {
            mHolder.setText(R.id.kqtj_office, DataConvertUtils.StringIsNullConvert(item.getGroupClassName(), "--"));
        }

        mHolder.getView(R.id.kqtj_info_lin).setVisibility(View.VISIBLE);

        mHolder.setText(R.id.kqtj_text_title_one, "迟到次数：");
        TextView one_showtv = mHolder.getView(R.id.kqtj_text_title_one_show);
        // A missing count is shown as 0. The listener is cleared in the zero case because row
        // views may be reused, and a row that earlier showed a non-zero count would otherwise keep
        // its old click target.
        if (DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0").equals("0")) {
            one_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次");
            one_showtv.setOnClickListener(null);
        } else {

            // Non-zero counts are underlined through Html.fromHtml to mark them as tappable. The
            // test compares with the string "0", so a value such as "00" counts as non-zero.
            one_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次</u>"));
            one_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flag names which count was tapped and is forwarded as
                    // KEY_KAOQINGTONGJI_DEFAULT_ITEM.
                    disposeJump(item, "文本一");

                }
            });


        }

        mHolder.setText(R.id.kqtj_text_title_two, "早退次数：");
        TextView two_showtv = mHolder.getView(R.id.kqtj_text_title_two_show);
        if (DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0").equals("0")) {
            two_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次");
            two_showtv.setOnClickListener(null);
        } else {

            two_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次</u>"));
            two_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本二");

                }
            });


        }

        // Head teachers see the third count labelled as skipped classes, leaders as absence from
        // work; both show the same absence count.
        if (typeFlag.equals("班主任")) {
            mHolder.setText(R.id.kqtj_text_title_three, "旷课次数：");
        } else {
            mHolder.setText(R.id.kqtj_text_title_three, "旷工次数：");
        }

        TextView three_showtv = mHolder.getView(R.id.kqtj_text_title_three_show);
        if (DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0").equals("0")) {
            three_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次");
            three_showtv.setOnClickListener(null);
        } else {

            three_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次</u>"));
            three_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本三");

                }
            });

        }

        mHolder.setText(R.id.kqtj_text_title_four, "请假次数：");
        TextView four_showtv = mHolder.getView(R.id.kqtj_text_title_four_show);
        if (DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0").equals("0")) {
            four_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次");
            four_showtv.setOnClickListener(null);
        } else {

            four_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次</u>"));
            four_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本四");

                }
            });

        }

    }

    /**
     * Row for a teacher's own statistics: the name line is hidden, labels are shorter, and the
     * complaint record link is shown.
     */
    private void disposeTeacher_LS(ViewHolder mHolder, final KaoQinTongJIListEntity item) {

        mHolder.getView(R.id.kqtj_info_lin).setVisibility(View.GONE);

        mHolder.setText(R.id.kqtj_text_title_one, "迟到：");
        TextView one_showtv = mHolder.getView(R.id.kqtj_text_title_one_show);
        if (DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0").equals("0")) {
            one_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次");
            one_showtv.setOnClickListener(null);
        } else {

            one_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次</u>"));
            one_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本一");

                }
            });


        }

        mHolder.setText(R.id.kqtj_text_title_two, "早退：");
        TextView two_showtv = mHolder.getView(R.id.kqtj_text_title_two_show);
        if (DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0").equals("0")) {
            two_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次");
            two_showtv.setOnClickListener(null);
        } else {

            two_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次</u>"));
            two_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本二");

                }
            });


        }


        mHolder.setText(R.id.kqtj_text_title_three, "旷工：");
        TextView three_showtv = mHolder.getView(R.id.kqtj_text_title_three_show);
        if (DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0").equals("0")) {
            three_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次");
            three_showtv.setOnClickListener(null);
        } else {

            three_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次</u>"));
            three_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本三");

                }
            });

        }

        mHolder.setText(R.id.kqtj_text_title_four, "请假：");
        TextView four_showtv = mHolder.getView(R.id.kqtj_text_title_four_show);
        if (DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0").equals("0")) {
            four_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次");
            four_showtv.setOnClickListener(null);
        } else {

            four_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次</u>"));
            four_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本四");

                }
            });

        }

        mHolder.getView(R.id.kqtj_text_ssjl_layout).setVisibility(View.VISIBLE);
        // Three nested views share one handler, so a tap anywhere on the link area opens the
        // complaint list.
        mHolder.getView(R.id.kqtj_text_ssjl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disposeLS_ComplaintRecordClickOp();

            }
        });
        mHolder.getView(R.id.kqtj_text_ssjl_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disposeLS_ComplaintRecordClickOp();

            }
        });
        mHolder.getView(R.id.kqtj_text_ssjl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                disposeLS_ComplaintRecordClickOp();

            }
        });

    }

    /**
     * With the permission switch on, the complaint list opens only if its funcMark is in itemMap,
     * otherwise a no-permission toast is shown; with the switch off it always opens.
     */
    private void disposeLS_ComplaintRecordClickOp() {
        if (permissionsFlag) {
            if (itemMap.containsValue("kqtjzh_js_appeal_flow_qrycreater_flows")) {
                skipToActivity(ErrorKaoQinListActivity.class, new String[]{"KEY_TITLE"}, new String[]{"申诉记录"});
            } else {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        } else {
            skipToActivity(ErrorKaoQinListActivity.class, new String[]{"KEY_TITLE"}, new String[]{"申诉记录"});
        }
    }

    /**
     * Same four counts as the teacher row, labelled for students. The complaint area is made
     * invisible rather than gone, so the row keeps its layout space.
     */
    private void disposeStudent_XS(ViewHolder mHolder, final KaoQinTongJIListEntity item) {

        mHolder.getView(R.id.kqtj_info_lin).setVisibility(View.GONE);

        mHolder.setText(R.id.kqtj_text_title_one, "迟到：");
        TextView one_showtv = mHolder.getView(R.id.kqtj_text_title_one_show);
        if (DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0").equals("0")) {
            one_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次");
            one_showtv.setOnClickListener(null);
        } else {

            one_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLateCount(), "0") + "次</u>"));
            one_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本一");

                }
            });


        }

        mHolder.setText(R.id.kqtj_text_title_two, "早退：");
        TextView two_showtv = mHolder.getView(R.id.kqtj_text_title_two_show);
        if (DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0").equals("0")) {
            two_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次");
            two_showtv.setOnClickListener(null);
        } else {

            two_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getEarlyCount(), "0") + "次</u>"));
            two_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本二");

                }
            });


        }


        mHolder.setText(R.id.kqtj_text_title_three, "旷课：");
        TextView three_showtv = mHolder.getView(R.id.kqtj_text_title_three_show);
        if (DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0").equals("0")) {
            three_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次");
            three_showtv.setOnClickListener(null);
        } else {

            three_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getAbsenseCount(), "0") + "次</u>"));
            three_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本三");

                }
            });

        }


        mHolder.setText(R.id.kqtj_text_title_four, "请假：");
        TextView four_showtv = mHolder.getView(R.id.kqtj_text_title_four_show);
        if (DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0").equals("0")) {
            four_showtv.setText(DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次");
            four_showtv.setOnClickListener(null);
        } else {

            four_showtv.setText(Html.fromHtml("<u>" + DataConvertUtils.StringIsNullConvert(item.getLeaveCount(), "0") + "次</u>"));
            four_showtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    disposeJump(item, "文本四");

                }
            });

        }

        mHolder.getView(R.id.kqtj_text_ssjl_layout).setVisibility(View.INVISIBLE);

    }


    @Override
    public void onItemClick(KaoQinTongJIListEntity item) {
        // A tap on the row itself passes an empty flag, so no default-tab extra is added.
        disposeJump(item, "");

    }

    /**
     * Picks the details permission key by client type and role, in parallel with the list keys;
     * with the switch off the jump is unconditional.
     */
    public void disposeJump(KaoQinTongJIListEntity item, String jumpFlag) {
        if (permissionsFlag) {
            if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {
                if (typeFlag.equals("校领导")) {
                    permissionsItemClickShowOp(item, jumpFlag, "kqtjzh_xld_leaveanalyse_teacher_statistic_details");
                } else if (typeFlag.equals("班主任")) {
                    permissionsItemClickShowOp(item, jumpFlag, "kqtjzh_bzr_leaveanalyse_classstatistic_details");
                } else {
                    permissionsItemClickShowOp(item, jumpFlag, "kqtjzh_js_leaveanalyse_mystatistic_details");
                }

            } else {
                permissionsItemClickShowOp(item, jumpFlag, "student_attandce_statistics");
            }
        } else {
            disposeZCJump(item, jumpFlag);
        }
    }

    /**
     * Only reached with the switch on, since disposeJump calls it from that branch alone; a
     * missing funcMark blocks the jump with a toast.
     */
    private void permissionsItemClickShowOp(KaoQinTongJIListEntity item, String jumpFlag, String permissionsKey) {
        if (itemMap.containsValue(permissionsKey)) {
            disposeZCJump(item, jumpFlag);
        } else {
            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
        }
    }

    /**
     * Packs the row, the role, the optional tab flag and the current filter for the details
     * screen. The filter is read at tap time, so popup edits made after the list loaded are passed
     * on as well.
     */
    private void disposeZCJump(Serializable item, String jumpFlag) {
        Intent intent = new Intent(getContext(), NewKaoQinTongJiListDetailsActivity.class);
        intent.putExtra("KEY_KAOQINGTONGJI_ITEM", item);
        intent.putExtra("KEY_TYPE", typeFlag);
        // An empty flag means a plain row tap.
        if (!jumpFlag.equals("")) {
            intent.putExtra("KEY_KAOQINGTONGJI_DEFAULT_ITEM", jumpFlag);
        }
        intent.putExtra("KEY_KAOQINGTONGJI_POST_DATA", new KaoQinTongJIListPostEntity(ed_name.getText().toString(), postStartTime, postEndTime));
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On returning to this screen, roles other than 校领导 and 班主任 reload page 1 from scratch;
        // the paged lists keep what they already loaded.
        if (!typeFlag.equals("校领导") && !typeFlag.equals("班主任")) {
            //执行老师数据
            getAdapter().getAllData().clear();
            mDatas.clear();
            RESTUtil.getRest().executeTask(new ListRunnable(1, 10));
            // The response arrives through an asynchronous callback, so this notify shows the
            // emptied list until the callback adds the row.
            getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Carries the page arguments to whichever request typeFlag selects: the query button and
     * onRestart build it for page 1 with 10 rows, and loadDataAsync passes the arguments it
     * receives.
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
            // Anything other than the two paged roles, that is 教师, 学生 or an empty type, uses the
            // single-entity request.
            if (typeFlag.equals("校领导")) {
                reqXiaoLdListData(nextPage, pageSize);
            } else if (typeFlag.equals("班主任")) {
                reqBanZrListData(nextPage, pageSize);
            } else {
                reqTandSListData(nextPage, pageSize);
            }

        }
    }

    /**
     * 请求校领导列表数据
     *
     * @param nextPage
     * @param pageSize
     */
    private void reqXiaoLdListData(final int nextPage, final int pageSize) {

        // Returns without a request when the network check fails or there is no cached login. No
        // callback then runs, so nothing is added to the list; the query's loading dialog goes.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {//判断网络情况
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }
        if (mLoginResp == null) {
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        // An empty name field is passed as null rather than an empty string.
        Call<ListResp<KaoQinTongJIListEntity>> mCall = mRestService.getXiaoLdListData(
                ed_name.getText().toString().equals("") ? null : ed_name.getText().toString(),
                postStartTime, postEndTime,
                nextPage, pageSize,
                mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<KaoQinTongJIListEntity>>() {

            @Override
            public void onResponse(Response<ListResp<KaoQinTongJIListEntity>> response, Retrofit retrofit) {
                // Records the total, marks the end when this page reaches it, then lets the
                // permission check decide whether mDatas takes the new rows.
                if (response.isSuccess()) {
                    ListResp<KaoQinTongJIListEntity> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        mTotal = mBaseResp.getTotal();
                        //判断是否全部加载
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        disposePermissionsDataShow_List(mBaseResp, "kqtjzh_xld_leaveanalyse_teacher_statistic");
                    } else {
                        addDataToAdapter(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs for every response outcome, so the adapter always receives mDatas: the new
                // rows, or what it already held when the body was missing, the HTTP status failed
                // or permission was denied.
                hideWaiting();
                addDataToAdapter(mDatas);


                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                LogUtils.e(t.getLocalizedMessage());

                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 请求班主任列表数据
     *
     * @param nextPage
     * @param pageSize
     */
    private void reqBanZrListData(final int nextPage, final int pageSize) {

        // Same guards and flow as the leader request; only the service method and the list
        // permission key differ.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {//判断网络情况
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }
        if (mLoginResp == null) {
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        Call<ListResp<KaoQinTongJIListEntity>> mCall = mRestService.getBanZrListData(
                ed_name.getText().toString().equals("") ? null : ed_name.getText().toString(),
                postStartTime, postEndTime,
                nextPage, pageSize,
                mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<KaoQinTongJIListEntity>>() {

            @Override
            public void onResponse(Response<ListResp<KaoQinTongJIListEntity>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<KaoQinTongJIListEntity> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        mTotal = mBaseResp.getTotal();
                        //判断是否全部加载
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        // Head-teacher rows need the class-statistic funcMark before they are
                        // shown.
                        disposePermissionsDataShow_List(mBaseResp, "kqtjzh_bzr_leaveanalyse_classstatistic");
                    } else {
                        addDataToAdapter(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
                addDataToAdapter(mDatas);


                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                LogUtils.e(t.getLocalizedMessage());

                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }
        });
    }


    /**
     * Replaces mDatas with the page's rows instead of appending, so each call hands the adapter
     * only that page. Without the funcMark, mDatas is left unchanged and the no-permission view is
     * shown.
     */
    private void disposePermissionsDataShow_List(ListResp<KaoQinTongJIListEntity> mBaseResp, String permissionsKey) {
        if (permissionsFlag) {
            if (itemMap.containsValue(permissionsKey)) {
                mDatas = mBaseResp.getRows();
            } else {
                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
            }
        } else {
            mDatas = mBaseResp.getRows();
        }
    }

    /**
     * 请求老师和学生数据
     *
     * @param nextPage
     * @param pageSize
     */
    private void reqTandSListData(final int nextPage, final int pageSize) {
        // Requests the caller's own statistics for the time range only: the name filter is not
        // sent, and the response is a single entity rather than a page.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {//判断网络情况
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }
        if (mLoginResp == null) {
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        Call<KaoQinTongJIListEntity> mCall = mRestService.getTandSListData(
                postStartTime, postEndTime,
                nextPage, pageSize,
                mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<KaoQinTongJIListEntity>() {

            @Override
            public void onResponse(Response<KaoQinTongJIListEntity> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    KaoQinTongJIListEntity mBaseResp = response.body();
                    if (mBaseResp != null) {
                        // A single result counts as one row: on page 1, 1 < 1 × page size whenever
                        // the page size is above 1, so the list is marked fully loaded at once.
                        mTotal = 1;
                        //判断是否全部加载
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }

                        // Only 教师 and 学生 add the row; any other type, including an empty one,
                        // leaves mDatas unchanged.
                        if (typeFlag.equals("教师")) {
                            disposePermissionsDataShow_SingleData(mBaseResp, "kqtjzh_js_leaveanalyse_mystatistic");
                        } else if (typeFlag.equals("学生")) {
                            disposePermissionsDataShow_SingleData(mBaseResp, "student_attandce_statistics_single_list");
                        }

                    } else {
                        addDataToAdapter(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
                addDataToAdapter(mDatas);


                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                LogUtils.e(t.getLocalizedMessage());

                if (loadingDlg != null) {
                    if (loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }

            }
        });
    }


    /**
     * Appends instead of replacing, so the caller must clear mDatas first (the query button and
     * onRestart do); otherwise a repeated request adds a second copy of the row.
     */
    private void disposePermissionsDataShow_SingleData(KaoQinTongJIListEntity mBaseResp, String permissionsKey) {
        if (permissionsFlag) {
            if (itemMap.containsValue(permissionsKey)) {
                mDatas.add(mBaseResp);
            } else {
                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
            }
        } else {
            mDatas.add(mBaseResp);
        }
    }

}
