/*
 * Displays a paged, pull-to-refresh list of notices and announcements and opens a web detail page
 * when an item is clicked. Pages come from loadDataAsync, which schedules an AnnouncementRunnable
 * that calls reqAnnouncementInfo; the response is filtered through the permission map built in
 * initParams before rows reach the adapter. A click stores the clicked item and its position,
 * checks permissions, then requests the item's detail; unread items are first marked read on the
 * server through delNotifyRedList. When the fragment resumes after any click, reqItemUpData
 * refetches that item's read counts and patches only its visible row.
 */
package com.velvatra.common.nativepage.message.frg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.AnnouncementItemBean;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AnnouncementInfo;
import com.velvatra.common.http.model.InformListResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.nativepage.edufrg.frg.nolazyloading.XListViewNoLazyLoadingFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickTwoSUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The host activity must implement FragmentToActvityListener, because initParams casts
 * getActivity() to it without a check; otherwise a ClassCastException is thrown.
 */
public class MessageTabOneFragemnt extends XListViewNoLazyLoadingFragment<AnnouncementInfo>{
    /**
     * Total row count from the latest list response; it decides whether loadDataAsync sends
     * another request. It is 0 until the first page returns.
     */
    private int mTotal;
    private FragmentToActvityListener toActvityListener;
    /**
     * The last clicked item, kept so onResume can refresh its counts; it is never reset, so every
     * later resume refreshes the same item.
     */
    private AnnouncementInfo clickItemEntity;
    private int clickItemFlag;   //当前点击的位置
    private List<FunctionResourcesEntity> functionResources; //保存当前权限的list集合
    private Map<String, String> itemMap = new HashMap<>();  //权限集合
    private boolean permissionsFlag = false;  //权限有效标识

    @Override
    protected void showNoData(String emptyMsg)
    {
        // The emptyMsg argument is ignored, and the same fixed text and image are always shown.
        showCustomNoData("还没有通知公告内容哦~", 2, R.drawable.list_noly1);
    }

    @Override
    public void initParams()
    {
        super.initParams();
        // Cached here so the click callbacks can tell the host to update tab "tab0" after an item
        // becomes read.
        toActvityListener = (FragmentToActvityListener) getActivity();
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(30);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICE.name(), UMengDataDistribution.ES_MAIN_NOTICE.value());

