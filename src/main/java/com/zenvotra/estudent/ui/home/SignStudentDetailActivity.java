/*
 * Shows the logged-in student's attendance totals for one month. A header holds the avatar, name
 * and class from the cached UserInfo, and a tab strip over a ViewPager has one tab per attendance
 * category with its name and count. setData builds an empty adapter, styles the strip, sets
 * setTime to the current month and queues mDetailRunnable. Each successful reqDetail replaces
 * attendance, rebuilds the custom tabs and recreates the adapter. The month picker rewrites
 * setTime and the header text, then queues the same runnable, so setTime is the state shared by
 * picker, request and adapter.
 */
package com.zenvotra.estudent.ui.home;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.StudentAttendNum;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.DialogGenerator;
import com.zenvotra.estudent.ui.widget.CheckingInAdapter;
import com.zenvotra.estudent.ui.widget.PagerSlidingTabStrip;
import com.zenvotra.estudent.ui.widget.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description:
 * 我的签到 显示
 */

public class SignStudentDetailActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

     private ViewPager vp_detial;
     private PagerSlidingTabStrip vpi_detial;
     private CheckingInAdapter adapter;
     private ImageView userIv;
     private TextView nameTv;
     private TextView deptTv;
     private TextView timeTv;
     /**
      * One entry per tab and page; each successful response replaces the whole list.
      */
     private List<StudentAttendNum>attendance;
     /**
      * Index of the tab painted green last, so the next scroll can turn it back to black.
      */
     private int oldPosition;
     /**
      * Month sent to the server and given to the adapter, in yyyy-MM form with a zero-padded
      * month.
      */
     private String setTime;


    /**
     * A single instance serves both the first load and every picker confirm, running reqDetail
     * through RESTUtil's executor.
     */
    Runnable mDetailRunnable=new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_sign_student_detail_layout;
    }

    @Override
    public void onOtherClick(View view) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        vp_detial= (ViewPager) findViewById(R.id.vp_detail);
        vpi_detial= (PagerSlidingTabStrip) findViewById(R.id.vpi_detail);

        userIv= (ImageView) findViewById(R.id.civ_teacher_cunces);
        nameTv= (TextView) findViewById(R.id.tv_teacher_cunces_name);
        deptTv= (TextView) findViewById(R.id.tv_teacher_cunces_dept);
        timeTv= (TextView) findViewById(R.id.tv_teacher_cunces_time);
        // The header uses the Chinese year-month pattern, while setTime uses yyyy-MM; the picker
        // updates both together.
        timeTv.setText(TimeParser.getDate("yyyy年MM月"));
        timeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showTimePicker();
            }
        });
        // The cached UserInfo and its nested user object are used without null checks.
        UserInfo mUserInfo=AppUtil.getCacheResp(getContext(),UserInfo.class);
        EaseUserUtils.setUserWebAvatar(getContext(), mUserInfo.getUserInfo().getPhoto(),userIv);
        nameTv.setText(mUserInfo.getUserInfo().getName());
        deptTv.setText(mUserInfo.getUserInfo().getClassName());
        // Starts empty so the first adapter and getCustomTab have a list to iterate before any
        // response.
        attendance = new ArrayList<>();

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_WDKQ.name(), UMengDataDistribution.ES_MODULE_WDKQ.value());

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {
        // The pager gets its adapter here, before the strip is bound to it.
        reflashData();
        vpi_detial.setViewPager(vp_detial);
        vpi_detial.setOnPageChangeListener(this);
        vpi_detial.setAllCaps(false);
        vpi_detial.setIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.student_style_green, getActivity().getTheme()));
        // 3 dp is converted to pixels for the display density, e.g. 6 px at density 2.0.
        vpi_detial.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        setTime=TimeParser.getDate("yyyy-MM");
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    public void reflashData() {
        // Each refresh builds a new adapter instead of updating the old one. The offscreen limit
        // equals the page count so every page stays alive, and the view returns to the first page.
        adapter = new CheckingInAdapter(getSupportFragmentManager(), attendance);
        adapter.reflashTimeData(setTime);
        vp_detial.setAdapter(adapter);
        vp_detial.setOffscreenPageLimit(adapter.getCount());
        vp_detial.setCurrentItem(0);
    }


    /**
     * Builds one tab view per attendance entry, name in status_txt and count as text in time_txt.
     * Tab order matches the pages because both come from attendance.
     */
    private List<View> getCustomTab() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < attendance.size(); i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_checkingtab, null);
            TextView status_txt = (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt = (TextView) view.findViewById(R.id.time_txt);
            status_txt.setText(attendance.get(i).getName());
           time_txt.setText(attendance.get(i).getCount() + "");
           views.add(view);

        }
        return views;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called on every scroll step: it repaints the previous tab black and the current one
        // green, then stores position. The tab analytics event is sent on each call that finds a
        // view.
        View view = vpi_detial.getTabsContainer().getChildAt(oldPosition);
        if (view != null) {
            TextView status_txt = (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt = (TextView) view.findViewById(R.id.time_txt);
            TextView time_ci_txt = (TextView) view.findViewById(R.id.time_ci_txt);
            status_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            time_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            time_ci_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));



        }
        // getChildAt returns null for an index with no tab, so such positions change nothing.
        view = vpi_detial.getTabsContainer().getChildAt(position);
        if (view != null) {
            TextView status_txt = (TextView) view.findViewById(R.id.status_txt);
            TextView time_txt = (TextView) view.findViewById(R.id.time_txt);
            TextView time_ci_txt = (TextView) view.findViewById(R.id.time_ci_txt);
            status_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.student_style_green));
            time_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.student_style_green));
            time_ci_txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.student_style_green));
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_WDKQ_TAB.name(), UMengDataDistribution.ES_MODULE_WDKQ_TAB.value());

        }
        oldPosition = position;
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private void showTimePicker() {

        //加载年月选择器
        DialogGenerator.showBottomPopupWindow(getActivity(), R.layout.dialog_time_pick, new DialogGenerator.OnEventListener<PopupWindow>() {
            @Override
            public void eventListener(View parentView, final PopupWindow window) {
                final ScrollerNumberPicker picker_year = (ScrollerNumberPicker) parentView.findViewById(R.id.picker_year);
                final ScrollerNumberPicker picker_month = (ScrollerNumberPicker) parentView.findViewById(R.id.picker_month);
                ArrayList<String> years = new ArrayList<>();
                ArrayList<String> month = new ArrayList<>();
                // Thirty years, from 15 before the current year to 14 after, so index 15 is the
                // current year.
                for (int i = -15; i < 15; i++) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(System.currentTimeMillis()));
                    c.add(Calendar.YEAR, i);
                    years.add(c.get(Calendar.YEAR) + "年");
                }
                for (int i = 1; i < 13; i++) {
                    month.add(i + "月");
                }
                picker_year.setData(years);
                picker_month.setData(month);
                Calendar ca = Calendar.getInstance();
                ca.setTime(new Date(System.currentTimeMillis()));
                picker_year.setDefault(15);
                // Calendar.MONTH is zero-based, matching list indexes: March is 2, pointing at
                // "3月".
                picker_month.setDefault(ca.get(Calendar.MONTH));
                parentView.findViewById(R.id.tvbtn_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        window.dismiss();
                    }
                });
                parentView.findViewById(R.id.tvbtn_right).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        timeTv.setText(picker_year.getSelectedText() + picker_month.getSelectedText());
                        // "年" becomes "-" and "月" is removed, then single digits are padded: "3月"
                        // gives "03", and setTime becomes the year, a hyphen and "03".
                        String year=picker_year.getSelectedText().replace("年","-");
                        String month=picker_month.getSelectedText().replace("月","");
                        if(Integer.parseInt(month)<10){
                            month="0"+month;
                        }
                        setTime=year+month;
                        // The header already shows the new month before the response arrives; if
                        // the request fails it keeps that text.
                        RESTUtil.getRest().executeTask(mDetailRunnable);
                        window.dismiss();
                    }
                });
            }
        });
    }
    private void reqDetail() {
        // With no cached login nothing is requested and the screen keeps its current data.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (mLoginResp == null) {
            return;
        }

        String token = mLoginResp.getAccessToken();
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("studentAttend");
        // The token and the yyyy-MM month are the only query inputs.
        Call<List<StudentAttendNum>> mCall = mRestService.getStudentAttenadanceNum(token,setTime);
        mCall.enqueue(new retrofit.Callback<List<StudentAttendNum>>() {
            @Override
            public void onResponse(Response<List<StudentAttendNum>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    List<StudentAttendNum> mDetail = response.body();
                    if (mDetail != null) {
                        // The tabs must be built from the new list before the adapter is
                        // recreated. The strip is then notified so it rebuilds its tabs.
                        attendance = mDetail;
                        vpi_detial.setCustomTabView(getCustomTab());
                        reflashData();
                        vpi_detial.notifyDataSetChanged();


                    }
                } else {
                    // Error bodies become a user message; transport failures below are only
                    // logged.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

}
