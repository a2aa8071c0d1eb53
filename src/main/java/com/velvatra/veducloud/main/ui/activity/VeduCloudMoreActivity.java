/*
 * Shows a pageable course list for one category and lets the user change the sort order before
 * reloading from the server. The intent extras read in initParams supply the title, category id
 * and column type. setData requests the available ranks, which fill both the order tab and the
 * popup list and set the first rank as the default. Each page load runs on the REST executor
 * through CourseInfoRunnable with the current category, column, tag and rank. The response updates
 * mTotal, which loadDataAsync uses to decide whether further pages exist. Picking a rank in the
 * popup or a tab entry stores the new id, shows a waiting state and calls onRefresh.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduRanks;
import com.velvatra.common.http.model.VeduTags;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.expandtab.ExpandEntity;
import com.velvatra.common.widget.expandtab.ExpandTabContentView;
import com.velvatra.common.widget.expandtab.ExpandTabView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduCloudMoreActivity extends BaseXListViewActivity<CourseInfoResp> {

    private ExpandTabView mExpandTabView;
    private ExpandTabContentView mOrderTab;
    private ExpandTabContentView mAllClassTab;
    /**
     * mTabTitles and mContentViews are index-aligned: index 0 is the all-classes tab and index 1
     * the order tab, matching the 0 and 1 indexes the select listeners pass to setTitle and
     * setTextColor.
     */
    List<String> mTabTitles = new ArrayList<>();
    List<View> mContentViews = new ArrayList<>();

    private mBaseAdapter adapter;
    private PopupWindow mPopWindow;
    private ListView mProvinceListView;

    private TextView classifyTv;
    private TextView numberTv;
    /**
     * Comes from the KEY_LEAVE_ID extra and stays 0 when no extras are present; it is sent with
     * every course request and handed to the search screen.
     */
    private int columnType;
    private String mCategoryId;

    private String mTitle;
    /**
     * Total row count reported by the last course response; loadDataAsync compares it against
     * pages already requested, so it stays 0 until the first response arrives.
     */
    private int mTotal;

    private List<VeduTags> veduTagses = new ArrayList<>();
    private List<VeduRanks> veduRankses = new ArrayList<>();

    /**
     * Both ids start at 0 and are sent on every course request; selectedRankId is replaced by the
     * first rank once ranks load, and selectedTagId changes only through the all-classes tab
     * listener.
     */
    private int selectedTagId;
    private int selectedRankId;

    @Override
    public int topCenterLayoutId() {
        return R.layout.layout_expand_tab;
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {
        mExpandTabView = (ExpandTabView) rootView;
        mAllClassTab = new ExpandTabContentView(getContext());
        mOrderTab = new ExpandTabContentView(getContext());

        // Titles are added in the same order as the content views below, because setValue pairs
        // them by position.
        mTabTitles.add("全部课程");
        mTabTitles.add("默认");

        mContentViews.add(mAllClassTab);
        mContentViews.add(mOrderTab);

        mExpandTabView.setValue(mTabTitles, mContentViews);
        // The tab bar is built and wired but hidden, so sorting is reached through the classify
        // label popup added in onCenterViewCreated.
        mExpandTabView.setVisibility(View.GONE);
        // Logs an event only if mTitle already equals one of the titles compared in
        // setTitleUmengDataDistribution at this point.
        setTitleUmengDataDistribution();
    }

    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        String[] keys = {"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"};
        // columnType is passed as text and mCategoryId as-is (null when the activity had no
        // extras), so the search screen filters on the same column and category.
        String[] values = {columnType + "", mCategoryId};
        skipToActivity(NewVeduSearchActivity.class, keys, values);
    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        showRight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Student clients get a separate header layout; both layouts must contain tv_search_number
        // and tv_classify_arrow, or the lookups below return null and the click listener setup
        // fails.
        View addview = inflater.inflate(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.vedu_more_item_layout_stu : R.layout.vedu_more_item_layout, null);
        numberTv = (TextView) addview.findViewById(R.id.tv_search_number);
        classifyTv = (TextView) addview.findViewById(R.id.tv_classify_arrow);
        addview.setLayoutParams(layoutParams);
        addViewLayout.addView(addview);
        classifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopView();
            }
        });
    }

    public void showRight() {
        showRightImg();
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            setRightImgResource(R.drawable.new_vudu_search_stu);
        } else {
            setRightImgResource(R.drawable.new_vudu_search);
        }
    }

    /**
     * Builds a new popup on each call, refilled from veduRankses; if ranks have not arrived yet
     * the list is empty.
     */
    private void showPopView() {
        View popView = View.inflate(getContext(), R.layout.vedu_select_classify_popupwindow, null);
        mProvinceListView = (ListView) popView.findViewById(R.id.province);
        adapter = new mBaseAdapter(mProvinceListView, R.layout.vedu_popup_item_choose);
        mProvinceListView.setAdapter(adapter);
        adapter.addData(veduRankses);
        // The 400 by 610 size from the constructor is replaced right away by the MATCH_PARENT
        // width and height, so the popup covers the window.
        mPopWindow = new PopupWindow(popView, 400, 610);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A non-null background, together with outside touch and focus, lets a tap outside or the
        // back key dismiss the popup, which older platform versions required.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The listener is attached after the popup is shown; it reads the rank from the adapter
        // built in this same call.
        mProvinceListView.setOnItemClickListener(itemListener);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against clicks from any other list; mProvinceListView always points at the
            // list of the most recently opened popup.
            if (parent == mProvinceListView) {
                mPopWindow.dismiss();
                selectedRankId = adapter.getAllData().get(position).getRankId();
                // Setting the label also drives highlighting, because mBaseAdapter.convert
                // compares each rank name with this text the next time the popup is built.
                classifyTv.setText(adapter.getAllData().get(position).getName());
                showWaiting("数据加载中……");
                onRefresh();
                // Scrolls back to the top so the refreshed first page is in view rather than the
                // old scroll offset.
                mXListView.setSelection(0);
            }
        }
    };

    @Override
    public void initParams() {
        super.initParams();
        Bundle mBundle = getIntent().getExtras();
        getListView().setDivider(null);
        if (mBundle != null) {
            mTitle = mBundle.getString("KEY_TITLE");
            setMiddleTxt(mTitle);
            // Defaults to "0" when the bundle lacks KEY_ID; with no bundle at all, mTitle and
            // mCategoryId stay null and columnType stays 0.
            mCategoryId = mBundle.getString("KEY_ID", "0");
            columnType = mBundle.getInt("KEY_LEAVE_ID");
        }
    }

    @Override
    public void setData() {
        super.setData();
        // Only the ranks request is started here; a successful response sets selectedRankId and
        // the classify label before any later refresh.
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
    }

    @Override
    public void setListener() {
        super.setListener();
        mAllClassTab.setOnSelectListener(new ExpandTabContentView.OnSelectListener() {
            @Override
            public void onItemSeleted(ExpandEntity mSeletedItem) {
                // Closes the open tab panel first, then highlights tab 0 and resets tab 1 to
                // black, so only the active filter appears colored.
                mExpandTabView.onPressBack();
                mExpandTabView.setTitle(mSeletedItem.getLabel(), 0);
                mExpandTabView.setTextColor(0, Color.parseColor("#58b8e8"));
                mExpandTabView.setTextColor(1, getResources().getColor(R.color.black));
                // The instanceof check leaves selectedTagId unchanged when the entry carries other
                // data, such as a null real-data value.
                if (mSeletedItem.getRealData() instanceof VeduTags) {
                    selectedTagId = ((VeduTags) mSeletedItem.getRealData()).getTagId();
                }
                showWaiting("");
                onRefresh();
            }
        });

        mOrderTab.setOnSelectListener(new ExpandTabContentView.OnSelectListener() {
            @Override
            public void onItemSeleted(ExpandEntity mSeletedItem) {
                mExpandTabView.onPressBack();
                mExpandTabView.setTitle(mSeletedItem.getLabel(), 1);
                mExpandTabView.setTextColor(0, getResources().getColor(R.color.black));
                mExpandTabView.setTextColor(1, Color.parseColor("#58b8e8"));
                // Same flow as the all-classes tab, but it updates selectedRankId and additionally
                // logs the chosen order label.
                if (mSeletedItem.getRealData() instanceof VeduRanks) {
                    selectedRankId = ((VeduRanks) mSeletedItem.getRealData()).getRankId();
                }
                showWaiting("");
                onRefresh();
                setOrderUmengDataDistribution(mSeletedItem.getLabel());
            }
        });
    }

    private void setOrderUmengDataDistribution(String order) {
        // Only the labels "最新" and "热门" produce an event; any other rank name is ignored.
        if ("最新".equals(order)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_NEW.name(),
                    UMengDataDistribution.ES_ELN_NEW.value());
        } else if ("热门".equals(order)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_HOT.name(),
                    UMengDataDistribution.ES_ELN_HOT.value());
        }
    }

    private void setTitleUmengDataDistribution() {
        // Exact string match on the intent title; any other or null title logs nothing.
        if ("教师继续教育".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_TEACHER.name(),
                    UMengDataDistribution.ES_ELN_TEACHER.value());
        } else if ("学生学习".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_STUDENT.name(),
                    UMengDataDistribution.ES_ELN_STUDENT.value());
        } else if ("APP达人".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_APP.name(),
                    UMengDataDistribution.ES_ELN_APP.value());
        } else if ("专业技能".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_TEC.name(),
                    UMengDataDistribution.ES_ELN_TEC.value());
        } else if ("慕课微课".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_MOOC.name(),
                    UMengDataDistribution.ES_ELN_MOOC.value());
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item, boolean isScrolling) {
        mHolder.setText(R.id.video_title, item.getName())
                .setImagePicUrl(R.id.video_pic, item.getPhotoUrl())
                .setText(R.id.video_used_scope, item.getChapterNum() + "课时，" + item.getCourseTime())
                .setText(R.id.video_date, item.getView() + "人学习");

        // Hides the divider under the last loaded row: with 5 items, position 4 gives 5 - 1 == 4,
        // so its line is hidden while positions 0 to 3 keep theirs.
        if ((getAdapter().getAllData().size() - 1) == mHolder.getPosition()) {
            mHolder.setVisible(R.id.driver_line, false);
        } else {
            mHolder.setVisible(R.id.driver_line, true);
        }

    }

    @Override
    public void onItemClick(CourseInfoResp item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", item.getCourseId());
        // Only the course id is forwarded; the detail screen receives it under KEY_ID.
        SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested, since mTotal may still be 0 or left over from an older
        // filter. Later pages need rows beyond those already covered: with mTotal 25 and pageSize
        // 10, page 3 asks (25 > 20) but page 4 does not (25 > 30 is false).
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(mCategoryId, columnType, selectedTagId, selectedRankId, nextPage, pageSize));
        } else {
            // Instead of a request, the list is marked complete and given a null batch so the base
            // class can end its loading state.
            setLoadAllData(true);
            addDataToAdapter(null);
        }

    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first lets the tab view close an open panel; only when onPressBack returns
                // false does it hide the keyboard and finish. Back always returns true, so the
                // superclass never handles it.
                if (!mExpandTabView.onPressBack()) {
                    AppUtil.hideKeyBoard(this, getWindow().getDecorView());
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rows of the rank popup; it reads classifyTv and the client type from the activity to color
     * the current choice.
     */
    private class mBaseAdapter extends CommonAdapter<VeduRanks> {

        public mBaseAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, VeduRanks item, boolean isScrolling) {
            mHolder.setText(R.id.tv_choose, item.getName());
            // Matching is by name, not id, so two ranks with the same name would both be
            // highlighted.
            if (classifyTv.getText().toString().equals(item.getName())) {
                mHolder.setTextColor(R.id.tv_choose, getResources().getColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.color.student_style_green : R.color.zone_bule));
            } else {
                mHolder.setTextColor(R.id.tv_choose, getResources().getColor(R.color.text_color_02));
            }
        }

    }

    /**
     * 获取标签
     */
    private void reqVeduTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login the request is skipped and hideWaiting is not called, so any
        // waiting state shown earlier stays visible.
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<VeduTags>> mCall = mRestService.getTags(mCategoryId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduTags>>() {
            @Override
            public void onResponse(Response<List<VeduTags>> response, Retrofit retrofit) {
                // The list is replaced on every response; after a failed response it is left as a
                // new empty list, and a null body makes it null.
                veduTagses = new ArrayList<VeduTags>();
                if (response.isSuccess()) {
                    veduTagses = response.body();
                    if (veduTagses != null) {
                        // Names and the full tag objects go to setData together, so a selected
                        // entry can return its VeduTags through getRealData.
                        String[] mAllClass = new String[veduTagses.size()];
                        for (int i = 0; i < veduTagses.size(); i++) {
                            mAllClass[i] = veduTagses.get(i).getName();
                        }
                        mAllClassTab.setData(mAllClass, veduTagses);
                    } else {
                        ToastManager.getInstance(getContext()).show("无分类详情");
                    }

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

    /**
     * 获取等级排序名称
     */
    private void reqRunksTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<VeduRanks>> mCall = mRestService.getRanks(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduRanks>>() {
            @Override
            public void onResponse(Response<List<VeduRanks>> response, Retrofit retrofit) {
                // Reset before the status check so an error response leaves an empty list rather
                // than the previous ranks.
                veduRankses = new ArrayList<>();
                if (response.isSuccess()) {
                    veduRankses = response.body();
                    // An empty list is treated like a missing body and shows a toast, because the
                    // default below reads element 0.
                    if (veduRankses != null && !veduRankses.isEmpty()) {
                        String[] mOrder = new String[veduRankses.size()];
                        for (int i = 0; i < veduRankses.size(); i++) {
                            mOrder[i] = veduRankses.get(i).getName();
                        }
                        mOrderTab.setData(mOrder, veduRankses);
                        // The first rank becomes the default sort and label. Until this response
                        // arrives, selectedRankId keeps its field default of 0.
                        selectedRankId = veduRankses.get(0).getRankId();
                        classifyTv.setText(veduRankses.get(0).getName());
                    } else {
                        ToastManager.getInstance(getContext()).show("无排序分类");
                    }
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

    /**
     * 获取课程列表
     */
    private void reqCourseInfoList(String categoryId, int columnType, int tagId, int rankId, final int nextPage, final int pageSize) {
        // Like the other requests, a missing cached login returns at once without notifying the
        // list, so no page is added.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<ListResp<CourseInfoResp>> mCall = mRestService.getMoreCourseList(categoryId, columnType, tagId, rankId, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<CourseInfoResp>>() {
            @Override
            public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<CourseInfoResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Uses getPageSize() rather than the pageSize argument: with total 25 and
                        // a page size of 10, page 3 gives 25 < 30 and marks everything loaded,
                        // while page 2 gives 25 < 20 and leaves more to load.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<CourseInfoResp> course = mListResp.getRows();
                        if (course != null && !course.isEmpty()) {
                            addDataToAdapter(course);
                            // The count text changes only when rows arrive; an empty page leaves
                            // the previous count shown.
                            numberTv.setText("共" + mTotal + "门相关课程");
                        } else {
                            // Every exit path, including errors and network failure below, hands
                            // the adapter a null batch so the base class can finish its refresh or
                            // load-more state.
                            addDataToAdapter(null);
                        }
                        hideWaiting();
                    } else {
                        hideWaiting();
                        addDataToAdapter(null);
                    }

                } else {
                    hideWaiting();
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                addDataToAdapter(null);
            }
        });
    }

    private class VeduTagsRunnable implements Runnable {

        @Override
        public void run() {
            reqVeduTags();
        }
    }

    private class VeduRunksRunnable implements Runnable {

        @Override
        public void run() {
            reqRunksTags();
        }
    }

    /**
     * Captures the filter and paging values when the task is created, so a selection changed later
     * does not alter a request already queued.
     */
    private class CourseInfoRunnable implements Runnable {
        private String categoryId;
        private int columnType;
        private int tagId;
        private int rankId;
        private int nextPage;
        private int pageSize;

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

}
