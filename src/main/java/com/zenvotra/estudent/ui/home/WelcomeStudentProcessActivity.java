/*
 * Shows the logged-in student's enrolment summary. setData queues a task that reads the cached
 * login and asks the "uc" service for the student report using that login's access token and
 * account id. The parsed body is handed to refreshUI. onCenterViewCreated must run first, because
 * it binds every view field that refreshUI writes to. A failed call or a non-success response
 * reaches refreshUI as null, which leaves the screen as laid out, and a non-success response also
 * has its error body passed to ErrorParseHelper.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.StudentDetailResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The left title button closes the screen; the right one is hidden in onCenterViewCreated, so
 * rightClick has nothing to do.
 */
public class WelcomeStudentProcessActivity extends BaseTitleActivity {

    /**
     * Detail rows filled from the report: name, payment status, class, student number, dorm, head
     * teacher and the teacher's phone.
     */
    private TextView nameTv;
    private TextView paymentTv;
    private TextView classTv;
    private TextView idTv;
    private TextView bedroomTv;
    private TextView teacherTv;
    private TextView teacherPhoneTv;

    /**
     * Progress header: one icon and one label per report step, which refreshUI switches to the
     * done drawable and green color, plus the avatar and the visible name.
     */
    private ImageView user_icon_report;
    private ImageView user_icon_report_class;
    private ImageView user_icon_report_salary;
    private ImageView user_icon_report_bedroom;
    private CircleImageView user_header;
    private TextView user_report;
    private TextView user_report_class;
    private TextView user_report_salary;
    private TextView user_report_bedroom;
    private TextView user_name;
    /**
     * Notice bar and its close icon; closing only hides the bar in this screen instance.
     */
    private LinearLayout notify_ll;
    private ImageView notify_del;
    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_welcome_student_process_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // The right title button has no action on this screen, so it is hidden.
        hideRight();
        nameTv=(TextView)findViewById(R.id.student_name_tv);
        // The name row stays hidden; refreshUI still sets its text, and user_name carries the name
        // that is shown.
        nameTv.setVisibility(View.GONE);
        paymentTv=(TextView)findViewById(R.id.payment_situation_tv);
        classTv=(TextView)findViewById(R.id.classname_tv);
        idTv=(TextView)findViewById(R.id.student_id_tv);

        bedroomTv=(TextView)findViewById(R.id.bedroom_address_tv);
        teacherTv=(TextView)findViewById(R.id.headmaster_tv);
        teacherPhoneTv=(TextView)findViewById(R.id.headmaster_phone_tv);

        user_icon_report=(ImageView)findViewById(R.id.user_icon_report);
        user_icon_report_class=(ImageView)findViewById(R.id.user_icon_report_class);
        user_icon_report_salary=(ImageView)findViewById(R.id.user_icon_report_salary);
        user_icon_report_bedroom=(ImageView)findViewById(R.id.user_icon_report_bedroom);
        user_header=(CircleImageView)findViewById(R.id.user_header);
        user_report=(TextView)findViewById(R.id.user_report);
        user_report_class=(TextView)findViewById(R.id.user_report_class);
        user_report_salary=(TextView)findViewById(R.id.user_report_salary);
        user_report_bedroom=(TextView)findViewById(R.id.user_report_bedroom);
        user_name=(TextView)findViewById(R.id.user_name);

        notify_ll=(LinearLayout)findViewById(R.id.notify_ll);
        notify_del=(ImageView)findViewById(R.id.notify_del);

