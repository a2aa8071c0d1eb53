/*
 * Shows a paged list of courses matching a search keyword and filters taken from the fragment
 * arguments. The base list asks loadDataAsync for each page. That method stops early when the last
 * known total shows every row is loaded. Otherwise it hands a CourseInfoRunnable, holding a
 * snapshot of the filters, to RESTUtil's executor, which calls searchCourseList. Each response
 * stores the total, marks the list complete once this page reaches it, and reports the total to an
 * optional OnSearchListener. It then appends the rows or shows the no-results view. Tapping a row
 * opens the course detail screen.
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
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduSearchFragment extends BaseXListViewFragment<CourseInfoResp>{

    /**
     * Total match count from the latest response; it stays 0 until the first response, which is
     * why loadDataAsync skips its completion check for page 1.
     */
    private int mTotal;
    private String search;
    private int rankId;
    private int columnType;
    private String mCategoryId;
    /**
     * Optional; it is null-checked before each use.
     */
    private OnSearchListener searchListener;

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {
        super.initWidget(root, savedInstanceState);
        setUserVisibleHint(true);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    public void fillAdapterData(ViewHolder viewHolder, CourseInfoResp entity, boolean isScrolling) {
        SimpleDraweeView imageView = (SimpleDraweeView) viewHolder.getView(R.id.video_pic);
        RoundingParams roundingParams = new RoundingParams();
        // A 10dp corner radius, converted to pixels for the current display.
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(),10));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(roundingParams);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(entity.getPhotoUrl(),"http://"));
        imageView.setHierarchy(hierarchy);
        viewHolder.setText(R.id.video_title,DataConvertUtils.StringIsNullConvert(entity.getName(),""))
                .setText(R.id.vedu_main_item_time,DataConvertUtils.StringIsNullConvert(entity.getCourseTime(),""))
                .setText(R.id.vedu_main_item_ks, DataConvertUtils.StringIsNullConvert(entity.getChapterNum(),"0")+"课时   /")
                .setText(R.id.video_date,DataConvertUtils.StringIsNullConvert(entity.getView(),"0")+"人学习");
        // A row tap passes the course id under KEY_ID and the whole entity under KEY_COURSE_INFO,
        // whereas onItemClick passes only the id.
        viewHolder.setOnClickListener(R.id.vedu_main_item_rlly, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_ID", entity.getCourseId());
                mBundle.putSerializable("KEY_COURSE_INFO",entity);
                SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
            }
        });
    }

    @Override
    public void onItemClick(CourseInfoResp entity) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", entity.getCourseId());
        SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
    }

    public interface OnSearchListener{
        /**
         * 返回 数量
         * @param num
         */
        void searchNum(int num);
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // 非首页且已加载全部数据
        if(1 != nextPage && mTotal <= (nextPage - 1) * pageSize){
            setLoadAllData(true);
            if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
                showCustomNoData("暂无相关搜索",2,R.drawable.ic_nodata_img);
            }else{
                showCustomNoData("暂无相关搜索",2,R.drawable.ic_nodata_img);
            }
            return;
        }
        // 请求数据
        RESTUtil.getRest().executeTask(new CourseInfoRunnable(mCategoryId,search, columnType,
                rankId, nextPage, pageSize));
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
        // Requires non-null arguments. The keyword comes from ease_search, the rank id from
        // KEY_ID, the column type from KEY_LEAVE_ID (default 0) and the category id from
        // KEY_LEAVE_TYPE. getInt also yields 0 for a missing KEY_ID.
        search = mBundle.getString("ease_search");
        rankId = mBundle.getInt("KEY_ID");
        columnType=mBundle.getInt("KEY_LEAVE_ID",0);
        mCategoryId=mBundle.getString("KEY_LEAVE_TYPE");
        code = 1;
    }

    @Override
    public void onClick(View view) {

    }
    private void reqCourseInfoList(final String mCategoryId,String kw,int columnType,int rankId,int nextPage,int pageSize){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is made.
        if(mLoginResp == null){
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<ListResp<CourseInfoResp>> mCall = mRestService.searchCourseList(mCategoryId,kw, columnType,
                rankId, nextPage, pageSize,mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<CourseInfoResp>>() {
            @Override
            public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofitClient) {
                if (response.isSuccess()) {
                    ListResp<CourseInfoResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Uses getPageSize() rather than the pageSize argument. With a total of
                        // 25, page 3 of size 10 gives 25 < 30, so the list is marked complete.
                        // With a total of exactly 20, page 2 gives 20 < 20, which is false, so the
                        // next call to loadDataAsync stops there because 20 <= 20.
                        if(mTotal < nextPage * getPageSize()){
                            setLoadAllData(true);
                        }
                        if (null!=searchListener){
                            searchListener.searchNum(mTotal);
                        }

                        List<CourseInfoResp> course = mListResp.getRows();
                        // An empty or null page shows the no-results view instead of appending.
                        if (course != null && !course.isEmpty()) {
                            addDataToAdapter(course);
                        }else{
                            showCustomNoData("暂无相关搜索",2,R.drawable.ic_nodata_img);
                            hideWaiting();
                        }
                    }
                }else{
                    hideWaiting();
                    showCustomNoData("暂无相关搜索",2,R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Reached on every response path, including a null body.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showCustomNoData("暂无相关搜索",2,R.drawable.ic_nodata_img);
                hideWaiting();
            }
        });
    }

    /**
     * Holds its own copies of the request parameters, so later changes to the fragment's fields do
     * not alter a queued request.
     */
    private class CourseInfoRunnable implements Runnable{
        private int columnType;
        private int rankId;
        private String kw;
        private int nextPage;
        private int pageSize;
        private String mCategoryId;
        private CourseInfoRunnable(String mCategoryId,String kw, int columnType, int rankId, int nextPage, int pageSize){
            this.columnType  = columnType;
            this.rankId = rankId;
            this.kw = kw;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.mCategoryId = mCategoryId;
        }

        @Override
        public void run() {
            reqCourseInfoList(mCategoryId,kw,columnType,rankId,nextPage,pageSize);
        }
    }
}