        //统一权限标识判断
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity(), "通知公告44");
        // When the permission switch is off, itemMap stays empty and the checks in disposeJumpOp
        // and disposeShowOp let everything through.
        if (permissionsFlag)
        {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(), "通知公告44");
            if (functionResources != null)
            {
                LogUtils.i("权限数据：" + functionResources.toString());
                // Keys are resource names and values are function marks; a duplicate name keeps
                // the last mark. Only values are searched later, so keys just serve to collect
                // them.
                for (int i = 0; i < functionResources.size(); i++)
                {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public int adapterLayoutId()
    {
        return R.layout.item_newstudentmessage_tabone_inform_list;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, AnnouncementInfo item, boolean isScrolling)
    {
        TextView tv_type = (TextView)mHolder.getView(R.id.tv_type);
        // A null type is treated as 1, so a missing type shows the first label; any other value
        // shows the second.
        tv_type.setText(DataConvertUtils.IntIsNullConvert(item.getType(), 1) == 1 ? "通知" : "公告");
        // Student clients get the green badge background and text colour; every other client type
        // gets the main colour.
        tv_type.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.newmsgfrg_bg_inform_type : R.drawable.bg_inform_type);
        tv_type.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
                ? ContextCompat.getColor(getContext(), R.color.student_style_green) : ContextCompat.getColor(getContext(), R.color.main_color));

        TextView item_red_tv = (TextView) mHolder.getView(R.id.item_red_tv);
        // Status is read as 0 = read and anything above 0 = unread, so a null status hides the red
        // dot.
        if (DataConvertUtils.IntIsNullConvert(item.getStatus(), 0) > 0)
        {
            item_red_tv.setVisibility(View.VISIBLE);
        } else
        {
            item_red_tv.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) mHolder.getView(R.id.tv_title);
        tvTitle.setText(DataConvertUtils.StringIsNullConvert(item.getTitle(), ""));
        // Urgent items get an icon after the title text: the two placeholder characters are fully
        // covered by a CenterAlignImageSpan, so only the icon is drawn. The drawable needs bounds
        // first, or the span has no size.
        if (DataConvertUtils.IntIsNullConvert(item.getUrgencyMark(), 0) == 1)
        {
            Drawable drawable = getResources().getDrawable(R.drawable.newmsgfrg_ic_urgency);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
            SpannableString spannableString = new SpannableString("ic");
            spannableString.setSpan(imageSpan, 0, 2, 1);
            tvTitle.append(spannableString);
        }
        mHolder.setText(R.id.tv_related, item.getPublisherName());
        mHolder.setText(R.id.tv_date, DataConvertUtils.StringIsNullConvert(item.getCreateDate(), "--"));
        mHolder.setText(R.id.tv_info_one, String.valueOf(DataConvertUtils.IntIsNullConvert(item.getReadCount(), 0)));
        mHolder.setText(R.id.tv_info_two, DataConvertUtils.StringIsNullConvert(item.getViewOrNot(), ""));
        LinearLayout llPublishInfo = (LinearLayout) mHolder.getView(R.id.ll_publish_info);
        CircleImageView civAvatar = (CircleImageView) mHolder.getView(R.id.civ_avatar);
        TextView tvName = (TextView) mHolder.getView(R.id.tv_name);
        llPublishInfo.setVisibility(View.VISIBLE);
        String name = DataConvertUtils.StringIsNullConvert(item.getName(), "");
        // A null or empty publisher name falls back to a fixed label; otherwise the department is
        // joined after a dot separator.
        if (TextUtils.isEmpty(name))
        {
            name = "管理员";
        } else
        {
            name += "·" + item.getDepartment();
        }
        tvName.setText(name);
        PicassoUtil.getPicasso(getContext()).loadRoundUrl(DataConvertUtils.StringIsNullConvert(item.getPhoto(), ""),
                R.drawable.ease_default_avatar, civAvatar);
    }

    @Override
    public void onItemClick(AnnouncementInfo item)
    {
        // Stored before any request so the onResume refresh can find the item even when the click
        // is rejected later.
        clickItemEntity = item;
        disposeJumpOp(item);
    }

    /**
     * 处理点击跳转
     * @param item
     */
    private void disposeJumpOp(AnnouncementInfo item)
    {
        // With permissions enabled, the click goes ahead only if some mark equals
        // "announcements_detail"; otherwise a no-permission toast is shown and nothing is
        // requested.
        if (permissionsFlag)
        {
            if (itemMap.containsValue("announcements_detail"))
            {
                clickJump(item);
            } else
            {
                ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
            }
        } else
        {
            clickJump(item);
        }
    }

    private void clickJump(AnnouncementInfo item)
    {
        // Clicks judged as repeats by NoDoubleClickTwoSUtils are dropped, which keeps one tap from
        // sending several detail requests and opening the page twice.
        if (!NoDoubleClickTwoSUtils.isDoubleClick())
        {
            reqClickOp(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);
        // The raw list position is saved after the base class handles the click; updateItem later
        // uses it to find the on-screen row.
        clickItemFlag = position;
    }

    @Override
    public boolean enablePullRefresh()
    {
        return true;
    }

    @Override
    public boolean enablePullLoad()
    {
        return true;
    }

    /**
     * Requests the first page always, and later pages only while rows remain. Example: mTotal 25
     * and pageSize 10 give page 3 requested (25 > 20) but page 4 refused (25 > 30 is false). A
     * refused page marks the list fully loaded and passes null so the adapter ends its load state.
     */
    @Override
    public void loadDataAsync(int nextPage, int pageSize)
    {
        //非首页且数据已全部加载时不再请求
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize)
        {
            RESTUtil.getRest().executeTask(new AnnouncementRunnable(nextPage, pageSize));
        } else
        {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * 正常在app,点击进入webView,返回时,再次刷新当前页面数据,正常刷新用户点击后已读未读数据
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume once any item has been clicked, not only when returning from the
        // detail page.
        if (clickItemEntity != null)
        {
            RESTUtil.getRest().executeTask(reqItemUpData);
        }
    }

    private void reqAnnouncementInfo(int nextPage, int pageSize)
    {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login the method returns quietly and the adapter is not told, so the
        // loading state is left as it is.
        if (mLoginResp == null)
        {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<ListResp<AnnouncementInfo>> mCall = mRestService.getAnnouncementInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<AnnouncementInfo>>()
        {
            @Override
            public void onResponse(Response<ListResp<AnnouncementInfo>> response, Retrofit retrofit)
            {
                List<AnnouncementInfo> mAnnouncementInfos = null;
                if (response.isSuccess())
                {
                    ListResp<AnnouncementInfo> mListResp = response.body();
                    if (mListResp != null)
                    {
                        // Updates the total before loadDataAsync's next check. Here the page size
                        // comes from getPageSize(), not the pageSize argument: total 25, page 3
                        // and size 10 give 25 < 30, so no more pages are requested.
                        mTotal = mListResp.getTotal();
                        if (mTotal < nextPage * getPageSize())
                        {
                            setLoadAllData(true);
                        }
                        // The empty list passed along is always null and is not read by the
                        // methods that receive it.
                        disposeShowOp(mListResp, mAnnouncementInfos);
                    }
                } else
                {
                    // Passing null on an HTTP error or a network failure lets the list leave its
                    // refresh or load state without adding rows.
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                LogUtils.e(throwable.getLocalizedMessage());
                addDataToAdapter(null);
            }
        });
    }

    /**
     *  权限标识为有效状态时，需有列表权限才显示数据
     *  否则显示无权限的空界面，然后隐藏加载框
     */
    private void disposeShowOp(ListResp<AnnouncementInfo> mListResp, List<AnnouncementInfo> mAnnouncementInfos)
    {
        if (permissionsFlag)
        {
            if (itemMap.containsValue("announcement_list"))
            {
                zcShowOp(mListResp, mAnnouncementInfos);
            } else
            {
                // The hideWaiting call is needed because no rows are added on this path, so
                // nothing else closes the loading dialog.
                showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.list_noly1);
                hideWaiting();
            }
        } else
        {
            zcShowOp(mListResp, mAnnouncementInfos);
        }
    }

    private void zcShowOp(ListResp<AnnouncementInfo> mListResp, List<AnnouncementInfo> mAnnouncementInfos)
    {
        // A page with no rows is passed on as null, the same signal used on errors.
        if (!mListResp.getRows().isEmpty())
        {
            addDataToAdapter(mListResp.getRows());
        } else
        {
            addDataToAdapter(null);
        }
    }

    /**
     * 获取已读未读数据
     */
    Runnable reqItemUpData = new Runnable()
    {
        @Override
        public void run()
        {
            reqItemUpDataOp();
        }
    };

    /**
     * Fetches fresh read and unread totals for clickItemEntity using the first school in the
     * cached login. The result is written into that same object, so the adapter's copy also
     * changes.
     */
    private void reqItemUpDataOp()
    {
        LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<HttpResultBase<AnnouncementItemBean>> mCall = mRestService
                .getInformItem(loginResp.getAccessToken(), loginResp.getSchoolInfo().get(0).getSchoolId(), clickItemEntity.getId());
        mCall.enqueue(new Callback<HttpResultBase<AnnouncementItemBean>>()
        {
            @Override
            public void onResponse(Response<HttpResultBase<AnnouncementItemBean>> response, Retrofit retrofit)
            {
                if (response.isSuccess())
                {
                    LogUtils.i("获取的接口数据："+String.valueOf(response.body()));

                    // Both the HTTP status and the body's own success flag must hold, and data
                    // must be present, before anything changes.
                    if (response.body().isSuccess() && response.body().getData() != null)
                    {
                        AnnouncementInfo itemAnnouncementInfo = clickItemEntity;
                        itemAnnouncementInfo.setReadCount(DataConvertUtils.IntIsNullConvert(response.body().getData().getReadCount(), 0));
                        // Builds the text shown in tv_info_two as viewed total, a slash, then
                        // not-viewed total, with missing parts shown as "0".
                        itemAnnouncementInfo.setViewOrNot(DataConvertUtils.StringIsNullConvert(response.body().getData().getViewTotal(), "0")
                                + "/" + DataConvertUtils.StringIsNullConvert(response.body().getData().getNotViewTotal(), "0"));
                        // Patches the single row in place instead of reloading the list, so the
                        // scroll position is kept.
                        updateItem(clickItemFlag, itemAnnouncementInfo);
                        LogUtils.i("执行了刷新操作："+"===========================");
                    }
                } else
                {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void updateItem(int position, AnnouncementInfo itemAnnouncementInfo) {
        // Only on-screen rows have views. A hidden position is skipped and shows the new values
        // when its row is bound again from the updated item.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int lastVisiblePosition = getListView().getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // List children are numbered from the first visible row. Example: first visible 5 and
            // position 7 give child index 2.
            View view = getListView().getChildAt(position - firstVisiblePosition);
            // Rows whose tag is not a ViewHolder are left alone.
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) view.getTag();
                vh.setText(R.id.tv_info_one, String.valueOf(DataConvertUtils.IntIsNullConvert(itemAnnouncementInfo.getReadCount(), 0)));
                vh.setText(R.id.tv_info_two, DataConvertUtils.StringIsNullConvert(itemAnnouncementInfo.getViewOrNot(), "0"));
            }
        }
    }

    /**
     * 点击响应并跳转内容详情
     */
    private void reqClickOp(final AnnouncementInfo item)
    {
        // The detail call only acts as a gate: its body is not read, and a successful HTTP status
        // decides whether the page opens.
        final LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<InformListResp.RowsBean> mCall = mRestService
                .getInformDetail(loginResp.getAccessToken(), loginResp.getSchoolInfo().get(0).getSchoolId(), item.getId());
        mCall.enqueue(new Callback<InformListResp.RowsBean>()
        {
            @Override
            public void onResponse(Response<InformListResp.RowsBean> response, Retrofit retrofit)
            {
                if (response.isSuccess())
                {
                    //status：0-已读 1-未读
                    if (item.getStatus() > 0)
                    {
                        // An unread item first has its red-dot notice removed on the server; that
                        // call's callback opens the page.
                        delNotifyRedList(item.getId(), item);
                    } else
                    {
                        Intent intent = new Intent(getContext(), DetailWebActivity.class);
                        intent.putExtra("KEY_TITLE", "通知公告详情");
                        intent.putExtra("KEY_URL", item.getContentUrl());
                        // Local changes (count plus one, status read) come before
                        // notifyDataSetChanged, so the redraw hides the red dot and shows the new
                        // count before the web page opens.
                        item.setReadCount(item.getReadCount() + 1);
                        item.setStatus(0);     //点击后设置为已读后可不弹小红点
                        toActvityListener.onActivityOp("tab0");
                        getAdapter().notifyDataSetChanged();
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.name(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.value());
                        startActivity(intent);
                    }
                } else
                {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }
            @Override
            public void onFailure(Throwable throwable)
            {
                ToastManager.getInstance(getContext()).show("打开详情失败");
            }
        });
    }

    /**
     * 删除通知提醒小红点
     */
    private void delNotifyRedList(final String id, final AnnouncementInfo item)
    {
        // Shows a loading dialog that each callback closes, since opening the page waits on this
        // request.
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
        {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<ResultResp> mCall = mRestService.delItemNotifyRed(mLoginResp.getAccessToken(), id);

        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                // On an HTTP error the item stays unread and no page opens; only the error body is
                // logged.
                if (response.isSuccess()) {
                    Intent intent = new Intent(getContext(), DetailWebActivity.class);
                    intent.putExtra("KEY_TITLE", "通知公告详情");
                    intent.putExtra("KEY_URL", item.getContentUrl());
                    item.setStatus(0);     //点击后设置为已读后可不弹小红点
                    item.setReadCount(item.getReadCount() + 1);
                    getAdapter().notifyDataSetChanged();
                    toActvityListener.onActivityOp("tab0");
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.name(),
                                                                            UMengDataDistribution.ES_MAIN_NOTICEDETAIL.value());
                    startActivity(intent);
                } else
                {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
            }
            @Override
            public void onFailure(Throwable throwable)
            {
                // A network failure still opens the detail page and marks the item read locally,
                // even though the server was not updated.
                hideWaiting();  //关闭加载框
                LogUtils.i("接口获取错误原因：" + throwable.toString());
                Intent intent = new Intent(getContext(), DetailWebActivity.class);
                intent.putExtra("KEY_TITLE", "通知公告详情");
                intent.putExtra("KEY_URL", item.getContentUrl());
                item.setReadCount(item.getReadCount() + 1);
                item.setStatus(0);     //点击后设置为已读后可不弹小红点
                toActvityListener.onActivityOp("tab0");
                getAdapter().notifyDataSetChanged();
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.name(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.value());
                startActivity(intent);
            }
        });
    }

    /**
     * Carries the page number and size into reqAnnouncementInfo when RESTUtil's executor runs it.
     */
    private class AnnouncementRunnable implements Runnable
    {
        private int nextPage;
        private int pageSize;

        private AnnouncementRunnable(int nextPage, int pageSize)
        {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run()
        {
            reqAnnouncementInfo(nextPage, pageSize);
        }
    }
    /**
     * Draws its drawable centred on the text line's vertical middle, not on the baseline as the
     * default ImageSpan does.
     */
    public class CenterAlignImageSpan extends ImageSpan
    {
        public CenterAlignImageSpan(Drawable drawable)
        {
            super(drawable);
        }


        public CenterAlignImageSpan(Bitmap b) {
            super(b);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint)
        {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the drawable on the midpoint between ascent and descent. Example: baseline
            // y=100, ascent -40, descent 10 give midpoint (110+60)/2=85; with a drawable bottom of
            // 20, transY=75, so the icon spans 75..95 around 85.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
            // Save and restore keep the translation from shifting text drawn after the span.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();

        }
    }
}
