/*
 * Hosts a searchable, letter-grouped list whose subclasses supply the row layout, row binding,
 * header binding, setup, data loading and click handling. onCreateView builds the view once,
 * inflating the search box and sidebar only when the subclass asks for them, then calls initParams
 * and loadData. Loaded data goes through addDataToAdapter onto the main thread, where it is sorted
 * by letter and handed to the inner DataFilterAdapter. Text typed in the search box runs the
 * adapter's Filter against a saved copy of the data, and the sidebar uses the adapter's section
 * maps to jump between letters.
 */
package com.velvatra.common.nativepage.imfrg.tabfrg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseFragment;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseSidebar;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the list's click and touch listeners and the search box's TextWatcher itself, so one
 * instance serves as the listener for all three.
 */
public abstract class ImBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher {
    private View mFragmetnView = null;
    public boolean isActivityShow = true;
    private boolean dialogCancelable = false;
    private DataFilterAdapter<FilterData> mFilterAdapter;
    private Handler mHandler;
    private ListView mListView;
    private EditText mSearchView;
    private Dialog waitingDialog;

    private LinearLayout list_nodata_layout;
    private TextView list_nodata_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and cached; later calls return the same view, so
        // initParams and loadData run once per fragment instance, after the adapter exists, so
        // loadData may call addDataToAdapter right away.
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_imbase_sidebar_layout, container, false);
            initViews(mFragmetnView);
            initParams();
            loadData();
        }
        return mFragmetnView;
    }

    private void initViews(View view) {
        // Must run first, because it assigns mListView, which the listeners and the adapter below
        // need.
        initChildStub(view);
        // Handler on the main looper; addDataToAdapter posts through it so lists delivered on
        // other threads reach the adapter on the UI thread.
        mHandler = new Handler(getActivity().getMainLooper());
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        mFilterAdapter = new DataFilterAdapter<>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);

        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有联系人");
    }


    private void initChildStub(View view) {
        // mSearchView is assigned only here, so setHint, setSearchText and setmSearchViewHint need
        // showSearchView to return true.
        if (showSearchView()) {
            ViewStub mSearchStub = (ViewStub) view.findViewById(R.id.search_stub);
            LinearLayout llView = (LinearLayout) setChildLayout(mSearchStub, R.layout.layout_immain_search_view);
            mSearchView = (EditText) llView.findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }
        mListView = (ListView) view.findViewById(R.id.listview);

        if (showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) view.findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) view.findViewById(R.id.floating_stub);
            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            // The sidebar is bound to the list so it can reach the adapter's SectionIndexer.
            mSidebarView.setListView(mListView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old parent so the next onCreateView can return it to a
        // new container.
        if (mFragmetnView != null && mFragmetnView.getParent() != null) {
            ((ViewGroup) mFragmetnView.getParent()).removeView(mFragmetnView);
        }
    }

    public void setmSearchViewHint(String hint) {
        mSearchView.setHint(hint);
    }

    private View setChildLayout(ViewStub mStub, int layoutId) {
        // Returns null when no layout id or stub is given; callers here always pass both.
        if (layoutId != 0 && mStub != null) {
            mStub.setLayoutResource(layoutId);
            return mStub.inflate();
        }
        return null;
    }

    protected abstract boolean showSearchView();

    protected abstract boolean showSideBarView();

    /**
     * Adapter对应的item布局文件
     *
     * @return
     */
    protected abstract int adapterLayoutId();

    /**
     * Adapter中填充数据
     *
     * @param mHolder        ViewHolder
     * @param item           对应数据
     * @param isScrolling    是否在滑动
     */
    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);

    /**
     * 填充Item首字母布局数据
     *
     * @param mHolder     ViewHolder
     * @param aboveLetter 上一字母
     * @param letter      当前Item字母
     */
    protected abstract void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter);

    /**
     * 初始化相关配置
     */
    protected abstract void initParams();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    protected abstract <T extends FilterData> void onItemClick(T data);


    /**
     * 设置SearchView提示内容
     *
     * @param hint
     */
    public void setHint(String hint) {
        mSearchView.setHint(hint);
    }

    /**
     * 设置SearchView文字内容
     *
     * @param searchText
     */
    public void setSearchText(String searchText) {
        mSearchView.setText(searchText);
    }

    /**
     * 加载等待对话框
     *
     * @param waitingMsg 提示文字
     */
    protected void showWaiting(String waitingMsg) {

        // Does nothing while isActivityShow is false.
        if (!isActivityShow) {
            return;
        }

        // One dialog is created lazily and reused until hideWaiting cancels and clears it.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
        }

        // dialogCancelable keeps the value from the last two-argument call, so later one-argument
        // calls inherit it.
        if (!dialogCancelable) {
            waitingDialog.setCancelable(false);
        } else {
            waitingDialog.setCancelable(true);
        }

        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // An empty or null message falls back to the R.string.loading text.
        msg.setText(TextUtils.isEmpty(waitingMsg) ? getString(R.string.loading) : waitingMsg);

        if (isValidContext(getContext())) {
            waitingDialog.show();
        }
    }


    /**
     * 加载等待对话框
     *
     * @param waitingMsg 提示文字
     */
    protected void showWaiting(String waitingMsg, boolean dialogCancelable) {

        // Stored in the field, not just passed on, so it also applies to every later
        // showWaiting(String) call.
        this.dialogCancelable = dialogCancelable;

        showWaiting(waitingMsg);
    }


    /**
     * 隐藏等待对话框
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            // When the host activity is gone or destroyed the dialog is neither cancelled nor
            // released, and the next showWaiting reuses it.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                waitingDialog.cancel();
                waitingDialog = null;
            }
        }
    }

    /**
     * 判断传递的context是否valid
     * @param c
     * @return
     */
    public boolean isValidContext(Context c) {
        // Expects an Activity; it is valid only when it is non-null and neither destroyed nor
        // finishing.
        Activity a = (Activity) c;
        if (a != null) {
            if (a.isDestroyed() || a.isFinishing()) {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    protected void showDefaultNoData() {
        showNoData();
    }

    private void showNoData() {
        mListView.setVisibility(View.GONE);
        list_nodata_layout.setVisibility(View.VISIBLE);
    }

    protected void hideNoData() {
        mListView.setVisibility(View.VISIBLE);
        list_nodata_layout.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's current, possibly filtered, data, so the subclass
        // receives the row the user actually tapped.
        if (mFilterAdapter != null) {
            onItemClick(mFilterAdapter.getItem(position));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard; returning false leaves the event to the list,
        // so scrolling and clicks still work.
        AppUtil.hideKeyBoard(getContext(), getActivity().getWindow().getDecorView());
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit starts an asynchronous filter pass; an empty text restores the full saved
        // data.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public DataFilterAdapter<FilterData> getAdapter() {
        return mFilterAdapter;
    }

    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        // A null or empty list is swapped for an empty one, so the no-data view shows and the sort
        // and addData below still run.
        if (mDatas == null || mDatas.isEmpty()) {
            mDatas = new ArrayList<>();
            showDefaultNoData();
        } else {
            hideNoData();
        }
        // The waiting dialog is hidden whether or not data arrived.
        hideWaiting();
        sortData(mDatas);
        mFilterAdapter.addData((List<FilterData>) (List) mDatas);
    }

    private <T extends FilterData> void sortData(List<T> mDatas) {
        // Sorting happens only when a search box or sidebar is shown; otherwise the list keeps its
        // input order. Items are ordered by letter with "#" always last, and by header string
        // within one letter, e.g. letters B, #, A give A, B, #, and headers "anna" and "alex"
        // under A give alex first.
        if (showSearchView() || showSideBarView())
            Collections.sort(mDatas, new Comparator<FilterData>() {
                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    if (lhs.getLetter().equals(rhs.getLetter())) {
                        return lhs.getHeaderString().compareTo(rhs.getHeaderString());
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

    /**
     * Adds letter sections and text filtering on top of CommonAdapter; copyData holds the
     * unfiltered items the filter searches, while the adapter's own data holds what is displayed.
     */
    protected class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements SectionIndexer, Filterable {
        private DataFilter mDataFilter;
        private SparseIntArray positionOfSection;
        private SparseIntArray sectionOfPosition;
        private List<T> copyData;

        public DataFilterAdapter(int itemLayoutResId, List<T> mData) {
            super(mListView, itemLayoutResId, mData);
            // A null input list starts copyData as a new empty list.
            copyData = mData == null ? new ArrayList<T>() : mData;
        }

        @Override
        public Object[] getSections() {
            // The maps are rebuilt on every call, and getPositionForSection and
            // getSectionForPosition read them, so getSections must run first.
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();

            int count = getCount();
            //加入最上方的"搜索"
            List<String> list = new ArrayList<String>();
            list.add(ImBaseFragment.this.getContext().getString(R.string.search_header));
            positionOfSection.put(0, 0);
            sectionOfPosition.put(0, 0);

            // Section 0 points at position 0. A new section starts when a letter differs
            // from the previous section label, e.g. letters A,A,B,B at positions 0..3 give
            // sections [search, A, B] with positionOfSection {0:0, 1:0, 2:2}.
            for (int i = 0; i < count; i++) {
                String letter = getItem(i).getLetter();
                int section = list.size() - 1;
                String tmp = list.get(section);
                // A new section opens only when the previous label is non-empty and differs from
                // this row's letter.
                if (!TextUtils.isEmpty(tmp) && !tmp.equals(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);
                }
                sectionOfPosition.put(i, section);
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // SparseIntArray returns 0 for a missing key, so an unknown section maps to the top of
            // the list.
            return positionOfSection.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionOfPosition.get(position);
        }

        @Override
        public Filter getFilter() {
            return mDataFilter == null ? (mDataFilter = new DataFilter()) : mDataFilter;
        }

        @Override
        public void convert(final ViewHolder mHolder, final T item, boolean isScrolling) {
            final int position = mHolder.getPosition();
            // The first row gets an empty previous letter, so fillLetterHeader can tell whether a
            // row starts a new letter group.
            String aboveLetter = (position == 0) ? "" : getItem(position - 1).getLetter();
            String letter = item.getLetter();
            fillLetterHeader(mHolder, aboveLetter, letter);
            fillAdapterData(mHolder, item, isScrolling);
        }

        @Override
        public void notifyDataSetChanged() {
            //这里对Filter赋值，在Filter中顾及未空问题
            super.notifyDataSetChanged();
            // copyData is filled from the displayed data only while it is empty, so the first
            // non-empty data set becomes the filter's source and is not refreshed here afterwards.
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }

        protected class DataFilter extends Filter {
            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (TextUtils.isEmpty(prefix)) {
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // Prefix and header are both trimmed, stripped of spaces and lowercased, so "
                    // Li " matches "Zhang Li" ("li" is in "zhangli"); since both branches add the
                    // item, any substring match keeps it.
                    String prefixString = prefix.toString().trim().replace(" ", "").toLowerCase();
                    final int count = copyData.size();
                    final List<FilterData> newValues = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        FilterData mFilterData = copyData.get(i);
                        String headerString = mFilterData.getHeaderString().trim().replace(" ", "").toLowerCase();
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

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed data with the results, leaving copyData as it is, so
                // clearing the search box brings every saved item back.
                getAllData().clear();
                getAllData().addAll((List<T>) results.values);
                notifyDataSetChanged();
                if ((List<FilterData>) results.values != null)
                    ((List<FilterData>) results.values).size();
            }
        }
    }
}
