/*
 * Shows the introduction of one course: title, score, star rating, learner count, review count and
 * intro text. The data comes from the "learn" service's course detail with a second argument of 2.
 * The detail is requested on loadData and again on every onResume. Tapping the review count loads
 * page 1 of comments from the "comment" service into the host activity's prise pager.
 * goThreadForPriseAdd then walks later pages until the reported total, and page rolls back when a
 * later page fails. A DataChanged event with "EVDU_PRISE" set to "1" updates the review count
 * text.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.PriseInfoResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassIntroFragment extends BaseDataFragment {
    private TextView mIntroTv;
    private TextView mTitleTv;
    private TextView mScoreTv;
    private TextView mStuNumTv;
    public TextView mDropNumTv;
    private RatingBar ratingBar;
    private VeduItemDetailActivity activity;

    /**
     * Latest course detail. reqCourseIntro sets it to null before each response is handled, and
     * the event handler reads it.
     */
    public CourseDetailResp course;
    private String courseId;
    /**
     * Number of the last comments page requested. goThreadForPrise resets it to 1.
     */
    private int page = 0;
    /**
     * Replaced by priseInfos.getTotal() before every comparison in goThreadForPriseAdd.
     */
    private int total = 10;
    /**
     * Last comments page received. goThreadForPriseAdd reads it, so it needs a prior successful
     * goThreadForPrise.
     */
    private PriseInfoResp priseInfos = null;
    @Override
    protected void showNoData(String emptyMsg) {
        showCustomNoData("还没有介绍哦~~", 2, R.drawable.ic_nodata_img);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.layout_classintro_item;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mIntroTv = (TextView) view.findViewById(R.id.tv_course_intro);
        mTitleTv = (TextView) view.findViewById(R.id.tv_vedu_item_title);
        mScoreTv = (TextView) view.findViewById(R.id.tv_vedu_intro_score);
        mStuNumTv = (TextView) view.findViewById(R.id.tv_vedu_intro_study_num);
        mDropNumTv = (TextView) view.findViewById(R.id.tv_vedu_intro_drop_num);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
    }

    @Override
    protected void initParams() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            courseId = mBundle.getString("KEY_ID");
        }
        // Kept so that the network callbacks can reach the pager without calling getActivity
        // again.
        activity = (VeduItemDetailActivity) getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void setListener() {
        // The fragment itself handles the click in onClick.
        mDropNumTv.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        showWaiting("");
        RESTUtil.getRest().executeTask(new CourseInfoRunnable(1, 1000));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_vedu_intro_drop_num) {
            goThreadForPrise();

        }
    }
    /**
     * Always restarts at page 1 with 10 comments per page.
     */
    public void goThreadForPrise() {
        Log.e("000", "showPrisePager: ");
        page = 1;
        showWaiting("");
        RESTUtil.getRest().executeTask(new PriseInfoRunnable(courseId, page, 10));

    }
    public void goThreadForPriseAdd() {
        // Compares the page number against getTotal(). With total 3, page 2 becomes 3 and is
        // requested. With page 3, the pager is told that all data is loaded.
        total = priseInfos.getTotal();
        if (page < total) {
            page++;
            ((VeduItemDetailActivity) getActivity()).getPrisePager().setOnLoading(true);
            showWaiting("");
            RESTUtil.getRest().executeTask(new PriseInfoRunnable(courseId, page, 10));
        } else {
                ((VeduItemDetailActivity) getActivity()).getPrisePager().setLoadAllData(true);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Expects a non-null bundle; ignored while no course is loaded. The count is the loaded total plus one, so
     * repeated events show the same number until the course reloads.
     */
    @Subscribe()
    public void onEventMainThread(DataChanged<Bundle> event) {
        String isPriseSuccese = event.getMsg().getString("EVDU_PRISE", "");
        if ("1".equals(isPriseSuccese) && course != null) {
            mDropNumTv.setText(getContext().getString(R.string.priseNum) + "(" + DataConvertUtils.StringIsNullConvert(course.getTotal() + 1, "0") + ")");
        }
    }
    /**
     * Carries the course id and paging arguments to reqPriseIntro through executeTask.
     */
    public class PriseInfoRunnable implements Runnable {
        private String courseId;
        private int nextPage;
        private int pageSize;

        private PriseInfoRunnable(String courseId, int nextPage, int pageSize) {
            this.courseId = courseId;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqPriseIntro(courseId, nextPage, pageSize);
        }
    }

    /**
     * Without a cached login, it only clears the waiting indicator. Each successful page replaces
     * priseInfos and is handed to the host pager.
     */
    private void reqPriseIntro(String courseId, int nextPage, int pageSize) {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduServiceVersion1("comment");
        Call<PriseInfoResp> mCall = mRestService.getPriseDetail(courseId, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<PriseInfoResp>() {
            @Override
            public void onResponse(Response<PriseInfoResp> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    priseInfos = response.body();
                    activity.showPrisePager(priseInfos);
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                // When a later page fails, page steps back so the next goThreadForPriseAdd asks
                // for the same page again. A failure on page 1 only clears the indicator.
                if (nextPage > 1) {
                    page = nextPage - 1;
                    activity.getPrisePager().setOnLoading(false);
                }
            }
        });

    }

    /**
     * Carries the paging arguments to reqCourseIntro through executeTask.
     */
    private class CourseInfoRunnable implements Runnable {
        private int nextPage;
        private int pageSize;


        private CourseInfoRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseIntro(nextPage, pageSize);
        }
    }

    /**
     * Public, and called both through executeTask from loadData with size 1000 and directly from
     * onResume with size 100.
     */
    public void reqCourseIntro(int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 2, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<CourseDetailResp>() {
            @Override
            public void onResponse(Response<CourseDetailResp> response, Retrofit retrofit) {
                // Cleared first, so after an error response the event handler ignores review
                // events. The views keep their previous text because refreshUI is not called.
                course = null;
                if (response.isSuccess()) {
                    course = response.body();
                    refreshUI(course);
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
            }
        });

    }

    /**
     * Throws NumberFormatException for text that is not a number. With "###.0", "4.36" becomes
     * "4.4" and "0.5" becomes ".5", because the pattern requires no integer digit.
     */
    public String leveaNumFormat(String num, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(Double.parseDouble(num));
    }

    private void refreshUI(CourseDetailResp course) {
        if (course == null) {
            return;
        } else {
            mTitleTv.setText(DataConvertUtils.StringIsNullConvert(course.getName(), ""));
             // A null or empty score shows "0.0" and leaves the rating bar unchanged.
             if (!TextUtils.isEmpty(DataConvertUtils.StringIsNullConvert(course.getScore(), ""))) {
                 mScoreTv.setText(leveaNumFormat(course.getScore(), "###.0"));
             } else {
                 mScoreTv.setText("0.0");
             }
            mStuNumTv.setText(DataConvertUtils.StringIsNullConvert(course.getView(), "0") + "人学习");
            // A positive total shows the count, for example "课程评价(5)". Zero or less shows the
            // priseNo string.
            if (course.getTotal() > 0) {
                mDropNumTv.setText("课程评价(" + DataConvertUtils.StringIsNullConvert(course.getTotal(), "--") + ")");
            } else {
                mDropNumTv.setText(R.string.priseNo);
            }
            if (course.getScore() != null && !course.getScore().equals("")) {
                // The raw score string is parsed again here, so it must also be numeric for the
                // rating bar.
                ratingBar.setRating(Float.parseFloat(course.getScore())); //设置RatingBar的评分
            }


            if (!TextUtils.isEmpty(DataConvertUtils.StringIsNullConvert(course.getIntro(), ""))) {
                mIntroTv.setText(DataConvertUtils.StringIsNullConvert(course.getIntro(), ""));
            } else {
                mIntroTv.setText(R.string.priseClassNo);
            }
        }

    }
    /**
     * Fetches the detail again each time the fragment resumes, on top of loadData's request, so
     * the counts refresh after returning to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        showWaiting("");
        reqCourseIntro(1, 100);
    }
}
