/*
 * Shows a course list tab built on XListViewFragment with pull refresh and load more both switched
 * off. fetchData adds four CourseInfoResp objects to the adapter, and fillAdapterData binds each
 * item to a row with a rounded image, title, time, lesson count and learner count. Tapping a row,
 * or an item through onItemClick, opens VeduItemDetailActivity with the course id and the whole
 * item in a Bundle. Any empty-data request is replaced by a fixed message with an image above it.
 */
package com.velvatra.common.nativepage.edufrg.frg.other;

import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.model.Categories;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.NoDoubleClickTwoSUtils;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describe:课程列表界面
 */
public class NewListTabFragemnt extends XListViewFragment<CourseInfoResp> {
    //点击的课程
    private CourseInfoResp clickItemEntity;
    //位置序号，与分类绑定
    private int clickItemFlag;
    //每个分类列表
    private List<Categories> mListResp = null;
    //频道类型和数据
    private Map<String, List<CourseInfoResp>> mListMap = new HashMap<String, List<CourseInfoResp>>();
    private int frgFlg;

    //根据序号判断当前显示的fragment的顺序号
    public void frgClickRefresh(int flag, List<Categories> list) {
        // Records the flag, queries the adapter, and releases any waiting dialog.
        this.frgFlg = flag;
        getAdapter();
        hideWaiting();
    }

    // 设置当前列表数据
    public void setFrgListResp(List<Categories> list) {
        // Stores the given list reference as it is.
        this.mListResp = list;
    }

    /**
     * Ignores emptyMsg and always shows the fixed message with ic_nodata_img above it (location
     * 2); through showCustomNoData this message also becomes the sticky text for later showNoData
     * calls.
     */
    @Override
    protected void showNoData(String emptyMsg) {
        //  继承的基类的数据加载提示窗
        showCustomNoData("还没有内容哦", 2, R.drawable.ic_nodata_img);
    }

    @Override
    public void initParams() {
        super.initParams();
        // Runs after the parent's initParams so any waiting dialog opened during setup is
        // released.
        hideWaiting();
    }

    /**
     * 设置Adapter的Layout
     */
    @Override
    public int adapterLayoutId() {
        return R.layout.fragment_list_item_layout;
    }

    /**
     * 加载数据方法
     */
    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        //隐藏弹框
        hideWaiting();

    }

    /**
     * 加载数据处理方法
     * 对item中，holder数据进行操作
     */
    @Override
    public void fillAdapterData(ViewHolder holder, final CourseInfoResp bean, boolean isScrolling) {
        SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.vedu_main_item_img);
        // 对图片进行有圆角的设置
        RoundingParams roundingParams = new RoundingParams();
        // The corner radius is 10 dp converted to pixels for the current display.
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        // A new hierarchy is built for every row that is filled, and rounding is applied to it
        // before it is set on the view.
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(roundingParams);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(bean.getPhotoUrl(), "http://"));
        imageView.setHierarchy(hierarchy);
        // 设置标题，专辑名称
        holder.setText(R.id.vedu_main_item_title, DataConvertUtils.StringIsNullConvert(bean.getName(), ""))
                // 设置课程时间，专辑时间
                .setText(R.id.vedu_main_item_time, DataConvertUtils.StringIsNullConvert(bean.getCourseTime(), ""))
                //设置课时数量
                .setText(R.id.vedu_main_item_ks, DataConvertUtils.StringIsNullConvert(bean.getChapterNum(), "0") + "课时   /")
                // 设置学习人数
                .setText(R.id.video_date, DataConvertUtils.StringIsNullConvert(bean.getView(), "0") + "人学习");
        // The whole row opens the course detail page with KEY_ID set to the course id and
        // KEY_COURSE_INFO holding the item itself.
        holder.setOnClickListener(R.id.vedu_main_item_rlly, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_ID", bean.getCourseId());
                mBundle.putSerializable("KEY_COURSE_INFO", bean);
                SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
            }
        });

    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(CourseInfoResp bean) {
        // The item is recorded before the double-click check, so it changes even when navigation
        // is suppressed.
        clickItemEntity = bean;
        // Navigation happens only when NoDoubleClickTwoSUtils.isDoubleClick() returns false.
        if (!NoDoubleClickTwoSUtils.isDoubleClick()) {
            Bundle mBundle = new Bundle();
            mBundle.putString("KEY_ID", bean.getCourseId());
            mBundle.putSerializable("KEY_COURSE_INFO", bean);
            SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
        }

    }

    /**
     * 关闭XListview 下拉刷新
     *
     * @return
     */
    @Override
    public boolean enablePullRefresh() {
        // Pull-to-refresh is disabled for this list.
        return false;
    }

    /**
     * 关闭XListview 上拉加载更多
     *
     * @return
     */
    @Override
    public boolean enablePullLoad() {
        // Load-more on scroll is disabled as well.
        return false;
    }

    @Override
    public void fetchData() {
        // The list content is four CourseInfoResp objects built with the no-argument constructor.
        List<CourseInfoResp> mList=new ArrayList<>();
        mList.add(new CourseInfoResp());
        mList.add(new CourseInfoResp());
        mList.add(new CourseInfoResp());
        mList.add(new CourseInfoResp());
        // If getAdapter() returns null, the four items are not added and nothing is refreshed.
        if (getAdapter() != null) {
            addDataToAdapter(mList);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Only calls the parent's onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }


}
