/*
 * Custom header-plus-list block for five-star reviews: it inflates its layout, fills a
 * pull-to-refresh XListView with review rows and shows the review total in a title. Callers pass a
 * PriseInfoResp to setData, which builds the adapter, and later to changeData, which puts new rows
 * into that same adapter. Refresh and load-more gestures on the list become calls on an
 * OnDataRefreshListener. The caller reports back through setOnLoading and setLoadAllData, which
 * forward that state to the list. Clicks on the go-review button and the close icon are routed by
 * view id to listeners the caller sets.
 */
package com.velvatra.veducloud.diyview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.PriseInfoResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.velvatra.veducloud.main.adapter.MyXListViewAdapter;
import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * 五星好评 自定义布局
 */
public class VeduPriseItemView extends RelativeLayout implements View.OnClickListener {

    private TextView mVeduTypeView;
    private LinearLayout mVeduGoPrise;
    private ImageView mVeduCloseView;
    private LinearLayout starsContiner;
    public XListView mXListView;

    private Handler mHandler;
    private View.OnClickListener mVeduGoPriseListener;
    private View.OnClickListener mVeduCloseListener;
    public MyXListViewAdapter adapter;
    /**
     * True when the client type is STUDENT; it decides which close icon drawable is shown.
     */
    private boolean isStudentState = false;

    public VeduPriseItemView(Context context) {
        super(context);
        init();
    }

