/*
 * Base screen for a pull-to-refresh, pageable list with an optional search box and letter sidebar,
 * where subclasses fetch the pages and draw the rows. A load starts in loadData, which hands an
 * AsyncDataHandler to the request thread. Its execute picks the normal or the search page counter
 * and calls loadDataAsync or loadSearchDataAsync. Results come back through addDataToAdapter,
 * which posts addToAdapter to the main-thread handler to replace or append rows, toggle the
 * no-data view and stop the pull header and footer. The flags isRequestData, isOnRefresh,
 * isOnLoading and isLoadAllData are shared across these steps, and requestCode switches between
 * normal and search paging.
 */
package com.velvatra.common.base.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseSidebar;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSidebarNoOderXListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher,
        XListView.IXListViewListener {

    private EditText mSearchView;
    private XListView mXListView;
    private DataFilterAdapter<AllClassResp> mAdapter;
    /**
     * True from setData until the first addToAdapter. While it is set, results hide the waiting
     * view instead of stopping the pull header and footer, and an empty result shows the no-data
     * view.
     */
    private boolean isOnFirstLoad;
    /**
     * 0 pages through normal data with mCurrPage; 1 pages through search results with searchPage
     * and the text held in search.
     */
    public int requestCode = 0;//请求类型
    /**
     * Bound to the main looper in initParams, so the delayed pull tasks and the adapter updates
     * run on the UI thread.
     */
    private Handler mHandler;

    public int mTotal;//总共数据
    public int searchTotal;//搜索结果总数量
    public List<AllClassResp> oldDatas = new ArrayList<>();//原来的
    public Map<String, AllClassResp> searchData = new HashMap<>();

    /**
     * Set while a request is under way. When code is 1 it makes onRefresh and onLoadMore ignore
     * new pulls until addDataToAdapter or the network-error path in loadData clears it.
     */
    public boolean isRequestData = false;
    /**
     * Compared with 1 in onRefresh and onLoadMore; any other value lets pulls start while a
     * request is still pending.
     */
    public int code = 1;
    private boolean isOnRefresh = true;
    /**
     * Set in onPreExecute and cleared only in addToAdapter; both pull tasks skip loading while it
     * is true.
     */
    private boolean isOnLoading = false;
    /**
     * Pushed to the list by addToAdapter to say whether more pages exist; a refresh or a new
     * search resets it to false.
     */
    private boolean isLoadAllData = false;

    /**
     * Page counter for normal mode; execute resets it to 1 on refresh and pre-increments it on
     * load-more.
     */
    private int mCurrPage = 1;
    private int mPageSize = 10;

    /**
     * Page counter for search mode, reset to 1 by a new search or by clearing the search box.
     */
    private int searchPage = 1;
    private int searchPageSize = 10;

    private boolean oldIsloadAllData;
    private String search;

    /**
     * Runs each AsyncDataHandler off the main thread and is released in onDestroy.
     */
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebarlist_layout;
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
    public void onCenterViewCreated(View view) {
        hideRight();
        initChildStub();
    }

    @Override
    public void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
        mXListView.setOnTouchListener(this);
    }

    @Override
    public void initParams() {
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // The first load runs as a refresh, with more pages assumed, under the waiting view. If
        // showNetError returns true nothing is requested here, and tryLoadDataAgin calls loadData
        // later.
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        showWaiting(null, true);
        if (!showNetError()) {
            loadData();
        }
    }


    private void initChildStub() {

        // The search stub is inflated only when showSearchView is true. Otherwise mSearchView
        // stays null, so the hint and text setters need that mode.
        if(showSearchView()) {
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            LinearLayout llView = (LinearLayout) setChildLayout(
                    mSearchStub, R.layout.layout_search_view);

            mSearchView = (EditText) llView.findViewById(R.id.search_editview);

            mSearchView.setHint("按照班级/专业模糊查找");
            mSearchView.addTextChangedListener(this);
            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A search action always starts at page 1 with more pages assumed. isOnRefresh
                    // is left as it is, but both branches of execute then request page 1: a
                    // refresh sets searchPage to 1, and a load-more uses the 1 set here. An empty
                    // box only shows a toast, and the action is still consumed.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchPage = 1;
                        setLoadAllData(false);
                        mXListView.setLoadedAllData(false);
                        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                        search = mSearchView.getText().toString();
                        if (!TextUtils.isEmpty(search)) {
                            requestCode = 1;
                            clearData();
                            loadData();
                        } else {
                            ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // The list is looked up before the sidebar stub because the sidebar is bound to it.
        mXListView = (XListView) findViewById(R.id.xlistView);

        if (showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);
            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(
                    mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            mSidebarView.setListView(mXListView);
        }


        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());

        // The adapter starts with no data; rows arrive only through addToAdapter.
        mAdapter = new DataFilterAdapter<AllClassResp>(adapterLayoutId(),null);
        mXListView.setAdapter(mAdapter);
    }

    /**
     * 给search_editview设置hint
     * @param text
     */
    public void setmSearchViewHint(String text){
        // Needs showSearchView to be true, since mSearchView is only set then.
        mSearchView.setHint(text);
    }


    /**
     * Inflates the stub with the given layout and returns the inflated view, or returns null
     * without inflating when the id is 0.
     */
    private View setChildLayout(ViewStub mStub, int id) {
        if (id != 0) {
            mStub.setLayoutResource(id);
            return mStub.inflate();
        } else {
            return null;
        }
    }

    public int getPageSize() {
        return mPageSize;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending pull tasks are removed so that a delayed refresh or load-more cannot call
        // loadData after the screen is gone.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    /**
     * Runs on the main thread after the pull delay; a refresh resets isLoadAllData and asks for
     * the first page.
     */
    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            // While a request is still in flight the refresh is dropped and only the header
            // animation is stopped.
            if (isOnLoading()) {
                mXListView.stopRefresh();
                return;
            }
            setOnRefresh(true);
            setLoadAllData(false);
            loadData();//刷新数据
            mXListView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {

        @Override
        public void run() {
            if (isOnLoading()) {
                return;
            }
            // Load-more keeps isLoadAllData, so the list still knows whether the last page was
            // reached.
            setOnRefresh(false);
            loadData();
        }
    };

    @Override
    public void onRefresh() {
        // With code 1, a pull made while isRequestData is set is ignored. Otherwise the flag is
        // set and the refresh runs after a 1000 ms delay on the main thread.
        if (code == 1 && isRequestData) {
            return;
        }
        isRequestData = true;
        mHandler.postDelayed(mRefreshTask, 1000);
    }

    @Override
    public void onLoadMore() {
        // Same guard as onRefresh; the load-more task runs after a 2000 ms delay.
        if (code == 1 && isRequestData) {
            return;
        }
        isRequestData = true;
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    public void loadData() {
        isRequestData = true;
        // With a network error nothing is requested, so isRequestData is cleared and the pull
        // header and footer are stopped here.
        if (showNetError()) {
            hideWaiting();
            isRequestData = false;
            onLoad();
            return;
        }
        // A real request leaves isRequestData set, and it is cleared when results reach
        // addDataToAdapter.
        mRequestThreadHandler.request(256, new AsyncDataHandler());
    }

    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    public void setOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    public boolean isOnLoading() {
        return isOnLoading;
    }

    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
    }

    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
    }

    public boolean isLoadAllData() {
        return isLoadAllData;
    }

    private class AsyncDataHandler<T extends FilterData> implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            // Marks the load as in flight before execute runs; only addToAdapter clears it.
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // A refresh in normal mode resets to page 1. A load-more pre-increments, so page 1
            // requests page 2. In search mode a refresh requests page 1 and leaves searchPage at 2,
            // while a load-more requests searchPage and then increments it, so 1 requests 1 and
            // leaves 2.
            if (isOnRefresh()) {
                if(requestCode == 1){//搜索
                    loadSearchDataAsync(searchPage = 1, searchPageSize,search);
                    ++searchPage;
                } else {
                    loadDataAsync(mCurrPage = 1, mPageSize);
                }
            } else {
                if(requestCode == 1){//搜索
                    loadSearchDataAsync(searchPage, searchPageSize,search);
                    ++searchPage;
                } else {
                    loadDataAsync(++mCurrPage, mPageSize);
                }
            }
            // The page is not returned here. The loader delivers it through addDataToAdapter, so
            // onPostExecute gets null and does nothing.
            return null;
        }

        @Override
        public void onPostExecute(List<T> result) {
        }
    }

    /**
     * Stops both the pull-down header and the load-more footer and stamps the refresh time; every
     * load except the first ends here.
     */
    private void onLoad() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * 如果showSearchView()是true时候
     *
     * @param hint 搜索提示
     */
    public void setHint(String hint) {
        mSearchView.setHint(hint);
    }

    public void setSearchText(String text) {
        mSearchView.setText(text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A null row item is skipped; otherwise the FilterData goes to the subclass's onItemClick.
        if (mAdapter == null) {
            return;
        }
        FilterData data = (FilterData) parent.getItemAtPosition(position);
        if (data != null) {
            onItemClick(data);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard, and returning false lets the list still scroll
        // and take clicks.
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the box leaves search mode. Normal paging is restored, the search rows are
        // dropped and setOldData lets the subclass put the earlier list back. Edits that leave
        // text in the box do nothing, because searches start only from the keyboard action.
        if (TextUtils.isEmpty(s)) {
            requestCode = 0;
            search = null;
            searchPage = 1;
            clearData();
            setLoadAllData(false);
            mXListView.setLoadedAllData(false);
            setOldData();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public DataFilterAdapter<AllClassResp> getAdapter() {
        return mAdapter;
    }

    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        // The flag is cleared at once, and the list update is posted to the main thread so the
        // loader may call this from its own thread.
        isRequestData = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    public void clearData(){
        // Empties the backing list and notifies the list so it redraws.
        if(mAdapter.getAllData() != null) {
            mAdapter.getAllData().clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies one page on the main thread: a refresh replaces the rows, a load-more appends them,
     * and null counts as an empty page.
     */
    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        if (isOnRefresh()) {
            mAdapter.getAllData().clear();
        }
        mDatas = mDatas == null ? new ArrayList<T>() :mDatas;
        // The no-data view shows only for an empty refresh or first load. Example: a load-more
        // returning 0 rows keeps the existing rows and hides the view, while a refresh returning 0
        // rows shows it.
        if ((!(isOnRefresh() || isOnFirstLoad) || !mDatas.isEmpty())) {
            hideNoData();
        } else {
            showCustomNoData("暂无相关数据哦～～",2,R.drawable.ic_nodata_img);
        }
        mAdapter.addData((List<AllClassResp>) mDatas);
        setOnLoading(false);
        // The first load ends by hiding the waiting view; later loads stop the pull header and
        // footer instead.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoad();
        }
        // Tells the list whether to keep offering load-more, using what the loader set through
        // setLoadAllData.
        mXListView.setLoadedAllData(isLoadAllData());
    }

    private <T extends FilterData> void sortData(List<T> mDatas) {
        if (showSearchView() || showSideBarView()) {
            Collections.sort(mDatas, new Comparator<FilterData>() {

                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    if (lhs.getLetter().equals(rhs.getLetter())) {
                        return lhs.getHeaderString().compareTo(
                                rhs.getHeaderString());
                    } else {
                        if ("#".equals(lhs.getLetter())) {
                            return 1;
                        } else if ("#".equals(rhs.getLetter())) {
                            return -1;
                        }
                        return lhs.getLetter().compareTo(rhs.getLetter());
                    }
                }
            });
        }
    }

    /**
     * Serves as the sidebar's SectionIndexer and as a Filterable over copyData, a snapshot of the
     * rows.
     */
    public class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T>
            implements SectionIndexer, Filterable {

        private SparseIntArray positionOfSection;
        private SparseIntArray sectionOfPosition;

        private DataFilter mDataFilter;
        /**
         * Source list for filtering; notifyDataSetChanged fills it from the adapter's data only
         * while it is empty.
         */
        private List<T> copyData;

        public DataFilterAdapter(int itemLayoutResId, List<T> mData) {
            super(mXListView,itemLayoutResId,mData);
            copyData = mData == null ? new ArrayList<T>() : mData;
        }

        /**
         * 返回的是对应分组的头标题
         */
        @Override
        public Object[] getSections() {
            // Rebuilt on every call. Section 0 is always the search header at position 0, and the
            // loop starts at item 0. A new section opens only when an item's letter differs from
            // the last section's label. Example: letters at positions 0..2 of A, A, B give
            // sections header, A and B, with A starting at 0 and B at 2.
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            List<String> list = new ArrayList<String>();
            list.add(BaseSidebarNoOderXListActivity.this.getContext().getString(R.string.search_header));
            positionOfSection.put(0, 0);// 存储第0位的首字母为--> 搜索框
            sectionOfPosition.put(0, 0);// 存储第0位的首字母位序为--> 0

            for (int i = 0; i < count; i++) {
                String letter = ((FilterData) getItem(i)).getLetter();
                int section = list.size() - 1;
                String previousLetter = list.get(section);
                if (!TextUtils.isEmpty(previousLetter) && !previousLetter.equals(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);// 存储新的首字母的位序
                }
                sectionOfPosition.put(i, section);// 存储对应的首字母的位置
            }
            return list.toArray(new String[list.size()]);
        }

        /**
         * 根据对应的section（也就是索引）找到对应相应第一句item的位置
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            // Reads the map built by getSections, so getSections must run first.
            // SparseIntArray.get returns 0 for an unknown section, which is the search header
            // position.
            return positionOfSection.get(sectionIndex);
        }

        /**
         * 根据对应的position找到其对应的区域（区域已经分好，索引即可）
         */
        @Override
        public int getSectionForPosition(int position) {
            // Positions not recorded by the last getSections call map to section 0.
            return sectionOfPosition.get(position);
        }

        @Override
        public Filter getFilter() {
            return mDataFilter == null ? new DataFilter() : mDataFilter;
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            String aboveLetter;
            int position = mHolder.getPosition();
            // The first row has no row above, so an empty aboveLetter is passed. Rows with letters
            // A, A, B give fillLetterHeader the pairs ("", A), (A, A) and (A, B).
            if (position == 0) {
                aboveLetter = "";
            } else {
                aboveLetter = ((FilterData) getItem(position - 1)).getLetter();
            }
            String letter = ((FilterData)item).getLetter();
            fillLetterHeader(mHolder, aboveLetter, letter);
            fillAdapterData(mHolder, item, isScrolling);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Only an empty copyData is refilled, so the first notify that sees rows snapshots
            // them and later changes leave the snapshot alone. If the adapter is still empty,
            // copyData stays empty and the next notify tries again.
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }

        protected class DataFilter extends Filter {

            @Override
            protected synchronized FilterResults performFiltering(
                    CharSequence prefix) {

                FilterResults results = new FilterResults();
                // An empty constraint returns the whole snapshot.
                if (TextUtils.isEmpty(prefix)) {
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // Spaces are removed and case is folded on both sides, so matching ignores
                    // them. Example: " Ab c" becomes "abc" and matches the header "Class ABC 1",
                    // which folds to "classabc1".
                    String prefixString = prefix.toString().trim().replace(" ", "")
                            .toLowerCase();

                    final int count = copyData.size();
                    final ArrayList<FilterData> newValues = new ArrayList<FilterData>();

                    for (int i = 0; i < count; i++) {
                        FilterData mFilterData = (FilterData) copyData.get(i);
                        String headerString = mFilterData.getHeaderString().trim()
                                .replace(" ", "").toLowerCase();
                        if (headerString.startsWith(prefixString)) {
                            newValues.add(mFilterData);
                        } else if (headerString.contains(prefixString)) {
                            newValues.add(mFilterData);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected synchronized void publishResults(CharSequence constraint,
                                                       FilterResults results) {
                // The filtered rows replace the adapter's current data. notifyDataSetChanged
                // refills copyData only when it is empty, so a filter pass does not overwrite the
                // snapshot.
                getAllData().clear();
                getAllData().addAll((List<T>) results.values);
                notifyDataSetChanged();
                if ((List<T>) results.values != null) {
                    (((List<T>) results.values)).size();
                }
            }
        }
    }

    /**
     * 设置显示搜索框
     *
     * @return true显示搜索框，否则不显示
     */
    protected abstract boolean showSearchView();

    /**
     * 是否显示侧边Slidebar
     *
     * @return true显示slidebar，否则不显示
     */
    protected abstract boolean showSideBarView();

    /**
     * 是否允许上拉分页加载
     *
     * @return true允许分页加载，否则不允许
     */
    public abstract boolean enablePullLoad();

    /**
     * 是否允许下拉刷新
     *
     * @return true允许下拉刷新，否则不允许
     */
    public abstract boolean enablePullRefresh();

    /**
     * 加载异步数据
     *
     * @param mCurrPage      当前页
     * @param mPageSize      加载大小
     */
    public abstract void loadDataAsync(int mCurrPage, int mPageSize);

    /**
     * 搜索框数据
     * @param mCurrPage
     * @param mPageSize
     * @param search
     */
    public abstract void loadSearchDataAsync(int mCurrPage, int mPageSize,String search);


    /**
     * 列表item用的布局
     *
     * @return R.layout.view_item
     */
    protected abstract int adapterLayoutId();

    /**
     * 填充基础列表数据
     */
    protected abstract <T extends FilterData> void fillAdapterData(
            ViewHolder mHolder, T item, boolean isScrolling);

    /**
     * 填充列表数据对应的分组标签
     *
     * @param mHolder     对应分组的holder item
     * @param aboveLetter 上一个索引的首字母
     * @param letter      当前item的首字母
     */
    protected abstract void fillLetterHeader(ViewHolder mHolder, String aboveLetter,
                                             String letter);

    /**
     * 如果requestCode != 1时候执行的数据  添加在oldData里  在搜索之后  返回时候调用
     */
    protected abstract void setOldData();

    /**
     * item点击回调事件
     */
    protected abstract <T extends FilterData> void onItemClick(T data);

    @Override
    public void tryLoadDataAgin() {
        // Retries after the base screen's own retry handling, using whatever refresh and search
        // state is current.
        super.tryLoadDataAgin();
        loadData();
    }
}
