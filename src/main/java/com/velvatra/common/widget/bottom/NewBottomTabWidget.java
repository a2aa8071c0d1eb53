/*
 * Builds a horizontal bottom tab bar whose labels and icons come from resource arrays. The client
 * type picks the icon set and the layout. In student mode, tab labels are hidden and icons sit
 * below the text, and the last tab shows the account avatar loaded with Glide. For other clients,
 * icons sit above the labels. Each tab is an inflated item with a checkable text view and a badge
 * view, kept in parallel lists by position. A click notifies the registered listener, then
 * restyles every tab, logs an analytics event for the chosen tab and, in student mode, reloads the
 * avatar with the ring for its state.
 */
package com.velvatra.common.widget.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.commonlib.applib.textimg.GlideCircleTransform;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class NewBottomTabWidget extends LinearLayout {
    // 日志
    private static final String TAG = NewBottomTabWidget.class.getName();
    // 标签
    private CharSequence[] mLabels;
    // 图片ID
    private int[] mDrawableIds;
    /**
     * Parallel lists filled in the same order in init, so position i in each list refers to the
     * same tab.
     */
    private List<View> mViewList = new ArrayList<>();
    private List<CheckedTextView> mCheckedList = new ArrayList<>();
    // 标记红点图片
    private List<TextView> mIndicateImgs = new ArrayList<>();
    // 概况栏选中监听
    private OnTabSelectedListener mTabListener;

    /**
     * Account photo URL from the cached login response; an empty string makes the last student tab
     * use its static icon instead.
     */
    private String mineImgUrl="";
    // 头像加载参数（未选中/选中）
    private RequestOptions imgOptions;
    private RequestOptions selImgOptions;

    public NewBottomTabWidget(Context context) {
        super(context);
        init(context);
    }

    public NewBottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 不带主题的构造方法
     */
    public NewBottomTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context) {
        // 设置概览条是水平方向的
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        // 设置概况条的标签
        mLabels = getResources().getStringArray(R.array.bottom_tab_labels);
        // The icon array is indexed by label position below, so it needs at least as many entries
        // as the label array.
        int drawableArrayId = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                R.array.bottom_tab_resids_student:R.array.bottom_tab_resids;
        // 获取概况条的图片资源
        TypedArray typedArray = getResources().obtainTypedArray(drawableArrayId);
        final int len = typedArray.length();
        mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            // A missing entry yields resource id 0, which the compound-drawable setters treat as
            // no drawable.
            mDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        // The ids are copied out first, because the TypedArray must not be read after it is
        // recycled.
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        final int size = mLabels.length;

        // Starting width per tab, for example 1080 px / 5 labels = 216 px. Weight 1 then splits
        // any leftover width equally. An empty label array makes this division throw
        // ArithmeticException.
        int view_width = getResources().getDisplayMetrics().widthPixels / size;

        // 设置布局参数
        LayoutParams params = new LayoutParams(view_width, LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;

        // The avatar URL is read only here, so a changed photo shows only in a newly built widget.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        mineImgUrl = mLoginResp.getAccountPhoto();

        // Both options crop the avatar to a 30dp circle with a ring of width 5. The unselected
        // ring is white and the selected ring is green; both fall back to the default picture on
        // load error.
        imgOptions = RequestOptions.bitmapTransform(new GlideCircleTransform(5, Color.parseColor("#ffffff")))
                .placeholder(R.drawable.info_moren)
                .error(R.drawable.info_moren)
                .override(DensityUtil.dip2px(getContext(),30),DensityUtil.dip2px(getContext(),30));
        selImgOptions = RequestOptions.bitmapTransform(new GlideCircleTransform(5, Color.parseColor("#5EE085")))
                .placeholder(R.drawable.info_moren)
                .error(R.drawable.info_moren)
                .override(DensityUtil.dip2px(getContext(),30),DensityUtil.dip2px(getContext(),30));

        for (int i = 0; i < size; i++) {
            final int index = i;
            // 加载布局
            View view = inflater.inflate(R.layout.layout_bottom_tab_item1, null);
            CheckedTextView itemName = view.findViewById(R.id.item_name);
            // The last tab is the avatar slot for students, drawn below the text. Other clients
            // get the regular icon on top.
            if( i == size - 1){
                if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
                    if(mineImgUrl.equals("")){
                        itemName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mDrawableIds[i]);
                    }else{
                        Glide.with(getContext()).load(mineImgUrl)
                                .apply(imgOptions)
                                .into(new ImageGetterViewTarget(itemName));
                    }
                }else{
                    itemName.setCompoundDrawablesWithIntrinsicBounds(0, mDrawableIds[i], 0, 0);
                }
                // Students get no label text and a size of px2dip(1), so effectively only the
                // image shows. Others get the label at 4 scaled pixels.
                itemName.setText(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)? "" : mLabels[i]);
                itemName.setTextSize(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        DensityUtil.px2dip(getContext(),1):4);
            }else{
                // Other tabs put the icon at the bottom for students and at the top otherwise; the
                // unused side gets 0, meaning no drawable.
                itemName.setCompoundDrawablesWithIntrinsicBounds(0, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        0:mDrawableIds[i], 0,AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        mDrawableIds[i]:0);
                itemName.setText(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)? "" : mLabels[i]);
                itemName.setTextSize(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        DensityUtil.px2dip(getContext(),1):4);
            }
            // The tag holds the position, and setTabsDisplay compares it with the requested index.
            itemName.setTag(i);

            // One LayoutParams instance is shared by all tabs, so every tab gets the same width,
            // weight and gravity.
            addView(view, params);
            mViewList.add(view);
            mCheckedList.add(itemName);
            TextView indicateImg = view.findViewById(R.id.indicate_img);
            mIndicateImgs.add(indicateImg);

            // 设置点击监听
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mTabListener != null)
                        mTabListener.onTabSelected(index);
                    setTabsDisplay(index);
                }
            });
        }
        // Tab 0 starts selected. This logs its analytics event during construction and, for
        // students, starts the avatar load with the unselected ring.
        setTabsDisplay(0);
    }

    /**
     * 设置红点是否显示
     */
    public void setIndicateDisplay(int index, boolean display) {
        // Indexes at or past the number of tabs are ignored; a negative index reaches List.get and
        // throws.
        int size = mIndicateImgs.size();
        if(size <= index)
            return;
        TextView indicateImg = mIndicateImgs.get(index);
        indicateImg.setVisibility(display? VISIBLE : GONE);
    }

    public void setIndicateDisplay(int index, boolean display, int num) {
        int size = mIndicateImgs.size();
        if(size <= index)
            return;
        TextView indicateImg = mIndicateImgs.get(index);
        indicateImg.setVisibility(display? VISIBLE : GONE);
        // The count is shown as decimal text, for example 12 becomes "12", whether or not the
        // badge is visible.
        indicateImg.setText(""+num);

    }

    /**
     * Checks only the tab whose tag equals index, colours it by client type and logs its event;
     * every other tab is unchecked and turned gray.
     */
    public void setTabsDisplay(int index) {
        int size = mCheckedList.size();
        for (int i = 0; i < size; i++) {
            CheckedTextView checkedTextView = mCheckedList.get(i);
            if((Integer)checkedTextView.getTag() == index) {
                checkedTextView.setChecked(true);
                checkedTextView.setTextColor(getResources().getColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?
                        R.color.text_green:R.color.zone_bule));
                // Only positions 0 to 4 have an event; any other index is restyled without
                // logging.
                switch (index){
                    case 0:
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_TAB_MAIN.name(), UMengDataDistribution.ES_TAB_MAIN.value());
                        break;
                    case 1:
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_TAB_FRIEND.name(), UMengDataDistribution.ES_TAB_FRIEND.value());
                        break;
                    case 2:
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_TAB_EDU.name(), UMengDataDistribution.ES_TAB_EDU.value());
                        break;
                    case 3:
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_TAB_CIRCLE.name(), UMengDataDistribution.ES_TAB_CIRCLE.value());
                        break;
                    case 4:
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_TAB_MINE.name(), UMengDataDistribution.ES_TAB_MINE.value());
                        break;
                }
            } else {
                checkedTextView.setChecked(false);
                checkedTextView.setTextColor(getResources().getColor(R.color.text_front_gray));

            }
        }
        // Runs after the loop so the last tab's checked state is already final, and reloads the
        // avatar with the green ring when selected or the white ring otherwise.
        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            CheckedTextView checkedMine = mCheckedList.get(mCheckedList.size()-1);
            if(checkedMine.isChecked()){
                Glide.with(getContext()).load(mineImgUrl)
                        .apply(selImgOptions)
                        .into(new ImageGetterViewTarget(checkedMine));
            }else{
                Glide.with(getContext()).load(mineImgUrl)
                        .apply(imgOptions)
                        .into(new ImageGetterViewTarget(checkedMine));
            }
        }

    }

    /**
     * Glide target that puts the loaded avatar into the text view's bottom compound drawable. It
     * keeps the request Glide assigns through setRequest and returns it from getRequest, and a new
     * target is made for every load.
     */
    private class ImageGetterViewTarget extends SimpleTarget<Drawable> {
        private Request request;
        private CheckedTextView view;

        private ImageGetterViewTarget(CheckedTextView view) {
            super();
            this.view = view;
        }

        @Override
        public Request getRequest() {
            return request;
        }

        @Override
        public void setRequest(Request request) {
            this.request = request;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // Sets the bottom slot only and clears the other three compound drawables, matching
            // the bottom-only layout of student tabs.
            view.setCompoundDrawablesWithIntrinsicBounds(null,null,null,resource);
            view.invalidate();
        }
    }

    /**
     * Width keeps the larger of the laid-out row width and an exact parent width. Height compares
     * the background's intrinsic height with an exact parent height. A non-exact parent width
     * counts as 0, and a non-exact parent height falls back to the laid-out row height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // 宽度测量尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 高度测量模式
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // 高度测量尺寸
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // 只有精确模式才采用父视图给出的尺寸
        if(widthMode != MeasureSpec.EXACTLY)
            widthSize = 0;

        if(heightMode != MeasureSpec.EXACTLY)
            heightSize = getMeasuredHeight();

        // 已测量宽度 和 父视图给出的宽度 比较取最大
        int width = Math.max(getMeasuredWidth(), widthSize);
        // 背景固有高度 和 父视图给出的高度 比较取最大
        int height = Math.max(getBackground().getIntrinsicHeight(), heightSize);

        setMeasuredDimension(width, height);
    }

    public interface OnTabSelectedListener {
        // tab选中回调
        void onTabSelected(int index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabListener = listener;
    }

}
