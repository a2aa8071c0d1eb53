/*
 * Runs a course search screen: it shows saved search history and hot keywords, loads course ranks
 * to build a title strip and a rank popup, and runs a search when the user picks a history item, a
 * hot item, the keyboard search action, a tab or a popup row. Each search hides the history and
 * hot panels and replaces the content container with a new VeduSearchFragment. The fragment's
 * arguments carry the query, columnType, rankId and mCategoryId. The fragment reports its hit
 * count back through searchNum. History is kept in SharedPreferences as a JSON array, newest
 * first, and the keyboard path caps it at ten entries.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduKeyword;
import com.velvatra.common.http.model.VeduRanks;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.velvatra.veducloud.main.adapter.DynamicLoadingLayout;
import com.velvatra.veducloud.main.adapter.DynamicOnItemClickListener;
import com.velvatra.veducloud.main.adapter.SearchItemAdapter;
import com.velvatra.veducloud.main.ui.frgment.VeduSearchFragment;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewVeduSearchActivity extends BaseActivity implements View.OnClickListener, VeduSearchFragment.OnSearchListener {
    /**
     * Static so the static closeBoard can reach the text field; onDestroy clears it only while it
     * still points at this instance's view.
     */
    private static EditText vedu_search_editview;
    private TextView closeTv;
    private LinearLayout llyt_search_history;
    private LinearLayout llyt_vedu_hot_content;
    private DynamicLoadingLayout historyData;
    private DynamicLoadingLayout hotData;
    private SearchItemAdapter historyAdapter;
    private SearchItemAdapter hotAdapter;
    private List<String> hotList = new ArrayList<>();
    private TextView clearTv;
    private LinearLayout llyt_vedu_search_content;
    private LinearLayout llyt_search_content;
    private TextView numberTv;
    private mBaseAdapter adapter;
    private ListView mProvinceListView;
    private PopupWindow mPopWindow;
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    private String search;
    private MagicIndicator magicIndicator;
    private TextView classifyTv;
    /**
     * Parsed from the "KEY_LEAVE_ID" string extra and passed to every fragment as an int under the
     * same key.
     */
    private int columnType;
    /**
     * Zero until ranks load. It is then set from the first rank, a tapped tab or a popup row, and
     * fragmentReplace reads it.
     */
    private int rankId;
    private ScrollView tab_indicator_layout;
    private String mCategoryId;
    /**
     * Handles a row picked in the rank popup; the position indexes the popup adapter's data, which
     * showPopView filled from veduRankses. The search reuses the last value stored in search, not
     * the current text in the field.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mProvinceListView) {                      // 分类列表的Item点击事件
                mPopWindow.dismiss();
                rankId = adapter.getAllData().get(position).getRankId();
                classifyTv.setText(adapter.getAllData().get(position).getName());
                visibleView();
                VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                fragmentReplace(search, veduSearchFragment);
            }
        }
    };
    /**
     * Replaced wholesale by each rank response and possibly set to null by a null body; tab index
     * and popup position both index into it.
     */
    private List<VeduRanks> veduRankses = new ArrayList<>();

    /**
     * No top or top-center layout resource is supplied (0), and their view-created callbacks below
     * are left empty; the screen comes from centerLayoutId.
     */
    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_vedu_search_new_stu_layout;
    }

    @Override
    public void onTopViewCreated(View contentView) {

    }

    @Override
    public void onTopCenterViewCreated(View contentView) {

    }

    /**
     * Binds views and routes the close, clear and classify taps to onClick, then records an
     * analytics event using the enum's name and value.
     */
    @Override
    public void onCenterViewCreated(View contentView) {
        vedu_search_editview = (EditText) findViewById(R.id.vedu_search_editview);
        closeTv = (TextView) findViewById(R.id.tv_search_close);
        closeTv.setOnClickListener(this);
        llyt_search_history = (LinearLayout) findViewById(R.id.llyt_search_history);
        llyt_vedu_hot_content = (LinearLayout) findViewById(R.id.llyt_vedu_hot_content);
        historyData = (DynamicLoadingLayout) findViewById(R.id.dllayout_search_tags);
        hotData = (DynamicLoadingLayout) findViewById(R.id.dllayout_search_tags_hot);
        clearTv = (TextView) findViewById(R.id.tv_vedu_search_clear);
        clearTv.setOnClickListener(this);
        llyt_search_content = (LinearLayout) findViewById(R.id.llyt_search_content);
        numberTv = (TextView) findViewById(R.id.tv_search_number);
        classifyTv = (TextView) findViewById(R.id.tv_classify_arrow);
        classifyTv.setOnClickListener(this);
        llyt_vedu_search_content = (LinearLayout) findViewById(R.id.llyt_vedu_search_content);
        tab_indicator_layout = (ScrollView) findViewById(R.id.tab_indicator_layout);
        magicIndicator = (MagicIndicator) findViewById(R.id.tab_indicator);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_TAB_SEARCH.name(), UMengDataDistribution.ES_EDU_TAB_SEARCH.value());
    }

    /**
     * Builds the tab strip from mPageTitleList; it is called only after ranks arrive, so the
     * titles already exist.
     */
    private void initMagicIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pxWidthPixels = dm.widthPixels;                 // 计算屏幕的宽度所用
        // Screen width in dp, used to split the strip; for example, 1080 px at density 3 gives 360
        // dp.
        int pmWidthPixels = UIUtil.px2dip(this, pxWidthPixels);     // 转换为dp，用于计算标题宽度
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Teacher clients get large scaling titles that keep the same colour when
                // selected; other clients get colour-flip titles that turn green when selected.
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

                // The strip drives itself here: selected, scrolled to offset 0 and idle state are
                // pushed in by hand so the tapped title shows as selected.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(0);
                        if (veduRankses != null) {
                            search = vedu_search_editview.getText().toString();
                            // Titles were added in veduRankses order, so the tab index picks the
                            // matching rank; the search text is re-read from the field first.
                            rankId = veduRankses.get(index).getRankId();
                            visibleView();
                            VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                            veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                            fragmentReplace(search, veduSearchFragment);
                        }
                    }
                });

                // With more than four titles, adjust mode is off and each title is a quarter of
                // the screen wide, so the strip scrolls (360 dp gives 90 dp each). With four or
                // fewer, adjust mode is on and the width is split evenly (3 titles gives 120 dp
                // each, by integer division).
                if (mPageTitleList.size() > 4) {
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, pmWidthPixels / 4));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, pmWidthPixels / mPageTitleList.size()));
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator line is drawn under the selected title.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    @Override
    public void onActivityCreated() {
        // Integer.parseInt throws if the extra is missing or not numeric, so callers must supply
        // "KEY_LEAVE_ID" as a digit string.
        columnType = Integer.parseInt(getIntent().getStringExtra("KEY_LEAVE_ID"));
        mCategoryId = getIntent().getStringExtra("KEY_LEAVE_TYPE");
        // Hot keywords and ranks are requested through RESTUtil's executor; their callbacks fill
        // hotList, veduRankses and the tab strip later.
        RESTUtil.getRest().executeTask(reqKeyWordRunnable);
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
        // 历史记录
        final List<String> history = getHistoryArray(getActivity());
        historyAdapter = new SearchItemAdapter(getContext(), history);
        historyData.setAdapter(historyAdapter);
        // getHistoryArray returns an empty list rather than null, so the block is hidden when
        // nothing was saved.
        if (history != null && !history.isEmpty()) {
            llyt_search_history.setVisibility(View.VISIBLE);
            historyAdapter.setData(history);
        } else {
            llyt_search_history.setVisibility(View.GONE);
        }
        // Tapping a history item fills the field and searches with that text. It does not reorder
        // or save history, and the search field keeps its previous value.
        historyData.setOnItemClickListener(new DynamicOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) historyAdapter.getItem(position);
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                vedu_search_editview.setText(item);
                visibleView();
                VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                fragmentReplace(item, veduSearchFragment);
            }
        });
        // 热门课程
        hotAdapter = new SearchItemAdapter(getContext(), hotList);
        hotData.setAdapter(hotAdapter);
        // Same flow as history taps, using the hot keyword as the query.
        hotData.setOnItemClickListener(new DynamicOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) hotAdapter.getItem(position);
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                vedu_search_editview.setText(item);
                visibleView();
                VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                fragmentReplace(item, veduSearchFragment);
            }
        });

        vedu_search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; other actions return false
                // so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = vedu_search_editview.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        // Moves a repeated query to the front instead of duplicating it. If more
                        // than nine entries remain, the value at index 9 is removed. For example,
                        // ten stored entries plus a new query become nine, then ten after the
                        // prepend.
                        historyAdapter.getAllData().remove(search);
                        if (historyAdapter.getAllData().size() > 9) {
                            historyAdapter.getAllData().remove(historyAdapter.getAllData().get(9));
                        }
                        historyAdapter.addDataToFirst(search);
                        // Persists the full list in adapter order, so index 0 stays the most
                        // recent search.
                        saveHistoryArray(getActivity(), historyAdapter.getAllData());
                        visibleView();
                        VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                        veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                        fragmentReplace(search, veduSearchFragment);
                    } else {
                        // An empty query shows a toast asking for a keyword and still consumes the
                        // action.
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 保存搜索历史记录，在用户点击"搜索"按钮时调用
     */
    public static void saveHistoryArray(Context context, List<String> history) {
        // The preference file and key share the name "veduhistory". History is stored there as one
        // JSON array string.
        SharedPreferences sp = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        // Entries are appended in list order, so the stored array keeps newest-first order; an
        // empty list saves as "[]".
        JSONArray array = new JSONArray();

        for (String str : history) {
            array.put(str);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("veduhistory", array.toString());
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * 得到搜索历史数据，排名按最近一次搜索时间
     */
    public static List<String> getHistoryArray(Context context) {
        // 首先读取搜索历史
        SharedPreferences sp = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        // A missing key falls back to "[]", giving an empty list. A parse error is printed, and
        // the entries read before it are returned. The result is never null.
        List<String> resArray = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(sp.getString("veduhistory", "[]"));
            for (int i = 0; i < array.length(); i++) {
                resArray.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    /**
     * Each search gets a fresh fragment carrying the query under "ease_search" and the current
     * columnType, rankId and mCategoryId. replace swaps out the previous result fragment. No
     * back-stack entry is added.
     */
    private void fragmentReplace(String search, VeduSearchFragment veduSearchFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle data = new Bundle();
        data.putString("ease_search", search);
        data.putInt("KEY_LEAVE_ID", columnType);
        data.putInt("KEY_ID", rankId);
        data.putString("KEY_LEAVE_TYPE", mCategoryId);
        veduSearchFragment.setArguments(data);
        fragmentTransaction.replace(R.id.llyt_vedu_search_content, veduSearchFragment);
        fragmentTransaction.commit();
    }

    /**
     * Switches the screen from the landing panels (history and hot) to the result panel.
     */
    private void visibleView() {
        llyt_search_history.setVisibility(View.GONE);
        llyt_vedu_hot_content.setVisibility(View.GONE);
        llyt_search_content.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the input method is inactive or the field has been cleared by onDestroy;
     * otherwise it hides the keyboard using the field's window token.
     */
    public static void closeBoard(Context mcontext) {
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && vedu_search_editview != null) {
            imm.hideSoftInputFromWindow(vedu_search_editview.getWindowToken(), 0);   //隐藏键盘
        }
    }

    /**
     * Dispatches on view id: close hides the keyboard and finishes, clear asks for confirmation,
     * and the classify label opens the rank popup.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search_close) {
            closeBoard(getContext());
            finish();
        } else if (id == R.id.tv_vedu_search_clear) {
            showClearPopup();
        } else if (id == R.id.tv_classify_arrow) {
            showPopView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance of this activity from losing its static field
        // when an older one is destroyed.
        if (vedu_search_editview == findViewById(R.id.vedu_search_editview)) {
            vedu_search_editview = null;
        }
    }

    private void showClearPopup() {
        // On chooseOne the history panel is hidden, the adapter list is emptied and redrawn, and
        // the empty list is saved, which stores "[]".
        FunctionShowPopupWindow mShowPopupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseOne() {
                super.chooseOne();
                llyt_search_history.setVisibility(View.GONE);
                historyAdapter.getAllData().clear();
                historyAdapter.notifyDataSetChanged();
                saveHistoryArray(getActivity(), historyAdapter.getAllData());
            }
        };
        mShowPopupWindow.setTitle("清空");
        mShowPopupWindow.setContent("你确定要清空搜索记录吗");
        mShowPopupWindow.setBtn1("清空");
        mShowPopupWindow.setBtn2("保留");
        // Casts getContext() to Activity to anchor the popup on the window's decor view, so the
        // context must be an Activity.
        mShowPopupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Each call inflates a new list, adapter and popup and stores them in the fields itemListener
     * reads. The rows come from veduRankses as it stands at that moment.
     */
    private void showPopView() {
        //初始化popwindow
        View contentView = View.inflate(getContext(), R.layout.vedu_select_classify_popupwindow, null);
        mProvinceListView = (ListView) contentView.findViewById(R.id.province);
        adapter = new mBaseAdapter(mProvinceListView, R.layout.vedu_popup_item_choose);
        mProvinceListView.setAdapter(adapter);
        adapter.addData(veduRankses);
        // The 400 by 610 constructor size is overridden to full screen right after.
        mPopWindow = new PopupWindow(contentView, 400, 610);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Outside-touchable plus a background drawable lets the popup close on an outside touch or
        // back press; focusable routes key events to it.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.showAtLocation(NewVeduSearchActivity.this.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mProvinceListView.setOnItemClickListener(itemListener);
    }

    /**
     * 搜索Vedu数目填充
     */
    @Override
    public void searchNum(int number) {
        if (number > 0) {
            classifyTv.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.VISIBLE);
            tab_indicator_layout.setVisibility(View.VISIBLE);
            numberTv.setVisibility(View.VISIBLE);
            numberTv.setText("共" + number + "门相关课程");
            llyt_search_content.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            classifyTv.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.GONE);
            tab_indicator_layout.setVisibility(View.GONE);
            numberTv.setVisibility(View.INVISIBLE);
            llyt_search_content.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
        }
    }

// 子线程线程请求课程的年级
    private class VeduRunksRunnable implements Runnable {

        @Override
        public void run() {
            reqRunksTags();

        }
    }

    // 请求课程分级的标签
    private void reqRunksTags() {
        // Without a cached login the request is skipped, leaving veduRankses empty and the tab
        // strip unbuilt.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<VeduRanks>> mCall = mRestService.getRanks(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduRanks>>() {
            @Override
            public void onResponse(Response<List<VeduRanks>> response, Retrofit retrofit) {
                // Resets veduRankses before reading the body; a successful but null body leaves it
                // null, which the later null checks allow for.
                veduRankses = new ArrayList<>();
                if (response.isSuccess()) {
                    veduRankses = response.body();
                    if (veduRankses != null && !veduRankses.isEmpty()) {
                        // The first rank becomes the default filter and the label text. Its name
                        // is appended to mPageTitleList along with every other rank name before
                        // the strip is built.
                        rankId = veduRankses.get(0).getRankId();
                        classifyTv.setText(veduRankses.get(0).getName());
                        for (int i = 0; i < veduRankses.size(); i++) {
                            mPageTitleList.add(veduRankses.get(i).getName());
                        }
                        initMagicIndicator();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }


    //子线程线程请求热门课程信息
    Runnable reqKeyWordRunnable = new Runnable() {
        @Override
        public void run() {
            reqKeyWord();
        }
    };

    //请求热门课程信息
    private void reqKeyWord() {
        // Same login precondition as the rank request: without a cached LoginResp, hot keywords
        // are never loaded.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduServiceVersion1("keyword");
        Call<ListResp<VeduKeyword>> mCall = mRestService.getHotKeyWord(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<VeduKeyword>>() {
            @Override
            public void onResponse(Response<ListResp<VeduKeyword>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<VeduKeyword> keywordListResp = response.body();
                    // No rows hides the hot section entirely; otherwise the keywords feed the list
                    // the hot adapter was built with.
                    if (keywordListResp.getRows().isEmpty()) {
                        llyt_vedu_hot_content.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < keywordListResp.getRows().size(); i++) {
                            // Inserting at index i puts the server rows first, in server order,
                            // ahead of anything hotList already held.
                            hotList.add(i, keywordListResp.getRows().get(i).getKeyword());
                        }
                        hotAdapter.setData(hotList);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    // 适配器
    private class mBaseAdapter extends CommonAdapter<VeduRanks> {

        public mBaseAdapter(AbsListView mAbsListView, int itemLayoutResId) {
            super(mAbsListView, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, VeduRanks item, boolean isScrolling) {
            mHolder.setText(R.id.tv_choose, item.getName());
            if (classifyTv.getText().toString().equals(item.getName())) {
                // Student clients get the student green highlight, all others the zone colour;
                // rows whose names do not match use the normal text colour.
                mHolder.setTextColor(R.id.tv_choose, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
            } else {
                mHolder.setTextColor(R.id.tv_choose, getResources().getColor(R.color.text_color_02));
            }
        }
    }
}
