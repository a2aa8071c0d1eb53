/*
 * Shows a paged, searchable list of classes that leaves out any class whose id is in the list
 * passed with the intent, then acts on the chosen class according to the "code" extra.
 * loadDataAsync and loadSearchDataAsync each queue a Runnable on RESTUtil's executor. That
 * Runnable starts a Retrofit request, and its callback filters the rows, sets their initial
 * letters and hands them to the inherited adapter. In "CODE_JILV" mode a click posts the class on
 * EventBus and closes the screen. In "CODE_SCHOOL_LIVE" mode the first click fetches a JilvInfo
 * list, caches it in jilvInfoList and, when the query type is "apply", opens a bottom popup grid
 * whose choice starts LiveRecordActivity.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.fragment.BaseSidebarNoOderXListActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ImgUitl;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.DialogGenerator;
import com.zenvotra.estudent.ui.widget.CircleTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassAllSelectActivity extends BaseSidebarNoOderXListActivity {
    /**
     * Rows of the latest response after filtering. Each response replaces this with a fresh list,
     * and setOldData refills it from oldDatas.
     */
    private List<AllClassResp> mDatas;
    /**
     * Classes to leave out of every page, matched by id. initParams replaces it with the
     * "KEY_COURSE_DETAIL" extra, which may be null, so both filter loops check it before use.
     */
    private List<AllClassResp> classDatas = new ArrayList<>();
    /**
     * Icon background colours, picked per row by position modulo the array length.
     */
    private static final String[] CLASSROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    /**
     * JilvInfo list shown in the popup grid. It stays null until reqLiveList gets a non-null body,
     * and onItemClick reads null as "not fetched yet".
     */
    private List<JilvInfo> jilvInfoList = null;
    /**
     * Mode taken from the "code" extra. With any value other than "CODE_JILV" or
     * "CODE_SCHOOL_LIVE", a row click does nothing.
     */
    private String code;

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    /**
     * mDatas is created here so setOldData can clear it even before any response has arrived.
     */
    public ClassAllSelectActivity() {
        mDatas = new ArrayList<>();
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_classroom_refer_item;
    }

    @Override
    public <T extends FilterData> void fillAdapterData(com.velvatra.common.base.adapter.ViewHolder mHolder, T item,
            boolean isScrolling) {
        // Example: position 5 gives 5 % 4 = 1, so the icon uses "#9bd4b8", and the colours repeat
        // every four rows.
        int position = mHolder.getPosition();
        // 班级
        AllClassResp mData = (AllClassResp) item;
        CircleTextView mCircleTextView = (CircleTextView) mHolder.findViewById(R.id.classroom_icon);
        // The icon's big text is whatever StringUtil.getFirstChinese returns for the header
        // string; the same header string fills the row's text.
        mCircleTextView.isShowMoreWords(false).
                setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length])
                .setBigText(StringUtil.getFirstChinese(mData.getHeaderString())).drawView();
        mHolder.setText(R.id.classroom_special, mData.getHeaderString());
    }

    /**
     * Letter headers get no extra drawing in this list.
     */
    @Override
    protected void fillLetterHeader(com.velvatra.common.base.adapter.ViewHolder mHolder, String aboveLetter,
            String letter) {

    }

    /**
     * In "CODE_SCHOOL_LIVE" mode only the first click goes to the network. Later clicks, for any
     * class, reuse the cached jilvInfoList and go straight to showPop.
     */
    @Override
    public <T extends FilterData> void onItemClick(T item) {
        AllClassResp classItem = (AllClassResp) item;
        if ("CODE_JILV".equals(code) && jilvInfoList == null) {
            // The event carries the class under "KSY_DATA" with code "KEY_CLASS_ITEM", and
            // finish() then returns to the previous screen.
            EventBus.getDefault().post(initEventData(classItem));
            finish();
        }
        if ("CODE_SCHOOL_LIVE".equals(code)) {
            if (jilvInfoList == null) {
                reqLiveList(classItem);
            } else {
                showPop(classItem);
            }
        }
    }

    @Override
    public void initParams() {
        super.initParams();
        // KEY_QUERY_TYPE "apply" gives the title "班级列表" and any other value gives "更多班级". The same
        // extra later decides whether showPop shows anything.
        setMiddleTxt(getIntent().getStringExtra("KEY_QUERY_TYPE").equals("apply")
                ? "班级列表" : "更多班级");
        classDatas = (List) getIntent().getSerializableExtra("KEY_COURSE_DETAIL");
        code = getIntent().getStringExtra("code");
        // This registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DM.name(), UMengDataDistribution.ES_MAIN_DM.value());
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // The passed message is ignored, so every empty state shows the same fixed text asking the
        // user to set content on the PC side, with the no_set drawable.
        showCustomNoData("还没有设置内容哦～～\n快去PC端设置吧", 2, R.drawable.no_set);
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested; a later page is requested only while earlier pages have not
        // covered mTotal. Example: with mTotal 25 and pageSize 10, page 3 is requested because 25
        // > 20. Page 4 is not, because 25 > 30 is false, so the list is marked fully loaded and
        // null goes to the adapter.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new ClassListRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * Only loading further pages at the bottom is enabled; pull-to-refresh is off.
     */
    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void loadSearchDataAsync(int searchPage, int searchPageSize, String search) {
        // Same paging rule as loadDataAsync, applied to search pages.
        if (1 == searchPage || mTotal > (searchPage - 1) * searchPageSize) {
            RESTUtil.getRest().executeTask(new ClassSearchRunnable(searchPage, searchPageSize, search));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * Holds the page, size and search text so reqClassSearchList can run as a task passed to
     * RESTUtil's executeTask.
     */
    private class ClassSearchRunnable implements Runnable {
        private int nextPage;
        private int pageSize;
        private String searchS;

        private ClassSearchRunnable(int nextPage, int pageSize, String searchS) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.searchS = searchS;
        }

        @Override
        public void run() {
            reqClassSearchList(nextPage, pageSize, searchS);
        }
    }

    /**
     * Holds the page and size so reqClassList can run as a task passed to RESTUtil's executeTask.
     */
    private class ClassListRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private ClassListRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqClassList(nextPage, pageSize);
        }
    }

    /**
     * If showNetError reports a problem or no login is cached, no request is made and neither
     * callback runs. A response stores its total in searchTotal, filters and letters the rows, and
     * passes them to the adapter. Unlike reqClassList, it adds nothing to oldDatas, so search
     * results never enter the list that setOldData restores.
     */
    private void reqClassSearchList(final int nextPage, final int pageSize, String searchS) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp.getAccessToken(),searchS,2, pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<AllClassResp>>() {
            @Override
            public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofit) {
                // Starting from a fresh list means an error response or a missing body passes an
                // empty list to the final addDataToAdapter, not the previous page.
                mDatas = new ArrayList<>();
                if (response.isSuccess()) {
                    ListResp<AllClassResp> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        searchTotal = mBaseResp.getTotal();
                        // Example: a total of 25 on page 3 with page size 10 gives 25 < 30, so no
                        // further search page is loaded.
                        if (searchTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        LogUtils.e(mBaseResp.toString());
                        if (mBaseResp.getRows() != null) {
                            mDatas = mBaseResp.getRows();
                        }
                        if (mDatas != null && !mDatas.isEmpty()) {
                            // drop classes that are already in classDatas
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (classDatas != null) {
                                    for (int j = 0; j < classDatas.size(); j++) {
                                        if (mDatas.get(i).getId().equals(classDatas.get(j).getId())) {
                                            mDatas.remove(mDatas.get(i));
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Initial letters are set only on rows that survive the filter.
                            for (AllClassResp mData : mDatas) {
                                mData.setInitialLetter();
                            }
                        }
                    } else {
                        // With no body, null reaches the adapter here and an empty list reaches it
                        // again below.
                        addDataToAdapter(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                hideWaiting();
                addDataToAdapter(mDatas);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed call hides the waiting indicator, passes null to the adapter and only
                // logs the error.
                hideWaiting();
                addDataToAdapter(null);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }


    /**
     * Works like reqClassSearchList but without search text. It stores the total in mTotal and
     * appends each page to oldDatas.
     */
    private void reqClassList(final int nextPage, final int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest()
                .getService("uc");
        Call<ListResp<AllClassResp>> mCall = mRestService.getAllClass(mLoginResp.getAccessToken(), 2, pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<AllClassResp>>() {
            @Override
            public void onResponse(Response<ListResp<AllClassResp>> response,
                                   Retrofit retrofit) {
                mDatas = new ArrayList<>();
                if (response.isSuccess()) {
                    ListResp<AllClassResp> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        mTotal = mBaseResp.getTotal();
                        // Example: mTotal 25 with page 2 and page size 10 gives 25 < 20, which is
                        // false, so further pages may still load.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        LogUtils.e(mBaseResp.toString());
                        if (mBaseResp.getRows() != null) {
                            mDatas = mBaseResp.getRows();
                        }
                        if (mDatas != null && !mDatas.isEmpty()) {
                            // drop classes that are already in classDatas
                            for (int i = 0; i < mDatas.size(); i++) {
                                if (classDatas != null) {
                                    for (int j = 0; j < classDatas.size(); j++) {
                                        if (mDatas.get(i).getId().equals(classDatas.get(j).getId())) {
                                            mDatas.remove(mDatas.get(i));
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            for (AllClassResp mData : mDatas) {
                                mData.setInitialLetter();
                            }
                        }
                    } else {
                        addDataToAdapter(null);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                hideWaiting();
                addDataToAdapter(mDatas);
                // oldDatas collects every unsearched page, so setOldData can restore the full list
                // after a search.
                oldDatas.addAll(mDatas);
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                addDataToAdapter(null);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }


    @Override
    protected void setOldData() {
        mDatas.clear();
        mDatas.addAll(oldDatas);
        getAdapter().setData(mDatas);
    }

    /**
     * Builds the event posted in "CODE_JILV" mode; the key names are used exactly as written.
     */
    private DataChanged<Bundle> initEventData(AllClassResp item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("code", "KEY_CLASS_ITEM");
        mBundle.putSerializable("KSY_DATA", item);
        return new DataChanged<>(mBundle);
    }


    /**
     * Shows the popup only when KEY_QUERY_TYPE is "apply"; otherwise nothing appears. The window
     * is dimmed to 0.5 while the popup is open. The dismiss listener restores 1 on any dismissal,
     * whether from a grid choice, the button or another close.
     */
    private void showPop(final AllClassResp classItem) {
        if (getIntent().getStringExtra("KEY_QUERY_TYPE").equals("apply")) {
            DialogGenerator.showBottomPopupWindow(getActivity(), R.layout.dialog_jilv_pop,
                    new DialogGenerator.OnEventListener<PopupWindow>() {
                        @Override
                        public void eventListener(View parentView, final PopupWindow window) {
                            backgroundAlpha(0.5f);
                            GridView mGraidView = (GridView) parentView.findViewById(R.id.jilv_gridview);
                            MyGrideAdapter myGridAdapter = new MyGrideAdapter(getContext());
                            mGraidView.setAdapter(myGridAdapter);
                            myGridAdapter.setData(jilvInfoList);
                            mGraidView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    window.dismiss();
                                    if ("CODE_JILV".equals(code)) {
                                        Intent intent = new Intent(getContext(), JilvRecordActivity.class);
                                        intent.putExtra("KEY_CLASS_ITEM", classItem);
                                        // The grid position indexes jilvInfoList directly, which
                                        // matches because the adapter was given that same list.
                                        intent.putExtra("KEY_JILV_ITEM", (Serializable) jilvInfoList.get(position));
                                        startActivity(intent);
                                    } else if ("CODE_SCHOOL_LIVE".equals(code)) {
                                        Intent intent = new Intent(getContext(), LiveRecordActivity.class);
                                        intent.putExtra("KEY_CLASS_ITEM", classItem);
                                        intent.putExtra("KEY_JILV_ITEM", (Serializable) jilvInfoList.get(position));
                                        startActivity(intent);
                                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_SHJC_POP_ITEM_CLICK.name(),
                                                UMengDataDistribution.ES_MODULE_SHJC_POP_ITEM_CLICK.value());
                                    }
                                }
                            });
                            TextView jilvBttn = (TextView) parentView.findViewById(R.id.jilv_bttn);
                            jilvBttn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    window.dismiss();
                                }
                            });
                            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    backgroundAlpha(1f);
                                }
                            });
                        }
                    });


        }
    }

    /**
     * Grid adapter showing one icon and one value text for each JilvInfo entry in the popup.
     */
    public class MyGrideAdapter extends BaseAdapter {

        private Context context;

        private List<JilvInfo> list = new ArrayList<>();

        public MyGrideAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Keeps the given list itself rather than a copy, then tells the grid to redraw.
         */
        public void setData(List data) {
            this.list = data;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item id is 0, so cells are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call; only the inflated view is reused through
            // convertView, and the holder just gathers its two child views.
            ViewHolder holder = new ViewHolder();
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.item_jilv_layout, null);
            }
            holder.jilvImg = (CircleImageView) convertView.findViewById(R.id.jilv_item_img);
            holder.jilvText = (TextView) convertView.findViewById(R.id.jilv_item_text);
            // An icon starting with "data:image" is decoded into a bitmap by ImgUitl; any other
            // value is loaded as a URL through Picasso. A null icon leaves the image view as it
            // was.
            if (list.get(position).getIcon() != null) {
                if (list.get(position).getIcon().startsWith("data:image")) {
                    Bitmap bitmap = ImgUitl.stringToBitmap(list.get(position).getIcon());
                    holder.jilvImg.setImageBitmap(bitmap);
                } else {
                    PicassoUtil.getPicasso(getContext()).loadIconUrl(list.get(position).getIcon(), holder.jilvImg);
                }
            }
            holder.jilvText.setText(list.get(position).getValue());

            return convertView;
        }

        private class ViewHolder {
            CircleImageView jilvImg;
            TextView jilvText;
        }
    }

    /**
     * showWaiting runs first, so each early exit must call hideWaiting. A success with a non-null
     * body caches the list and opens the popup. A null body shows a toast saying the class is not
     * included in the hygiene inspection. A failure only logs.
     */
    private void reqLiveList(final AllClassResp classItem) {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }

        RESTService mRestService = RESTUtil.getRest()
                .getServiceAt8083("daily");
        Call<List<JilvInfo>> mCall = mRestService.getLiveList(mLoginResp.getAccessToken(),
                "1", null);
        mCall.enqueue(new retrofit.Callback<List<JilvInfo>>() {
            @Override
            public void onResponse(Response<List<JilvInfo>> response, Retrofit retrofit) {

                hideWaiting();
                if (response.isSuccess()) {
                    // The body is stored before the null check, so a null body leaves jilvInfoList
                    // null and the next click fetches again.
                    jilvInfoList = response.body();
                    if (jilvInfoList != null) {
                        showPop(classItem);
                    } else {
                        showToast("该班级没有纳入卫生检查");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }


    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initParams so EventBus no longer holds this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a selection event holding the id, the name under "KEY_RESULT" and the query type
     * "class".
     */
    private DataChanged<Bundle> initEventData(String id, String name) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_ID", id);
        mBundle.putString("KEY_RESULT", name);
        mBundle.putString("KEY_QUERY_TYPE", "class");
        return new DataChanged<>(mBundle);
    }

    @Override
    public void tryLoadDataAgin() {
        loadData();
    }

}
