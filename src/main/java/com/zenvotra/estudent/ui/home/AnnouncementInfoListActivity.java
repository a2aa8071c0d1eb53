/*
 * Lists announcements and notices page by page, marks urgent titles with an icon, and opens the
 * detail web page after a successful detail request. loadDataAsync stops paging based on mTotal or
 * runs AnnouncementRunnable, whose reqAnnouncementInfo hands the rows, or null on any failure, to
 * addDataToAdapter. A tap records the item and its position in clickItemEntity and clickItemFlag.
 * When the activity resumes, reqItemUpData fetches that item's read counts again, writes them into
 * the same object and redraws the row in place if it is visible. CenterAlignImageSpan draws the
 * icon centred on the text line instead of sitting on the baseline.
 */
package com.zenvotra.estudent.ui.home;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.AnnouncementItemBean;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AnnouncementInfo;
import com.velvatra.common.http.model.InformListResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickTwoSUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AnnouncementInfoListActivity extends BaseXListViewActivity<AnnouncementInfo> {

    /**
     * Total count from the last list response; later loadDataAsync calls compare pages against it.
     */
    private int mTotal;
    /**
     * Adapter position of the last tapped row; updateItem uses it to find the row on screen.
     */
    private int clickItemFlag;
    /**
     * Last tapped item; once set, every onResume refreshes its counts, and the same object is
     * edited in place so the adapter data changes too.
     */
    private AnnouncementInfo clickItemEntity;

    @Override
    protected void showNoData(String emptyMsg) {
        // The empty message passed in is ignored, and one fixed text and image are always shown.
        showCustomNoData("还没有内容哦", 2, R.drawable.list_noly1);
    }

    @Override
    public void initParams() {
        super.initParams();
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        // This gap is 30 raw pixels, not a dp value.
        getListView().setDividerHeight(30);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_inform_list;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final AnnouncementInfo item, boolean isScrolling) {
        // Type 1 is labelled as a notice; any other value gets the announcement label.
        mHolder.setText(R.id.tv_type, item.getType() == 1 ? "通知" : "公告");
        final TextView tv_title = (TextView) mHolder.getView(R.id.tv_title);
        tv_title.setText(item.getTitle());
        // Urgency mark 1 appends the icon after the title; setText above resets the title first,
        // so a recycled row never keeps an old icon.
        if (item.getUrgencyMark() == 1){
            Drawable drawable = getResources().getDrawable(R.drawable.ic_urgency);//获取drawable资源
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            CenterAlignImageSpan imageSpan = new CenterAlignImageSpan(drawable);
            //图片to String
            SpannableString spannableString = new SpannableString("ic");
            // The span covers both placeholder characters, indices 0 to 2, so the icon is drawn in
            // their place.
            spannableString.setSpan(imageSpan,0,2, 1);
            tv_title.append(spannableString);
        }
        mHolder.setText(R.id.tv_related, item.getPublisherName());
        mHolder.setText(R.id.tv_date, item.getCreateDate());
        mHolder.setText(R.id.tv_info_one, String.valueOf(item.getReadCount()));
        mHolder.setText(R.id.tv_info_two, item.getViewOrNot());
        LinearLayout llPublishInfo = (LinearLayout) mHolder.getView(R.id.ll_publish_info);
        CircleImageView civAvatar = (CircleImageView) mHolder.getView(R.id.civ_avatar);
        TextView tvName = (TextView) mHolder.getView(R.id.tv_name);
        llPublishInfo.setVisibility(View.VISIBLE);
        String name = item.getName();
        // A row with no name shows a fixed administrator label; otherwise it shows name and
        // department joined by a middle dot.
        if (TextUtils.isEmpty(name)) {
            name = "管理员";
        } else {
            name = name + "·" + item.getDepartment();
        }
        tvName.setText(name);
        PicassoUtil.getPicasso(getContext()).loadRoundUrl(item.getPhoto(), R.drawable.ease_default_avatar, civAvatar);
    }

    @Override
    public void onItemClickPosition(final AnnouncementInfo item, int position) {
        super.onItemClickPosition(item, position);
        // The item and position are stored before the double-click check, so a repeated tap still
        // sets the target for the refresh in onResume.
        this.clickItemEntity = item;
       this.clickItemFlag= position;
        if (NoDoubleClickTwoSUtils.isDoubleClick())
            return;
        // The cached login and its first school entry are read without a null check, unlike the
        // list request.
        LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<InformListResp.RowsBean> mCall = mRestService.getInformDetail(loginResp.getAccessToken(),
                loginResp.getSchoolInfo().get(0).getSchoolId(), item.getId());
        mCall.enqueue(new Callback<InformListResp.RowsBean>() {
            @Override
            public void onResponse(Response<InformListResp.RowsBean> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    Intent intent = new Intent(getContext(), DetailWebActivity.class);
                    intent.putExtra("KEY_TITLE", "通知公告详情");
                    // The page URL comes from the list item; the detail response is only used as a
                    // success check before opening it.
                    intent.putExtra("KEY_URL", item.getContentUrl());
                   // The read count is raised locally so the row shows the new value at once,
                   // before onResume loads the server count.
                   item.setReadCount(item.getReadCount() + 1);
                    getAdapter().notifyDataSetChanged();
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICEDETAIL.name(),
                            UMengDataDistribution.ES_MAIN_NOTICEDETAIL.value());
                    startActivity(intent);
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show("打开详情失败");
            }
        });
    }

    @Override
    public void onItemClick(AnnouncementInfo item) {

    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Example: nextPage 2, pageSize 10, mTotal 8 gives 8 <= 10, so paging stops without a
        // request.
        if (nextPage != 1 && mTotal <= ((nextPage - 1) *pageSize)) {
            setLoadAllData(true);
            // The same null hand-off that the failure path uses is made here, so both outcomes
            // reach the adapter the same way.
            addDataToAdapter(null);
        } else
            RESTUtil.getRest().executeTask(new AnnouncementRunnable(nextPage,pageSize));
    }

    private void reqAnnouncementInfo(final int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");

        // This service takes page size before page number, the opposite order of the paging
        // arguments.
        Call<ListResp<AnnouncementInfo>> mCall = mRestService.getAnnouncementInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<AnnouncementInfo>>() {
            @Override
            public void onResponse(Response<ListResp<AnnouncementInfo>> response, Retrofit retrofit) {
                List<AnnouncementInfo> mAnnouncementInfos = null;
                if (response.isSuccess()) {
                    ListResp<AnnouncementInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();

                        //是否已经加载完全部
                        if (mTotal < (nextPage * getPageSize())) {
                            setLoadAllData(true);
                        }
                        mAnnouncementInfos = mListResp.getRows();
                    }
                }
                // A failed response or an empty body leaves the list null, and null is passed on.
                addDataToAdapter(mAnnouncementInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                addDataToAdapter(null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after returning from the detail page, and on every later resume while an item has
        // been tapped.
        if (clickItemEntity != null) {
            RESTUtil.getRest().executeTask(reqItemUpData);
        }
    }
    Runnable reqItemUpData = new Runnable() {
        @Override
        public void run() {
            reqItemUpDataOp();
        }
    };
    private void reqItemUpDataOp() {
        LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<HttpResultBase<AnnouncementItemBean>> mCall = mRestService.getInformItem(loginResp.getAccessToken(),
                loginResp.getSchoolInfo().get(0).getSchoolId(), clickItemEntity.getId());
        mCall.enqueue(new Callback<HttpResultBase<AnnouncementItemBean>>() {
            @Override
            public void onResponse(Response<HttpResultBase<AnnouncementItemBean>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    LogUtils.i("获取的接口数据："+String.valueOf(response.body()));
                    if(response.body().isSuccess()) {
                        if (response.body().getData() != null) {
                            AnnouncementInfo itemAnnouncementInfo=clickItemEntity ;
                            // A null read count from the server becomes 0.
                            itemAnnouncementInfo.setReadCount(DataConvertUtils.IntIsNullConvert(response.body().getData().getReadCount(), 0));
                            // The second info field is stored as viewed/not-viewed, for example 12
                            // and 3 give "12/3", and a missing side becomes "0".
                            itemAnnouncementInfo.setViewOrNot(DataConvertUtils.StringIsNullConvert(response.body().getData().getViewTotal(), "0") + "/" +DataConvertUtils.StringIsNullConvert(response.body().getData().getNotViewTotal(), "0"));
                            updateItem( clickItemFlag,itemAnnouncementInfo);
                            LogUtils.i("执行了刷新操作："+"===========================");
                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }
    private void updateItem(int position, final AnnouncementInfo itemAnnouncementInfo) {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        int lastVisiblePosition = getListView().getLastVisiblePosition();
        // Rows off screen are not redrawn here; their new values come from the updated item when
        // they are bound again.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so position 7 with first visible
            // 5 is child 2.
            View view = getListView().getChildAt(position - firstVisiblePosition);
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) view.getTag();
                vh.setText(R.id.tv_info_one, String.valueOf(itemAnnouncementInfo.getReadCount()));
                vh.setText(R.id.tv_info_two, itemAnnouncementInfo.getViewOrNot());
            }
        }
    }
    private class AnnouncementRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private AnnouncementRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAnnouncementInfo(nextPage, pageSize);
        }
    }


        /**
         * An image span that centres its drawable on the line's ascent-to-descent box.
         */
        public class CenterAlignImageSpan extends ImageSpan {
            public CenterAlignImageSpan(Drawable drawable) {
                super(drawable);
            }
            public CenterAlignImageSpan(Bitmap b) {
                super(b);
            }
            /**
             * 重写draw，绘制居中的图像
             * x是开始绘制的x坐标，top是行头的y坐标，y是baseline的y坐标，bottom是行尾的y坐标
             */
            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint){
                Drawable b = getDrawable();
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                // Example: baseline y 100, ascent -40, descent 10 gives a text midpoint of (110 +
                // 60) / 2 = 85; a drawable 20 high is moved to 75 so it spans 75 to 95.
                int transY = ((fm.descent + y) + (y + fm.ascent)) / 2 -b.getBounds().bottom / 2;
                // Saving and restoring the canvas keeps the translation from shifting whatever is
                // drawn after the icon.
                canvas .save();
                canvas.translate(x, transY);
                b.draw(canvas);
                canvas.restore();
        }
    }
}
