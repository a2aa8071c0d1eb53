/*
 * Base screen for a searchable, letter-indexed list: subclasses supply the row layout, the
 * loading, the row rendering and the click handling, and this class wires up the list, the
 * optional search box and the optional letter sidebar. Setup inflates the stubs when the center
 * view is created, creates the main-thread Handler in initParams, and creates the adapter and
 * starts loadData in setData. Loaded rows come back through addDataToAdapter, are sorted by letter
 * and header string, and are added to the adapter. Typing in the search box runs the adapter's
 * filter over an unfiltered snapshot and replaces the shown rows with the matches.
 */
package com.velvatra.common.base;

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

public abstract class BaseSidebarActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,
        View.OnTouchListener, TextWatcher {

    /**
     * Bound to the main looper in initParams, so addDataToAdapter can be called from a loading
     * thread while adapter changes still run on the UI thread; it is null before initParams runs.
     */
    private Handler mHandler;
    /**
     * Assigned only when showSearchView() returns true; setHint, setmSearchViewHint and
     * setSearchText use it directly, so subclasses should call them only in that case.
     */
    private EditText mSearchView;
    private ListView mListView;
    /**
     * Created in setData; both the search listener and addToAdapter use it, so text input and
     * loaded data are expected only after setData has run.
     */
    private DataFilterAdapter<FilterData> mFilterAdapter;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebar_layout;
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();

        //初始化ViewStub
        initChildStub();
    }

    /**
     * A ViewStub can be inflated only once, so this runs once per view creation; the list view is
     * looked up whether or not the optional stubs are used.
     */
    private void initChildStub() {

        //设置搜索View
        if (showSearchView()) {
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            LinearLayout llView = (LinearLayout) setChildLayout(mSearchStub, R.layout.layout_search_view);

            //得到输入框，并添加监听事件
            mSearchView = (EditText) llView.findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }

        mListView = (ListView) findViewById(R.id.listview);

        if (showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);

            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);

            //设置listview
            mSidebarView.setListView(mListView);
        }

    }

    public void setmSearchViewHint(String text) {
        mSearchView.setHint(text);
    }

    /**
     * Inflates the stub with the given layout and returns the inflated root, or returns null
     * without touching the stub when layoutId is 0; callers cast and use the result, so they pass
     * a nonzero layout.
     */
    private View setChildLayout(ViewStub mStub, int layoutId) {
        View mInflateView = null;
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            mInflateView = mStub.inflate();
        }
        return mInflateView;
    }

    //子类设置搜索框提示
    public void setHint(String hint) {
        mSearchView.setHint(hint);
    }

    public void setSearchText(String text) {
        mSearchView.setText(text);
    }

    @Override
    public void initParams() {
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // The adapter starts with a null list, so its filter snapshot starts as a new empty list
        // and is filled by the first non-empty notifyDataSetChanged.
        mFilterAdapter = new DataFilterAdapter<>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);

        // The waiting view stays up until addToAdapter calls hideWaiting; when showNetError()
        // returns true, nothing loads until tryLoadDataAgin calls loadData.
        showWaiting(null);

        if (!showNetError()) {
            loadData();
        }
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions refer to the adapter's current, possibly filtered, rows, so the clicked item
        // is read from the adapter rather than from the data the subclass loaded.
        DataFilterAdapter<FilterData> mFilterAdapter = this.mFilterAdapter;
        if (null != mFilterAdapter) {
            FilterData data = mFilterAdapter.getItem(position);
            onItemClick(data);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
        // Returning false lets the list handle the touch as usual, so scrolling and item clicks
        // still work after the keyboard is hidden.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change filters the whole snapshot again rather than narrowing the previous result,
        // so deleting characters widens the list.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public DataFilterAdapter<FilterData> getAdapter() {
        return mFilterAdapter;
    }

    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        // The list is read later on the main thread, not copied here, so it should not be changed
        // by the caller after this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        // A null or empty result shows the no-data view and continues with an empty list, so the
        // waiting view is still hidden and the same adapter path still runs.
        if (null == mDatas || mDatas.isEmpty()) {
            mDatas = new ArrayList<>();
            showDefaultNoData();
        } else {
            hideNoData();
        }

        hideWaiting();

        // Rows are sorted before they reach the adapter; getSections and the letter headers in
        // convert rely on this, since both compare neighbouring rows' letters.
        sortData(mDatas);

        mFilterAdapter.addData((List<FilterData>) mDatas);
    }

    private <T extends FilterData> void sortData(List<T> mDatas) {
        // Without a search box or sidebar, rows keep the order that loadData delivered.
        if (showSearchView() || showSideBarView()) {
            // Rows group by letter, with "#" after every other letter, and inside one letter they
            // order by header string. Letters B, #, A give A, B, #, and two A rows "Bo" and "Al"
            // give "Al" then "Bo".
            Collections.sort(mDatas, new Comparator<FilterData>() {
                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    //按照字母的顺序进行排序
                    if (lhs.getLetter().equals(rhs.getLetter())) {
                        return lhs.getHeaderString().compareTo(rhs.getHeaderString());
                    } else {
                        if ("#".equals(lhs.getLetter())) {
                            return 1;
                        } else if ("#".equals(rhs.getLetter())) {
                            return -1;
                        }

                        // Plain String comparison, so it is case-sensitive and uppercase letters
                        // sort before lowercase ones.
                        return lhs.getLetter().compareTo(rhs.getLetter());
                    }
                }
            });
        }
    }

    /**
     * Runs the base retry handling, then loads again; the new results still arrive through
     * addDataToAdapter.
     */
    @Override
    public void tryLoadDataAgin() {
        super.tryLoadDataAgin();
        loadData();
    }

    protected abstract int adapterLayoutId();

    protected abstract void loadData();

    protected abstract boolean showSearchView();

    protected abstract boolean showSideBarView();

    protected abstract void fillLetterHeader(ViewHolder holder, String previewString, String nowString);

    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T mHeaderModel, boolean isScrolling);

    protected abstract <T extends FilterData> void onItemClick(T mData);

    /**
     * Extends the shared list adapter with section indexing for the sidebar and with search
     * filtering over a snapshot of the loaded rows.
     */
    protected class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements SectionIndexer, Filterable {


        private SparseIntArray positionOfSection, sectionOfPosition;
        private DataFilterAdapter<T>.DataFilter mDataFilter;
        /**
         * Unfiltered snapshot used as the filter's source; it is either the list passed in or a
         * new empty list.
         */
        private List<T> copyData;


        public DataFilterAdapter(int itemLayoutResId, List<T> mData) {
            super(mListView, itemLayoutResId, mData);
            copyData = (null == mData ? new ArrayList<T>() : mData);


        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] getSections() {
            // Section maps are rebuilt on every call, and only here, so the two lookups below
            // return 0 until this runs. Section 0 is always the search header at position 0, and
            // row 0's letter also gets its own section starting at position 0. Rows with letters
            // A, A, B give sections [header, A, B], with A starting at position 0 and B at position 2.
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            List<String> list = new ArrayList<>();
            list.add(BaseSidebarActivity.this.getContext().getString(R.string.search_header));
            positionOfSection.put(0, 0);// 添加搜索索引
            sectionOfPosition.put(0, 0);// 添加搜索索引
            for (int i = 0; i < count; i++) {
                String letter = getItem(i).getLetter();
                int section = list.size() - 1;
                String previousLetter = list.get(section);
                // An empty previous entry stops a new section from opening, so rows after an empty
                // letter stay in that section.
                if (!TextUtils.isEmpty(previousLetter) && !previousLetter.equals(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);
                }
                // Every row is mapped to a section, including each row inside a run of equal
                // letters.
                sectionOfPosition.put(i, section);
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return positionOfSection.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionOfPosition.get(position);
        }

        @Override
        public Filter getFilter() {
            // Created lazily on first use and then reused, so one Filter instance serves all
            // searches.
            return mDataFilter == null ? (mDataFilter = new DataFilter()) : mDataFilter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            // 设置首字母的悬浮列表头
            int position = mHolder.getPosition();

            // The first row gets an empty previous letter, so fillLetterHeader can treat it as the
            // start of a letter group.
            String previewString = position == 0 ? "" : getItem(position - 1).getLetter();
            String nowString = item.getLetter();

            fillLetterHeader(mHolder, previewString, nowString);

            fillAdapterData(mHolder, item, isScrolling);
        }

        /**
         * The snapshot is filled from the adapter's data only while it is empty, so it captures
         * the first non-empty data set and is not overwritten by later filtered results.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }

        protected class DataFilter extends Filter {
            /**
             * performFiltering runs on the Filter's worker thread and publishResults on the UI
             * thread.
             */
            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // An empty query returns the snapshot itself, which restores every loaded row.
                if (TextUtils.isEmpty(prefix)) {
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // The query and each header are both trimmed, stripped of spaces and
                    // lower-cased, so "Li M" becomes "lim" and matches the header "li ming".
                    String prefixString = prefix.toString().trim().replace(" ", "").toLowerCase();
                    int count = copyData.size();
                    List<FilterData> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        T mFilterData = copyData.get(i);
                        String headerString = mFilterData.getHeaderString().trim().replace(" ", "").toLowerCase();
                        // Both branches keep the row, so any row whose normalized header contains
                        // the query at any position is kept, in snapshot order; "ming" matches "Li
                        // Ming" through the second branch.
                        if (headerString.startsWith(prefixString)) {// 去空格后从姓名开头匹配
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
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // The shown rows are replaced in place by the results, and notifyDataSetChanged
                // then refreshes the list; because the snapshot is already non-empty at this
                // point, it stays as it is.
                getAllData().clear();
                getAllData().addAll((List<T>) results.values);
                notifyDataSetChanged();

                if ((List<T>) results.values != null && ((List<T>) results.values).size() > 0) {
                }
            }
        }
    }
}
