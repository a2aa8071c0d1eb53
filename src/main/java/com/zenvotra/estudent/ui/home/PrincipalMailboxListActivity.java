/*
 * Shows a paged, pull-to-refresh list of mailbox entries from the REST service. The base list
 * activity calls the layout, binding, click and paging hooks below. loadDataAsync uses the last
 * reported total to decide whether another page exists. If one does, it hands a MailboxRunnable to
 * the shared REST executor, which calls reqMailboxList. That request's Retrofit callback stores
 * the total, marks the end of data and pushes rows, or null, into the adapter. A two-title tab bar
 * is built but kept hidden. The activity listens on the default EventBus from initParams until
 * onDestroy, and reopens itself after a successful task result.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MailBoxResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class PrincipalMailboxListActivity extends BaseXListViewActivity<MailBoxResp> {

    private ScrollView tab_indicator_scl;
    private MagicIndicator magicIndicator;
    private ArrayList<String> mPageTitleList = new ArrayList<>();

    /**
     * The right-hand image button, enabled in initParams, opens the compose screen after the base
     * handling runs.
     */
    @Override
    public void rightClick(View view) {
        super.rightClick(view);
        skipToActivity(PrincipalMailActivity.class);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_principal_mailbox_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MailBoxResp item, boolean isScrolling) {
        // The reply badge's visibility depends on whether the response flag equals 1; its styling
        // below is applied again on every bind.
        mHolder.setText(R.id.mailbox_title, item.getTitle())
                .setText(R.id.mailbox_sender, item.getName())
                .setText(R.id.mailbox_send_time, item.getDateTime())
                .setInvisible(R.id.principal_isback, item.getResponseFlag() == 1);
        TextView mTextView = (TextView) mHolder.getView(R.id.principal_isback);
        GradientDrawable mDrawable = new GradientDrawable();
        // The corner radius is 20dp converted to pixels, while the stroke width of 2 passed next
        // is in raw pixels.
        mDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 20));
        mDrawable.setStroke(2, this.getResources().getColor(R.color.text_green_stroke));
        mDrawable.setColor(this.getResources().getColor(R.color.text_green_slid));
        mTextView.setTextColor(this.getResources().getColor(R.color.text_green));
        mTextView.setBackgroundDrawable(mDrawable);
    }

    @Override
    public void onItemClick(MailBoxResp item) {
        // The detail screen receives the entry id and the response flag, turned into text by
        // concatenation, so a flag of 1 arrives as "1" under KEY_QUERY_TYPE.
        skipToActivity(PrincipalMailboxDetailActivity.class, new String[]{"KEY_ID", "KEY_QUERY_TYPE"},
                new String[]{item.getId(), item.getResponseFlag() + ""});

    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always loads, because mTotal is still 0 before the first response. Later pages
        // load only while earlier pages have not covered the total. With pageSize 10 and mTotal
        // 25, page 3 loads (25 > 20), but page 4 does not (25 > 30 is false), so the list is
        // flagged complete and gets a null batch to end the load.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new MailboxRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * Captures the page number and size at scheduling time, so the executor thread requests
     * exactly the page that loadDataAsync approved.
     */
    private class MailboxRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private MailboxRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqMailboxList(nextPage, pageSize);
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

    // 列表数据总条数
    private int mTotal;

    /**
     * The list divider is made transparent and 16 pixels high, so it acts as spacing between
     * cards. The tab bar is hidden but still built, so its views exist.
     */
    @Override
    public void initParams() {
        super.initParams();
        showRightImg();
        setRightImgResource(R.drawable.office_create_stu);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(16);

        tab_indicator_scl = (ScrollView) findViewById(R.id.tab_indicator_scl);
        magicIndicator = (MagicIndicator) findViewById(R.id.tab_indicator);
        // 隐藏标签栏
        magicIndicator.setVisibility(View.GONE);
        tab_indicator_scl.setVisibility(View.GONE);
        initMagicIndicator();
        // Registration lets onEventMainThread receive DataChanged events; onDestroy must
        // unregister it to pair with this call.
        EventBus.getDefault().register(this);
    }

    private void initMagicIndicator() {
        // Titles are appended, not replaced, so the tab count follows how often this method runs;
        // initParams calls it once, giving two tabs.
        mPageTitleList.add("发出未回复");
        mPageTitleList.add("校长已回复");
        DisplayMetrics metric = new DisplayMetrics();
        int pxScreenWidth = 0;
        int pmScreenWidth = 0;
        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metric);
        pxScreenWidth = metric.widthPixels; // 屏幕宽度（像素）
        // The width is turned into dp so the per-title width below can be divided in dp and
        // converted back. For example, 1080px at density 3 is 360dp, and two titles get 180dp
        // each, which is 540px.
        pmScreenWidth = UIUtil.px2dip(this, pxScreenWidth); // 屏幕宽度dp值
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        final int finalPmScreenWidth = pmScreenWidth;
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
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
                    public void onClick(View view) {
                        // No pager is bound to this navigator here, so a click drives selection
                        // itself. It reports the page as selected, then scrolled with zero offset,
                        // then a scroll-state change, in that order.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(0);

                        disposeTabAddContent();
                    }
                });
                // With more than four titles the bar scrolls and each title takes a quarter of the
                // screen. With four or fewer, the titles share the width equally. The divisor is
                // never zero, because a title view is only requested for an index below a non-zero
                // count.
                if (mPageTitleList.size() > 4) {
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, finalPmScreenWidth / 4));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, finalPmScreenWidth / mPageTitleList.size()));
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no indicator is drawn under the selected title.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    private void disposeTabAddContent() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initParams.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (null != mBundle) {
            boolean taskResult = mBundle.getBoolean("KEY_TASK_RESULT", false);
            if (taskResult) {
                finish();
                skipToActivity(PrincipalMailboxListActivity.class);
            }
        }
    }

    private void reqMailboxList(final int nextPage, final int pageSize) {
        // Without a cached login the method returns before any request, so nothing is added to the
        // adapter on this path.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
        // The service takes the page size before the page number, the reverse of this method's
        // parameter order.
        Call<ListResp<MailBoxResp>> mCall = mRestService.mailboxList(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<MailBoxResp>>() {
            @Override
            public void onResponse(Response<ListResp<MailBoxResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<MailBoxResp> mListResp = response.body();
                    if (null != mListResp) {
                        mTotal = mListResp.getTotal();
                        // Uses the activity's configured page size. With a total of 25 and size
                        // 10, page 3 sets load-all (25 < 30). A total of exactly 30 does not set
                        // it here; instead the next loadDataAsync call for page 4 finds 30 > 30
                        // false and ends loading there.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<MailBoxResp> mMailboxs = mListResp.getRows();
                        // An empty page ends the load with null and swaps the default no-data view
                        // for the mailbox background and prompt.
                        if (!mMailboxs.isEmpty()) {
                            addDataToAdapter(mMailboxs);
                        } else {
                            addDataToAdapter(null);
                            hideNoData();
                            showBackgroud(R.drawable.mail_background, "还没有信件噢,\n点击右上角，给校长说点什么吧");
                        }
                    }
                } else {
                    // An unsuccessful HTTP status shows the same empty background and also parses
                    // the error body into a message.
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.mail_background, "还没有信件噢,\n点击右上角，给校长说点什么吧");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure gets the same empty background, but there is no error body
                // to parse.
                addDataToAdapter(null);
                hideNoData();
                showBackgroud(R.drawable.mail_background, "还没有信件噢,\n点击右上角，给校长说点什么吧");
            }
        });
    }
}
