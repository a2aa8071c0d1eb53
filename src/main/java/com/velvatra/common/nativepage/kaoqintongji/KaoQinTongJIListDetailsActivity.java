/*
 * Shows one person's attendance detail in four tabs, for late arrival, early leave, absence and
 * leave, and tailors the tab names, title and row fields to an identity label passed in the
 * launching intent. initParams reads the intent, builds the tab titles and indicator, and starts
 * the first load. Each load calls a REST endpoint picked by the selected tab and fills the
 * adapter. Tab clicks reset the list and load again. A request sequence number makes sure only the
 * newest response updates the list, and the adapter reads typeFlag and clickIndex each time it
 * binds a row.
 */
package com.velvatra.common.nativepage.kaoqintongji;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.bean.KaoQinTongJIListEntity;
import com.velvatra.common.bean.KaoQinTongJIListPostEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 考勤统计 - 列表界面 - 详情
 **/
public class KaoQinTongJIListDetailsActivity extends BaseTitleActivity {

    //view
    private MagicIndicator magicIndicator;
    /**
     * Vertical list for the current tab's rows; it is hidden and the no-data block shown whenever
     * the adapter holds no rows.
     */
    private RecyclerView single_rv;
    /**
     * Empty-state block, toggled against single_rv after every successful or error response.
     */
    private LinearLayout list_nodata_layout;
    /**
     * Starts with a generic empty message; an empty response replaces it with the tab title
     * followed by that message.
     */
    private TextView list_nodata_tv;

    //adapter
    private BaseQuickAdapter baseQuickAdapter;

    //data
    private KaoQinTongJIListEntity listItemEntity;//列表的某一条数据
    /**
     * Search conditions from the previous screen; when absent the time range stays 0 and the name
     * filter stays null in the request.
     */
    private KaoQinTongJIListPostEntity queryEntity;//query
    /**
     * Holds one of four identity labels; it selects the tab set, the title text and the field
     * layout in convert. It stays empty until initParams sets it, and any other label yields no
     * tabs.
     */
    private String typeFlag = "";//身份类型  中文
    /**
     * Tab titles in the same order as clickIndex, so index 0 is late, 1 early leave, 2 absence and
     * 3 leave; convert and reqTandSTabGetData depend on this order.
     */
    private ArrayList<String> mPageTitleList = new ArrayList<>();//tab
    /**
     * Selected tab, 0 to 3; it is read both when choosing the endpoint and when binding each row,
     * so it must be set before a load starts.
     */
    private int clickIndex = 0;//tab 选中第几个
    private KaoQinTongJIListDetailsEntity clickItemEntity;
    /**
     * Running serial number shown before each row; it is reset to 0 on every tab click and
     * advanced once per row received.
     */
    private int listIndex = 0;//list 序号 index
    /**
     * Incremented for each request. Only the response of the latest request is applied.
     */
    private volatile int requestSeq = 0;
    /**
     * Rows of the latest successful response; a non-empty response points this field at the
     * response's own row list.
     */
    private List<KaoQinTongJIListDetailsEntity> listData;
    /**
     * Collects every row received across all tabs and loads; the shown code only appends to it.
     */
    private List<KaoQinTongJIListDetailsEntity> httpData;//已加载过的数据源

    /**
     * Start of the queried time range, copied from queryEntity and sent with each request.
     */
    private long postStartTime;
    private long postEndTime;
    /**
     * Name filter sent with each request; null when no search conditions were passed in.
     */
    private String postName; //搜索关键字filter

    /**
     * Layout whose tab indicator, list and no-data ids are looked up in onCenterViewCreated.
     */
    @Override
    public int centerLayoutId() {
        return R.layout.activity_kaoqingtongji_listdetails_layout;
    }

    /**
     * The left title action closes the screen.
     */
    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * The right title action is hidden in onCenterViewCreated, so a click here does nothing.
     */
    @Override
    public void rightClick(View v) {
        //return empty
    }

    @Override
    public void onOtherClick(View v) {
        //return empty
    }

