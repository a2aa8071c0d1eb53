/*
 * Loads the logged-in student's enrollment record into a form and submits the edited form back,
 * through the title bar's right button labelled "提交". setData runs mDetailRunnable through
 * RESTUtil's executeTask, and its callback passes the response to refreshUI. refreshUI fills the
 * views and sets the index fields politicalStatusType, peopletype and schoolStstemType, along with
 * majornum and time. Three list popups and a date popup change those views and indices. The submit
 * button runs mputDetailRunnable, and putDetail reads the current view text and the fields into a
 * StudentDataReq. A review status of 1 hides the submit button.
 */
package com.zenvotra.estudent.ui.home;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.StudentDataReq;
import com.velvatra.common.http.model.StudentDataResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.wheelview.DateChoosePopu;
import com.velvatra.commonlib.applib.datepicker.SlideDateTimeListener;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.ListViewDialog;

import java.util.Arrays;
import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生数据采集
 */

public class WelcomeStudentDataActivity extends BaseTitleActivity {

    private TextView nameTv;
    private TextView cardIdTv;
    private TextView sexTv;
    private TextView majorTv;
    private TextView politicalStatusTv;
    private TextView typeTv;
    private TextView schoolSystemTv;
    private TextView phoneTv;
    private TextView birthdayTv;
    /**
     * Zero-based index into R.array.student_political_status, with -1 meaning nothing chosen.
     * putDetail sends it plus one, so an unchosen value goes out as 0.
     */
    private int politicalStatusType = -1;
    /**
     * Index into R.array.student_type_status, with -1 meaning nothing chosen. It is sent to the
     * server unchanged.
     */
    private int peopletype = -1;
    private EditText originEt;
    private EditText schoolEt;
    private EditText guardianNameEt;
    private EditText guardianCardIdEt;
    private EditText guardianPhoneEt;
    private EditText codeEt;
    private EditText classNumEt;
    private EditText addressEt;
    /**
     * majornum and time come only from the loaded record and are sent back unchanged. They stay
     * null if the load never succeeded.
     */
    private Long majornum;
    private String time;
    /**
     * Index into R.array.student_school_system, used only to preselect the school-system popup.
     * putDetail sends schoolSystemTv's text, not this index.
     */
    private int schoolStstemType = -1;
    /**
     * Holds the last date and time formatted by the popup's lastTime callback. onPositive copies
     * it into the tapped view.
     */
    private String mbeginTime;
    /**
     * Refers only to the most recently opened choice popup, which onDestroy dismisses. Each dialog
     * method replaces it with a new window.
     */
    private PopupWindow mChoicePopup;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps a still-visible popup from outliving its window.
        if (mChoicePopup != null && mChoicePopup.isShowing()) {
            mChoicePopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void rightClick(View v) {
        // Submission is skipped when showNetError returns true or when the tap follows the
        // previous one too quickly.
        if (showNetError()||BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        RESTUtil.getRest().executeTask(mputDetailRunnable);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_student_data_collection_layout;
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // The same network and double-tap guard covers all four picker fields before the click is
        // dispatched.
        if (showNetError()||BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        if (id == politicalStatusTv.getId()) {
            politicalStatusTypeDialog();
        } else if (id == birthdayTv.getId()) {
            initPopuDataDay(birthdayTv);
        } else if (id == typeTv.getId()) {
            peopleTypeDialog();
        } else if (id == schoolSystemTv.getId()) {
            SchoolSystemTypeDialog();
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // The submit button is shown here, and refreshUI hides it again for records with review
        // status 1.
        showRightBtn();
        setRightBtnTxt("提交");
        nameTv = (TextView) findViewById(R.id.student_name_tv);
        cardIdTv = (TextView) findViewById(R.id.student_idcard_tv);
        sexTv = (TextView) findViewById(R.id.student_sex_tv);
        majorTv = (TextView) findViewById(R.id.student_major_tv);
        phoneTv = (TextView) findViewById(R.id.student_phone_tv);
        politicalStatusTv = (TextView) findViewById(R.id.student_political_status_tv);
        birthdayTv = (TextView) findViewById(R.id.student_birthday_tv);
        typeTv = (TextView) findViewById(R.id.student_type_tv);
        schoolSystemTv = (TextView) findViewById(R.id.student_school_system_tv);
        originEt = (EditText) findViewById(R.id.student_origin_et);
        schoolEt = (EditText) findViewById(R.id.student_school_name_et);
        guardianNameEt = (EditText) findViewById(R.id.student_guardian_et);
        guardianCardIdEt = (EditText) findViewById(R.id.student_guardian_idcard_et);
        guardianPhoneEt = (EditText) findViewById(R.id.student_guardian_phone_et);
        codeEt = (EditText) findViewById(R.id.student_code_et);
        classNumEt = (EditText) findViewById(R.id.student_classnum_et);
        addressEt = (EditText) findViewById(R.id.student_address_et);
    }

    @Override
    public void setListener() {
        politicalStatusTv.setOnClickListener(this);
        birthdayTv.setOnClickListener(this);
        typeTv.setOnClickListener(this);
        schoolSystemTv.setOnClickListener(this);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    private Runnable mDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };
    private Runnable mputDetailRunnable = new Runnable() {
        @Override
        public void run() {
            putDetail();
        }
    };

    /**
     * Dims the activity to half alpha and opens a DateChoosePopu anchored on the given view.
     * Confirming writes mbeginTime into that view, and every close path restores full alpha.
     */
    public void initPopuDataDay(TextView view) {
        backgroundAlpha(0.5f);
        DateChoosePopu mPopu = new DateChoosePopu();
        mPopu.showPop(view, this, 3)
                .showTime(true)
                .setOnchangedListener(new DateChoosePopu.OnChangedLister() {
                    @Override
                    public void onchanged(int n_year, int n_month, int n_day, int n_hour, int n_min) {
                    }
                })
                .setOnResultClickListener(new DateChoosePopu.OnResultClickLisener() {
                    @Override
                    public void onNagetive(PopupWindow popu) {
                        popu.dismiss();
                        backgroundAlpha(1f);
                    }

                    @Override
                    public void onPositive(PopupWindow popu) {
                        // mbeginTime is whatever lastTime last stored, and it stays null until
                        // lastTime has been called.
                        view.setText(mbeginTime);
                        popu.dismiss();
                        backgroundAlpha(1f);
                    }

                    @Override
                    public void lastTime(int n_year, int n_month, int n_day, int n_hour, int n_min) {
                        // Each part below 10 gets a leading zero. For example 2003, 5, 7, 9 and 4
                        // give "2003-05-07 09:04", and values of 10 or more are used as they are.
                        mbeginTime = n_year + "-" + ((n_month < 10) ? ("0" + n_month) : (n_month + "")) + "-" + ((n_day < 10) ? ("0" + n_day) : (n_day + "")) + " " + ((n_hour < 10) ? ("0" + n_hour) : (n_hour + "")) + ":" + ((n_min < 10) ? ("0" + n_min) : (n_min + ""));
                    }
                });
        final PopupWindow popuwindow = mPopu.getPopupWindow();
        // The dismiss listener restores full alpha however the popup closes, not only through the
        // two buttons.
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popuwindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Fetches the record for the cached account. With no cached login it returns without touching
     * the form.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<StudentDataResp> mCall = mRestService.getStudentData(mLoginResp.getAccessToken(), mLoginResp.getAccountId());
        mCall.enqueue(new Callback<StudentDataResp>() {
            @Override
            public void onResponse(Response<StudentDataResp> response, Retrofit retrofit) {
                StudentDataResp detailResp = null;
                if (response.isSuccess()) {
                    detailResp = response.body();

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // refreshUI runs in both branches, but with null after an HTTP error, so the form
                // then keeps its current contents.
                refreshUI(detailResp);

            }

            @Override
            public void onFailure(Throwable throwable) {
                refreshUI(null);
                LogUtils.i("接口失败原因：" + throwable.toString());
            }
        });
    }


    /**
     * Returns true only if every character passes Character.isDigit, so an empty string returns
     * true. "138a" returns false at 'a'. Each character is also printed to standard output.
     */
    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * Builds the request from the current view text plus the stored indices, majornum and time. It
     * then PUTs it with the cached login's token.
     */
    private void putDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        StudentDataReq req = new StudentDataReq();
        req.setAccountId(mLoginResp.getAccountId());

        req.setMajor(majornum);
        req.setRxnd(time);
        req.setName(nameTv.getText().toString());
        req.setCardId(cardIdTv.getText().toString());
        req.setPhone(phoneTv.getText().toString());
        // Only the exact text "女" maps to 0. Any other text, including an empty field, is sent as
        // 1.
        req.setSex(sexTv.getText().toString().equals("女") ? 0 : 1);
        req.setMajorName(majorTv.getText().toString());
        req.setBirthday(birthdayTv.getText().toString());
        req.setClassNum(classNumEt.getText().toString());
        req.setFamilyAddress(addressEt.getText().toString());
        req.setGuardianCardNo(guardianCardIdEt.getText().toString());
        req.setGuardianName(guardianNameEt.getText().toString());
        req.setYears(schoolSystemTv.getText().toString());
        // The guardian phone is checked after most fields are already set. A non-digit character
        // stops the submit with a toast and sends nothing.
        if (!isNumeric(guardianPhoneEt.getText().toString())) {
            ToastManager.getInstance(getContext()).show("请输入正确的监护人联系电话");
            return;
        }
        req.setGuardianPhone(guardianPhoneEt.getText().toString());
        req.setLastSchool(schoolEt.getText().toString());
        req.setOrigin(originEt.getText().toString());
        req.setRelationCode(codeEt.getText().toString());
        // Adds back the offset removed in refreshUI. For example, index 0 is sent as 1, and -1
        // (nothing chosen) is sent as 0.
        req.setPolity(politicalStatusType + 1);
        req.setRrType(peopletype);
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<IdResp> mCall = mRestService.putStudentData(mLoginResp.getAccessToken(), req);
        mCall.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                // On success the user is told and the screen closes. An HTTP error shows the
                // parsed message and keeps the form open for another try.
                if (response.isSuccess()) {
                    ToastManager.getInstance(getContext()).show("提交成功");
                    finish();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // hideWaiting is called here and in onFailure.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.i("接口失败原因：" + throwable.toString());
                // Any transport failure is reported as a network problem, whatever its cause.
                ToastManager.getInstance(getContext()).show("提交失败，请检查网络");
                hideWaiting();
            }
        });
    }

    private void refreshUI(StudentDataResp detailResp) {
        // With no record the indices keep their defaults of -1, and the view fields keep their
        // current text.
        if (detailResp == null) {
            return;
        }
        // A review status of 1 removes the submit button, so that record cannot be sent again from
        // this screen.
        if (detailResp.getReviewStatu() == 1) {
            hideRight();
        }
        // The server's polity is 1-based but is kept 0-based so it can index
        // student_political_status, and putDetail adds 1 back. For example, polity 1 becomes index
        // 0 and is sent as 1. A polity of 0 leaves the field blank; one above the array length
        // throws at the lookup below.
        this.politicalStatusType = detailResp.getPolity() - 1;
        // rrType is used directly as an index into student_type_status and is sent back unchanged.
        // A value of -1 leaves the field blank; otherwise it must lie within that array.
        this.peopletype = detailResp.getRrType();
        // The server's time is shifted down by two to index the school-system array. For example,
        // 4 gives index 2 and 2 gives index 0. The visible text comes from getYears instead.
        this.schoolStstemType = detailResp.getTime() - 2;
        this.majornum = detailResp.getMajor();
        this.time = detailResp.getRxnd();
        nameTv.setText(detailResp.getName());
        cardIdTv.setText(detailResp.getCardId());
        // putDetail turns this text back into 0 or 1 by comparing it with "女".
        sexTv.setText(detailResp.getSex());
        majorTv.setText(detailResp.getMajorName());
        phoneTv.setText(detailResp.getPhone());
        // Only non-negative indices are looked up, so a polity of 0 or less leaves the field
        // blank.
        if (politicalStatusType >= 0) {
            politicalStatusTv.setText(getResources().getStringArray(R.array.student_political_status)[politicalStatusType]);
        }
        birthdayTv.setText(detailResp.getBirthday());
        // A negative rrType leaves the field blank. Any non-negative value must lie within the
        // array, or the lookup throws.
        if (peopletype >= 0) {
            typeTv.setText(getResources().getStringArray(R.array.student_type_status)[peopletype]);
        }
        schoolSystemTv.setText(detailResp.getYears());
        originEt.setText(detailResp.getOrigin());
        schoolEt.setText(detailResp.getLastSchool());
        guardianNameEt.setText(detailResp.getGuardianName());
        guardianCardIdEt.setText(detailResp.getGuardianCardNo());
        guardianPhoneEt.setText(detailResp.getGuardianPhone());
        codeEt.setText(detailResp.getRelationCode());
        addressEt.setText(detailResp.getFamilyAddress());
        classNumEt.setText(detailResp.getClassNum());
    }

    /**
     * Each call builds a new PopupWindow around a ListViewDialog of the political-status entries,
     * preselecting the current index. The window is not focusable and is not set to close on
     * outside touches, so picking an item is the close path defined here.
     */
    private void politicalStatusTypeDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        mChoicePopup = popupWindow;
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                // The selected index matches the array passed below, which keeps
                // politicalStatusType aligned with the entries refreshUI reads.
                politicalStatusType = mSlectedIndex;
                politicalStatusTv.setText(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        // Passes the current index for preselection, which is -1 when nothing has been chosen or
        // loaded.
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.student_political_status)),
                politicalStatusType);

        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // Centred over the activity's decor view with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Same popup pattern as the political-status picker, but over student_type_status. The chosen
     * index goes straight into peopletype and is submitted unchanged.
     */
    private void peopleTypeDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        mChoicePopup = popupWindow;
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                peopletype = mSlectedIndex;
                typeTv.setText(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.student_type_status)),
                peopletype);

        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Same popup pattern over student_school_system. The choice updates schoolStstemType for the
     * next preselection and sets the text that putDetail sends as years.
     */
    private void SchoolSystemTypeDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        mChoicePopup = popupWindow;
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                schoolStstemType = mSlectedIndex;
                schoolSystemTv.setText(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.student_school_system)),
                schoolStstemType);

        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * A date-picker listener that writes the chosen date into its TextView in the "yyyy-MM-dd"
     * pattern. Cancelling leaves the view unchanged.
     */
    private class DateTimePickerListener extends SlideDateTimeListener {

        private TextView mTextView;

        private DateTimePickerListener(TextView mTextView) {
            this.mTextView = mTextView;
        }

        @Override
        public void onDateTimeSet(Date date) {
            // Date.getTime gives epoch milliseconds, which TimeParser.convertDate formats with the
            // given pattern.
            mTextView.setText(TimeParser.convertDate(date.getTime(), "yyyy-MM-dd"));
        }

        @Override
        public void onDateTimeCancel() {

        }
    }

}
