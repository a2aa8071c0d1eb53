/*
 * Shows a paged list of courses for one category that only grows by loading more pages. Each row
 * shows a rounded cover image, title, time, lesson count and learner count, and tapping it opens
 * the course detail screen. initParams reads the category, column type and rank from the fragment
 * arguments. Then each loadDataAsync call either stops paging or hands a CourseInfoRunnable to the
 * shared REST executor, and that runnable calls reqCourseInfoList. The Retrofit callback stores
 * the server total in mTotal, reports it through OpNumListener and appends rows. The next paging
 * check reads that stored total, so it always depends on the previous response.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduTags;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduClassificationListFragment extends BaseXListViewFragment<CourseInfoResp> {
    private String mCategoryId;//大分类
    /**
     * Stays 0 until the first list response arrives; loadDataAsync compares it against the offset
     * of the requested page.
     */
    private int mTotal;//搜索结果总数
    /**
     * Read from the KEY_ID argument and sent as rankId with every course request.
     */
    private int rankId;
    private int tempTagId;
    /**
     * Read from the KEY_LEAVE_ID argument with a default of 0, and sent with every course request.
     */
    private int columnType;
    private List<VeduTags> veduTagses = new ArrayList<>();

    /**
     * Optional; when set, it receives the total count after each successful response that has a
     * body.
     */
    private OpNumListener searchListener;

    public void setSearchListener(OpNumListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        super.initWidget(view, savedInstanceState);
        setUserVisibleHint(true);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    public void fillAdapterData(ViewHolder holder, final CourseInfoResp courseInfoResp, boolean isScrolling) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.video_pic);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(roundingParams);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(courseInfoResp.getPhotoUrl(), "http://"));
        imageView.setHierarchy(hierarchy);
        holder
                .setText(R.id.video_title, DataConvertUtils.StringIsNullConvert(courseInfoResp.getName(), ""))
                .setText(R.id.vedu_main_item_time, DataConvertUtils.StringIsNullConvert(courseInfoResp.getCourseTime(), ""))
                .setText(R.id.vedu_main_item_ks, DataConvertUtils.StringIsNullConvert(courseInfoResp.getChapterNum(), "0") + "课时" + "   /")
                .setText(R.id.video_date, DataConvertUtils.StringIsNullConvert(courseInfoResp.getView(), "0") + "人学习");

        // The row click bundles both the course id and the whole serialized course, while
        // onItemClick below sends only the id.
        holder.setOnClickListener(R.id.vedu_main_item_rlly, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_ID", courseInfoResp.getCourseId());
                mBundle.putSerializable("KEY_COURSE_INFO", courseInfoResp);
                SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
            }
        });
    }

    @Override
    public void onItemClick(CourseInfoResp item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", item.getCourseId());
        SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested. For later pages, the request is skipped once earlier pages
        // already cover the total; for example, with nextPage 3, pageSize 10 and mTotal 20,
        // (3-1)*10 = 20 <= 20, so the list is marked complete and the no-data view is shown.
        if ((1 != nextPage) && (mTotal <= ((nextPage - 1) * pageSize))) {
            setLoadAllData(true);
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                showCustomNoData("暂无相关搜索", 2, R.drawable.ic_nodata_img);
            } else {
                showCustomNoData("暂无相关搜索", 2, R.drawable.ic_nodata_img);
            }
        } else {
            // The current filter fields are copied into the runnable at submit time, and the
            // request then runs on the REST executor.
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(mCategoryId, columnType, tempTagId, rankId, nextPage, pageSize));
        }
    }

    @Override
    public boolean enablePullRefresh() {
        // Only load-more paging is on; pull-to-refresh is disabled for this list.
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The arguments must be present: KEY_ID is the rank, KEY_LEAVE_ID is the column type and
        // KEY_LEAVE_TYPE is the category id.
        Bundle mBundle = getArguments();
        rankId = mBundle.getInt("KEY_ID");
        columnType = mBundle.getInt("KEY_LEAVE_ID", 0);
        mCategoryId = mBundle.getString("KEY_LEAVE_TYPE");
        this.code = 1;
    }

    @Override
    public void onClick(View v) {

    }

    //根据标签获取相关课程列表
    private void reqCourseInfoList(String categoryId, int columnType, int tagId, int rankId, final int nextPage, int pageSize) {
        // Without a cached login the method returns at once, so no rows are added and no callback
        // runs.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        final Call<ListResp<CourseInfoResp>> mCall = mRestService.getMoreCourseList(categoryId, columnType, tagId, rankId,
                nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<CourseInfoResp>>() {
            @Override
            public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<CourseInfoResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Marks the last page as soon as the total cannot fill the current page;
                        // for example, a total of 25 with page 3 of size 10 gives 25 < 30, so no
                        // further load is attempted.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        if (searchListener != null) {
                            searchListener.opNum(mTotal);
                        }
                        List<CourseInfoResp> course = mListResp.getRows();
                        // A null or empty row list is both passed on as null.
                        if (course != null && !course.isEmpty()) {
                            addDataToAdapter(course);
                        } else {
                            addDataToAdapter(null);
                        }
                        hideWaiting();
                    }
                } else {
                    hideWaiting();
                    // An HTTP error still calls addDataToAdapter(null) before the error body is
                    // parsed.
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only clears the waiting state and adds null; no message is
                // shown here.
                hideWaiting();
                addDataToAdapter(null);
            }
        });
    }

    //获取该分类的标签
    private void reqVeduTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        final Call<List<VeduTags>> mCall = mRestService.getTags(mCategoryId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduTags>>() {
            @Override
            public void onResponse(Response<List<VeduTags>> response, Retrofit retrofit) {
                // The field is reset first, so a non-success response leaves it as an empty list,
                // while a success replaces it with the body, which may be null.
                veduTagses = new ArrayList<>();
                if (response.isSuccess()) {
                    veduTagses = response.body();
                    if (veduTagses != null) {
                        String[] mAllClass = new String[veduTagses.size()];
                        for (int i = 0; i < veduTagses.size(); i++) {
                            mAllClass[i] = veduTagses.get(i).getName();

                        }

                    } else ToastManager.getInstance(getContext()).show("无分类详情");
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

    //请求执行者
    private class VeduTagsRunnable implements Runnable {

        @Override
        public void run() {
            reqVeduTags();
        }
    }

    //请求执行者
    private class CourseInfoRunnable implements Runnable {

        private String categoryId;
        private int columnType;
        private int tagId;
        private int rankId;
        private int nextPage;
        private int pageSize;

        /**
         * The values are copied into the runnable's own fields, so later changes to the fragment's
         * fields do not alter a request that is already queued.
         */
        private CourseInfoRunnable(String categoryId, int columnType, int tagId, int rankId, int nextPage, int pageSize) {
            this.categoryId = categoryId;
            this.columnType = columnType;
            this.tagId = tagId;
            this.rankId = rankId;
            this.nextPage = nextPage;
            this.pageSize = pageSize;


        }

        @Override
        public void run() {
            reqCourseInfoList(categoryId, columnType, tagId, rankId, nextPage, pageSize);
        }
    }

    /**
     * Receives the server's total number of matching courses.
     */
    public interface OpNumListener {
        void opNum(int total);

    }

}
