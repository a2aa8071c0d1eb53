/*
 * Abstract list screen that shows FilterData rows in a ListView, with an optional search box and
 * an optional EaseSidebar, each inflated from a ViewStub only when the subclass asks for it.
 * setData builds an empty DataFilterAdapter, shows a waiting view and calls the subclass's
 * loadData unless showNetError() returns true. Results come back through addDataToAdapter, which
 * moves to the main thread before filling the adapter. Typing in the search box sends the text to
 * the adapter's Filter, which matches it against an unfiltered snapshot and swaps the matches into
 * the shown list. The adapter also acts as a SectionIndexer over runs of equal letters and asks
 * the subclass to draw each row and its letter header.
 */
package com.velvatra.common.base.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseSidebar;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @功能: 带侧边SildebarActivity基类
 */
public abstract class BaseSidebarNoOderActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher {
    /**
     * Found in initChildStub; the adapter constructor passes it to CommonAdapter, so it must be
     * set before setData builds the adapter.
     */
    private ListView mListView;
    private DataFilterAdapter<FilterData> mFilterAdapter;
    /**
     * Only assigned when showSearchView() is true at init; the hint and text setters below use it
     * without a null check.
     */
    private EditText mSearchView;
    /**
     * Bound to the main looper in initParams, so addDataToAdapter can only be used after
     * initParams has run.
     */
    private Handler mHandler;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebar_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    /**
     * @param v 监听回调
     * @功能 点击回调
     */
    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        // The right title button has no action here, as rightClick is empty, so it is hidden.
        hideRight();
        initChildStub();
    }


    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
    }

    @Override
    public void initParams() {
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // The adapter starts with no rows, and its copyData becomes a fresh empty list that is
        // filled later in notifyDataSetChanged.
        mFilterAdapter = new DataFilterAdapter<>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);
        // The waiting view stays up until addToAdapter hides it, whether or not any rows arrive.
        showWaiting(null);
        if (!showNetError()) {
            loadData();
        }
    }

    /**
     * @功能 初始化主页面
     */
    private void initChildStub() {
        LinearLayout llView;
        // Each stub is inflated only when the subclass asks for it; otherwise it stays uninflated.
        if (showSearchView()) {
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            llView = (LinearLayout) setChildLayout(mSearchStub, R.layout.layout_search_view);
            mSearchView = (EditText) llView.findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }

        mListView = (ListView) findViewById(R.id.listview);
        if (showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);
            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            mSidebarView.setListView(mListView);
        }
    }

    public void setmSearchViewHint(String s) {
        mSearchView.setHint(s);
    }

    /***
     * @param mStub
     * @param layoutId
     * @return
     * 使用viewStub进行需要的Layout布局填充
     */
    private View setChildLayout(ViewStub mStub, final int layoutId) {
        View view = null;
        // A layoutId of 0 leaves the stub untouched and yields null.
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            view = mStub.inflate();
        }
        return view;
    }

    public void setHint(String hint) {
        mSearchView.setHint(hint);
    }

    public void setSearchText(String searchText) {
        // Setting the text fires onTextChanged, so this also filters the list.
        mSearchView.setText(searchText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFilterAdapter != null) {
            // position indexes the adapter's current list, which after a search holds only the
            // matches, so the item passed on is the row the user tapped.
            onItemClick(mFilterAdapter.getItem(position));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
        // Returning false lets the list still scroll and handle clicks after the keyboard is
        // hidden.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so each keystroke queues one filter pass.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public DataFilterAdapter<FilterData> getAdapter() {
        return mFilterAdapter;
    }

    /**
     * @param mDatas 添加数据到列表
     * @功能 添加数据到列表
     */
    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the main looper lets loadData deliver results from any thread, while
                // the adapter and views are only touched on the UI thread.
                addToAdapter(mDatas);

            }
        });
    }

    /**
     * @功能 添加数据
     */
    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        // Null or empty input becomes an empty list, so addData still receives a list, and the
        // no-data view is shown instead of rows.
        if (mDatas == null || mDatas.isEmpty()) {
            mDatas = new ArrayList<>();
            showDefaultNoData();
        } else {
            hideNoData();
        }
        hideWaiting();
        // The raw List cast lets a List<T> pass where List<FilterData> is expected; this holds
        // because T extends FilterData.
        mFilterAdapter.addData((List<FilterData>) (List) mDatas);
    }

    /**
     * @功能 重新排序源数据
     */
    private <T extends FilterData> void sortData(List<T> mDatas) {
        if (showSearchView() || showSideBarView()) {
            Collections.sort(mDatas, new Comparator<FilterData>() {
                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    String lhsLetter = lhs.getLetter();
                    String rhsLetter = rhs.getLetter();
                    if (lhsLetter.equals(rhsLetter)) {
                        return lhs.getHeaderString().compareTo(rhs.getHeaderString());
                    } else if ("#".equals(lhsLetter)) {
                        return 1;
                    } else if ("#".equals(rhsLetter)) {
                        return -1;
                    }
                    return lhsLetter.compareTo(rhsLetter);
                }
            });
        }

    }

    @Override
    public void tryLoadDataAgin() {
        super.tryLoadDataAgin();
        // Reloads the data after the base class has done its own retry handling.
        loadData();
    }

    /**
     * @return 是否显示搜索框
     * @功能 是否显示搜索框
     */
    protected abstract boolean showSearchView();

    /**
     * @return 是否显示侧边栏
     * @功能 是否显示侧边栏
     */
    protected abstract boolean showSideBarView();

    /**
     * @功能 获取适配器id
     */
    protected abstract int adapterLayoutId();

    /**
     * @功能 填充数据
     */
    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder holder, T data, boolean isScroll);

    /**
     * @功能 填充标题
     */
    protected abstract void fillLetterHeader(ViewHolder holder, String abovestring, String headerstring);

    /**
     * @功能 加载数据
     */
    protected abstract void loadData();

    /**
     * @功能 列表点击事件
     */
    protected abstract <T extends FilterData> void onItemClick(T data);

    /**
     * @param <T>
     * @功能 适配器数据过滤类
     */
    protected class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements SectionIndexer, Filterable {
        /**
         * Unfiltered snapshot that every search is matched against, while the adapter's own list
         * holds only what is shown.
         */
        private List<T> copyData;
        /**
         * Both maps are rebuilt on each getSections call and stay null until the first call, so
         * the two lookup methods below need getSections to have run first.
         */
        private SparseIntArray positionOfSection;
        private SparseIntArray sectionOfPosition;
        private DataFilter mDataFilter;

        public DataFilterAdapter(int itemLayoutResId, List<T> mData) {
            super(mListView, itemLayoutResId, mData);
            copyData = mData == null ? new ArrayList<T>() : mData;
        }

        @Override
        public Object[] getSections() {
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();

            int count = getCount();
            List<String> list = new ArrayList<>();
            list.add(getContext().getString(R.string.search_header));
            // Section 0 is the search header label and starts at position 0.
            positionOfSection.put(0, 0);
            sectionOfPosition.put(0, 0);
            // Row 0's letter also opens its own section, and each later change of letter opens a
            // new one; e.g. letters A,A,B give sections [header, A, B] starting at positions 0, 0, 2.
            for (int i = 0; i < count; i++) {
                String letter = getItem(i).getLetter();
                // section_info is the index of the last section so far, which row i joins unless
                // its letter opens a new one.
                int section_info = list.size() - 1;
                String previousLetter = list.get(section_info);
                if (!TextUtils.isEmpty(previousLetter) && !previousLetter.equals(letter)) {
                    list.add(letter);
                    section_info++;
                    positionOfSection.put(section_info, i);
                }
                sectionOfPosition.put(i, section_info);
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // SparseIntArray.get returns 0 for an unknown key, so a section that is not in the map
            // resolves to row 0.
            return positionOfSection.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            // Rows not in the map resolve to section 0, the header section.
            return sectionOfPosition.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // copyData is refilled from the adapter only while it is empty, so the first notify
            // that finds rows fills it, and later notifies, including those from publishResults,
            // leave it as it is.
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused afterwards, so the synchronized filter methods
            // always lock the same object.
            return mDataFilter == null ? (mDataFilter = new DataFilter()) : mDataFilter;
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            // abovestring is the previous row's letter, or empty for row 0, so fillLetterHeader
            // can compare it with this row's letter to decide whether a new letter group starts
            // here.
            int position = mHolder.getPosition();
            String abovestring = "";
            if (position != 0) {
                abovestring = getItem(position - 1).getLetter();
            }
            String headerstring = item.getLetter();
            fillLetterHeader(mHolder, abovestring, headerstring);
            fillAdapterData(mHolder, item, isScrolling);
        }

        protected class DataFilter extends Filter {

            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // An empty query restores the whole snapshot.
                if (TextUtils.isEmpty(prefix)) {
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // The query and each header are trimmed, stripped of spaces and lowercased
                    // before they are compared; e.g. the header "Li Ming" becomes "liming" and the
                    // query "M ing" becomes "ming", which matches.
                    String prefixString = prefix.toString().trim().replace(" ", "").toLowerCase();
                    final int count = copyData.size();
                    final List<FilterData> newValues = new ArrayList<>();
                    String headerString;
                    for (int i = 0; i < count; i++) {
                        FilterData headerInterface = copyData.get(i);
                        headerString = headerInterface.getHeaderString().trim().replace(" ", "").toLowerCase();
                        // startsWith implies contains, so both branches add the same rows: any
                        // header that contains the query matches, and matches keep their snapshot
                        // order.
                        if (headerString.startsWith(prefixString)) {
                            newValues.add(headerInterface);
                        } else if (headerString.contains(prefixString)) {
                            newValues.add(headerInterface);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter's list is replaced in place with the matches and then redrawn.
                getAllData().clear();
                getAllData().addAll((List<? extends T>) results.values);
                notifyDataSetChanged();
                if (results.values != null) {
                    ((List) results.values).size();
                }
            }
        }
    }
}