    public VeduPriseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VeduPriseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with attach set to true makes the layout's views children of this view, so the
     * findViewById calls in onViewCreated only work after this line; blocking descendant focus
     * keeps the child views from taking focus.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vedu_prise_item, this, true);
        setClickable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        isStudentState = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);

        mVeduTypeView = (TextView) findViewById(R.id.vedu_type_item_type);
        mVeduGoPrise = (LinearLayout) findViewById(R.id.vedu_go_prise);
        mVeduCloseView = (ImageView) findViewById(R.id.prise_all_close);
        mXListView = (XListView) findViewById(R.id.vedu_type_item_gridview);
        mXListView.setDivider(null);
        mVeduCloseView.setOnClickListener(this);
        mVeduGoPrise.setOnClickListener(this);
        // Runs after mXListView is looked up, because setListener uses it straight away.
        setListener();
        mHandler = new Handler(Looper.getMainLooper());
        if (isStudentState) {
            mVeduCloseView.setImageDrawable(getResources().getDrawable(
                    R.drawable.prise_all_close));
        } else {
            mVeduCloseView.setImageDrawable(getResources().getDrawable(
                    R.drawable.prise_close_all_tech));
        }
    }


    /**
     * Passes the current all-loaded flag to the list, then turns its refresh and load-more
     * callbacks into calls on dataRefreshListener; each gesture is ignored while no listener is
     * set.
     */
    private void setListener() {
        mXListView.setLoadedAllData(isLoadAllData());
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if(dataRefreshListener != null){
                    dataRefreshListener.reFreshMore();
                }
            }

            @Override
            public void onLoadMore() {
                if(dataRefreshListener != null){
                    dataRefreshListener.loadMore();
                }
            }
        });
    }

    private OnDataRefreshListener dataRefreshListener = null;

    public void setOnDataRefreshListener(OnDataRefreshListener listener){
        this.dataRefreshListener = listener;
    }
    public interface OnDataRefreshListener {
        // 刷新
        void reFreshMore();
        // 加载更多
        void loadMore();

    }
    private boolean isOnFirstLoad;
    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    private void setOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    public boolean isOnLoading() {
        return isOnLoading;
    }

    /**
     * The owner calls this when a page request ends; passing false also ends the list's load-more
     * state.
     */
    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
        if(!isOnLoading){
            mXListView.stopLoadMore();//停止加载更多
        }
    }

    public boolean isLoadAllData() {
        return isLoadAllData;
    }


    /**
     * Stores the flag both here and on the list so the two agree.
     */
    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
        mXListView.setLoadedAllData(isLoadAllData);
    }

    private boolean isOnRefresh = true;
    private boolean isOnLoading = false;
    private boolean isLoadAllData = false;

    private int mCurrPage = 1;
    private int mPageSize = 10 ;

    public void setPageSize(int pageSize){
        this.mPageSize = pageSize;
    }
    public int getPageSize(){
        return mPageSize;
    }

    public XListView getListView(){
        return mXListView;
    }
    /**
     * Builds the title from the localized title text followed by the count in brackets, e.g. num
     * "12" gives the title text plus "(12)".
     */
    public void setVeduNum(String num) {
        mVeduTypeView.setText(getContext().getString(R.string.vedu_prise_title1) + "(" + num + ")");
    }

    /**
     * Each call creates a new adapter over the response rows and shows the response total in the
     * title.
     */
    public void setData(PriseInfoResp priseInfoResp) {
        List<PriseInfoResp.PriseInfo> priseInfos = priseInfoResp.getRows();
        setVeduNum(priseInfoResp.getTotal() + "");

        adapter = new MyXListViewAdapter<PriseInfoResp.PriseInfo>(mXListView, R.layout.item_prise_recycle, priseInfos){
            @Override
            public void fillAdapterData(ViewHolder mHolder, Object item, boolean isScrolling) {
                final PriseInfoResp.PriseInfo priseInfo = (PriseInfoResp.PriseInfo) item;

                ImageView imageView = (ImageView) mHolder.
                        findViewById(R.id.vedu_main_item_img);
                ImageView user_sex = (ImageView) mHolder.findViewById(R.id.user_sex);
                // A sex value of 1 shows the male icon; any other value shows the other icon.
                if (1 == (priseInfo.getSex())) {
                    user_sex.setImageDrawable(VeduPriseItemView.this.getResources().getDrawable(R.drawable.ease_sex_male));
                } else {
                    user_sex.setImageDrawable(VeduPriseItemView.this.getResources().getDrawable(R.drawable.ease_sex_formale));
                }

                PicassoUtil.getPicasso(VeduPriseItemView.this.getContext().getApplicationContext()).
                        loadRoundUrl(priseInfo.getPhoto(),0,imageView);

                // starsContiner is pointed at this row's star container before showStarsNum runs,
                // because that method draws into whatever the field currently holds.
                starsContiner = (LinearLayout) mHolder.findViewById(R.id.prise_stars_continer);
                // The score string is parsed as a double and truncated, so "4.5" gives 4 stars; a
                // non-numeric score makes parseDouble throw.
                showStarsNum((int)Double.parseDouble(priseInfo.getScore()));

                mHolder.setText(R.id.vedu_main_item_title1,
                                priseInfo.getUserName())
                        .setText(R.id.vedu_main_item_time,
                                priseInfo.getCreateTime())
                        .setText(R.id.video_date,priseInfo.getComments());


            }
        };
        mXListView.setAdapter(adapter);
        if (priseInfos == null || priseInfos.isEmpty()) {
            mXListView.setVisibility(GONE);
        }
    }

    /**
     * setData must have run first, because this reuses the adapter created there.
     */
    public void changeData(PriseInfoResp priseInfoResp){
        setVeduNum(priseInfoResp.getTotal() + "");
        List<PriseInfoResp.PriseInfo> priseInfos = priseInfoResp.getRows();

        adapter.setData(priseInfos);
    }

    /**
     * Clears the old stars first, because row views are reused, then adds one star image per
     * count; a count of zero or less leaves the container empty.
     */
    private void showStarsNum(int starsNum){
        starsContiner.removeAllViews();
        for (int i = 0; i < starsNum; i++) {
            starsContiner.setOrientation(LinearLayout.HORIZONTAL);
            ImageView imgs = new ImageView(getContext());
            imgs.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            imgs.setImageResource(R.drawable.rating_bar_2);
            starsContiner.addView(imgs);
        }
    }


    public void setVeduCloseListener(OnClickListener listener) {
        mVeduCloseListener = listener;
    }

    public void setVeduGoPriseListenner(OnClickListener listenner) {
        mVeduGoPriseListener = listenner;
    }

    /**
     * Each listener fires only for its own view id, and the two checks are independent of each
     * other.
     */
    @Override
    public void onClick(View v) {
        if (mVeduGoPriseListener != null && v.getId() == R.id.vedu_go_prise) {
            mVeduGoPriseListener.onClick(v);
        }
        if (mVeduCloseListener != null && v.getId() == R.id.prise_all_close) {
            mVeduCloseListener.onClick(v);
        }
    }

}
