/*
 * Shows a college information screen with up to two featured-major cards and a grid of function
 * entries. The cards come from the Parcelable list passed as KEY_HOT_TOPIC. The grid is built from
 * a label array, an icon array and URL_DETAIL, all indexed by position. Tapping a card, or a grid
 * entry with a URL, opens DetailWebActivity with a title and a URL. Grid position 3 opens
 * AdmissionIntroActivity, and other entries without a URL show a toast. Each open and tap logs an
 * analytics event.
 */
package com.zenvotra.estudent.ui.home;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.GridData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.model.HotMajorInfo;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.college.AdmissionIntroActivity;
import com.zenvotra.estudent.ui.view.TopicView;

import java.util.ArrayList;
import java.util.List;

public class CollegeCenterActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private static final String URL_PREFIX = "http://www.campus-portal.example:8085/";
    /**
     * Parallel to the grid labels by position. The empty entry at index 3 makes getDetailUrl
     * return "", which sends that position to AdmissionIntroActivity in onItemClick.
     */
    private static final String[] URL_DETAIL = {
            "xueyuan_jiesao.html",
            "rongyu.html",
            "fengcai.html",
            "",
            "zhaosheng.html",
            "jiuye.html",
            "biyesheng_fengcai.html",
            "zhaoshengzixun.html"
    };
    private TopicView mTopicView1,mTopicView2;
    private GridView mGridView;
    private List<HotMajorInfo> mHotMajorInfos;
    @Override
    public int centerLayoutId() {
        return R.layout.activity_college_center_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    /**
     * The two topic cards get their click listener in setListener; they are told apart by view id.
     * Both log the same event.
     */
    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mTopicView1.getId()){
            skipToActivity(DetailWebActivity.class,
                    new String[]{"KEY_TITLE","KEY_URL"},
                    new String[]{mTopicView1.getTopicTitleText(),mTopicView1.getTopicContentURL()});
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_RMZY.name(),UMengDataDistribution.ES_MAIN_RMZY.value());
        }else if (id == mTopicView2.getId()){
            skipToActivity(DetailWebActivity.class,
                    new String[]{"KEY_TITLE","KEY_URL"},
                    new String[]{mTopicView2.getTopicTitleText(),mTopicView2.getTopicContentURL()});
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_RMZY.name(),UMengDataDistribution.ES_MAIN_RMZY.value());
        }
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        mTopicView1 = (TopicView) view.findViewById(R.id.hot_topic_01);
        mTopicView2 = (TopicView) view.findViewById(R.id.hot_topic_02);
        mGridView = (GridView) view.findViewById(R.id.college_gridview);
        mGridView.setFocusable(false);
    }

    @Override
    public void setListener() {
        mTopicView1.setOnClickListener(this);
        mTopicView2.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void initParams() {
        // The list may be null or empty; setData handles both cases.
        mHotMajorInfos = getIntent().getParcelableArrayListExtra("KEY_HOT_TOPIC");
        initHomeMenu();
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XYZX.name(),UMengDataDistribution.ES_MAIN_XYZX.value());
    }

    @Override
    public void setData() {
        // With no list, or an empty one, the second card is hidden and the first keeps its layout
        // defaults. With one item, the first card is filled and the second hidden. With two or
        // more, both are filled and any extra items are ignored.
        if (mHotMajorInfos != null && !mHotMajorInfos.isEmpty()){
            refreshHotMajor(mTopicView1,mHotMajorInfos.get(0));
            if (mHotMajorInfos.size() != 1){
                refreshHotMajor(mTopicView2,mHotMajorInfos.get(1));
            }else{
                mTopicView2.setVisibility(View.GONE);
            }
        }else{
            mTopicView2.setVisibility(View.GONE);
        }
    }

    private void refreshHotMajor(TopicView mTopicView, HotMajorInfo mHotMajorInfo) {
        // The card shows the photo URL as its icon, with a size value of 56 passed through.
        mTopicView.setTopicIcon(mHotMajorInfo.getPhotoUrl(),56);
        mTopicView.setTopicTitleText(mHotMajorInfo.getTitle());
        mTopicView.setTopicDescText(mHotMajorInfo.getIntro());
        mTopicView.setTopicContentURL(mHotMajorInfo.getContentUrl());
    }

    /**
     * Icon ids are copied out of the TypedArray before recycle, because it must not be read
     * afterwards. The loop runs over the labels, so the icon array and URL_DETAIL need at least as
     * many entries as there are labels.
     */
    private void initHomeMenu() {
        List<GridData> mGridDatas = new ArrayList<GridData>();
        String[] mStrings = getResources().getStringArray(R.array.college_function_lables);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.college_function_resids);
        int len = typedArray.length();
        int[] mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            mDrawableIds[i] = typedArray.getResourceId(i,0);
        }
        typedArray.recycle();
        for (int i = 0; i < mStrings.length; i++){
            mGridDatas.add(new GridData(mDrawableIds[i],mStrings[i],DetailWebActivity.class,getDetailUrl(i)));
        }
        mGridView.setAdapter(new GridAdapter(mGridView, R.layout.layout_college_center_item,mGridDatas));
    }

    /**
     * For example, index 4 returns URL_PREFIX followed by "zhaosheng.html", while index 3 returns
     * "".
     */
    private String getDetailUrl(int index) {
        String urlDetail = URL_DETAIL[index];
        if (TextUtils.isEmpty(urlDetail))return "";

        return String.format("%s%s",URL_PREFIX,urlDetail);
    }

    /**
     * Any exception inside the try is printed and swallowed, so the tap then does nothing more.
     * The analytics event is logged after whichever branch runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            GridData mGridData = (GridData) parent.getAdapter().getItem(position);
            if (mGridData != null && !TextUtils.isEmpty(mGridData.url)){
                skipToActivity(mGridData.clzz,
                        new String[]{"KEY_TITLE","KEY_URL"},
                        new String[]{mGridData.resStr,mGridData.url});
            }else if (position == 3){
                skipToActivity(AdmissionIntroActivity.class,
                        new String[]{"KEY_TITLE"},
                        new String[]{mGridData.resStr});
            }else{
                ToastManager.getInstance(getContext()).show("敬请期待");
            }
            setUmengDataDistribution(position);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Positions 0 to 7 each map to one event key; any other position logs nothing.
     */
    private void setUmengDataDistribution(int position) {
        switch (position){
            case 0:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXJS.name(),UMengDataDistribution.ES_MAIN_XXJS.value());
                break;
            case 1:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXRY.name(),UMengDataDistribution.ES_MAIN_XXRY.value());
                break;
            case 2:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XYFC.name(),UMengDataDistribution.ES_MAIN_XYFC.value());
                break;
            case 3:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYCS.name(),UMengDataDistribution.ES_MAIN_ZYCS.value());
                break;
            case 4:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYJS.name(),UMengDataDistribution.ES_MAIN_ZYJS.value());
                break;
            case 5:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_JYXX.name(),UMengDataDistribution.ES_MAIN_JYXX.value());
                break;
            case 6:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BYFC.name(),UMengDataDistribution.ES_MAIN_BYFC.value());
                break;
            case 7:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZSXT.name(),UMengDataDistribution.ES_MAIN_ZSXT.value());
                break;
            default:break;
        }
    }

    /*****************
     * 校院功能列表
     *******************/
    private class GridAdapter extends CommonAdapter<GridData> {

        public GridAdapter(AbsListView view,int layoutId, List<GridData> mData) {
            super(view, layoutId, mData);
        }

        /**
         * Each cell shows only the GridData icon and label. Its target class and URL are read on
         * click.
         */
        @Override
        public void convert(ViewHolder mHolder, GridData item,boolean isScrolling) {
            mHolder.setImageResource(R.id.college_icon,item.resId)
            .setText(R.id.college_desc,item.resStr);
        }
    }
}
