/*
 * Course category block with a title, a "more" link and a vertical RecyclerView of course rows, or
 * a no-data text when there are no courses. setData builds a fresh adapter whose rows show the
 * picture, name, lesson count and study count, and open the course detail screen when tapped.
 * Clicks on the more link go to a listener the caller sets.
 */
package com.velvatra.veducloud.diyview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.commonlib.applib.baserv.RecyclerviewCommonAdapter;
import com.velvatra.commonlib.applib.baserv.base.RecyclerviewViewHolder;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

public class VeduTypeItemView extends RelativeLayout implements View.OnClickListener {

    private TextView mVeduTypeView;
    private TextView mVeduMoreView;
    private RecyclerView mVeduRecyclerView;
    private TextView item_nodata_tv;

    private OnClickListener mVeduMoreListener;

    public VeduTypeItemView(Context context) {
        super(context);
        init();
    }

    public VeduTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VeduTypeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with attach set to true must come before onViewCreated, whose findViewById calls
     * depend on it; blocking descendant focus keeps the children from taking focus.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vedu_type_item, this, true);
        setClickable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mVeduTypeView = (TextView) findViewById(R.id.vedu_type_item_type);
        mVeduMoreView = (TextView) findViewById(R.id.vedu_type_item_more);
        mVeduRecyclerView = (RecyclerView) findViewById(R.id.vedu_type_item_gridview);
        item_nodata_tv = (TextView) findViewById(R.id.item_nodata_tv);
        mVeduRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mVeduMoreView.setOnClickListener(this);
    }

    public void setVeduType(String type) {
        mVeduTypeView.setText(type);
    }

    public void setData(List<CourseInfoResp> mCourseList) {

        // Each call replaces the adapter with a new one over the given list.
        mVeduRecyclerView.setAdapter(new RecyclerviewCommonAdapter<CourseInfoResp>(getContext(), R.layout.layout_grid_item, mCourseList) {
            @Override
            protected void convert(RecyclerviewViewHolder holder, final CourseInfoResp courseInfoResp, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.vedu_main_item_img);
                PicassoUtil.getPicasso(VeduTypeItemView.this.getContext().getApplicationContext()).loadPicUrl(courseInfoResp.getPhotoUrl(), imageView);
                // The time line joins the chapter count and the course time, e.g. 12 and "3h" give
                // "12课时，3h"; the last line appends 人学习 to the view count.
                holder.setText(R.id.vedu_main_item_title,
                        courseInfoResp.getName()).
                        setText(R.id.vedu_main_item_time,
                                courseInfoResp.getChapterNum() +"课时，"+courseInfoResp.getCourseTime()).
                        setText(R.id.video_date,
                                courseInfoResp.getView() +"人学习");

                // Tapping a row opens VeduItemDetailActivity, passing the course id under KEY_ID
                // and the whole CourseInfoResp under KEY_COURSE_INFO.
                holder.setOnClickListener(R.id.vedu_main_item_rlly, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("KEY_ID",
                                courseInfoResp.getCourseId());
                        mBundle.putSerializable("KEY_COURSE_INFO", courseInfoResp);
                        SkipActivity.get(VeduTypeItemView.this.getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
                    }
                });
                // Hides the divider only under the last row: with 3 items, position 2 hides it
                // while positions 0 and 1 show it; both branches set it because holders are
                // reused.
                if (mVeduRecyclerView.getAdapter().getItemCount() - 1 == position) {
                    holder.setVisible(R.id.driver_line, false);
                } else {
                    holder.setVisible(R.id.driver_line, true);
                }
            }
        });
        // A null or empty list swaps the list for the no-data text; otherwise both views are set
        // back, so repeated calls stay consistent.
        if (mCourseList == null || mCourseList.isEmpty()) {
            mVeduRecyclerView.setVisibility(GONE);
            item_nodata_tv.setVisibility(VISIBLE);
        } else {
            mVeduRecyclerView.setVisibility(VISIBLE);
            item_nodata_tv.setVisibility(GONE);
        }
    }


    public void setVeduMoreListener(OnClickListener listener) {
        mVeduMoreListener = listener;
    }

    /**
     * Only the more link registers this listener, so every click that arrives here goes to
     * mVeduMoreListener when one is set.
     */
    @Override
    public void onClick(View v) {
        if (mVeduMoreListener != null) {
            mVeduMoreListener.onClick(v);
        }
    }
}
