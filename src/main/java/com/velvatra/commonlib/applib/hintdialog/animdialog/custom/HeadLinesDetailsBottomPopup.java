/*
 * Shows a headline's comments in a bottom popup and lets the signed-in user delete their own
 * comments. onCreate fills the comment-count header, builds an adapter over listData, copies in
 * the comments held by mResp, and then shows either the list or the empty view. Each row shows its
 * delete control only when the comment's user id matches the account id of the cached login.
 * Confirming the delete calls Delete. When the server call succeeds, Delete removes the row,
 * updates the header and empty view, and notifies toActvityListener. Delete uses views and the
 * adapter that onCreate assigns, so it depends on onCreate having run first.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.custom;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.bean.HeadLinesDetailsEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.nativepage.headlines.ToActvityListener;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.animdialog.core.BottomPopupView;
import com.velvatra.commonlib.applib.hintdialog.animdialog.util.XPopupUtils;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class HeadLinesDetailsBottomPopup extends BottomPopupView {
    private LinearLayout list_nodata_layout;
    private TextView list_nodata_tv;
    private RecyclerView single_rv;
    /**
     * This list is the adapter's backing list. It is filled once in onCreate, and Delete later
     * removes entries from it through the adapter's data.
     */
    private List<HeadLinesDetailsEntity.CommentsEntity> listData;
    private int listIndex = 0;
    private BaseQuickAdapter baseQuickAdapter;
    private TextView tv_hl_plnum;
    /**
     * This may be null when the one-argument constructor is used. onCreate then treats it as zero
     * comments and shows the empty view.
     */
    private HeadLinesDetailsEntity mResp;
    /**
     * This listener is optional. When it is null, Delete skips the parent refresh.
     */
    private ToActvityListener toActvityListener;

    public HeadLinesDetailsBottomPopup(@NonNull Context context) {
        super(context);
    }

    public HeadLinesDetailsBottomPopup(@NonNull Context context, HeadLinesDetailsEntity mResp) {
        super(context);
        this.mResp = mResp;
    }

    public HeadLinesDetailsBottomPopup(@NonNull Context context, HeadLinesDetailsEntity mResp, ToActvityListener mActvityListener) {
        super(context);
        this.mResp = mResp;
        this.toActvityListener = mActvityListener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_headlines_detailsbottompopup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        tv_hl_plnum =  findViewById(R.id.tv_hl_plnum);
        // The header count comes from mResp, not the adapter. For example, 3 comments give
        // "全部评论(3条)", and a null mResp or null comment list gives 0.
        int commentCount = (mResp != null && mResp.getComments() != null) ? mResp.getComments().size() : 0;
        tv_hl_plnum.setText("全部评论(" + DataConvertUtils.StringIsNullConvert((Object) commentCount, "0") + "条)");

        single_rv = findViewById(R.id.single_rv);
        listData = new ArrayList<>();
        // The adapter wraps listData itself, so filling listData and calling notifyDataSetChanged
        // is enough to show rows.
        baseQuickAdapter = new BaseQuickAdapter<HeadLinesDetailsEntity.CommentsEntity, BaseViewHolder>(R.layout.item_headlines_details_layout, listData) {
            @Override
            protected void convert(BaseViewHolder holder, HeadLinesDetailsEntity.CommentsEntity item) {

                String icon = DataConvertUtils.StringIsNullConvert((Object) item.getPhoto(), "");
                CircleImageView imageView = holder.getView(R.id.my_user_icon);
                // An empty icon string skips the network load and shows the default drawable
                // directly. A failing URL falls back to the same drawable through error().
                if (!TextUtils.isEmpty(icon)) {
                    Picasso.with(HeadLinesDetailsBottomPopup.this.getContext())
                            .load(icon)
                            .placeholder(R.drawable.info_moren)
                            .error(R.drawable.info_moren)
                            .resize(96, 96)
                            .centerInside().into(imageView);
                } else {
                    Picasso.with(HeadLinesDetailsBottomPopup.this.getContext())
                            .load(R.drawable.info_moren).into(imageView);
                }
                holder.setText(R.id.item_hl_name, DataConvertUtils.StringIsNullConvert((Object) item.getUserName(), "--"));
                holder.setText(R.id.item_hl_bm, DataConvertUtils.StringIsNullConvert((Object) item.getGroupClasName(), "--"));
                holder.setText(R.id.item_hl_content, DataConvertUtils.StringIsNullConvert((Object) item.getContent(), "--"));
                holder.setText(R.id.item_hl_time, TimeTampUtils.timeUtil(item.getCreatetime()));

                //判断是否是自己的 删除点评
                LoginResp loginResp = AppUtil.getCacheResp(HeadLinesDetailsBottomPopup.this.getContext(), LoginResp.class);
                if (loginResp != null && DataConvertUtils.StringIsNullConvert((Object) item.getUserId(), "")
                        .equals(loginResp.getAccountId())) {
                    // Both branches set the visibility because recycled holders keep the state
                    // from their previous row. Without the GONE branch, a delete control could
                    // show up on other users' comments.
                    holder.getView(R.id.item_hl_dllayout).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(R.id.item_hl_dllayout).setVisibility(View.GONE);
                }

                // The click listener is replaced on each bind, so it always captures the row's
                // current item. Cancel only hides the dialog, while confirm hides it and then
                // starts the delete.
                holder.getView(R.id.item_hl_dl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LemonHelloInfo info = new LemonHelloInfo()
                                .setTitle("温馨提示:")
                                .setContent(Html.fromHtml("您确定要&nbsp;&nbsp;<font color=\"red\" >执行删除</font>&nbsp;&nbsp;操作？"))
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                        view.hide();
                                    }
                                }))
                                .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                                    @Override
                                    public void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action) {
                                        view.hide();
                                        Delete(item);
                                    }
                                }));
                        info.show(HeadLinesDetailsBottomPopup.this.getContext());
                    }
                });

            }
        };
        RvHelper.initRecyclerViewV(getContext(), single_rv, baseQuickAdapter);

        list_nodata_layout = findViewById(R.id.list_nodata_layout);
        // The cast needs the empty view's parent to be a LinearLayout, or a ClassCastException is
        // thrown. The view is then forced to 300dp high and full width.
        LinearLayout.LayoutParams linLayoutP = (LinearLayout.LayoutParams) list_nodata_layout.getLayoutParams();
        linLayoutP.height= DensityUtil.dip2px(getContext(),300);
        linLayoutP.width= ViewGroup.LayoutParams.MATCH_PARENT;
        list_nodata_layout.setLayoutParams(linLayoutP);
        list_nodata_tv = findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有评论内容哦");

        // Comments are copied into listData rather than shared, so removing a row never changes
        // mResp's list.
        if (mResp != null && mResp.getComments() != null && mResp.getComments().size() > 0) {
            listData.addAll(mResp.getComments());
            baseQuickAdapter.notifyDataSetChanged();
        }

        // The initial choice between the empty view and the list is made here.
        if (baseQuickAdapter.getData().size() > 0) {
            list_nodata_layout.setVisibility(View.GONE);
            single_rv.setVisibility(View.VISIBLE);
        } else {
            list_nodata_layout.setVisibility(View.VISIBLE);
            single_rv.setVisibility(View.GONE);
        }
    }

    /**
     * 删除
     */
    private void Delete(HeadLinesDetailsEntity.CommentsEntity item) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        String plItemID = item.getId();
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ResultResp> mCall = mRestService.headlinesDetail_del(mLoginResp.getAccessToken(), plItemID);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // A null body sends the error body to the parser. A body whose result is false
                // ends silently, with no message and no change to the list.
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("删除成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_HEADLINES_DELE_PINGLUN_OP.name(), UMengDataDistribution.ES_HEADLINES_DELE_PINGLUN_OP.value());
                        // The removal matches the same item object the row was bound with. The
                        // header count is then recomputed from what remains, so 3 comments become
                        // "全部评论(2条)".
                        baseQuickAdapter.getData().remove(item);
                        baseQuickAdapter.notifyDataSetChanged();
                        // Only the change to empty is handled here. A successful delete can only
                        // shrink the list, so the list never has to be shown again from this
                        // point.
                        if (baseQuickAdapter.getData().isEmpty()) {
                            list_nodata_layout.setVisibility(View.VISIBLE);
                            single_rv.setVisibility(View.GONE);
                        }
                        tv_hl_plnum.setText("全部评论(" + DataConvertUtils.StringIsNullConvert((Object) baseQuickAdapter.getData().size(), "0") + "条)");
                        //刷新父页面
                        if(toActvityListener != null){
                            // This passes a fixed label string to the listener so the parent
                            // screen can refresh its own data.
                            toActvityListener.onActivityOp("删除刷新");
                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show("删除失败");
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }


    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.85f);
    }

}
