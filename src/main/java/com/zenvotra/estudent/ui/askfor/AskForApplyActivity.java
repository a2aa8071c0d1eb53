/*
 * Collects a student's leave request and submits it to the server. Views are bound and the two
 * date-time pickers built in onCenterViewCreated, and setListener wires the clicks and text
 * watchers. Three list popups and the pickers fill the type, reason, outside and time fields,
 * while a shared TextWatcher keeps the duration in step with the two times. On submit, rightClick
 * checks every field, copies the form into fields and hands a runnable to RESTUtil, which runs
 * reqAskForApply. A successful reply posts a DataChanged event on EventBus and closes the screen.
 */
package com.zenvotra.estudent.ui.askfor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForTpsType;
import com.velvatra.common.enums.OutSideType;
import com.velvatra.common.enums.QueryType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.wheelview.DateChoosePopu;
import com.velvatra.commonlib.applib.datepicker.SlideDateTimeListener;
import com.velvatra.commonlib.applib.timedialog.picker.DateTimePicker;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.ListViewDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AskForApplyActivity extends BaseTitleActivity {

    private DateTimePicker startPicker, endPicker;
    private TextView mApplyType;
    private TextView mApplyOutside;
    /**
     * Index of the last chosen list row, or -1 when nothing is chosen yet; it is passed back to
     * the dialog so the row shows as selected when reopened.
     */
    private int mApplyTypeIndex = -1;
    private int mApplyOutsideIndex = -1;
    private TextView mApplyStart;
    private TextView mApplyEnd;
    private TextView mApplyDuration;
    private EditText mApplyReason;
    private RelativeLayout mImgLayout;
    /**
     * Set as "year-month-day hour:minute" by the start picker, then replaced at submit by
     * TimeParser.parse of the displayed text; that parsed value is what gets sent.
     */
    private String mStartTime;
    private String mEndTime;
    private String mAskForReason;
    /**
     * Each enum starts as UNKNOW, and rightClick refuses to submit while any of the three is still
     * UNKNOW.
     */
    private AskForLeaveType mAskForLeaveType = AskForLeaveType.UNKNOW;
    private AskForTpsType mAskForTpsType = AskForTpsType.UNKNOW;
    private OutSideType mOutSideType = OutSideType.UNKNOW;
    private TextView mApplyTps;
    private int mApplyTpsIndex = -1;
    private List<FunctionResourcesEntity> functionResources;

    /**
     * Maps each permission entry's name to its function mark; a repeated name keeps only the last
     * mark read.
     */
    private Map<String, String> itemMap = new HashMap<String, String>();

    @Override
    public int centerLayoutId() {
        return R.layout.activity_ask_for_apply_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Stops on a network error or a rapid second tap, so one press cannot send two requests.
        if (showNetError() || BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        if (mAskForTpsType == AskForTpsType.UNKNOW) {
            ToastManager.getInstance(getContext()).show("选择请假类型");
            return;
        }
        if (mAskForLeaveType == AskForLeaveType.UNKNOW) {
            ToastManager.getInstance(getContext()).show("选择请假事由");
            return;
        }
        if (mOutSideType == OutSideType.UNKNOW) {
            ToastManager.getInstance(getContext()).show("选择是否出校");
            return;
        }
        // Checks run in order: start, end, then duration, then reason, so the toast names the
        // first empty field. The duration is empty when the times were rejected, because the
        // watcher clears it then.
        if (TextUtils.isEmpty(mApplyStart.getText())) {
            ToastManager.getInstance(getContext()).show("请选择开始时间");
            return;
        } else if (TextUtils.isEmpty(mApplyEnd.getText())) {
            ToastManager.getInstance(getContext()).show("请选择结束时间");
            return;
        } else if (TextUtils.isEmpty(mApplyDuration.getText())) {
            ToastManager.getInstance(getContext()).show("选择正确的开始时间或结束时间");
            return;
        } else if (TextUtils.isEmpty(mApplyReason.getText())) {
            // Uses the reason box's own hint as the prompt, so the message follows whatever the
            // layout sets.
            ToastManager.getInstance(getContext()).show(mApplyReason.getHint().toString());
            return;
        }
        // These fields must be filled before the runnable is queued, since reqAskForApply reads
        // them rather than taking arguments.
        mStartTime = TimeParser.parse(mApplyStart.getText().toString());
        mEndTime = TimeParser.parse(mApplyEnd.getText().toString());
        mAskForReason = mApplyReason.getText().toString();
        showWaiting("正在提交请假申请...");
        RESTUtil.getRest().executeTask(mAskForApplyRunnable);
        //友盟统计：
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJSUBMIT.name(), UMengDataDistribution.ES_MAIN_QJSUBMIT.value());
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // Every branch except the tps one skips a tap that follows too closely on the last one.
        if (id == mApplyType.getId()) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                showApplyTypeDialog();
            }
        } else if (id == mApplyOutside.getId()) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                showApplyOutsideDialog();
            }
        } else if (id == mApplyStart.getId()) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                // Returns early when the picker was never built, and does not reopen a picker that
                // is already showing.
                if(null==startPicker){
                    return;
                }
                if (!startPicker.isShowing()) {
                    startPicker.show();
                }
            }
        } else if (id == mApplyEnd.getId()) {
            if (!BtnClickUtils.isFastDoubleClick()) {
                if(null==endPicker){
                    return;
                }
                if(!endPicker.isShowing()){
                    endPicker.show();
                }
            }
        } else if (id == mImgLayout.getId()) {
        } else if (id == mApplyTps.getId()) {
            showApplyTpsDialog();
        }

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("提交");
        mApplyType = (TextView) findViewById(R.id.askfor_apply_type);
        mApplyOutside = (TextView) findViewById(R.id.askfor_apply_outside);
        mApplyStart = (TextView) findViewById(R.id.askfor_apply_start);
        // The picker is built right after its TextView is found because the picker callback writes
        // into that view.
        initApplyStrart();
        mApplyEnd = (TextView) findViewById(R.id.askfor_apply_end);
        initApplyEnd();
        mApplyDuration = (TextView) findViewById(R.id.askfor_apply_duration);
        mApplyReason = (EditText) findViewById(R.id.askfor_apply_reason);
        mImgLayout = (RelativeLayout) findViewById(R.id.askfor_apply_img);
        mApplyTps = (TextView) findViewById(R.id.askfor_apply_tps);
        // The submit button stays active only if the permission data has an entry whose mark is
        // "leave_request_add". Otherwise its text is greyed and its click only shows a
        // no-permission toast. When the switch is off or the data is null, the button is left as
        // it is.
        if (AppUtil.getKey_PermissionsSwitch(this, "我的请假9")) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "我的请假9");
            if (null != functionResources) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                if (itemMap.containsValue("leave_request_add")) {
                    showRightBtn();
                } else {
                    setRightBtnTxtColor(getResources().getColor(R.color.student_button_text_disable));
                    getRightBtnTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                        }
                    });
                }
            }
        }

    }

    /**
     * 开始/结束时间变化时校验并计算时长
     */

    TextWatcher TimeWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }


        // Runs after either time field changes. It resets all three colours, then acts only when
        // both fields hold a real value and not their prompt text. Wrong order clears the duration
        // and the end field. Clearing the end text calls this watcher again, but the empty end
        // makes that second call do nothing.
        @Override
        public void afterTextChanged(Editable s) {
            CharSequence mStart = mApplyStart.getText();
            CharSequence mEnd = mApplyEnd.getText();
            mApplyStart.setTextColor(getResources().getColor(R.color.student_style_green));
            mApplyEnd.setTextColor(getResources().getColor(R.color.student_style_green));
            mApplyDuration.setTextColor(getResources().getColor(R.color.student_style_green));

            if (!TextUtils.isEmpty(mStart) && !TextUtils.isEmpty(mEnd) && !"选择开始时间".equals(mStart) && !"选择结束时间".equals(mEnd)) {
                String startTime = mStart.toString().trim();
                String endTime = mEnd.toString().trim();
                // TimeParser decides whether the end is after the start and builds the duration
                // text shown to the user.
                if (TimeParser.isCorrectTime(startTime, endTime)) {
                    mApplyDuration.setText(TimeParser.getTimeStep(startTime, endTime));
                } else {
                    mApplyDuration.setText("");
                    mApplyEnd.setText("");
                    ToastManager.getInstance(AskForApplyActivity.this.getContext()).show("结束时间不能早于开始时间");
                }
            }
        }
    };

    @Override
    public void setListener() {
        mApplyType.setOnClickListener(this);
        mApplyOutside.setOnClickListener(this);
        mApplyStart.setOnClickListener(this);
        mApplyEnd.setOnClickListener(this);
        // One watcher serves both fields, so a change to either one recomputes the duration.
        mApplyStart.addTextChangedListener(TimeWatcher);
        mApplyEnd.addTextChangedListener(TimeWatcher);
        mImgLayout.setOnClickListener(this);
        mApplyTps.setOnClickListener(this);
    }

    /**
     * Builds the start picker with a range from 30 years before to 30 years after the current
     * year, ending on 28 December. It opens on the current date and time and writes the pick into
     * mStartTime and the start field.
     */
    private void initApplyStrart() {
        startPicker = new DateTimePicker(this, 3);
        startPicker.setDateRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        startPicker.setDateRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        startPicker.setHalfScreen(true);
        startPicker.setCanceledOnTouchOutside(true);
        // The picker is dismissed by a touch outside it, and turning one wheel does not reset the
        // others.
        startPicker.setResetWhileWheel(false);
        startPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay(), TimeTampUtils.getHour(), TimeTampUtils.getMinute());
        startPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                mStartTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                mApplyStart.setText(mStartTime);
            }
        });
    }

    /**
     * Same setup as the start picker; the pick goes to mEndTime and the end field, which triggers
     * the time watcher.
     */
    private void initApplyEnd() {
        endPicker = new DateTimePicker(this, 3);
        endPicker.setDateRangeStart(TimeTampUtils.getYear() - 30, 1, 1);
        endPicker.setDateRangeEnd(TimeTampUtils.getYear() + 30, 12, 28);
        endPicker.setHalfScreen(true);
        endPicker.setCanceledOnTouchOutside(true);
        endPicker.setResetWhileWheel(false);
        endPicker.setSelectedItem(TimeTampUtils.getYear(), TimeTampUtils.getMonth(), TimeTampUtils.getDay(), TimeTampUtils.getHour(), TimeTampUtils.getMinute());
        endPicker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                LogUtils.i(year + "-" + month + "-" + day + " " + hour + ":" + minute);
                mEndTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                mApplyEnd.setText(mEndTime);
            }
        });
    }


    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
    }


    /**
     * Dims the window to half alpha and shows a DateChoosePopu next to the view. Confirming writes
     * the last composed time into the view. Both cancel and any dismiss restore full alpha.
     */
    public void initPopuDataDay(final TextView view) {
        backgroundAlpha(0.5f);

        final DateChoosePopu mPopu = new DateChoosePopu();
        mPopu.showPop(view, this, 3).showTime(true).setOnchangedListener(new DateChoosePopu.OnChangedLister() {
            @Override
            public void onchanged(int n_year, int n_month, int n_day, int n_hour, int n_min) {

            }
        }).setOnResultClickListener(new DateChoosePopu.OnResultClickLisener() {
            @Override
            public void onNagetive(PopupWindow popu) {
                popu.dismiss();
                backgroundAlpha(1f);
            }

            @Override
            public void onPositive(PopupWindow popu) {
                view.setText(mbeginTime);
                popu.dismiss();
                backgroundAlpha(1f);
            }

            @Override
            public void lastTime(int n_year, int n_month, int n_day, int n_hour, int n_min) {
                // Pads each part to two digits: month 3, day 5, hour 9, minute 7 give "-03-05
                // 09:07" after the year.
                mbeginTime = new StringBuilder().append(n_year).append("-").append(n_month < 10 ? "0" + n_month : "" + n_month).append("-").append(n_day < 10 ? "0" + n_day : "" + n_day).append(" ").append(n_hour < 10 ? "0" + n_hour : "" + n_hour).append(":").append(n_min < 10 ? "0" + n_min : "" + n_min).toString();
            }
        });
        final PopupWindow popuwindow = mPopu.getPopupWindow();
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popuwindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Holds the time last built by lastTime until onPositive copies it into the view; it is null
     * if confirm comes before any lastTime call.
     */
    private String mbeginTime;

    /**
     * Queued by rightClick through RESTUtil's executeTask; it only forwards to reqAskForApply.
     */
    Runnable mAskForApplyRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForApply();
        }
    };

    private void reqAskForApply() {

        // The cached login response supplies the access token; without it the request is not sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        // Sends the three enum values, the reason and both parsed times with the token, using the
        // service that RESTUtil returns for "leave".
        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        Call<IdResp> mCall = mRestService.submitStudentAskFor(
                mLoginResp.getAccessToken(),
                mAskForLeaveType.value(),
                mAskForTpsType.value(),
                mOutSideType.value(),
                mAskForReason,
                mStartTime,
                mEndTime
        );
        mCall.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                // On success the event is posted before finish, so a screen listening on EventBus
                // can refresh its list. On an error reply, ErrorParseHelper reads the error body
                // and the screen stays open.
                if (response.isSuccess()) {
                    hideWaiting();
                    EventBus.getDefault().post(initEventData());
                    finish();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            // A network failure only ends the waiting state, and the form stays filled so it can
            // be sent again.
            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
            }
        });
    }

    /**
     * Builds the payload for EventBus: a result flag of true and the WAIT query type, wrapped in
     * DataChanged.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        mBundle.putString("KEY_QUERY_TYPE", QueryType.WAIT.value());
        return new DataChanged<Bundle>(mBundle);
    }


    /**
     * Choosing a tps row also sets the outside field. If the choice maps to YES, the outside field
     * returns to its required prompt, index -1, and is enabled so the user must pick. Any other
     * choice fixes it to the first row, "是", and disables it so it cannot be changed.
     */
    private void showApplyTpsDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                mApplyTpsIndex = mSlectedIndex;
                mApplyTps.setText(data);
                mApplyTps.setTextColor(getResources().getColor(R.color.student_style_green));
                // The enum comes from the row's display text, so the strings in
                // R.array.askfor_apply_tps must match what AskForTpsType.strValueOf expects.
                mAskForTpsType = AskForTpsType.strValueOf(data);
                if (AskForTpsType.YES.equals(mAskForTpsType)) {
                    mApplyOutsideIndex = -1;
                    mApplyOutside.setText("请选择（必填）");
                    mApplyOutside.setTextColor(getResources().getColor(R.color.text_color_02));
                    mOutSideType = OutSideType.strValueOf("");
                    mApplyOutside.setEnabled(true);
                } else {
                    mApplyOutsideIndex = 0;
                    mApplyOutside.setText("是");
                    mApplyOutside.setTextColor(getResources().getColor(R.color.student_style_green));
                    mOutSideType = OutSideType.strValueOf("是");
                    mApplyOutside.setEnabled(false);
                }
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.askfor_apply_tps)), mApplyTpsIndex);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Not focusable and not dismissed by outside touches, so the popup closes only when a row
        // is clicked.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Lets the user pick the leave reason from R.array.askfor_apply_type. The row text is stored,
     * coloured green, and turned into mAskForLeaveType through strValueOf.
     */
    private void showApplyTypeDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                mApplyTypeIndex = mSlectedIndex;
                mApplyType.setText(data);
                mApplyType.setTextColor(getResources().getColor(R.color.student_style_green));
                // Row text that strValueOf cannot map leaves the type unusable, and rightClick
                // then blocks submission.
                mAskForLeaveType = AskForLeaveType.strValueOf(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.askfor_apply_type)), mApplyTypeIndex);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Same popup pattern for the outside choice. It only opens while the field is enabled, which
     * showApplyTpsDialog controls.
     */
    private void showApplyOutsideDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                mApplyOutsideIndex = mSlectedIndex;
                mApplyOutside.setText(data);
                mApplyOutside.setTextColor(getResources().getColor(R.color.student_style_green));
                // The stored index is what preselects the row on the next open, and the tps dialog
                // sets it to -1 or 0 when it changes this field.
                mOutSideType = OutSideType.strValueOf(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.askfor_apply_outside)), mApplyOutsideIndex);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 日期时间选择监听
     */
    private class DateTimePickerListener extends SlideDateTimeListener {

        private TextView mTextView;

        /**
         * Binds the listener to one TextView, which receives each chosen date and time.
         */
        private DateTimePickerListener(TextView mTextView) {
            this.mTextView = mTextView;
        }

        @Override
        public void onDateTimeSet(Date date) {
            // Turns the Date's epoch milliseconds into "yyyy-MM-dd HH:mm" text, for example half
            // past nine in the morning as "09:30" after the date.
            mTextView.setText(TimeParser.convertDate(date.getTime(), "yyyy-MM-dd HH:mm"));
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {
        }
    }
}