    /**
     * Binds the indicator, list and empty-state views and builds the row adapter over listData.
     */
    @Override
    public void onCenterViewCreated(View view) {
        hideRight();

        magicIndicator = (MagicIndicator) view.findViewById(R.id.tab_indicator);
        single_rv = (RecyclerView) view.findViewById(R.id.sing_rv);

        listData = new ArrayList<>();
        httpData = new ArrayList<>();

        // The binding code reads typeFlag and clickIndex at bind time rather than storing them in
        // the rows, so a row is rendered for whichever tab is selected when it is bound. A row has
        // three areas: a first line (text_one), a second line (text_two) and a horizontal pair
        // (text_h_one and text_h_two). Each case sets some of their texts and shows or hides each
        // area.
        baseQuickAdapter = new BaseQuickAdapter<KaoQinTongJIListDetailsEntity, BaseViewHolder>(R.layout.item_kaoqingtongjilist_details_layout, listData) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, KaoQinTongJIListDetailsEntity item) {
                // Serial plus an enumeration comma, for example "3、"; a null serial leaves only
                // the comma.
                baseViewHolder.setText(R.id.item_kqtjd_xh, DataConvertUtils.StringIsNullConvert(item.getXuHao(), "") + "、");//序号和顿号

                //设置 文字标题和时间 显示隐藏
                if (typeFlag.equals("校领导") || typeFlag.equals("班主任")) {
                    if (clickIndex == 0) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(),
                                "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.
                                getLongToStirngTime(item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        // The same absent-length field holds minutes late here, minutes early in
                        // tab 1, absence length in tab 2 and leave length in tab 3.
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "迟到分钟数：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 1) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(),
                                "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.
                                getLongToStirngTime(item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "早退分钟数：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 2) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(),
                                "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "旷工时长：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 3) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.
                                getLongToStirngTime(item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "姓名：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "请假时长：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    }
                } else if (typeFlag.equals("教师")) {
                    if (clickIndex == 0) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "迟到分钟数：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 1) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "早退分钟数：");
                        // Unlike the other cases, a missing value here displays "0" instead of
                        // "--".
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "0"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 2) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "旷工时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
                    } else if (clickIndex == 3) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "请假时长：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
                    }
                } else if (typeFlag.equals("学生")) {
                    if (clickIndex == 0) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "迟到分钟数：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 1) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "打卡时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two, "早退分钟数：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_h_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
                    } else if (clickIndex == 3) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "请假时长：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(item.getAbsentLen(), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
                    } else if (clickIndex == 2) {
                        baseViewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--"));

                        // Students see an absence-from-class label where teachers see an
                        // absence-from-work label.
                        baseViewHolder.setText(R.id.item_kqtjd_text_two, "旷课时间：");
                        baseViewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime
                                (item.getActionTimeLong()), "--"));

                        baseViewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                        baseViewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
                    }
                }
            }
        };

        // Attaches the adapter to the list through the project's recycler helper.
        RvHelper.initRecyclerViewV(getContext(), single_rv, baseQuickAdapter);

        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        // Default empty text shown before any response arrives.
        list_nodata_tv.setText("暂时还没有内容哦");
    }

    @Override
    public void setListener() {
        //return empty
    }

    /**
     * Reads the intent extras in a fixed order: the selected list entity, then the identity label,
     * then the search conditions. If the entity or the label is missing, the method returns before
     * any tabs are built or any request is made.
     */
    @Override
    public void initParams() {
        listItemEntity = (KaoQinTongJIListEntity) getIntent().getSerializableExtra("KEY_KAOQINGTONGJI_ITEM");

        if (listItemEntity == null) {
            return;
        }

        //身份类型 - 页面上按身份类型区分显示
        if (getIntent().getStringExtra("KEY_TYPE") == null) {
            return;
        }

        // Read only after the null check above, so the equals calls below cannot hit a null label.
        typeFlag = getIntent().getStringExtra("KEY_TYPE");
        //搜索条件
        queryEntity = (KaoQinTongJIListPostEntity) getIntent().getSerializableExtra("KEY_KAOQINGTONGJI_POST_DATA");

        //设置 middle title
        if (typeFlag.equals("校领导") || typeFlag.equals("班主任")) {
            setMiddleTxt(listItemEntity.getAccountName()+" - 考勤详情");
        } else {
            setMiddleTxt("考勤详情");//默认
        }

        //初始化tab
        if (typeFlag.equals("校领导") || typeFlag.equals("教师")) {
            mPageTitleList.add("迟到记录");
            mPageTitleList.add("早退记录");
            mPageTitleList.add("旷工记录");
            mPageTitleList.add("请假记录");
        } else if (typeFlag.equals("学生") || typeFlag.equals("班主任")) {
            mPageTitleList.add("迟到记录");
            mPageTitleList.add("早退记录");
            mPageTitleList.add("旷课记录");
            mPageTitleList.add("请假记录");
        }
        // Runs after the titles are added, so the navigator sees the full tab count when it is
        // attached.
        initMagicIndicator();

        //赋默认值
        if (queryEntity != null) {
            postStartTime = queryEntity.getPostStartTime();
            postEndTime = queryEntity.getPostEndTime();
            postName = queryEntity.getEd_Name();
        }

        // First load, for tab 0, because clickIndex starts at 0.
        RESTUtil.getRest().executeTask(new mTabGetDataRunnable());

    }

    /**
     * Nothing to do here; loading starts from initParams.
     */
    @Override
    public void setData() {
        //return empty
    }

    /**
     * 初始化 mi tab
     **/
    private void initMagicIndicator() {
        // Screen width in pixels, converted to dp below so that tab widths can be given in dp.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int widthPixels = dm.widthPixels;
        int screenWidthDp = UIUtil.px2dip(this, widthPixels);

        // Tabs are driven by hand, without a ViewPager; selection state is pushed into the
        // navigator in each title's click handler.
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the live title list, so an unmatched identity label gives zero tabs.
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new index is stored first so the request and later row binding both
                        // use it. The three navigator calls then show the selection and settle it
                        // without a pager. Resetting listIndex restarts numbering at 1. Clearing
                        // the adapter removes the old tab's rows while the new request runs.
                        clickIndex = index;
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                        listIndex = 0;
                        baseQuickAdapter.getData().clear();
                        baseQuickAdapter.notifyDataSetChanged();

                        // Starts a fresh load, which also moves requestSeq on, so a late reply for
                        // the previous tab is ignored.
                        RESTUtil.getRest().executeTask(new mTabGetDataRunnable());
                    }
                });

                // With four tabs on a 360 dp screen each title is 360 / 4 = 90 dp wide and the
                // navigator adjusts them to fill the row. Above four tabs each stays a quarter of
                // the screen and the row can scroll.
                if (mPageTitleList.size() > 4) {
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, screenWidthDp / 4));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, screenWidthDp / mPageTitleList.size()));
                }

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No underline indicator; only the title colour shows the selection.
                return null;
            }
        });

        // Hands the configured navigator to the indicator view, which then asks the adapter for
        // titles.
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * 处理tab切换时 添加模拟数据
     **/
    private void disposeTabAddContent(KaoQinTongJIListDetailsEntity entity, int index) {
        listData.clear();
        baseQuickAdapter.getData().clear();
        single_rv.removeAllViews();

        if (index == 0) {
            for (int i = 0; i < 1; i++) {
                listData.add(new KaoQinTongJIListDetailsEntity());
            }
            baseQuickAdapter.notifyDataSetChanged();
        } else if (index == 1) {
            for (int i = 0; i < 2; i++) {
                listData.add(new KaoQinTongJIListDetailsEntity());
            }
            baseQuickAdapter.notifyDataSetChanged();
        } else if (index == 2) {
            for (int i = 0; i < 3; i++) {
                listData.add(new KaoQinTongJIListDetailsEntity());
            }
            baseQuickAdapter.notifyDataSetChanged();
        } else if (index == 3) {
            for (int i = 0; i < 4; i++) {
                listData.add(new KaoQinTongJIListDetailsEntity());
            }
            baseQuickAdapter.notifyDataSetChanged();
        }

        if (baseQuickAdapter.getData().size() > 0) {
            list_nodata_layout.setVisibility(View.GONE);
            single_rv.setVisibility(View.VISIBLE);
        } else {
            list_nodata_layout.setVisibility(View.VISIBLE);
            single_rv.setVisibility(View.GONE);
        }

    }

    /**
     * ---------------------------------------------------------接口请求 - 相关开始--------------------------------------------------
     **/
    /**
     * 迟到record 早退record 旷工/旷课record 请假record
     **/
    private void reqTandSTabGetData() {

        // The cached login response supplies the access token for the request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        // Returns early when showNetError reports true, so no request is sent and requestSeq is
        // not advanced.
        if (showNetError()) {
            return;
        }

        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        Call<ListResp<KaoQinTongJIListDetailsEntity>> mCall = null;

        // Endpoint by tab: 0 late, 1 early leave, 2 absence, 3 leave.
        if (clickIndex == 0) {
            // Fixed page 1 with size 1000, so a single request is meant to return the whole record
            // list.
            mCall = mRestService.getTandSListData_cd_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, 1, 1000, mLoginResp.getAccessToken());
        } else if (clickIndex == 1) {
            mCall = mRestService.getTandSListData_zt_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, 1, 1000, mLoginResp.getAccessToken());
        } else if (clickIndex == 2) {
            mCall = mRestService.getTandSListData_kg_and_kk_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, 1, 1000, mLoginResp.getAccessToken());
        } else if (clickIndex == 3) {
            mCall = mRestService.getTandSListData_qj_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, 1, 1000, mLoginResp.getAccessToken());
        }

        // Each new request takes the next sequence number. If the user taps tab 0 then tab 1, the
        // requests get 1 and 2, and a late reply to request 1 fails the check below and is
        // dropped.
        final int reqSeq = ++requestSeq;
        mCall.enqueue(new retrofit.Callback<ListResp<KaoQinTongJIListDetailsEntity>>() {
            @Override
            public void onResponse(Response<ListResp<KaoQinTongJIListDetailsEntity>> response, Retrofit retrofit) {
                // A reply from a request that has been superseded neither changes the list nor
                // hides the waiting indicator.
                if (reqSeq != requestSeq) {
                    return;
                }
                // Old rows are cleared again on a successful response. On an error body or
                // onFailure, the list stays as the tab click left it.
                if (response.isSuccess()) {
                    listData.clear();
                    baseQuickAdapter.getData().clear();
                    single_rv.removeAllViews();

                    ListResp<KaoQinTongJIListDetailsEntity> mBaseResp = response.body();

                    // Only a non-empty row list replaces the data; a null body or empty rows leave
                    // the adapter cleared, which shows the empty state.
                    if (mBaseResp != null && mBaseResp.getRows() != null && mBaseResp.getRows().size() > 0) {
                        listData = mBaseResp.getRows();

                        //根据条数添加序号
                        for (int i = 0; i < listData.size(); i++) {
                            listIndex = listIndex + 1;

                            listData.get(i).setXuHao(listIndex + "");
                        }

                        //本地缓存
                        httpData.addAll(listData);

                        baseQuickAdapter.getData().addAll(listData);
                        baseQuickAdapter.notifyDataSetChanged();
                    }

                } else {
                    // A non-success HTTP reply has its error body parsed and shown through the
                    // shared helper.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                // Runs for both success and error replies, but only for the newest request.
                hideWaiting();

                //是否有无数据
                if (baseQuickAdapter.getData().size() > 0) {
                    list_nodata_layout.setVisibility(View.GONE);
                    single_rv.setVisibility(View.VISIBLE);
                } else {
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    // The empty message names the current tab in grey above the generic text, for
                    // example "请假记录" on one line and the no-content message on the next.
                    list_nodata_tv.setText(Html.fromHtml("<font color=#B6B6B6>" + mPageTitleList.get(clickIndex) + "</font> <br/>暂时还没有内容哦"));
                    single_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Stale failures are ignored in the same way as stale responses.
                if (reqSeq != requestSeq) {
                    return;
                }
                hideWaiting();

                // Transport failures are only logged, and the list keeps whatever the tab click
                // left, normally empty.
                LogUtils.e(t.getLocalizedMessage());
            }
        });

    }

    /**
     * 获取接口数据 - 处理请求线程
     **/
    private class mTabGetDataRunnable implements Runnable {

        @Override
        public void run() {
            // Every identity label, including unknown ones, reaches the same request method; the
            // endpoint depends only on clickIndex.
            if (typeFlag.equals("校领导")) {
                reqTandSTabGetData();
            } else if (typeFlag.equals("班主任")) {
                //各身份类型共用同一接口
                reqTandSTabGetData();
            } else {
                reqTandSTabGetData();
            }
        }
    }


    //---------------------------------------------------------接口请求 - 相关结束--------------------------------------------------

}
