/*
 * Shows course categories as a tab strip above a sectioned grid. setData starts a request for
 * every category of the user's first school; each top-level category becomes a tab title in list
 * order, the navigator is built, and the first tab's children are laid out. Tapping a tab refills
 * the grid through disposeTabAddContent, which adds one header row per child category, at most
 * three grandchild rows under it, and keeps the full grandchild list in listItemSunMap. A header's
 * 更多/收起 toggle calls disposeShowOpTwo to insert or remove the grandchildren beyond the third in
 * listData. Tapping a grandchild opens its details screen.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewVeduCategoryClassify;
import com.velvatra.common.http.model.VeduCategoryClassify;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.velvatra.veducloud.main.bean.MyBaseSectionData;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class NewClassificationListActivity extends BaseTitleActivity {
    private LinearLayout search_lin;

    /**
     * Tab strip. Its navigator is only built in initMagicIndicator after a category response has
     * filled mPageTitleList.
     */
    private MagicIndicator magicIndicator;
    /**
     * Tab titles, appended in the same order as the response list, so title i and
     * toolsListHb.get(i) describe the same category; the tab click handler depends on this
     * alignment.
     */
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    private List<NewVeduCategoryClassify> toolsListHb; // 请求返回的分类集合
    /**
     * Filled only by reqVeduCloudListTabData.
     */
    private List<VeduCategoryClassify> toolsList; // 请求返回的分类集合
    /**
     * Children of the tab currently shown; replaced on each tab click and after the first load.
     */
    private List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> classifies; // 每一栏的分类信息数据

    private RecyclerView single_rv; // 数据展示RecyclerView
    private BaseSectionQuickAdapter<MyBaseSectionData, BaseViewHolder> adapter; // RecyclerView 的适配器
    /**
     * Rows given to the adapter: header rows and grandchild rows mixed in display order.
     * disposeTabAddContent and disposeShowOpTwo both edit it and then call notifyDataSetChanged.
     */
    private LinkedList<MyBaseSectionData> listData; // RecyclerView 需要的适配数据
    /**
     * Header name to expanded flag. Every header of a tab is reset to false when the tab is
     * filled, and convertHead reads the flag to choose the toggle label. Because the key is the
     * name, two headers with the same name share one flag.
     */
    private Map<String, Boolean> rvListZkMap = new HashMap<>(); // RecyclerView适配数据中的每一项是否展开展示
    /**
     * Header name to that header's complete grandchild list, including those past the third.
     * disposeShowOpTwo reads from it to know what to add or remove.
     */
    private Map<String, List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity>> listItemSunMap = new HashMap<>(); // 每一个头的属性对应的子属性值
    /**
     * Loading or empty message, shown in place of single_rv.
     */
    private LinearLayout list_nodata_layout;
    private ImageView list_nodataimg_iv;
    private TextView list_nodata_tv;

    @Override
    public int topLayoutId() {
        return R.layout.activity_newclassification_list_layout;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newclassification_list_content_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(final View view) {
        // The title bar's right button is hidden, and rightClick does nothing.
        hideRight();

        search_lin = (LinearLayout) findViewById(R.id.search_lin);
        search_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is opened only when NoDoubleClickUtils.isDoubleClick() does
                // not report a repeated tap.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    // Keys and values are passed as parallel arrays: KEY_LEAVE_ID gets "0" and
                    // KEY_LEAVE_TYPE gets an empty string.
                    skipToActivity(NewVeduSearchActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"}, new String[]{"0", ""});
                }
            }
        });

        magicIndicator = (MagicIndicator) view.findViewById(R.id.msgtab_indicator);
        single_rv = (RecyclerView) view.findViewById(R.id.single_rv);
        // Created before the adapter because the adapter's constructor takes it. The first layout
        // id is for grandchild rows and the second is for header rows.
        listData = new LinkedList<>(); // RecyclerView 需要的适配数据

        // 1. 初始化适配器
        adapter = new BaseSectionQuickAdapter<MyBaseSectionData, BaseViewHolder>(R.layout.item_newclassificationlist_sunitem_layout, R.layout.item_newclassificationlist_head_layout, listData) {
            @Override
            protected void convertHead(final BaseViewHolder viewHolder, final MyBaseSectionData item) {
                viewHolder.setText(R.id.toptype, item.getHeader()); // 模块唯一标识的名称
                View viewfgx = viewHolder.getView(R.id.vedu_type_color);
                // The divider colour depends on the client type: teachers get zone_bule and
                // everyone else gets viewline.
                if (ClientType.TEACHER == AppUtil.getClientType(NewClassificationListActivity.this.getContext())) {
                    viewfgx.setBackgroundColor(ContextCompat.getColor(NewClassificationListActivity.this.getContext(), R.color.zone_bule));
                } else {
                    viewfgx.setBackgroundColor(ContextCompat.getColor(NewClassificationListActivity.this.getContext(), R.color.viewline));
                }

                final TextView textView = viewHolder.getView(R.id.vedu_classify_arrow_text);
                // The label reads 收起 only when the header's flag converts to the string "true". A
                // false or absent flag gives 更多.
                if (DataConvertUtils.StringIsNullConvert(rvListZkMap.get(item.getHeader()), "").equals("true")) {
                    textView.setText("收起");
                } else {
                    textView.setText("更多");
                }

                // The click decides from the label currently shown, not from the map. It stores
                // the new flag first, so any later rebind from rvListZkMap shows the same label
                // that disposeShowOpTwo sets.
                viewHolder.getView(R.id.classify_item_arrow_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textView.getText().toString().equals("更多")) {
                            rvListZkMap.put(item.getHeader(), true);
                            disposeShowOpTwo(true, item.getHeader(), viewHolder);
                        } else {
                            rvListZkMap.put(item.getHeader(), false);
                            disposeShowOpTwo(false, item.getHeader(), viewHolder);
                        }
                    }
                });

                // The toggle is visible only for headers that have more than three grandchildren,
                // as decided in disposeTabAddContent.
                if (item.isMore()) {
                    viewHolder.getView(R.id.classify_item_arrow_layout).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.classify_item_arrow_layout).setVisibility(View.GONE);
                }

                // A no-data hint appears under headers whose grandchild list was null or empty.
                if (item.isSunNoData()) {
                    viewHolder.getView(R.id.toptype_nodata).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.toptype_nodata).setVisibility(View.GONE);
                }
            }

            @Override
            protected void convert(BaseViewHolder viewHolder, MyBaseSectionData item) {
                // Non-header rows are always built from a grandchild entity in this class, so the
                // cast matches every row convert receives.
                final NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity sunItemData = (NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity) item.getT();
                viewHolder.setText(R.id.item_name, sunItemData.getName()); // 模块内的名称
                viewHolder.getView(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            // 跳转模块详情列表
                            Bundle mBundle = new Bundle();
                            // The details screen gets the category id and name, with KEY_LEAVE_ID
                            // fixed at 0.
                            mBundle.putString("KEY_ID", sunItemData.getCategoryId());
                            mBundle.putString("KEY_TITLE", sunItemData.getName());
                            mBundle.putInt("KEY_LEAVE_ID", 0);
                            skipToActivity(NewClassificationListDetailsActivity.class, mBundle);
                        }
                    }
                });
            }
        };

        // 2. 初始化 RecyclerView
        RvHelper.initRecyclerViewG(getContext(), single_rv, adapter, 3);


        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodataimg_iv = (ImageView) view.findViewById(R.id.list_nodataimg_iv);
        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        // The loading text stays until a category response replaces it with content or an empty
        // message.
        list_nodata_layout.setVisibility(View.VISIBLE);
        list_nodata_tv.setText("正在加载中......");
    }

    /**
     * 处理显示因点击更多展开后的RecyclerView显示内容
     *
     * @param isShow 是否展开更多
     * @param header 需要展开的模块名称
     */
    private void disposeShowOpTwo(boolean isShow, String header, BaseViewHolder viewHolder) {
        // Expanding takes two passes. The first numbers this header's visible grandchildren 1, 2,
        // 3 in list order. The second finds the one numbered 3 and inserts the remaining
        // grandchildren right after it. For example, with 5 grandchildren the list holds items 0
        // to 2, and items 3 and 4 are inserted after item 2, in that order.
        if (isShow) {
            //  给展示的数据的子分类加上对应的序号
            ListIterator<MyBaseSectionData> iterator = listData.listIterator();
            // Counts only rows of this header, so numbering restarts at 1 for each call.
            int sumIndex = 0;

            while (iterator.hasNext()) {
                MyBaseSectionData myBaseSectionData = iterator.next();
                // Header rows are skipped by this null check, and only grandchild rows carry an
                // entity.
                if (myBaseSectionData.getT() != null) {
                    NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity sunEnity = (NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity) myBaseSectionData.getT();
                    if (sunEnity.getHeadKey().equals(header)) {
                        sumIndex++;
                        sunEnity.setSumIndex(sumIndex);
                    }
                }
            }

            // This is the complete list saved by disposeTabAddContent. The toggle only shows when
            // it has more than three entries.
            List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> sunEnityList = listItemSunMap.get(header);

            ListIterator<MyBaseSectionData> iteratorAdd = listData.listIterator();

            while (iteratorAdd.hasNext()) {
                MyBaseSectionData myBaseSectionData = iteratorAdd.next();
                if (myBaseSectionData.getT() != null) {
                    NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity sunEnity = (NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity) myBaseSectionData.getT();
                    if (sunEnity.getHeadKey().equals(header)) {
                        // The third visible grandchild marks the insertion point. ListIterator.add
                        // puts each new row before the cursor, so successive adds keep their order
                        // and the loop does not visit the rows it just added.
                        if (sunEnity.getSumIndex() == 3) {
                            for (int j = 3; j < sunEnityList.size(); j++) {
                                NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity addSunEnity = sunEnityList.get(j);
                                // These are the same key and headKey values disposeTabAddContent
                                // gives; the collapse branch finds rows by this key.
                                addSunEnity.setKey(header + addSunEnity.getName());
                                addSunEnity.setHeadKey(header);  // 给子条目一个父主键
                                // Each insert is skipped if listData already holds an entry equal
                                // to it, as judged by MyBaseSectionData.equals.
                                if (!listData.contains(new MyBaseSectionData(addSunEnity))) { //listData数据集合中是否有该对象
                                    iteratorAdd.add(new MyBaseSectionData(addSunEnity));
                                }
                            }
                        }
                    }
                }
            }

            // The label is set on the holder right away; the rebind after notifyDataSetChanged
            // reads rvListZkMap, which the click handler already updated to match.
            viewHolder.setText(R.id.vedu_classify_arrow_text, "收起");
        } else { // 删除条目
            // Collapsing removes, for each grandchild from index 3 on, every row whose key
            // matches, so only the first three stay. With 5 grandchildren, the rows keyed
            // header+name of items 3 and 4 are removed.
            List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> sunEnityList = listItemSunMap.get(header);
            for (int j = 3; j < sunEnityList.size(); j++) {
                ListIterator<MyBaseSectionData> iterator = listData.listIterator();
                String key = sunEnityList.get(j).getKey();

                while (iterator.hasNext()) {
                    MyBaseSectionData myBaseSectionData = iterator.next();
                    if (myBaseSectionData.getT() != null) {
                        NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity sunEnity = (NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity) myBaseSectionData.getT();
                        System.out.println("所有子类数据" + sunEnity);
                        if (key.equals(sunEnity.getKey())) {
                            // Removing through listData while iterating would throw
                            // ConcurrentModificationException; the iterator's own remove keeps the
                            // scan valid.
                            iterator.remove(); // 必须使用该方法  迭代循环使用
                        }
                    }
                }
            }
            viewHolder.setText(R.id.vedu_classify_arrow_text, "更多");
        }

        // A full rebind, so every header re-reads its label and toggle state.
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds the navigator from mPageTitleList and attaches it to the tab strip. It is called each
     * time a category response adds titles.
     */
    private void initMagicIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int widthPixels = dm.widthPixels;
        // Screen width in dp, used to split the width evenly when there are few tabs.
        final int pmWidthPixels = UIUtil.px2dip(this, widthPixels);  //将像素px转换成dip

        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Teachers get scaling 20sp bold titles in #333333 for both states. Other clients
                // get colour-flip bold titles that change from #333333 to #00c853.
                if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {
                    simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setTextSize(20);
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                } else {
                    simplePagerTitleView = new ColorFlipPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting, scrolling to offset 0 and reporting state 0 move the
                        // highlight to this tab. These calls are the only place the navigator is
                        // told which tab is selected.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(0);

                        // Tab index matches the index in toolsListHb, because the titles were
                        // added in the same order. If the tab has no children, the empty-state
                        // message is shown.
                        classifies = toolsListHb.get(index).getChildren(); // 该分类下展示的集合

                        // The analytics event is sent only when the tab has children. Its id is
                        // the enum name plus "_" and the index, and its label is the enum value
                        // plus "_" and the title. The grid is refilled either way, and a null list
                        // shows the empty message.
                        if (classifies != null) {

                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_TAB_CLASSIFICATION_MODULE.name()
                                            + "_" + index,
                                    UMengDataDistribution.ES_EDU_TAB_CLASSIFICATION_MODULE.value()
                                            + "_" + mPageTitleList.get(index));
                        }
                        disposeTabAddContent(classifies);
                    }
                });

                // With more than four tabs the strip scrolls. Otherwise each title gets an equal
                // share of the screen: on a 360dp screen with 3 tabs, each is 120dp, converted
                // back to px.
                if (mPageTitleList.size() > 4) { // 滚动展示
                    commonNavigator.setAdjustMode(false);
                } else if (mPageTitleList.size() <= 4) { // 均布展示
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, pmWidthPixels / mPageTitleList.size()));
                }

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                // Teachers get no underline indicator; only the title scaling marks the selection.
                if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {

                    return null;
                }

                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // A fixed 10dp by 6dp green bar with 3dp rounding, accelerating at the start of a
                // move and decelerating at the end.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#00c853"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }


    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // The request is started through RESTUtil's executeTask rather than directly from the
        // activity.
        RESTUtil.getRest().executeTask(new NewClassificationListActivity.mVeduCloudItemRunnable());
    }

    @Override
    public void setListener() {

    }

    /*********************************
     * 请求类
     **********************************/
    private class mVeduCloudRunnable implements Runnable {
        @Override
        public void run() {

            reqVeduCloudListTabData(); //获取模块栏所显示分类条目的内容

        }
    }

    /**
     * Fetches the tab categories. On a non-empty result, each name is appended to mPageTitleList
     * and the navigator is rebuilt; the waiting state is hidden in every callback.
     */
    private void reqVeduCloudListTabData() {

        final LoginResp mLoginResp = AppUtil.getCacheResp(this.getContext(), LoginResp.class);

        // Stops when showNetError() reports a network problem; nothing is requested then.
        if (showNetError()) {
            return;
        }

        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");

        Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<List<VeduCategoryClassify>>() {
            @Override
            public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // On an unsuccessful response, toolsList keeps whatever value it had before.
                    toolsList = response.body();

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                if (toolsList != null && !toolsList.isEmpty()) {

                    for (int i = 0; i < toolsList.size(); i++) {

                        mPageTitleList.add(toolsList.get(i).getName());
                    }

                    initMagicIndicator();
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
     * 请求获取全部分类
     */
    private class mVeduCloudItemRunnable implements Runnable {
        @Override
        public void run() {
            //获取模块栏所显示分类条目的内容
            reqVeduCloudList(); // 请求拉取数据
        }
    }

    /**
     * Fetches all categories and their nested children in one call. It needs a cached login and at
     * least one school, and uses the first school's id. If either is missing it returns early,
     * leaving the loading message shown.
     */
    private void reqVeduCloudList() {

        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        if (mLoginResp.getSchoolInfo() == null || mLoginResp.getSchoolInfo().isEmpty()) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<HttpResultBase<List<NewVeduCategoryClassify>>> mCall = mRestService.getVeduCloudClassifyAll(mLoginResp.getAccessToken(), "" + mLoginResp.getSchoolInfo().get(0).getSchoolId()); //该请求分类请求返回一次返回所有数据

        mCall.enqueue(new retrofit.Callback<HttpResultBase<List<NewVeduCategoryClassify>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<List<NewVeduCategoryClassify>>> response, Retrofit retrofit) {
                if (response.isSuccess()) {

                    // The category list is unwrapped from the HttpResultBase body.
                    toolsListHb = response.body().getData(); // 全部分类集合

                    if (toolsListHb != null && !toolsListHb.isEmpty()) {

                        for (int i = 0; i < toolsListHb.size(); i++) {

                            // Titles are appended in response order, which keeps tab index i
                            // aligned with toolsListHb.get(i) for the click handler.
                            mPageTitleList.add(toolsListHb.get(i).getName());
                        }

                        initMagicIndicator();
                    }

                    // 没有分类时按无内容处理
                    classifies = (toolsListHb != null && !toolsListHb.isEmpty()) ? toolsListHb.get(0).getChildren() : null; // 该分类下展示的集合
                    disposeTabAddContent(classifies); // 显示该分类下的数据

                } else {
                    // On an error status the grid is hidden, the empty message is shown, and the
                    // error body is passed to ErrorParseHelper.
                    list_nodata_tv.setText("暂无课程分类内容～～");
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    single_rv.setVisibility(View.GONE);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a network failure the empty message is shown without parsing anything.
                list_nodata_tv.setText("暂无课程分类内容～～");
                list_nodata_layout.setVisibility(View.VISIBLE);
                single_rv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 处理Tab数据填充内容
     *
     * @param classifies
     */
    public void disposeTabAddContent(List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> classifies) {
        // 处理RecyclerView
        listData.clear();
        // The adapter's data list, the RecyclerView's children and the expanded flags are all
        // cleared as well, so rows and open sections from the previous tab do not carry over.
        adapter.getData().clear();
        single_rv.removeAllViews();
        rvListZkMap.clear();

        // Null or empty children skip the build and show the empty message below.
        if (classifies != null && !classifies.isEmpty()) {

            list_nodata_layout.setVisibility(View.GONE);
            single_rv.setVisibility(View.VISIBLE);

            boolean fatherIsMore;
            boolean sunNoData;

            // Each child category adds one header row, then up to three grandchild rows.
            for (int i = 0; i < classifies.size(); i++) {

                fatherIsMore = false;
                // The more toggle is only set for more than three grandchildren. With 5
                // grandchildren it is true and 3 rows are shown; with 3 it is false; with none it
                // is false and sunNoData is true.
                if (classifies.get(i).getChildren() != null && !classifies.get(i).getChildren().isEmpty()) {
                    if (classifies.get(i).getChildren().size() > 3) {
                        fatherIsMore = true;
                    } else {
                        fatherIsMore = false;
                    }
                }

                sunNoData = false;
                if (classifies.get(i).getChildren() != null && !classifies.get(i).getChildren().isEmpty()) {
                } else {
                    sunNoData = true;
                }
                listData.add(new MyBaseSectionData(true, classifies.get(i).getName(), fatherIsMore, sunNoData)); // 添加该分级的头部
                // Every header starts collapsed.
                rvListZkMap.put(classifies.get(i).getName(), false); // 收起样式

                if (classifies.get(i).getChildren() != null) {
                    List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> sunEnityList = classifies.get(i).getChildren();

                    List<NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity> sunEnityListAll = new ArrayList<>();  // 定义一个全部数据子集合
                    sunEnityListAll.clear();
                    for (int j = 0; j < sunEnityList.size(); j++) {
                        NewVeduCategoryClassify.NewVeduCategoryClassifySunEnity sunEnity = sunEnityList.get(j);
                        // The key is the header name joined to the grandchild name, and headKey is
                        // the header name. disposeShowOpTwo matches on both.
                        sunEnity.setKey(classifies.get(i).getName() + sunEnity.getName());
                        sunEnity.setHeadKey(classifies.get(i).getName());
                        // Only the first three grandchildren get rows now; the rest wait in
                        // sunEnityListAll until the section is expanded.
                        if (j < 3) {
                            listData.add(new MyBaseSectionData(sunEnity));
                        }
                        sunEnityListAll.add(sunEnity);
                    }
                    // Stored under the header name, replacing any earlier entry with the same
                    // name. A null child list stores nothing, and such a header also has no
                    // toggle.
                    listItemSunMap.put(classifies.get(i).getName(), sunEnityListAll);
                }
            }

            // Rebinds every row from the rebuilt listData.
            adapter.notifyDataSetChanged();

        } else {
            // With nothing to show, the grid is hidden and a no-content message appears.
            list_nodata_tv.setText("暂无课程内容～～");
            list_nodata_layout.setVisibility(View.VISIBLE);
            single_rv.setVisibility(View.GONE);
        }


    }
}
