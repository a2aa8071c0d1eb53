/*
 * Shows a fixed list of courses that the caller hands over up front, with no paging or refresh.
 * newInstance stores the list in the arguments, onCreate copies it into itemData, and
 * onFragmentFirstVisible moves it into the adapter the first time the page becomes visible. Each
 * row shows a rounded course image, the title, time, lesson count and learner count. Tapping a row
 * opens the course detail screen with the course id and the whole course object. The network and
 * no-data views come from the base class.
 */
package com.velvatra.common.nativepage.edufrg.frg;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.nativepage.edufrg.frg.nolazyloading.XListViewNoLazyLoadingFragment;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.NoDoubleClickTwoSUtils;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListTabFragment extends XListViewNoLazyLoadingFragment<CourseInfoResp> {
    /**
     * Local copy of the argument list. It is filled in onCreate and read in
     * onFragmentFirstVisible.
     */
    private List<CourseInfoResp> itemData = new ArrayList<>();

    private CourseInfoResp clickItemEntity;

    public static ListTabFragment newInstance(List<CourseInfoResp> frgData) {
        ListTabFragment fragment = new ListTabFragment();
        Bundle args = new Bundle();
        // The list must really be Serializable, for example an ArrayList, or this cast throws
        // ClassCastException.
        args.putSerializable("fragment_data", (Serializable) frgData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance, so
        // other construction paths fail here.
        if (getArguments().getSerializable("fragment_data") != null) {
            List<CourseInfoResp> frgData = (List<CourseInfoResp>) getArguments().getSerializable("fragment_data");
            // Clearing first keeps a re-created fragment from holding the same items twice.
            itemData.clear();
            itemData.addAll(frgData);
        }
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // The passed message is ignored. Location code 2 places the icon above the text.
        showCustomNoData("还没有内容哦～～", 2, R.drawable.ic_nodata_img);
    }

    @Override
    public void initParams() {
        super.initParams();
        // The base class calls initParams from onCreateView, so any waiting dialog is closed as
        // soon as the view is built.
        hideWaiting();
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.fragment_list_item_layout;
    }

    @Override
    public void loadDataAsync(int pageNum, int pageSize) {
        // Nothing is fetched, because all rows arrive through the arguments. It only clears the
        // waiting dialog.
        hideWaiting();
    }

    @Override
    public void fillAdapterData(ViewHolder holder, final CourseInfoResp courseInfoResp, boolean scrolling) {
        final SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.vedu_main_item_img);
        // The corner radius is 10dp converted to pixels for the current screen density.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10));
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        hierarchy.setRoundingParams(roundingParams);
        hierarchy.setPlaceholderImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setFailureImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(courseInfoResp.getPhotoUrl(), "http://"));
        imageView.setHierarchy(hierarchy);

        // Null fields get defaults. For example, chapterNum null and view "128" show "0课时   /" and
        // "128人学习".
        holder.setText(R.id.vedu_main_item_title, DataConvertUtils.StringIsNullConvert(courseInfoResp.getName(), "")).
                setText(R.id.vedu_main_item_time, DataConvertUtils.StringIsNullConvert(courseInfoResp.getCourseTime(), "")).
                setText(R.id.vedu_main_item_ks, DataConvertUtils.StringIsNullConvert(courseInfoResp.getChapterNum(), "0") + "课时   /").
                setText(R.id.video_date, DataConvertUtils.StringIsNullConvert(courseInfoResp.getView(), "0") + "人学习");
        // Binds the click to the row container, so a tap on it opens the detail screen directly,
        // without the debounce in onItemClick.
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

    /**
     * Debounced path: the detail screen opens only when NoDoubleClickTwoSUtils does not report a
     * repeat tap.
     */
    @Override
    public void onItemClick(CourseInfoResp courseInfoResp) {
        clickItemEntity = courseInfoResp;
        if (!NoDoubleClickTwoSUtils.isDoubleClick()) {
            Bundle mBundle = new Bundle();
            mBundle.putString("KEY_ID", courseInfoResp.getCourseId());
            mBundle.putSerializable("KEY_COURSE_INFO", courseInfoResp);
            SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
        }
    }

    /**
     * Pull-to-refresh and pull-to-load are both off, because the list is fixed.
     */
    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }

    /**
     * Does not call super, so the parent's visibility handling is skipped.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    /**
     * The base class calls this once per fragment instance, on the first visible state after the
     * view exists.
     */
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        if (getAdapter() != null) {
            // With no items, null is handed to addDataToAdapter, which decides how an empty list
            // is shown.
            if (itemData == null || itemData.isEmpty()) {
                addDataToAdapter(null);
                getAdapter().notifyDataSetChanged();
            } else {
                // Items are added only while the adapter is empty, so a repeated call does not add
                // the rows twice.
                if (getAdapter().getAllData().isEmpty()) {
                    addDataToAdapter(itemData);
                    getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void tryLoadDataAgin() {
        super.tryLoadDataAgin();
        // Re-checks the network, which shows the offline view again or restores the content.
        showNetError();
    }

}