        notify_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notify_ll.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // The request is started from a task run through RESTUtil; the view fields bound in
        // onCenterViewCreated must already be set when the response arrives.
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }


    /**
     * Kept as a field, so the same instance is handed to the executor on every setData call.
     */
    private Runnable mDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    private void reqDetail() {
        // Without a cached login there is no token or account id to send, so no request is made
        // and the screen keeps its layout defaults.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<StudentDetailResp> mCall = mRestService.getStudentReport(mLoginResp.getAccessToken(), mLoginResp.getAccountId());
        mCall.enqueue(new Callback<StudentDetailResp>() {
            @Override
            public void onResponse(Response<StudentDetailResp> response, Retrofit retrofit) {
                // detailResp stays null for a non-success response, so refreshUI skips every
                // update after the error message is shown.
                StudentDetailResp detailResp = null;
                if (response.isSuccess()) {
                    detailResp = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                refreshUI(detailResp);
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure is handled like an empty response: refreshUI(null) changes
                // nothing, and the cause is only logged.
                refreshUI(null);
                LogUtils.i("接口失败原因：" + t.toString());
            }
        });
    }

    /**
     * Highlights tv1 with the green button color and sets the other three to the plain text color;
     * all four arguments must be non-null.
     */
    public void setTextViewColor(TextView tv1,TextView tv2,TextView tv3,TextView tv4){

        tv1.setTextColor(getResources().getColor(R.color.btn_green_noraml));
        tv2.setTextColor(getResources().getColor(R.color.text_color_03));
        tv3.setTextColor(getResources().getColor(R.color.text_color_03));
        tv4.setTextColor(getResources().getColor(R.color.text_color_03));
    }

    /**
     * Each text field is set from the matching getter; with a null response no view is touched.
     */
    private void refreshUI(final StudentDetailResp detailResp) {

        if (detailResp != null) {
            nameTv.setText(detailResp.getName());
            classTv.setText(detailResp.getClassName());
            idTv.setText(detailResp.getStudentNo());
            bedroomTv.setText(detailResp.getDorm());
            teacherTv.setText(detailResp.getTeacherName());
            // An empty phone hides the row, but its text and tap listener are still set below.
            if (TextUtils.isEmpty(detailResp.getTeacherPhone())){
                teacherPhoneTv.setVisibility(View.GONE);
            }
            teacherPhoneTv.setText(detailResp.getTeacherPhone());
            // Tapping builds an ACTION_CALL intent with a tel: URI from the captured response and
            // passes it to AppUtil.startCall.
            teacherPhoneTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent localIntent1 = new Intent("android.intent.action.CALL",
                            Uri.parse("tel:" + detailResp.getTeacherPhone()));
                    AppUtil.startCall(getContext(), localIntent1);
                }
            });
            paymentTv.setText(detailResp.getPayStatu());
            // Payment status picks paymentTv's color by an exact match on two values, then a
            // substring match, then a fallback; the first exact match and the fallback also mark
            // the payment step done.
            if (detailResp.getPayStatu().equals("缴费完成")){
                user_icon_report_salary.setImageResource(R.drawable.report_salary1);
                user_report_salary.setTextColor(getResources().getColor(
                        R.color.student_style_green));
                paymentTv.setTextColor(Color.parseColor("#30beff"));
            }else if(detailResp.getPayStatu().equals("未缴费")){
                paymentTv.setTextColor(Color.parseColor("#5dc787"));
            }else
            if ((detailResp.getPayStatu().contains("欠费"))) {
                paymentTv.setTextColor(Color.parseColor("#E84E40"));
            } else {
                user_icon_report_salary.setImageResource(R.drawable.report_salary1);
                user_report_salary.setTextColor(getResources().getColor(
                        R.color.student_style_green));
                paymentTv.setTextColor(Color.parseColor("#f23823"));
            }

            // The dorm and class steps count as done whenever their field is non-empty.
            if (!TextUtils.isEmpty(detailResp.getDorm())) {
                user_icon_report_bedroom.setImageResource(R.drawable.report_bedroom1);
                user_report_bedroom.setTextColor(getResources().getColor(
                        R.color.student_style_green));
            }
            if (!TextUtils.isEmpty(detailResp.getClassName())) {
                user_icon_report_class.setImageResource(R.drawable.report_class1);
                user_report_class.setTextColor(getResources().getColor(
                        R.color.student_style_green));
            }
            // The avatar is loaded only when a portrait URL is present; otherwise the layout's
            // default image stays.
            if (!TextUtils.isEmpty(detailResp.getPortrait())) {
                PicassoUtil.getPicasso(getApplicationContext()).loadIconUrl(detailResp.getPortrait(), user_header);
            }

            user_name.setText(detailResp.getName());



        }

    }
}
