/*
 * Shows a paged list of recommended courses related to one course, inside a course detail screen.
 * initParams reads the course id from the arguments, and the base list calls loadDataAsync for
 * each page, which either ends loading or queues CourseInfoRunnable on RESTUtil's executor. That
 * runnable calls reqCourseRelateList, which sends the course id, page and cached access token. Its
 * callback stores the reported total in mTotal, marks the list complete on the last page and hands
 * the rows to the adapter. mTotal links each reply to the next loadDataAsync check, and clicking a
 * row reloads the host detail activity with that course's id.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.view.View;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * @desc 课程详情相关课程
 */
public class ClassRelateFragment extends BaseXListViewFragment<CourseInfoResp> {

    /**
     * Course id read from the "KEY_ID" argument; it stays null when no arguments are given and is
     * then passed to the request as null.
     */
    private String courseId;

    /**
     * Total count of recommended courses from the latest reply; it is 0 until the first reply, so
     * only page 1 passes the check in loadDataAsync before then.
     */
    private int mTotal;

    @Override
    protected void showNoData(String emptyMsg) {
        if ((AppUtil.getClientType(getContext()).equals(ClientType.TEACHER))) {
            showCustomNoData("还没有推荐课程哦~~", 2, R.drawable.ic_nodata_img);
        } else {
            showCustomNoData("还没有推荐课程哦~~", 2, R.drawable.ic_nodata_img);
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final CourseInfoResp item, boolean isScrolling) {
        mHolder.setText(R.id.video_title, DataConvertUtils.StringIsNullConvert(item.getName(), "--"))
                .setImagePicUrl(R.id.video_pic, DataConvertUtils.StringIsNullConvert(item.getPhotoUrl(), "http://"))
                .setText(R.id.vedu_main_item_ks, DataConvertUtils.StringIsNullConvert(item.getChapterNum(), "0") + "课时" + "，" + DataConvertUtils.StringIsNullConvert(item.getCourseTime(), "--"))
                .setText(R.id.video_date, DataConvertUtils.StringIsNullConvert(item.getView(), "0") + "人学习");
        // Hides the divider on the last row so the list has no trailing line; every other row sets
        // it visible again, because recycled row views may still carry the hidden state.
        if (getAdapter().getAllData().size() - 1 == mHolder.getPosition()) {
            mHolder.setVisible(R.id.driver_line, false);
        } else {
            mHolder.setVisible(R.id.driver_line, true);
        }
    }

    @Override
    public void onItemClick(final CourseInfoResp item) {
        // Only a VeduItemDetailActivity host reacts; in any other host the click does nothing.
        if (getActivity() instanceof VeduItemDetailActivity) {
            ((VeduItemDetailActivity) getActivity()).refresh(item.getCourseId());
        }
    }

    @Override
    public void loadDataAsync(final int nextPage, final int pageSize) {
        // Page 1 is always requested; a later page only when items exist past the earlier pages,
        // e.g. pageSize 10, mTotal 25: page 3 gives 25 > 20 and loads, page 4 gives 25 > 30,
        // false, so loading just ends.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    protected void initParams() {
        super.initParams();
        Bundle mBundle = getArguments();
        // The list's own divider is removed because each row shows or hides its own driver_line
        // view in fillAdapterData.
        getListView().setDivider(null);
        if (mBundle != null) {
            courseId = mBundle.getString("KEY_ID");
        }
    }

    @Override
    public void onClick(View v) {

    }

    private class CourseInfoRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private CourseInfoRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseRelateList(nextPage, pageSize);
        }
    }

    /**
     * 获取课程信息
     */
    private void reqCourseRelateList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login, the load is closed on the list's thread and no request is made.
        if (mLoginResp == null) {
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    addDataToAdapter(null);
                    hideWaiting();
                }
            });
            return;
        }

        final RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        // Requests the course detail with the fixed argument 3, the page number and size, and the
        // cached token; only the recommended-course part of the reply is used.
        final Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 3, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<CourseDetailResp>() {
            @Override
            public void onResponse(Response<CourseDetailResp> response, Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    CourseDetailResp course = response.body();
                    // A reply without a recommendation block ends the load with no rows and leaves
                    // mTotal unchanged.
                    if (course.getCourseRecommend() != null) {
                        mTotal = course.getCourseRecommend().getTotal();
                        // Uses the list's own page size: with total 25, page 3 and size 10, 25 <
                        // 30 marks everything loaded, so no further page is asked for.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<CourseInfoResp> mCourseInfoRespList = course.getCourseRecommend().getRows();
                        addDataToAdapter(mCourseInfoRespList);
                    } else {
                        addDataToAdapter(null);
                    }
                } else {
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs after both success and error replies, so the waiting indicator is hidden
                // whichever branch ran.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network or parse failure ends the current load with no new rows and shows no
                // error message.
                addDataToAdapter(null);
                hideWaiting();
            }
        });
    }
}
